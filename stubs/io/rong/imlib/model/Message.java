// Stand-in for the RongCloud message model (not served by any registry); none is ever delivered.
package io.rong.imlib.model;

public class Message {
    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }
}

// Stand-in for the RongCloud conversation model (not served by any registry): its type enum.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}

// Stand-in for the RongCloud IM kit's displayed message (not served by any registry). No message is
// delivered in this build, so none is ever made.
package io.rong.imkit.model;

public class UIMessage {
}

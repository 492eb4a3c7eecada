// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Message), which no registry serves here.
// Only text messages exist in the stand-in.
package io.rong.imlib.model;

/**
 * One text message of a conversation: who sent it and its text.
 */
public class Message {
    private final String senderUserId;
    private final String content;

    public Message(String senderUserId, String content) {
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    /** The message text. */
    public String getContent() {
        return content;
    }
}

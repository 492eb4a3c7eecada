// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Conversation), which no registry serves here.
// Written from the app's calls; it keeps a conversation in memory for the stand-in's screens.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation kept in memory: its type, target (a user id or a discussion id), title,
 * unread count and the messages shown on the conversation screen, oldest first.
 */
public class Conversation {

    /**
     * The kinds of conversation the app uses. getName() is the lower-case name that conversation
     * URIs carry ("private", "discussion"); the app maps it back with valueOf(name.toUpperCase()).
     */
    public enum ConversationType {
        PRIVATE("private"),
        DISCUSSION("discussion");

        private final String value;

        ConversationType(String value) {
            this.value = value;
        }

        public String getName() {
            return value;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** The live list: the stand-in appends received messages to it. */
    public List<Message> getMessages() {
        return messages;
    }
}

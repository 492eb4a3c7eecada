// Stand-in for the RongCloud IM kit (io.rong.imkit.RongIMClientWrapper), which no registry serves
// here. Written from the app's calls; it works on the in-memory state in RongContext and calls
// back at once on the calling thread.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.List;

/**
 * The client calls the app makes through RongIM.getInstance().getRongIMClient().
 */
public class RongIMClientWrapper {

    RongIMClientWrapper() {
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongContext.getInstance().connectionStatusListener = listener;
    }

    /**
     * onSuccess with the discussion, or onError(DISCUSSION_NOT_FOUND).
     */
    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        Discussion discussion = RongContext.getInstance().getDiscussion(discussionId);
        if (discussion == null) {
            callback.onError(RongIMClient.ErrorCode.DISCUSSION_NOT_FOUND);
        } else {
            callback.onSuccess(discussion);
        }
    }

    /**
     * Adds the users who are not members yet, or fails with DISCUSSION_NOT_FOUND.
     */
    public void addMemberToDiscussion(String discussionId, List<String> userIdList, RongIMClient.OperationCallback callback) {
        RongContext context = RongContext.getInstance();
        Discussion discussion = context.getDiscussion(discussionId);
        if (discussion == null) {
            callback.onError(RongIMClient.ErrorCode.DISCUSSION_NOT_FOUND);
            return;
        }
        for (String id : userIdList) {
            if (!discussion.getMemberIdList().contains(id)) {
                discussion.getMemberIdList().add(id);
            }
        }
        context.changed(false);
        callback.onSuccess();
    }

    /**
     * Drops the conversation from the list, with its messages and unread count. False when there
     * was none.
     */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        RongContext context = RongContext.getInstance();
        Conversation conversation = context.findConversation(type, targetId);
        if (conversation == null) {
            return false;
        }
        context.conversations.remove(conversation);
        context.changed(conversation.getUnreadMessageCount() > 0);
        return true;
    }
}

// Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM), which no registry serves here.
// Written from the app's calls. There is no chat server: the state lives in RongContext, and the
// simulate* methods let a run play the server's part (a message arrives, the user is kicked, the
// network is gone).
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the chat kit: connection, listeners, and opening conversation screens
 * (ConversationActivity). Callbacks run at once on the calling thread.
 */
public class RongIM {

    private static RongIM sInstance;

    private final RongIMClientWrapper client = new RongIMClientWrapper();

    private RongIM() {
    }

    /**
     * Starts the kit with empty state; a later call starts it afresh. The in-memory kit needs
     * nothing from the context.
     */
    public static void init(Context context) {
        RongContext.init();
        sInstance = new RongIM();
    }

    /**
     * Null until init has run.
     */
    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * An empty token is refused (onTokenIncorrect). With no server to resolve a token, the token
     * itself is taken as the connected user's id, which onSuccess receives.
     * While simulateOffline is on, it fails with onError.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        RongContext context = RongContext.getInstance();
        if (context.offline) {
            callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        context.currentUserId = token;
        context.setConnectionStatus(ConnectionStatus.CONNECTED);
        callback.onSuccess(token);
    }

    /**
     * Where the kit gets names for user ids. With isCacheUserInfo the answers are kept for the
     * rest of the run.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext context = RongContext.getInstance();
        context.userInfoProvider = provider;
        context.cacheUserInfo = isCacheUserInfo;
        context.userInfoCache.clear();
    }

    /**
     * Told of taps on the conversation screen (members and messages).
     */
    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().conversationBehaviorListener = listener;
    }

    /**
     * The listener gets the total unread count over the given types each time it changes.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        RongContext context = RongContext.getInstance();
        context.unreadCountListener = listener;
        context.setUnreadCountTypes(types);
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }

    /**
     * Goes offline; the conversations stay.
     */
    public void disconnect() {
        RongContext context = RongContext.getInstance();
        if (context.connected) {
            context.setConnectionStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Goes offline and forgets the user with his conversations, discussions and cached user infos.
     */
    public void logout() {
        disconnect();
        RongContext context = RongContext.getInstance();
        boolean hadUnread = context.unreadCount() > 0;
        context.currentUserId = null;
        context.conversations.clear();
        context.discussions.clear();
        context.userInfoCache.clear();
        context.changed(hadUnread);
    }

    /**
     * Opens the conversation with one user, adding it to the conversation list.
     */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    /**
     * Creates a discussion of the connected user and the given users, named title, and opens it.
     */
    public void createDiscussionChat(Context context, List<String> targetUserIds, String title) {
        RongContext rongContext = RongContext.getInstance();
        List<String> members = new ArrayList<>();
        if (rongContext.currentUserId != null) {
            members.add(rongContext.currentUserId);
        }
        for (String id : targetUserIds) {
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        Discussion discussion = rongContext.createDiscussion(title, members);
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussion.getId(), title);
    }

    /**
     * Opens the conversation screen, adding the conversation to the list when it is new.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongContext.getInstance().obtainConversation(type, targetId, title);
        RongContext.getInstance().changed(false);
        context.startActivity(ConversationActivity.newIntent(context,
                Uri.parse("rong://" + context.getPackageName()), type, targetId, title));
    }

    /**
     * Plays the server's part: a text message from senderUserId arrives in the conversation
     * (type, targetId), which is created when missing (a missing discussion is created with the
     * connected user and the sender). Unless that conversation's screen is in front, its unread
     * count rises and the unread listener is told.
     */
    public static void simulateIncomingMessage(String targetId, Conversation.ConversationType type,
                                               String senderUserId, String text) {
        RongContext context = RongContext.getInstance();
        if (type == Conversation.ConversationType.DISCUSSION && context.getDiscussion(targetId) == null) {
            List<String> members = new ArrayList<>();
            if (context.currentUserId != null) {
                members.add(context.currentUserId);
            }
            members.add(senderUserId);
            context.discussions.put(targetId, new Discussion(targetId, targetId, members));
        }
        Conversation conversation = context.obtainConversation(type, targetId, null);
        context.addMessage(conversation, new Message(senderUserId, text));
        boolean unread = conversation != context.shownConversation;
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        context.changed(unread);
    }

    /**
     * Plays the server's part: the connected user logs in on another device, so this client goes
     * offline and the connection status listener gets KICKED_OFFLINE_BY_OTHER_CLIENT. Nothing
     * happens when not connected.
     */
    public static void simulateKickedOffline() {
        RongContext context = RongContext.getInstance();
        if (context.connected) {
            context.setConnectionStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    }

    /**
     * Plays a device without a network: while offline, connect fails with onError.
     */
    public static void simulateOffline(boolean offline) {
        RongContext.getInstance().offline = offline;
    }

    /** Gets the total unread count when it changes. */
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /** Called by ConversationAddMemberFragment's add button. */
    public interface OnSelectMemberListener {
        void startSelectMember(Context context, Conversation.ConversationType conversationType, String targetId);
    }

    /** Gives the kit the user info for a user id (null when unknown). */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /**
     * Taps on the conversation screen. A method that returns true has handled the tap; a false
     * from onMessageClick lets the kit pass a web link in the message to onMessageLinkClick.
     */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }
}

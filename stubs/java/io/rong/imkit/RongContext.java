// Stand-in for the RongCloud IM kit (io.rong.imkit.RongContext), which no registry serves here.
// Written from the app's calls. The stand-in has no server: this class keeps the whole chat state
// of a run in memory (connected user, conversations, discussions, cached user infos, listeners).
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the chat kit. RongIM.init creates a fresh one; RongIM and
 * RongIMClientWrapper change it, the kit's screens read it.
 */
public class RongContext {

    private static RongContext sContext;

    /** Set by RongIM.connect, cleared by logout. */
    String currentUserId;
    boolean connected;
    /** Set by RongIM.simulateOffline: connect fails while it is true. */
    boolean offline;

    /** Most recently active first. */
    final List<Conversation> conversations = new ArrayList<>();
    final Map<String, Discussion> discussions = new HashMap<>();
    int discussionCount;

    RongIM.UserInfoProvider userInfoProvider;
    boolean cacheUserInfo;
    final Map<String, UserInfo> userInfoCache = new HashMap<>();

    RongIM.ConversationBehaviorListener conversationBehaviorListener;
    RongIM.OnReceiveUnreadCountChangedListener unreadCountListener;
    List<Conversation.ConversationType> unreadCountTypes = new ArrayList<>();
    RongIMClient.ConnectionStatusListener connectionStatusListener;
    private RongIM.OnSelectMemberListener memberSelectListener;

    /** The conversation whose screen is in front; messages to it do not count as unread. */
    Conversation shownConversation;

    private final List<Runnable> changeWatchers = new ArrayList<>();

    private RongContext() {
    }

    static void init() {
        sContext = new RongContext();
    }

    /**
     * Null until RongIM.init has run.
     */
    public static RongContext getInstance() {
        return sContext;
    }

    /**
     * The listener that ConversationAddMemberFragment's add button calls.
     */
    public void setOnMemberSelectListener(RongIM.OnSelectMemberListener listener) {
        this.memberSelectListener = listener;
    }

    public RongIM.OnSelectMemberListener getOnMemberSelectListener() {
        return memberSelectListener;
    }

    /**
     * The user info the app's provider gives for this id (kept when the provider was set with
     * caching on), or null when neither knows it.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** The name to show for a user: the provider's name, else the id. */
    public String getUserName(String userId) {
        UserInfo info = getUserInfo(userId);
        return info != null && info.getName() != null ? info.getName() : userId;
    }

    /** Conversations, most recently active first. */
    public List<Conversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    public Discussion getDiscussion(String discussionId) {
        return discussions.get(discussionId);
    }

    /**
     * A screen that shows chat state registers here to rebuild itself after every change, and
     * unregisters when it leaves the front.
     */
    public void addChangeWatcher(Runnable watcher) {
        changeWatchers.add(watcher);
    }

    public void removeChangeWatcher(Runnable watcher) {
        changeWatchers.remove(watcher);
    }

    Conversation findConversation(Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The conversation with this type and target, created at the top of the list when missing.
     * A non-null title replaces the kept one.
     */
    Conversation obtainConversation(Conversation.ConversationType type, String targetId, String title) {
        Conversation c = findConversation(type, targetId);
        if (c == null) {
            c = new Conversation(type, targetId, title != null ? title : defaultTitle(type, targetId));
            conversations.add(0, c);
        } else if (title != null) {
            c.setConversationTitle(title);
        }
        return c;
    }

    /** Appends the message to the conversation and moves the conversation to the top of the list. */
    void addMessage(Conversation conversation, Message message) {
        conversation.getMessages().add(message);
        conversations.remove(conversation);
        conversations.add(0, conversation);
    }

    private String defaultTitle(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.DISCUSSION) {
            Discussion d = discussions.get(targetId);
            return d != null ? d.getName() : targetId;
        }
        return getUserName(targetId);
    }

    Discussion createDiscussion(String name, List<String> memberIds) {
        discussionCount++;
        Discussion d = new Discussion("discussion" + discussionCount, name, memberIds);
        discussions.put(d.getId(), d);
        return d;
    }

    /** Unread messages over the types the unread listener was set for. */
    int unreadCount() {
        int count = 0;
        for (Conversation c : conversations) {
            if (unreadCountTypes.contains(c.getConversationType())) {
                count += c.getUnreadMessageCount();
            }
        }
        return count;
    }

    void setUnreadCountTypes(Conversation.ConversationType... types) {
        unreadCountTypes = new ArrayList<>(Arrays.asList(types));
    }

    /**
     * Tells the screens that the state changed and, when the unread count changed, the unread
     * listener.
     */
    void changed(boolean unreadChanged) {
        if (unreadChanged && unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(unreadCount());
        }
        for (Runnable watcher : new ArrayList<>(changeWatchers)) {
            watcher.run();
        }
    }

    void setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        connected = status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }
}

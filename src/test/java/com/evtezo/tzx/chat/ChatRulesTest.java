/*
 * Checks chat rules against the running app. An incoming private message lights the chat dot, and
 * opening that conversation puts it out. A portrait tap in a conversation opens that user's page.
 * Deleting a friend empties the chats tab. Messages still arrive after an offline start once the
 * network is back, and a stranger's message gets the sender's name. A text-only comment sent right
 * after one with pictures carries no picture ids. Screen helpers such as main, page, follow,
 * chats, chatDot and send come from ChatJobsTest by static import.
 */
package com.evtezo.tzx.chat;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.UserController;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static com.evtezo.tzx.chat.ChatJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat jobs rest on: unread count, portrait taps, deleting a friend, sent pictures. */
public class ChatRulesTest extends AppTestCase {

    @Test
    public void readingTheConversationPutsTheChatDotOut() {
        MainController main = main();
        // The message arrives before the conversation is opened, so the dot must be visible first;
        // this gives the later GONE check something to turn off.
        RongIM.simulateIncomingMessage("1_3", Conversation.ConversationType.PRIVATE, "1_3", "在吗");
        assertEquals(View.VISIBLE, chatDot(main).getVisibility());
        UserController page = page("王芳");
        page.findViewById(R.id.TT_sendMessage).performClick();
        follow(page);
        assertEquals(View.GONE, chatDot(main).getVisibility());
    }

    @Test
    public void aPortraitTapInAConversationOpensThatUsersPage() {
        main();
        UserController page = page("王芳");
        page.findViewById(R.id.TT_sendMessage).performClick();
        Activity chat = follow(page);
        // The content view's first child is the conversation layout, and its second child is
        // searched for the sender's name text to click.
        ViewGroup screen = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        clickText(screen.getChildAt(1), "王芳");
        Activity user = follow(chat);
        TextView nickname = user.findViewById(R.id.TT_nickname_tv);
        waitUntil(() -> "王芳".equals(nickname.getText().toString()));
    }

    @Test
    public void deletingAFriendDropsTheirChatFromTheChatsTab() {
        MainController main = main();
        UserController page = page("孙丽");
        page.findViewById(R.id.TT_sendMessage).performClick();
        assertEquals(Arrays.asList("孙丽"), chats(main));
        shadowOf(page).clickMenuItem(R.id.action_delete);
        clickText(dialogView(), "确定");
        // Waits until the list container shows nothing but the empty-list text, which means the
        // deleted friend's conversation is gone.
        waitUntil(() -> texts(main.findViewById(R.id.fc_list_container)).equals(Arrays.asList("暂无会话")));
        assertFalse(AppContext.getInstance().isFriend(6));
    }

    @Test
    public void startedOfflineTheChatConnectsOnceTheNetworkIsBack() {
        RongIM.simulateOffline(true);
        MainController main = main();
        RongIM.simulateOffline(false);
        // Idling the main looper for five seconds lets work queued while offline run before the
        // message is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RongIM.simulateIncomingMessage("1_3", Conversation.ConversationType.PRIVATE, "1_3", "在吗");
        assertEquals(View.VISIBLE, chatDot(main).getVisibility());
    }

    @Test
    public void aStrangersMessageGetsTheSendersName() {
        login("13800000007"); // 黄涛 has no friends yet
        start(MainController.class);
        RongIM.simulateIncomingMessage("1_1", Conversation.ConversationType.PRIVATE, "1_1", "你好");
        waitUntil(() -> "张伟".equals(RongContext.getInstance().getUserName("1_1")));
    }

    @Test
    public void theNextCommentAfterOneWithPicturesCarriesNone() throws Exception {
        send(commentWithTwoPictures("两张图"), "只有字");
        Comment sent = comments().get(0);
        assertEquals("只有字", sent.getContent());
        // A text-only comment must carry an empty picture id string, not the ids of the earlier
        // comment.
        assertEquals("", sent.getPic_id());
    }
}

/*
 * Drives whole user journeys through the app's screens against the test server: starting a private
 * chat and seeing it on the chats tab, adding a member to a discussion through its settings, an
 * incoming message lighting the chats dot, being logged out from elsewhere back to login, and
 * sending a circle comment with two picked pictures. Helpers log in and open the main screen, look
 * friends up by nickname, open screens by first sending the Signal they read, and tick friends in
 * the picker. AppTestCase resets statics before each test, so every test begins by logging in
 * through main or commentWithTwoPictures.
 */
package com.evtezo.tzx.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evtezo.tzx.App;
import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.ui.ChatSetController;
import com.evtezo.tzx.ui.CircleController;
import com.evtezo.tzx.ui.FriendController;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.UserController;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat, "logged in elsewhere" and picture-picking jobs, run through the app's screens. */
public class ChatJobsTest extends AppTestCase {

    /** 张伟 logged in on the main screen, with his friends loaded and the chat connected. */
    static MainController main() {
        // A seeded account; the friends and the circle used below belong to it on the server.
        login("13800000001");
        MainController main = start(MainController.class);
        // The main screen loads friends in the background, and the helpers that look friends up
        // need the list filled first.
        waitUntil(() -> AppContext.getInstance().getFriendList().size() > 0);
        return main;
    }

    /**
     * First friend whose nickname matches exactly; the test fails with the name when none does.
     */
    static User friend(String name) {
        for (User u : AppContext.getInstance().getFriendList()) {
            if (name.equals(u.getNickname())) {
                return u;
            }
        }
        throw new AssertionError(name);
    }

    /** A friend's page, opened as the friend list opens it. */
    static UserController page(String name) {
        // Sent before the activity starts, so the screen finds the mode and the friend when it is
        // created.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("UserController").setIntValue(UserController.FRIEND)
                .setObjectValue(friend(name)).Build());
        return start(UserController.class);
    }

    /** Ticks the friend's box on the friend picker. */
    static void tick(Activity picker, String name) {
        // settle lets the picker's list load and lay out; setSelection then scrolls the friend's
        // row into view, since a ListView only has child views for rows on screen.
        settle(100);
        ListView list = picker.findViewById(R.id.TT_list);
        int position = AppContext.getInstance().getFriendList().indexOf(friend(name));
        list.setSelection(position);
        settle(100);
        // The child index counts from the first visible row: for position 7 with rows 5 to 12
        // shown, the row is child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.item_check).performClick();
    }

    static View chatDot(MainController main) {
        // The third item of the main tab bar is the chats tab, the one chats clicks; the dot is
        // the third child of that tab's first child, so this follows the tab layout exactly.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(2);
        return ((ViewGroup) tab.getChildAt(0)).getChildAt(2);
    }

    /** Opens the chats tab and gives the texts of its conversation list. */
    static List<String> chats(MainController main) {
        ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(2).performClick();
        // 300 ms lets the tab switch and the conversation list fill.
        settle(300);
        return texts(main.findViewById(R.id.fc_list_container));
    }

    @Test
    public void chatWithAFriendOpensTheConversationAndListsItOnTheChatsTab() {
        MainController main = main();
        UserController page = page("王芳");
        page.findViewById(R.id.TT_sendMessage).performClick();
        // Starts the chat screen from the intent the friend's page sent.
        Activity chat = follow(page);
        assertTrue(texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("王芳", "张伟")));
        // The screen's root layout; its fourth child is taken as the input bar, and that bar's
        // first child as the message box.
        ViewGroup screen = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) ((ViewGroup) screen.getChildAt(3)).getChildAt(0)).setText("明天见");
        clickText(screen, "发送");
        // The sent message is listed with the sender's nickname before it.
        assertTrue(texts(screen).contains("张伟: 明天见"));
        // The whole list is compared, so exactly one conversation must show: the friend's name,
        // then the last message.
        assertEquals(Arrays.asList("王芳", "明天见"), chats(main));
    }

    @Test
    public void aDiscussionOfTwoFriendsGetsAThirdThroughChatSettings() {
        main();
        // Built by hand rather than with start, so its ActivityController is kept to take it
        // through teardown once it finishes.
        ActivityController<FriendController> picker = Robolectric.buildActivity(FriendController.class).setup();
        FriendController pick = picker.get();
        tick(pick, "陈静");
        tick(pick, "赵磊");
        // Creating with two friends ticked must open a discussion chat and finish the picker.
        shadowOf(pick).clickMenuItem(R.id.action_create);
        Activity chat = follow(pick);
        assertTrue(pick.isFinishing());
        // Runs the picker's pause, stop and destroy, as the system would after finish.
        picker.pause().stop().destroy();
        clickText(chat.getWindow().getDecorView(), "设置");
        // Taken from the shadow and resolved through the package manager, proving the intent
        // reaches ChatSetController by its declared resolution.
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatSetController.class.getName(),
                App.getInstance().getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        ChatSetController set = start(ChatSetController.class, settings);
        clickText(set.getWindow().getDecorView(), "添加成员");
        FriendController add = (FriendController) follow(set);
        tick(add, "王芳");
        shadowOf(add).clickMenuItem(R.id.action_create);

        // The discussion id is the targetId query parameter of the settings intent's data URI.
        String id = settings.getData().getQueryParameter("targetId");
        // Compared as sets so member order does not matter; after the third friend is added there
        // must be exactly these four ids.
        assertEquals(new HashSet<>(Arrays.asList("1_1", "1_4", "1_5", "1_3")),
                new HashSet<>(RongContext.getInstance().getDiscussion(id).getMemberIdList()));
        // Adding a member must finish both the picker and the settings screen.
        assertTrue(add.isFinishing() && set.isFinishing());
    }

    @Test
    public void aMessageFromTheChatServerLightsTheChatDot() {
        MainController main = main();
        // The dot starts hidden when no message has come in.
        assertEquals(View.GONE, chatDot(main).getVisibility());
        RongIM.simulateIncomingMessage("1_3", Conversation.ConversationType.PRIVATE, "1_3", "在吗");
        // Checked at once with no settle, so the dot must be updated on the call itself.
        assertEquals(View.VISIBLE, chatDot(main).getVisibility());
    }

    @Test
    public void loggedInElsewhereReturnsToLogin() {
        MainController main = main();
        // After this the app must start the login screen, show the toast, clear the saved user and
        // finish the main screen.
        RongIM.simulateKickedOffline();
        Activity login = follow(main);
        assertEquals(LoginController.class, login.getClass());
        assertEquals("您的账号已在别处登录，请确认！", lastToast());
        assertNull(Preference.get(User.class));
        assertTrue(main.isFinishing());
    }

    /** Picks a.png and b.png for a comment on circle 1 and sends it with the given text. */
    static CircleController commentWithTwoPictures(String text) throws Exception {
        login("13800000001");
        for (String name : new String[]{"a.png", "b.png"}) {
            // Two 4x4 PNG files in the app's files directory; the picker below finds them by file
            // name.
            try (FileOutputStream out = new FileOutputStream(new File(App.getInstance().getFilesDir(), name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Opens circle 1; both int values are read by CircleController when it starts.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(1).setIntValue2(1).Build());
        CircleController circle = start(CircleController.class);
        // A known seeded topic title shows once the circle has loaded.
        waitUntil(() -> findText(circle.getWindow().getDecorView(), "图书馆占座指南") != null);
        circle.findViewById(R.id.input_pic_btn).performClick();
        // peek leaves the request queued so follow can still take it; its intent is needed later
        // to deliver the result.
        Intent request = shadowOf(circle).peekNextStartedActivityForResult().intent;
        Activity picker = follow(circle);
        View root = picker.getWindow().getDecorView();
        clickText(root, "a.png");
        clickText(root, "b.png");
        clickText(root, "完成");
        ShadowActivity shadow = shadowOf(picker);
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result code and intent are handed to the circle screen here.
        shadowOf(circle).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        send(circle, text);
        return circle;
    }

    static void send(CircleController circle, String text) {
        // Counted before sending, so the wait below ends only on a new toast, not one shown
        // earlier.
        int before = ShadowToast.shownToastCount();
        ((EditText) circle.findViewById(R.id.input_comment_et)).setText(text);
        circle.findViewById(R.id.input_switch_btn).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        // The new toast must be the success one; any other text fails the test.
        assertEquals("发送成功", lastToast());
    }

    @Test
    public void twoPicturesPickedForACommentAreBothSent() throws Exception {
        commentWithTwoPictures("两张图");
        // Index 0 is the newest comment.
        Comment sent = comments().get(0);
        assertEquals("两张图", sent.getContent());
        // Picture ids are joined with commas, so two pictures give two parts, e.g. "12,13" splits
        // into 2.
        assertEquals(2, sent.getPic_id().split(",").length);
    }

    /** The comments of circle 1, newest first, as the server now gives them. */
    static List<Comment> comments() {
        // Holds the list on success or the error text on failure, so the wait ends either way.
        final Object[] out = new Object[1];
        ActionUtils.getInstance(App.getInstance()).request(new ActionUtils.OnResponse<List<Comment>>() {
            @Override
            public void onSucceed(List<Comment> data) {
                out[0] = data;
            }

            @Override
            public void onFailed(String msg, int code) {
                // Stored as a String, so the cast below fails with ClassCastException and a failed
                // request fails the test.
                out[0] = msg;
            }
        }, Comment.class, true, Api.API_URL + Api.COMMENT, "topic_table", "quan", "topic_id", "1", "page", "1");
        waitUntil(() -> out[0] != null);
        @SuppressWarnings("unchecked")
        List<Comment> list = (List<Comment>) out[0];
        return list;
    }
}

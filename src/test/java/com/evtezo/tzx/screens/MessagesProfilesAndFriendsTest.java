/*
 * Drives the messages screen, the user profile screen and the friends tab with Robolectric after a
 * login, and checks both the views and the friend state kept in AppContext. The profile helper
 * sends a Signal aimed at "UserController" and only then builds the activity. Each test acts on a
 * screen, then uses waitUntil to wait for the asynchronous reply. It then follows the started
 * intent, dialog or popup to the next screen. Screens that are left behind are paused, stopped and
 * destroyed before another UserController is opened.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.ui.*;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

import static com.evtezo.tzx.common.AppContext.getInstance;
import static com.evtezo.tzx.screens.MeTabAndViewersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MessageController, UserController, the friends tab and FriendController. */
public class MessagesProfilesAndFriendsTest extends AppTestCase {

    /** UserController as its callers open it: the signal first. */
    static ActivityController<UserController> profile(int kind, User friend, String ids) {
        // The kind goes into the int value, the user into the object value and the id string into
        // the action field. The tests pass CURRENT with two nulls, FRIEND with a friend object, or
        // 0 with an id such as "1_3".
        SignalManager.sendSignal(new Signal.Bulider().setTarget("UserController").setIntValue(kind).setObjectValue(friend).setAction(ids).Build());
        // setup() takes the activity through create, start and resume, so the returned
        // controller's activity is already showing. The caller owns its teardown.
        return Robolectric.buildActivity(UserController.class).setup();
    }

    static String text(Activity a, int id) {
        // Casts the view to TextView, so the id must exist and name a text view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // INVISIBLE and GONE both count as hidden here.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void popup(Activity main, int id) {
        // The overflow button must be clicked first, because the next line reads the most recent
        // popup window recorded by the application shadow.
        main.findViewById(R.id.TT_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void messagesAgreeARequestOpenACommentAndDeleteOnLongPress() {
        login("13800000001");
        MessageController mc = start(MessageController.class);
        // The request row arrives asynchronously, so the button is looked for only after it
        // appears.
        waitUntil(() -> findText(root(mc), "同意") != null);
        clickText(root(mc), "同意");
        // Acceptance is proved in AppContext, where user 7 becomes a friend once the server
        // replies.
        waitUntil(() -> getInstance().isFriend(7));
        assertEquals("已同意申请", lastToast());
        assertNotNull(findText(root(mc), "已同意"));

        row(mc, "黄涛请求添加你为好友").performLongClick();
        // A long press on the friend request row opens no dialog. Only the comment row below gets
        // the delete dialog.
        assertNull(ShadowDialog.getLatestDialog());
        String gone = "说得太对了，早上七点就没位置了";
        row(mc, gone).performLongClick();
        clickText(dialogView(), "删除该消息");
        // The row leaves the list only after the delete reply, hence the wait.
        waitUntil(() -> findText(root(mc), gone) == null);

        row(mc, "三楼靠窗的位置最好").performClick();
        // Clicking a comment message starts the comment screen, and follow gives that started
        // activity so its replies can be read.
        Activity comment = follow(mc);
        waitUntil(() -> texts(root(comment)).toString().contains("对，还能晒太阳"));
    }

    @Test
    public void ownProfileUploadsAndShowsANewAvatar() throws Exception {
        // A 40x40 PNG in the public pictures folder gives the media picker a file that can be
        // clicked by the name "me.png".
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String sid = login("13800000001").getSid();
        UserController u = profile(UserController.CURRENT, null, null).get();
        for (int n = 0; n < 2; n++) { // the first upload fails: the session is gone
            // JDIParamParser.sid is the static session id. Null on the first pass makes the upload
            // be refused, and restoring it on the second pass lets the same steps succeed.
            JDIParamParser.sid = n == 0 ? null : sid;
            u.findViewById(R.id.TT_head_container).performClick();
            Intent pick = shadowOf(u).getNextStartedActivity();
            // The picker is built from the intent the avatar tap started, so its result code and
            // result intent can be handed back through receiveResult, as the system would.
            Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
            clickText(root(picker), "me.png");
            clickText(root(picker), "完成");
            shadowOf(u).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            if (n == 0) {
                waitUntil(() -> "请先登录".equals(lastToast()));
                // A refused upload must not leave its progress dialog showing.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
        // The head path changes once the server has stored the upload. Logging in again at the end
        // returns the same path, which shows it was kept.
        waitUntil(() -> getInstance().getCurrentUser().getHead_path().contains("/dxxt/Uploads/xxt/"));
        assertTrue(((ImageView) u.findViewById(R.id.TT_head)).getDrawable() instanceof BitmapDrawable);
        assertEquals(getInstance().getCurrentUser().getHead_path(), login("13800000001").getHead_path());
    }

    @Test
    public void aFriendsProfileChatsCallsTogglesFollowAndDeletesAfterConfirming() {
        main(0);
        // The fourth entry of the friend list is the friend whose chat target is "1_3" and whose
        // phone is 13800000003.
        ActivityController<UserController> c = profile(UserController.FRIEND, getInstance().getFriendList().get(3), null);
        UserController u = c.get();
        u.findViewById(R.id.TT_sendMessage).performClick();
        // The chat screen receives the target id as a query parameter of the intent's URI.
        assertEquals("1_3", shadowOf(u).getNextStartedActivity().getData().getQueryParameter("targetId"));
        u.findViewById(R.id.TT_call).performClick();
        Intent call = shadowOf(u).getNextStartedActivity();
        // Joining the action and the data with a space checks both in one comparison.
        assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getData());
        View follow = u.findViewById(R.id.TT_switch_btn);
        // The follow switch starts selected for this friend. A click clears it only after the
        // server replies.
        assertTrue(follow.isSelected());
        follow.performClick();
        waitUntil(() -> !follow.isSelected());
        // The first profile is torn down so that only one UserController is live when the next one
        // is built.
        c.pause().stop().destroy();

        // by id, as a chat portrait opens it: the server kept the unfollow
        UserController byId = profile(0, null, "1_3").get();
        // Opened by id alone, the profile fills its nickname only after fetching the user.
        waitUntil(() -> "王芳".equals(text(byId, R.id.TT_nickname_tv)));
        assertFalse(byId.findViewById(R.id.TT_switch_btn).isSelected());
        shadowOf(byId).clickMenuItem(R.id.action_delete);
        // Cancelling the first dialog must leave the friend in place. The second attempt confirms.
        clickText(dialogView(), "取消");
        shadowOf(byId).clickMenuItem(R.id.action_delete);
        assertNotNull(findText(dialogView(), "确定删除好友？"));
        clickText(dialogView(), "确定");
        // A confirmed delete finishes the screen, shows a toast and removes user 3 from
        // AppContext.
        waitUntil(byId::isFinishing);
        assertEquals("删除好友成功", lastToast());
        assertFalse(getInstance().isFriend(3));
    }

    @Test
    public void aStrangersProfileOnlyAddsAFriendAndOnlyOnce() {
        login("13800000001");
        // The same steps run twice. The first request finishes the screen, and the repeat keeps it
        // open with a different toast.
        for (int n = 0; n < 2; n++) {
            ActivityController<UserController> c = profile(0, null, "1_9");
            UserController u = c.get();
            waitUntil(() -> "杨帆".equals(text(u, R.id.TT_nickname_tv)));
            // A stranger's profile hides the message, call and follow controls.
            assertFalse(shown(u, R.id.TT_sendMessage) || shown(u, R.id.TT_call) || shown(u, R.id.TT_switch));
            u.findViewById(R.id.TT_addFriend).performClick();
            String toast = n == 0 ? "发送请求成功，请等待..." : "已发送过好友申请，请等待对方同意";
            waitUntil(() -> toast.equals(lastToast()));
            assertEquals(n == 0, u.isFinishing());
            // Destroying this controller makes the next iteration build a fresh one from a new
            // signal.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void friendsTabIsSortedWithHeadersAndItsMenuOpensSearchAndChats() {
        // main(2) opens the friends tab.
        MainController main = main(2);
        ListView list = (ListView) main.findViewById(R.id.TT_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each row's first two texts are its letter header and the name. Building rows through
            // getView reads them without depending on what is laid out on screen.
            rows.addAll(texts(list.getAdapter().getView(i, null, list)).subList(0, 2));
        }
        // Five rows give ten texts: "C", then the first name, then "L", and so on through "Z".
        assertEquals(Arrays.asList("C", "陈静", "L", "刘洋", "S", "孙丽", "W", "王芳", "Z", "赵磊"), rows);
        // Position 3 is the fourth row, "王芳", whose profile opens.
        list.performItemClick(null, 3, 3);
        assertEquals("王芳", text(follow(main), R.id.TT_nickname_tv));

        popup(main, R.id.pop_add);
        assertEquals(SearchController.class, follow(main).getClass());
        popup(main, R.id.pop_create);
        Activity fc = follow(main);
        // The create screen's list needs time to lay out before getChildAt(0) returns a row.
        settle(100);
        ((ListView) fc.findViewById(R.id.TT_list)).getChildAt(0).findViewById(R.id.item_check).performClick();
        // Creating with only the first friend ticked opens a chat whose target is "1_4".
        shadowOf(fc).clickMenuItem(R.id.action_create);
        assertEquals("1_4", shadowOf(fc).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }
}

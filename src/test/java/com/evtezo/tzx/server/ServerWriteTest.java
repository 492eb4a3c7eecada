/*
 * Makes the app post through its screens and PublishService, then reads the server back to see the
 * effect. request sends one call through ActionUtils as the app would, blocks in waitUntil until
 * either callback fills its slot, and returns the data or the refusal message. list and json wrap
 * request for list endpoints. picture writes an 8x8 PNG into the files directory, and pick runs it
 * through the media picker and hands the result back. user opens UserController through a signal,
 * sharing the screen and ui fields across the calls of one test.
 */
package com.evtezo.tzx.server;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtezo.tzx.App;
import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.*;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.service.PublishService;
import com.evtezo.tzx.ui.*;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the app posts through its screens changes what the stand-in server answers later. */
public class ServerWriteTest extends AppTestCase {

    @Test
    public void aPublishedCircleTopsTheListWithItsPicture() throws IOException {
        login("13800000001");
        Circle circle = new Circle();
        circle.setSchool_id(1);
        circle.setTitle("新图书馆开放了");
        // PublishService is started directly with an intent carrying the circle and one file path.
        // create() and then startCommand() run it as a system start would.
        Robolectric.buildService(PublishService.class, new Intent().putExtra("circle", circle).putStringArrayListExtra(
                "file_paths", new ArrayList<>(Arrays.asList(picture("lib.png").getPath())))).create().startCommand(0, 1);
        // The circle list is fetched again on each check until its first item has the new title.
        waitUntil(() -> ((Circle) list(Circle.class, Api.CIRCLE).get(0)).getTitle().equals(circle.getTitle()));
        // The uploaded picture's stored path contains "/xxt/".
        assertTrue(((Circle) list(Circle.class, Api.CIRCLE).get(0)).getPictures().contains("/xxt/"));
    }

    @Test
    public void aRefusedPublishShowsItsUploadAndFailureInTheNotification() throws IOException {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (String path : new String[]{null, picture("lib.png").getPath()}) { // no session: the server refuses
            Circle circle = new Circle();
            circle.setTitle("新图书馆开放了");
            Robolectric.buildService(PublishService.class, new Intent().putExtra("circle", circle).putStringArrayListExtra(
                    "file_paths", new ArrayList<>(path == null ? Arrays.<String>asList() : Arrays.asList(path)))).create().startCommand(0, 1);
            nm.cancel(1); // the user clears the notification
            // shown returns null while no notification with id 1 is posted, so this wait ends only
            // once the service posts its failure for this pass.
            waitUntil(() -> "发送失败".equals(shown(nm, R.id.notificationTitle)));
        }
        // On the second pass the picture upload reached 100% even though the publish itself
        // failed.
        assertEquals("100%", shown(nm, R.id.notificationPercent));
    }

    private static String shown(NotificationManager nm, int id) {
        android.app.Notification n = shadowOf(nm).getNotification(1);
        // The notification's RemoteViews are inflated against the application so its text views
        // can be read.
        return n == null ? null : ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id)).getText().toString();
    }

    @Test
    public void commentsOfTextPicturesAndVoiceAreListed() throws IOException {
        login("13800000001");
        // The signal must reach CircleController before it starts. comments() reads topic 2 of
        // "quan", the same topic this screen shows.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(2).setIntValue2(1).Build());
        CircleController c = start(CircleController.class);
        // The seeded count is the baseline, so each step checks for exactly one more comment.
        int seeded = comments().size();
        EditText text = (EditText) c.findViewById(R.id.input_comment_et);
        // The same button sends the typed or picked comment and, when pressed at 576, switches the
        // input to the recorder.
        View send = c.findViewById(R.id.input_switch_btn);
        text.setText("好美的晚霞");
        send.performClick();
        waitUntil(() -> comments().size() == seeded + 1);

        c.findViewById(R.id.input_pic_btn).performClick();
        pick(c, "sky.png");
        text.setText("看图");
        send.performClick();
        waitUntil(() -> comments().size() == seeded + 2);

        send.performClick(); // to the voice recorder, then hold its button for a second and a half
        View hold = ((ViewGroup) c.findViewById(R.id.input_recorder_container)).getChildAt(1).findViewById(R.id.record_action);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding for 1500 ms between down and up gives a recording of at least one second, which
        // audio_time checks below.
        settle(1500);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        send.performClick();
        waitUntil(() -> comments().size() == seeded + 3);

        List<?> rows = comments(); // newest first
        Comment voice = (Comment) rows.get(0), pictured = (Comment) rows.get(1);
        // A voice comment stores an uploaded audio path and its length in seconds.
        assertTrue(voice.getAudio().contains("/xxt/") && voice.getAudio_time() >= 1);
        assertTrue(pictured.getContent().equals("看图") && pictured.getPic_id().contains("/xxt/"));
        assertEquals("好美的晚霞", ((Comment) rows.get(2)).getContent());
    }

    private static List<?> comments() {
        // The varargs are key/value pairs: topic_table=quan and topic_id=2.
        return list(Comment.class, Api.COMMENT, "topic_table", "quan", "topic_id", "2");
    }

    @Test
    public void theUserScreenAsksFollowsAndDeletesFriendsAndSetsTheAvatar() throws IOException {
        login("13800000001");
        // User 9 is loaded from the server and shown with the FRIEND kind. Its screen still offers
        // the add button.
        user(UserController.FRIEND, "9");
        clickText(ui.getWindow().getDecorView(), "加为好友");
        waitUntil(() -> "发送请求成功，请等待...".equals(lastToast()));

        // Filling AppContext's friend list from the server lets the profile of user 6 be treated
        // as a friend's.
        AppContext.getInstance().setFriendList((List<User>) list(User.class, Api.FRIEND));
        user(UserController.FRIEND, "6");
        ui.findViewById(R.id.TT_switch_btn).performClick();
        // Following user 6 makes their circle appear in the friend circle feed.
        waitUntil(() -> json(Circle.class, Api.FRIEND_CIRCLE).contains("考研资料转让"));
        shadowOf(ui).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "删除好友成功".equals(lastToast()));
        // The deleted friend's name is gone from the server's friend list.
        assertFalse(json(User.class, Api.FRIEND).contains("孙丽"));

        user(UserController.CURRENT, null);
        ui.findViewById(R.id.TT_head_container).performClick();
        pick(ui, "me.png");
        // The avatar upload's dialog closes once the reply arrives.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // User 1 is read back from the server and compared with the path AppContext now holds.
        String head = ((User) request(User.class, false, Api.GET_USER_BY_ID, "id", "1")).getHead_path();
        assertTrue(head, head.contains("/dxxt/Uploads/xxt/") && head.equals(AppContext.getInstance().getCurrentUser().getHead_path()));

        // Logging in as user 9 shows the request sent at the start as the newest message, with
        // flag 1 and user 1's nickname as sender.
        login("13800000009");
        Message asked = (Message) list(Message.class, Api.MESSAGE).get(0);
        assertTrue(asked.getFlag() == 1 && asked.getSend_user().getNickname().equals("张伟"));
    }

    /**
     * Kept so user() can destroy the previous controller once that screen has finished.
     */
    private ActivityController<UserController> screen;
    private UserController ui;

    /** Opens the user screen as the app does, once the system has destroyed the one that finished. */
    private void user(int kind, String uid) {
        // A screen that is still open, such as the profile after following, is left alive and
        // replaced.
        if (ui != null && ui.isFinishing()) screen.destroy();
        // With a uid, the user is fetched from school 1. With no uid, a null user is sent, as the
        // CURRENT kind uses.
        Object user = uid == null ? null : request(User.class, false, Api.GET_USER_BY_ID, "school_id", "1", "id", uid);
        SignalManager.sendSignal(new Signal.Bulider().setTarget("UserController").setIntValue(kind).setObjectValue(user).Build());
        screen = Robolectric.buildActivity(UserController.class).setup();
        ui = screen.get();
    }

    @Test
    public void theMessageScreenAcceptsARequestAndDeletesAComment() {
        login("13800000001");
        MessageController m = start(MessageController.class);
        View root = m.getWindow().getDecorView();
        waitUntil(() -> findText(root, "同意") != null);
        clickText(root, "同意");
        waitUntil(() -> json(User.class, Api.FRIEND).contains("黄涛"));
        assertTrue("已同意申请".equals(lastToast()) && findText(root, "已同意") != null);

        String comment = "说得太对了，早上七点就没位置了"; // a comment message
        View row = findText(root, comment);
        // Climbs from the text view to the direct child of the RecyclerView, because the long
        // press is handled on the row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        clickText(dialogView(), "删除该消息");
        waitUntil(() -> findText(root, comment) == null);
        // The deleted comment is also gone from the server's message list.
        assertFalse(json(Message.class, Api.MESSAGE).contains(comment));
    }

    /** Puts a picture where the media picker looks, then ticks it there and hands the result back. */
    private static void pick(Activity from, String name) throws IOException {
        picture(name);
        Activity picker = follow(from);
        clickText(picker.getWindow().getDecorView(), name);
        clickText(picker.getWindow().getDecorView(), "完成");
        // The picker's own intent is the request intent. Its result code and intent go back to the
        // opening screen.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File picture(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static String json(Class<?> cls, String api) {
        // Serialising to JSON lets the checks search the whole list with contains.
        return JSON.toJSONString(list(cls, api));
    }

    private static List<?> list(Class<?> cls, String api, String... pairs) {
        Object data = request(cls, true, api, pairs);
        // A refusal comes back as a String message, so any non-list result becomes an empty list.
        return data instanceof List ? (List<?>) data : new ArrayList<>();
    }

    /** One request as the app sends it: the data, or the server's refusal message. */
    private static Object request(Class<?> cls, boolean isList, String api, String... pairs) {
        // A one-element array lets the anonymous callback store its result in a variable the
        // lambda below can read.
        Object[] out = new Object[1];
        ActionUtils.getInstance(App.getInstance()).request(new ActionUtils.OnResponse<Object>() {
            @Override
            public void onSucceed(Object data) {
                out[0] = data;
            }

            @Override
            public void onFailed(String msg, int code) {
                // The failure message is stored in place of the data, so request returns it to the
                // caller.
                out[0] = msg;
            }
        }, (Class) cls, isList, Api.API_URL + api, pairs);
        waitUntil(() -> out[0] != null);
        return out[0];
    }
}

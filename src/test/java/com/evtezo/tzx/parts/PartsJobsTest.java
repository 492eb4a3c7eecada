/*
 * Runs the main jobs of the app's parts against the test server. It covers the friend list sorted
 * and grouped by pinyin initial, and faces entered from the panel that comments show as images. A
 * voice recording is uploaded as an amr comment, and the image pager opens at the tapped picture.
 * Each push type opens its screen, and unread messages light the fourth tab's dot. The static
 * helpers at the end are shared with PartsFaultsTest: call runs one API request and waits for its
 * data, circle opens a circle screen once faces are loaded, recorder and press drive the voice
 * recorder by touch, and shown, tab and dot find views.
 */
package com.evtezo.tzx.parts;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.evtezo.tzx.App;
import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.bean.Message;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.evtezo.tzx.widget.image.ImagePagerController;
import com.evtezo.tzx.widget.voice.VoiceRecorder;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.*;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartsJobsTest extends AppTestCase {

    @Test
    public void friendListIsSortedAndGroupedByPinyinInitial() throws Exception {
        login("13800000001");
        // Two accounts act in turn: the first posts ADD_FRIEND for id 2, and the second posts
        // CONCERN with its newest message's id, after which the first account is expected to have
        // six friends.
        call(NoData.class, false, Api.ADD_FRIEND, "id", "2", "school", "1");
        login("13800000002");
        List<Message> msgs = call(Message.class, true, Api.MESSAGE);
        call(NoData.class, false, Api.CONCERN, "school_id", "1", "id", "1", "nid", "" + msgs.get(0).getId());
        login("13800000001");
        MainController main = start(MainController.class);
        // The friends tab is opened only after all six friends have loaded.
        waitUntil(() -> AppContext.getInstance().getFriendList().size() == 6);
        tab(main, 2).performClick();
        settle(200);
        clickText(main.getWindow().getDecorView(), "好友");
        settle(200);
        View v = shown(main, "陈静");
        while (!(v instanceof ListView)) v = (View) v.getParent();
        ListAdapter a = ((ListView) v).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            // A catalog header is visible only on the first row of its initial, so two names under
            // L share one header in the expected string.
            View row = a.getView(i, null, (ListView) v);
            TextView catalog = (TextView) row.findViewById(R.id.item_catalog);
            rows.append(catalog.getVisibility() == View.VISIBLE ? catalog.getText() + ":" : "")
                    .append(((TextView) row.findViewById(R.id.item_nick)).getText()).append(' ');
        }
        assertEquals("C:陈静 L:李娜 刘洋 S:孙丽 W:王芳 Z:赵磊 ", rows.toString());
        resetStatics(); // the app starts again: the saved friends count before the server answers
        assertTrue(AppContext.getInstance().isFriend(2));
    }

    @Test
    public void facePanelWritesFacesThatCommentsShowAsPictures() {
        login("13800000001");
        CircleController c = circle(2);
        c.findViewById(R.id.input_emoticon_btn).performClick();
        settle(100);
        GridView page = (GridView) ((ViewGroup) c.findViewById(R.id.input_emoticon_viewpager)).getChildAt(0);
        // Positions 0 and 1 write two face codes, and 20 is backspace, which removes the second
        // whole code and leaves one.
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        page.performItemClick(null, 20, 20);
        EditText et = (EditText) c.findViewById(R.id.input_comment_et);
        assertEquals("[微笑]", et.getText().toString());
        c.findViewById(R.id.input_switch_btn).performClick();
        waitUntil(() -> shown(c, "[微笑]") != null);
        Spanned text = (Spanned) ((TextView) shown(c, "[微笑]")).getText();
        // The single face code must show as exactly one image span.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void aRecordingBecomesAnAmrFileThatUploadsAsAVoiceComment() {
        login("13800000001");
        CircleController c = circle(2);
        VoiceRecorder rec = recorder(c);
        press(rec, MotionEvent.ACTION_DOWN, 0);
        waitUntil(() -> rec.getTime() >= 1);
        press(rec, MotionEvent.ACTION_UP, 0);
        assertTrue(rec.getFile().getName().endsWith(".amr") && rec.getFile().exists());
        c.findViewById(R.id.input_switch_btn).performClick();
        waitUntil(() -> "发送成功".equals(lastToast()));
        // The newest comment comes first; it must hold an amr audio path and at least one second
        // of audio.
        Comment newest = PartsJobsTest.<List<Comment>>call(Comment.class, true, Api.COMMENT, "topic_table", "quan", "topic_id", "2").get(0);
        assertTrue(newest.getAudio().endsWith(".amr") && newest.getAudio_time() >= 1);
    }

    @Test
    public void imagePagerOpensAtTheTappedPicture() {
        login("13800000001");
        CircleController c = circle(3);
        GridView grid = (GridView) c.findViewById(R.id.image_image);
        // Three pictures are shown, and tapping index 2 must open the pager at index 2.
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 2, 2);
        ViewPager vp = (ViewPager) ((ImagePagerController) follow(c)).findViewById(R.id.TT_pager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(2, vp.getCurrentItem());
    }

    @Test
    public void anOpenedPushOfEachTypeOpensItsScreen() {
        login("13800000001");
        MainController main = start(MainController.class);
        // Each row pairs a push's extra JSON with the screen it must open.
        Object[][] pushes = {{"{\"type\":1,\"id\":1}", NoticeController.class}, {"{\"type\":2}", MessageController.class},
                {"{\"type\":4}", MessageController.class}, {"{\"type\":5,\"id\":1}", MoreDetailController.class}};
        for (Object[] p : pushes) {
            JPushInterface.playNotificationOpened(main, "校信通", "新消息", (String) p[0]);
            settle(100);
            assertEquals(((Class<?>) p[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // a second notice or news push while the first one's screen is open shows the second
        Activity front = main;
        // For notice (type 1) and news (type 5) pushes, ids 1 and 2 are opened in turn; the final
        // screen's WebView must show the expected text of the second.
        for (String[] p : new String[][]{{"1", "学生会全体干部例会"}, {"5", "校门口新开的奶茶店"}}) {
            for (int id = 1; id <= 2; id++) {
                JPushInterface.playNotificationOpened(main, "校信通", "新消息", "{\"type\":" + p[0] + ",\"id\":" + id + "}");
                settle(100);
                // follow moves front to the screen just started from it.
                front = follow(front);
            }
            final WebView web = (WebView) front.findViewById(R.id.TT_content);
            waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(p[1]));
        }
        // A type 3 push shows an upgrade dialog instead of a screen.
        JPushInterface.playNotificationOpened(main, "校信通", "新版本", "{\"type\":3}");
        waitUntil(() -> findText(dialogView(), "软件升级") != null);
    }

    @Test
    public void unreadMessagesFromTheServerLightTheFourthTabDot() {
        login("13800000001");
        MainController main = start(MainController.class);
        waitUntil(() -> dot(main, 3).getVisibility() == View.VISIBLE);
        ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(3).performClick();
        settle(300);
        GridView grid = (GridView) main.findViewById(R.id.TT_grid);
        // The grid item at position 2 carries the dot, and clicking it must hide the dot.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_dian).getVisibility());
        grid.performItemClick(null, 2, 2);
        assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.item_dian).getVisibility());
    }

    /** Runs one request as the app does and returns its data (fails on a refusal). Shared with PartsFaultsTest. */
    @SuppressWarnings("unchecked")
    static <T> T call(Class<?> cls, boolean list, String api, String... pairs) {
        // out[1] is the done flag, kept apart from out[0] because a NoData answer brings null
        // data.
        final Object[] out = new Object[2];
        ActionUtils.getInstance(App.getInstance()).request(new ActionUtils.OnResponse<Object>() {
            @Override
            public void onSucceed(Object data) {
                out[0] = data;
                out[1] = true;
            }

            @Override
            public void onFailed(String msg, int code) {
                // A refusal throws at once, so the test fails with the server's message.
                throw new AssertionError(msg);
            }
        }, cls, list, Api.API_URL + api, pairs);
        waitUntil(() -> out[1] != null);
        return (T) out[0];
    }

    /** Opens a circle as CommentController does (id and school by signal). */
    static CircleController circle(int id) {
        // Waits until the face lists are loaded, so face codes in comments can turn into images.
        waitUntil(() -> !FaceConversionUtil.getInstace().emojiLists.isEmpty());
        // The circle id goes as intValue and school 1 as intValue2, before the screen starts.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(id).setIntValue2(1).Build());
        CircleController c = start(CircleController.class);
        // A non-empty title shows the circle's data has arrived.
        waitUntil(() -> ((TextView) c.findViewById(R.id.xxt_title)).length() > 0);
        return c;
    }

    /** Switches the screen's input bar to voice and gives its recorder. */
    static VoiceRecorder recorder(Activity c) {
        c.findViewById(R.id.input_switch_btn).performClick();
        ViewGroup box = (ViewGroup) c.findViewById(R.id.input_recorder_container);
        // The recorder is the last child of its container.
        return (VoiceRecorder) box.getChildAt(box.getChildCount() - 1);
    }

    static void press(VoiceRecorder rec, int action, float y) {
        // The event is placed at x 0 and the given y, so a negative y, such as -300, lands above
        // the button.
        rec.findViewById(R.id.record_action).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    static View shown(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    static View tab(Activity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(i);
    }

    static View dot(Activity main, int i) {
        // The dot is child 2 of the tab's first child.
        return ((ViewGroup) ((ViewGroup) tab(main, i)).getChildAt(0)).getChildAt(2);
    }
}

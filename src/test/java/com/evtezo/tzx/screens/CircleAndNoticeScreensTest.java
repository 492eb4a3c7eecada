/*
 * Exercises the circle lists on the first main tab and the circle, comment and notice screens,
 * with the same account logged in before every test by the @Before hook. The helpers find views
 * for the tests: tab() starts the main screen and pulls a page's list out of the first fragment's
 * child fragments, and row() scrolls a list so that the wanted holder exists before it is read.
 * openCircle() sends the circle id as a signal before CircleController starts, so the screen can
 * read the id when it is created. Later screens are reached with follow() on the activity that
 * started them, and waitUntil() polls for asynchronous loads.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.*;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Comment;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.BaseAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circle lists, circle, comment and notice screens as 张伟; no test changes what another reads. */
public class CircleAndNoticeScreensTest extends AppTestCase {

    /**
     * Assigned by tab() and by the notice test; the first test also uses it as the context for a
     * direct API request.
     */
    private MainController main;

    @Before
    public void logIn() {
        // Logs in before every test, so each test starts from the same logged-in account.
        login("13800000001");
    }

    /**
     * Starts a fresh main activity and lets it lay out for 300 ms so the fragments have views. It
     * then takes the first top-level fragment and returns the list of its page-th child fragment;
     * the tests below use 0 for the school circles and 1 for friends.
     */
    private RecyclerView tab(int page) {
        main = start(MainController.class);
        settle(300);
        Fragment item1 = main.getSupportFragmentManager().getFragments().get(0);
        return (RecyclerView) item1.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so the
     * scroll and short settle must come first or rows off screen would throw. Scrolling to the
     * last row is also what triggers paging.
     */
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        settle(50);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Collects every text in the window, so a test can check what a screen shows without knowing
     * its layout.
     */
    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * The signal has to be sent before start() because the controller reads it when it is created.
     * The caller passes the least item count it needs, such as 4 for circle 1, and the wait holds
     * until the adapter exists and has that many items.
     */
    private static RecyclerView openCircle(int id, int rows) {
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(id).setIntValue2(1).Build());
        final RecyclerView rv = (RecyclerView) start(CircleController.class).findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= rows);
        return rv;
    }

    /**
     * Only fills and submits the comment box; the caller checks the outcome through a toast or the
     * list growing.
     */
    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.input_comment_et)).setText(text);
        a.findViewById(R.id.input_switch_btn).performClick();
    }

    /**
     * Checks the first page of ten rows, row 0's relative time, author, title and avatar URL (kept
     * as the view tag), then the new-comment mark, paging, refresh and opening a row.
     */
    @Test
    public void schoolCirclesShowMarkNewPageRefreshAndOpen() {
        final RecyclerView rv = tab(0);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(texts(row(rv, 0)).get(0).endsWith("分钟前"));
        assertEquals(Arrays.asList("张伟", "图书馆占座指南"), texts(row(rv, 0)).subList(1, 3));
        assertEquals("http://www.campus-app.example/dxxt/Uploads/head/1.png", row(rv, 0).findViewById(R.id.item_head_path).getTag());

        // The signal to Item1_1Controller that carries 3 must show the new-comment mark on row 2
        // and leave row 1 without it.
        SignalManager.sendSignal(new Signal.Bulider().setTarget(Item1_1Controller.TAG).setIntValue(3).Build());
        assertTrue(row(rv, 2).findViewById(R.id.item_new_comment).isShown() && !row(rv, 1).findViewById(R.id.item_new_comment).isShown());

        // Binding the tenth row, the last on the page, loads the next page and raises the count
        // from 10 to 13.
        row(rv, 9);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);

        // A one-element array lets the anonymous callback set a flag that the waitUntil lambda can
        // read, because both must capture an effectively final reference.
        final boolean[] posted = new boolean[1];
        // Publishes a post directly through the API and not through the UI, so that the refresh
        // below has a new first row.
        ActionUtils.getInstance(main).request(new ActionUtils.OnResponse<NoData>() {
            public void onSucceed(NoData data) { posted[0] = true; }
            public void onFailed(String msg, int code) { }
        }, NoData.class, false, Api.API_URL + Api.PUBLISH, "title", "新的动态");
        waitUntil(() -> posted[0]);
        ((SwipeRecyclerView) rv.getParent().getParent()).onRefresh();
        waitUntil(() -> texts(row(rv, 0)).contains("新的动态"));

        // The new post pushed the original first post down to row 1; clicking it must open the
        // circle that shows its title.
        row(rv, 1).performClick();
        assertTrue(shown(follow(main)).contains("图书馆占座指南"));
    }

    /**
     * The friends tab shows 7 rows. The own history list has its last row, reached at count minus
     * one, open that post's circle.
     */
    @Test
    public void friendCirclesAndOwnHistoryOpenTheirCircle() {
        final RecyclerView friends = tab(1);
        waitUntil(() -> friends.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("王芳", "周末一起去爬梅岭吧"), texts(row(friends, 0)).subList(1, 3));

        final HistoryController history = start(HistoryController.class);
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.recycler_view);
        waitUntil(() -> shown(history).contains("一段语音"));
        int last = rv.getAdapter().getItemCount() - 1;
        assertEquals(Arrays.asList("1天前", "张伟", "期末复习计划"), texts(row(rv, last)));
        row(rv, last).performClick();
        assertTrue(shown(follow(history)).contains("期末复习计划"));
    }

    @Test
    public void circleBodyOverFoldedCommentsRepliesAndSends() {
        // The body row of circle 8 shows a voice player and that of circle 11 a video view. Each
        // call starts a separate CircleController.
        assertEquals(View.VISIBLE, row(openCircle(8, 2), 0).findViewById(R.id.xxt_player).getVisibility());
        assertEquals(View.VISIBLE, row(openCircle(11, 1), 0).findViewById(R.id.xxt_video).getVisibility());
        final RecyclerView rv = openCircle(1, 4);
        Activity circle = (Activity) rv.getContext();
        List<String> body = shown(circle);
        assertTrue(body.contains("图书馆占座指南") && body.contains("来自 张伟"));
        // The image grid in the body row holds two pictures.
        assertEquals(2, ((AdapterView<?>) row(rv, 0).findViewById(R.id.image_image)).getCount());

        // n is read before sending. The new comment is inserted at row 1, so the comment that was
        // last, at n-1, then moves to index n.
        final int n = rv.getAdapter().getItemCount();
        // The last comment's replies start folded to five. Its toggle expands them to all and
        // changes its label, and a second click folds them back to five.
        ViewGroup replies = (ViewGroup) row(rv, n - 1).findViewById(R.id.item_container);
        TextView more = (TextView) row(rv, n - 1).findViewById(R.id.item_show);
        assertEquals(5, replies.getChildCount());
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        // all is the full reply count; a newly added reply is expected at index all.
        final int all = replies.getChildCount();
        assertTrue(all > 5 && "收起回复".equals(more.getText().toString()));
        more.performClick();
        assertEquals(5, replies.getChildCount());

        // new char[101] holds 101 '\0' characters, and each becomes the same character, giving one
        // character over the 100 limit; the send is refused with a toast.
        send(circle, new String(new char[101]).replace('\0', '长'));
        assertEquals("评论内容不可以超过100字符", lastToast());
        send(circle, "我也来说两句");
        waitUntil(() -> rv.getAdapter().getItemCount() == n + 1);
        assertTrue(texts(row(rv, 1)).containsAll(Arrays.asList("张伟", "我也来说两句")));

        ((ViewGroup) row(rv, n).findViewById(R.id.item_container)).getChildAt(0).performClick();
        // Clicking the first reply of that comment sets the hint to address the reply's author, so
        // the next send goes out as a reply.
        assertEquals("回复 陈静:", ((EditText) circle.findViewById(R.id.input_comment_et)).getHint().toString());
        send(circle, "好的");
        // The send can fold the row again, so each poll clicks the toggle and then counts. Because
        // the toggle alternates, a later poll sees the expanded list with all + 1 replies.
        waitUntil(() -> {
            row(rv, n).findViewById(R.id.item_show).performClick();
            return ((ViewGroup) row(rv, n).findViewById(R.id.item_container)).getChildCount() == all + 1;
        });
        View reply = ((ViewGroup) row(rv, n).findViewById(R.id.item_container)).getChildAt(all);
        // The reply line starts with sender, target and text, followed by three spaces.
        assertTrue(texts(reply).get(0).startsWith("张伟 回复陈静：好的   "));

        // 新学期第一天 has no comments: the list of another circle is not read back for it
        final RecyclerView none = openCircle(12, 1);
        // Waits for the refresh spinner to stop so the count is read after loading; the single
        // item left is the body row.
        waitUntil(() -> !((SwipeRefreshLayout) none.getParent()).isRefreshing());
        assertEquals(1, none.getAdapter().getItemCount());
    }

    @Test
    public void commentFromCircleColoursNamesRepliesAndLeadsBack() {
        // Clicks the last row of circle 1 to open the comment screen, then checks the sender shown
        // there, the coloured names in a reply, and sending a reply.
        RecyclerView rv = openCircle(1, 4);
        row(rv, rv.getAdapter().getItemCount() - 1).performClick();
        final Activity comment = follow((Activity) rv.getContext());
        assertEquals("王芳", ((TextView) comment.findViewById(R.id.TT_from)).getText().toString());
        final ViewGroup replies = (ViewGroup) comment.findViewById(R.id.TT_container);
        final int all = replies.getChildCount();
        // The title of reply child 1 carries colour spans. spans[0] must cover the sender and
        // spans[1] the addressee, as the text checks below confirm.
        Spanned line = (Spanned) ((TextView) replies.getChildAt(1).findViewById(R.id.item_title)).getText();
        ForegroundColorSpan[] spans = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#1976d1"), spans[0].getForegroundColor());
        assertEquals("张伟", line.subSequence(line.getSpanStart(spans[0]), line.getSpanEnd(spans[0])).toString());
        assertEquals("陈静", line.subSequence(line.getSpanStart(spans[1]), line.getSpanEnd(spans[1])).toString());

        // Clicking reply child 4 addresses the next send to the author shown in TT_from, as the
        // final text check confirms.
        replies.getChildAt(4).performClick();
        send(comment, "好啊");
        waitUntil(() -> replies.getChildCount() == all + 1);
        assertTrue(texts(replies.getChildAt(all)).get(0).startsWith("张伟 回复王芳：好啊"));

        // The notice menu item leads back to the circle that the comment belongs to.
        shadowOf(comment).clickMenuItem(R.id.action_get_notice);
        final Activity back = follow(comment);
        waitUntil(() -> shown(back).contains("图书馆占座指南"));

        // another comment of the circle, opened while the first lives, still leads to its circle
        final RecyclerView again = (RecyclerView) back.findViewById(R.id.recycler_view);
        waitUntil(() -> again.getAdapter().getItemCount() >= 4);
        // Row 1 is a comment under the body row; the menu of that second comment screen must still
        // open a CircleController.
        row(again, 1).performClick();
        Activity second = follow(back);
        shadowOf(second).clickMenuItem(R.id.action_get_notice);
        assertEquals(CircleController.class, follow(second).getClass());
    }

    @Test
    public void picturesGoOnceWithinTheLimitAndAFailedUploadIsTold() throws Exception {
        RecyclerView rv = openCircle(5, 1);
        Activity c = (Activity) rv.getContext();
        // Writes an 8x8 PNG into the app's files directory so the picker has a file to list.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(c.getFilesDir(), "p.png")));
        for (int i = 0; i < 2; i++) { // the second pick starts with the first one's picture
            c.findViewById(R.id.input_pic_btn).performClick();
            Activity picker = follow(c);
            // Only the first pass selects the file; the second only confirms. The final check that
            // one picture id is sent shows the earlier choice is not added twice.
            if (i == 0) clickText(picker.getWindow().getDecorView(), "p.png");
            clickText(picker.getWindow().getDecorView(), "完成");
            // Passes the picker's result back to the circle, as the system would after the picker
            // finishes.
            shadowOf(c).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        send(c, new String(new char[101]).replace('\0', '长'));
        assertEquals("评论内容不可以超过100字符", lastToast());
        // With the static session id cleared, the send fails with the login toast. The id is
        // restored before the valid send so later requests carry it.
        String sid = JDIParamParser.sid;
        JDIParamParser.sid = null;
        send(c, "图");
        waitUntil(() -> "请先登录".equals(lastToast()));
        JDIParamParser.sid = sid;
        send(c, "图");
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // getPic_id holds comma-separated ids, so a length of 1 means one picture was uploaded
        // despite two picks.
        assertEquals(1, ((Comment) ((BaseAdapter) rv.getAdapter()).getDataList().get(0)).getPic_id().split(",").length);
    }

    @Test
    public void pagesGetNoBridgeBeforeApi17AndMainStopsPollingOnDestroy() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends the device runs API 16; finally restores the real level so other tests are not
        // affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            for (Class<? extends Activity> c : Arrays.asList(NoticeController.class, MoreDetailController.class)) {
                SignalManager.sendSignal(new Signal.Bulider().setTarget(c.getSimpleName()).setIntValue(1).Build());
                WebView web = (WebView) start(c).findViewById(R.id.TT_content);
                waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
                // Below API 17 neither page may register the JavaScript interface.
                assertNull(shadowOf(web).getJavascriptInterface("video_js_interface"));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // After the main activity is destroyed, idling an hour runs every task due by then; a zero
        // next-task time means nothing is still scheduled, so polling has stopped.
        Robolectric.buildActivity(MainController.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void commentByIdLeadsToItsNotice() {
        // Clearing the static signal makes the first start run with no pending signal. The second
        // start then reads the signal for comment 13 with the "gonggao" action.
        ReflectionHelpers.setStaticField(CommentController.class, "signal", null);
        start(CommentController.class);
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CommentController").setIntValue(13).setIntValue2(1).setAction("gonggao").Build());
        final CommentController comment = start(CommentController.class);
        waitUntil(() -> shown(comment).contains("收到，谢谢老师"));
        shadowOf(comment).clickMenuItem(R.id.action_get_notice);
        final WebView web = (WebView) follow(comment).findViewById(R.id.TT_content);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("期末考试将于第十九周开始"));
    }

    @Test
    public void noticesFilterByLabelAndOpenAsHtml() {
        main = start(MainController.class);
        ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(1).performClick();
        settle(200);
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The second tab's list holds five notices; row 0 shows time, title and summary.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("1小时前", "关于期末考试安排的通知", "期末考试将于第十九周开始，请同学们做好复习。"), texts(row(rv, 0)));

        // Opens the label filter dialog. It offers three labels, and choosing position 2 leaves
        // two notices.
        main.findViewById(R.id.TT_sort).performClick();
        AdapterView<?> tags = (AdapterView<?>) dialogView().findViewById(R.id.tag_picker);
        assertEquals(3, tags.getCount());
        tags.performItemClick(null, 2, 2);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("社团负责人工作会议", texts(row(rv, 1)).get(1));

        row(rv, 1).performClick();
        WebView web = (WebView) follow(main).findViewById(R.id.TT_content);
        // The notice HTML is loaded with a base tag in front so that relative links resolve
        // against the host.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<base href=\"http://www.app-host.example\"></base><p>下周一"));
    }
}

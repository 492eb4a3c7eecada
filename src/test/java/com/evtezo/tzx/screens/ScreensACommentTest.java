package com.evtezo.tzx.screens;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.CircleController;
import com.evtezo.tzx.ui.CommentController;
import com.evtezo.tzx.ui.NoticeController;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;

import static com.evtezo.tzx.screens.ScreensACircleListTest.row;
import static com.evtezo.tzx.screens.ScreensACircleTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensACommentTest extends AppTestCase {

    @Test
    public void openedFromCircleListsColouredRepliesSendsAndLeadsBack() {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(1).setIntValue2(1).Build());
        CircleController circle = start(CircleController.class);
        final RecyclerView rv = (RecyclerView) circle.findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        row(rv, 3).performClick();
        final Activity comment = follow(circle);
        assertEquals("王芳", ((TextView) comment.findViewById(R.id.TT_from)).getText().toString());
        final ViewGroup replies = (ViewGroup) comment.findViewById(R.id.TT_container);
        assertEquals(6, replies.getChildCount());
        Spanned line = (Spanned) ((TextView) replies.getChildAt(1).findViewById(R.id.item_title)).getText();
        System.err.println("LINE " + line);
        ForegroundColorSpan[] spans = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#1976d1"), spans[0].getForegroundColor());
        assertEquals("张伟", line.subSequence(line.getSpanStart(spans[0]), line.getSpanEnd(spans[0])).toString());
        assertEquals("陈静", line.subSequence(line.getSpanStart(spans[1]), line.getSpanEnd(spans[1])).toString());

        replies.getChildAt(4).performClick();
        send(comment, "好啊");
        waitUntil(() -> replies.getChildCount() == 7);
        System.err.println("NEW " + texts(replies.getChildAt(6)));
        assertTrue(texts(replies.getChildAt(6)).get(0).startsWith("张伟 回复王芳：好啊"));

        shadowOf(comment).clickMenuItem(R.id.action_get_notice);
        Activity back = follow(comment);
        assertEquals(CircleController.class, back.getClass());
        waitUntil(() -> texts(back.getWindow().getDecorView()).contains("图书馆占座指南"));
    }

    @Test
    public void openedByIdLeadsToItsNotice() {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CommentController").setIntValue(13).setIntValue2(1).setAction("gonggao").Build());
        final CommentController comment = start(CommentController.class);
        waitUntil(() -> texts(comment.getWindow().getDecorView()).contains("收到，谢谢老师"));
        assertEquals("张伟", ((TextView) comment.findViewById(R.id.TT_from)).getText().toString());
        shadowOf(comment).clickMenuItem(R.id.action_get_notice);
        final Activity notice = follow(comment);
        assertEquals(NoticeController.class, notice.getClass());
        final WebView web = (WebView) notice.findViewById(R.id.TT_content);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        System.err.println("WEB " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("期末考试将于第十九周开始"));
    }
}

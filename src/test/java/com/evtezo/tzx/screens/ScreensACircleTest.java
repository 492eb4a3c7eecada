package com.evtezo.tzx.screens;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.CircleController;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;

import java.util.List;

import static com.evtezo.tzx.screens.ScreensACircleListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensACircleTest extends AppTestCase {

    static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.input_comment_et)).setText(text);
        a.findViewById(R.id.input_switch_btn).performClick();
    }

    @Test
    public void bodyOverFoldedCommentsRepliesAndSends() {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(1).setIntValue2(1).Build());
        CircleController circle = start(CircleController.class);
        final RecyclerView rv = (RecyclerView) circle.findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        List<String> body = texts(row(rv, 0));
        assertTrue(body.contains("图书馆占座指南") && body.contains("来自 张伟"));
        assertEquals(2, ((AdapterView<?>) row(rv, 0).findViewById(R.id.image_image)).getCount());

        ViewGroup replies = (ViewGroup) row(rv, 3).findViewById(R.id.item_container);
        TextView more = (TextView) row(rv, 3).findViewById(R.id.item_show);
        assertEquals(5, replies.getChildCount());
        assertEquals("查看更多", more.getText().toString());
        more.performClick();
        assertEquals(6, replies.getChildCount());
        assertEquals("收起回复", more.getText().toString());
        more.performClick();
        assertEquals(5, replies.getChildCount());

        char[] longText = new char[101];
        java.util.Arrays.fill(longText, '长');
        send(circle, new String(longText));
        assertEquals("评论内容不可以超过100字符", lastToast());

        send(circle, "我也来说两句");
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("发送成功", lastToast());
        List<String> mine = texts(row(rv, 1));
        assertTrue(mine.contains("张伟") && mine.contains("我也来说两句"));

        ((ViewGroup) row(rv, 4).findViewById(R.id.item_container)).getChildAt(0).performClick();
        assertEquals("回复 陈静:", ((EditText) circle.findViewById(R.id.input_comment_et)).getHint().toString());
        send(circle, "好的");
        waitUntil(() -> {
            row(rv, 4).findViewById(R.id.item_show).performClick();
            return ((ViewGroup) row(rv, 4).findViewById(R.id.item_container)).getChildCount() == 7;
        });
        View reply = ((ViewGroup) row(rv, 4).findViewById(R.id.item_container)).getChildAt(6);
        assertTrue(texts(reply).get(0).startsWith("张伟 回复陈静：好的   "));
    }
}

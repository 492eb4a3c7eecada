package com.evtezo.tzx.screens;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.ui.CircleController;
import com.evtezo.tzx.ui.HistoryController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.evtezo.tzx.ui.fc.Item1_2Controller;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensACircleListTest extends AppTestCase {

    static RecyclerView list(MainController main, Class<?> tab) {
        settle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError(tab);
    }

    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        settle(50);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static boolean isNew(RecyclerView rv, int i) {
        return row(rv, i).findViewById(R.id.item_new_comment).getVisibility() == View.VISIBLE;
    }

    @Test
    public void schoolCirclesShowMarkNewPageRefreshAndOpen() {
        login("13800000001");
        MainController main = start(MainController.class);
        final RecyclerView rv = list(main, Item1_1Controller.class);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(texts(row(rv, 0)).get(0).endsWith("分钟前"));
        assertEquals(Arrays.asList("张伟", "图书馆占座指南"), texts(row(rv, 0)).subList(1, 3));
        assertEquals("http://www.campus-app.example/dxxt/Uploads/head/1.png", row(rv, 0).findViewById(R.id.item_head_path).getTag());

        SignalManager.sendSignal(new Signal.Bulider().setTarget(Item1_1Controller.TAG).setIntValue(3).Build());
        assertTrue(isNew(rv, 2) && !isNew(rv, 1));

        row(rv, 9);
        waitUntil(() -> rv.getAdapter().getItemCount() == 13);

        final boolean[] posted = new boolean[1];
        ActionUtils.getInstance(main).request(new ActionUtils.OnResponse<NoData>() {
            public void onSucceed(NoData data) { posted[0] = true; }
            public void onFailed(String msg, int code) { throw new AssertionError(msg); }
        }, NoData.class, false, Api.API_URL + Api.PUBLISH, "title", "新的动态", "content", "内容");
        waitUntil(() -> posted[0]);
        ((SwipeRecyclerView) rv.getParent().getParent()).onRefresh();
        waitUntil(() -> texts(row(rv, 0)).contains("新的动态"));

        row(rv, 1).performClick();
        Activity circle = follow(main);
        assertEquals(CircleController.class, circle.getClass());
        settle(100);
        assertTrue(texts(circle.getWindow().getDecorView()).contains("图书馆占座指南"));
    }

    @Test
    public void friendCirclesAndOwnHistoryOpenTheirCircle() {
        login("13800000001");
        MainController main = start(MainController.class);
        final RecyclerView friends = list(main, Item1_2Controller.class);
        waitUntil(() -> friends.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("王芳", "周末一起去爬梅岭吧"), texts(row(friends, 0)).subList(1, 3));

        HistoryController history = start(HistoryController.class);
        final RecyclerView rv = (RecyclerView) history.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(history.getWindow().getDecorView()).contains("一段语音"));
        int last = rv.getAdapter().getItemCount() - 1;
        assertEquals(Arrays.asList("1天前", "张伟", "期末复习计划"), texts(row(rv, last)));
        row(rv, last).performClick();
        settle(100);
        assertTrue(texts(follow(history).getWindow().getDecorView()).contains("期末复习计划"));
    }
}

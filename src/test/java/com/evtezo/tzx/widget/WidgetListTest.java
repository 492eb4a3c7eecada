package com.evtezo.tzx.widget;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.ui.HistoryController;
import com.evtezo.tzx.ui.MainController;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.widget.TipView;
import com.tp.evtezo.widget.imageview.AsyImageView;
import com.tp.evtezo.widget.recycler.BaseAdapter;
import com.tp.evtezo.widget.recycler.BindAdapter;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;
import com.tp.evtezo.widget.xlistview.XListAdapter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetListTest extends AppTestCase {

    @Test
    public void circleTabsShowLoadingThenRowsOrTheEmptyTip() throws Exception {
        login("13800000002"); // 李娜 follows nobody: her 好友 tab has no circles
        Field f = AppServer.class.getDeclaredField("store");
        f.setAccessible(true);
        MainController main;
        synchronized (f.get(server)) { // the server answers nothing until the screen is up
            main = start(MainController.class);
            List<TipView> tips = all(main.findViewById(R.id.TT_viewpager), TipView.class);
            assertEquals(2, tips.size());
            for (TipView tip : tips) {
                assertEquals(TipView.State.LOADING, tip.getState());
                assertTrue(texts(tip).contains("正在加载..."));
            }
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.TT_viewpager);
        final View all = page(pager, 0), friends = page(pager, 1);
        waitUntil(() -> texts(all).contains("图书馆占座指南") && texts(friends).contains("暂无数据"));
        assertEquals(TipView.State.CONTENT, all(all, TipView.class).get(0).getState());
        assertEquals(0, all(friends, RecyclerView.class).get(0).getAdapter().getItemCount());
    }

    @Test
    public void recordRowsGetTheirAvatarsFromTheServer() {
        login("13800000001");
        HistoryController history = start(HistoryController.class);
        final RecyclerView list = all(history.getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil(() -> list.getChildCount() == 3 && pictures(list) == 3);
        assertTrue(texts(list).contains("图书馆占座指南"));
    }

    @Test
    public void xListAdapterRowsGetTheirAvatarsToo() {
        login("13800000001");
        HistoryController history = start(HistoryController.class);
        final RecyclerView rows = all(history.getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        List<Circle> circles = new ArrayList<Circle>(((BaseAdapter) rows.getAdapter()).getDataList());
        final ListView list = new ListView(history);
        list.setAdapter(new XListAdapter(history, circles, Circle.class, R.layout.i_1,
                new String[]{"head_path", "title", "nickname"}));
        history.setContentView(list);
        waitUntil(() -> list.getChildCount() == 3 && pictures(list) == 3);
        assertEquals(3, texts(list).stream().filter("张伟"::equals).count());
    }

    @Test
    public void aFailedRefreshFallsBackToTheCachedRowsOrToastsOverShownRows() {
        login("13800000001");
        HistoryController first = start(HistoryController.class);
        final RecyclerView cached = all(first.getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil(() -> cached.getAdapter().getItemCount() == 3);
        JDIParamParser.sid = null; // the server now refuses: 请先登录
        HistoryController again = start(HistoryController.class);
        SwipeRecyclerView swipe = all(again.getWindow().getDecorView(), SwipeRecyclerView.class).get(0);
        final RecyclerView list = all(swipe, RecyclerView.class).get(0);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(TipView.State.CONTENT, all(swipe, TipView.class).get(0).getState());
        swipe.onRefresh();
        waitUntil(() -> "请先登录".equals(lastToast()));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aSelectWithNoRowsDropsTheOldRowsAndAnEmptyAnswerStopsTheSpinner() {
        login("13900000001", "2"); // 刘洋's school has no 会议 notices
        MainController main = start(MainController.class);
        ((ViewGroup) main.findViewById(R.id.TT_MainTab)).getChildAt(1).performClick();
        settle(200);
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        final SwipeRecyclerView swipe = (SwipeRecyclerView) rv.getParent().getParent();
        swipe.select("label", "2");
        waitUntil(() -> texts(swipe).contains("暂无数据"));
        assertEquals(0, rv.getAdapter().getItemCount());
        swipe.onRefresh();
        swipe.onSucceed(new ArrayList<Circle>());
        assertFalse(((SwipeRefreshLayout) rv.getParent()).isRefreshing());
    }

    public static class Row {
        Object ico, voice;
        Row(Object ico, Object voice) { this.ico = ico; this.voice = voice; }
    }

    @Test
    public void reboundRowsClearANullPictureAndHideAFalseLabel() {
        HistoryController c = start(HistoryController.class);
        List<Row> rows = Arrays.asList(new Row(R.mipmap.ic_launcher, true), new Row(null, false));
        XListAdapter x = new XListAdapter(c, rows, Row.class, R.layout.i_4, new String[]{"ico"});
        View cell = x.getView(1, x.getView(0, null, null), null);
        assertNull(((ImageView) cell.findViewById(R.id.item_ico)).getDrawable());
        BindAdapter b = new BindAdapter(c, R.layout.v_comment_comment, Row.class, new String[]{"voice"});
        b.setDataList(rows);
        RecyclerView.ViewHolder h = b.onCreateViewHolder(null, 0);
        b.onBindViewHolder(h, 0);
        assertTrue(texts(h.itemView).contains("推荐"));
        b.onBindViewHolder(h, 1);
        assertFalse(texts(h.itemView).contains("推荐"));
    }

    @Test
    public void asyImageViewKeepsItsDefaultOnAFailedOrStaleLoad() {
        HistoryController history = start(HistoryController.class);
        AsyImageView failed = new AsyImageView(history);
        failed.loadImage(history, "http://www.campus-app.example/dxxt/Uploads/none.png", R.mipmap.ic_launcher);
        AsyImageView stale = new AsyImageView(history);
        stale.loadImage(history, "http://www.campus-app.example/dxxt/Uploads/head/2.png", 0);
        stale.loadImage(history, "http://www.campus-app.example/dxxt/Uploads/gone.png", R.mipmap.ic_launcher);
        settle(1500);
        for (ImageView v : new ImageView[]{failed, stale}) {
            assertEquals(R.mipmap.ic_launcher, shadowOf(v.getDrawable()).getCreatedFromResId());
        }
    }

    /** How many avatars show a picture: the rows' default is none, so a bitmap came from the server. */
    static int pictures(View root) {
        int n = 0;
        for (AsyImageView v : all(root, AsyImageView.class)) {
            if (v.getDrawable() instanceof BitmapDrawable) {
                n++;
            }
        }
        return n;
    }

    static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> out = new ArrayList<T>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
        }
        return out;
    }
}

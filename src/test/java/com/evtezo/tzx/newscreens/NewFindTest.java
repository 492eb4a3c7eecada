package com.evtezo.tzx.newscreens;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.evtezo.tzx.newscreens.NewStartTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewFindTest extends AppTestCase {

    @Test
    public void noticeSearchFindsAndOpens() {
        Activity search = fromTab("通知", R.id.TT_search);
        find(search, " ");
        assertEquals("请输入搜索内容", lastToast());
        open(search, "期末", "关于期末考试安排的通知");
        Activity notice = next(search);
        assertEquals(NoticeController.class, notice.getClass());
        WebView page = notice.findViewById(R.id.TT_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第十九周"));
    }

    @Test
    public void peopleSearchFindsAndOpens() {
        Activity main = fromTab("消息", R.id.TT_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_add).performClick();
        Activity search = next(main);
        open(search, "杨", "杨帆");
        Activity user = next(search);
        assertEquals(UserController.class, user.getClass());
        assertEquals("杨帆", ((TextView) user.findViewById(R.id.TT_nickname_tv)).getText().toString());
    }

    /** A search with no match says so and clears the earlier results. */
    @Test
    public void searchWithoutMatchClearsResults() {
        Activity search = fromTab("通知", R.id.TT_search);
        find(search, "会议");
        waitUntil(() -> findText(search.getWindow().getDecorView(), "学生会全体干部例会") != null);
        find(search, "没有这个词");
        waitUntil(() -> "暂无数据".equals(lastToast()));
        settle(100);
        assertNull(findText(search.getWindow().getDecorView(), "学生会全体干部例会"));
    }

    @Test
    public void courseTableShowsCoursesAndOpensForm() {
        Activity course = fromTab("我", R.id.TT_grid);
        GridView table = course.findViewById(R.id.TT_grid);
        waitUntil(() -> findText(table, "高等数学") != null);
        // 周一 第1节
        table.performItemClick(findText(table, "高等数学"), 9, 9);
        Activity form = next(course);
        assertEquals("高等数学", text(form, R.id.TT_name));
        assertEquals("2", text(form, R.id.TT_classes));
        assertEquals("王建国", text(form, R.id.TT_teacher));
    }

    /** A course fills each of its sections; the header opens nothing; an empty cell opens a blank form. */
    @Test
    public void courseCellsRules() {
        Activity course = fromTab("我", R.id.TT_grid);
        GridView table = course.findViewById(R.id.TT_grid);
        waitUntil(() -> findText(table, "软件工程") != null);
        // 周五 第3-5节
        for (int row = 2; row <= 6; row++) {
            assertEquals(row >= 3 && row <= 5 ? "软件工程" : "", ((TextView) table.getChildAt(row * 8 + 5)).getText().toString());
        }
        table.performItemClick(null, 5, 5);
        assertNull(shadowOf(course).peekNextStartedActivity());
        // 周三 第1节
        table.performItemClick(null, 11, 11);
        Activity form = next(course);
        assertEquals("", text(form, R.id.TT_name));
        assertTrue(form.getIntent().getBooleanExtra("isblank", false));
    }

    /** Logs in, opens a tab of Main and taps the view with the given id there (a grid: its 4th cell, 课程表). */
    private static Activity fromTab(String tab, int id) {
        login("13800000001");
        MainController main = start(MainController.class);
        ((View) findText(main.getWindow().getDecorView(), tab).getParent().getParent()).performClick();
        waitUntil(() -> main.findViewById(id) != null);
        View v = main.findViewById(id);
        if (v instanceof GridView) {
            waitUntil(() -> ((GridView) v).getChildCount() > 3);
            ((GridView) v).performItemClick(((GridView) v).getChildAt(3), 3, 3);
        } else {
            v.performClick();
        }
        return id == R.id.TT_more ? main : next(main);
    }

    private static void find(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.TT_keyword)).setText(keyword);
        search.findViewById(R.id.TT_search).performClick();
    }

    private static void open(Activity search, String keyword, String row) {
        find(search, keyword);
        waitUntil(() -> findText(search.getWindow().getDecorView(), row) != null);
        ((View) findText(search.getWindow().getDecorView(), row).getParent()).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

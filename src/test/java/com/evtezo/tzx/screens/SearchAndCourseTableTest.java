/*
 * Covers notice search, people search and the course table, each reached from a tab of
 * MainController through fromTab. fromTab logs in, clicks the tab whose label matches the given
 * text, waits for the view with the given id, and taps it or the fourth cell of the grid. find
 * types a keyword and taps search, and open then waits for a matching row and clicks its parent.
 * The course grid has eight cells per row, with row 0 as the header, so a cell index is row * 8 +
 * column.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.evtezo.tzx.*;
import com.evtezo.tzx.ui.MainController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.evtezo.tzx.screens.GuidePasswordAndUpdateTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndCourseTableTest extends AppTestCase {

    @Test
    public void noticeSearchFindsAndOpens() {
        Activity search = fromTab("通知", R.id.TT_search);
        open(search, "期末", "关于期末考试安排的通知");
        WebView page = next(search).findViewById(R.id.TT_content);
        // The notice page loads its HTML through loadDataWithBaseURL, and the WebView shadow keeps
        // the data of the last such call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("第十九周"));
    }

    @Test
    public void peopleSearchFindsAndOpens() {
        Activity main = fromTab("消息", R.id.TT_more);
        // People search is reached through the add item of the message tab's popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_add).performClick();
        Activity search = next(main);
        open(search, "杨", "杨帆");
        assertEquals("杨帆", text(next(search), R.id.TT_nickname_tv));
    }

    /** A blank keyword is refused; a search with no match says so and clears the earlier results. */
    @Test
    public void searchRefusesBlankAndClearsOnNoMatch() {
        Activity search = fromTab("通知", R.id.TT_search);
        // A lone space counts as a blank keyword.
        find(search, " ");
        assertEquals("请输入搜索内容", lastToast());
        find(search, "会议");
        waitUntil(() -> findText(root(search), "学生会全体干部例会") != null);
        find(search, "没有这个词");
        waitUntil(() -> "暂无数据".equals(lastToast()));
        // The stale results are checked only after the list has had time to clear.
        settle(100);
        assertNull(findText(root(search), "学生会全体干部例会"));
    }

    @Test
    public void courseTableShowsCoursesAndOpensForm() {
        // Index 9 is row 1, column 1: 1 * 8 + 1.
        Activity course = courses();
        // 周一 第1节
        grid(course).performItemClick(null, 9, 9);
        Activity form = next(course);
        assertEquals("高等数学", text(form, R.id.TT_name));
        // The sections field shows the course's count, 2, and keeps its hint.
        assertEquals("2", text(form, R.id.TT_classes));
        assertEquals("节数", ((EditText) form.findViewById(R.id.TT_classes)).getHint().toString());
        assertEquals("王建国", text(form, R.id.TT_teacher));
    }

    /** A course fills each of its sections; the header opens nothing; an empty cell opens a blank form. */
    @Test
    public void courseCellsRules() {
        Activity course = courses();
        // 周五 第3-5节
        for (int row = 2; row <= 6; row++) {
            // With row * 8 + 5, rows 3 to 5 (cells 29, 37, 45) must show the course, and rows 2
            // and 6 (cells 21, 53) must be empty.
            assertEquals(row >= 3 && row <= 5 ? "软件工程" : "", ((TextView) grid(course).getChildAt(row * 8 + 5)).getText().toString());
        }
        // Cell 5 lies in row 0, the header, so no activity starts.
        grid(course).performItemClick(null, 5, 5);
        assertNull(shadowOf(course).peekNextStartedActivity());
        // 周三 第1节
        grid(course).performItemClick(null, 11, 11);
        // Cell 11 is row 1, column 3, which is empty, so the form opens with no name.
        assertEquals("", text(next(course), R.id.TT_name));
    }

    /** Logs in, opens a tab of Main and taps the view of that id (a grid: its 4th cell). */
    private static Activity fromTab(String tab, int id) {
        login("13800000001");
        MainController main = start(MainController.class);
        ((View) findText(root(main), tab).getParent().getParent()).performClick();
        // The tab's content appears only after the click is handled, so the view is waited for.
        waitUntil(() -> main.findViewById(id) != null);
        if (id == R.id.TT_grid) {
            // Cell 3 of the tab's grid is the entry that opens the course table in these tests.
            grid(main).performItemClick(null, 3, 3);
        } else {
            main.findViewById(id).performClick();
        }
        // TT_more opens a popup inside Main itself, so Main is returned. Every other id starts a
        // new activity.
        return id == R.id.TT_more ? main : next(main);
    }

    private static Activity courses() {
        Activity course = fromTab("我", R.id.TT_grid);
        // Courses load asynchronously, so the grid is ready only once a known course name is
        // shown.
        waitUntil(() -> findText(grid(course), "高等数学") != null);
        return course;
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.TT_grid);
    }

    private static void find(Activity search, String keyword) {
        type(root(search), R.id.TT_keyword, keyword);
        search.findViewById(R.id.TT_search).performClick();
    }

    private static void open(Activity search, String keyword, String row) {
        find(search, keyword);
        // The clickable item is the parent of the text view, not the text itself.
        waitUntil(() -> findText(root(search), row) != null);
        ((View) findText(root(search), row).getParent()).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

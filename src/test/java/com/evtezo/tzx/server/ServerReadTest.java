/*
 * Checks how the server answers the app's reads, each through a real screen. Login runs through
 * the dialog opened by LoginController, first with a wrong password and then with the right one.
 * Circle paging is driven by scrolling the RecyclerView that list() finds two fragment levels
 * deep. search() sends a Signal with the search type to SearchController before starting it, then
 * collects the row texts. The update check reads the text of the dialog it opens.
 */
package com.evtezo.tzx.server;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in server's answers to what the app reads: login, the circle list, searches, the update check. */
public class ServerReadTest extends AppTestCase {

    @Test
    public void loginRefusesAWrongPasswordAndAcceptsASeededAccount() {
        LoginController login = start(LoginController.class);
        // Calling DoLogin directly with a null view opens the login dialog.
        login.DoLogin(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner school = dialog.findViewById(R.id.login_school);
        // The school spinner is filled from a reply, so the test waits until it holds three
        // schools.
        waitUntil(() -> school.getAdapter() != null && school.getAdapter().getCount() == 3);
        school.setSelection(1, false); // setSelection(1) would reach Robolectric's shadow, which passes no view
        // The spinner needs time to apply the selection before the fields are filled and sent.
        settle(100);
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("654321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "账号或密码错误".equals(lastToast()));
        // A refused login starts no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.login_password)).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A good login finishes the login screen and starts MainController.
        waitUntil(login::isFinishing);
        assertEquals(MainController.class, follow(login).getClass());
    }

    @Test
    public void circlesPageByTenAndEndWithNoData() {
        login("13800000001");
        MainController main = start(MainController.class);
        // The first page holds 10 circles.
        waitUntil(() -> list(main) != null && list(main).getAdapter().getItemCount() == 10);
        RecyclerView list = list(main);
        list.scrollToPosition(9);
        // Scrolling to the last row of page one loads the next page, which adds 3 rows for a total
        // of 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        // Scrolling to row 12 asks for a third page. It comes back empty, so only the toast
        // changes and the count stays 13.
        waitUntil(() -> "暂无数据".equals(lastToast()));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    private static RecyclerView list(MainController main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof Item1_1Controller && page.getView() != null) {
                    return page.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        // Null until the tab and its page fragment have a view, which is why callers wrap it in
        // waitUntil.
        return null;
    }

    @Test
    public void searchesMatchByKeyword() {
        login("13800000001");
        List<String> people = search(SearchController.FRIEND, "王");
        // The list is passed as the assertion message so a failure shows what was found.
        assertTrue(people.toString(), people.contains("王芳") && !people.contains("陈静"));
        List<String> notices = search(SearchController.NOTICE, "会议");
        assertTrue(notices.contains("学生会全体干部例会") && notices.contains("社团负责人工作会议"));
        assertFalse(notices.contains("寒假离校注意事项"));
        assertTrue(search(SearchController.NOTICE, "图书馆").isEmpty()); // another school's notice
        // An empty result leaves this toast behind as the last one shown.
        assertEquals("暂无数据", lastToast());
    }

    private static List<String> search(int type, String keyword) {
        // The type must reach SearchController before it starts, since it is carried only by the
        // signal.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("SearchController").setIntValue(type).Build());
        SearchController s = start(SearchController.class);
        ((EditText) s.findViewById(R.id.TT_keyword)).setText(keyword);
        s.findViewById(R.id.TT_search).performClick();
        RecyclerView list = (RecyclerView) s.findViewById(R.id.TT_list);
        // A search ends either with rows or with the no-data toast. The settle after it lets the
        // rows bind before texts reads them.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 || "暂无数据".equals(lastToast()));
        settle(100);
        return texts(list);
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() {
        SettingController setting = start(SettingController.class);
        setting.findViewById(R.id.TT_check).performClick();
        // The dialog's title appears only after the check's reply arrives.
        waitUntil(() -> texts(dialogView()).contains("软件升级"));
        assertTrue(texts(dialogView()).contains("发现新版本,建议立即更新使用.\n1. 新增课程表提醒\n2. 修复若干问题"));
    }
}

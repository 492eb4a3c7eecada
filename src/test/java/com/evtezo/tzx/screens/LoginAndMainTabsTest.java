/*
 * Checks the login dialog's validation and both login outcomes, then the main screen's bottom bar
 * and its badge dots. open() starts the login screen, opens the dialog with real spinner selection
 * on and waits for three school entries. fill() picks school, phone and password and submits, and
 * next() checks that login is finishing before following the started activity. The fields login,
 * dialog and bar carry state between these helpers in one test, and the @After hook clears the
 * spinner property set by open().
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.ui.fc.*;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.parser.JDIParamParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndMainTabsTest extends AppTestCase {

    private LoginController login;
    private AlertDialog dialog;
    private ViewGroup bar;

    @After
    public void shadowSpinner() {
        // Runs after every test, failed ones too, so the real-selection setting never carries
        // over.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        login = start(LoginController.class);
        clickText(login.findViewById(android.R.id.content), "登陆");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final Spinner school = (Spinner) dialog.findViewById(R.id.login_school);
        // Three entries: the prompt at position 0, then the schools.
        waitUntil(() -> school.getCount() == 3);
        assertEquals("东华理工大学", school.getItemAtPosition(1));
    }

    private void fill(int school, String phone, String password) {
        ((Spinner) dialog.findViewById(R.id.login_school)).setSelection(school);
        settle(50);
        ((EditText) dialog.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Activity next() {
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return follow(login);
    }

    /**
     * Tab i holds a group whose child 0 is the icon, child 1 the label and child 2 the badge dot.
     * isShown is true only if every parent is visible as well.
     */
    private boolean dot(int i) {
        return ((ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getChildAt(2).isShown();
    }

    private Class<?> tap(MainController main, int i) {
        bar.getChildAt(i).performClick();
        settle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.ui_content).getClass();
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefusedThenTag0RevisesPassword() {
        open();
        // Each row holds school position, phone, password and the expected toast; position 0 is
        // the prompt and counts as no school.
        String[][] refused = {{"0", "13800000002", "123456", "请选择学校"}, {"1", "", "123456", "手机号不能为空"},
                {"1", "13800000002", "", "密码不能为空"}};
        for (String[] r : refused) {
            fill(Integer.parseInt(r[0]), r[1], r[2]);
            assertEquals(r[3], lastToast());
        }
        fill(1, "13800000002", "654321");
        // The wrong password fails on the server, so the toast is awaited, and the dialog stays
        // open for another try.
        waitUntil(() -> "账号或密码错误".equals(lastToast()));
        assertTrue(dialog.isShowing());
        fill(1, "13800000002", "123456");
        assertEquals(RevisePasswordController.class, next().getClass());
    }

    @Test
    public void tag1ReachesMainWhoseTabsSwitchAndDotsLightAndClear() throws Exception {
        open();
        fill(1, "13800000001", "123456");
        MainController main = (MainController) next();
        User stored = Preference.get(User.class);
        assertEquals("张伟", stored.getNickname());
        assertEquals(stored.getSid(), JDIParamParser.sid);
        // Reads the alias that login set on the push library through a private static field.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("1_1", alias.get(null)); // school_uid

        bar = (ViewGroup) main.findViewById(R.id.TT_MainTab);
        for (int i = 0; i < 4; i++) { // icon and label fit in the bar
            ViewGroup tab = (ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            TextView label = (TextView) tab.getChildAt(1);
            // The label must be at least as tall as its text, so it is not clipped.
            assertTrue(label.getHeight() >= label.getTextSize());
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ui_content) instanceof Item1Controller);
        // After login only the fourth tab's dot is lit.
        waitUntil(() -> dot(3) && !dot(0) && !dot(1) && !dot(2));
        // Asking for new circles lights the first tab's dot, and an incoming private message
        // lights the third.
        HttpUtils.GetNewCircle(main, "0");
        waitUntil(() -> dot(0));
        RongIM.simulateIncomingMessage("1_3", Conversation.ConversationType.PRIVATE, "1_3", "在吗");
        assertTrue(dot(2));
        // the timers: no circle since the list's visit (3 min), notices never seen (10 min)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // After ten minutes the notice dot is lit and the circle dot has gone out.
        waitUntil(() -> dot(1) && !dot(0));

        assertEquals(Item2Controller.class, tap(main, 1));
        assertEquals(Item3Controller.class, tap(main, 2));
        assertEquals(Item4Controller.class, tap(main, 3));
        // Visiting tabs 1 to 3 clears their dots.
        assertTrue(!dot(1) && !dot(2) && !dot(3));
    }
}

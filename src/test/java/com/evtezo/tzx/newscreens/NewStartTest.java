package com.evtezo.tzx.newscreens;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.ui.*;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewStartTest extends AppTestCase {

    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        Activity guide = next(start(SplashController.class));
        assertEquals(GuideController.class, guide.getClass());
        assertNull(findText(guide.getWindow().getDecorView(), "立即体验"));
        ((ViewPager) guide.findViewById(R.id.TT_viewpager)).setCurrentItem(2);
        clickText(guide.getWindow().getDecorView(), "立即体验");
        assertEquals(LoginController.class, next(guide).getClass());
        assertEquals(LoginController.class, next(start(SplashController.class)).getClass());
    }

    @Test
    public void tagZeroLoginChangesPasswordThenReachesMain() {
        LoginController login = start(LoginController.class);
        clickText(login.getWindow().getDecorView(), "登陆");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final Spinner school = dialog.findViewById(R.id.login_school);
        waitUntil(() -> school.getAdapter() != null);
        // Robolectric's own spinner selection hands the listener no view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        school.setSelection(1);
        settle(100);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000002");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity revise = next(login);
        assertEquals(RevisePasswordController.class, revise.getClass());
        fill(revise, "123456", "654321", "654321");
        assertEquals(MainController.class, next(revise).getClass());
        assertTrue(revise.isFinishing());
    }

    /** From Settings: empty, mismatched and wrong old passwords are refused; a right one goes back. */
    @Test
    public void passwordFormRefusesBadInput() {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("RevisePasswordController").setIntValue(2).Build());
        Activity revise = start(RevisePasswordController.class);
        fill(revise, "", "1", "1");
        assertEquals("原密码不能为空", lastToast());
        fill(revise, "123456", "1", "2");
        assertEquals("两次输入的新密码不一致", lastToast());
        fill(revise, "000000", "1", "1");
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(revise.isFinishing());
        fill(revise, "123456", "1", "1");
        waitUntil(revise::isFinishing);
        assertNull(shadowOf(revise).getNextStartedActivity());
    }

    /** Waits for the activity that a started next, and starts it. */
    static Activity next(Activity a) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    private static void fill(Activity a, String old, String pw, String again) {
        ((EditText) a.findViewById(R.id.TT_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.TT_new_password)).setText(pw);
        ((EditText) a.findViewById(R.id.TT_repeat_password)).setText(again);
        a.findViewById(R.id.TT_submit).performClick();
    }
}

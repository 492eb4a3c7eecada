/*
 * Drives the guide, the first login through a password change, the Settings password form and
 * update installation, mostly by following the activity each screen starts through next(). The
 * splash screen is started twice to show that the guide appears once and a later start goes
 * straight to login. The Settings password test uses a separate account, so the main account's
 * password is never changed. The update test builds UpdateService from the intent Settings started
 * and checks the install intent the service launches.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.evtezo.tzx.*;
import com.evtezo.tzx.service.UpdateService;
import com.evtezo.tzx.ui.*;
import com.tp.evtezo.common.cache.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Guide, password and Settings (the password form is tried as 王芳: 张伟 keeps 123456). */
public class GuidePasswordAndUpdateTest extends AppTestCase {

    /**
     * The button appears only on the last guide page, index 2, so it is absent until the pager
     * moves there.
     */
    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        Activity guide = next(start(SplashController.class));
        assertEquals(GuideController.class, guide.getClass());
        assertNull(findText(root(guide), "立即体验"));
        ((ViewPager) guide.findViewById(R.id.TT_viewpager)).setCurrentItem(2);
        clickText(root(guide), "立即体验");
        assertEquals(LoginController.class, next(guide).getClass());
        // A second splash start skips the guide.
        assertEquals(LoginController.class, next(start(SplashController.class)).getClass());
    }

    @Test
    public void tagZeroLoginChangesPasswordThenReachesMain() {
        LoginController login = start(LoginController.class);
        clickText(root(login), "登陆");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        Spinner school = form.findViewById(R.id.login_school);
        waitUntil(() -> school.getAdapter() != null);
        // Robolectric's own spinner selection hands the listener no view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Position 1 is the first real school, since position 0 is the prompt. The property is
        // cleared straight after so other spinners keep Robolectric's default.
        school.setSelection(1);
        settle(100);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        type(form, R.id.login_phone, "13800000002");
        type(form, R.id.login_password, "123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This account's first login opens the password form and not main.
        Activity revise = next(login);
        assertEquals(RevisePasswordController.class, revise.getClass());
        fill(revise, "123456", "654321", "654321");
        assertEquals(MainController.class, next(revise).getClass());
        assertTrue(revise.isFinishing());
        // the next start counts the password as changed
        Preference.set("FIRST", "0");
        assertEquals(MainController.class, next(start(SplashController.class)).getClass());
    }

    /** From Settings: empty, mismatched and wrong old passwords are refused; a right one goes back. */
    @Test
    public void passwordFormRefusesBadInput() {
        login("13800000003");
        Activity setting = start(SettingController.class);
        setting.findViewById(R.id.TT_password).performClick();
        Activity revise = next(setting);
        // Each fill submits at once. The first two checks are local and give an immediate toast;
        // the wrong old password is rejected by the server, so its toast is awaited.
        fill(revise, "", "1", "1");
        assertEquals("原密码不能为空", lastToast());
        fill(revise, "123456", "1", "2");
        assertEquals("两次输入的新密码不一致", lastToast());
        fill(revise, "000000", "1", "1");
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(revise.isFinishing());
        fill(revise, "123456", "1", "1");
        waitUntil(revise::isFinishing);
        // A successful change opened from Settings only finishes the form and starts nothing.
        assertNull(shadowOf(revise).getNextStartedActivity());
    }

    @Test
    public void newerVersionFromSettingsDownloadsAndInstalls() {
        login("13800000001");
        Activity setting = start(SettingController.class);
        setting.findViewById(R.id.TT_check).performClick();
        waitUntil(() -> findText(dialogView(), "更新") != null);
        clickText(dialogView(), "更新");
        Intent service = shadowOf(setting).getNextStartedService();
        // Runs the captured intent in a real service; startCommand(0, 1) passes flags 0 and start
        // id 1.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data points to the downloaded package file, which must not be
        // empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    /** Waits for the activity that a started next, and starts it. */
    static Activity next(Activity a) {
        // Peeking leaves the intent in the queue, so follow() can still take it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return follow(a);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Fills old, new and repeated password and submits; an empty string tests a missing field.
     */
    private static void fill(Activity a, String old, String pw, String again) {
        type(root(a), R.id.TT_old_password, old);
        type(root(a), R.id.TT_new_password, pw);
        type(root(a), R.id.TT_repeat_password, again);
        a.findViewById(R.id.TT_submit).performClick();
    }
}

package com.evtezo.tzx.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.RevisePasswordController;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.parser.JDIParamParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensALoginTest extends AppTestCase {

    private AlertDialog dialog;
    private View ok;

    private LoginController open() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LoginController login = start(LoginController.class);
        clickText(login.findViewById(android.R.id.content), "登陆");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Spinner school = dialog.findViewById(R.id.login_school);
        waitUntil(() -> school.getCount() == 3);
        return login;
    }

    private Activity submit(LoginController login, String phone, String password) {
        ((Spinner) dialog.findViewById(R.id.login_school)).setSelection(1);
        settle(50);
        ((EditText) dialog.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(password);
        ok.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    @Test
    public void missingFieldsAreRefusedThenTag1ReachesMainAndIsStored() throws Exception {
        LoginController login = open();
        Spinner school = dialog.findViewById(R.id.login_school);
        assertEquals("请选择学校", school.getItemAtPosition(0));
        assertEquals("东华理工大学", school.getItemAtPosition(1));
        ok.performClick();
        assertEquals("请选择学校", lastToast());
        school.setSelection(1);
        settle(50);
        ok.performClick();
        assertEquals("手机号不能为空", lastToast());
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000001");
        ok.performClick();
        assertEquals("密码不能为空", lastToast());
        assertTrue(dialog.isShowing());

        Activity next = submit(login, "13800000001", "123456");
        assertEquals(MainController.class, next.getClass());
        assertTrue(login.isFinishing());
        User stored = Preference.get(User.class);
        assertEquals("张伟", stored.getNickname());
        assertEquals(stored.getSid(), JDIParamParser.sid);
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("1_1", alias.get(null));
    }

    @Test
    public void wrongPasswordStaysThenTag0GoesToRevisePassword() {
        LoginController login = open();
        ((Spinner) dialog.findViewById(R.id.login_school)).setSelection(1);
        settle(50);
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000002");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("654321");
        ok.performClick();
        waitUntil(() -> "账号或密码错误".equals(lastToast()));
        assertTrue(dialog.isShowing());
        assertEquals(RevisePasswordController.class, submit(login, "13800000002", "123456").getClass());
    }
}

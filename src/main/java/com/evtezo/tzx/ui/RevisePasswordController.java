/*
 * Checks the three password fields locally, then posts the old and new passwords to the
 * update-password endpoint. type defaults to SETTING and is replaced by the signal's intValue.
 * init reads type to decide on the back button, and the success callback reads it again to decide
 * whether the main screen opens, so a signal handled after init only changes the latter. On
 * success the cached user's tag is set to 1 and stored back, moving it off the first-login value
 * 0.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.util.ToastUtil;

/**
 * 修改密码界面。信号 intValue 1：首次登录 (tag 0) 后打开，修改成功进入主界面；
 * 2：从设置打开，修改成功后返回。
 */
@C(Layout = R.layout.c_revise_password)
public class RevisePasswordController extends BaseController {

    public static final String TAG = "RevisePasswordController";
    /** 首次登录 */
    public static final int FIRST_LOGIN = 1;
    /** 设置 */
    public static final int SETTING = 2;

    private EditText TT_old_password;
    private EditText TT_new_password;
    private EditText TT_repeat_password;
    private Button TT_submit;

    /**
     * Used when no signal arrives before init.
     */
    private int type = SETTING;

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        // Any value is accepted; only FIRST_LOGIN is ever compared, so every other number behaves
        // like SETTING.
        type = signal.intValue;
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // 首次登录必须修改密码，不显示返回按钮
        setToolbar(type == FIRST_LOGIN ? 0 : R.mipmap.ic_arrow_back, "修改密码");

        TT_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = TT_old_password.getText().toString();
                String newPassword = TT_new_password.getText().toString();
                String repeatPassword = TT_repeat_password.getText().toString();
                // Checks run in order and only the first failure is shown; the new password is
                // compared with the repeat for equality and nothing else.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.toast(RevisePasswordController.this, "原密码不能为空", Gravity.CENTER);
                } else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.toast(RevisePasswordController.this, "新密码不能为空", Gravity.CENTER);
                } else if (TextUtils.isEmpty(repeatPassword)) {
                    ToastUtil.toast(RevisePasswordController.this, "请再次输入新密码", Gravity.CENTER);
                } else if (!newPassword.equals(repeatPassword)) {
                    ToastUtil.toast(RevisePasswordController.this, "两次输入的新密码不一致", Gravity.CENTER);
                } else {
                    revise(oldPassword, newPassword);
                }
            }
        });
    }

    private void revise(String oldPassword, String newPassword) {
        showWaitDialog("正在提交...", false);
        // The old password goes in the "password" field and the new one in "new_password"; a
        // NoData reply means success carries no body.
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<NoData>() {
            @Override
            public void onSucceed(NoData data) {
                hideWaitDialog();
                ToastUtil.toast(RevisePasswordController.this, "密码修改成功", Gravity.CENTER);
                User user = AppContext.getInstance().getCurrentUser();
                // Tag 1 is stored so the cached user no longer counts as first login.
                user.setTag(1);
                AppContext.getInstance().setCurrentUser(user);
                // In first-login mode the main screen is pushed before this screen pops itself; in
                // settings mode the pop only returns to the caller.
                if (type == FIRST_LOGIN) {
                    pushController(MainController.class);
                }
                popController();
            }

            @Override
            public void onFailed(String msg, int code) {
                hideWaitDialog();
                // Shows the server's message; the fields keep their text so the user can retry.
                ToastUtil.toast(RevisePasswordController.this, msg, Gravity.CENTER);
            }
        }, NoData.class, false, Api.API_URL + Api.UPDATE_PASSWORD, "password", oldPassword, "new_password", newPassword);
    }
}

/*
 * Settings screen that wires three rows to actions: starting an update check, opening the password
 * screen, and logging out to switch accounts after a confirmation. All listeners are attached once
 * in init, after the base init and the toolbar setup.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.utils.CheckUpdate;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.ActivityManager;
import com.tp.evtezo.widget.dialog.MaterialDialog;

/**
 * 设置界面
 */
@C(Layout = R.layout.c_setting)
public class SettingController extends BaseController {

    /**
     * Clickable rows; they must already be non-null when init attaches listeners after super.init.
     */
    private LinearLayout TT_check, TT_password, TT_switch;

    private CheckUpdate checkUpdate;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "设置");
        TT_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh CheckUpdate is built on every tap, given this screen and MainController;
                // the field only keeps the latest one.
                checkUpdate = new CheckUpdate(SettingController.this, MainController.class);
                checkUpdate.check();
            }
        });

        TT_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SETTING value is signalled to RevisePasswordController before that screen is
                // pushed, so the signal exists before the new screen starts.
                SignalManager.sendSignal(new Signal.Bulider().setTarget("RevisePasswordController").setIntValue(RevisePasswordController.SETTING).Build());
                pushController(RevisePasswordController.class);
            }
        });

        TT_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog dialog = new MaterialDialog(SettingController.this);
                dialog.setTitle("提示");
                dialog.setMessage("退出并切换账户？");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: the session is logged out first, then the activity stack
                        // is cleared, and only then is the login screen pushed onto the emptied
                        // stack.
                        AppContext.getInstance().logOut();
                        ActivityManager.getInstance().popAllActivity();
                        pushController(LoginController.class);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}

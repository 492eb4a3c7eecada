/*
 * Asks a server for the newest app version and compares it with the installed one. The caller
 * builds the object with an AController and then calls check. check starts the request through the
 * controller's actionPerformed, and the reply comes back in handleResult. A higher server version
 * code opens a dialog that can start UpdateService, an equal or lower code shows an "up to date"
 * toast, and a failed request toasts the bundle's message.
 */
package com.evtezo.tzx.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.evtezo.tzx.bean.AppVersion;
import com.evtezo.tzx.service.UpdateService;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.controller.AController;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.util.Toolkit;
import com.tp.evtezo.widget.dialog.MaterialDialog;

/**
 * How to use
 * CheckUpdate update = new CheckUpdate(aController, null);
 * update.check();
 */
public class CheckUpdate {
    private AController aController;
    private Class<? extends Activity> onResultHandler;
    /**
     * Set from the latest successful reply in handleResult, and stays null before that.
     */
    private AppVersion appVersion;

    /**
     * The controller serves as the context for the wait dialog, the update dialog, the toasts and
     * the service start.
     */
    public CheckUpdate(AController aController, Class<? extends Activity> onResultHandler) {
        this.aController = aController;
        this.onResultHandler = onResultHandler;
    }

    public void check() {
        // Without a controller nothing is requested and no dialog appears; the call just logs and
        // returns.
        if (aController == null) {
            L.e(L.TAG, "aController不能为null");
            return;
        }


        appVersionActionDeal.doAction();
    }

    private ActionDeal<AppVersion> appVersionActionDeal = new ActionDeal<AppVersion>() {
        @Override
        public void doAction() {
            // The wait dialog is shown with false as its second argument and is hidden first thing
            // in handleResult, whether the request succeeded or not.
            aController.showWaitDialog("正在检查更新...", false);
            // The ActionDeal is typed on AppVersion and AppVersion.class is passed in, so the
            // result bundle's data arrives as an AppVersion.
            aController.actionPerformed(this,
                    new DynamicDeal(false, AppVersion.class,
                            "http://www.campus-app.example/dxxt/api.php?_R=Modules&_M=AppClient&_C=AppClient&_A=checkUpdate&type=1"),
                    new JDIDataParser(), new JDIParamParser(), new ParameterMap());
        }

        @Override
        public void handleResult(ActionBundle<AppVersion> acitonBundle) {
            aController.hideWaitDialog();
            if (acitonBundle.isNormal) {
                final int code = Toolkit.getAppVersionCode();
                appVersion = acitonBundle.data;
                L.i(L.TAG, appVersion.getCode() + "::" + code);
                // The comparison is strict: a server code of 12 against an installed 12 shows the
                // "latest version" toast, while 13 opens the dialog.
                if (appVersion.getCode() > code) {
                    final MaterialDialog dialog = new MaterialDialog(aController);
                    dialog.setTitle("软件升级")
                            .setMessage("发现新版本,建议立即更新使用.\n" + appVersion.getDescription())
                            .setPositiveButton("更新", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The service starts with a plain intent and no extras, and
                                    // the dialog closes right after.
                                    Intent updateIntent = new Intent(aController,
                                            UpdateService.class);
                                    aController.startService(updateIntent);

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {

                    ToastUtil.toast(aController, "已经是最新版本了 ^ ^", Gravity.CENTER);
                }
            } else {
                // When the bundle is not normal, its msg text is shown as is.
                ToastUtil.toast(aController,acitonBundle.msg,Gravity.CENTER);
            }
        }
    };
}

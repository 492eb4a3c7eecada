/*
 * Process-wide application object that starts the app's libraries and exposes itself as a static
 * singleton. onCreate first stores the instance. It then initializes the framework and AppContext,
 * registers push with an alias for any signed-in user, and initializes the RongIM chat stack. Next
 * it starts a background call to FaceConversionUtil, and last it creates the DynamicCode that
 * receives every actionPerformed call. As a Controller it keeps no views or signals, so its view
 * hooks are empty and handleSignal declines every signal.
 */
package com.evtezo.tzx;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.RongCloudContext;
import com.evtezo.tzx.common.RongCloudEvent;
import com.evtezo.tzx.utils.FaceConversionUtil;
import com.tp.evtezo.Evtezo;
import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.parser.DataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;

import io.rong.imkit.RongIM;

import java.util.Set;

public class App extends Application implements Controller {
    private static App mApp;

    private DynamicCode dynamicCode;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and the worker thread below see this instance.
        mApp = this;

        Evtezo.init(this, R.id.class);


        AppContext.init(this);
        // Runs after AppContext.init because it reads the current user from AppContext.
        initPush();

        RongIM.init(this);
        RongCloudContext.init(this);
        RongCloudEvent.init(this);

        // getFileText runs off the main thread so it does not hold up startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(mApp);
            }
        }).start();

        dynamicCode = new DynamicCode(this);
    }

    private void initPush() {
        //调试模式
        JPushInterface.setDebugMode(true);
        //初始化
        JPushInterface.init(this);
        if (AppContext.getInstance().getCurrentUser() != null) {
            // The alias is the school id, an underscore, then the user id; for example, school 12
            // and uid 345 give "12_345".
            String tag = AppContext.getInstance().getCurrentUser().getSchool_id() + "_" + AppContext.getInstance().getCurrentUser().getUid();
            JPushInterface.setAlias(App.this, tag, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    // A non-zero result code leads to one more attempt with no callback, so a
                    // second failure is not retried.
                    if (i != 0) {
                        JPushInterface.setAlias(mApp, tag, null);
                    }
                    L.e("APP", "i " + i);
                    L.e("APP", "s " + s);
                }
            });
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return mApp;
    }

    @Override
    public View findViewById(int resId) {
        return null;
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void actionPerformed(ActionDeal actionDeal, DynamicDeal dynamicDeal, DataParser dataParser, JDIParamParser jdiParamParser, ParameterMap parameterMap) {
        dynamicCode.actionPerformed(actionDeal, dynamicDeal, dataParser, jdiParamParser, parameterMap);
    }

    @Override
    public boolean handleSignal(Signal signal) {
        return false;
    }
}

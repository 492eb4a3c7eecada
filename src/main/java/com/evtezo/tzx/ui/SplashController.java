/*
 * Splash screen that waits one second, then routes to the guide, main or login screen and removes
 * itself. The guide wins when the FIRST preference is missing or equals "1". Otherwise a stored
 * current user with tag 1 goes to main, with its sid copied into JDIParamParser first, and
 * anything else goes to login.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.os.Handler;

import com.evtezo.tzx.R;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.util.L;

/**
 * 首屏界面
 */
@C(Layout = R.layout.c_splash)
public class SplashController extends BaseController {

    private Handler handler = new Handler();

    private static final long SPLASH_DELAY_MILLIS = 1000;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Preference.get("FIRST") == null || Preference.get("FIRST").equals("1")) {
                    pushController(GuideController.class);
                    popController();
                } else {
                    if (AppContext.getInstance().getCurrentUser() != null && AppContext.getInstance().getCurrentUser().getTag() == 1) {
                        L.e("SplashController", "CurrentUser != null");
                        JDIParamParser.sid = AppContext.getInstance().getCurrentUser().getSid();
                        pushController(MainController.class);
                        popController();
                    } else {
                        pushController(LoginController.class);
                        popController();
                    }
                }
            }
        }, SPLASH_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, so the delayed
        // routing cannot run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Hosts the main screen: a tab bar plus a content area whose fragment is replaced whenever a tab
 * is picked. On init it fires the startup requests through HttpUtils, starts two self-rescheduling
 * polls for new circle and system messages, shows tab 0, and only then attaches the tab listener.
 * Signals named TAG turn the red dot on tabs 0 to 3 on or off. The one handler runs both polls and
 * is cleared in onDestroy. The back key sends the user to the home screen instead of finishing
 * this screen.
 */
package com.evtezo.tzx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.ui.fc.Item1Controller;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.evtezo.tzx.ui.fc.Item2Controller;
import com.evtezo.tzx.ui.fc.Item3Controller;
import com.evtezo.tzx.ui.fc.Item4Controller;
import com.evtezo.tzx.widget.MainTabView;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.signal.Signal;

@C(Layout = R.layout.c_main)
public class MainController extends BaseController implements MainTabView.OnMainTabItemListener {
    public static final String TAG = "MainController";
    /**有新圈子消息*/
    public static final int NEW_CIRCLE = -2;
    /**无新圈子消息*/
    public static final int NO_CIRCLE  = -3;
    /**有系统消息*/
    public static final int NEW_NOTICE = -4;
    /**无系统消息*/
    public static final int NO_NOTICE  = -5;
    /**新聊天圈子消息*/
    public static final int NEW_CHAT     = -6;
    /**无新聊天圈子消息*/
    public static final int NO_NEW_CHAT   = -7;
    /**新消息*/
    public static final int NEW_MESSAGE     = -8;
    /**没有新消息*/
    public static final int NO_NEW_MESSAGE = -9;

    private MainTabView TT_MainTab;
    /**
     * Shared by both polling runnables, so the single removeCallbacksAndMessages call in onDestroy
     * cancels both.
     */
    private Handler handler = new Handler();

    @Override
    @S(name = TAG)
    public boolean handleSignal(Signal signal) {
        // Each code picks a tab index and a visibility, e.g. NEW_NOTICE (-4) shows the dot on tab
        // 1 and NO_NOTICE (-5) hides it; any other value changes no dot.
        switch (signal.intValue) {
            case NEW_CIRCLE:
                TT_MainTab.setDianVis(0, true);
                break;

            case NO_CIRCLE:
                TT_MainTab.setDianVis(0, false);
                break;

            case NEW_NOTICE:
                TT_MainTab.setDianVis(1, true);
                break;

            case NO_NOTICE:
                TT_MainTab.setDianVis(1, false);
                break;

            case NEW_CHAT:
                TT_MainTab.setDianVis(2, true);
                break;

            case NO_NEW_CHAT:
                TT_MainTab.setDianVis(2, false);
                break;

            case NEW_MESSAGE:
                TT_MainTab.setDianVis(3, true);
                break;

            case NO_NEW_MESSAGE:
                TT_MainTab.setDianVis(3, false);
                break;

            default:
                break;

        }


        // Every signal is still passed to the base class, including the ones handled above.
        return super.handleSignal(signal);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        HttpUtils.Active(this);
        HttpUtils.ConnectChat(this);
        HttpUtils.GetFriends(this);//获取好友信息
        HttpUtils.GetUnRead(this);

        // Each poll first fires after its delay, not at once.
        getNewCircle();
        getNewNotice();

        // The listener is set after selectItem(0), so any callback selectItem might raise cannot
        // reach onMainTabItemClick and load tab 0 a second time.
        switchContent(new Item1Controller());
        TT_MainTab.selectItem(0);
        TT_MainTab.setOnMainTabItemListener(this);
    }

    private void switchContent(Fragment fragment) {
        // replace drops whatever fragment sits in ui_content; every click builds a new instance,
        // so a tab does not keep its earlier state.
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_content, fragment).commit();
    }

    @Override
    public void onMainTabItemClick(int position) {

        // Tabs 0 and 1 clear their own dot when opened; the dots on tabs 2 and 3 are left for
        // signals to clear.
        switch (position) {
            case 0://广场
                TT_MainTab.setDianVis(0, false);
                switchContent(new Item1Controller());
                break;

            case 1://系统消息
                TT_MainTab.setDianVis(1, false);
                switchContent(new Item2Controller());
                break;

            case 2://消息
                switchContent(new Item3Controller());
                break;

            case 3://我
                switchContent(new Item4Controller());
                break;
        }
    }

    /**
     * 获取新圈子消息
     */
    private void getNewCircle() {
        // Each run posts the next run by calling getNewCircle again, giving a 3 * 60 * 1000 =
        // 180000 ms cycle until onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Falls back to "0" when no time is stored under Item1_1Controller.TAG.
                String last_access_time = "0";

                if (Preference.get(Item1_1Controller.TAG) != null)
                    last_access_time = Preference.get(Item1_1Controller.TAG);

                HttpUtils.GetNewCircle(MainController.this, last_access_time);
                // The next run is scheduled right after the request is issued, whatever its
                // result.
                getNewCircle();
            }
        }, 3 * 60 * 1000);
    }


    /**
     * 获取新系统消息
     */
    private void getNewNotice() {
        // Same loop as getNewCircle, every 10 * 60 * 1000 = 600000 ms, using the time stored under
        // Item2Controller.TAG.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String last_access_time = "0";

                if (Preference.get(Item2Controller.TAG) != null)
                    last_access_time = Preference.get(Item2Controller.TAG);

                HttpUtils.GetNewNotice(MainController.this, last_access_time);
                getNewNotice();
            }
        }, 10 * 60 * 1000);
    }

    /**
     * 按下键盘上返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Launching the home screen with NEW_TASK and returning true consumes the key, so this
        // activity is not finished on this path and the polls keep running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on the handler, stopping both
        // polls.
        handler.removeCallbacksAndMessages(null);
    }
}

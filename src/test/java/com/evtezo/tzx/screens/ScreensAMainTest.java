package com.evtezo.tzx.screens;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.fc.Item1Controller;
import com.evtezo.tzx.ui.fc.Item2Controller;
import com.evtezo.tzx.ui.fc.Item3Controller;
import com.evtezo.tzx.ui.fc.Item4Controller;

import org.junit.Test;

import java.time.Duration;

import io.rong.imlib.model.Conversation;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensAMainTest extends AppTestCase {

    private ViewGroup bar;

    private boolean dot(int i) {
        return ((ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getChildAt(2).getVisibility() == View.VISIBLE;
    }

    private Class<?> tap(MainController main, int i) {
        bar.getChildAt(i).performClick();
        settle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.ui_content).getClass();
    }

    @Test
    public void tabsSwitchContentAndSignalsLightAndClearDots() {
        login("13800000001");
        MainController main = start(MainController.class);
        bar = (ViewGroup) main.findViewById(R.id.TT_MainTab);
        settle(100);
        assertEquals(Item1Controller.class, main.getSupportFragmentManager().findFragmentById(R.id.ui_content).getClass());
        waitUntil(() -> dot(3) && !dot(0) && !dot(1) && !dot(2));

        HttpUtils.GetNewCircle(main, "0");
        waitUntil(() -> dot(0));
        RongIM.simulateIncomingMessage("1_3", Conversation.ConversationType.PRIVATE, "1_3", "在吗");
        assertTrue(dot(2));
        // the timers: circles newer than the list's last visit (none) after 3 minutes, notices after 10
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitUntil(() -> dot(1) && !dot(0));

        assertEquals(Item2Controller.class, tap(main, 1));
        assertEquals(Item3Controller.class, tap(main, 2));
        assertEquals(Item4Controller.class, tap(main, 3));
        assertEquals(Item1Controller.class, tap(main, 0));
        for (int i = 0; i < 4; i++) {
            assertTrue(!dot(i));
        }
    }
}

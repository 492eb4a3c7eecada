package com.evtezo.tzx.ui;

import android.app.Activity;

import com.evtezo.tzx.AppTestCase;
import com.tp.evtezo.common.cache.Preference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void splashLeadsToLoginOnceTheGuideWasSeen() {
        Preference.set("FIRST", "0");
        SplashController splash = start(SplashController.class);
        settle(1200);
        Activity next = follow(splash);
        assertEquals(LoginController.class, next.getClass());
        assertTrue(splash.isFinishing());
    }
}

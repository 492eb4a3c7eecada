package com.evtezo.tzx.ui;

import android.app.Activity;

import com.evtezo.tzx.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensGuideOnFirstRun() {
        SplashController splash = start(SplashController.class);
        settle(1200);
        Activity next = follow(splash);
        assertEquals(GuideController.class, next.getClass());
    }
}

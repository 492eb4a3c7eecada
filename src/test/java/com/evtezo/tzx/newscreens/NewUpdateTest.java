package com.evtezo.tzx.newscreens;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.service.UpdateService;
import com.evtezo.tzx.ui.SettingController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewUpdateTest extends AppTestCase {

    @Test
    public void newerVersionFromSettingsDownloadsAndInstalls() {
        login("13800000001");
        SettingController setting = start(SettingController.class);
        setting.findViewById(R.id.TT_check).performClick();
        waitUntil(() -> findText(dialogView(), "更新") != null);
        clickText(dialogView(), "更新");
        Intent service = shadowOf(setting).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

        waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent install = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        Notification done = shadowOf((NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("下载完成", shadowOf(done).getContentTitle());
    }
}

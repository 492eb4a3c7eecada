/*
 * Exercises the publish screen end to end. openPublish logs in, starts MainController and waits
 * until the circle list in the Item1_1Controller child fragment has rows, storing that
 * RecyclerView in list for first() to read. send fills the form, taps send, then runs
 * PublishService with the intent the screen started, since the tests build and start that service
 * themselves. Each test ends by waiting for its circle to appear at position 0 of the list.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evtezo.tzx.*;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.service.PublishService;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.tp.evtezo.widget.recycler.BaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.*;

import static com.evtezo.tzx.screens.GuidePasswordAndUpdateTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


public class PublishCircleTest extends AppTestCase {

    /**
     * Set inside openPublish's wait and read by first(). It is null until a circle page has shown.
     */
    private RecyclerView list;

    @Test
    public void publishedCircleWithPictureTopsTheList() throws Exception {
        Activity publish = openPublish();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(publish.getFilesDir(), "pic.png")));
        publish.findViewById(R.id.TT_add_pic).performClick();
        Activity picker = follow(publish);
        clickText(root(picker), "pic.png");
        clickText(root(picker), "完成");
        // The picker's own intent serves as the request intent, with RESULT_OK and the picker's
        // result handed back to the publish screen.
        shadowOf(publish).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        send(publish, "新的动态", "带一张图片");
        waitUntil(() -> "新的动态".equals(first().getTitle()));
        // The stored name ends in .jpg even though the picked file was a PNG, and the pattern
        // allows exactly one comma-free name.
        assertTrue(first().getPictures().matches("[^,]+\\.jpg"));
    }

    /** No title is refused; a long text without files is posted at once with its summary cut to 30. */
    @Test
    public void publishRules() {
        Activity publish = openPublish();
        type(root(publish), R.id.TT_content, "x");
        // Content alone is not enough. Send shows the error toast and starts no service.
        publish.findViewById(R.id.TT_send).performClick();
        assertEquals("标题不能为空", lastToast());
        assertNull(shadowOf(publish).getNextStartedService());
        // 35 characters long, so a 30-character summary drops the last five.
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五";
        send(publish, "长文", text);
        waitUntil(() -> "长文".equals(first().getTitle()));
        assertEquals(text.substring(0, 30), first().getDes());
        // Posting without files leaves the pictures field empty, not null.
        assertEquals("", first().getPictures());
    }

    private Activity openPublish() {
        login("13800000001");
        MainController main = start(MainController.class);
        waitUntil(() -> {
            // The search goes two levels deep, from the activity's tab fragments to the pages
            // inside each tab, because the circle list lives in a child fragment.
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof Item1_1Controller && f.getView() != null) {
                        list = f.getView().findViewById(R.id.recycler_view);
                    }
                }
            }
            // At least one row must be loaded, so a newly published circle can be seen replacing
            // the old first row.
            return list != null && list.getAdapter().getItemCount() > 0;
        });
        main.findViewById(R.id.TT_publish).performClick();
        return follow(main);
    }

    /** Sends the form and runs the service as started. */
    private static void send(Activity publish, String title, String content) {
        type(root(publish), R.id.TT_title, title);
        type(root(publish), R.id.TT_content, content);
        publish.findViewById(R.id.TT_send).performClick();
        // The screen closes as soon as it hands the post to the service.
        assertTrue(publish.isFinishing());
        // startCommand with flags 0 and start id 1 runs the service's command the way a system
        // start would.
        Robolectric.buildService(PublishService.class, shadowOf(publish).getNextStartedService()).create().startCommand(0, 1);
    }

    private Circle first() {
        // Position 0 holds the newest circle in the adapter's data list.
        return (Circle) ((BaseAdapter) list.getAdapter()).getDataList().get(0);
    }
}

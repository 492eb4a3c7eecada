package com.evtezo.tzx.newscreens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.service.PublishService;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.fc.Item1_1Controller;
import com.tp.evtezo.widget.recycler.BaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewCircleTest extends AppTestCase {

    @Test
    public void publishedCircleWithPictureTopsTheList() throws Exception {
        login("13800000001");
        MainController main = start(MainController.class);
        RecyclerView list = circles(main);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(main.getFilesDir(), "pic.png")));
        Activity publish = openPublish(main);
        publish.findViewById(R.id.TT_add_pic).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
        clickText(picker.getWindow().getDecorView(), "pic.png");
        clickText(picker.getWindow().getDecorView(), "完成");
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        send(publish, "新的动态", "带一张图片");

        waitUntil(() -> "新的动态".equals(first(list).getTitle()));
        assertEquals(1, first(list).getPictures().split(",").length);
    }

    /** No title is refused; a long text without files is posted at once with its summary cut to 30. */
    @Test
    public void publishRules() {
        login("13800000001");
        MainController main = start(MainController.class);
        RecyclerView list = circles(main);
        Activity publish = openPublish(main);
        ((EditText) publish.findViewById(R.id.TT_content)).setText("x");
        publish.findViewById(R.id.TT_send).performClick();
        assertEquals("标题不能为空", lastToast());
        assertNull(shadowOf(publish).getNextStartedService());
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五";
        send(publish, "长文", text);
        waitUntil(() -> "长文".equals(first(list).getTitle()));
        assertEquals(text.substring(0, 30), first(list).getDes());
        assertEquals("", first(list).getPictures());
    }

    private static Activity openPublish(MainController main) {
        waitUntil(() -> main.findViewById(R.id.TT_publish) != null);
        main.findViewById(R.id.TT_publish).performClick();
        return follow(main);
    }

    /** Sends the form and runs the service with the intent the screen started. */
    private static void send(Activity publish, String title, String content) {
        ((EditText) publish.findViewById(R.id.TT_title)).setText(title);
        ((EditText) publish.findViewById(R.id.TT_content)).setText(content);
        publish.findViewById(R.id.TT_send).performClick();
        assertTrue(publish.isFinishing());
        Intent intent = shadowOf(publish).getNextStartedService();
        Robolectric.buildService(PublishService.class, intent).create().startCommand(0, 1);
    }

    /** The circle list of the first tab, once its first page is shown. */
    private static RecyclerView circles(MainController main) {
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                    if (f instanceof Item1_1Controller && f.getView() != null) {
                        list[0] = f.getView().findViewById(R.id.recycler_view);
                    }
                }
            }
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    private static Circle first(RecyclerView list) {
        return (Circle) ((BaseAdapter) list.getAdapter()).getDataList().get(0);
    }
}

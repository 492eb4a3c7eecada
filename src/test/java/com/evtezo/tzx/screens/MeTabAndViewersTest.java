/*
 * Exercises the grid entries of the fourth main tab and what they open, the Settings actions, and
 * the picture, video and voice viewers reached from a circle. main() logs in, starts the main
 * screen, waits for five friends and taps a tab, and tap() clicks a grid entry by position.
 * circle() sends the circle id signal before starting CircleController and waits for its title.
 * row() climbs from a matched text to its list row, and frame() reads the resource id of the voice
 * icon's current drawable so the playback frame can be checked.
 */
package com.evtezo.tzx.screens;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.ui.*;
import com.evtezo.tzx.widget.VideoJSInterface;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Item4 (我) and what its entries open (More, MoreDetail, Settings); the picture, video and voice viewers. */
public class MeTabAndViewersTest extends AppTestCase {

    /** Logs 张伟 in, starts Main as Login does (it loads the friends) and taps a tab. */
    static MainController main(int tab) {
        login("13800000001");
        MainController m = start(MainController.class);
        waitUntil(() -> AppContext.getInstance().getFriendList().size() == 5);
        ((ViewGroup) m.findViewById(R.id.TT_MainTab)).getChildAt(tab).performClick();
        settle(300);
        return m;
    }

    /**
     * Clicks with no view, using the entry as both position and id.
     */
    static void tap(MainController m, int entry) {
        ((GridView) m.findViewById(R.id.TT_grid)).performItemClick(null, entry, entry);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The list row that shows the text. */
    static View row(Activity a, String text) {
        // Climbs parents until the next parent is the RecyclerView, so the row itself is returned;
        // if the text is not shown, findText's result leaves nothing to climb from.
        View v = findText(root(a), text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void entriesFiveToElevenListTheirNewsAndATapShowsItsPageWhoseVideoLinkPlays() {
        MainController main = main(3);
        String[] newest = {"二食堂拌粉测评", "周末电影放映", "图书馆勤工助学岗位", "驾校暑期班报名", "校车时刻表", "宿舍热水时间调整", "二手书市场"};
        MoreController more = null;
        // Entries 5 to 11 each open a category list of two items, with the newest title shown.
        for (int k = 0; k < 7; k++) {
            tap(main, k + 5);
            // each category opens while the one before is still alive
            MoreController m = more = Robolectric.buildActivity(MoreController.class, shadowOf(main).getNextStartedActivity()).setup().get();
            String title = newest[k];
            waitUntil(() -> findText(root(m), title) != null);
            assertEquals(2, ((RecyclerView) m.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }
        row(more, "二手书市场").performClick();
        Activity detail = follow(more);
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.TT_content));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>本周日在体育馆门口举办二手书市场。</p>"));
        ((VideoJSInterface) web.getJavascriptInterface("video_js_interface")).startVideo("/v/a.mp4");
        assertEquals("http://www.video-site.example/v/a.mp4", follow(detail).getIntent().getStringExtra("path"));
    }

    @Test
    public void entriesOneToFiveAndTheSettingsButtonOpenTheirScreens() {
        MainController main = main(3);
        // Entries 0 to 3 open these four screens in order.
        Class<?>[] screens = {UserController.class, HistoryController.class, MessageController.class, CourseController.class};
        for (int i = 0; i < 4; i++) {
            tap(main, i);
            assertEquals(screens[i], follow(main).getClass());
        }
        tap(main, 4);
        // Entry 4 only shows a toast and starts nothing.
        assertEquals("努力开发中...", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.TT_set).performClick();
        assertEquals(SettingController.class, follow(main).getClass());
    }

    @Test
    public void settingsCheckUpdateRevisePasswordAndSwitchAccount() {
        login("13800000001");
        SettingController set = start(SettingController.class);
        set.findViewById(R.id.TT_check).performClick();
        waitUntil(() -> findText(dialogView(), "软件升级") != null);
        clickText(dialogView(), "取消");
        // With the installed versionCode raised to 2, the check that offered an upgrade before now
        // reports the latest version.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = 2;
        set.findViewById(R.id.TT_check).performClick();
        waitUntil(() -> "已经是最新版本了 ^ ^".equals(lastToast()));

        set.findViewById(R.id.TT_password).performClick();
        assertEquals(RevisePasswordController.class, follow(set).getClass());

        set.findViewById(R.id.TT_switch).performClick();
        // Confirming the switch returns to login and clears the current user and session id.
        clickText(dialogView(), "确定");
        assertEquals(LoginController.class, follow(set).getClass());
        assertTrue(set.isFinishing());
        assertNull(AppContext.getInstance().getCurrentUser());
        assertNull(JDIParamParser.sid);
    }

    /** Opens a circle by id, as CommentController's menu does. */
    static CircleController circle(int id, String title) {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(id).setIntValue2(1).Build());
        CircleController c = start(CircleController.class);
        waitUntil(() -> findText(root(c), title) != null);
        return c;
    }

    static int frame(CircleController c) {
        return shadowOf(((ImageView) c.findViewById(R.id.voice_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTappedPictureOpensThePagerOnIt() {
        CircleController c = circle(1, "图书馆占座指南");
        ((GridView) c.findViewById(R.id.image_image)).performItemClick(null, 1, 1);
        ViewPager pager = follow(c).findViewById(R.id.TT_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aVideoDownloadsThenATapPlaysItFullScreen() {
        CircleController c = circle(11, "运动会视频");
        View box = c.findViewById(R.id.video_item_container);
        // The box becomes clickable once the download has finished, so the test waits before
        // tapping.
        waitUntil(box::isClickable);
        box.performClick();
        ShadowVideoView video = shadowOf((VideoView) follow(c).findViewById(R.id.TT_video));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mediastore/file/seed_video1.mp4").getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aVoiceClipDownloadsThenATapPlaysItToTheEnd() {
        CircleController c = circle(8, "一段语音");
        View box = c.findViewById(R.id.voice_container);
        waitUntil(box::isClickable);
        File f = new File(Environment.getExternalStorageDirectory(), "sampleapp/file/seed_voice1.amr");
        // Registers the downloaded file as a 300 ms clip with no preparation delay, so the shadow
        // player can play it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        box.performClick();
        // While playing, the icon shows frame 1; once the clip ends it must return to frame 0.
        assertEquals(R.mipmap.voice_play_1, frame(c));
        waitUntil(() -> frame(c) == R.mipmap.voice_play_0);
    }
}

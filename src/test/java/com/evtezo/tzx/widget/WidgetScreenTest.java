package com.evtezo.tzx.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.ui.CircleController;
import com.evtezo.tzx.ui.HistoryController;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.MessageController;
import com.evtezo.tzx.widget.voice.VoicePlayer;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.slidr.Slidr;
import com.tp.evtezo.widget.slidr.model.SlidrConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.evtezo.tzx.widget.WidgetListTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetScreenTest extends AppTestCase {

    @Test
    public void theTwoTabPagersOfTheMainScreenSwitchPagesByTab() {
        login("13800000001");
        MainController main = start(MainController.class);
        waitUntil(() -> texts(page(pager(main), 0)).contains("图书馆占座指南"));
        tab(main, "好友");
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) findText(main.findViewById(R.id.TT_tab), "好友")).getCurrentTextColor());

        mainTab(main, "消息");
        waitUntil(() -> texts(page(pager(main), 0)).contains("暂无会话") && texts(page(pager(main), 1)).contains("陈静"));
        tab(main, "好友");
        assertEquals(1, pager(main).getCurrentItem());
        tab(main, "会话");
        assertEquals(0, pager(main).getCurrentItem());

        mainTab(main, "广场");
        waitUntil(() -> texts(page(pager(main), 0)).contains("图书馆占座指南"));
        assertEquals("[全部, 好友]", texts(main.findViewById(R.id.TT_tab)).toString());
    }

    @Test
    public void theLoginDialogStaysOpenOnARefusedFieldAndClosesOnCancel() {
        LoginController login = start(LoginController.class);
        final Spinner school = (Spinner) openDialog(login);
        waitUntil(() -> school.getCount() > 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择学校", lastToast());
        school.setSelection(1, false);
        settle(100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("手机号不能为空", lastToast());
        ((EditText) dialog.findViewById(R.id.login_phone)).setText("13800000001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("密码不能为空", lastToast());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void slidrClosesTheActivityWhenItsPanelIsDraggedAway() {
        login("13800000001");
        HistoryController history = start(HistoryController.class);
        new Slidr(history, new SlidrConfig(), history.findViewById(R.id.TT_list)).attach();
        settle(100);
        View panel = history.findViewById(R.id.slidable_panel);
        View content = history.findViewById(R.id.slidable_content);
        drag(panel, 100);
        assertEquals(0, content.getLeft());
        assertFalse(history.isFinishing());
        drag(panel, panel.getWidth() + 20);
        assertTrue(history.isFinishing());
    }

    @Test
    public void aRecycledMessageRowShowsThePendingAgreeButtonOnItsColour() {
        login("13800000001");
        MessageController m = start(MessageController.class);
        waitUntil(() -> findText(m.getWindow().getDecorView(), "同意") != null);
        RecyclerView list = (RecyclerView) m.findViewById(R.id.recycler_view);
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
        View agree = h.itemView.findViewById(R.id.item_agree);
        for (int p = a.getItemCount() - 1; p >= 0; p--) { // system messages come last, the request before them
            a.bindViewHolder(h, p);
            if (agree.isEnabled() && agree.getVisibility() == View.VISIBLE) {
                assertEquals(0xff1976d2, ((ColorDrawable) agree.getBackground()).getColor());
                return;
            }
        }
        throw new AssertionError("no pending request");
    }

    @Test
    public void aVoiceClipStopsAnimatingWhenDestroyedAndAFailedDownloadIsShown() {
        login("13800000001");
        SignalManager.sendSignal(new Signal.Bulider().setTarget("CircleController").setIntValue(8).setIntValue2(1).Build());
        CircleController c = start(CircleController.class);
        VoicePlayer player = (VoicePlayer) c.findViewById(R.id.xxt_player);
        waitUntil(player.findViewById(R.id.voice_container)::isClickable);
        File f = new File(Environment.getExternalStorageDirectory(), "sampleapp/file/seed_voice1.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        player.findViewById(R.id.voice_container).performClick();
        player.onDestory();
        settle(1200);
        ImageView img = (ImageView) player.findViewById(R.id.voice_img);
        assertEquals(R.mipmap.voice_play_1, shadowOf(img.getDrawable()).getCreatedFromResId());

        VoicePlayer missing = new VoicePlayer(c);
        missing.show(Api.BASE_URL + "/dxxt/Uploads/xxt/file/missing.amr", 2);
        waitUntil(() -> "语音下载失败".equals(lastToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.voice_progressbar).getVisibility());
    }

    private static void drag(View panel, int dx) {
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 4; i++) {
            settle(20);
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10 + dx * i / 4, 200, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10 + dx, 200, 0));
        for (int i = 0; i < 40; i++) { // the frames that would draw the settling panel
            panel.computeScroll();
            settle(20);
        }
    }

    private static View openDialog(LoginController login) {
        clickText(login.getWindow().getDecorView(), "登陆");
        return dialogView().findViewById(R.id.login_school);
    }

    private static ViewPager pager(MainController main) {
        return (ViewPager) main.findViewById(R.id.TT_viewpager);
    }

    private static void tab(MainController main, String title) {
        clickText(main.findViewById(R.id.TT_tab), title);
        settle(100);
    }

    private static void mainTab(MainController main, String title) {
        ((View) findText(main.findViewById(R.id.TT_MainTab), title).getParent().getParent()).performClick();
        settle(300);
    }
}

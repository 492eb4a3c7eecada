/*
 * Checks the core framework's rules. JDI failures and empty answers map to fixed messages and
 * codes. An answer for a destroyed controller is dropped. Signals are routed by @S name or simple
 * class name to the newest listener, and an earlier listener takes over once the newer one is
 * destroyed. TimeUtil gives relative time texts. The call helper sends one request through
 * ActionUtils with CoreJobsTest.Rec and waits for it, so each result it returns was also checked
 * to arrive on the main looper.
 */
package com.evtezo.tzx.core;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.evtezo.tzx.App;
import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.PushMessage;
import com.evtezo.tzx.bean.School;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.ui.AddCourseController;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.NoticeController;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.bean.ActionBundle;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.JDIDataParser;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CoreRulesTest extends AppTestCase {

    /**
     * The request is tied to the application rather than a screen, so no screen's destruction can
     * drop the answer.
     */
    private static CoreJobsTest.Rec<Object> call(Class<?> cls, boolean isList, String url) {
        CoreJobsTest.Rec<Object> rec = new CoreJobsTest.Rec<>();
        ActionUtils.getInstance(App.getInstance()).request(rec, cls, isList, url);
        return rec.await();
    }

    @Test
    public void jdiFailuresReachOnFailedWithTheirMessage() {
        CoreJobsTest.Rec<Object> r = call(NoData.class, false, Api.API_URL + Api.ACTIVE); // no sid
        assertEquals("请先登录", r.msg);
        // Without a session the server answers with code 3.
        assertEquals(3, r.code);
        // A path that does not exist is reported as a network failure with code -1.
        r = call(NoData.class, false, Api.BASE_URL + "/dxxt/missing");
        assertEquals("网络连接失败", r.msg);
        assertEquals(-1, r.code);
        // An image body is not JSON, so parsing fails with code -2.
        r = call(NoData.class, false, Api.BASE_URL + "/dxxt/Uploads/xxt/seed/q1_1.png");
        assertEquals("数据解析失败", r.msg);
        assertEquals(-2, r.code);
        // A list answer with code 0 but an empty data array is marked not normal and given the
        // no-data message.
        ActionBundle empty = new JDIDataParser().parse(new DynamicDeal(true, School.class, ""),
                "{\"code\":0,\"msg\":\"\",\"data\":[]}");
        assertFalse(empty.isNormal);
        assertEquals("暂无数据", empty.msg);
    }

    @Test
    public void answerForADestroyedControllerIsDropped() throws Exception {
        ActivityController<AddCourseController> screen = Robolectric.buildActivity(AddCourseController.class).setup();
        CoreJobsTest.Rec<List<School>> rec = new CoreJobsTest.Rec<>();
        ActionUtils.getInstance(screen.get()).request(rec, School.class, true, Api.API_URL + Api.SCHOOL);
        // A five-second cap keeps the loop from spinning forever if no answer is ever queued.
        long end = System.currentTimeMillis() + 5000;
        // The loop ends once the main looper has a pending task, so the screen is destroyed after
        // the answer is queued but before it is delivered.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10); // until the answer waits on the main looper
        }
        screen.destroy();
        // settle runs the queued answer; done staying false proves its callback was skipped.
        settle(200);
        assertFalse(rec.done);
    }

    @Test
    public void signalsGoByAtSNameOrSimpleNameToTheLatestListener() {
        LoginController first = start(LoginController.class);
        ActivityController<LoginController> second = Robolectric.buildActivity(LoginController.class).setup();
        // Two LoginControllers are alive, and the signal targets them by simple class name.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("LoginController").setIntValue(LoginController.LOGOUT).Build());
        assertEquals("您的账号已在别处登录，请确认！", lastToast());

        // A notice push sent to PUSH_LISTENER must be handled by the newest listener, the second
        // screen, which opens NoticeController.
        Signal push = new Signal.Bulider().setTarget(BaseController.PUSH_LISTENER)
                .setObjectValue(new PushMessage("公告", "期末考试", "{\"type\":1,\"id\":1}")).Build();
        SignalManager.sendSignal(push);
        Activity notice = follow(second.get());
        assertEquals(NoticeController.class, notice.getClass());
        assertNull(shadowOf(first).getNextStartedActivity()); // one push opens one screen
        WebView content = (WebView) notice.findViewById(R.id.TT_content);
        waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("第十九周"));

        // Once the second screen is destroyed, the same push must reach the first one.
        second.destroy();
        SignalManager.sendSignal(push);
        assertEquals(NoticeController.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeDescriptions() {
        // TimeUtil is given Unix seconds, so the current time is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // 30 s ago gives the just-now text, 150 s gives 2 minutes (150 / 60), 7300 s gives 2 hours
        // (7300 / 3600), and two days plus 100 s gives 2 days.
        assertEquals("刚刚", TimeUtil.getDescriptionTimeFromTimestamp(now - 30));
        assertEquals("2分钟前", TimeUtil.getDescriptionTimeFromTimestamp(now - 150));
        assertEquals("2小时前", TimeUtil.getDescriptionTimeFromTimestamp(now - 7300));
        assertEquals("2天前", TimeUtil.getDescriptionTimeFromTimestamp(now - 2 * 86400 - 100));
        // Forty days back falls past the relative forms, so the expected text is the plain
        // yyyy-MM-dd date.
        long old = now - 40 * 86400L;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old * 1000)),
                TimeUtil.getDescriptionTimeFromTimestamp(old));
    }
}

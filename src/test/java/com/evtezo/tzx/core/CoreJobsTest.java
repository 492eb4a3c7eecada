/*
 * Exercises the core framework end to end. It covers controllers bound to layouts and fields by
 * name, a signal that waits for its screen to start, and JSON requests that bring back lists,
 * failure text or no data. It also covers multipart uploads with progress, file downloads and
 * their failure cleanup, and a saved login that survives a restart. Rec is the shared callback
 * recorder: a request or upload hands it to ActionUtils, the answer fills its fields, and await
 * blocks until an answer came while asserting it arrived on the main looper. CoreRulesTest reuses
 * Rec through its call helper.
 */
package com.evtezo.tzx.core;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtezo.tzx.App;
import com.evtezo.tzx.AppTestCase;
import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.api.HttpUtils;
import com.evtezo.tzx.bean.Course;
import com.evtezo.tzx.bean.Upload;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.ui.AddCourseController;
import com.evtezo.tzx.ui.LoginController;
import com.evtezo.tzx.ui.MainController;
import com.evtezo.tzx.ui.SplashController;
import com.evtezo.tzx.ui.UserController;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.cache.CacheManager;
import com.tp.evtezo.common.cache.Preference;
import com.tp.evtezo.common.http.Message;
import com.tp.evtezo.common.http.OnLoadListenerAdapter;
import com.tp.evtezo.common.http.bean.FileLoadInfo;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.common.signal.SignalListener;
import com.tp.evtezo.common.signal.SignalManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CoreJobsTest extends AppTestCase {

    /** Records one answer of ActionUtils and the thread it came on. */
    static class Rec<T> implements ActionUtils.OnFileResponse<T> {
        /**
         * done is volatile so the polling loop in await sees a write made on another thread. ok is
         * set only by onSucceed, so a failure leaves it false with msg and code filled.
         */
        volatile boolean done, ok, onMain;
        T data;
        String msg;
        int code;
        /**
         * Only the latest onProgress pair is kept, so after an upload these hold the last reported
         * total and progress.
         */
        float total, progress;

        public void onSucceed(T d) { data = d; ok = true; end(); }
        public void onFailed(String m, int c) { msg = m; code = c; end(); }
        public void onProgress(float t, float p) { total = t; progress = p; }
        /**
         * onMain is stored before done is set, so once await sees done the thread check is already
         * in place.
         */
        private void end() { onMain = Looper.myLooper() == Looper.getMainLooper(); done = true; }

        Rec<T> await() {
            waitUntil(() -> done);
            // An answer delivered off the main looper fails here, whether it was a success or a
            // failure.
            assertTrue(onMain);
            return this;
        }
    }

    @Test
    public void controllerGetsItsLayoutAndFieldsBoundByName() {
        Course course = new Course();
        course.setTitle("高等数学");
        // The Intent carries the course whose title must appear in the TT_name field.
        AddCourseController c = start(AddCourseController.class, new Intent(RuntimeEnvironment.getApplication(),
                AddCourseController.class).putExtra("course", course).putExtra("isblank", false));
        assertEquals("高等数学", ((TextView) c.findViewById(R.id.TT_name)).getText().toString());
        // assertSame proves the superclass field was bound to the very view with that id.
        assertSame(c.findViewById(R.id.toolbar), c.toolbar); // a field of the superclass
    }

    @Test
    public void signalSentBeforeTheScreenStartsReachesItsInit() {
        login("13800000001");
        // The signal is sent before the screen exists, so the nickname can only appear if the
        // signal was kept and delivered during the screen's init.
        SignalManager.sendSignal(new Signal.Bulider().setTarget("UserController").setIntValue(UserController.CURRENT).Build());
        UserController user = start(UserController.class);
        assertEquals("张伟", ((TextView) user.findViewById(R.id.TT_nickname_tv)).getText().toString());
    }

    @Test
    public void requestsBringBackListFailureTextAndNoneOnTheMainThread() {
        LoginController lc = start(LoginController.class);
        clickText(lc.getWindow().getDecorView(), "登陆");
        Spinner schools = (Spinner) dialogView().findViewById(R.id.login_school);
        waitUntil(() -> schools.getAdapter() != null);
        // The school list gives three spinner entries, and the text of the one at position 1 is
        // checked.
        assertEquals(3, schools.getAdapter().getCount());
        assertEquals("东华理工大学", schools.getAdapter().getItem(1));

        // A known phone number with a wrong password; the failure is checked through the toast it
        // shows.
        HttpUtils.Login(lc, new ParameterMap("phone", "13800000001", "password", "654321", "school", "1"));
        waitUntil(() -> "账号或密码错误".equals(lastToast()));

        login("13800000001");
        final int[] unread = new int[1];
        // The @S name routes signals targeted at MoreController to this anonymous listener, which
        // stores their intValue.
        SignalManager.addSignalListener(new SignalListener() {
            @S(name = "MoreController")
            public boolean handleSignal(Signal signal) {
                unread[0] = signal.intValue;
                return true;
            }
        });
        HttpUtils.GetUnRead(lc);
        waitUntil(() -> unread[0] == -8); // the server counted the messages of the sid's user

        Rec<NoData> active = new Rec<>();
        ActionUtils.getInstance(lc).request(active, NoData.class, false, Api.API_URL + Api.ACTIVE);
        assertTrue(active.await().ok);
        // A NoData answer succeeds with null data, so success is read from ok rather than from
        // data.
        assertNull(active.data);
    }

    @Test
    public void multipartUploadReturnsTheUploadListWithProgress() throws Exception {
        login("13800000001");
        File pic = new File(CacheManager.getTempDic(), "a.jpg");
        File voice = new File(CacheManager.getTempDic(), "b.amr");
        // 50000 zero bytes plus the 6-byte header below make 50006 bytes, the total the progress
        // callback must report.
        Files.write(pic.toPath(), new byte[50000]);
        Files.write(voice.toPath(), "#!AMR\n".getBytes("UTF-8"));
        Rec<List<Upload>> up = new Rec<>();
        ActionUtils.getInstance(App.getInstance()).upload(up, Upload.class, Api.API_URL + Api.UPLOAD_FILE,
                Arrays.asList(pic, voice));
        assertTrue(up.await().msg, up.ok);
        assertEquals(2, up.data.size());
        // The server returns the picture under a numbered name in its upload folder, in the order
        // the files were sent.
        assertTrue(up.data.get(0).getPath().matches("/Uploads/xxt/file/\\d+\\.jpg"));
        assertTrue(up.data.get(1).getPath().endsWith(".amr"));
        assertEquals(50006f, up.total, 0);
        // Progress equal to total means the last progress report covered the whole body.
        assertEquals(up.total, up.progress, 0);
    }

    @Test
    public void fileDownloadLandsAtItsPath() throws Exception {
        // The target sits in a voice subfolder of the temp folder.
        File target = new File(CacheManager.getTempDic(), "voice/seed_voice1.amr");
        final File[] loaded = new File[1];
        ThreadPoolManager.getInstance().execFileDownload(new FileLoadInfo(App.getInstance(),
                Api.BASE_URL + "/dxxt/Uploads/xxt/file/seed_voice1.amr", target.getAbsolutePath(),
                new OnLoadListenerAdapter<File>() {
                    public void LoadSuccess(File file) { loaded[0] = file; }
                    // Any failure becomes an AssertionError that carries the failure message.
                    public void LoadFailed(Message e) { throw new AssertionError(e.getMessage()); }
                    public void Loading(float total, float progress) { }
                }));
        waitUntil(() -> loaded[0] != null);
        assertEquals(target, loaded[0]);
        // Only the first five bytes are compared, the header at the start of the seeded voice
        // file.
        assertEquals("#!AMR", new String(Files.readAllBytes(target.toPath()), "UTF-8").substring(0, 5));
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoTempFile() {
        File dir = CacheManager.getTempDic();
        // The count is taken before both jobs, so an equal count afterwards means neither failure
        // left a file behind.
        int files = dir.list().length;
        // a missing file (404), then a path that is a folder, so the move fails
        for (String[] job : new String[][]{{"none.amr", dir + "/none.amr"}, {"seed_voice1.amr", dir.getPath()}}) {
            final Message[] failed = new Message[1];
            ThreadPoolManager.getInstance().execFileDownload(new FileLoadInfo(App.getInstance(),
                    Api.BASE_URL + "/dxxt/Uploads/xxt/file/" + job[0], job[1], new OnLoadListenerAdapter<File>() {
                        public void LoadSuccess(File file) { }
                        public void LoadFailed(Message e) { failed[0] = e; }
                        public void Loading(float total, float progress) { }
                    }));
            // Each job waits for its own failure before the next starts, so the two never overlap.
            waitUntil(() -> failed[0] != null);
        }
        assertEquals(files, dir.list().length);
    }

    @Test
    public void loggedInUserOutlivesAnAppRestart() throws Exception {
        User user = login("13800000001");
        // The sid and the static appContext field are cleared by reflection, so the checks below
        // can pass only if the login is restored from storage.
        JDIParamParser.sid = null;
        Field app = AppContext.class.getDeclaredField("appContext");
        app.setAccessible(true);
        app.set(null, null);
        AppContext.init(RuntimeEnvironment.getApplication());
        // With FIRST set to "0", the test expects the splash to go on to MainController.
        Preference.set("FIRST", "0");
        SplashController splash = start(SplashController.class);
        // settle runs 1200 ms so the splash has time to start its next screen.
        settle(1200);
        assertEquals(MainController.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张伟", AppContext.getInstance().getCurrentUser().getNickname());
        // The restored sid must equal the one the login produced.
        assertEquals(user.getSid(), JDIParamParser.sid);
    }
}

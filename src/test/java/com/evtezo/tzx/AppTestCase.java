/*
 * Base for app tests run under Robolectric. Each test class starts an AppServer on a free port and
 * routes the app's HTTP through it as a proxy, and before every test the framework's static state
 * is reset. The helpers then drive the app as a user would: log in with the app's own request,
 * start or follow activities, find and click views by their text, and pump the main looper until
 * background results arrive. Subclasses call login before opening screens, since it sets the
 * current user and the session id.
 */
package com.evtezo.tzx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.User;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.RongCloudContext;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.util.ActivityManager;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server from stubs/, which every class starts afresh from its
 * seed. The JVM's http proxy settings send the app's requests there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static AppServer server;

    @BeforeClass
    public static void startServer() {
        // The port in use is read back from the server below rather than taken from this argument.
        server = AppServer.start(0);
        // Java's default proxy selection reads these JVM-wide properties, so plain http requests
        // made by the app go to the server; https is ruled by separate properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        // The proxy properties stay set; the next class's startServer writes the new port over
        // them.
        server.stop();
    }

    /** The framework's statics outlive a test in Robolectric's sandbox: each test starts with none of them. */
    @Before
    public void resetStatics() throws Exception {
        // Each named field is read as a static Map and cleared, dropping whatever earlier tests
        // left registered or waiting there.
        for (String name : new String[]{"listeners", "waiting"}) {
            Field f = SignalManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
        // Nulling the static instance drops the previous test's ActivityManager along with the
        // activities it held.
        Field f = ActivityManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // No session id until login sets one.
        JDIParamParser.sid = null;
        // A new AppContext is built over this test's Application, since Robolectric creates a new
        // Application for each test.
        Field app = AppContext.class.getDeclaredField("appContext");
        app.setAccessible(true);
        app.set(null, new AppContext(RuntimeEnvironment.getApplication()));
        // Clearing the list means tests that wait for friends to load cannot pass on a list left
        // over from before.
        Field friends = AppContext.class.getDeclaredField("friendList");
        friends.setAccessible(true);
        friends.set(null, null);
        Field infos = RongCloudContext.class.getDeclaredField("mUserInfos");
        infos.setAccessible(true);
        infos.set(null, new ArrayList<>());
    }

    /** Logs in with a seeded account (password 123456, school 1) by the app's own login request. */
    public static User login(String phone) {
        return login(phone, "1");
    }

    /** Logs in with a seeded account of the given school. */
    public static User login(String phone, String school) {
        // One-element array so the anonymous callback can hand its result out through an
        // effectively final local.
        final User[] user = new User[1];
        // The callbacks run on the main looper, so nothing arrives until waitUntil below idles it.
        ActionUtils.getInstance(App.getInstance()).request(new ActionUtils.OnResponse<User>() {
            @Override
            public void onSucceed(User data) {
                user[0] = data;
            }

            @Override
            public void onFailed(String msg, int code) {
                // Thrown on the main looper while waitUntil idles it; as an Error it is not caught
                // there and fails the test with the server's message.
                throw new AssertionError(msg);
            }
        }, User.class, false, Api.API_URL + Api.LOGIN, "phone", phone, "password", "123456", "school", school);
        waitUntil(() -> user[0] != null);
        // Both are set so that screens and requests made after this see the logged-in user and its
        // session.
        AppContext.getInstance().setCurrentUser(user[0]);
        JDIParamParser.sid = user[0].getSid();
        return user[0];
    }

    /** Clicks the first shown view under root whose text is the given one. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
    }

    /**
     * Depth first in child order; a view that is not VISIBLE prunes its whole subtree, so
     * INVISIBLE and GONE branches are never searched. The whole text must match exactly, e.g. "OK"
     * does not match "OK!".
     */
    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view tree of the dialog shown last. */
    public static View dialogView() {
        // getLatestDialog gives null when no dialog has been shown, and this then throws
        // NullPointerException.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Runs the main looper until the condition holds; background requests post their results there. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Gives up after ten seconds. Each round idles the looper through 20 ms of its clock,
        // checks, then really sleeps 20 ms so background threads get wall-clock time to finish.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during sleep, fails the test as an
            // AssertionError wrapping the cause.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes with the condition still false.
        throw new AssertionError("condition not met in time");
    }

    /** Lets background work and the main looper settle for a while. */
    public static void settle(long millis) {
        // Unlike waitUntil this always runs the full time; an interrupt ends it early without
        // failing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        // setup drives create, start, postCreate, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so the same start is not
        // followed twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built with the same intent, so the new activity sees the data and extras its starter
            // put there.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text that the view tree shows, depth first. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Prunes hidden branches as findText does and skips empty texts; a TextView's own text comes
     * before its children's, and EditText and Button count too, being TextViews.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

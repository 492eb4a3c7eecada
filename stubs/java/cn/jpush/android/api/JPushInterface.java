// Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface), which no registry serves
// here. Written from the app's calls. There is no push server: the alias and the stopped state are
// kept in memory, and playNotificationOpened lets a run play a notification that the user opened.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Push client: alias, stop/resume, and the broadcast of an opened notification to the app's
 * receiver (action ACTION_NOTIFICATION_OPENED with the EXTRA_* extras).
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";

    private static boolean debugMode;
    private static boolean pushStopped;
    private static String alias;

    private JPushInterface() {
    }

    /** With debug mode on, every call is written to the log under the tag "JPush". */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Starts the push service: pushes are delivered until stopPush. */
    public static void init(Context context) {
        pushStopped = false;
        log("init " + context.getPackageName());
    }

    /**
     * Makes alias the name this device is pushed under, and calls back at once on the calling
     * thread with gotResult(0, alias, null). callback may be null.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        log("setAlias " + alias);
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    /** No push is delivered until resumePush. */
    public static void stopPush(Context context) {
        pushStopped = true;
        log("stopPush");
    }

    public static void resumePush(Context context) {
        pushStopped = false;
        log("resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /** Page statistics: with no server to report to, they go to the debug log. */
    public static void onResume(Context context) {
        log("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getName());
    }

    /** Removes the app's notifications from the status bar. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        log("clearAllNotifications");
    }

    /**
     * Plays the server's and the user's part: a notification pushed to the current alias was
     * opened. Sends ACTION_NOTIFICATION_OPENED with the title, alert text and JSON extra to the
     * app's package. Returns false and sends nothing while push is stopped.
     */
    public static boolean playNotificationOpened(Context context, String title, String alert, String extraJson) {
        if (pushStopped) {
            log("notification dropped, push stopped");
            return false;
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_EXTRA, extraJson);
        context.sendBroadcast(intent);
        log("notification opened, alias " + alias);
        return true;
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}

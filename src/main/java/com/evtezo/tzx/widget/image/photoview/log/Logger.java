package com.evtezo.tzx.widget.image.photoview.log;

/**
 * Logging indirection with one method per level, each with and without a Throwable. The signatures
 * match android.util.Log, including the int return, so an implementation can forward calls one to
 * one.
 */
public interface Logger {


    /**
     * Verbose level log
     *
     * @param tag tag
     * @param msg verbose msg
     */
    int v(String tag, String msg);

    /**
     * Verbose messages containing Throwable.
     *
     * @param tag tag
     * @param msg  msg message
     * @param tr Throwable to log
     */
    int v(String tag, String msg, Throwable tr);

    /**
     * Debug level log
     *
     * @param tag tag
     * @param msg debug msg
     */
    int d(String tag, String msg);

    /**
     * Debugging messages containing Throwable. This massages are logged.
     *
     * @param tag tag
     * @param msg  msg message
     * @param tr Throwable to log
     */
    int d(String tag, String msg, Throwable tr);

    /**
     * Info level log
     *
     * @param tag tag
     * @param msg  debug msg
     */
    int i(String tag, String msg);

    /**
     * Info messages containing Throwable. This massages are logged.
     *
     * @param tag tag
     * @param msg  msg message
     * @param tr Throwable to log
     */
    int i(String tag, String msg, Throwable tr);

    /**
     * Warn level log
     *
     * @param tag tag
     * @param msg  debug msg
     */
    int w(String tag, String msg);

    /**
     * Warning messages containing Throwable. This massages are logged.
     *
     * @param tag tag
     * @param msg  msg message
     * @param tr Throwable to log
     */
    int w(String tag, String msg, Throwable tr);


    /**
     * Error messages
     *
     * @param tag tag
     * @param msg  debug msg
     */
    int e(String tag, String msg);

    /**
     * Error messages containing Throwable. This massages are logged.
     *
     * @param tag tag
     * @param msg  msg message
     * @param tr Throwable to log
     */
    int e(String tag, String msg, Throwable tr);

}

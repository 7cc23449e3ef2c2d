package com.obdeRel.shippudenStorm.utils;

/**
 * Unlike Log, this always writes to logcat at info level.
 */
public class LogUtils {
    private static String TAG = "tag--------";

    public static void log(Object log) {
        android.util.Log.i(TAG, log != null ? log.toString() : "null");
    }

    public static void handlerPause() {
        log("handler pause");
    }

    public static void handlerResume() {
        log("handler resume");
    }

    public static void handlerTouchBegin() {
        log("handler touch begin");
    }

    public static void handlerTouchCancel() {
        log("handler touch cancel");
    }

    public static void handlerTouchEnd() {
        log("handler touch end");
    }
}

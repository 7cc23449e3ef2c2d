package com.obdeRel.shippudenStorm.utils;

/**
 * DEBUG is a compile-time false, so every call here does nothing. Note that d() would log at info
 * level.
 */
public class Log {

    final static String TAG = "---------------------";

    public final static boolean DEBUG = false;

    public static final void i(Object s) {

        if (DEBUG) {
            android.util.Log.i(TAG, s == null ? "Null" : s.toString());
        }
    }

    public static final void d(Object s) {

        if (DEBUG) {
            android.util.Log.i(TAG, s == null ? "Null" : s.toString());
        }
    }

    public static final void w(Object s) {

        if (DEBUG) {
            android.util.Log.w(TAG, s == null ? "Null" : s.toString());
        }
    }

    public static final void e(Object s) {

        if (DEBUG) {
            android.util.Log.e(TAG, s == null ? "Null" : s.toString());
        }
    }
}

package com.pelsanix.bluetoothlib.util;

import android.util.Log;

/**
 * Short logging calls for the library and the app; each one goes to android.util.Log. The forms
 * without a tag log under "KLog".
 */
public class KLog {
    private static final String TAG = "KLog";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void d(String tag, String content) {
        Log.d(tag, content);
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }
}

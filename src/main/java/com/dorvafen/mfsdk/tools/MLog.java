/*
 * Logging front end over android.util.Log, gated by one static flag that init sets. Logging stays
 * on until init(false) is called.
 */
package com.dorvafen.mfsdk.tools;

import android.util.Log;

/**
 * The SDK's log, through android.util.Log; MF.setLogEnable turns it on or off.
 */
public class MLog {

    private static final String TAG = "MFSdk";
    private static boolean enable = true;

    public static void init(boolean logEnable) {
        enable = logEnable;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        if (enable) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enable) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enable) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enable) Log.e(tag, String.valueOf(msg));
    }

    /**
     * Always tags with "MFSdk". A call such as MLog.e(text, exception) lands here, not on e(tag,
     * msg).
     */
    public static void e(String msg, Throwable t) {
        if (enable) Log.e(TAG, String.valueOf(msg), t);
    }
}

// Stand-in for the Cocos Creator engine's helper (engine not served by the registry): the
// engine's game thread is the main looper here; calls are logged under "stub.CocosHelper".
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Engine utilities called from Java.
 */
public class CocosHelper {
    private static final String TAG = "stub.CocosHelper";

    private CocosHelper() {
    }

    /**
     * Queues the runnable on the game thread (here the main looper); it never runs inside this
     * call.
     */
    public static void runOnGameThread(Runnable runnable) {
        Log.i(TAG, "runOnGameThread(" + runnable + ")");
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

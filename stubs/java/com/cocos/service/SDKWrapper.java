// Stand-in for the Cocos service SDK wrapper (engine not served by the registry): no SDK
// services are plugged in, so each lifecycle call reaches none and is logged under
// "stub.SDKWrapper".
package com.cocos.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards the activity's lifecycle to the service SDKs; a process-wide singleton.
 */
public final class SDKWrapper {
    private static final String TAG = "stub.SDKWrapper";

    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private SDKWrapper() {
    }

    public static SDKWrapper shared() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i(TAG, "init(" + context + ")");
    }

    public void onPause() {
        Log.i(TAG, "onPause()");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent(" + intent + ")");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart()");
    }

    public void onStop() {
        Log.i(TAG, "onStop()");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged(" + newConfig + ")");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState(" + savedInstanceState + ")");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState(" + outState + ")");
    }

    public void onStart() {
        Log.i(TAG, "onStart()");
    }

    public void onLowMemory() {
        Log.i(TAG, "onLowMemory()");
    }
}

// Stand-in for the GameAnalytics SDK (not served by the registry): nothing is sent; every call
// is logged under "stub.GameAnalytics", an event added before initialize with a note.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * The SDK's static entry point.
 */
public class GameAnalytics {
    private static final String TAG = "stub.GameAnalytics";

    private static boolean initialized;

    private GameAnalytics() {
    }

    public static synchronized void configureAutoDetectAppVersion(boolean flag) {
        Log.i(TAG, "configureAutoDetectAppVersion(" + flag + ")");
    }

    /**
     * The flag is only logged and this stub's logging does not change, unlike the SDK, where it
     * switches info logging.
     */
    public static synchronized void setEnabledInfoLog(boolean flag) {
        Log.i(TAG, "setEnabledInfoLog(" + flag + ")");
    }

    public static synchronized void setEnabledVerboseLog(boolean flag) {
        Log.i(TAG, "setEnabledVerboseLog(" + flag + ")");
    }

    public static synchronized void initialize(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initialize(" + activity + ", " + gameKey + ", " + secretKey + ")");
        initialized = true;
    }

    /**
     * The event is only logged; this stub sends nothing, unlike the GameAnalytics SDK, which sends
     * events to its servers.
     */
    public static synchronized void addDesignEvent(String eventId) {
        Log.i(TAG, "addDesignEvent(" + eventId + ")" + notInitializedNote());
    }

    public static synchronized void addDesignEvent(String eventId, double value) {
        Log.i(TAG, "addDesignEvent(" + eventId + ", " + value + ")" + notInitializedNote());
    }

    public static synchronized void addBusinessEvent(String currency, int amount, String itemType, String itemId,
                                                     String cartType, String receipt, String store, String signature) {
        Log.i(TAG, "addBusinessEvent(" + currency + ", " + amount + ", " + itemType + ", " + itemId + ", " + cartType
                + ", " + receipt + ", " + store + ", " + signature + ")" + notInitializedNote());
    }

    private static String notInitializedNote() {
        return initialized ? "" : " (before initialize)";
    }
}

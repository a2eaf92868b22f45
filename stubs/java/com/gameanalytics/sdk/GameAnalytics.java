// Stand-in for the GameAnalytics SDK (not served by the registry): nothing is sent; it keeps
// its settings, keys and the events added, and every call is logged under "stub.GameAnalytics".
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's static entry point.
 */
public class GameAnalytics {
    private static final String TAG = "stub.GameAnalytics";

    private static boolean autoDetectAppVersion;
    private static boolean infoLog;
    private static boolean verboseLog;
    private static String gameKey;
    private static String secretKey;
    private static boolean initialized;
    /** Each event added, with its kind and arguments, in order. */
    private static final List<JSONObject> events = new ArrayList<>();

    private GameAnalytics() {
    }

    public static synchronized void configureAutoDetectAppVersion(boolean flag) {
        Log.i(TAG, "configureAutoDetectAppVersion(" + flag + ")");
        autoDetectAppVersion = flag;
    }

    public static synchronized void setEnabledInfoLog(boolean flag) {
        Log.i(TAG, "setEnabledInfoLog(" + flag + ")");
        infoLog = flag;
    }

    public static synchronized void setEnabledVerboseLog(boolean flag) {
        Log.i(TAG, "setEnabledVerboseLog(" + flag + ")");
        verboseLog = flag;
    }

    public static synchronized void initialize(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initialize(" + activity + ", " + gameKey + ", " + secretKey + ")");
        GameAnalytics.gameKey = gameKey;
        GameAnalytics.secretKey = secretKey;
        initialized = true;
    }

    public static synchronized void addDesignEvent(String eventId) {
        Log.i(TAG, "addDesignEvent(" + eventId + ")" + notInitializedNote());
        keep("kind", "design", "eventId", eventId);
    }

    public static synchronized void addDesignEvent(String eventId, double value) {
        Log.i(TAG, "addDesignEvent(" + eventId + ", " + value + ")" + notInitializedNote());
        keep("kind", "design", "eventId", eventId, "value", value);
    }

    public static synchronized void addBusinessEvent(String currency, int amount, String itemType, String itemId,
                                                     String cartType, String receipt, String store, String signature) {
        Log.i(TAG, "addBusinessEvent(" + currency + ", " + amount + ", " + itemType + ", " + itemId + ", " + cartType
                + ", " + receipt + ", " + store + ", " + signature + ")" + notInitializedNote());
        keep("kind", "business", "currency", currency, "amount", amount, "itemType", itemType, "itemId", itemId,
                "cartType", cartType, "receipt", receipt, "store", store, "signature", signature);
    }

    private static String notInitializedNote() {
        return initialized ? "" : " (before initialize)";
    }

    /** Keeps an event made of key, value pairs; a null value is kept as JSON null. */
    private static void keep(Object... keysAndValues) {
        JSONObject event = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                event.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        events.add(event);
    }
}

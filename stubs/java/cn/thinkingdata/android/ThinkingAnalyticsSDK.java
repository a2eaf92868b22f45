// Stand-in for the ThinkingData analytics SDK (not served by the registry): nothing is sent;
// every call is logged under "stub.ThinkingAnalyticsSDK".
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics project, shared per app id.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "stub.ThinkingAnalyticsSDK";

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    /** The instance of the app id, made on first use. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        Log.i(TAG, "sharedInstance(" + context + ", " + appId + ")");
        synchronized (instances) {
            ThinkingAnalyticsSDK instance = instances.get(appId);
            if (instance == null) {
                instance = new ThinkingAnalyticsSDK(appId);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    public synchronized void identify(String distinctId) {
        Log.i(TAG, "[" + appId + "] identify(" + distinctId + ")");
    }

    public synchronized void login(String accountId) {
        Log.i(TAG, "[" + appId + "] login(" + accountId + ")");
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "[" + appId + "] track(" + eventName + ", " + properties + ")");
    }
}

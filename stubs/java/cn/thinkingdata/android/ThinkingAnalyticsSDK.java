// Stand-in for the ThinkingData analytics SDK (not served by the registry): nothing is sent;
// each instance keeps the user it was told and the events it tracked, and every call is logged
// under "stub.ThinkingAnalyticsSDK".
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One analytics project, shared per app id.
 */
public class ThinkingAnalyticsSDK {
    private static final String TAG = "stub.ThinkingAnalyticsSDK";

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appId;
    /** The visitor id set by identify. */
    private String distinctId;
    /** The account id set by login. */
    private String accountId;
    /** Each tracked event as {"event": name, "properties": {...}}, in order. */
    private final List<JSONObject> events = new ArrayList<>();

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
        this.distinctId = distinctId;
    }

    public synchronized void login(String accountId) {
        Log.i(TAG, "[" + appId + "] login(" + accountId + ")");
        this.accountId = accountId;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    /** Keeps the event with a copy of its properties (none when null). */
    public synchronized void track(String eventName, JSONObject properties) {
        Log.i(TAG, "[" + appId + "] track(" + eventName + ", " + properties + ")");
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
            events.add(event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

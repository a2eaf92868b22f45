// Stand-in for the Tenjin attribution SDK (not served by the registry): nothing is sent; each
// instance keeps its connects, events and transactions, and every call is logged under
// "stub.TenjinSDK".
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Tenjin app, shared per API key.
 */
public class TenjinSDK {
    private static final String TAG = "stub.TenjinSDK";

    private static final Map<String, TenjinSDK> instances = new HashMap<>();

    private final String apiKey;
    /** How many times connect was called. */
    private int connects;
    /** Each event as {"name": ..., "value": ...}, value only when given, in order. */
    private final List<JSONObject> events = new ArrayList<>();
    /** Each transaction with all its arguments, in order. */
    private final List<JSONObject> transactions = new ArrayList<>();

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The instance of the API key, made on first use. */
    public static TenjinSDK getInstance(Context context, String apiKey) {
        Log.i(TAG, "getInstance(" + context + ", " + apiKey + ")");
        synchronized (instances) {
            TenjinSDK instance = instances.get(apiKey);
            if (instance == null) {
                instance = new TenjinSDK(apiKey);
                instances.put(apiKey, instance);
            }
            return instance;
        }
    }

    public synchronized void connect() {
        Log.i(TAG, "[" + apiKey + "] connect()");
        connects++;
    }

    public synchronized void eventWithName(String name) {
        Log.i(TAG, "[" + apiKey + "] eventWithName(" + name + ")");
        events.add(record("name", name));
    }

    public synchronized void eventWithNameAndValue(String name, int value) {
        Log.i(TAG, "[" + apiKey + "] eventWithNameAndValue(" + name + ", " + value + ")");
        events.add(record("name", name, "value", value));
    }

    public synchronized void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                                         String purchaseData, String dataSignature) {
        Log.i(TAG, "[" + apiKey + "] transaction(" + productId + ", " + currencyCode + ", " + quantity + ", "
                + unitPrice + ", " + purchaseData + ", " + dataSignature + ")");
        transactions.add(record("productId", productId, "currencyCode", currencyCode, "quantity", quantity,
                "unitPrice", unitPrice, "purchaseData", purchaseData, "dataSignature", dataSignature));
    }

    /** A record made of key, value pairs; a null value is kept as JSON null. */
    private static JSONObject record(Object... keysAndValues) {
        JSONObject record = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                record.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return record;
    }
}

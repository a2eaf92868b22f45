// Stand-in for the Tenjin attribution SDK (not served by the registry): nothing is sent; every
// call is logged under "stub.TenjinSDK".
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One Tenjin app, shared per API key.
 */
public class TenjinSDK {
    private static final String TAG = "stub.TenjinSDK";

    private static final Map<String, TenjinSDK> instances = new HashMap<>();

    private final String apiKey;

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
    }

    public synchronized void eventWithName(String name) {
        Log.i(TAG, "[" + apiKey + "] eventWithName(" + name + ")");
    }

    public synchronized void eventWithNameAndValue(String name, int value) {
        Log.i(TAG, "[" + apiKey + "] eventWithNameAndValue(" + name + ", " + value + ")");
    }

    public synchronized void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                                         String purchaseData, String dataSignature) {
        Log.i(TAG, "[" + apiKey + "] transaction(" + productId + ", " + currencyCode + ", " + quantity + ", "
                + unitPrice + ", " + purchaseData + ", " + dataSignature + ")");
    }
}

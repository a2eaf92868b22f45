// Stand-in for the Google Play Billing Library (not served by the registry): a product's
// details as the store gives them, read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store's catalogue.
 */
public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    /** The price formatted for its currency, e.g. "$9.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** The price in millionths of the currency unit: 9990000 for 9.99. */
    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    /** ISO 4217 code of the price's currency. */
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}

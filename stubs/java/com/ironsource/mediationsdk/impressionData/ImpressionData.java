// Stand-in for the IronSource mediation SDK (not served by the registry): the data of one ad
// impression, read from its JSON (revenue, lifetimeRevenue, precision, adNetwork, adUnit).
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

/**
 * One impression as reported to the impression listeners; revenues are in USD.
 */
public class ImpressionData {
    private final JSONObject allData;
    private final Double revenue;
    private final Double lifetimeRevenue;
    private final String precision;
    private final String adNetwork;
    private final String adUnit;

    /**
     * A key missing from the JSON leaves its getter null.
     */
    public ImpressionData(JSONObject json) {
        allData = json;
        revenue = json.has("revenue") ? json.optDouble("revenue") : null;
        lifetimeRevenue = json.has("lifetimeRevenue") ? json.optDouble("lifetimeRevenue") : null;
        precision = json.has("precision") ? json.optString("precision") : null;
        adNetwork = json.has("adNetwork") ? json.optString("adNetwork") : null;
        adUnit = json.has("adUnit") ? json.optString("adUnit") : null;
    }

    public Double getRevenue() {
        return revenue;
    }

    public Double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public String getPrecision() {
        return precision;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    @Override
    public String toString() {
        return String.valueOf(allData);
    }
}

// Stand-in for the Google Play Billing Library (not served by the registry): the record of a
// purchase made, its JSON and signature.
package com.android.billingclient.api;

/**
 * One purchase made, as BillingClient.queryPurchaseHistoryAsync lists it.
 */
public final class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}

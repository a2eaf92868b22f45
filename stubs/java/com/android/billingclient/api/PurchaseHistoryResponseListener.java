// Stand-in for the Google Play Billing Library (not served by the registry): hears the answer
// of a purchase history query.
package com.android.billingclient.api;

import java.util.List;

/**
 * Passed to BillingClient.queryPurchaseHistoryAsync.
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}

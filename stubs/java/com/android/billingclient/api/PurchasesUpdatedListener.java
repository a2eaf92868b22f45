// Stand-in for the Google Play Billing Library (not served by the registry): hears the result
// of every purchase flow.
package com.android.billingclient.api;

import java.util.List;

/**
 * Set on the client's builder; purchases is null when the result is not OK.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

// Stand-in for the Google Play Billing Library (not served by the registry): hears the answer
// of a product details query.
package com.android.billingclient.api;

import java.util.List;

/**
 * Passed to BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

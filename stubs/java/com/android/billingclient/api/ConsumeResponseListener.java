// Stand-in for the Google Play Billing Library (not served by the registry): hears the answer
// of a consume.
package com.android.billingclient.api;

/**
 * Passed to BillingClient.consumeAsync.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

// Stand-in for the Google Play Billing Library (not served by the registry): hears the
// client's connection to the store.
package com.android.billingclient.api;

/**
 * Passed to BillingClient.startConnection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

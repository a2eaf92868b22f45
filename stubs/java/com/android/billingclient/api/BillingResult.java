// Stand-in for the Google Play Billing Library (not served by the registry): the result of a
// billing call, a response code and a debug message.
package com.android.billingclient.api;

/**
 * A response code from BillingClient.BillingResponseCode and a message for the developer.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}

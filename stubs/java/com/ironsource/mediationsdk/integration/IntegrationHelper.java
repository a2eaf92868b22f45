// Stand-in for the IronSource mediation SDK (not served by the registry): there are no network
// adapters to check, so validation only logs that it was asked, under "stub.IronSource".
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Checks the SDK's integration and writes the findings to the log.
 */
public class IntegrationHelper {
    private static final String TAG = "stub.IronSource";

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i(TAG, "validateIntegration(" + activity + "): no network adapters in the stand-in");
    }
}

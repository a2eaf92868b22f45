/*
 * Keeps the GameAnalytics credentials and a Tenjin API key in static fields and starts
 * GameAnalytics with them. configureGameAnalyticsKeyAndSecret must run before
 * initializeGameAnalytics, which logs an error and does nothing while either credential is null.
 */
package com.dorvafen.mfsdk.analytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;
import com.dorvafen.mfsdk.tools.MLog;

public class AnalyticsInitialize {

    private static AnalyticsInitialize instance;
    private static String gameKey, gameSecret;
    /**
     * Public and mutable; configureTenJinApiKey replaces this default.
     */
    public static String tenJinApiKey = "YOUR_TENJIN_API_KEY";

    public static AnalyticsInitialize getInstance() {
        if (instance == null) {
            instance = new AnalyticsInitialize();
        }
        return instance;
    }

    public void configureGameAnalyticsKeyAndSecret(String key, String secret) {
        AnalyticsInitialize.gameKey = key;
        AnalyticsInitialize.gameSecret = secret;
        // Also tells GameAnalytics to detect the app version by itself.
        GameAnalytics.configureAutoDetectAppVersion(true);
    }

    public void initializeGameAnalytics(Activity activity) {
        if (gameKey == null || gameSecret == null) {
            MLog.e("GameAnalytics", "GameKey or gameSecret is null");
            return;
        }
        GameAnalytics.initialize(activity, AnalyticsInitialize.gameKey, AnalyticsInitialize.gameSecret);
    }

    public void configureTenJinApiKey(String key) {
        AnalyticsInitialize.tenJinApiKey = key;
    }

}

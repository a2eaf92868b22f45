/*
 * Sends app events to AppsFlyer, Facebook, Firebase, Tenjin and GameAnalytics through static
 * methods, keeping local state only in ECache, SharedPreferences and the threshold field.
 * openSdkLogin and payEvent write a marker or an order id into ECache before sending, so a repeat
 * call returns without logging. logAdImpressionRevenueEvent accumulates ad revenue in
 * SharedPreferences until a threshold triggers a total event. payEvent ends in sendPurchaseEvent,
 * which reaches Tenjin through getTenjin.
 */
package com.dorvafen.mfsdk.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;
import com.tenjin.android.TenjinSDK;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EventInApp {


    /**
     * AppsFlyer's customer id is set only while its AppUserId property is null, so an existing id
     * is kept; Facebook's user id is overwritten with MFAppInfo.UID on every call.
     */
    public static void setCustomer(){
        if (AppsFlyerProperties.getInstance().getString("AppUserId") == null){
            AppsFlyerLib.getInstance().setCustomerUserId(MFAppInfo.UID);
        }
        AppEventsLogger.setUserID(MFAppInfo.UID);
    }

    public static void openSdkLogin(Context context){
        // The OpenSdkLogin entry is a one-time marker: any stored value, not just 1, makes later
        // calls return without sending events.
        String openSdkLogin = ECache.get(context).getAsString("OpenSdkLogin");
        if (openSdkLogin != null){
            return;
        }
        // The marker is written before the events go out, so only the first call reaches the
        // analytics services while the cache entry survives.
        ECache.get(context).put("OpenSdkLogin","1");
        FirebaseAnalytics.getInstance(context).logEvent("OpenSdkLogin", null);
        if (getTenjin(context) != null) {
            getTenjin(context).eventWithName("OpenSdkLogin");
        }
        GameAnalytics.addDesignEvent("OpenSdkLogin");
    }

    //登录事件
    public static void loginEvent(Context context){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Login");
        FirebaseAnalytics.getInstance(context).logEvent("login", null);
        if (getTenjin(context) != null) {
            getTenjin(context).eventWithName("login");
        }
        GameAnalytics.addDesignEvent("login");

        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("AP_LOGIN", "af_login");
        eventMap.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, eventMap);
    }

    //注册事件
    public static void signUpEvent(Context context) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, "all");
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(context, MFAppInfo.FB_ID);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        FirebaseAnalytics.getInstance(context).logEvent("sign_up", null);
        if (getTenjin(context) != null) {
            getTenjin(context).eventWithName("sign_up");
        }
        GameAnalytics.addDesignEvent("sign_up");
    }

    //付费事件
    public static void payEvent(Context context,String orderId, Purchase purchase,double num){
        // Holds the cached list of already reported order ids; the cast is unchecked, so the
        // stored PayEvent object must be an SList.
        SList<String> sListOld = (SList<String>) ECache.get(context).getAsObject("PayEvent");

        //已经有走过支付流程的订单号,订单id相同,不往下走
        if (sListOld != null && sListOld.contains(orderId)){
            return;
        }else if (sListOld != null && !sListOld.contains(orderId)){
            sListOld.add(orderId);
            ECache.get(context).put("PayEvent",sListOld);
        }else {
            SList<String> sList = new SList<>();
            sList.add(orderId);
            ECache.get(context).put("PayEvent",sList);
        }


        Map<String, Object> eventValue = new HashMap<>();
        // num is passed as revenue to AppsFlyer and Facebook and as text to Firebase, always
        // labeled USD.
        eventValue.put(AFInAppEventParameterName.REVENUE, num);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, "product_id");
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);

        AppEventsLogger logger = AppEventsLogger.newLogger(context, MFAppInfo.FB_ID);
        logger.logPurchase(BigDecimal.valueOf(num), Currency.getInstance("USD"));
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putString(FirebaseAnalytics.Param.VALUE,String.valueOf(num));
        // Sandbox payments are marked only by content type SendBox in the Firebase purchase event;
        // AppsFlyer and Facebook get no sandbox marker.
        if (MFAppInfo.isSandbox){
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SendBox");
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        sendPurchaseEvent(context,purchase,num);
    }

    //指引完成事件
    public static void tutorialCompletionEvent(Context context,String name){
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, null);
        FirebaseAnalytics.getInstance(context).logEvent("tutorial_complete", null);
    }

    /**
     * Sends a parameterless event named name to Facebook, Firebase, GameAnalytics and AppsFlyer,
     * and to Tenjin only when isSendTenJin is true.
     */
    public static void logEvent(Activity context, String name,  boolean isSendTenJin){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(name);
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
        if (getTenjin(context) != null && isSendTenJin) {
            getTenjin(context).eventWithName(name);
        }
        GameAnalytics.addDesignEvent(name);
        AppsFlyerLib.getInstance().logEvent(context, name, null);
    }


    /**
     * Carries num as a value: Firebase gets it as a string, Tenjin and GameAnalytics as a number,
     * and AppsFlyer under af_param_1; Facebook is not called.
     */
    public static void logEvent(Activity context,String name,int num,boolean isSendTenJin){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE,String.valueOf(num));
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
        if (getTenjin(context) != null && isSendTenJin) {
            getTenjin(context).eventWithNameAndValue(name, num);
        }
        GameAnalytics.addDesignEvent(name, num);

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_param_1",num);
        AppsFlyerLib.getInstance().logEvent(context, name, eventValue);
    }



    /**
     * Reports one purchase to GameAnalytics and, when available, to Tenjin; the purchase must have
     * at least one SKU, since only getSkus().get(0) is reported.
     */
    public static void sendPurchaseEvent(Context context,Purchase purchase, double price) {
        if (MFAppInfo.isSandbox){
            // Price goes in cents, rounded: 4.99 * 100 is 498.99..., which is 499 cents.
            GameAnalytics.addBusinessEvent("USD", (int) Math.round(price * 100), "SendBoxPay", purchase.getSkus().get(0), "iap", null, "google_play", purchase.getSignature());
        }else {
            GameAnalytics.addBusinessEvent("USD", (int) Math.round(price * 100), "Pay", purchase.getSkus().get(0), "iap", null, "google_play", purchase.getSignature());
        }
        if (getTenjin(context) != null) {
            getTenjin(context).transaction(purchase.getSkus().get(0), "USD", 1, price, purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * Returns the Tenjin instance for AnalyticsInitialize.tenJinApiKey; callers null-check the
     * result before each use.
     */
    public static TenjinSDK getTenjin(Context context) {
        return TenjinSDK.getInstance(context, AnalyticsInitialize.tenJinApiKey);
    }


    /**
     * This field is static and mutable: it starts at 0.01 and is replaced from the
     * high_revenue_threshold metadata on each revenue call, so the new value persists across
     * calls.
     */
    private static double highRevenueThreshold = 0.01;
    private static final String TAICHI_TROAS_CACHE = "TaichiTroasCache";
    private static final String AD_IMPRESSION = "ad_impression";

    /**
     * 累计广告收入值，记录到firebase高级转化事件，大于highRevenueThreshold以后清零
     */
    public static void logAdImpressionRevenueEvent(Context context, ImpressionData impressionData) {
        // A null impression is logged and skipped, so neither the per-impression event nor the
        // running total changes.
        if (impressionData == null) {
            MLog.e("impressionData ====> null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, impressionData.getRevenue());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        bundle.putString("precisionType", impressionData.getPrecision());
        bundle.putString("adNetwork", impressionData.getAdNetwork());
        bundle.putString("adFormat", impressionData.getAdUnit());
        bundle.putDouble("lifetimeRevenue", impressionData.getLifetimeRevenue());
        // high revenue threshold edit by metadata , default is 0.01
        FirebaseAnalytics.getInstance(context).logEvent("Ad_Impression_Revenue", bundle);
        // The Context is cast to Activity for the metadata lookup, so callers must pass an
        // Activity.
        Activity activity = (Activity) context;
        if (AndroidUtil.getMetaData(activity, "high_revenue_threshold") != null) {
            // A metadata value that is not a number makes parseDouble throw, after the
            // per-impression event has already been sent.
            highRevenueThreshold = Double.parseDouble(AndroidUtil.getMetaData(activity, "high_revenue_threshold"));
        }

        MLog.w("FirebaseAnalytics", "HighRevenueThreshold:" + highRevenueThreshold);
        SharedPreferences sp = context.getSharedPreferences(AD_IMPRESSION, Context.MODE_PRIVATE);
        double adRevenue = sp.getFloat(TAICHI_TROAS_CACHE, 0);
        adRevenue += impressionData.getRevenue();
        // Rounding to float here keeps the compared and logged value equal to what the float
        // preference can hold.
        adRevenue = (float) adRevenue;
        // For example, with the 0.01 threshold, a stored 0.006 plus revenue 0.005 gives about
        // 0.011, so Total_Ads_Revenue_001 is logged and the total resets to 0. A revenue of 0.003
        // instead gives 0.009, which is stored for later.
        if (adRevenue >= highRevenueThreshold) {
            Bundle totalBundle = new Bundle();
            totalBundle.putDouble(FirebaseAnalytics.Param.VALUE, adRevenue);
            totalBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            FirebaseAnalytics.getInstance(context).logEvent("Total_Ads_Revenue_001", totalBundle);
            sp.edit().putFloat(TAICHI_TROAS_CACHE, 0f).apply();
        } else {
            sp.edit().putFloat(TAICHI_TROAS_CACHE, (float) adRevenue).apply();
        }
    }

}

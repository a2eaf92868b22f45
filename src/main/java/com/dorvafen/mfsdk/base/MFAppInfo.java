/*
 * Holds the SDK's global state in static fields: app credentials, device and advertising ids, user
 * and server identifiers, notice and login-screen content, links and feature switches. ApiService
 * reads appId, androidId, advId, UID and SDK_VERSION from here to build and sign requests.
 */
package com.dorvafen.mfsdk.base;

public class MFAppInfo {
    public static String UID;
    public static String sId = "";
    public static String sName = "";
    public static String role = "";

    public static String androidId = "";
    public static String advId = "";
    public static String FB_ID;
    public static boolean needNotice = true;
    public static String noticeContent = "", mfLoginLogo = "", mfLoginButtonText = "", mfLoginButtonLogo = "", mfLoginBackground = "";
    public static String mHref;
    public static String userName;
    public static String SDK_VERSION = "2.0.15tic";
    public static String PRODUCT_PRICE = "";
    public static final String CURRENCY_CODE = "USD";
    public static String customerUrl = "";
    public static String userCenter;
    public static String gameHubUrl;
    public static String facebookPage;
    public static boolean isSandbox = false;
    public static String mForce;//强制活跃度标识
    /**
     * Cache key under which autoLogin reads the FCM token.
     */
    public static final String FCM_TOKEN = "fcm_token";

    public static String gamehub_ctrl = "0";
    public static String cs_ctrl = "0";
    public static String assess_ctrl = "0";

    public static String appId;
    public static String appKey;
}

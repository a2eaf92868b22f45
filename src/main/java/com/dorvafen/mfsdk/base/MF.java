/*
 * Acts as the game-facing entry point of the SDK: setup, player login and logout, Google Play
 * purchases, LINE and Facebook sharing, support and rating pages, and game data kept on the
 * server. Setup has two steps. appInit, given the Application, starts push, AppsFlyer, Firebase
 * and the device ids. MFInit, given an Activity, fetches server settings into MFAppInfo. Most
 * init, login, payment and logout results go through eventListener, which packs them into Messages
 * for handler, and handler calls the callback that the last matching call stored. Nearly all state
 * sits in static fields of MF and MFAppInfo, so every MF object shares it; share state and
 * purchase polling belong to one MF object.
 */
package com.dorvafen.mfsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.FirebaseApp;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.enums.GroupType;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.fcm.FcmPush;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.google.GPBridgeActivity;
import com.dorvafen.mfsdk.listener.MEventListener;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPermissionCallback;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;
import com.dorvafen.mfsdk.listener.MShareCallback;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.AdvertisingIdClient;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.AppInfo;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.FileUtils;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.tools.Object2map;
import com.dorvafen.mfsdk.view.CProgressDialog;
import com.dorvafen.mfsdk.view.EvaluationDialog;
import com.dorvafen.mfsdk.view.MFActivity;
import com.dorvafen.mfsdk.view.MFNoticeDialog;
import com.dorvafen.mfsdk.view.floatbutton.FloatManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The int constants travel in separate Message fields: SUCCESS and FAILED go in arg1, while INIT
 * through PERMISSION and ACTIVE go in what. INIT and FAILED can therefore both be 1 without
 * clashing.
 */
public class MF {
    /**
     * 事件回调:成功
     */
    public static final int SUCCESS = 0;
    /**
     * 事件回调:失败
     */
    public static final int FAILED = 1;
    /**
     * 消息体类型:初始化
     */
    public static final int INIT = 1;
    /**
     * 消息体类型:登录
     */
    public static final int LOGIN = 2;
    /**
     * 消息体类型:支付
     */
    public static final int PAY = 3;
    /**
     * 消息体类型:注销
     */
    public static final int LOGOUT = 4;
    /**
     * 消息体类型:权限
     */
    public static final int PERMISSION = 5;
    /**
     * 消息体类型:激活
     */
    public static final int ACTIVE = 0;
    /**
     * Key:初始化数据缓存
     */
    public static final String K_INIT = "init";
    /**
     * Activity that the static methods use for UI and cache access. MFInit sets it and every
     * onResume replaces it. googleBilling and showEvaluationDialog treat null as "not
     * initialized".
     */
    public static Activity mActivity;
    /**
     * Built by MFInit from the activity passed there.
     */
    public static CProgressDialog mProgressDialog;
    /**
     * LINE分享请求码
     */
    private static final int SHARE_LINE_REQUEST_CODE = 2001;
    /**
     * Public so other classes can read it. login keeps the previous value when handed null, while
     * loginSilent always replaces it, even with null. The LOGIN branch of handler calls it.
     */
    public static MLoginCallback loginCallback;
    /**
     * Picks the fallback when automatic login has no token or the server rejects it: true
     * registers a visitor, false opens the login screen. login clears it and loginSilent sets it.
     */
    private static boolean silence = false;
    /**
     * Replaced at the start of every googleBilling call, even one that then stops for missing init
     * or login. It is read by the PAY branch of handler.
     */
    private static MPaymentCallback paymentCallback;
    /**
     * Set by MFInit. Init failures reach it through handler, while a successful init calls
     * MFInit's callback argument directly.
     */
    private static MInitCallback initCallback;
    /**
     * Set by logout just before it posts LOGOUT, so handler calls whichever callback was passed
     * last.
     */
    private static MLogoutCallback logoutCallback;
    private static MPermissionCallback permissionCallback;

    /**
     * Purchase polling waits 60 000 ms after onResume, then repeats every 120 000 ms. Queries
     * therefore run at about 1, 3, 5 minutes and onward until onPause cancels the timer.
     */
    private static final long DELAY = 60 * 1000L;
    private static final long PERIOD = 120 * 1000L;


    /**
     * Instance field: a Facebook share result is only routed if shareResults is called on the same
     * MF object that started the share.
     */
    private CallbackManager callbackManager;
    /**
     * Callback of the latest share of either kind. shareResults returns early when it is null,
     * which also drops Facebook results.
     */
    private MShareCallback shareCallback;

    /**
     * A cancelled Timer cannot schedule again, so each onResume builds a new Timer and task here.
     * onPause cancels only the Timer currently held in this field.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that first initialized MF. eventListener is the only sender in this class.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the event type and selects the branch. A type with no case, such as
            // ACTIVE, passes through the switch with no effect.
            switch (msg.what) {
                case INIT:
                    if (initCallback == null) {
                        return;
                    }
                    // As packed by eventListener, arg1 holds SUCCESS or FAILED, arg2 the error
                    // code and obj the text.
                    if (msg.arg1 == SUCCESS) {
                        initCallback.onSuccess((String) msg.obj);
                    } else {
                        initCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                    break;
                case LOGIN:
                    if (msg.arg1 == SUCCESS) {
                        // obj is the JSON string built by autoLogin. Its uuid and username keys
                        // become the logged-in identity before the analytics events and the game
                        // callback run, so the callback already sees MFAppInfo.UID set.
                        JSONObject object = JSONObject.parseObject((String) msg.obj);
                        MFAppInfo.UID = object.getString("uuid");
                        MFAppInfo.userName = object.getString("username");
                        EventInApp.setCustomer();
                        EventInApp.loginEvent(mActivity);
                        if (MF.loginCallback != null) {
                            MF.loginCallback.onSuccess((String) msg.obj);
                        }
                    }else {
                        // A failed login leaves UID and userName as they were, so an earlier
                        // session stays in effect.
                        if (MF.loginCallback != null) {
                            MF.loginCallback.onFailed(msg.arg2,(String) msg.obj);
                        }
                    }
                    break;
                case PAY:
                    if (paymentCallback == null) {
                        return;
                    }
                    if (msg.arg1 == SUCCESS) {
                        paymentCallback.onSuccess((String) msg.obj);
                    } else {
                        paymentCallback.onFailed(msg.arg2, (String) msg.obj);
                    }
                    break;
                case LOGOUT:
                    // Clears the identity and the cached token, so the next autoLogin finds no
                    // token and falls back to visitor login or the login screen. arg1 is not
                    // checked in this branch.
                    MFAppInfo.UID = null;
                    MFAppInfo.userName = null;
                    ECache.get(mActivity).remove("mfToken");
                    if (logoutCallback != null) {
                        logoutCallback.onSuccess();
                    }
                    break;
                case PERMISSION:
                    if(permissionCallback == null){
                        return;
                    }
                    break;
            }
        }
    };

    /**
     * eventListener
     */
    public static MEventListener eventListener = new MEventListener() {
        @Override
        public void onEvent(int type, int state, int code, String info) {
            // Example: loginFailed(304, msg) becomes what LOGIN (2), arg1 FAILED (1), arg2 304,
            // obj msg. handler then calls loginCallback.onFailed(304, msg).
            Message message = new Message();
            message.what = type;
            message.arg1 = state;
            message.arg2 = code;
            message.obj = info;
            // Posting instead of calling handleMessage moves every result onto the handler's
            // thread, whatever network or billing thread reported it.
            handler.sendMessage(message);
        }
    };
    /**
     * Google内购监听
     */
    private BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            if (eventListener == null) {
                return;
            }
            // A consume answered with code OK ends the purchase as a success. Any other code
            // reports FAILED with that code and the purchase token in the message.
            if(result == BillingClient.BillingResponseCode.OK){
                eventListener.onEvent(PAY, SUCCESS, result, "success");
            }else {
                eventListener.onEvent(PAY, FAILED, result, "PurchaseToken:" + token);
            }

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
        }

        @Override
        public void onError(int responseCode, String message) {
            if (eventListener == null) {
                return;
            }
            // Billing errors pass their own response code through as the failure code.
            eventListener.onEvent(PAY, FAILED, responseCode, message);
        }
    };

    /**
     * 设置使用环境
     * @param type DEV = 开发环境 ,PRD = 生产环境
     */
    public void setEnv(MFHostType type) {
        RetrofitClient.setBaseUrl(type);
    }

    /**
     * GameAnalytics初始化
     * @param key gak
     * @param secret gas
     */
    public void configureGameAnalyticsKeyAndSecret(String key, String secret){
        AnalyticsInitialize.getInstance().configureGameAnalyticsKeyAndSecret(key,secret);
    }

    /**
     * TenJin初始化
     * @param apiKey api key
     */
    public void configureTenJinApiKey(String apiKey){
        AnalyticsInitialize.getInstance().configureTenJinApiKey(apiKey);
    }

    /**
     * APP初始化(SDK使用的相关配置信息)
     *
     * @param app  上下文
     * @param appId appid
     */
    public void appInit(Application app, String appId) {
        // Passes a fixed AppsFlyer developer key string, so a game with its own key needs the
        // three-argument form.
        appInit(app, appId, "YOUR_APPSFLYER_DEV_KEY");
    }
    /**
     * APP初始化(SDK使用的相关配置信息)
     *
     * @param context            上下文
     * @param appId             appid
     * @param afDeveloperKey    相应的key
     */
    public void appInit(Application context, String appId, String afDeveloperKey) {
        // Works with the Application context, so it can run before any Activity exists. The
        // Facebook app id below is read from manifest meta-data through AppInfo.getAppInfo.
        FcmPush.getToken(context);
        AppsFlyerLib.getInstance().init(afDeveloperKey, null, context);
        AppsFlyerLib.getInstance().start(context);
        // Hands the Application context to RetrofitClient and records appId. MFInit later writes
        // appId again with its own argument.
        RetrofitClient.mContext = context;
        MFAppInfo.appId = appId;
        MFAppInfo.FB_ID = AppInfo.getAppInfo(context,"com.facebook.sdk.ApplicationId");
        //获取ANDROID_ID
        initAndroidId(context);
        //Firebase 初始化
        FirebaseApp.initializeApp(context);
    }

    /**
     * 获取AndroidId
     * @param context 上下文
     */
    private void initAndroidId(Context context){
        //ANDROID id
        MFAppInfo.androidId = AndroidUtil.getAndroidId(context);
        //ADV
        AdvertisingIdClient.InitAdvId(context, new AdvertisingIdClient.OnAdvertisingCallback() {
            @Override
            public void onComplete() {
                // Fires once the advertising id lookup completes. handler has no ACTIVE branch, so
                // nothing reaches the game.
                eventListener.onEvent(ACTIVE, 0, 0, "");
            }

        });
    }

    /**
     * 初始化
     *
     * @param activity 上下文
     * @param mAppId  appid
     * @param mAppKey appkey
     */
    public void MFInit(final Activity activity, final String mAppId, final String mAppKey, final MInitCallback callback) {
        // These fields are stored before the request is sent, so googleBilling and similar calls
        // see init as started even if the request then fails.
        mActivity = activity;
        initCallback = callback;
        MFAppInfo.appId = mAppId;
        MFAppInfo.appKey = mAppKey;
        mProgressDialog = CProgressDialog.createDialog(activity);
        // Connects consume results to PAY events. Without MFInit, purchase results have no route
        // to paymentCallback.
        BillingManagerNew.getInstance(activity).setBillingUpdatesListener(billingUpdatesListener);

        // The request is asynchronous: MFInit returns at once, and GameAnalytics below is
        // initialized without waiting for the response.
        ApiService.init(activity, new ApiCallback<BaseResponse<Init>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Init>> response) {
                if (response.body() != null) {
                    // The raw init data is cached under K_INIT before the null check below.
                    ECache.get(activity).put(K_INIT,response.body().getData());
                    Init data = response.body().getData();
                    if (data == null) {
                        eventListener.onEvent(INIT, FAILED, 101, "Results is null");
                        return;
                    }
                    // Missing strings become empty strings, which openFeedback and autoLogin test
                    // with isEmpty. The control flags default to "0", which keeps feedback in
                    // token mode and turns rating prompts off.
                    MFAppInfo.facebookPage = data.facebook_page == null ? "" : data.facebook_page;
                    MFAppInfo.customerUrl = data.customer == null ? "" : data.customer;
                    MFAppInfo.userCenter = data.user_center == null ? "" : data.user_center;
                    MFAppInfo.gameHubUrl = data.gamehub_url == null ? "" : data.gamehub_url;
                    // When the response has no notice object, the notice fields keep their
                    // previous values.
                    if (data.notice != null) {
                        MFAppInfo.noticeContent = data.notice.content == null ? "" : data.notice.content;
                        MFAppInfo.mHref = data.notice.href == null ? "" : data.notice.href;
                        MFAppInfo.mForce = data.notice.force == null ? "" : data.notice.force;
                    }
                    MFAppInfo.cs_ctrl = data.cs_ctrl == null ? "0" : data.cs_ctrl;
                    MFAppInfo.assess_ctrl = data.assess_ctrl == null ? "0" : data.assess_ctrl;
                    MFAppInfo.gamehub_ctrl = data.gamehub_show == null ? "0" : data.gamehub_show;
                    // The game's onSuccess runs before isSandbox is set, so code in that callback
                    // still sees the old sandbox flag. It also calls the callback directly, not
                    // through handler, so it runs on the network callback's thread.
                    callback.onSuccess("Success");
                    MFAppInfo.isSandbox = response.body().getData().sandbox_version.equals(new AppInfo(activity).getAppVersion());
                } else {
                    eventListener.onEvent(INIT, FAILED, 101, "Results is null");
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Init>> call, Throwable t) {
                // Example: a network error becomes onEvent(INIT, FAILED, 101, message), and
                // handler then calls initCallback.onFailed(101, message).
                eventListener.onEvent(INIT, FAILED, 101, t.getMessage());
            }
        });
        //初始化 GameAnalytics
        AnalyticsInitialize.getInstance().initializeGameAnalytics(activity);
    }

    /**
     * 侦听商品价格
     *
     * @param context 上下文
     * @param skuList 产品列表
     * @param skuPriceInfoCallback 价格回调
     */
    public void getManageSkuPriceInfo(Context context, ArrayList<String> skuList, OnSkuPriceInfoCallback skuPriceInfoCallback) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        BillingManagerNew.getInstance((Activity) context).querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Maps each SKU id to the store's formatted price string. If an id came back
                    // twice, the later entry wins.
                    Map<String,String> skuMap = new HashMap<>();
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuMap.put(skuDetails.getSku(),skuDetails.getPrice());
                        }
                       skuPriceInfoCallback.onSuccess(skuMap);
                    }
                }else {
                    // Any code other than OK goes to onField, with the billing debug message
                    // wrapped in a Throwable.
                    skuPriceInfoCallback.onField(new Throwable(billingResult.getDebugMessage()));
                }

            }
        });
    }

    /**
     *  Google支付
     * @param context 上下文
     * @param itemId 商品id
     * @param gPrice 商品价格
     * @param gtag 下单附带参数
     * @param callback 支付回调
     */
    public void googleBilling(Context context, final String itemId, String gPrice, String gtag, MPaymentCallback callback) {
        paymentCallback = callback;
        // mActivity is set only by MFInit or onResume, and UID only by a successful LOGIN event.
        // These two toasts therefore mean missing init and missing login.
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is stored by visitor login and removed by logout. An empty token is reported
        // through the callback with ERROR_USER_LOGIN instead of a toast.
        final String mfToken = ECache.get(context).getAsString("mfToken");
        if (mfToken == null || mfToken.isEmpty()) {
            if(paymentCallback != null){
                paymentCallback.onFailed(MPaymentCallback.ERROR_USER_LOGIN, "Token is empty");
            }
            return;
        }
        // The price is kept in MFAppInfo before the order request, for code that reads it later in
        // the purchase.
        MFAppInfo.PRODUCT_PRICE = gPrice;
        // The server first creates an order for the item. Only then does GPBridgeActivity start
        // the store flow, receiving the SKU and the server order id as extraData.
        ApiService.getGpOrder(itemId,mfToken,gtag,new ApiCallback<BaseResponse<GPOrder>>(){

            @Override
            public void onSuccess(Response<BaseResponse<GPOrder>> response) {
                if (response.body() == null || response.body().getData() == null) {
                    // Order-creation results call the callback argument directly rather than
                    // through handler, so they run on the API callback's thread.
                    callback.onFailed(1, "Create order failed");
                    return;
                }
                Intent intent = new Intent(context, GPBridgeActivity.class);
                // SINGLE_TOP reuses the bridge activity if it is already on top, instead of
                // stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sku", itemId);
                intent.putExtra("extraData", response.body().getData().order_id);
                context.startActivity(intent);

            }

            @Override
            public void onFailed(Call<BaseResponse<GPOrder>> call, Throwable t) {
                MLog.e("PAY_GET_ORDER", t.getMessage());
                callback.onFailed(MPaymentCallback.ERROR_CREATE_ORDER, t.getMessage());
            }
        });
    }

    /**
     * 用户登录
     * @param activity 上下文
     */
    public void login(final Activity activity,MLoginCallback loginCallback) {
        if(loginCallback != null){
            MF.loginCallback = loginCallback;
        }
        // Non-silent mode makes every fallback in autoLogin open the login screen.
        silence = false;
        autoLogin(activity);
    }

    /**
     * 开启游客登录
     * @param activity 上下文
     * @param loginCallback 登录回调
     */
    public void loginSilent(final Activity activity, MLoginCallback loginCallback) {
        MF.loginCallback = loginCallback;
        silence = true;
        autoLogin(activity);
    }

    /**
     * 自动登录
     *
     * @param activity 上下文
     */
    public static void autoLogin(final Activity activity) {
        // A pending notice stops this login attempt. The notice dialog is shown and this call
        // sends no login result of its own.
        if (!MFAppInfo.noticeContent.isEmpty() && MFAppInfo.needNotice) {
            showNoticeDialog(activity);
            return;
        }
        final String token = ECache.get(activity).getAsString("mfToken");
        if (token != null) {
            // Sends the cached token to the server, which answers with the player data.
            ApiService.autoLogin(activity, token, new ApiCallback<BaseResponse<AutoLogin>>() {
                @Override
                public void onSuccess(Response<BaseResponse<AutoLogin>> response) {
                    //登录成功 Event
                    try {
                        // The response data becomes a map so its signature can be replaced. The
                        // token is added, a new signature is computed by Crypto.MakeSignature4,
                        // and the whole map goes to loginSuccess as JSON.
                        Map<String, Object> map = Object2map.objectToMap(response.body().getData());
                        // A null map, or any exception in this block, ends the call without a
                        // login result for the game.
                        if(map == null){
                            return;
                        }
                        // Removing the key first means the map passed to MakeSignature4 holds the
                        // data fields and the token, but no signature.
                        map.remove("signature");
                        map.put("token", token);
                        String signature = Crypto.MakeSignature4(map);
                        map.put("signature", signature);
                        loginSuccess(JSON.toJSONString(map));
                        //自动登录成功
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Call<BaseResponse<AutoLogin>> call, Throwable t) {
                    MLog.e("Auto login failure");
                    //自动登录失败，进行游客登录或打开登录界面
                    if (silence) {
                        visitorLogin(activity);
                    } else {
                        openLogin(activity);
                    }
                }
            });
        } else {
            // With no cached token, as after logout or on first launch, the same fallback runs
            // without any request.
            MLog.w("Token is null");
            if (silence) {
                visitorLogin(activity);
            } else {
                openLogin(activity);
            }

        }
    }

    /**
     * 更新用户信息
     * @param sid   区服id
     * @param sName 区服名称
     * @param role  角色名称
     */
    public void updateUserInfo(String sid, String sName, String role) {
        // Only stored here. openFeedback reads sName and role when cs_ctrl is not "0".
        MFAppInfo.sId = sid;
        MFAppInfo.sName = sName;
        MFAppInfo.role = role;
    }

    /**
     * 公告窗口
     * @param activity 上下文
     */
    private static void showNoticeDialog(Activity activity) {
        final MFNoticeDialog noticeDialog = new MFNoticeDialog(activity);
        noticeDialog.show();
    }

    /**
     * 游客登录
     * @param activity 上下文
     */
    private static void visitorLogin(final Activity activity) {
        // Asks the server for a visitor account, stores its token and runs autoLogin again. That
        // second run finds the token and logs in with it.
        ApiService.visitorLogin(new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                if (response == null
                        || response.body() == null
                        || response.body().getData() == null) {
                    MF.loginFailed(304, "Results is null");
                    return;
                }
                ECache.get(activity).put("mfToken", response.body().getData().token);
                // The sign-up event fires only when new_ is 1.
                if (response.body().getData().new_ == 1) {
                    EventInApp.signUpEvent(activity);
                }
                autoLogin(activity);
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable t) {
                // Both failure paths report code 304 through loginFailed, which reaches
                // loginCallback.onFailed via handler.
                MF.loginFailed(304, "Visitor login failure");
            }
        });
    }

    /**
     * 打开登录界面
     * @param context 上下文
     */
    public static void openLogin(Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.putExtra("V", 101);
        context.startActivity(intent);
    }

    /**
     * 登录失败事件返回
     */
    public static void loginFailed(int code, String msg) {
        // Public entry for other SDK classes to report login results. If eventListener is null,
        // the call does nothing.
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, FAILED, code, msg);
        }
    }

    /**
     * 登录成功事件返回
     */
    public static void loginSuccess(String params) {
        if (eventListener != null) {
            eventListener.onEvent(LOGIN, SUCCESS, 0, params);
        }
    }

    /**
     * 注销
     *
     * @param callback 监听
     */
    public void logout(MLogoutCallback callback) {
        // The LOGOUT event always carries SUCCESS. handler clears the session before calling this
        // callback.
        logoutCallback = callback;
        hideFloatButton();
        if (eventListener != null) {
            eventListener.onEvent(LOGOUT, SUCCESS, 0, "Success");
        }
    }


    /**
     * 隐藏虚拟按键
     *
     * @param context 上下文
     */
    public static void hideNav(Context context) {
        // Any exception, including a context that is not an Activity, is caught and ignored, and
        // the window is then left unchanged.
        try {
            int uiFlags;
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KITKAT on. Newer devices get bars that
            // reappear on swipe and hide again; older ones get SYSTEM_UI_FLAG_LOW_PROFILE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception e) {
        }
    }

    /**
     * 上伟的事件
     * @param context  上下文
     * @param name event名称
     */
    public void logEvent(Context context,String name){
        // The shorter overloads default success to true. All four end in EventInApp.logEvent,
        // which casts the context to Activity.
        logEvent(context,name,true);
    }
    /**
     * 上伟的事件
     *
     * @param context   上下文
     * @param eventName event名称
     * @param success   是否成功
     */
    public void logEvent(Context context, String eventName, boolean success) {
        EventInApp.logEvent((Activity) context, eventName, success);
    }

    /**
     * 上伟的事件
     *
     * @param context   上下文
     * @param eventName event名称
     * @param sum       金额
     */
    public void logEvent(Context context, String eventName, int sum){
        logEvent(context,eventName,sum,true);
    }
    /**
     * 上伟的事件
     *
     * @param context   上下文
     * @param eventName event名称
     * @param sum       金额
     * @param success   是否成功
     */
    public void logEvent(Context context, String eventName, int sum, boolean success) {
        EventInApp.logEvent((Activity) context, eventName, sum, success);
    }

    /**
     * 设置Log
     * @param logEnable Log
     */
    public void setLogEnable(boolean logEnable){
        // One switch turns logging on or off in MLog, GameAnalytics, AppsFlyer and the Facebook
        // SDK.
        MLog.init(logEnable);
        //GameAnalytics
        GameAnalytics.setEnabledInfoLog(logEnable);
        GameAnalytics.setEnabledVerboseLog(logEnable);
        //AppsFlyer Log
        AppsFlyerLib.getInstance().setDebugLog(logEnable);

        //FaceBook Log
        FacebookSdk.setIsDebugEnabled(logEnable);
        // These Facebook logging behaviors are added whatever logEnable is; only setIsDebugEnabled
        // follows the flag.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }
    /**
     * 设置登陆页面背景
     * @param loginBackground 背景图片服务器url
     */
    public void setLoginBackground(String loginBackground){
        // A null or empty value is ignored and the value already in MFAppInfo stays. The other
        // login-page setters below follow the same rule.
        if(loginBackground == null || loginBackground.isEmpty()){
            return;
        }
        MFAppInfo.mfLoginBackground = loginBackground;

    }

    /**
     * 设置登陆页面Logo
     * @param loginLogo logo图片服务器url
     */
    public void setLoginLogo(String loginLogo){
        if(loginLogo == null || loginLogo.isEmpty()){
            return;
        }
        MFAppInfo.mfLoginLogo = loginLogo;
    }

    /**
     * 设置登陆按钮Logo
     */
    public void setLoginButtonLogo(String loginButtonLogo){
        if(loginButtonLogo == null || loginButtonLogo.isEmpty()){
            return;
        }
        MFAppInfo.mfLoginButtonLogo = loginButtonLogo;
    }

    /**
     * 设置按钮提示文字
     * @param buttonText 按钮文字
     */
    public void setLoginButtonText(String buttonText){
        if(buttonText == null || buttonText.isEmpty()){
            return;
        }
        MFAppInfo.mfLoginButtonText = buttonText;
    }

    /**
     * Cs
     */

    public static void openFeedback() {
        // Uses the static mActivity, so MFInit or onResume must have run first. An empty support
        // URL from init shows a localized warning instead.
        if (MFAppInfo.customerUrl.isEmpty()) {
            String msg = AndroidUtil.getStringResource(mActivity, "warn_notice");
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            String token = ECache.get(mActivity).getAsString("mfToken");
            Intent intent = new Intent(mActivity, MFActivity.class);
            // With cs_ctrl "0" the page gets app id and token; otherwise it gets app name, server,
            // role and user, with no token; server, role and user name are URL-encoded.
            if ("0".equals(MFAppInfo.cs_ctrl)) {
                intent.putExtra("V", 107);
                intent.putExtra("R", MFAppInfo.customerUrl + "?app_id=" + MFAppInfo.appId + "&token=" + token + "&device_type=0");
            } else {
                // Example: with role empty and userName "player1", role_name becomes "player1".
                // With sName empty, server_name falls back to the app id.
                String role_name = MFAppInfo.role.isEmpty() ? MFAppInfo.userName : MFAppInfo.role;
                String server_name = MFAppInfo.sName.isEmpty() ? MFAppInfo.appId : MFAppInfo.sName;
                intent.putExtra("V", 107);
                intent.putExtra("R", MFAppInfo.customerUrl + "?app_id=" + MFAppInfo.appId
                        + "&app_name=" + AndroidUtil.getAppName(mActivity)
                        + "&sname=" + Uri.encode(server_name)
                        + "&role=" + Uri.encode(role_name)
                        + "&uid=" + MFAppInfo.UID
                        + "&username=" + Uri.encode(MFAppInfo.userName));
            }
            // SINGLE_TOP reuses MFActivity if it is already on top instead of opening another
            // copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 用户中心
     */
    public static void openUserCenter() {
        FloatManager.getInstance().openUserCenter();
    }


    /**
     * GameHub
     */
    public static void openGameHub() {
        FloatManager.getInstance().openGameHub();
    }


    /**
     * Evaluate
     *
     * @param context 上下文
     */
    public static void evaluateByStore(Context context, String packageName) {

        // assess_ctrl "0", which is also the default when init did not send it, makes this call do
        // nothing.
        if (MFAppInfo.assess_ctrl.equals("0")) return;

        try {
            String pn;
            if (packageName == null || packageName.isEmpty()) {
                pn = context.getPackageName();
            } else {
                pn = packageName;
            }
            // A market URI with the store package set targets the Play Store app. If it is
            // missing, startActivity throws and the catch only prints the stack trace.
            Uri uri = Uri.parse("market://details?id=" + pn);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the Application, start
            // the store page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ================================================Float================================================
     */
    public void showFloatButton(Context context) {
        FloatManager.getInstance().show(context);
    }

    public void hideFloatButton() {
        FloatManager.getInstance().hide();
    }


    /**
     * 评价对话框
     */

    public void showEvaluationDialog(Context context, String title, String subTitle, String buttonConfirm, String buttonCancel, final OnEvaluationDialogClickListener onEvaluationDialogClickListener) {

        // Runs the same init and login checks as googleBilling. When ratings are switched off, the
        // listener hears about it through onUnopened.
        if (mActivity == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(MFAppInfo.UID)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (MFAppInfo.assess_ctrl.equals("0")) {
            onEvaluationDialogClickListener.onUnopened();
            return;
        }
        EvaluationDialog evaluationDialog = new EvaluationDialog(context, title, subTitle, buttonConfirm, buttonCancel, onEvaluationDialogClickListener);
        evaluationDialog.show();
    }

    /**
     * JoinGroup
     *
     * @param context 上下文
     * @param type 群组类型
     */
    public void openGroupPage(Context context, GroupType type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        switch (type) {
            case facebook:
                // Uses the Facebook app's page link when that package is installed, otherwise the
                // page URL. Both values come from manifest meta-data.
                List<String> packageNames = new ArrayList<>(1);
                packageNames.add("com.facebook.katana");
                if(AndroidUtil.searchPackageName(context, packageNames)){
                    intent.setData(Uri.parse("fb://page/" + AndroidUtil.getMetaData(context, "com.facebook.PAGE_ID")));
                }else{
                    intent.setData(Uri.parse(AndroidUtil.getMetaData(context, "com.facebook.PAGE_URL")));
                }
                break;
            case discord:
                intent.setData(Uri.parse(AndroidUtil.getMetaData(context, "com.discord.PAGE_URL")));
                break;
            default:
        }
        context.startActivity(intent);
    }
    /**
     * ================================================SDK Life================================================
     */
    public void onResume(Context context) {
        // Makes the resumed activity the one later static calls use, then starts purchase polling.
        // onPause must run before the next onResume so the earlier timer can still be cancelled.
        EventInApp.getTenjin(context).connect();
        mActivity = (Activity) context;
        loopRequestPurchases(mActivity);
    }

    public void onPause(Context context) {
        // Cancels the timer, so no purchase queries run while the game is paused.
        stopLoopPurchases();
    }

    public void mfSetCachedataWithCacheId(String cacheId, String key, String value, MPushDataCallback mPushDataCallback) {
        // androidId is filled by appInit, and appId by appInit or MFInit, so these checks stand
        // for missing setup. Both failures report MPushDataCallback.ERROR.
        if (MFAppInfo.androidId == null || MFAppInfo.androidId.isEmpty()) {
            mPushDataCallback.onFailure(MPushDataCallback.ERROR, "Call appInit first");
            return;
        }
        if (MFAppInfo.appId == null || MFAppInfo.appId.isEmpty()) {
            mPushDataCallback.onFailure(MPushDataCallback.ERROR, "Call MFInit first");
            return;
        }
        ApiService.pushGameData(cacheId, key, value, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Only message code 10010 counts as success. Any other code, together with its
                // message, goes to onFailure.
                if (response.body().getMessageCode() == 10010) {
                    mPushDataCallback.onSuccess();
                } else {
                    mPushDataCallback.onFailure(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse> call, Throwable t) {
                mPushDataCallback.onFailure(MPushDataCallback.ERROR, t.getMessage());
            }
        });
    }

    public void mfGetCacheDataWithQuery(String cacheId, String key, int sort, MFSort nextMFSort, MPullDataCallback mPullDataCallback) {
        if (MFAppInfo.androidId == null || MFAppInfo.androidId.isEmpty()) {
            mPullDataCallback.onFailure(MPullDataCallback.ERROR, "Call appInit first");
            return;
        }
        if (MFAppInfo.appId == null || MFAppInfo.appId.isEmpty()) {
            mPullDataCallback.onFailure(MPullDataCallback.ERROR, "Call MFInit first");
            return;
        }

        ApiService.pullGameData(cacheId, key, sort, nextMFSort, new ApiCallback<BaseResponse<GameCacheData>>() {
            @Override
            public void onSuccess(Response<BaseResponse<GameCacheData>> response) {
                // Only message code 10020 counts as success. In that case the data's more flag and
                // its items go to onSuccess.
                if (response.body().getMessageCode() == 10020) {
                    mPullDataCallback.onSuccess(response.body().getData().getMore(), response.body().getData().getData());
                } else {
                    mPullDataCallback.onFailure(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<GameCacheData>> call, Throwable t) {
                mPullDataCallback.onFailure(MPullDataCallback.ERROR, t.getMessage());
            }
        });
    }

    /**
     * 分享文档
     * @param activity 上下文
     * @param text 内容
     * @param mShareCallback 回调
     */
    public void shareTextToLine(Activity activity, String text, MShareCallback mShareCallback){
        shareCallback = mShareCallback;
        String url = null;
        try {
            // Form encoding turns "hi there" into "hi+there". Java always supports UTF-8, so the
            // catch does not run in practice.
            url = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("https://line.me/R/share?text=" + url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The result arrives in the host's onActivityResult, which has to forward it to
        // shareResults for the callback to fire.
        activity.startActivityForResult(intent,SHARE_LINE_REQUEST_CODE);
    }

    /**
     * 分享图片到LINE
     * @param activity 上下文
     * @param uri 资源ID
     * @param mShareCallback 回调
     */
    public void shareImageToLine(Activity activity, Uri uri, MShareCallback mShareCallback){
        shareCallback = mShareCallback;
        int sdkVersion = Build.VERSION.SDK_INT;
        String filePath;
        // From KITKAT on, the path comes from getFilePathFromUri. Older versions read it straight
        // from the content provider's data column.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            //SDK 19
            // 如果SDK版本大于18，才进行调用 getFilePathFromUri
            filePath = FileUtils.getFilePathFromUri(activity, uri);
        } else {
            filePath = FileUtils.getDataColumn(activity,uri,null, null);
        }
        Uri imgPath = Uri.parse("https://line.me/R/share?image=" + filePath);
        Intent intent = new Intent("android.intent.action.VIEW", imgPath);
        activity.startActivityForResult(intent,SHARE_LINE_REQUEST_CODE);
    }

    /**
     * 分享图片到FB
     * @param activity 上下文
     * @param uri 图片Uri
     * @param shareCallback 回调
     */
    public void shareImageToFacebook(Activity activity, Uri uri, MShareCallback shareCallback){
        this.shareCallback = shareCallback;
        try {
            // If the bitmap can't be read, the callback gets the failure.
            Bitmap image = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            // Delegates to the Bitmap overload, which sets shareCallback again to the same object.
            shareImageToFacebook(activity,image,shareCallback);
        } catch (IOException e) {
            e.printStackTrace();
            shareCallback.onFailure(e.getMessage());
        }
    }

    /**
     * 分享图片到FB
     * @param activity 上下文
     * @param bitmap Bitmap
     * @param mShareCallback 回调
     */
    public void shareImageToFacebook(Activity activity, Bitmap bitmap, MShareCallback mShareCallback){
        shareCallback = mShareCallback;
        // A new CallbackManager for each share; shareResults sends non-LINE results to the latest
        // one, and drops them if no Facebook share ran.
        callbackManager = CallbackManager.Factory.create();
        // The bitmap becomes the single photo of the share content.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // Mode.AUTOMATIC lets the Facebook SDK choose between the native app and the web dialog.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // These calls use the callback passed to this method, not the shareCallback field,
                // so a later share does not redirect them.
                mShareCallback.onSuccess();
            }

            @Override
            public void onCancel() {
                mShareCallback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                mShareCallback.onFailure(error.getMessage());
            }
        });
    }

    /**
     * 分享回调
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data Intent
     */
    public void shareResults(int requestCode, int resultCode, Intent data){
        if(shareCallback == null){
            MLog.e("SHARE","ShareCallback is null");
            return;
        }
        // Any result with the LINE request code is reported as success, whatever resultCode says.
        if(requestCode ==  SHARE_LINE_REQUEST_CODE){
            //LINE 回调
            shareCallback.onSuccess();
        }else if (callbackManager != null){
            //FACEBOOK回调
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 创建商品的循环侦听
     * @param activity 上下文
     */
    private void loopRequestPurchases(final Activity activity) {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the UI thread.
                BillingManagerNew.getInstance(activity).queryPurchases();
            }
        };

        mTimer.schedule(mTimerTask,DELAY,PERIOD);

    }

    /**
     * 停止
     */
    private void stopLoopPurchases(){
        // mTimer is null only before the first onResume. Cancelling the Timer also drops its
        // scheduled task.
        if(mTimer!= null)
            mTimer.cancel();
    }

    /**
     * 商品列表
     */
    public interface OnSkuPriceInfoCallback {
        /**
         * Receives one SKU id to formatted price entry for each product the store returned.
         */
        void onSuccess(Map<String,String> skuMap);

        /**
         * Called with the billing debug message when the price query does not return OK.
         */
        void onField(Throwable t);
    }
}

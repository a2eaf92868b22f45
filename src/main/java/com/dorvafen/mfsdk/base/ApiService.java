/*
 * Sends the SDK's HTTP requests: login and sign-up, store order creation and payment notification,
 * error logs, analytics events and game data storage. Most methods copy their arguments into a
 * map, sign it with Crypto.MakeSignature2, and pass the same values plus the signature to an
 * ApiInterface method built by RetrofitClient. The call is then enqueued, so the result arrives
 * later in the caller's callback. The login and order methods first show the shared MF progress
 * dialog, while notifyGp2 builds its own OkHttp request. Request fields come from the static
 * MFAppInfo, so appId and the device ids must be set before these calls.
 */
package com.dorvafen.mfsdk.base;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.client.ApiInterface;
import com.dorvafen.mfsdk.client.ApiStringCallback;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.client.logging.Level;
import com.dorvafen.mfsdk.client.logging.LoggingInterceptor;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.tools.AppInfo;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.MLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiService {
    /**
     * Logs full request and response bodies at Android INFO level; only the client that notifyGp2
     * builds uses it.
     */
    private static LoggingInterceptor httpLoggingInterceptor = new LoggingInterceptor.Builder()
            .loggable(true)
            .setLevel(Level.BODY)
            .log(android.util.Log.INFO)
            .request("Request")
            .response("Response")
            .build();


    /**
     * Shows the dialog only when one has been set on MF. Nothing in this class hides it again.
     */
    public static void showProgress() {
        if (MF.mProgressDialog != null)
            MF.mProgressDialog.show();
    }

    //========================================登录接口===========================================
    public static void init(Context context, final ApiCallback<BaseResponse<Init>> apiCallback) {
        // Sends the app id, device type "0", the app version from AppInfo and the SDK version.
        // Unlike the other requests, no signature is attached.
        showProgress();
        Call<BaseResponse<Init>> call =
                RetrofitClient.getInstance().create(ApiInterface.class)
                        .init(MFAppInfo.appId, "0", new AppInfo(context).getAppVersion(), MFAppInfo.SDK_VERSION);
        call.enqueue(apiCallback);
    }

    public static void visitorLogin(final ApiCallback<BaseResponse<Register>> apiCallback) {
        showProgress();
        // The signed map holds exactly the three values passed to visitorLogin, under the server's
        // field names.
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        map.put("device_id", MFAppInfo.androidId);
        map.put("uaid", MFAppInfo.advId);

        Call<BaseResponse<Register>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .visitorLogin(MFAppInfo.appId, MFAppInfo.androidId, MFAppInfo.advId, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void autoLogin(Context context, String token, final ApiCallback<BaseResponse<AutoLogin>> apiCallback) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("dv_id", MFAppInfo.androidId);
        map.put("uaid", MFAppInfo.advId);
        // Read from the local cache under the FCM_TOKEN key. It is sent with the request but left
        // out of the signed map.
        String fcm_token = ECache.get(context).getAsString(MFAppInfo.FCM_TOKEN);

        Call<BaseResponse<AutoLogin>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .autoLogin(token, MFAppInfo.androidId, MFAppInfo.advId, Crypto.MakeSignature2(map), fcm_token);
        call.enqueue(apiCallback);
    }

    public static void googleLogin(String account, String email, String name, final ApiCallback<BaseResponse<Register>> apiCallback) {
        showProgress();
        // Device type is fixed at "0" both in the signature and in the request. The map keys match
        // the request fields one to one.
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("device_type", "0");
        map.put("email", email);
        map.put("name", name);
        map.put("app_id", MFAppInfo.appId);
        map.put("uaid", MFAppInfo.advId);

        Call<BaseResponse<Register>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .googleLogin(account, "0", email, name, MFAppInfo.appId, MFAppInfo.advId, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void facebookLogin(String account, String email, String name, final ApiCallback<BaseResponse<Register>> apiCallback) {
        showProgress();
        // Same fields, fixed device type and signature as googleLogin; only the endpoint differs.
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("device_type", "0");
        map.put("email", email);
        map.put("name", name);
        map.put("app_id", MFAppInfo.appId);
        map.put("uaid", MFAppInfo.advId);

        Call<BaseResponse<Register>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .facebookLogin(account, "0", email, name, MFAppInfo.appId, MFAppInfo.advId, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void dorvaFenLogin(String account, String password, final ApiCallback<BaseResponse<Register>> apiCallback) {
        showProgress();
        // Signs the app id, account and password; the password goes into the request exactly as
        // given.
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        map.put("account", account);
        map.put("password", password);

        Call<BaseResponse<Register>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .dorvaFenLogin(MFAppInfo.appId, account, password, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void signUp(String account, String password, String confirm_password,
                              String email, final ApiCallback<BaseResponse<Register>> apiCallback) {
        showProgress();
        // Both password fields, the email, the device id and the advertising id are signed and
        // sent as given.
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        map.put("account", account);
        map.put("password", password);
        map.put("confirm_password", confirm_password);
        map.put("email", email);
        map.put("device_id", MFAppInfo.androidId);
        map.put("uaid", MFAppInfo.advId);

        Call<BaseResponse<Register>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .signUp(MFAppInfo.appId, account, password, confirm_password, email, MFAppInfo.androidId, MFAppInfo.advId, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void resetPassword(String email, final ApiCallback<BaseResponse> apiCallback) {
        showProgress();
        // Only the email is signed, and the response is an untyped BaseResponse.
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);

        Call<BaseResponse> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .resetPassword(email, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void getGpOrder(String productId, String originOrderId, String extInfo, ApiCallback<BaseResponse<GPOrder>> apiCallback) {
        showProgress();
        // Sends MFAppInfo.UID as uuid and the originOrderId argument under the token field; device
        // type is fixed at "0".
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", MFAppInfo.UID);
        map.put("product_id", productId);
        map.put("device_type", "0");
        map.put("app_id", MFAppInfo.appId);
        map.put("token", originOrderId);
        map.put("extInfo", extInfo);

        Call<BaseResponse<GPOrder>> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .gpOrder(MFAppInfo.UID, productId, "0", MFAppInfo.appId,
                        originOrderId, extInfo, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    //GP通知后台付款成功
    public static void notifyGp(String originalJson, String signatures, String order_id, Callback<String> called) {
        // Signs the purchase JSON, its signature, the order id, the SDK version under key "s" and
        // the app id. The reply is read as a plain string, and no progress dialog is shown.
        Map<String, Object> map = new HashMap<>();
        map.put("originalJson", originalJson);
        map.put("signatures", signatures);
        map.put("order_id", order_id);
        map.put("s", MFAppInfo.SDK_VERSION);
        map.put("app_id", MFAppInfo.appId);
        Call<String> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .notifyGp(originalJson, signatures, order_id, MFAppInfo.SDK_VERSION, MFAppInfo.appId, Crypto.MakeSignature2(map));
        call.enqueue(called);
    }

    //GP通知后台付款成功
    public static void notifyGp2(String originalJson, String signatures, String order_id, okhttp3.Callback apiCallback) {
        // Builds a fresh OkHttp client with the body-level logging interceptor on each call,
        // bypassing Retrofit.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();

        Map<String, Object> map = new HashMap<>();
        map.put("originalJson", originalJson);
        map.put("signatures", signatures);
        map.put("order_id", order_id);
        map.put("s", MFAppInfo.SDK_VERSION);
        map.put("app_id", MFAppInfo.appId);
        // The form fields mirror the signed map one to one, with the signature added as "sign".
        // The form is posted to the GooglePlay notify path under RetrofitClient.baseUrl.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("originalJson", originalJson);
        formBodyBuilder.add("signatures", signatures);
        formBodyBuilder.add("order_id", order_id);
        formBodyBuilder.add("s", MFAppInfo.SDK_VERSION);
        formBodyBuilder.add("app_id", MFAppInfo.appId);
        formBodyBuilder.add("sign", Crypto.MakeSignature2(map));
        Request request = new Request.Builder()
                .post(formBodyBuilder.build())
                .url(RetrofitClient.baseUrl + "/rest/v2/pay/notify/GooglePlay")
                .build();
        okhttp3.Call call = okHttpClient.newCall(request);
        // The raw okhttp3 callback receives the response; no BaseResponse parsing happens here.
        call.enqueue(apiCallback);
    }

    public static void uploadLog(String originalJson, String signatures, String order_id, long time, String error_detail, final ApiCallback<BaseResponse> apiCallback) {
        Map<String, Object> map = new HashMap<>();
        // time is epoch milliseconds and is formatted in the device's default time zone. For
        // example, 0 becomes "1970-01-01 00:00:00" only on a device set to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        map.put("originalJson", originalJson);
        map.put("signatures", signatures);
        map.put("order_id", order_id);
        map.put("error_detail", error_detail);
        map.put("s", MFAppInfo.SDK_VERSION);
        // The same time value is formatted once for the signature and once for the request, so
        // both strings match.
        map.put("occured_time", sdf.format(new Date(time)));
        map.put("app_id", MFAppInfo.appId);
        Call<BaseResponse> call = RetrofitClient.getInstance().create(ApiInterface.class)
                .uploadLog(originalJson, signatures, order_id, error_detail, sdf.format(new Date(time)),
                        MFAppInfo.SDK_VERSION, MFAppInfo.appId, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    //========================================登录接口===========================================

    //========================================公共接口===========================================
    public static void simpleEventLog(String event_type) {
        // Fire-and-forget: it signs the app id and event name, logs the reply body and ignores
        // failures.
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        map.put("event_name", event_type);
        Call<String> call = RetrofitClient.getInstance().create(ApiInterface.class).simpleEventLog(MFAppInfo.appId, event_type, Crypto.MakeSignature2(map));
        call.enqueue(new ApiStringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                MLog.i(response.body());
            }

            @Override
            public void onFailed(Call<String> call, Throwable t) {
            }
        });
    }

    public static void eventLog(String event, Map<String, Object> otherData) {

        // otherData is serialized into one JSON string, and the signature covers that string under
        // "data" rather than the individual entries.
        JSONObject object = new JSONObject(otherData);
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("event", event);
        signMap.put("data", object.toJSONString());

        Call<BaseResponse> call = RetrofitClient.getInstance().create(ApiInterface.class).
                eventLog(event, object.toJSONString(), Crypto.MakeSignature2(signMap));
        // Only logs the server message or the error; the caller receives no result.
        call.enqueue(new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                if (response.body() != null)
                    MLog.i(response.body().getMessage());
            }

            @Override
            public void onFailed(Call<BaseResponse> call, Throwable t) {
                if (t != null)
                    MLog.e(t.getMessage());
            }
        });
    }

    //========================================公共接口===========================================

    public static void pushGameData(String uidString, String key, String data, final ApiCallback<BaseResponse> apiCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        // Falls back to the device id when uidString is null or empty, in both the signed map and
        // the request. For example, "" sends MFAppInfo.androidId.
        map.put("device_id", (uidString == null || uidString.isEmpty()) ? MFAppInfo.androidId : uidString);
        map.put("cache_id", key);
        map.put("data", data);
        Call<BaseResponse> call = RetrofitClient.getInstance().create(ApiInterface.class).pushGameData(MFAppInfo.appId, (uidString == null || uidString.isEmpty()) ? MFAppInfo.androidId : uidString, key, data, Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }

    public static void pullGameData(String uidString, String query, int page, MFSort sort, final ApiCallback<BaseResponse<GameCacheData>> apiCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFAppInfo.appId);
        map.put("device_id", (uidString == null || uidString.isEmpty()) ? MFAppInfo.androidId : uidString);
        map.put("query", query);
        map.put("page", page);
        // Page size is fixed at 20 in both the map and the request. sort is sent in its toString
        // form, so a null sort throws before any request is made.
        map.put("size", 20);
        map.put("sort", sort.toString());
        Call<BaseResponse<GameCacheData>> call = RetrofitClient.getInstance().create(ApiInterface.class).pullGameData(MFAppInfo.appId, (uidString == null || uidString.isEmpty()) ? MFAppInfo.androidId : uidString, query, page, 20, sort.toString(), Crypto.MakeSignature2(map));
        call.enqueue(apiCallback);
    }
}

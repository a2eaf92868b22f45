/*
 * Declares the SDK server's form-encoded POST endpoints for Retrofit, which turns each method into
 * an HTTP call against the base URL of the RetrofitClient that creates it. Each argument is sent
 * as one form field named by its @Field annotation. Most calls return a BaseResponse that is
 * parsed by the FastJson converter and handled through ApiCallback. A few return a raw String and
 * are handled through ApiStringCallback instead. Most methods take a signature field built by the
 * caller. The event log methods name their field sign rather than signature.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.GameCacheData;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Api
 */
public interface ApiInterface {

    /** init
     * http://127.0.0.1:9000/rest/v2/init */
    @FormUrlEncoded
    @POST("/rest/v2/init")
    Call<BaseResponse<Init>> init(@Field("app_id") String app_id, @Field("device_type") String device_type,
                                  @Field("version") String version, @Field("sdk_version") String sdk_version);

    /** auto_login
     * http://127.0.0.1:9000/rest/v2/?token=xxxx&dv_id=xxxx&uaid=xxx&signature=xxx */
    @FormUrlEncoded
    @POST("/rest/v2/")
    Call<BaseResponse<AutoLogin>> autoLogin(@Field("token") String token, @Field("dv_id") String dv_id,
                                            @Field("uaid") String uaid, @Field("signature") String signature,
                                            @Field("fcm_token") String fcm_token);

    /** visitor_login
     * http://127.0.0.1:9000/rest/v2/passport/try?app_id=1&device_id=App_Data.Android_id&uaid=test&signature=signature*/
    @FormUrlEncoded
    @POST("/rest/v2/passport/try")
    Call<BaseResponse<Register>> visitorLogin(@Field("app_id") String app_id, @Field("device_id") String device_id,
                                              @Field("uaid") String uaid, @Field("signature") String signature);

    /** facebook_login */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_facebook")
    Call<BaseResponse<Register>> facebookLogin(@Field("account") String account, @Field("device_type") String device_type,
                                               @Field("email") String email, @Field("name") String name,
                                               @Field("app_id") String app_id, @Field("uaid") String uaid,
                                               @Field("signature") String signature);

    /** google_login */
    @FormUrlEncoded
    @POST("/rest/v2/passport/login_google")
    Call<BaseResponse<Register>> googleLogin(@Field("account") String account, @Field("device_type") String device_type,
                                             @Field("email") String email, @Field("name") String name,
                                             @Field("app_id") String app_id, @Field("uaid") String uaid,
                                             @Field("signature") String signature);

    /** signup */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signup")
    Call<BaseResponse<Register>> signUp(@Field("app_id") String app_id, @Field("account") String account,
                                        @Field("password") String password, @Field("confirm_password") String confirm_password,
                                        @Field("email") String email, @Field("device_id") String device_id,
                                        @Field("uaid") String uaid, @Field("signature") String signature);

    /** signin */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<String> login(@Field("app_id") String app_id, @Field("account") String account,
                       @Field("password") String password, @Field("signature") String signature);

    /**
     * Posts to the same signin path and fields as login, but parses the reply into
     * BaseResponse<Register> instead of a raw String. This means it can go through ApiCallback,
     * which applies the status and signature checks.
     */
    @FormUrlEncoded
    @POST("/rest/v2/passport/signin")
    Call<BaseResponse<Register>> dorvaFenLogin(@Field("app_id") String app_id, @Field("account") String account,
                       @Field("password") String password, @Field("signature") String signature);

    /** reset
     * http://127.0.0.1:9000/rest/v2/passport/reset?email=test_email&signature=signature */
    @FormUrlEncoded
    @POST("/rest/v2/passport/reset")
    Call<BaseResponse> resetPassword(@Field("email") String email, @Field("signature") String signature);

    /** eventLog */
    @FormUrlEncoded
    @POST("/api/v1/service/event")
    Call<BaseResponse> eventLog(@Field("event") String event, @Field("data") String data, @Field("sign") String sign);

    /** simpleEventLog */
    @FormUrlEncoded
    @POST("/api/v1/service/event")
    Call<String> simpleEventLog(@Field("app_id") String app_id, @Field("event") String event, @Field("sign") String sign);

    /** getGPOrder */
    @FormUrlEncoded
    @POST("/rest/v2/order/create")
    Call<BaseResponse<GPOrder>> gpOrder(@Field("uuid") String uuid, @Field("product_id") String product_id,
                                        @Field("device_type") String device_type, @Field("app_id") String app_id,
                                        @Field("token") String token, @Field("extInfo") String extInfo,
                                        @Field("signature") String signature);

    /** notify_gp */
    @FormUrlEncoded
    @POST("/rest/v2/pay/notify/GooglePlay")
    Call<String> notifyGp(@Field("originalJson") String originalJson, @Field("signatures") String signatures,
                          @Field("order_id") String order_id, @Field("s") String s, @Field("app_id") String app_id,
                          @Field("signature") String signature);

    /** uploadLog */
    @FormUrlEncoded
    @POST("/rest/v2/log/android")
    Call<BaseResponse> uploadLog(@Field("originalJson") String originalJson, @Field("signatures") String signatures,
                          @Field("order_id") String order_id, @Field("error_detail") String error_detail,
                          @Field("occured_time") String occured_time, @Field("s") String s, @Field("app_id") String app_id,
                          @Field("signature") String signature);

    /**
     * Reads cached game data for an app and device. Query, sort, page and page size pass through
     * unchanged as form fields. The Java parameter num is sent under the field name size, and both
     * int values are sent as their decimal text.
     */
    @FormUrlEncoded
    @POST("/rest/v2/client/cache/get")
    Call<BaseResponse<GameCacheData>> pullGameData(@Field("app_id") String app_id, @Field("device_id") String device_id,
                                          @Field("query") String query, @Field("page") int page,
                                          @Field("size") int num, @Field("sort") String sort, @Field("signature") String signature);

    /**
     * Writes one cache entry, identified by cache_id, as a string. Only the untyped BaseResponse
     * comes back, so the caller gets status and message but no typed payload.
     */
    @FormUrlEncoded
    @POST("/rest/v2/client/cache/set")
    Call<BaseResponse> pushGameData(@Field("app_id") String app_id, @Field("device_id") String device_id,
                                           @Field("cache_id") String cache_id, @Field("data") String data,
                                           @Field("signature") String signature);


}

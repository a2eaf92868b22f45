/*
 * Builds a configured Retrofit instance with an OkHttp client that adds a token interceptor, a
 * logging interceptor, a disk cache and FastJson conversion. Callers use create() to get
 * ApiInterface proxies from it. One lazily built instance serves the default base URL, and the
 * other getInstance overloads build a fresh client on each call. mContext must be set before the
 * first construction, because the cache directory is resolved from it.
 */
package com.dorvafen.mfsdk.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.mfsdk.client.converter.FastJsonConverterFactory;
import com.dorvafen.mfsdk.client.interceptor.TokenInterceptor;
import com.dorvafen.mfsdk.client.logging.Level;
import com.dorvafen.mfsdk.client.logging.LoggingInterceptor;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/** api management */
public class RetrofitClient {

    //配置baseUrl
    public static String baseUrl = "https://hk.game-sdk.example";

    /**
     * Must be assigned before any constructor runs, since getCacheDir() is called on it without a
     * null check.
     */
    public static Context mContext;

    //超时时间
    private static final int DEFAULT_TIMEOUT = 20;

    /**
     * This is an instance field, so it is null in every new object and the directory is resolved
     * on each construction.
     */
    private File httpCacheDirectory;
    //缓存大小
    private static final int CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * This is static, so every instance shares the single disk cache created by the first
     * successful construction.
     */
    private static Cache cache = null;
    // Retrofit具体实例
    private Retrofit retrofit;
    /**
     * This is static and is replaced on each construction; each Retrofit keeps the client it was
     * built with.
     */
    private static OkHttpClient okHttpClient;
    private TokenInterceptor tokenInterceptor;

    /**
     * 持有一个静态内部类对象的单例。
     * 静态内部类直到被调用时才被加载，实现懒汉式单例模式
     */
    private static class SingletonHolder {
        /**
         * Built on the first getInstance() call using the baseUrl at that moment. A later
         * setBaseUrl does not change this instance.
         */
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    //获取单例
    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //构造方法私有
    private RetrofitClient() {
        this(baseUrl, null, null);
    }

    /**
     * Not cached: each call builds a new interceptor, OkHttp client and Retrofit for the given
     * URL.
     */
    public static RetrofitClient getInstance(String url) {
        return new RetrofitClient(url);
    }

    private RetrofitClient(String url) {
        this(url, null, null);
    }

    /**
     * The given pairs are copied into the new token interceptor's URL parameter map, with no
     * headers added.
     */
    public static RetrofitClient getInstance(String url, Map<String, String> urlParams) {
        return new RetrofitClient(url, null, urlParams);
    }

    private RetrofitClient(String url, Map<String, String> headerParams, Map<String, String> urlParams) {
        // A null or empty URL falls back to the current static baseUrl.
        if (TextUtils.isEmpty(url)) {
            url = baseUrl;
        }

        //创建缓存配置
        if (null == httpCacheDirectory) {
            httpCacheDirectory = new File(mContext.getCacheDir(), "http_cache");
        }

        // If cache creation throws, the error is logged and the cache stays null. The client below
        // is then built without one.
        try {
            //设置缓存
            if (null == cache) {
                cache = new Cache(httpCacheDirectory, CACHE_SIZE);
            }
        } catch (Exception e) {
            MLog.e("Could not create http cache", e);
        }

        //创建拦截器
        tokenInterceptor = new TokenInterceptor();
        // Header and URL parameters are copied into the interceptor's own maps, so later changes
        // to the caller's maps are not seen.
        if (headerParams != null) {
            tokenInterceptor.getHeaders().putAll(headerParams);
        }
        if (urlParams != null) {
            tokenInterceptor.getUrlParams().putAll(urlParams);
        }

        // 创建 LoggingInterceptor
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor.Builder()
                .loggable(false)  //发布的时候关闭日志
                .setLevel(com.dorvafen.mfsdk.client.logging.Level.BODY)  //打印的数据等级
                .log(Log.INFO)   // 打印类型
                .request("Request")   // 请求的 Tag
                .response("Response") // 响应的 Tag
                .build();
        // 创建 OkHttpClient
        okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(tokenInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();
        // 创建 Retrofit
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .baseUrl(url)
                .build();
    }

    /** 获取当前的tokeninterceptor, 用来添加header
     * @return tokenInterceptor */
    public TokenInterceptor getTokenInterceptor() {
        return tokenInterceptor;
    }

    /** 创建ApiService
     * @param service
     * @param <T>
     * @return <T> */
    public <T> T create(final Class<T> service) {
        // Fails fast with a clear message rather than passing null to Retrofit.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

    /** 设置服务器地址
     * @param type */
    public static void setBaseUrl(MFHostType type) {

        // This only changes the URL used by instances built afterwards. Any value not listed falls
        // back to the same host as pro_hk.
        switch (type) {
            case debug:
                baseUrl = "https://dev.game-sdk.example";
                break;
            case pro_hk:
                baseUrl = "https://hk.game-sdk.example";
                break;
            case pro_us_eu:
                baseUrl = "https://us.game-sdk.example";
                break;
            default:
                baseUrl = "https://hk.game-sdk.example";
                break;
        }
    }

}

/*
 * Rewrites each outgoing request, appending every stored URL parameter to the query and setting
 * every stored header, then passes it on. Callers fill the two maps through the getters, and the
 * changes reach the requests made after them.
 */
package com.dorvafen.mfsdk.client.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds its headers and URL parameters to every request.
 */
public class TokenInterceptor implements Interceptor {

    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> urlParams = new HashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
            // addQueryParameter appends, so a name already in the URL appears twice.
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any header of the same name set earlier.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}

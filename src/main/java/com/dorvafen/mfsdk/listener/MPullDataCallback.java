/*
 * Receives pulled data as an int and an object array, or a failure code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MPullDataCallback {
    int ERROR = 2;

    /**
     * 拉取数据成功回调
     */
    void onSuccess(int more, Object[] data);

    void onFailure(int errorCode, String errorMsg);
}

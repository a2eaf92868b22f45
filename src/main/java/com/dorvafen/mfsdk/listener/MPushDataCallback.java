/*
 * Signals that a data push succeeded, or reports its failure code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MPushDataCallback {
    int ERROR = 2;
    /**
     * 推送数据成功回调
     */
    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}

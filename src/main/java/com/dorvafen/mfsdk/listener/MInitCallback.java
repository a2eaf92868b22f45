package com.dorvafen.mfsdk.listener;

/**
 * 描述：初始化完成回调
 */

public interface MInitCallback {

    //sdk初始化成功
    void onSuccess(String msg);

    //sdk初始化失败
    void onFailed(int code, String msg);
}

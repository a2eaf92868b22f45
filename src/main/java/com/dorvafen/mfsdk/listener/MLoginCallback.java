package com.dorvafen.mfsdk.listener;

/**
 * 描述：登陆事件回调
 */

public interface MLoginCallback {
    //登陆成功
    void onSuccess(String msg);

    //登陆失败
    void onFailed(int code, String msg);
}

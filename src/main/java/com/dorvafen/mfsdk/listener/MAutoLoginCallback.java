package com.dorvafen.mfsdk.listener;

/**
 * 描述：自动登录监听
 */

public interface MAutoLoginCallback {
    //自动登录失败
    void onFailed();
}

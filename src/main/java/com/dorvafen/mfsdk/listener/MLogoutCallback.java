package com.dorvafen.mfsdk.listener;

/**
 * 描述：登出监听
 */

public interface MLogoutCallback {
    //游戏可在该回调方法中接受退出的信号
    void onSuccess();
}

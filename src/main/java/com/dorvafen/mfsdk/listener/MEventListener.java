package com.dorvafen.mfsdk.listener;

/**
 * 描述：事件监听
 */

public interface MEventListener {

    //事件回调
    void onEvent(int type, int state, int code, String info);
}

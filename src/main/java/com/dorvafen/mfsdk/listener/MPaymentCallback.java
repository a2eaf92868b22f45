package com.dorvafen.mfsdk.listener;

/**
 * 描述：支付事件监听
 */

public interface MPaymentCallback {
    int ERROR_USER_LOGIN = 1;
    int ERROR_CREATE_ORDER = 2;

    // 支付完成回调
    void onSuccess(String orderId);

    /**
     * 支付失败回调
     *
     * @param code ERROR_CREATE_ORDER 创建订单失败<br/>
     *             ERROR_USER_LOGIN 用户未登录<br/>
     */
    void onFailed(int code, String msg);
}

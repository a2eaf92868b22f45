package com.dorvafen.mfsdk.listener;

/**
 * 描述：分享回调
 */

public interface MShareCallback {
    //分享成功
    void onSuccess();

    //分享失败
    void onFailure(String msg);

    //用户取消分享
    void onCancel();
}

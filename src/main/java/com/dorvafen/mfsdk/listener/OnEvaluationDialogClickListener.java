package com.dorvafen.mfsdk.listener;

/**
 * 评价对话框Click监听器
 */
public interface OnEvaluationDialogClickListener {
    /**
     * 评价
     *
     * @param rating 星级
     */
    void onEvaluate(float rating);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 未开启
     */
    void onUnopened();
}

/*
 * Callback for endpoints that return a raw String: it passes the reply straight to onSuccess,
 * whatever the HTTP code, and closes the shared progress dialog afterwards.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.base.MF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * api 回调
 */
public abstract class ApiStringCallback implements Callback<String> {

    public abstract void onSuccess(Response<String> response);

    /**
     * There is no body, status or signature check here, and the dialog is closed only after
     * onSuccess returns.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        onSuccess(response);
        dismissProgress();
    }

    /**
     * Only transport-level failures reach this method.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onFailed(call, t);
        dismissProgress();
    }

    public abstract void onFailed(Call<String> call, Throwable t);

    private void dismissProgress() {
        if (null != MF.mProgressDialog && MF.mProgressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }
    }
}

/*
 * Adapts Retrofit's callback to the SDK's typed BaseResponse replies and reduces every outcome to
 * one of two abstract hooks, onSuccess or onFailed. onResponse checks the reply in order: a
 * missing body, then an HTTP code other than 200, then the signature, then the status string. Both
 * paths close the shared progress dialog held in MF.
 */
package com.dorvafen.mfsdk.client;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.tools.Crypto;
import com.dorvafen.mfsdk.tools.Object2map;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * api 回调
 */
public abstract class ApiCallback<T extends BaseResponse> implements Callback<T> {

    public abstract void onSuccess(Response<T> response);

    public abstract void onFailed(Call<T> call, Throwable t);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // onFailed runs before the dialog is closed, so a subclass that shows its own UI does so
        // while the dialog is still up.
        onFailed(call, t);
        dismissProgress();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The dialog is closed first, before any of the checks below, so every return path in this
        // method leaves it closed.
        dismissProgress();
        if (response.body() == null) {
            onFailed(call, new Throwable("ResponseBody is null"));
            return;
        }
        if (response.code() != 200) {
            onFailed(call, new Throwable("Network error"));
            return;
        }
        // A reply without a signature skips verification and is judged only by its status field.
        if (response.body().getSignature() == null) {
            if (response.body().getStatus().equals("success")) {
                onSuccess(response);
            } else {
                onFailed(call, new Throwable(response.body().getMessage()));
            }
            return;
        }
        try {
            // The signature is computed over all body fields except the signature field itself, so
            // that field is removed from the map before hashing.
            Map<String, Object> map = Object2map.objectToMap(response.body());
            map.remove("signature");
            if (Crypto.MakeSignature2(map).equals(response.body().getSignature())) {
                if (response.body().getStatus().equals("success")) {
                    onSuccess(response);
                } else {
                    onFailed(call, new Throwable(response.body().getMessage()));
                }
            } else {
                onFailed(call, new Throwable("Local VerifyValid Signature Error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while building the map or the signature counts as a failed check, not as
            // success.
            onFailed(call, new Throwable("Local VerifyValid Signature Exception"));
        }
    }

    private void dismissProgress() {
        if (null != MF.mProgressDialog && MF.mProgressDialog.isShowing()) {
            MF.mProgressDialog.dismiss();
        }
    }
}

package com.dorvafen.mfsdk.tools;

import android.content.Context;

import com.dorvafen.mfsdk.base.MFAppInfo;

/**
 * The advertising id from Google Play services, read off the main thread into MFAppInfo.advId,
 * which stays as it was when Play services can't give one.
 */
public class AdvertisingIdClient {

    public interface OnAdvertisingCallback {
        void onComplete();
    }

    public static void InitAdvId(final Context context, final OnAdvertisingCallback callback) {
        new Thread(() -> {
            try {
                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                        com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info.getId() != null) {
                    MFAppInfo.advId = info.getId();
                }
            } catch (Exception e) {
                MLog.w("ADV", "No advertising id: " + e);
            }
            callback.onComplete();
        }, "AdvertisingId").start();
    }
}

/*
 * Asks Firebase Messaging for this device's push token and, when it arrives, stores it in ECache
 * under MFAppInfo.FCM_TOKEN.
 */
package com.dorvafen.mfsdk.fcm;

import android.content.Context;

import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.tools.MLog;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging token, kept in ECache for autoLogin to send.
 */
public class FcmPush {

    public static void getToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()) {
                ECache.get(context).put(MFAppInfo.FCM_TOKEN, task.getResult());
            } else {
                MLog.w("FCM", "No push token: " + task.getException());
            }
        });
    }
}

/*
 * Reports whether opening a game hub succeeded, or failed with a code and message.
 */
package com.dorvafen.mfsdk.listener;

public interface MOpenGameHubListener {
    void onSuccess();

    void onFailed(int code, String msg);
}

/*
 * Reports the outcome of a permission request, granted or denied, with no arguments.
 */
package com.dorvafen.mfsdk.listener;

public interface MPermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}

package com.dorvafen.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;

/**
 * Server notice shown by MF.autoLogin before logging in. Closing it clears MFAppInfo.needNotice
 * and goes on with the login; a forced notice (mForce "1") has no close button and can't be
 * cancelled.
 */
public class MFNoticeDialog extends Dialog {

    private static final String TAG = "MFNoticeDialog";

    private final Activity mActivity;

    public MFNoticeDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AndroidUtil.getLayoutId(mActivity, "mf_notice_dialog"));

        TextView content = findViewById(AndroidUtil.getResourceID(mActivity, "mf_notice_content"));
        content.setText(MFAppInfo.noticeContent);

        View link = findViewById(AndroidUtil.getResourceID(mActivity, "mf_notice_link"));
        if (!TextUtils.isEmpty(MFAppInfo.mHref)) {
            link.setVisibility(View.VISIBLE);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHref();
                }
            });
        }

        View close = findViewById(AndroidUtil.getResourceID(mActivity, "mf_notice_close"));
        boolean force = "1".equals(MFAppInfo.mForce);
        if (force) {
            close.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    goOn();
                }
            });
            // Back key and outside touches close it the same way as the button.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goOn();
                }
            });
        }
    }

    /**
     * Opens the notice link in the browser; the dialog stays up.
     */
    private void openHref() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MFAppInfo.mHref));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            MLog.e(TAG, "open href failed: " + e.getMessage());
        }
    }

    /**
     * needNotice is cleared first, or autoLogin would show the notice again.
     */
    private void goOn() {
        MFAppInfo.needNotice = false;
        MF.autoLogin(mActivity);
    }
}

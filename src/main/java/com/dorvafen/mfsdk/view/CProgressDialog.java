package com.dorvafen.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.dorvafen.mfsdk.tools.AndroidUtil;

/**
 * Small spinner shown while an API request runs. ApiService shows it and ApiCallback dismisses it.
 */
public class CProgressDialog extends Dialog {

    private CProgressDialog(Activity activity) {
        super(activity);
    }

    public static CProgressDialog createDialog(Activity activity) {
        CProgressDialog dialog = new CProgressDialog(activity);
        // Touches outside do not close it; the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AndroidUtil.getLayoutId(getContext(), "mf_progress_dialog"));
        // Only the spinner is drawn, on a transparent window.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

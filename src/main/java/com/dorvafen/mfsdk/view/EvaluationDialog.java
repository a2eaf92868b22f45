/*
 * Shows a title, a subtitle, a star RatingBar and two buttons from the mf_evaluation_dialog
 * layout, all found by resource name in onCreate. The texts and listener are fixed at
 * construction. Confirm passes the bar's float rating to onEvaluate, and each close reports to the
 * listener exactly once.
 */
package com.dorvafen.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.tools.AndroidUtil;

/**
 * Star rating dialog. Confirm reports the chosen rating, cancel (or the back key) reports
 * onCancel, and either closes it. Empty texts hide the title or subtitle; empty button texts keep
 * the layout's default words.
 */
public class EvaluationDialog extends Dialog {

    private final String mTitle;
    private final String mSubTitle;
    private final String mConfirm;
    private final String mCancel;
    private final OnEvaluationDialogClickListener mListener;

    public EvaluationDialog(Context context, String title, String subTitle, String confirm, String cancel,
                            OnEvaluationDialogClickListener listener) {
        super(context);
        mTitle = title;
        mSubTitle = subTitle;
        mConfirm = confirm;
        mCancel = cancel;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be dropped before the content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(AndroidUtil.getLayoutId(context, "mf_evaluation_dialog"));
        // Only the back key or the two buttons can close the dialog.
        setCanceledOnTouchOutside(false);

        setTextOrHide((TextView) findViewById(AndroidUtil.getResourceID(context, "mf_evaluation_title")), mTitle);
        setTextOrHide((TextView) findViewById(AndroidUtil.getResourceID(context, "mf_evaluation_sub_title")), mSubTitle);
        final RatingBar ratingBar = findViewById(AndroidUtil.getResourceID(context, "mf_evaluation_rating"));

        Button confirm = findViewById(AndroidUtil.getResourceID(context, "mf_evaluation_confirm"));
        if (!TextUtils.isEmpty(mConfirm)) {
            confirm.setText(mConfirm);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener, so the dialog is already closing when
                // onEvaluate is called.
                dismiss();
                mListener.onEvaluate(ratingBar.getRating());
            }
        });

        Button cancel = findViewById(AndroidUtil.getResourceID(context, "mf_evaluation_cancel"));
        if (!TextUtils.isEmpty(mCancel)) {
            cancel.setText(mCancel);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener set below, so onCancel is reported
                // here only once.
                dismiss();
                mListener.onCancel();
            }
        });

        // Fires on the back key, through cancel(); the buttons close with dismiss and never reach
        // it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }

    private void setTextOrHide(TextView view, String text) {
        // Null and "" both hide the view with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }
}

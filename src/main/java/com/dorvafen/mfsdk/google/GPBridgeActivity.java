/*
 * Hosts one Play purchase in an empty activity that swallows touches on its content. It reads
 * "sku" and "extraData" from its intent, attaches its listener to the existing BillingManagerNew
 * and calls googleBilling. It closes when the newest entry in an update has its sku as first sku,
 * or on an error when MF.eventListener is set. Each finish also calls MF.hideNav on MF.mActivity.
 * If no manager exists yet, no purchase starts and the activity stays open.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;
import com.dorvafen.mfsdk.base.MF;

import java.util.List;

public class GPBridgeActivity extends Activity{
    private String sku;
    private String extraData;
    private BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {

        @Override
        public void onConsumeFinished(String token, int result) {
            // Returns in both cases, so a finished consume does nothing here.
            if (MF.eventListener == null) return;
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (purchases.size() > 0) {
                // Only the last entry of the accumulated list is checked, by its first sku.
                if (purchases.get(purchases.size() - 1).getSkus().get(0).equals(sku)) {
                    finish();
                }
            }
        }

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onError(int responseCode, String debugMessage) {
            if (MF.eventListener == null) return;
            // Errors, including user cancel, are forwarded as a failed PAY event, and the
            // activity closes only when a listener exists.
            MF.eventListener.onEvent(MF.PAY, MF.FAILED, responseCode, debugMessage);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // empty layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        linearLayout.setBackgroundDrawable(null);
        // Returning true consumes every touch on the content view.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(linearLayout);
        // requestWindowFeature has to come before setContentView, so both run before
        // super.onCreate here.
        super.onCreate(savedInstanceState);
        // A missing extra passes null on to googleBilling.
        sku = getIntent().getStringExtra("sku");
        extraData = getIntent().getStringExtra("extraData");

        if(BillingManagerNew.getManager() != null){
            BillingManagerNew.getManager()
                    .setBillingUpdatesListener(billingUpdatesListener)
                    .googleBilling(sku, extraData);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish call, whether it came from a match, an error or the system.
        MF.hideNav(MF.mActivity);
    }
}

/*
 * Exposes the IronSource mediation SDK through static calls. init starts it for the chosen ad
 * units and sends each ad impression's revenue data to EventInApp. The set*Listener methods route
 * ad callbacks to the caller, and the load and show methods request and display ads. onResume and
 * onPause forward lifecycle events. A single static banner reference is shared:
 * createAndLoadBanner stores the banner it builds, and onDestroy destroys it and clears the field.
 */
package com.dorvafen.mfsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.dorvafen.mfsdk.event.EventInApp;

public class MFAds {
    private static IronSourceBannerLayout bannerLayout;

    /**
     * Starts the SDK for the listed ad units and then runs the SDK's integration check for this
     * activity.
     */
    public static void init(Activity activity, String appKey, IronSource.AD_UNIT... adUnits) {
        IronSource.init(activity, appKey, adUnits);
        IntegrationHelper.validateIntegration(activity);

        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // The listener keeps the activity passed to init and hands it, with each
                // impression's data, to EventInApp for revenue logging.
                EventInApp.logAdImpressionRevenueEvent(activity, impressionData);
            }
        });
    }

    public static void setRewardedListener(RewardedVideoListener listener) {
        IronSource.setRewardedVideoListener(listener);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        IronSource.setInterstitialListener(listener);
    }

    public static void setOffWallListener(OfferwallListener listener) {
        IronSource.setOfferwallListener(listener);
    }

    /**
     * Requests an interstitial from the SDK; showInterstitial displays one only after such a load
     * has finished.
     */
    public static void loadInterstitial() {
        IronSource.loadInterstitial();
    }
    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    /**
     * The activity argument is not used. The banner from the latest createAndLoadBanner call is
     * destroyed and the reference is cleared.
     */
    public static void onDestroy(Activity activity) {
        IronSource.destroyBanner(bannerLayout);
        bannerLayout = null;
    }

    public static void showRewarded() {
        IronSource.showRewardedVideo();
    }

    public static void showInterstitial() {
        IronSource.showInterstitial();
    }

    public static void showOfferWall() {
        IronSource.showOfferwall();
    }

    /**
     * Turns on adaptive sizing for the standard BANNER size and delegates to the four-argument
     * overload.
     */
    public static IronSourceBannerLayout createAndLoadBanner(Activity activity, ViewGroup viewGroup, BannerListener listener) {
        ISBannerSize size = ISBannerSize.BANNER;
        size.setAdaptive(true);
        return createAndLoadBanner(activity, viewGroup, size, listener);
    }

    /**
     * Adds the new banner to the container at full width and content height. The listener is
     * attached before loadBanner so that it gets this load's result. The stored reference is the
     * one onDestroy later destroys.
     */
    public static IronSourceBannerLayout createAndLoadBanner(Activity activity, ViewGroup viewGroup, ISBannerSize isBannerSize, BannerListener listener) {
        bannerLayout = IronSource.createBanner(activity, isBannerSize);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewGroup.addView(bannerLayout, layoutParams);
        bannerLayout.setBannerListener(listener);
        IronSource.loadBanner(bannerLayout);
        return bannerLayout;
    }

    private static String getPlacementName() {
        // Yields null when the SDK has no rewarded placement under this literal name, else that
        // placement's name.
        Placement placement = IronSource.getRewardedVideoPlacementInfo("placementName");
        return placement == null ? null : placement.getPlacementName();
    }
}

/*
 * Wraps the IronSource mediation SDK behind static calls. init starts it for the chosen ad units,
 * the set*Listener methods route rewarded, interstitial and offerwall callbacks to the caller, and
 * the show methods ask the SDK to display an ad. onResume and onPause pass activity lifecycle
 * events on to the SDK. One static banner reference is shared: createAndLoadBanner stores the
 * banner it builds, and onDestroy destroys that banner and clears the field.
 */
package com.dorvafen.adsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MFAds {
    private static IronSourceBannerLayout bannerLayout;

    /**
     * Starts the SDK with the app key for only the listed ad units, then runs the SDK's
     * integration check against this activity.
     */
    public static void init(Activity activity, String appKey, IronSource.AD_UNIT... adUnits) {
        IronSource.init(activity, appKey, adUnits);
        IntegrationHelper.validateIntegration(activity);
    }

    public static void setRewardedListener(RewardedVideoListener listener){
        IronSource.setRewardedVideoListener(listener);
    }

    public static void setInterstitialListener(InterstitialListener listener){
        IronSource.setInterstitialListener(listener);
    }

    public static void setOffWallListener(OfferwallListener listener){
        IronSource.setOfferwallListener(listener);
    }

    public static void onResume(Activity activity){
        IronSource.onResume(activity);
    }

    public static void onPause(Activity activity){
        IronSource.onPause(activity);
    }

    /**
     * The activity argument is not used. Only the banner stored by the latest createAndLoadBanner
     * call is destroyed, and the field is then cleared.
     */
    public static void onDestroy(Activity activity){
        IronSource.destroyBanner(bannerLayout);
        bannerLayout = null;
    }

    public static void showRewarded(){
        IronSource.showRewardedVideo();
    }
    public static void showInterstitial(){
        IronSource.showInterstitial();
    }

    public static void showOfferWall(){
        IronSource.showOfferwall();
    }

    /**
     * Instance method, unlike the rest of the class. It turns on adaptive sizing for the standard
     * BANNER size and delegates to the static overload.
     */
    public IronSourceBannerLayout createAndLoadBanner(Activity activity, ViewGroup viewGroup, BannerListener listener){
        ISBannerSize size = ISBannerSize.BANNER;
        size.setAdaptive(true);
        return createAndLoadBanner(activity, viewGroup, size, listener);
    }

    public static IronSourceBannerLayout createAndLoadBanner(Activity activity, ViewGroup viewGroup, ISBannerSize isBannerSize, BannerListener listener){
        bannerLayout = IronSource.createBanner(activity, isBannerSize);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewGroup.addView(bannerLayout, layoutParams);
        // The listener is attached before loadBanner so that it receives the result of this load.
        bannerLayout.setBannerListener(listener);
        IronSource.loadBanner(bannerLayout);
        return bannerLayout;
    }

    private static String getPlacementName() {
        // Returns null when the SDK has no rewarded placement under this literal name; otherwise
        // it returns that placement's name.
        Placement placement = IronSource.getRewardedVideoPlacementInfo("placementName");
        return placement == null ? null : placement.getPlacementName();
    }
}

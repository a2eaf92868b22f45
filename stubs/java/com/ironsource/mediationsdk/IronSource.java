// Stand-in for the IronSource mediation SDK (not served by the registry): blank ads. An
// initialized ad unit shows one blank ad per show through its listener, in the SDK's order,
// and reports one impression earning 0 USD; every call is logged under "stub.IronSource" and
// every callback is posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's static entry point.
 */
public class IronSource {
    private static final String TAG = "stub.IronSource";

    /** Error code for a load or show of an ad unit that init did not name. */
    private static final int ERROR_NOT_INITIALIZED = 508;
    /** Error code for showing an interstitial that is not loaded. */
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    /** The placement that a show without a placement name uses. */
    private static final String DEFAULT_REWARDED_PLACEMENT = "DefaultRewardedVideo";

    /** A blank ad earns nothing. */
    private static final double BLANK_AD_REVENUE = 0;

    /**
     * The ad types the SDK serves.
     */
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
    }

    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static boolean interstitialLoaded;
    /** Sum of the revenue of every impression so far, in USD. */
    private static double lifetimeRevenue;

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();

    private IronSource() {
    }

    /**
     * Initializes the given ad units (all of them when none is given); a later init adds units.
     */
    public static synchronized void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init(" + activity + ", " + appKey + ", " + Arrays.toString(adUnits) + ")");
        if (adUnits == null || adUnits.length == 0) {
            initializedUnits.addAll(EnumSet.allOf(AD_UNIT.class));
        } else {
            initializedUnits.addAll(Arrays.asList(adUnits));
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        Log.i(TAG, "setRewardedVideoListener(" + listener + ")");
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        Log.i(TAG, "setInterstitialListener(" + listener + ")");
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        Log.i(TAG, "setOfferwallListener(" + listener + ")");
        offerwallListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        Log.i(TAG, "addImpressionDataListener(" + listener + ")");
        impressionDataListeners.add(listener);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume(" + activity + ")");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause(" + activity + ")");
    }

    /**
     * Plays one blank video: opened, started, ended, rewarded, closed.
     */
    public static void showRewardedVideo() {
        Log.i(TAG, "showRewardedVideo()");
        if (!isInitialized(AD_UNIT.REWARDED_VIDEO)) {
            final IronSourceError error = notInitialized(AD_UNIT.REWARDED_VIDEO);
            deliver("onRewardedVideoAdShowFailed(" + error + ")", () -> {
                if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdShowFailed(error);
            });
            return;
        }
        final Placement placement = new Placement(DEFAULT_REWARDED_PLACEMENT);
        deliver("onRewardedVideoAdOpened()", () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdOpened();
        });
        reportImpression(AD_UNIT.REWARDED_VIDEO);
        deliver("onRewardedVideoAdStarted()", () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdStarted();
        });
        deliver("onRewardedVideoAdEnded()", () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdEnded();
        });
        deliver("onRewardedVideoAdRewarded(" + placement + ")", () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdRewarded(placement);
        });
        deliver("onRewardedVideoAdClosed()", () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    /**
     * Loads one blank interstitial; ready (posted) when INTERSTITIAL was initialized, else
     * load-failed.
     */
    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial()");
        if (!isInitialized(AD_UNIT.INTERSTITIAL)) {
            final IronSourceError error = notInitialized(AD_UNIT.INTERSTITIAL);
            deliver("onInterstitialAdLoadFailed(" + error + ")", () -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(error);
            });
            return;
        }
        // Loaded once ready is reported, as a real load finishes later.
        deliver("onInterstitialAdReady()", () -> {
            synchronized (IronSource.class) {
                interstitialLoaded = true;
            }
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    /**
     * Shows the interstitial whose ready was delivered, which is used up: opened, show-succeeded,
     * closed; show-failed when none is loaded.
     */
    public static void showInterstitial() {
        Log.i(TAG, "showInterstitial()");
        final IronSourceError error;
        synchronized (IronSource.class) {
            if (!initializedUnits.contains(AD_UNIT.INTERSTITIAL)) {
                error = notInitialized(AD_UNIT.INTERSTITIAL);
            } else if (!interstitialLoaded) {
                error = new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Interstitial not loaded; call loadInterstitial first");
            } else {
                error = null;
                interstitialLoaded = false;
            }
        }
        if (error != null) {
            deliver("onInterstitialAdShowFailed(" + error + ")", () -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(error);
            });
            return;
        }
        deliver("onInterstitialAdOpened()", () -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdOpened();
        });
        reportImpression(AD_UNIT.INTERSTITIAL);
        deliver("onInterstitialAdShowSucceeded()", () -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdShowSucceeded();
        });
        deliver("onInterstitialAdClosed()", () -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
        });
    }

    /**
     * Shows a blank offerwall: opened, closed.
     */
    public static void showOfferwall() {
        Log.i(TAG, "showOfferwall()");
        if (!isInitialized(AD_UNIT.OFFERWALL)) {
            final IronSourceError error = notInitialized(AD_UNIT.OFFERWALL);
            deliver("onOfferwallShowFailed(" + error + ")", () -> {
                if (offerwallListener != null) offerwallListener.onOfferwallShowFailed(error);
            });
            return;
        }
        deliver("onOfferwallOpened()", () -> {
            if (offerwallListener != null) offerwallListener.onOfferwallOpened();
        });
        reportImpression(AD_UNIT.OFFERWALL);
        deliver("onOfferwallClosed()", () -> {
            if (offerwallListener != null) offerwallListener.onOfferwallClosed();
        });
    }

    /**
     * A blank banner view of the given size; nothing is loaded until loadBanner.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        Log.i(TAG, "createBanner(" + activity + ", " + size + ")");
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Reports loaded to the banner's listener, and the shown banner's impression; load-failed
     * when BANNER was not initialized.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        Log.i(TAG, "loadBanner(" + banner + ")");
        if (!isInitialized(AD_UNIT.BANNER)) {
            final IronSourceError error = notInitialized(AD_UNIT.BANNER);
            deliver("onBannerAdLoadFailed(" + error + ")", () -> {
                BannerListener listener = banner.getBannerListener();
                if (listener != null) listener.onBannerAdLoadFailed(error);
            });
            return;
        }
        deliver("onBannerAdLoaded()", () -> {
            BannerListener listener = banner.getBannerListener();
            if (listener != null) listener.onBannerAdLoaded();
        });
        reportImpression(AD_UNIT.BANNER);
    }

    /**
     * Takes the banner out of its parent; null does nothing.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.i(TAG, "destroyBanner(" + banner + ")");
        if (banner == null) {
            return;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner.setBannerListener(null);
    }

    /**
     * The rewarded video placement of that name, or null before REWARDED_VIDEO is initialized.
     */
    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        Log.i(TAG, "getRewardedVideoPlacementInfo(" + placementName + ")");
        return isInitialized(AD_UNIT.REWARDED_VIDEO) ? new Placement(placementName) : null;
    }

    private static synchronized boolean isInitialized(AD_UNIT adUnit) {
        return initializedUnits.contains(adUnit);
    }

    private static IronSourceError notInitialized(AD_UNIT adUnit) {
        return new IronSourceError(ERROR_NOT_INITIALIZED, adUnit + " was not initialized; pass it to init");
    }

    /**
     * Posts one impression of a blank ad of the unit to every impression listener.
     */
    private static void reportImpression(AD_UNIT adUnit) {
        final JSONObject json = new JSONObject();
        synchronized (IronSource.class) {
            lifetimeRevenue += BLANK_AD_REVENUE;
            try {
                json.put("adUnit", adUnit.name().toLowerCase(Locale.ROOT));
                json.put("adNetwork", "blank");
                json.put("precision", "EXACT");
                json.put("revenue", BLANK_AD_REVENUE);
                json.put("lifetimeRevenue", lifetimeRevenue);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final ImpressionData data = new ImpressionData(json);
        deliver("onImpressionSuccess(" + data + ")", () -> {
            for (ImpressionDataListener listener : impressionDataListeners) {
                listener.onImpressionSuccess(data);
            }
        });
    }

    /**
     * Posts a callback to the main looper and logs it when it is delivered.
     */
    private static void deliver(final String what, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "-> " + what);
            callback.run();
        });
    }
}

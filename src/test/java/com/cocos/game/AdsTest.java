/*
 * Tests the ad paths: the game's rewarded ad as it reaches the engine bridge as window scripts,
 * both MFAds facades passing the ad network's callbacks on to the listeners set on them, and the
 * impression revenue total kept in the "ad_impression" preferences. Listeners come from recorder,
 * which appends each callback's name to a shared list, so one assertion checks both which
 * callbacks came and their order. Tests that replace the facades' static listeners put them back
 * in finally, so an assertion failure does not leave a recorder installed for later tests.
 */
package com.cocos.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.event.EventInApp;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rewarded ad, MFAds (both packages) and the ad impression revenue threshold.
 */
@RunWith(PhoneRunner.class)
public class AdsTest {

    @Test
    public void rewardedAdOpensAndClosesInTheGame() {
        Game.start();
        // The script count before the call, so scriptsFrom returns only what showAd produced and
        // none of the scripts from the game's start.
        int from = Game.scripts().size();
        AppActivity.showAd();
        // Settles the phone before the scripts are read, so callbacks delivered after showAd
        // returns are counted too.
        Device.settle();
        assertEquals(asList("window.onAdOpened()", "window.onAdClosed()"), scriptsFrom(from));
    }

    @Test
    public void rewardedAdClosedEarlyOrNotShownTellsTheGame() {
        Game.start();
        // The listener the game registered with IronSource, read from its static field, so the
        // test can play the network's side: opened, closed before the end, then a show failure
        // with code 509.
        RewardedVideoListener network = ReflectionHelpers.getStaticField(IronSource.class, "rewardedVideoListener");
        int from = Game.scripts().size();
        network.onRewardedVideoAdOpened();
        network.onRewardedVideoAdClosed();
        network.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
        Device.settle();
        // Each network event maps to one script, in order: opened to onAdOpened, an early close to
        // adWithNoEnd, and the show failure to showDialog.
        assertEquals(asList("window.onAdOpened()", "window.adWithNoEnd()", "window.showDialog()"), scriptsFrom(from));
    }

    @Test
    public void mfsdkAdsHandOnInterstitialOfferwallBannerAndImpressions() {
        // A plain Activity rather than AppActivity, so the facade runs without the game's own
        // setup around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        try {
            // Only interstitial, offerwall and banner are initialised for this facade; rewarded
            // video is left to the game.
            com.dorvafen.mfsdk.MFAds.init(activity, "key",
                    IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.BANNER);
            com.dorvafen.mfsdk.MFAds.setInterstitialListener(recorder(InterstitialListener.class, calls));
            com.dorvafen.mfsdk.MFAds.setOffWallListener(recorder(OfferwallListener.class, calls));
            com.dorvafen.mfsdk.MFAds.loadInterstitial();
            // Settling here lets the load's onInterstitialAdReady be recorded before the show,
            // which is why it comes first in the expected list.
            Device.settle();
            com.dorvafen.mfsdk.MFAds.showInterstitial();
            com.dorvafen.mfsdk.MFAds.showOfferWall();
            FrameLayout box = new FrameLayout(activity);
            IronSourceBannerLayout banner = com.dorvafen.mfsdk.MFAds.createAndLoadBanner(activity, box,
                    recorder(BannerListener.class, calls));
            Device.settle();

            assertEquals(asList("onInterstitialAdReady", "onInterstitialAdOpened", "onInterstitialAdShowSucceeded",
                    "onInterstitialAdClosed", "onOfferwallOpened", "onOfferwallClosed", "onBannerAdLoaded"), calls);
            // The created banner layout is added to the given container as its first child.
            assertSame(banner, box.getChildAt(0));
            // the impressions reached the revenue count
            assertTrue(activity.getSharedPreferences("ad_impression", 0).contains("TaichiTroasCache"));
            // onDestroy removes the banner from its container, which the child count of 0 shows.
            com.dorvafen.mfsdk.MFAds.onDestroy(activity);
            assertEquals(0, box.getChildCount());
        } finally {
            // Listeners are cleared even when an assertion fails.
            com.dorvafen.mfsdk.MFAds.setInterstitialListener(null);
            com.dorvafen.mfsdk.MFAds.setOffWallListener(null);
        }
    }

    @Test
    public void adsdkAdsHandOnRewardedInterstitialOfferwallAndBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game's own rewarded listener is saved so the finally block can hand it back, since
        // setRewardedListener below replaces it.
        RewardedVideoListener game = ReflectionHelpers.getStaticField(IronSource.class, "rewardedVideoListener");
        List<String> calls = new ArrayList<>();
        try {
            com.dorvafen.adsdk.MFAds.init(activity, "key", IronSource.AD_UNIT.REWARDED_VIDEO,
                    IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.BANNER);
            com.dorvafen.adsdk.MFAds.setRewardedListener(recorder(RewardedVideoListener.class, calls));
            com.dorvafen.adsdk.MFAds.setInterstitialListener(recorder(InterstitialListener.class, calls));
            com.dorvafen.adsdk.MFAds.setOffWallListener(recorder(OfferwallListener.class, calls));
            // No load is made before showRewarded; the expected list starts with the five rewarded
            // callbacks from opened to closed.
            com.dorvafen.adsdk.MFAds.showRewarded();
            // this facade has no loadInterstitial: the ad network's own load
            IronSource.loadInterstitial();
            Device.settle();
            com.dorvafen.adsdk.MFAds.showInterstitial();
            com.dorvafen.adsdk.MFAds.showOfferWall();
            FrameLayout box = new FrameLayout(activity);
            IronSourceBannerLayout banner = com.dorvafen.adsdk.MFAds.createAndLoadBanner(activity, box,
                    ISBannerSize.BANNER, recorder(BannerListener.class, calls));
            Device.settle();

            assertEquals(asList("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded",
                    "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed", "onInterstitialAdReady",
                    "onInterstitialAdOpened", "onInterstitialAdShowSucceeded", "onInterstitialAdClosed",
                    "onOfferwallOpened", "onOfferwallClosed", "onBannerAdLoaded"), calls);
            assertSame(banner, box.getChildAt(0));
            com.dorvafen.adsdk.MFAds.onDestroy(activity);
            assertEquals(0, box.getChildCount());
        } finally {
            com.dorvafen.adsdk.MFAds.setRewardedListener(game);
            com.dorvafen.adsdk.MFAds.setInterstitialListener(null);
            com.dorvafen.adsdk.MFAds.setOffWallListener(null);
        }
    }

    @Test
    public void adRevenueAddsUpBelowTheManifestThresholdAndResetsAtIt() throws Exception {
        // Three impressions of 0.004 each: the stored total is 0.004 after the first, 0.008 after
        // the second, and back to 0 after the third, so the reset happens once the total passes
        // 0.008 and reaches 0.012.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences cache = activity.getSharedPreferences("ad_impression", 0);
        float[] totals = new float[3];
        for (int i = 0; i < 3; i++) {
            EventInApp.logAdImpressionRevenueEvent(activity,
                    new ImpressionData(new JSONObject().put("revenue", 0.004).put("lifetimeRevenue", 0.004 * (i + 1))));
            // The default of -1 tells a missing key apart from a stored total of 0.
            totals[i] = cache.getFloat("TaichiTroasCache", -1);
        }
        assertEquals(0.004f, totals[0], 1e-6f);
        assertEquals(0.008f, totals[1], 1e-6f);
        // A delta of 0 demands an exact reset, not a value near zero.
        assertEquals(0f, totals[2], 0f);
    }

    private static List<String> scriptsFrom(int from) {
        List<String> scripts = Game.scripts();
        // subList is a view of the log list; the copy keeps the result fixed.
        return new ArrayList<>(scripts.subList(from, scripts.size()));
    }

    /** A listener that records the name of each call made to it. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // Object's own methods are answered by the proxy itself: equals by identity, hashCode by
        // identity hash and toString as the interface's simple name, so the listener can be
        // compared and stored; every other call records only its method name.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            calls.add(method.getName());
            return null;
        }));
    }
}

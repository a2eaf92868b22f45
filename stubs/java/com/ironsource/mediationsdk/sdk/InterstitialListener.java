// Stand-in for the IronSource mediation SDK (not served by the registry): the interstitial
// callbacks that the stand-in delivers.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Set with IronSource.setInterstitialListener; a load reports ready or load-failed, a show
 * reports opened, show-succeeded and closed, or show-failed.
 */
public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(IronSourceError error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(IronSourceError error);
}

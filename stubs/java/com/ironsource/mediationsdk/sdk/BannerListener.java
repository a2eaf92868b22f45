// Stand-in for the IronSource mediation SDK (not served by the registry): the banner callbacks
// that the stand-in delivers.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Set on a banner with IronSourceBannerLayout.setBannerListener; IronSource.loadBanner reports
 * loaded or load-failed.
 */
public interface BannerListener {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);
}

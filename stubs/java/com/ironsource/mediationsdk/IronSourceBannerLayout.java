// Stand-in for the IronSource mediation SDK (not served by the registry): the view a banner is
// shown in; a blank banner is a plain light-grey area of the banner's size.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Made by IronSource.createBanner; its listener hears the result of IronSource.loadBanner.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
        float density = activity.getResources().getDisplayMetrics().density;
        // An adaptive banner takes the width its parent gives it; the height is always the banner's.
        if (!size.isAdaptive()) {
            setMinimumWidth(Math.round(size.getWidth() * density));
        }
        setMinimumHeight(Math.round(size.getHeight() * density));
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }
}

// Stand-in for the IronSource mediation SDK (not served by the registry): the offerwall
// callbacks that the stand-in delivers.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Set with IronSource.setOfferwallListener; a show reports opened and closed, or show-failed.
 */
public interface OfferwallListener {
    void onOfferwallOpened();

    void onOfferwallShowFailed(IronSourceError error);

    void onOfferwallClosed();
}

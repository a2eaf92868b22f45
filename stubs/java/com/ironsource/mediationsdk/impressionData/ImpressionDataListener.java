// Stand-in for the IronSource mediation SDK (not served by the registry): receives every ad
// impression.
package com.ironsource.mediationsdk.impressionData;

/**
 * Added with IronSource.addImpressionDataListener.
 */
public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}

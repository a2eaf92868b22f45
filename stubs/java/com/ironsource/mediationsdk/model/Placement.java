// Stand-in for the IronSource mediation SDK (not served by the registry): an ad placement,
// known by its name.
package com.ironsource.mediationsdk.model;

/**
 * A placement of an ad unit; rewarded videos report theirs when they reward.
 */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName;
    }
}

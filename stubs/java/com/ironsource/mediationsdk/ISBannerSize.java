// Stand-in for the IronSource mediation SDK (not served by the registry): a banner size in dp.
package com.ironsource.mediationsdk;

/**
 * A banner's size; an adaptive banner takes its container's width.
 */
public class ISBannerSize {
    /** The standard 320 x 50 dp banner; one shared instance, so setAdaptive on it is global. */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;
    private boolean adaptive;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    boolean isAdaptive() {
        return adaptive;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height + (adaptive ? " adaptive" : "");
    }
}

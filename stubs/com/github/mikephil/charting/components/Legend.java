// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Legend settings of a chart. The app only switches it off; this stand-in draws no legend.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

// Stand-in for MPAndroidChart on this host (no registry serves it), written from the app's calls.
package com.github.mikephil.charting.components;

/**
 * Text describing a chart. The app only ever sets none (null), so it has no members.
 */
public class Description {
}

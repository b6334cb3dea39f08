/*
 * Wraps a CameraActivity so that its hideSystemUI call can be passed to anything that accepts a
 * Runnable.
 */
package com.zalvolia.sfelite.activities.utilities;

class HideSystemUiRunnable implements Runnable {
    final CameraActivity activity;

    HideSystemUiRunnable(CameraActivity targetActivity) {
        this.activity = targetActivity;
    }

    @Override
    public void run() {
        activity.hideSystemUI();
    }
}

package org.wazzapps.sdk;

import android.app.Activity;

/**
 * Stand-in for the Wazzapps SDK's ads (not served; no ad network is rebuilt): loadAd makes one
 * ad ready, and showing it uses it up.
 */
public class WazzAdvertising {

    private final Activity activity;
    private boolean adReady = false;

    public WazzAdvertising(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        adReady = true;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void showAd() {
        adReady = false;
    }
}

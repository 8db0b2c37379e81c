package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK (not served; no ad network is rebuilt). Once configured, each
 * requested interstitial is filled at once.
 */
public class AdColony {

    private static Activity activity;
    private static String appId;
    private static String zoneId;

    public static boolean configure(Activity activity, String appId, String zoneId) {
        AdColony.activity = activity;
        AdColony.appId = appId;
        AdColony.zoneId = zoneId;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (activity == null || !zoneId.equals(AdColony.zoneId)) {
            return false;
        }
        // Fills before returning, whereas the real AdColony SDK fills asynchronously after a
        // network request.
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }
}

package com.adcolony.sdk;

/**
 * Stand-in for an AdColony interstitial (the SDK is not served): single use, so it counts as
 * expired once shown; showing it closes it at once through the listener.
 */
public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean shown = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        // Closes at once, whereas the real SDK waits for the user to dismiss the ad.
        listener.onClosed(this);
        return true;
    }
}

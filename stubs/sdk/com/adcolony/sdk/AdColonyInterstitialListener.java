package com.adcolony.sdk;

/**
 * Stand-in for AdColony's interstitial listener (the SDK is not served).
 */
public interface AdColonyInterstitialListener {
    void onRequestFilled(AdColonyInterstitial ad);

    void onClosed(AdColonyInterstitial ad);

    void onExpiring(AdColonyInterstitial ad);
}

package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK (not served; no ad network is rebuilt). After init a rewarded
 * video can be shown; show plays it at once, and the listener hears it shown, started, completed
 * unskipped and hidden.
 */
public class UnityAds {

    private static Activity activity;
    private static String gameId;
    private static IUnityAdsListener listener;
    private static boolean testMode;
    private static String zoneId;
    private static String rewardItemKey;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setTestMode(boolean testMode) {
        UnityAds.testMode = testMode;
    }

    public static boolean setZone(String zoneId, String rewardItemKey) {
        UnityAds.zoneId = zoneId;
        UnityAds.rewardItemKey = rewardItemKey;
        return true;
    }

    /**
     * True right after init, whereas the real SDK also waits for a fetched video.
     */
    public static boolean canShow() {
        return listener != null && activity != null;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        // All four callbacks fire before returning, and no video plays.
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItemKey, false);
        listener.onHide();
        return true;
    }
}

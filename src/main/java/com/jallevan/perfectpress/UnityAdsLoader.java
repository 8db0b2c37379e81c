/*
 * Wraps UnityAds to play a rewarded video and report which item it was shown for. The constructor
 * starts the SDK with this object as its listener. ShowVideoForItem stores the item, and
 * onVideoCompleted hands that item to the callback only when the video was not skipped.
 */
package com.jallevan.perfectpress;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsLoader implements IUnityAdsListener {


    public interface UnityAdsLoaderCallback {
        void OnVideoWatched(String item);
    }

    private Activity mContext;
    private UnityAdsLoaderCallback callback;
    /**
     * Holds the item from the last ShowVideoForItem call until the video completes; a second call
     * before then replaces it.
     */
    private String item = null;



    public UnityAdsLoader(Activity context, boolean testMode, String unityAdsId, UnityAdsLoaderCallback callback) {
        mContext = context;
        this.callback = callback;
        UnityAds.init(mContext, unityAdsId, this);
        UnityAds.changeActivity(context);
        UnityAds.setTestMode(testMode);
    }

    public void ShowVideoForItem(String item) {
        this.item = item;
        try {

            UnityAds.setZone("rewardedVideo", "video");
            // If no video is ready, nothing is shown and the callback never fires for this item.
            if (UnityAds.canShow()) {
                UnityAds.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String s, boolean skipped) {
        if (!skipped && callback != null) {
            callback.OnVideoWatched(item);
        }
    }

    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {

    }

    /**
     * The host activity should call this when it resumes so the SDK is bound to it again.
     */
    public void onResume() {
        UnityAds.changeActivity(mContext);
    }
}

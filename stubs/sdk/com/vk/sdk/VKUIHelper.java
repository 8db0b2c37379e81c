package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK SDK's activity helper (the SDK is not served): keeps the activity it is
 * given. With no login screen, no result is ever its own.
 */
public class VKUIHelper {

    private static Activity activity;

    public static void onCreate(Activity activity) {
        VKUIHelper.activity = activity;
    }

    public static void onResume(Activity activity) {
        VKUIHelper.activity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (VKUIHelper.activity == activity) {
            VKUIHelper.activity = null;
        }
    }

    /**
     * Empty body, whereas the real helper hands the login result to the SDK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

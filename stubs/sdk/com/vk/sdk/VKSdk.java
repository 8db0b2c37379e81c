package com.vk.sdk;

/**
 * Stand-in for the VK SDK (not served; VK sign-in is not rebuilt). initialize starts without a
 * session; authorize issues a token at once and hands it to the listener.
 */
public class VKSdk {

    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken token;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
        VKSdk.appId = appId;
        token = null;
    }

    public static void authorize(String... scope) {
        // Grants a token with no login screen, unlike the real SDK.
        token = new VKAccessToken();
        listener.onReceiveNewToken(token);
    }

    public static boolean wakeUpSession() {
        return token != null;
    }
}

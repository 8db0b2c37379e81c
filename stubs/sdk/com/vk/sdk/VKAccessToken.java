package com.vk.sdk;

/**
 * Stand-in for a VK access token (the SDK is not served): its presence is the session.
 */
public class VKAccessToken {
}

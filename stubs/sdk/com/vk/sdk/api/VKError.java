package com.vk.sdk.api;

/**
 * Stand-in for a VK SDK error (the SDK is not served).
 */
public class VKError {
}

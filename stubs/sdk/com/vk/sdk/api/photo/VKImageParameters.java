package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image parameters (the SDK is not served): the format an image is
 * uploaded in.
 */
public class VKImageParameters {

    public final String format;

    private VKImageParameters(String format) {
        this.format = format;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }
}

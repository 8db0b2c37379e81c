package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Stand-in for the VK SDK's utilities (the SDK is not served).
 */
public class VKUtil {

    /**
     * The SHA-1 fingerprint of each signing certificate of the package, as hex; null when the
     * package or the digest can't be had.
     */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            String[] fingerprints = new String[info.signatures.length];
            for (int i = 0; i < fingerprints.length; i++) {
                Signature signature = info.signatures[i];
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                fingerprints[i] = hex.toString();
            }
            return fingerprints;
        } catch (Exception e) {
            return null;
        }
    }
}

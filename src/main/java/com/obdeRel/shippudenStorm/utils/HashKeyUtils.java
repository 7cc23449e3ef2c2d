package com.obdeRel.shippudenStorm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a key from the app's first signing certificate. A different signing key gives a
 * different key.
 */
public class HashKeyUtils {
    public static String getHashKey(Context context) {
        String key = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                // "SHA" is SHA-1. Base64.DEFAULT ends the text with a newline, and that newline is
                // part of the returned key.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                key = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // Null if the package has no signatures or a lookup failed.
        return key;
    }
}

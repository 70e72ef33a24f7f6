/*
 * Computes the lowercase hex MD5 of the app's first signing certificate, giving an empty string
 * when the package has no signatures or any step throws.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 安装包签名证书的 MD5
 */
public class SignatureUtils {
    public static String getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only signatures[0] is hashed; its 16-byte digest becomes 32 hex characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // b & 0xff widens the byte to an int from 0 to 255, so each byte prints as exactly
                // two digits, e.g. -1 as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

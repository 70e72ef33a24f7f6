/*
 * Picks the client key the SDK uses: by default a built-in value read from the native constants.
 * initKey replaces it with a stored encrypted key, decrypted with a hex digest of the server
 * public key.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.AesCipher;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.Trace;

import java.security.MessageDigest;

class ClientKeyManager {
    static final String EKEY_STORE_KEY = "URSRSK_0";

    private String clientKey;

    ClientKeyManager() throws SDKInitException {
        clientKey = NELoginJni.getConsts(2);
    }

    String getClientKey() {
        return clientKey;
    }

    void initKey(Context context, String serverPublicKey) throws SDKInitException {
        try {
            String eKey = NEConfig.getPreferences().getString(EKEY_STORE_KEY, null);
            String rKey = null;
            // With no stored key the built-in key stays in use. With one, decryption must give a
            // non-empty key or init fails.
            if (!TextUtils.isEmpty(eKey)) {
                String pHash = digestHex(serverPublicKey);
                if (TextUtils.isEmpty(pHash)) {
                    throw new SDKInitException("KM init failed with ekey exist (MDLE_" + (pHash == null ? "NULL" : pHash.length()) + ")");
                }
                rKey = AesCipher.decrypt(eKey, pHash);
                if (TextUtils.isEmpty(rKey)) {
                    throw new SDKInitException("KM init failed (INVALID EKEY)");
                } else {
                    clientKey = rKey;
                    Trace.p(getClass(), "RAK");
                }
            } else {
                Trace.p(getClass(), "FAK");
            }
        } catch (Exception e) {
            // Every failure, including the SDKInitExceptions thrown above, is wrapped again here,
            // so their specific messages survive only as the cause.
            throw new SDKInitException("KM init failed", e);
        }
    }

    private String digestHex(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance(NELoginJni.getConsts(6));
            byte[] buff = md.digest(key.getBytes());
            StringBuffer md5Sb = new StringBuffer();
            int t = 0;
            // Each byte becomes two lowercase hex digits: -1 is shifted to 255 and gives ff, and
            // 10 gives the padded 0a.
            for (int j = 0; j < buff.length; ++j) {
                t = buff[j];
                if (t < 0)
                    t += 256;
                if (t < 16)
                    md5Sb.append("0");
                md5Sb.append(Integer.toHexString(t));
            }
            return md5Sb.toString();
        } catch (Exception e) {
        }
        // Returns null on any failure, such as a null key, which initKey then rejects with
        // MDLE_NULL.
        return null;
    }
}

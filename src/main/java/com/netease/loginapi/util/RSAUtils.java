/*
 * Signs text and encrypts bytes with RSA keys given as Base64 strings. SignUtils uses sign for
 * request signatures.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：私钥为 Base64 的 PKCS#8，公钥为 Base64 的 X.509
 */
public class RSAUtils {
    /** SHA1withRSA 签名的 Base64；失败时为 null */
    public static String sign(String privateKey, String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A malformed key, an unavailable algorithm or null data all end here and give null.
            return null;
        }
    }

    public static String encrypt(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        // PKCS#1 padding limits one call to the key length in bytes minus 11, for example 245
        // bytes for a 2048-bit key; longer data throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Unlike sign, this method throws its failures to the caller.
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}

/*
 * Encrypts and decrypts strings with AES under a key derived from a text key, and makes random
 * text keys. BaseRequest encrypts params with it, and SDK init decrypts the server's key with it.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB/PKCS5Padding），密钥为密钥字符串的 MD5，密文为 Base64
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec keySpec(String key) throws Exception {
        // MD5 always gives 16 bytes, so a text key of any length becomes an AES-128 key.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** 解密失败时为 null */
    public static String decrypt(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // Any failure gives null rather than an exception, whether a null argument, bad
            // Base64, the wrong key or bad padding.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** 32 位十六进制的随机密钥，seed 作为前缀 */
    public static String generateKey(String seed) {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        // The result is the seed followed by 32 lowercase hex digits. Seed "ab" gives 34
        // characters, and a null seed gives exactly 32.
        StringBuilder key = new StringBuilder(seed == null ? "" : seed);
        for (byte b : random) {
            key.append(String.format("%02x", b & 0xff));
        }
        return key.toString();
    }
}

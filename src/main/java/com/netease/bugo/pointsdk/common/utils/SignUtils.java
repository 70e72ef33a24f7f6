/*
 * Computes a request signature: builds one sorted text from headers, query parameters and body,
 * then returns an HMAC of it under the caller's key as hex.
 */
package com.netease.bugo.pointsdk.common.utils;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SignUtils {
    /**
     * HMAC-SHA256, in lowercase hex, keyed with key, over the headers and the query parameters
     * sorted by name as "name=value" joined by "&", then "&body=" and the body's JSON. A null value
     * counts as "".
     */
    public static String getSignature(Map<String, String> headers, Map<String, String> params, JSONObject body, String key) {
        // Params are added after headers, so a name in both keeps the parameter's value; TreeMap
        // orders names by String comparison, so uppercase sorts before lowercase.
        TreeMap<String, String> sorted = new TreeMap<>();
        if (headers != null) {
            sorted.putAll(headers);
        }
        if (params != null) {
            sorted.putAll(params);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // With headers {b=2}, params {a=1} and no body, the text is a=1&b=2&body=.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        text.append("body=").append(body == null ? "" : body.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes("UTF-8"))) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always gives two digits;
                // the full result is 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256", e);
        }
    }
}

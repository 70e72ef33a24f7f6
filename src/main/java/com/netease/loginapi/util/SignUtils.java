/*
 * Builds request signatures by filling a format string and signing it with RSAUtils.sign.
 */
package com.netease.loginapi.util;

import java.net.URLEncoder;

public class SignUtils {
    /**
     * Signs the format filled with the ticket and the device id, URL-encoded when encode is set.
     */
    public static String createSign(String format, boolean encode, String privateKey, String ticket, String uniqueId) throws Exception {
        // The ticket fills the first %s and the device id the second.
        String sign = RSAUtils.sign(privateKey, String.format(format, ticket, uniqueId));
        // sign returns null on any failure, which becomes an IllegalArgumentException here.
        if (sign == null) {
            throw new IllegalArgumentException("sign failed");
        }
        // URL encoding turns the Base64 characters +, / and = into escapes for use in a query.
        return encode ? URLEncoder.encode(sign, "UTF-8") : sign;
    }
}

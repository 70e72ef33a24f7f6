/*
 * Builds the SDK initialization call, which hands the server a freshly generated AES key.
 * onPreSerialize stops with an error when mConfig.checkIfInit(2) holds. Otherwise it generates and
 * stores an AES key and RSA-encrypts it with the server public key as pinfo. It then signs the
 * product, SDK version, device id and timestamp with the client private key, and appends the app
 * signature and package name. onSerialized reorders the finished pairs so that product and pinfo
 * come first.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.AesCipher;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.RSAUtils;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.SignatureUtils;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.StringUtils;
import com.netease.urs.android.http.utils.parameter.OnSerializedListener;
import com.netease.urs.android.http.utils.parameter.annotation.SerializedParam;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * SDK初始化请求
 */
public class SdkInitRequest extends BaseRequest implements OnSerializedListener {
    /**
     * 产品名
     */
    @SerializedParam(name = "product")
    private String product;

    /**
     * 随机前缀加AES Key,用服务端公钥加密
     */
    @SerializedParam(name = "pinfo")
    private String pinfo;

    /**
     * 设备唯一标识
     */
    private transient String uniqueId;

    /**
     * 时间戳
     */
    private transient long timestamp;

    /**
     * Disables the base id check and sets the id to null for this request.
     */
    public SdkInitRequest(NEConfig config) {
        super(true, config);
        disableIDCheck().setId(null);
    }

    /*
     * 随机前缀加AES Key,用服务端公钥加密
     */
    private String createPinfo() throws Exception {
        // Four random characters go in front of the AES key before RSA encryption, so the
        // encrypted plaintext varies even when the key is the same.
        String pinfo = randomString(4) + getAesKey();
        // getBytes uses the default charset, which is UTF-8 on Android. Prefix codes of 128 and up
        // therefore take two bytes each, and the prefix is 4 to 8 bytes long.
        byte[] keyBytes = pinfo.getBytes();
        String pinfoEncrypted = RSAUtils.encrypt(keyBytes, mConfig.getURSServerPublicKey());
        return Commons.delHiddenStr(pinfoEncrypted);
    }

    /**
     * Each character is drawn from codes 0 to 254, since nextInt(255) excludes 255.
     */
    private String randomString(int length) {
        StringBuilder pinfo = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < length; i++) {
            int code = rand.nextInt(255);
            pinfo.append((char) code);
        }
        return pinfo.toString();
    }

    /**
     * Returns the URL-encoded signature. An empty signature or an empty encoding is logged with
     * code -65 or -66 and still returned, and onPreSerialize then rejects the empty result.
     */
    private String signAndEncode(String data) throws Exception {
        String sign = RSAUtils.sign(mConfig.getURSClientPrivateKey(), data);
        String strEncode = URLEncoder.encode(Commons.delHiddenStr(sign), "utf-8");
        if (StringUtils.isEmpty(sign)) {
            SdkLogger.e(mConfig.getProduct(), SdkInitRequest.class, -65, "int fail: signRSA");
            return strEncode;
        } else if (StringUtils.isEmpty(strEncode)) {
            SdkLogger.e(mConfig.getProduct(), SdkInitRequest.class, -66, "int fail: strEncode");
            return strEncode;
        }
        return strEncode;
    }

    @Override
    public void onPreSerialize() {
        // Throws a runtime URSException with code 2030 before any field or parameter is touched.
        if (mConfig.checkIfInit(2)) {
            throw URSException.ofRuntime(2030, "");
        }

        timestamp = System.currentTimeMillis();
        // queryParam reads the device id from the parameters already on the request, and that
        // value goes into the signed string below.
        uniqueId = queryParam("uniqueID");
        // what records the current step so the wrapping exception names where it failed. For
        // example, a signing failure with all three config values present reads "...@createSign
        // false, false, false".
        String what = "";
        try {
            // The key must be set before createPinfo, because createPinfo reads it through
            // getAesKey; in the other order it would encrypt whatever key was set earlier.
            setAesKey(AesCipher.generateKey(""));

            product = mConfig.getProduct();
            what = "createPinfo";
            pinfo = createPinfo();
            appendParameter("", timestamp);

            // 创建签名
            what = "createSign";
            // The signed text is the product, the fixed version 2.4.5, the device id and the
            // timestamp joined without separators, e.g. "p" + "2.4.5" + "U" + "T" gives
            // "p2.4.5UT".
            StringBuilder sb = new StringBuilder();
            sb.append(product);
            sb.append("2.4.5");
            sb.append(uniqueId);
            sb.append(timestamp);
            String createSign = signAndEncode(sb.toString());
            if (StringUtils.isEmpty(createSign)) {
                throw new IOException("createSign is nil, for: " + sb.toString());
            }
            appendParameter("sign", createSign);

            what = "getSignature";
            Context context = URSdk.getContext();
            if (context == null) {
                throw new IllegalArgumentException("Context is null");
            }
            appendParameter("packageSign", SignatureUtils.getSignature(context));
            appendParameter("packageName", context.getPackageName());
        } catch (Exception e) {
            // Every failure in the block, including a null context, surfaces as URSException code
            // 1006. The message carries the step and emptiness flags for the product, the server
            // public key and the client private key.
            throw  URSException.ofIO(1006,
                    "无法创建用于SDK初始化接口的参数:" + e.getMessage() + "@"
                    + what + " " + TextUtils.isEmpty(mConfig.getProduct())
                    + ", " + TextUtils.isEmpty(mConfig.getURSServerPublicKey())
                    + ", " + TextUtils.isEmpty(mConfig.getURSClientPrivateKey())
            );
        }
    }

    @Override
    public List<NameValuePair> onSerialized(List<NameValuePair> pairs) {
        // 按 product、pinfo、params 的顺序对参数排序
        final String[] preferedOrder = {"product", "pinfo", "params"};
        // Sorts by each name's index in preferedOrder through Commons.indexInArray.
        // Collections.sort is stable, so pairs with equal indexes keep their original order.
        Collections.sort(pairs, new Comparator<NameValuePair>() {

            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return Commons.indexInArray(preferedOrder, lhs.getName())
                        - Commons.indexInArray(preferedOrder, rhs.getName());
            }

        });
        return pairs;
    }

    @Override
    public String toString() {
        return "product:" + product + "\npinfo" + pinfo + "\n" + super.toString();
    }
}

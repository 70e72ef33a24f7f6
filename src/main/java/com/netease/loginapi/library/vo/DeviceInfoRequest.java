/*
 * Attaches a device identifier and an RSA signature to a base request just before serialization.
 * onPreSerialize runs the base step first, then appendUniqueIdParams. That method signs with the
 * client private key from the config and, only when signing produced a value, appends the device
 * id twice, the timestamp and the signature. isIdAndKeyValid lets callers check the config's id
 * and key on their own.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.SdkInstance;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.RSAUtils;
import com.netease.loginapi.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 附带设备唯一标识和签名的请求体
 */
public class DeviceInfoRequest extends BaseRequest {
    public DeviceInfoRequest(NEConfig config) {
        super(false, config);
    }

    /**
     * Returns null when the private key or device id is empty, or when URL-encoding fails.
     * Otherwise it returns the signature, URL-encoded when encode is true.
     */
    private String buildSignedDeviceKey(long timestamp, boolean encode) {
        String privatekey = mConfig.getURSClientPrivateKey();
        String uuid = DeviceUtils.getUniqueId(URSdk.getContext());
        if (Commons.notEmpty(privatekey, uuid)) {
            String device = RSAUtils.sign(privatekey, String.format("", uuid, uuid, Long.valueOf(timestamp)));
            if (encode) {
                try {
                    return URLEncoder.encode(device, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
            return device;
        }
        return null;
    }

    private void appendUniqueIdParams() {
        // One timestamp value goes both to the signer and into the parameters, so both uses see
        // the same number.
        long timestamp = System.currentTimeMillis();
        String sign = buildSignedDeviceKey(timestamp, true);
        if (sign != null) {
            // Prefers the application context of the SDK instance, and falls back to URSdk's
            // context whenever that lookup yields null.
            Context context = SdkInstance.getAppContext();
            if (context == null) {
                context = URSdk.getContext();
            } else {
                context = context.getApplicationContext();
            }
            if (context == null) {
                context = URSdk.getContext();
            }
            String uuid = DeviceUtils.getUniqueId(context);
            appendParameter("uniqueID", uuid).appendParameter("uniqueID_cf", uuid).appendParameter("", timestamp).appendParameter("sign", sign);
        }
    }

    public boolean isIdAndKeyValid() {
        return SdkUtils.validateIdAndKey(mConfig.getId(), mConfig.getKey());
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendUniqueIdParams();
    }
}

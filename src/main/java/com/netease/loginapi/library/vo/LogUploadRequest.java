/*
 * Builds the JSON body for uploading a batch of log entries; it implements JsonEntity directly and
 * has no base request. The constructor fills three positional parameters in order: index_1 is the
 * log key, index_2 the encoded device info and index_3 the URL-encoded log array. toJsonString
 * wraps these under a fixed service name and the given method name.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.RSAUtils;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.JsonEntity;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUploadRequest implements JsonEntity {

    /**
     * toJsonString emits the pairs in list order, so their positions in the JSON array follow the
     * order in which they were added here.
     */
    private transient List<NameValuePair> params;
    private String methodName = null;

    public LogUploadRequest(Context context, JSONArray logData, String methodName, String logKey) throws URSException, UnsupportedEncodingException {
        params = new ArrayList<NameValuePair>();

        this.methodName = methodName;
        params.add(new BasicNameValuePair("index_1", logKey));

        params.add(new BasicNameValuePair("index_2", encodeDeviceInfo(context)));

        // The raw log JSON is traced only when SDK_DEBUG is set, and before it is URL-encoded.
        if (NEConfig.SDK_DEBUG) {
            Trace.p(
                    this.getClass().getName(),
                    "log index_3:" + logData.toString()
            );
        }

        params.add(new BasicNameValuePair("index_3", URLEncoder.encode(logData.toString(), "UTF-8")));
    }

    /**
     * Produces a URL-encoded JSON object holding the model, the device id twice, a millisecond
     * timestamp and an RSA signature made with the key from NELoginJni.getConsts(1). Any failure
     * becomes URSException code 1003.
     */
    private String encodeDeviceInfo(Context context) throws URSException {
        try {
            String uniqueId = DeviceUtils.getUniqueId(context);
            String epoch = "" + System.currentTimeMillis();

            String key = NELoginJni.getConsts(1);

            String sign = RSAUtils.sign(key, String.format("", uniqueId, uniqueId, epoch));

            JSONObject obj = new JSONObject();
            obj.put("model", DeviceUtils.getModel());
            obj.put("uniqueID", uniqueId);
            obj.put("uniqueID_cf", uniqueId);
            obj.put("", epoch);
            obj.put("sign", sign);

            return URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            throw URSException.ofIO(1003, "Can not resolve key parameter");
        }
    }

    @Override
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("serviceName", "sdk-log-service");
            object.put("methodName", methodName);
            JSONArray array = new JSONArray();
            for (int i = 0; i < params.size(); i++) {
                NameValuePair param = params.get(i);
                JSONObject obj = new JSONObject();
                obj.put(param.getName(), param.getValue());
                array.put(i, obj);
            }
            // parameters holds the array as a string, not as a nested array, so a reader must
            // parse it a second time.
            object.put("parameters", array.toString());
        } catch (Exception e) {
            Trace.pStack(this.getClass(), e);
            URSException.throwError(e);
        }
        return object.toString();
    }
}

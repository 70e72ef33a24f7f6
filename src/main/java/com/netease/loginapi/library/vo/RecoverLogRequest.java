/*
 * Builds the JSON body of a log-recovery call. The constructor validates the config id and fills
 * three positional parameters: the id, an AES-encrypted device query keyed by the config key, and
 * the app id. toJsonString wraps these under a fixed service name with method recoverLog, in the
 * same shape LogUploadRequest uses.
 */
package com.netease.loginapi.library.vo;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.AesCipher;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.RSAUtils;
import com.netease.loginapi.util.SdkUtils;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.JsonEntity;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecoverLogRequest extends BaseRequest implements JsonEntity {

    private transient List<NameValuePair> parameters;

    /**
     * An invalid config id aborts construction with URSException code 1003 before any parameter is
     * added.
     */
    public RecoverLogRequest(Context context, String appId, NEConfig config) throws URSException {
        super(config);
        parameters = new ArrayList<NameValuePair>();
        String id = mConfig.getId();
        if (!SdkUtils.validateId(id)) {
            throw URSException.ofIO(1003, "Can not resolve id parameter");
        }

        parameters.add(new BasicNameValuePair("index_1", id));
        parameters.add(new BasicNameValuePair("index_2", encryptKeyParam(context, mConfig.getKey())));
        parameters.add(new BasicNameValuePair("index_3", appId));
    }

    /**
     * Signs the device values with the key from NELoginJni.getConsts(1) and URL-encodes the
     * signature. It then joins the values into a query string such as
     * model=M&uniqueID=U&uniqueID_cf=U&ctt=T&sign=S and AES-encrypts it with the config key. Any
     * failure becomes URSException code 1003.
     */
    private String encryptKeyParam(Context context, String key) throws URSException {
        String model = DeviceUtils.getModel();
        String uniqueId = DeviceUtils.getUniqueId(context);
        String epoch = "" + System.currentTimeMillis();
        try {

            String signKey = NELoginJni.getConsts(1);

            String sign = RSAUtils.sign(signKey, String.format("", uniqueId, uniqueId, epoch));
            sign = URLEncoder.encode(sign, "utf-8");

            String query = String.format("model=%s&uniqueID=%s&uniqueID_cf=%s&ctt=%s&sign=%s", model, uniqueId, uniqueId, epoch, sign);
            return AesCipher.encrypt(query, key);
        } catch (Exception e) {
            throw URSException.ofIO(1003, "Can not resolve key parameter");
        }
    }

    @Override
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("serviceName", "sdk-log-service");
            object.put("methodName", "recoverLog");
            JSONArray array = new JSONArray();
            for (int i = 0; i < parameters.size(); i++) {
                NameValuePair param = parameters.get(i);
                JSONObject obj = new JSONObject();
                obj.put(param.getName(), param.getValue());
                array.put(i, obj);
            }
            // The array is stored as a string, so the consumer parses it a second time.
            object.put("parameters", array.toString());
        } catch (Exception e) {
            Trace.pStack(this.getClass(), e);
            URSException.throwError(e);
        }
        return object.toString();
    }

    /**
     * HashMap holding exactly one name and value pair, created with an initial capacity of 1.
     */
    class SingleParamMap extends HashMap<String, String> {
        SingleParamMap(String name, String value) {
            super(1);
            put(name, value);
        }
    }
}

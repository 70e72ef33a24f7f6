/*
 * Builds a request's parameter list at send time. serialize clears earlier appended parameters,
 * lets onPreSerialize check and append, collects annotated fields by reflection and adds the SDK
 * id. It then either sends the appended parameters in the clear or packs them into one encrypted
 * "params" value. The id and AES key come from the shared NEConfig unless set on the request, and
 * toQuery turns the final list into a URL-encoded query.
 */
package com.netease.loginapi.library;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.AesCipher;
import com.netease.loginapi.util.DeviceUtils;
import com.netease.loginapi.util.SdkUtils;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.OnSerializedListener;
import com.netease.urs.android.http.utils.parameter.annotation.SerializedParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A request's parameters. Fields marked @SerializedParam go as they are; the parameters appended in
 * onPreSerialize go as they are too, or, for an encrypted request, together as "params", AES
 * encrypted with the request's key (by default the key the SDK got at init). The SDK id goes along
 * unless the ID check is disabled.
 */
public class BaseRequest {
    protected NEConfig mConfig;
    private final boolean encrypt;
    private final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    /**
     * Values that subclasses store through saveConstructArgs; getArg returns null for any index
     * past the end.
     */
    private Object[] constructArgs = new Object[0];
    private boolean idCheck = true;
    /**
     * Kept apart from id so that setId(null) also overrides the config id, after which no id is
     * sent.
     */
    private boolean idGiven;
    private String id;
    private String aesKey;

    public BaseRequest(NEConfig config) {
        this(false, config);
    }

    public BaseRequest(boolean encrypt, NEConfig config) {
        this.encrypt = encrypt;
        this.mConfig = config;
    }

    /** 子类在此添加参数或检查参数；参数无效时抛出 URSException */
    public void onPreSerialize() {
        // When the ID check is on, a null or empty id throws IO error 1003 through
        // tellInvalidParam.
        if (idCheck && !SdkUtils.validateId(getId())) {
            tellInvalidParam("SDK id is empty");
        }
    }

    public BaseRequest appendParameter(String name, Object value) {
        // A null value is sent as an empty string. Repeated names are all kept, in order.
        parameters.add(new BasicNameValuePair(name, value == null ? "" : String.valueOf(value)));
        return this;
    }

    protected void tellInvalidParam(String message) {
        throw URSException.ofIO(1003, message);
    }

    protected void saveConstructArgs(Object... args) {
        constructArgs = args;
    }

    protected Object getArg(int index) {
        return index < constructArgs.length ? constructArgs[index] : null;
    }

    /** 最近登录的帐号名 */
    protected void appendUsername() {
        // Sends the username stored on the shared config, which a successful SMS verification
        // sets.
        appendParameter("username", mConfig.getUsername());
    }

    /** An appended parameter's value; uniqueID is the device's id when none is appended. */
    protected String queryParam(String name) {
        // Only parameters appended in the current serialize pass are seen, because serialize
        // clears the list first. The first pair with the name wins.
        for (NameValuePair pair : parameters) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        // When nothing is appended under uniqueID, the device id from DeviceUtils is returned, or
        // null when URSdk.getContext() is null.
        return "uniqueID".equals(name) ? DeviceUtils.getUniqueId(URSdk.getContext()) : null;
    }

    public BaseRequest disableIDCheck() {
        idCheck = false;
        return this;
    }

    /** 发送的 SDK id；未设置时为配置中的 id */
    public void setId(String id) {
        this.id = id;
        idGiven = true;
    }

    private String getId() {
        return idGiven ? id : mConfig.getId();
    }

    public String getAesKey() {
        // setAesKey overrides the config key for this request only.
        return aesKey != null ? aesKey : mConfig.getKey();
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public List<NameValuePair> serialize() throws URSException {
        // Clearing first makes serialize repeatable: onPreSerialize appends everything again, so
        // two calls give the same list rather than doubled parameters.
        parameters.clear();
        onPreSerialize();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Walks from the runtime class up to, but not including, BaseRequest. BaseRequest's own
        // fields are therefore never sent, and subclass fields come first.
        for (Class<?> c = getClass(); c != BaseRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedParam param = field.getAnnotation(SerializedParam.class);
                // Skips transient fields and fields without the annotation, including those an
                // anonymous subclass captures.
                if (param == null || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(this);
                    // Null fields are left out instead of being sent empty, unlike appended
                    // parameters.
                    if (value != null) {
                        // name wins over alias, and alias over the field name. For example, an
                        // annotated field mobile with alias "m" is sent as m.
                        String name = !param.name().isEmpty() ? param.name() : !param.alias().isEmpty() ? param.alias() : field.getName();
                        pairs.add(new BasicNameValuePair(name, String.valueOf(value)));
                    }
                } catch (IllegalAccessException e) {
                    throw URSException.ofRuntime(1006, e.toString());
                }
            }
        }
        // The id follows the field pairs and stays in the clear even for encrypted requests.
        if (getId() != null) {
            pairs.add(new BasicNameValuePair("id", getId()));
        }
        if (encrypt) {
            try {
                // Only the appended parameters are encrypted. toQuery joins them (for example
                // "smscode=1234"), then AesCipher encrypts them with getAesKey, and any failure,
                // such as a null key, becomes IO error 1006.
                pairs.add(new BasicNameValuePair("params", AesCipher.encrypt(toQuery(parameters), getAesKey())));
            } catch (Exception e) {
                throw URSException.ofIO(1006, "params: " + e);
            }
        } else {
            pairs.addAll(parameters);
        }
        // A subclass that implements OnSerializedListener receives the final list and may replace
        // it.
        return this instanceof OnSerializedListener ? ((OnSerializedListener) this).onSerialized(pairs) : pairs;
    }

    public static String toQuery(List<NameValuePair> pairs) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Each name and value is URL-encoded as UTF-8 and joined with &. For example,
                // ("a","1") and ("b","x y") give a=1&b=x+y, and an empty list gives an empty
                // string.
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // UTF-8 is always there
        }
        return query.toString();
    }
}

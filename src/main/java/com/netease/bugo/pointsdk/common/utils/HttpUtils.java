/*
 * Builds a Volley JSON request whose headers identify the app and channel and carry a signature,
 * then queues it. The S-App-Id, S-Channel and S-Version headers are collected first. SignUtils
 * signs them together with the body and the app key, and the result is added as S-Sign.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "HttpUtils";

    public static void json(IPropContainer props, RequestQueue requestQueue, int method, String url,
                            final JSONObject body,
                            Response.Listener<JSONObject> listener,
                            @Nullable Response.ErrorListener errorListener) {

        // add headers
        final Map<String, String> headers = new HashMap<>();
        // The props are expected to hold ddlAppId, pointChannel and ddlAppKey before this call.
        headers.put("S-App-Id", props.getPropString("ddlAppId"));
        headers.put("S-Channel", props.getPropString("pointChannel"));
        headers.put("S-Version", "0.0.9");

        // The signature covers only the headers that are already in the map. S-Sign is not part of
        // it, and any header added after this line would be sent without being signed.
        String signature = SignUtils.getSignature(headers, null, body, props.getPropString("ddlAppKey"));
        headers.put("S-Sign", signature);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the same map that was built above, so Volley sends exactly the signed
                // header set.
                return headers;
            }
        };
        // The request is signed and may change state on the server, so it is sent once, with
        // Volley's default timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the response to listener, or the error to errorListener, which may be
        // null.
        requestQueue.add(jsonRequest);
    }
}

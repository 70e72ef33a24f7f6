/*
 * Builds the JSON strings used as responses: success wraps the content under errCode 0, errors
 * carry a code and its ErrorMessages text, and if building fails the code falls back to error
 * 10000 and finally to a plain string.
 */
package com.netease.bugo.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBuilder {
    static String wrapJson(String content) {
        Object contentObject = content;
        try {
            // Content that parses as a JSON object is nested as an object; for example, {"a":1}
            // becomes content {"a":1}, while the text ok becomes content "ok".
            contentObject = new JSONObject(content);
        } catch (JSONException e) {
            // not a JSON object: the raw string is used as content
        }
        try {
            JSONObject object = new JSONObject();
            object.put("errCode", 0);
            object.put("errMsg", "");
            object.put("content", contentObject);
            return object.toString();
        } catch (JSONException e) {
            return fatalError();
        }
    }

    /**
     * Error responses carry no content key.
     */
    static String errorJson(int errorCode) {
        try {
            String msg = ErrorMessages.getMessage(errorCode);
            JSONObject object = new JSONObject();
            object.put("errCode", errorCode);
            object.put("errMsg", msg);
            return object.toString();
        } catch (JSONException e) {
            return fatalError();
        }
    }

    private static String fatalError() {
        JSONObject object = new JSONObject();
        try {
            object.put("errCode", 10000);
            object.put("errMsg", ErrorMessages.getMessage(10000));
            return object.toString();
        } catch (JSONException e) {
            // Last resort: this string is not JSON.
            return "Fatal exception";
        }
    }
}

/*
 * Sends one request as a POST whose parameters are serialized into the URL query, and turns every
 * failure into a URSException. An HTTP status error or a missing body becomes IO, an unreadable
 * body becomes IO with ERROR_ANSWER, and a retCode other than 200 becomes SERVER.
 * AsyncCommsBuilder bundles the pair of tasks that AsyncHttpComms runs.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.ApiPaths;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts requests to the sign-in server and reads its JSON answers. The server is
 * https://sdk.login.example unless the system property "urs.server" names another base URL.
 */
public class URSHttp {
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_ANSWER = 1002;

    /** 客户端自己加在响应上的头的名字 */
    public static String getLocalHeaderName(String name) {
        // For example, the name "token" gives "urs-local-token".
        return "urs-local-" + name;
    }

    static String baseUrl() {
        // The property is read on every call, so setting it takes effect from the next request.
        return System.getProperty("urs.server", "https://" + ApiPaths.HOST_MAIN);
    }

    /** The answer's JSON; a retCode other than 200 is a SERVER error with that code. */
    public static JSONObject post(String path, BaseRequest request) throws URSException {
        String body;
        try {
            // serialize runs here, so a request check that throws stops the call before anything
            // is sent.
            body = HttpRequester.postPlain(baseUrl() + path + "?" + BaseRequest.toQuery(request.serialize()));
        } catch (HttpStatusException e) {
            // The HTTP status becomes the error code (for example 502), with the body as the
            // message.
            throw URSException.ofIO(e.getStatus(), e.getMessage());
        }
        if (body == null) {
            throw URSException.ofIO(ERROR_NETWORK, "network error: " + path);
        }
        JSONObject answer;
        try {
            answer = new JSONObject(body);
        } catch (JSONException e) {
            throw URSException.ofIO(ERROR_ANSWER, "unreadable answer: " + body);
        }
        // An answer without retCode counts as -1, so it fails as a SERVER error with code -1 and
        // the whole JSON as info.
        int retCode = answer.optInt("retCode", -1);
        if (retCode != 200) {
            throw new URSException(URSException.SERVER, retCode, answer.optString("retDesc"), answer);
        }
        return answer;
    }

    /**
     * One API call for AsyncHttpComms: the task to run first when there is one (SDK init), then the
     * call's own task.
     */
    public static class AsyncCommsBuilder {
        private final URSAPIBuilder apiBuilder;
        /**
         * Null when no init is needed, in which case AsyncHttpComms runs only task.
         */
        final ApiTask pretask;
        final ApiTask task;

        public AsyncCommsBuilder(URSAPIBuilder apiBuilder, ApiTask pretask, ApiTask task) {
            this.apiBuilder = apiBuilder;
            this.pretask = pretask;
            this.task = task;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return apiBuilder;
        }
    }
}

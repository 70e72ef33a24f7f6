// Stand-in for the QQ open SDK (not served as a jar): asks QQ's open API server for the session's
// union id. The server is https://graph.qq.com unless the system property "qq.server" names
// another base URL. The answer reaches the listener on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(final IUiListener listener) {
        final String url = Uri.parse(System.getProperty("qq.server", "https://graph.qq.com")).buildUpon()
                .appendEncodedPath("oauth2.0/me").appendQueryParameter("access_token", token.getAccessToken())
                .appendQueryParameter("unionid", "1").appendQueryParameter("fmt", "json").build().toString();
        new Thread() {
            @Override
            public void run() {
                Object answer;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        body.write(buffer, 0, n);
                    }
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    answer = json.has("error")
                            ? new UiError(json.optInt("error"), json.optString("error_description")) : json;
                } catch (Exception e) {
                    answer = new UiError(-2, "network error");
                }
                final Object result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof UiError) {
                            listener.onError((UiError) result);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }.start();
    }
}

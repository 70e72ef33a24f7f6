/*
 * Sends form-encoded POST and plain GET requests over HttpURLConnection and reports each outcome
 * through ResultCallback, either with the response body or with a code and a message. postRequest
 * and getRequest return at once and do their work on a new thread: postRequest encodes the body
 * with buildQuery and hands it to postData, and getRequest calls getUrl. switchNetworkAndRequest
 * first obtains a mobile-data network and then sends a GET through it with requestUrl. Every
 * request opens its connection through openConnection, which sets the same timeouts and headers
 * each time. Callbacks run on whichever thread performed the request.
 */
package com.netease.nis.quicklogin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HttpRequester implements IConstants {

    /**
     * Receives the result of one request: the body text on HTTP 200, otherwise a code and a
     * message. The code is the HTTP status when the server answered, or an ErrorCode ordinal for
     * local failures, so reordering the ErrorCode constants changes the numbers callers see.
     */
    public interface ResultCallback {
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }

    /**
     * Only an IOException from buildQuery reaches this catch, and it is reported as
     * SDK_INTERNAL_EXCEPTION. Network errors are caught inside postData and reported there as
     * NET_REQUEST_ERROR.
     */
    public static void postRequest(final String url, final Map<String, String> parames,
                                   final ResultCallback callback) {
        new Thread() {
            public void run() {
                Logger.d("post request url:" + url + " post parameters :" + parames.toString());
                try {
                    String content = buildQuery(parames, "utf-8");
                    postData(url, content, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(ErrorCode.SDK_INTERNAL_EXCEPTION.ordinal(), e.toString());
                }
            }
        }.start();

    }

    /**
     * No Network is passed, so the request uses the system's default route.
     */
    public static void getRequest(final String url, final ResultCallback callback) {
        new Thread() {
            public void run() {
                Logger.d("get request url:" + url);
                getUrl(url, callback, null);
            }
        }.start();

    }

    /**
     * The body is read line by line, and readLine drops line terminators, so a multi-line body
     * arrives joined with no separators. The 302 branch is reached only for redirects the
     * connection leaves unfollowed. Such a redirect is retried recursively on the same network,
     * with no limit on the number of hops. A null connection is reported as CONNECTION_ERROR and
     * an IOException as NET_REQUEST_ERROR.
     */
    private static void getUrl(String url, ResultCallback callback, Network networkObj) {
        HttpURLConnection connection = openConnection(url, "GET", networkObj);
        if (null != connection) {
            try {
                connection.connect();
                Logger.d(connection.getResponseCode() + "");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(new String(line.getBytes("UTF-8")));
                    }
                    String result = buffer.toString();
                    reader.close();
                    callback.onSuccess(result);
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirectAddress = connection.getHeaderField("Location");
                    if (null != redirectAddress && !redirectAddress.isEmpty()) {
                        getUrl(redirectAddress, callback, networkObj);
                    } else {
                        callback.onFailure(connection.getResponseCode(), "获取重定向url失败");
                    }
                } else {
                    callback.onFailure(connection.getResponseCode(), "与服务端通信失败");
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d(e.toString());
                callback.onFailure(ErrorCode.NET_REQUEST_ERROR.ordinal(), "网络请求出现异常" + e.toString());
            }
        } else {
            callback.onFailure(ErrorCode.CONNECTION_ERROR.ordinal(),
                    "与服务端网络建立连接失败");
            Logger.d("与服务端网络建立连接失败");
        }
    }

    /**
     * Runs on the caller's thread. It writes the already-encoded content as UTF-8 bytes, then
     * reads the reply the same way getUrl does, but it has no branch for 302 responses.
     */
    public static void postData(String address, String content, ResultCallback callback) {
        Logger.d("request url:" + address);
        HttpURLConnection connection = openConnection(address, "POST", null);
        if (null != connection) {
            try {
                connection.connect();
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                byte[] body = content.getBytes("UTF-8");
                dos.write(body, 0, body.length);
                dos.flush();
                dos.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = null;
                    StringBuffer buffer = new StringBuffer();
                    while (null != (line = reader.readLine())) {
                        buffer.append(new String(line.getBytes(), "utf-8"));
                    }
                    String result = buffer.toString();
                    reader.close();
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(connection.getResponseCode(), "与服务端通信失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure(ErrorCode.NET_REQUEST_ERROR.ordinal(), "网络请求出现异常" + e.toString());
            } finally {
                // Closing the input stream here releases the response stream on every path. When
                // no stream can be obtained, for example after a failed response, the IOException
                // is only printed.
                try {
                    connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }

    /**
     * 通过移动数据网络请求url（wifi和数据流量同时开启时切换到数据流量）
     */
    public static void switchNetworkAndRequest(Context context, final String url,
                                               final ResultCallback callback) {

        // On API 21 and above this method returns right after asking for a cellular network. The
        // GET then runs later from onAvailable, or the timeout task reports a failure. Below 21
        // the method blocks the calling thread while it waits for the mobile connection, then
        // sends the GET on that same thread.
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int currApi = Build.VERSION.SDK_INT;
        if (currApi >= 21) {
            Logger.d("sdk ver 大于21");
            // The request needs both the internet capability and cellular transport, so a Wi-Fi
            // network cannot satisfy it even when Wi-Fi is the default network.
            final NetworkRequest.Builder request = new NetworkRequest.Builder();
            request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            final NetworkRequest netWorkReq = request.build();
            //只能请求一次网络地址
            final boolean [] oneTimeFlag = {false};
            // One-element arrays let the anonymous callback and task change these flags, because
            // captured locals must be final. The timer object is also the lock that orders
            // onAvailable against the scheduling of the timeout.
            final Timer timeoutTimer = new Timer();
            //网络切换是否生效
            final boolean [] switchSuccessFlag = {false};

            final ConnectivityManager.NetworkCallback networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            Logger.d("切换网络成功");
                            synchronized (timeoutTimer) {
                                //网络切换成功之后，取消网络切换超时定时任务
                                timeoutTimer.cancel();
                                timeoutTimer.purge();
                                switchSuccessFlag[0] = true;
                            }
                            // onAvailable can fire again before the unregistration takes effect,
                            // and the flag keeps the GET to the first network delivered.
                            // requestUrl runs on the thread that delivers the callback, bound to
                            // the cellular network so its traffic does not take the default route.
                            if (!oneTimeFlag[0]) {
                                requestUrl(url, callback, network);
                                oneTimeFlag[0] = true;
                            }
                            //只使用该接口请求网络的时候，记住解除请求
                            connectivityManager.unregisterNetworkCallback(this);
                        }
                    };
            connectivityManager.requestNetwork(netWorkReq, networkCallback);
            // This is checked right after requestNetwork returns, so it is true only if
            // onAvailable has already run; otherwise a 7000 ms timeout is scheduled. Both hold
            // the timer's lock, so onAvailable can't cancel it between the check and schedule.
            synchronized (timeoutTimer) {
                if (!switchSuccessFlag[0]) {
                    //如果网络切换未生效
                    timeoutTimer.schedule(new TimerTask() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void run() {
                            //结束网络切换流程
                            timeoutTimer.cancel();
                            // Unregistering means a network that arrives after the 7000 ms budget
                            // no longer triggers the GET once the failure has been reported.
                            connectivityManager.unregisterNetworkCallback(networkCallback);
                            //通知上层网络切换失败
                            callback.onFailure(ErrorCode.NET_SWITCH_TIMEOUT.ordinal(),
                                    "当前状态为wifi和数据流量同时开启，切换到数据流量超时，请重试");
                        }
                    }, 7000);
                }
            }
        } else {
            Logger.d("sdk ver 小于21");
            // Asks the system to bring up the high-priority mobile connection. The loop below then
            // waits until TYPE_MOBILE_HIPRI reports CONNECTED.
            connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
            int count = 0;
            // If the state turns CONNECTED on the third check, the loop exits after two 500 ms
            // sleeps, about 1 s. If it never does, the loop gives up after 20 checks and 20
            // sleeps, about 10 s, and the route is still attempted.
            while (count < 20) {
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                if (info.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                    break;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }
            // The route is requested for the result of Logger.lookupHostAddress on
            // Logger.extractHost(url). On success the GET is sent with no Network bound and relies
            // on that host route to go over mobile data.
            boolean success = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI,
                    Logger.lookupHostAddress(Logger.extractHost(url)));
            if (success) {
                requestUrl(url, callback, null);
            } else {
                callback.onFailure(ErrorCode.NET_SWITCH_TIMEOUT.ordinal(),
                        "当前状态为wifi和数据流量同时开启，切换到数据流量超时,请重试");
                Logger.d("当前状态为wifi和数据流量同时开启，切换到数据流量失败,系统API<21");
            }
        }
    }

    /**
     * 构造post请求request
     *
     * @param parames POST请求参数
     * @param charset POST请求内容编码
     * @return 成功返回post请求所需要的URL query,否则抛出UnsupportedEncodingException
     * @throws UnsupportedEncodingException
     */
    private static String buildQuery(Map<String, String> parames, String charset)
            throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Without this early return, the final substring would be called with end index -1 and
        // would throw for an empty builder. A null or empty map therefore yields an empty body.
        if (null == parames || parames.size() == 0) {
            return query.toString();
        }
        // Keys are appended as they are and only values are URL-encoded, in the map's iteration
        // order. For {a="x y", b="1"} the loop builds "a=x+y&b=1&", and the substring drops the
        // trailing ampersand to give "a=x+y&b=1".
        for (Map.Entry<String, String> param : parames.entrySet()) {
            query.append(param.getKey());
            query.append("=");
            query.append(URLEncoder.encode(param.getValue(), charset));
            query.append("&");
        }
        return query.substring(0, query.length() - 1);
    }

    /**
     * Follows the same steps as getUrl, and is reached from switchNetworkAndRequest. When a
     * network is given, it is passed into each redirect hop, so the whole chain stays on that
     * network.
     */
    private static void requestUrl(String url,
                                   ResultCallback callback, Network network) {
        Logger.d("request url:" + url);
        HttpURLConnection connection = openConnection(url, "GET", network);
        if (null != connection) {
            try {
                connection.connect();
                Logger.d("response code is:" + connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(new String(line.getBytes("UTF-8")));
                    }
                    String result = buffer.toString();
                    reader.close();
                    callback.onSuccess(result);
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirectAddress = connection.getHeaderField("Location");
                    if (null != redirectAddress && !redirectAddress.isEmpty()) {
                        requestUrl(redirectAddress, callback, network);
                    } else {
                        callback.onFailure(connection.getResponseCode(), "获取重定向url失败");
                    }
                } else {
                    callback.onFailure(connection.getResponseCode(), "与服务端通信失败");
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d(e.toString());
                callback.onFailure(ErrorCode.NET_REQUEST_ERROR.ordinal(), "网络请求出现异常" + e.toString());
            }
        } else {
            callback.onFailure(ErrorCode.CONNECTION_ERROR.ordinal(),
                    "与服务端网络建立连接失败");
            Logger.d("与服务端网络建立连接失败");
        }
    }

    /**
     * Returns null when the URL cannot be parsed or the connection cannot be opened or configured,
     * and callers treat null as a connection failure. The connect timeout is 10 s and the read
     * timeout is 110 s.
     */
    private static HttpURLConnection openConnection(String urlStr, String type, Network networkObj) {
        URL url = null;
        HttpURLConnection con = null;
        try {
            url = new URL(urlStr);
            if (null != networkObj) {
                if (Build.VERSION.SDK_INT >= 21) {
                    con = (HttpURLConnection) networkObj.openConnection(url);
                }
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setConnectTimeout(10000);
            con.setReadTimeout(110000);
            con.setRequestMethod(type);
            con.setDoInput(true);
            // Only POST enables output, which postData needs before it writes the body. The form
            // content type header is set on GET requests too.
            if (type.equals("POST")) {
                con.setDoOutput(true);
            } else if (type.equals("GET")) {
                con.setDoOutput(false);
            }
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setUseCaches(false);
            // Redirects the connection can follow by itself are handled here. The 302 branches in
            // getUrl and requestUrl see only the redirects it leaves unfollowed.
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("connection", "Keep-Alive");
            return con;
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

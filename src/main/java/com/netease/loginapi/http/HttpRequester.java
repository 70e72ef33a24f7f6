/*
 * Blocking HTTP helper: get, getWithMeta and post each open a connection through openConnection,
 * hand it to readResponse and always disconnect it. readResponse returns the body only for status
 * 200 and throws HttpStatusException for any other status. It also saves the response headers in a
 * static field that getHeader reads afterwards. HTTPS connections use a TLS context whose trust
 * check defers to the platform trust store, plus a verifier bound to one host name. I/O and TLS
 * setup failures are logged and become a null result.
 */
package com.netease.loginapi.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Deprecated
public class HttpRequester {

    private static final String TAG = "HttpRequester";
    /**
     * Connect 20 s and read 60 s, applied to every connection by openConnection.
     */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int BUFFER_SIZE = 8192;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Headers of the most recent response read by readResponse, from any method or thread, so
     * getHeader reflects whichever request finished last.
     */
    private static Map<String, List<String>> resHeader = null;

    /**
     * Non-200 status throws HttpStatusException; I/O, TLS setup and algorithm failures are logged
     * and give null.
     */
    public static String get(String url) throws HttpStatusException {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, METHOD_GET);
            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "get disconnect");
            }
        }
    }

    /**
     * Same as get, but also sends the yd-meta request header with the given value.
     */
    public static String getWithMeta(String url, String meta) throws HttpStatusException {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, METHOD_GET);
            conn.setRequestProperty("yd-meta", meta);
            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "sso disconnect");
            }
        }
    }


    public static String post(String url, boolean json) throws HttpStatusException {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            String[] temp = url.split("\\?");
            String urlParam = null;
            if (temp.length > 1) {
                urlParam = temp[1];
            }
            conn = openConnection(temp[0], METHOD_POST);
            if (!TextUtils.isEmpty(urlParam)) {
                if (json) {
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                conn.setDoOutput(true);
                conn.setDoInput(true);
                dos = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the parameters arrive intact
                // only when they are ASCII, for example already URL-encoded.
                dos.writeBytes(urlParam); // post参数
                dos.flush();
            }
            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "post disconnect");
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
    }

    /**
     * Asking for the response code sends the request and waits for the reply. A 200 body comes
     * back with a newline after every line. For any other status the error stream, if any, is
     * joined without separators and thrown with the code. An IOException while reading is logged
     * and gives null.
     */
    private static String readResponse(HttpURLConnection conn) throws HttpStatusException {
        StringBuilder sb = new StringBuilder();
        int code;
        BufferedReader br = null;
        try {
            code = conn.getResponseCode();
            NELog.d(TAG, "response code: " + code);
            // Stored before the status check, so error responses also leave their headers for
            // getHeader.
            resHeader = conn.getHeaderFields();
            if (code == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                return sb.toString();
            } else {
                if (conn.getErrorStream() != null) {
                    br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                }
                throw new HttpStatusException(code, sb.toString());
            }
        } catch (IOException e1) {
            NELog.e(TAG, NELog.stackWriter(e1));
        } finally {
            if (br != null) {
                try {
                    br.close();
                    NELog.d(TAG, "buffer close");
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
        return null;
    }

    public static String postPlain(String url) throws HttpStatusException {
        return post(url, false);
    }

    /**
     * Configures the connection but does not connect it. Only URLs starting with lowercase
     * 'https:' get the TLS setup; any other URL is cast to a plain HttpURLConnection.
     */
    private static HttpURLConnection openConnection(String url, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL uri = new URL(url);
        HttpURLConnection conn;
        if (url.startsWith("https:")) {
            HttpsURLConnection secure = (HttpsURLConnection) uri.openConnection();
            // Accepts only the exact host name login.example, and the platform default verifier
            // must still agree for that name.
            secure.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.equals("login.example")
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            // Each HTTPS connection gets a fresh TLS context that checks servers with
            // DefaultTrustManager.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new DefaultTrustManager()}, null);
            secure.setSSLSocketFactory(context.getSocketFactory());
            conn = secure;
        } else {
            conn = (HttpURLConnection) uri.openConnection();
        }
        // Below API level 8 keep-alive is switched off through a process-wide system property,
        // which affects every later connection.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        conn.setRequestProperty("yd-version", "2.4.5");
        conn.setRequestProperty("yd-version-code", String.valueOf(20052501));
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Returns the first value of the named header from the last response read. Gives null when no
     * response has been read, the header is absent or it has no values.
     */
    public static String getHeader(String headerKey) {
        Map<String, List<String>> headers = resHeader;
        if (headers != null) {
            List<String> val = headers.get(headerKey);
            if (val != null) {
                if (val.size() > 0) {
                    return val.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Server chains are checked against the platform trust store; client chains are accepted
     * without a check.
     */
    static class DefaultTrustManager implements X509TrustManager {

        private DefaultTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // A null or empty chain fails with IllegalArgumentException, not CertificateException;
            // a null auth type fails with CertificateException.
            if (x509Certificates == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }
            if (x509Certificates.length == 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            if (s == null) {
                throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }
            try {
                // With a null KeyStore the factory uses the platform's default trust anchors.
                // Every manager it returns must accept the chain, and any failure, including a
                // failed cast to X509TrustManager, is rethrown as CertificateException.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init((KeyStore) null);
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(x509Certificates, s);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}

/*
 * Decides whether a TLS hostname is accepted, with the default verifier passed in so an
 * implementation can delegate to it.
 */
package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public interface HostnameVerifyHandler {
    boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session);
}

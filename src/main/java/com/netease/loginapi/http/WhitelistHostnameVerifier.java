/*
 * Checks TLS host names so that a connection made to a cached or overridden IP still has a
 * whitelisted name verified. When the host, bare or in brackets, is among DnsCache's override or
 * fresh IPs, names come from the current DnsCache host and the certificate. Otherwise the given or
 * platform verifier checks the host as is.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HostnameVerifyHandler;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class WhitelistHostnameVerifier implements HostnameVerifyHandler {
	
	public WhitelistHostnameVerifier() {
	}
	
	@Override
	public boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session) {		
		HostnameVerifier verifier = defaultVerifier != null ? defaultVerifier : HttpsURLConnection.getDefaultHostnameVerifier();
		// An exception on the IP path falls through to the plain check of the original name; a
		// false result from that path is returned directly.
		try {
			//是以IP为域名验证？
			if (DnsCache.getOverrideIps().contains(hostname) || DnsCache.getCachedIps().contains(hostname)) {
				return verifiesWhitelistedHost(verifier, session);
			}
			String bracketed = "[" + hostname + "]";
			if (DnsCache.getOverrideIps().contains(bracketed) || DnsCache.getCachedIps().contains(bracketed)) {
				return verifiesWhitelistedHost(verifier, session);
			}
		} catch(Exception e) {
		}
		
		return verifier.verify(hostname, session);
	}
	
	/**
	 * Candidates are the current DnsCache host first, then the leaf certificate's DNS subject
	 * alternative names (type 2). Returns true for the first whitelisted name the verifier
	 * accepts.
	 */
	private static boolean verifiesWhitelistedHost(HostnameVerifier verifier, SSLSession session) throws Exception {
		Set<String> names = new LinkedHashSet<String>();
		DnsCache.HostEntry entry = DnsCache.getCurrentEntry();
		if (entry != null && entry.host != null) {
			names.add(entry.host);
		}
		Certificate[] certs = session.getPeerCertificates();
		if (certs != null && certs.length > 0 && certs[0] instanceof X509Certificate) {
			Collection<List<?>> altNames = ((X509Certificate) certs[0]).getSubjectAlternativeNames();
			if (altNames != null) {
				for (List<?> item : altNames) {
					if (item.size() > 1 && Integer.valueOf(2).equals(item.get(0)) && item.get(1) instanceof String) {
						names.add((String) item.get(1));
					}
				}
			}
		}
		for (String name : names) {
			if (DnsCache.isWhitelistedHost(name) && verifier.verify(name, session)) {
				return true;
			}
		}
		return false;
	}
	
}

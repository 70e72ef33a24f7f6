/*
 * Caches the last resolved IP for each host name, stamped with SystemClock.elapsedRealtime and
 * valid for one minute, and keeps a separate first-wins map from host to IP override. setHostIp
 * records a resolution and marks that host as current. The getters return an IP only while it is
 * fresh. The fresh and override IP collections let hostname verification recognise hosts given as
 * IP literals.
 */
package com.netease.loginapi.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DnsCache {
	public final static String FALLBACK_IP = "203.0.113.10";
	private static final String EMPTY = "";
	private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(1);
	
	/**
	 * Returns the entry of the host last set by setHostIp, or null before any host has been set.
	 */
	public static HostEntry getCurrentEntry() {
        if (TextUtils.isEmpty(currentHost)) {
            return null;
        }
        synchronized (DnsCache.class) {
           return getEntry(currentHost);
        }
    }
	/**
	 * Only a stale or empty entry is overwritten: set 'a' to X at 0 s and to Y at 30 s, and X
	 * stays; the same call at 61 s stores Y, restamps it and makes 'a' current.
	 */
	public static void setHostIp(String host, String ip) {
		if(TextUtils.isEmpty(ip)) return;
		HostEntry entry = getEntry(host);
		if(!entry.isFresh(CACHE_TTL_MS)) {
			entry.setIp(TextUtils.isEmpty(ip) ? Commons.getHostIP(host, 500L): ip);
			synchronized (DnsCache.class) {
				currentHost = host;
			}
		}
	}
	
	public static boolean isWhitelistedHost(String host) {
	    return Commons.inArray(host, new String[]{ 
	            "api.login.example", 
	            "api-v6.login.example", 
	            "api2.login.example" });
	}
	
	private static String currentHost;
	/**
	 * Entries are only added, never removed; invalidateHost just empties an entry's IP.
	 */
	private static ConcurrentHashMap<String, HostEntry> hostCache = new ConcurrentHashMap<String, HostEntry>();
	private static ConcurrentHashMap<String, String> hostOverrides = new ConcurrentHashMap<String, String>();
	
	/**
	 * Always contains FALLBACK_IP, plus every fresh cached IP; duplicates collapse in the set.
	 */
	public static Collection<String> getCachedIps() {
        Set<String> ips = new HashSet<String>(12);
        ips.add(FALLBACK_IP);
        for (HostEntry e : hostCache.values()) {
            if (e.isFresh(CACHE_TTL_MS)) {
                ips.add(e.ip);
            }
        }
        return ips;
    }
	
	/**
	 * Empties the IP but keeps the timestamp, so the entry is stale at once and the next setHostIp
	 * overwrites it.
	 */
	public static void invalidateHost(String host) {
		if(TextUtils.isEmpty(host)) return;
		HostEntry entry = getEntry(host);
		entry.clear();
	}
	
	/**
	 * The first IP given for a host name wins; later calls for that name are ignored.
	 */
	public static void putOverride(String hostname, String ip) {
		hostOverrides.putIfAbsent(hostname, ip);
	}
	
	public static String getHostIp(String host) {
		HostEntry entry = getEntry(host);
		if (entry.isFresh(CACHE_TTL_MS)) {
			return entry.ip;
		}
		return EMPTY;
	}

	public static Collection<String> getOverrideIps() {
		return hostOverrides.values();
	}
	/**
	 * Also creates an empty entry with updatedAt 0 for an unknown host; putIfAbsent gives
	 * concurrent callers the same instance.
	 */
	private static HostEntry getEntry(String host) {
		hostCache.putIfAbsent(host, new HostEntry(host, EMPTY));
		return hostCache.get(host);
	}
	public static class HostEntry {
		public String host;
		public String ip;
		private long updatedAt;
		public HostEntry(String h, String v) {
			host = h;
			setIp(v);
		}
		public void clear() {
		    ip = EMPTY;
		}
		
		public void setIp(String v) {
			if (TextUtils.isEmpty(v)) {
				return;
			}
			ip = v;
			updatedAt = SystemClock.elapsedRealtime();
		}
		
		/**
		 * Needs a non-empty IP set within ttl milliseconds; elapsedRealtime is monotonic, so clock
		 * changes do not affect it.
		 */
		public boolean isFresh(long ttl) {
			return !TextUtils.isEmpty(ip) && (SystemClock.elapsedRealtime() - updatedAt) <= ttl;
		}
	}
}

// Stand-in for NetEase httpdns: no DNS-over-HTTP service here, so names resolve through the system
// and there is no cache to clear.
package com.netease.httpdns;

import android.content.Context;

public class HttpDnsService {
    private static final HttpDnsService instance = new HttpDnsService();

    public static HttpDnsService getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void clearDNSCache() {
    }
}

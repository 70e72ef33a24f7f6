// Stand-in for the carrier one-pass login SDK (the maker's, not here): one OnePassSdk per URS product.
package com.netease.urs.android.sfl;

import java.util.HashMap;
import java.util.Map;

public class OnePassSdkFactory {
    private static final Map<String, OnePassSdk> sdks = new HashMap<>();

    public static synchronized void init(String product, OnePassSdkConfig config) {
        sdks.put(product, new OnePassSdk(product, config));
    }

    public static synchronized OnePassSdk getInstance(String product) {
        return sdks.get(product);
    }
}

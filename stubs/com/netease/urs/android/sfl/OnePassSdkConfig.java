// Stand-in for the carrier one-pass login SDK (the maker's, not here): the carrier gateway's business id.
package com.netease.urs.android.sfl;

public class OnePassSdkConfig {
    final String businessId;

    public OnePassSdkConfig(String businessId) {
        this.businessId = businessId;
    }
}

// Stand-in for the Weibo share SDK (not served as a jar): a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("wb_transaction", transaction);
    }
}

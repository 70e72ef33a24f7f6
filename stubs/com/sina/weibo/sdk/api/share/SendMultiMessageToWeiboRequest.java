// Stand-in for the Weibo share SDK (not served as a jar): a share of text, an image and a web page.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (multiMessage != null) {
            multiMessage.toBundle(bundle);
        }
    }
}

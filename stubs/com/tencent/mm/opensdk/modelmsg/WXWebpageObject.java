// Stand-in for the WeChat open SDK (not served as a jar): a web page link to share.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_webpage_url", webpageUrl);
    }
}

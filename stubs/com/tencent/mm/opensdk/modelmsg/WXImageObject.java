// Stand-in for the WeChat open SDK (not served as a jar): an image file to share.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_image_path", imagePath);
    }
}

// Stand-in for the Weibo share SDK (not served as a jar): the parts of one share.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    public void toBundle(Bundle bundle) {
        if (imageObject != null) {
            bundle.putByteArray("wb_image", imageObject.imageData);
        }
        if (mediaObject != null) {
            bundle.putString("wb_identify", mediaObject.identify);
            bundle.putString("wb_title", mediaObject.title);
            bundle.putString("wb_description", mediaObject.description);
            bundle.putString("wb_default_text", mediaObject.defaultText);
            bundle.putString("wb_action_url", mediaObject.actionUrl);
            bundle.putByteArray("wb_thumb", mediaObject.thumbData);
        }
    }
}

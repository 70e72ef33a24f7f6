/*
 * Sends link and image shares through the WeChat OpenSDK API held by WxShare, targeting either a
 * chat or the timeline as fixed at construction. Each share builds a SendMessageToWX request
 * around a media object, tags it with the current time, sends it and shows a toast. Any reply from
 * WeChat comes back outside this class, and the listener is only stored.
 */
package com.netease.bugo.sdk.share2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.netease.bugo.sdk.share.WxShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WeChatShareChannel implements ShareChannel {

    /**
     * Fixed per instance; ShareManager keeps one instance for each scene.
     */
    private boolean timeline = false;
    private ShareChannelListener shareChannelListener;

    public WeChatShareChannel(boolean timeline) {
        this.timeline = timeline;
    }

    @Override
    public boolean isAvailable() {
        return WxShare.getInstance().getWxApi().isWXAppInstalled();
    }

    @Override
    public void setListener(ShareChannelListener listener) {
        this.shareChannelListener = listener;
    }

    @Override
    public void shareLink(Activity activity, String title, String description, String webpageUrl, String thumbPath) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = webpageUrl;
        msg.mediaObject = web;
        msg.title = title;
        msg.description = description;
        // The transaction string tags the request so that WeChat's reply can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());

        // WeChat refuses a thumbnail past its size limit, so the image is scaled down first.
        Bitmap thumb = ShareManager.loadScaledBitmap(thumbPath);
        // The thumbnail is optional: an unreadable thumbPath sends the link without one.
        // compressBitmap recycles the scaled bitmap because it is not used afterwards.
        if (thumb != null) {
            msg.thumbData = ShareManager.compressBitmap(thumb, true);
        }

        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WxShare.getInstance().getWxApi().sendReq(req);
        // Shown right after sending, without waiting for any result.
        Toast.makeText(activity, "跳转微信中…", Toast.LENGTH_LONG).show();
    }

    @Override
    public void shareImage(Activity activity, String imagePath) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        WXImageObject image = new WXImageObject();
        // WeChat is handed the file path to read itself, and no thumbnail is attached to image
        // shares.
        image.imagePath = imagePath;
        msg.mediaObject = image;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WxShare.getInstance().getWxApi().sendReq(req);
        Toast.makeText(activity, "跳转微信中…", Toast.LENGTH_LONG).show();
    }

    @Override
    public Object getApi() {
        return WxShare.getInstance().getWxApi();
    }

    @Override
    public ShareChannelListener getListener() {
        return shareChannelListener;
    }
}

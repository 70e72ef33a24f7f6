/*
 * Owns one ShareChannel per target and serves Lua share calls. init must run before getChannel,
 * otherwise every channel is null. The async share methods start ShareBaseActivity and return a
 * {code, message} pair, {0, null} once the activity is started and {-101, message} when there is
 * no context; the share result itself arrives later. The static helpers prepare thumbnails by
 * scaling and JPEG-compressing images.
 */
package com.netease.bugo.sdk.share2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.activity.ShareBaseActivity;
import com.netease.bugo.sdk.util.CommonUtils;

import java.io.ByteArrayOutputStream;

import org.keplerproject.luajava.LuaObject;

public class ShareManager implements IShare {

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private boolean enabled = false;

    private WeChatShareChannel wechatSession;
    private WeChatShareChannel wechatTimeline;
    private QQShareChannel qqChannel;
    private WeiboShareChannel weiboChannel;

    public ShareManager() {
    }

    /**
     * The two WeChat channels differ only in the timeline flag. QQ and Weibo take the config, and
     * Weibo registers its app during init.
     */
    public void init(BugoConfig config) {
        wechatSession = new WeChatShareChannel(false);
        wechatTimeline = new WeChatShareChannel(true);

        qqChannel = new QQShareChannel();
        qqChannel.init(config);

        weiboChannel = new WeiboShareChannel();
        weiboChannel.init(config);
    }

    /**
     * 1 is a WeChat chat, 2 is the WeChat timeline, 3 is QQ and 4 is Weibo; any other number
     * returns null.
     */
    public ShareChannel getChannel(int channel) {
        switch (channel) {
            case 1:
                return wechatSession;
            case 2:
                return wechatTimeline;
            case 3:
                return qqChannel;
            case 4:
                return weiboChannel;
            default:
                return null;
        }
    }

    @Override
    public Object[] shareLinkAsync(LuaObject luaObject, final Object callbackParam,
                                   final String title, final String desc, final String url, final String imgUrl, final String channel) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("share",  "-------shareLinkAsync-------" + CommonUtils.getCurrentTimestamp());
            ShareBaseActivity.startShare(context, luaObject, callbackParam, title, desc, url, imgUrl, channel);
            // Code 0 means only that the share activity was launched, not that the share
            // succeeded.
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "context is not found"};
        }
    }

    @Override
    public Object[] shareImageAsync(LuaObject luaObject, Object callbackParam, String imgUrl, String channel) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("share",  "-------shareImageAsync-------" + CommonUtils.getCurrentTimestamp());
            ShareBaseActivity.startImageShare(context, luaObject, callbackParam, imgUrl, channel);
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "context is not found"};
        }
    }

    @Nullable
    public static Bitmap loadScaledBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            // Scales so the longer side becomes 150 px, enlarging small images too. Example:
            // 600x300 gives scale 0.25 and 150x75, while 100x50 gives 1.5 and also 150x75. An
            // unreadable path leaves bitmap null, and null is returned.
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // scale so that the longer side becomes 150 px
            float scale = 150.0F / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    /**
     * Encodes as JPEG at quality 90. With needRecycle the bitmap is unusable afterwards, so
     * callers must not touch it again.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * A transparent screen that shares a link or a local image to Weibo. It uses the IWeiboShareAPI of
 * the share channel at index 4 and reports to that channel's listener. shareLink and shareImage
 * put the content into the intent. onCreate fails at once when no image path is given; otherwise
 * it sends the request only while the share manager's enabled flag is off, then turns the flag on.
 * Weibo's reply arrives as a new intent and is decoded into the response handler, which reports
 * and finishes. If the screen resumes a second time with no reply, it reports success and
 * finishes.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.share2.ShareChannelListener;
import com.netease.bugo.sdk.share2.ShareManager;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends ImmersiveBaseActivity {
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_DESC = "param_desc";
    private static final String PARAM_LINK = "param_link";
    private static final String PARAM_IMAGE = "param_image";
    private static final String PARAM_TYPE = "param_type";

    private static final int TYPE_LINK = 1;
    private static final int TYPE_IMAGE = 2;

    private String mShareTitle;
    private String mShareDesc;
    private String mShareLink;
    private String mShareImage;
    private int mType = 0;
    /**
     * Set by the response handler, so onResume does not report a second result.
     */
    private boolean isResponse = false;
    /**
     * Stays true until the first onResume, which follows onCreate. That resume is therefore never
     * taken as a return from Weibo.
     */
    private boolean isFirstIn = true;
    private IWeiboShareAPI mWeiboShareAPI;
    private ShareChannelListener mShareCallback;
    private IWeiboHandler.Response mWeiboResponse;

    public static void shareLink(Activity activity, String title, String desc,
                                 String link,String image) {
        Intent intent = new Intent(activity, WeiboShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, desc);
        intent.putExtra(PARAM_LINK, link);
        intent.putExtra(PARAM_IMAGE, image);
        intent.putExtra(PARAM_TYPE, TYPE_LINK);
        activity.startActivity(intent);
    }

    public static void shareImage(Activity activity, String image) {
        Intent intent = new Intent(activity, WeiboShareActivity.class);
        intent.putExtra(PARAM_TYPE, TYPE_IMAGE);
        intent.putExtra(PARAM_IMAGE, image);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);

        // Both the API and the listener come from channel 4, and the API is cast to
        // IWeiboShareAPI.
        mWeiboShareAPI  = (IWeiboShareAPI) BugoManager.getInstance().getShare().getChannel(4).getApi();
        mShareCallback = BugoManager.getInstance().getShare().getChannel(4).getListener();
        mWeiboResponse = new IWeiboHandler.Response() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                // Marked first, so a later onResume sees that a reply was handled.
                isResponse = true;

                switch (baseResponse.errCode) {
                    case 0:// 默认分享成功了
                        if (mShareCallback != null) {
                            mShareCallback.onSuccess(null);
                        }
                        break;
                    // Codes 1, 2 and any other value all report onFailure; only 0 reports success.
                    case 1:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                    case 2:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                    default:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                }

                //不管成功与否都主动关闭掉
                finish();
            }
        };

        // An empty or null image path fails both share types, even a link share. The enabled flag
        // is still turned on before the screen closes.
        if (TextUtils.isEmpty(mShareImage)) {
            if (mShareCallback != null) {
                mShareCallback.onFailure(null);
            }

            BugoManager.getInstance().getShare().setEnabled(true);

            finish();
        } else {
            // The shared enabled flag gates sending: a share goes out only while the flag is off,
            // and the flag is turned on afterwards whatever mType was. While the flag is on, the
            // screen closes with no callback.
            if (!BugoManager.getInstance().getShare().isEnabled()) {
                switch (mType) {
                    case TYPE_LINK: {
                        shareLink();
                        break;
                    }
                    case TYPE_IMAGE: {
                        shareImage();
                        break;
                    }
                }

                BugoManager.getInstance().getShare().setEnabled(true);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reply reaches this activity as a new intent, and handleWeiboResponse turns it into a
        // call to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, mWeiboResponse);
    }

    /**
     * 分享图片
     */
    private void shareImage() {
        ImageObject imageObject = null;

        // decodeFile returns null for an unreadable path. In that case the message is sent with no
        // image object.
        Bitmap bitmap = BitmapFactory.decodeFile(mShareImage);

        if (bitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
        }

        // 初始化从第三方到微博的消息请求
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);

        Toast.makeText(this,"跳转微博中…",Toast.LENGTH_LONG).show();
    }

    /**
     * 分享图文链接
     */
    private void shareLink() {
        ImageObject imageObject = null;

        Bitmap bitmap = BitmapFactory.decodeFile(mShareImage);
        // The full image and a scaled thumbnail are decoded separately. The first goes to
        // imageObject and the second to the webpage card.
        Bitmap thumbnailBitmap = ShareManager.loadScaledBitmap(mShareImage);

        if (bitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
        }

        WebpageObject webpageObject = new WebpageObject();
        // Each webpage object gets a new GUID as identify.
        webpageObject.identify = Utility.generateGUID();
        if (thumbnailBitmap != null) {
            webpageObject.setThumbImage(thumbnailBitmap);
        }
        webpageObject.title = mShareTitle;
        // The description also becomes the default text.
        webpageObject.description = webpageObject.defaultText = mShareDesc;
        webpageObject.actionUrl = mShareLink;

        // 初始化从第三方到微博的消息请求
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }
        weiboMessage.mediaObject = webpageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);

        Toast.makeText(this,"跳转微博中…",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: onCreate sends the request, and the first resume only clears isFirstIn. If
        // onNewIntent delivered a reply before a later resume, isResponse is true and nothing is
        // reported here. If the user comes back from Weibo with no reply, that resume reports
        // success and closes.
        if (!isResponse && !isFirstIn) {
            if (mShareCallback != null) {
                mShareCallback.onSuccess(null);
            }

            finish();
        }

        isFirstIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Paired with the call in onCreate, so closing plays no transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }
}

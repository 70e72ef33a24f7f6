/*
 * A transparent screen that sends a link or a local image to QQ. It uses the Tencent API of the
 * share channel at index 3 and reports to that channel's ShareChannelListener. shareLink and
 * shareImage put the content and type into the intent, and onCreate reads them, builds the
 * listener and calls share at once. QQ's result comes back through onActivityResult. Success
 * reports onSuccess, while error, cancel and warning each report onFailure, and every path closes
 * the screen. onStop and onResume together also back out of the screen once the user returns from
 * QQ.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.share2.ShareChannelListener;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends ImmersiveBaseActivity {
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_DESC = "param_desc";
    private static final String PARAM_LINK = "param_link";
    private static final String PARAM_IMAGE = "param_image";
    private static final String PARAM_TYPE = "param_type";

    /**
     * These are the type codes carried in PARAM_TYPE. A missing extra reads as 0, which matches
     * neither.
     */
    private static final int TYPE_LINK = 1;
    private static final int TYPE_IMAGE = 2;

    private Tencent mTencent;
    private IUiListener mQQShareListener;
    private String mShareTitle;
    private String mShareDesc;
    private String mShareLink;
    private String mShareImage;
    private int mType = 0;
    /**
     * Set once the screen has stopped and read in onResume.
     */
    private boolean mIsNeedBack = false;

    public static void shareLink(Activity activity, String title, String desc,
                                 String link, String image) {
        Intent intent = new Intent(activity, QQShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, desc);
        intent.putExtra(PARAM_LINK, link);
        intent.putExtra(PARAM_TYPE, TYPE_LINK);
        intent.putExtra(PARAM_IMAGE, image);
        activity.startActivity(intent);
    }

    /**
     * Only type and image are set, so title, description and link read as null in onCreate.
     */
    public static void shareImage(Activity activity, String image) {
        Intent intent = new Intent(activity, QQShareActivity.class);
        intent.putExtra(PARAM_TYPE, TYPE_IMAGE);
        intent.putExtra(PARAM_IMAGE, image);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        // The channel's API object is cast to Tencent, so channel 3 must hold a Tencent instance.
        mTencent = (Tencent) BugoManager.getInstance().getShare().getChannel(3).getApi();

        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);
        mQQShareListener = new IUiListener() {
            // The listener is read once, when this IUiListener is created.
            ShareChannelListener callback = BugoManager.getInstance().getShare().getChannel(3).getListener();
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    // Results carry no data: success and every kind of failure pass null.
                    callback.onSuccess(null);
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null) {
                    callback.onFailure(null);
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure(null);
                }
                finish();
            }

            @Override
            public void onWarning(int i) {
                if (callback != null) {
                    callback.onFailure(null);
                }
                finish();
            }
        };

        share();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every request code is forwarded to the SDK here, and super.onActivityResult is not
        // called.
        Tencent.onActivityResultData(requestCode,resultCode,data,mQQShareListener);
    }

    private void share() {
        final Bundle bundle = new Bundle();
        // An mType other than link or image sends nothing, yet the toast below still shows.
        switch (mType) {
            case TYPE_LINK: {
                // A link share sends req_type 1 with title, summary, targetUrl and imageLocalUrl.
                bundle.putInt("req_type", 1);
                bundle.putString("title", mShareTitle);// 标题
                bundle.putString("summary", mShareDesc);// 摘要
                bundle.putString("targetUrl", mShareLink);//这条分享消息被好友点击后的跳转URL。
                bundle.putString("imageLocalUrl", mShareImage);//本地图片路径
                bundle.putInt("cflag", 2);//是否隐藏qq空间
                mTencent.shareToQQ(this, bundle, mQQShareListener);
                break;
            }
            case TYPE_IMAGE:{
                // An image share sends req_type 5 with only the image path.
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", mShareImage);//本地图片路径
                bundle.putInt("cflag", 2);//是否隐藏qq空间
                mTencent.shareToQQ(this, bundle, mQQShareListener);
                break;
            }
        }

        // The toast is shown right after the request is handed to the SDK.
        Toast.makeText(this, "跳转QQ中…", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // QQ now covers this screen; from here on, each onResume closes it through onBackPressed.
        mIsNeedBack = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume, right after onCreate, finds the flag false and does nothing.
        // onActivityResult runs before onResume, so when QQ returns a result the listener has
        // already called finish by this point.
        if (mIsNeedBack) {
            onBackPressed();
        }
    }
}

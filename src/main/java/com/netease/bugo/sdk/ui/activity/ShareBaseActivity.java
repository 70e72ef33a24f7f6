/*
 * Shows a share panel in its own activity and reports the outcome to a Lua callback. startShare or
 * startImageShare parse the ext JSON, pick the land or port subclass by orientation, stash the
 * callback in BugoManager and pass its key with the share fields as intent extras. onCreate pops
 * the callback, shows or hides the platform buttons and wires each one to shareToPlatform, which
 * looks up a ShareChannel by number and sends a link or an image. Every path that invokes the
 * callback then sets it to null, so one result is reported. When a destination is given, onCreate
 * clicks that button at once, so the user makes no choice.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.share.WxShare;
import com.netease.bugo.sdk.share2.ShareChannel;
import com.netease.bugo.sdk.share2.ShareChannelListener;
import com.netease.bugo.sdk.ui.toast.IconToast;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * Subclasses supply only the layout, and that layout must contain every id looked up in onCreate:
 * the background, the panel, the four buttons and the two separators.
 */
public abstract class ShareBaseActivity extends ImmersiveBaseActivity {

    /**
     * 1 shares a link and 2 shares an image; it is read from param_type, and any other value makes
     * shareToPlatform send nothing.
     */
    private int shareType = 0;
    /**
     * Popped from BugoManager in onCreate and nulled right after its one invocation, so back
     * presses and listeners cannot report a second result.
     */
    private BugoManager.LuaCallback callback;
    /**
     * -1 shows the panel and lets the user choose; 1 to 4 auto-click that platform's button, and
     * then a missing app reports -1 and closes instead of showing a toast.
     */
    private int destination = -1;
    /**
     * Set once a share has been handed off, so onResume closes the panel when the user comes back
     * from the other app.
     */
    private boolean shareDone = false;

    private String title;
    private String desc;
    private String link;
    private String image;
    private boolean qqEnabled = false;
    private boolean wechatEnabled = true;
    private View backgroundView;

    /**
     * ext is an optional JSON string with the keys orientation, enableQQShare and destination;
     * malformed JSON is only printed and the defaults stay (0, false, -1). Example:
     * {"orientation":1,"destination":2} opens SharePortActivity and auto-clicks the timeline
     * button.
     */
    public static void startShare(Context context, LuaObject func, Object closure,
            String title, String subTitle, String link, String image, String ext) {
        Intent intent;
        int orientation = 0;
        int destination = -1;
        boolean qqEnabled = false;
        if (ext != null) {
            try {
                JSONObject json = new JSONObject(ext);
                if (json.has("orientation")) orientation = json.getInt("orientation");
                if (json.has("enableQQShare")) qqEnabled = json.getBoolean("enableQQShare");
                if (json.has("destination")) destination = json.getInt("destination");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Only 0 selects the landscape subclass; any other value, such as 1 or 2, opens portrait.
        if (orientation == 0) {
            intent = new Intent(context, ShareLandActivity.class);
        } else {
            intent = new Intent(context, SharePortActivity.class);
        }
        intent.putExtra("param_title", title); // 标题
        intent.putExtra("param_desc", subTitle); // 副标题
        intent.putExtra("param_link", link); // 链接
        // Type 1 makes shareToPlatform call shareLink with title, desc, link and image.
        intent.putExtra("param_type", 1);
        intent.putExtra("param_qq_share", qqEnabled);
        String ch = BugoSDK.getInstance().getChannel();
        // The wechat and timeline buttons are hidden for the channels "4399" and "233"; because
        // the literal is compared, a null channel counts as wechat enabled.
        if ("4399".equals(ch) || "233".equals(ch)) {
            intent.putExtra("param_wechat_share", false);
        } else {
            intent.putExtra("param_wechat_share", true);
        }
        intent.putExtra("param_image", image);
        intent.putExtra("param_dest", destination);
        // Only the key returned by stashObject goes into the intent; onCreate pops the callback
        // with that key.
        BugoManager.LuaCallback cb = new BugoManager.LuaCallback(closure, func);
        intent.putExtra("param_callback",
                BugoManager.getInstance().stashObject(cb));
        // NEW_TASK lets a non-activity context start the panel.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The share object is disabled as soon as the panel is launched, and nothing in this class
        // enables it again.
        BugoManager.getInstance().getShare().setEnabled(false);
    }

    /**
     * Parses and routes exactly as startShare does, but sets type 2 and no title, subtitle or
     * link, so shareToPlatform calls shareImage with the image alone.
     */
    public static void startImageShare(Context context, LuaObject func, Object closure,
            String image, String ext) {
        Intent intent;
        int orientation = 0;
        int destination = -1;
        boolean qqEnabled = false;
        if (ext != null) {
            try {
                JSONObject json = new JSONObject(ext);
                if (json.has("orientation")) orientation = json.getInt("orientation");
                if (json.has("enableQQShare")) qqEnabled = json.getBoolean("enableQQShare");
                if (json.has("destination")) destination = json.getInt("destination");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (orientation == 0) {
            intent = new Intent(context, ShareLandActivity.class);
        } else {
            intent = new Intent(context, SharePortActivity.class);
        }
        intent.putExtra("param_type", 2);
        intent.putExtra("param_qq_share", qqEnabled);
        String ch = BugoSDK.getInstance().getChannel();
        if ("4399".equals(ch) || "233".equals(ch)) {
            intent.putExtra("param_wechat_share", false);
        } else {
            intent.putExtra("param_wechat_share", true);
        }
        intent.putExtra("param_image", image);
        intent.putExtra("param_dest", destination);
        BugoManager.LuaCallback cb = new BugoManager.LuaCallback(closure, func);
        intent.putExtra("param_callback",
                BugoManager.getInstance().stashObject(cb));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        BugoManager.getInstance().getShare().setEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the panel opens with no enter animation; finish drops
        // the exit animation the same way.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        String luabase64 = getIntent().getStringExtra("param_callback");
        // Each later use checks callback for null before invoking it.
        callback = (BugoManager.LuaCallback) BugoManager.getInstance().popObject(luabase64);
        shareType = getIntent().getIntExtra("param_type", 0);
        title = getIntent().getStringExtra("param_title");
        desc = getIntent().getStringExtra("param_desc");
        link = getIntent().getStringExtra("param_link");
        image = getIntent().getStringExtra("param_image");
        qqEnabled = getIntent().getBooleanExtra("param_qq_share", false);
        wechatEnabled = getIntent().getBooleanExtra("param_wechat_share", true);
        backgroundView = findViewById(R.id.ddl_backgroud);
        Log.v("share", "mIsEnableQQShare=" + qqEnabled);
        Log.v("share", "mIsEnableWechatShare=" + wechatEnabled);
        destination = getIntent().getIntExtra("param_dest", -1);
        // Swallow clicks on the panel so they don't reach the background, which closes the dialog
        findViewById(R.id.ddl_share_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Every platform button follows one pattern: if the app is usable, call shareToPlatform
        // with its number (1 wechat, 2 timeline, 3 qq, 4 weibo); otherwise show a toast while the
        // user is choosing, or report -1 and close when a destination was given.
        final View shareWechat = findViewById(R.id.ddl_share_wechat);
        if (wechatEnabled) {
            shareWechat.setVisibility(View.VISIBLE);
        } else {
            shareWechat.setVisibility(View.GONE);
            findViewById(R.id.ddl_wechat_sep).setVisibility(View.GONE);
        }
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat installation is checked at click time, while qq and weibo availability is
                // read once in onCreate.
                if (WxShare.getInstance().getWxApi().isWXAppInstalled()) {
                    shareToPlatform(1);
                } else {
                    // The toast asks the user to install WeChat first and keeps the panel open for
                    // another choice.
                    if (destination == -1) {
                        IconToast.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).setIcon(1);
                    } else {
                        // -1 tells the Lua side that the requested app is missing; nulling the
                        // callback stops onBackPressed from also sending 0.
                        if (callback != null) {
                            callback.invoke(new Object[]{-1});
                            callback = null;
                        }
                        onBackPressed();
                    }
                }
            }
        });

        // Shown or hidden together with its separator, under the same wechatEnabled flag as the
        // wechat button.
        final View shareTimeline = findViewById(R.id.ddl_share_timeline);
        if (wechatEnabled) {
            shareTimeline.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ddl_timeline_sep).setVisibility(View.GONE);
            shareTimeline.setVisibility(View.GONE);
        }
        shareTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WxShare.getInstance().getWxApi().isWXAppInstalled()) {
                    shareToPlatform(2);
                } else {
                    if (destination == -1) {
                        IconToast.makeText(ShareBaseActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).setIcon(1);
                    } else {
                        if (callback != null) {
                            callback.invoke(new Object[]{-1});
                            callback = null;
                        }
                        onBackPressed();
                    }
                }
            }
        });

        final View shareQq = findViewById(R.id.ddl_share_qq);
        if (qqEnabled) {
            shareQq.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the qq slot's space in the layout, unlike the
            // hidden wechat buttons.
            shareQq.setVisibility(View.INVISIBLE);
        }
        // getChannel(3) is dereferenced directly, so the share object must return a channel for 3
        // here, and for 4 below.
        final boolean qqInstalled = BugoManager.getInstance().getShare().getChannel(3).isAvailable();
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qqInstalled) {
                    shareToPlatform(3);
                } else {
                    if (destination == -1) {
                        IconToast.makeText(ShareBaseActivity.this, "请先安装QQ应用", Toast.LENGTH_LONG).setIcon(1);
                    } else {
                        if (callback != null) {
                            callback.invoke(new Object[]{-1});
                            callback = null;
                        }
                        onBackPressed();
                    }
                }
            }
        });

        // The weibo button is always visible; only its availability decides what a click does.
        View shareWeibo = findViewById(R.id.ddl_share_weibo);
        final boolean weiboInstalled = BugoManager.getInstance().getShare().getChannel(4).isAvailable();
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weiboInstalled) {
                    shareToPlatform(4);
                } else {
                    if (destination == -1) {
                        IconToast.makeText(ShareBaseActivity.this, "请先安装微博应用", Toast.LENGTH_LONG).setIcon(1);
                    } else {
                        if (callback != null) {
                            callback.invoke(new Object[]{-1});
                            callback = null;
                        }
                        onBackPressed();
                    }
                }
            }
        });

        // A tap outside the panel cancels like the back key, so the callback gets 0.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // performClick runs the same listener as a tap, including the missing-app path. For 1 or 2
        // with wechat disabled nothing is clicked and the panel stays open, and values above 4
        // fall through the same way.
        if (destination > -1) {
            switch (destination) {
                case 1:
                    if (wechatEnabled) shareWechat.performClick();
                    break;
                case 2:
                    if (wechatEnabled) shareTimeline.performClick();
                    break;
                case 3:
                    shareQq.performClick();
                    break;
                case 4:
                    shareWeibo.performClick();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a hand-off, returning here closes the panel; the callback is already null by then,
        // so onBackPressed sends nothing more.
        if (shareDone) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 0 means cancelled, and it is sent only if no other result was reported first.
        if (callback != null) {
            Log.v("share", "cancel1:0");
            callback.invoke(new Object[]{0});
            callback = null;
        }
        super.onBackPressed();
    }

    /**
     * Registers the listener before sharing, so a listener that fires during the share call still
     * finds the callback. A null channel does nothing: no callback, and shareDone stays unchanged.
     */
    private void shareToPlatform(final int platform) {
        ShareChannel channel = BugoManager.getInstance().getShare().getChannel(platform);
        if (channel != null) {
            channel.setListener(new ShareChannelListener() {
                @Override
                public void onFailure(Object[] callbackData) {
                    // Failure reports 0, the same code as a cancel, then marks the share done so
                    // onResume closes the panel.
                    if (callback != null) {
                        Log.v("share", "cancel:0");
                        callback.invoke(new Object[]{0});
                        callback = null;
                    }
                    shareDone = true;
                }

                @Override
                public void onSuccess(Object[] callbackData) {
                    shareDone = true;
                    // Success reports the platform number, for example 3 for qq.
                    if (callback != null) {
                        Log.v("share", "return:" + platform);
                        callback.invoke(new Object[]{platform});
                        callback = null;
                    }
                    Log.v("share", "return:" + platform);
                }
            });

            switch (shareType) {
                case 1:
                    channel.shareLink(this, title, desc, link, image);
                    break;
                case 2:
                    channel.shareImage(this, image);
                    break;
            }

            // Success is reported right after the hand-off. The listener's onSuccess or onFailure
            // only reaches the callback if it fires synchronously inside the share call; later it
            // just sets shareDone.
            if (callback != null) {
                callback.invoke(new Object[]{platform});
                callback = null;
            }
            // Set even if the listener never fires, so the next onResume closes the panel.
            shareDone = true;
        }
    }

    @Override
    public void finish() {
        // Drops the exit animation, matching the zero transition in onCreate.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Layout for the subclass's orientation; it must hold every id that onCreate looks up.
     */
    @LayoutRes
    protected abstract int getLayoutId();
}

/*
 * Shows an update dialog, then downloads the new package or hands off to an app market, drawing
 * download progress on the button. startUpdate parses a JSON config, stashes the Lua callback in
 * BugoManager and starts the land or port subclass by screen direction. onCreate restores these
 * values, caps the height of the text area with a fade mask, wires the buttons and reports a
 * statistics event. A click logs an action, tries a channel-specific market and falls back to
 * startDownload, which enqueues through DownloadTracker and polls DownloadManager every 250 ms
 * until success, failure or destroy. In force mode the dialog cannot be closed and the callback is
 * never invoked.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadTracker;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.ui.view.ScrollViewEx;
import com.netease.bugo.sdk.util.AppInfoUtil;
import com.netease.bugo.sdk.util.DisplayUtil;
import com.netease.bugo.sdk.util.MarketLauncher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class UpdateDialogActivity extends ImmersiveBaseActivity {

    private ScrollViewEx scrollView;
    private View maskView;
    private TextView updateTextView;
    private ImageView buttonBgImage;
    private ImageView buttonBg;
    /**
     * A ClipDrawable level runs from 0 to 10000 and shows the fraction of bytes downloaded; for
     * example, 2,500 of 10,000 bytes gives level 2500.
     */
    private ClipDrawable progressDrawable;
    private TextView updateButtonText;
    private View closeButton;
    private String text;
    private String url;
    private BugoManager.LuaCallback callback;
    /**
     * Becomes true once the text is capped and the mask is shown.
     */
    private boolean scrollable = false;
    /**
     * Comes from is_channel_link; when true, a click tries an app market before downloading.
     */
    private boolean channelEnabled = false;
    /**
     * Hides the close button and makes onBackPressed do nothing, so the only way forward is to
     * update.
     */
    private boolean forceUpdate = false;
    private String appId;
    /**
     * The polling subscription; it is released on success, on failure, before a new download and
     * on destroy.
     */
    private Disposable disposable;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * 0 means no tracked download. startDownload ignores clicks while it is nonzero, and a failure
     * resets it to 0 so the button can retry.
     */
    private long downloadId = 0L;

    // 旧版本函数，已废弃
    public static void legacyShowUpdate(final Context context, LuaObject callback, Object closure,
                                        String appId, String title, String url, boolean channelEnabled) {
        Log.e("update", "旧版本函数，已废弃");
    }

    /**
     * 显示更新弹框
     *
     * @param active       回调函数
     * @param self         self
     * @param vid          vid
     * @param jsonConfig   dialog配置
     */
    public static void startUpdate(final Context context, LuaObject active, Object self,
                                   String vid, String jsonConfig) {
        Intent intent;
        // Direction 0 selects the landscape subclass; any other value selects portrait.
        if (BugoSDK.getInstance().getScreenDirection() == 0) { // 横屏
            intent = new Intent(context, UpdateLandActivity.class);
        } else {
            intent = new Intent(context, UpdatePortActivity.class);
        }
        // startActivity from a context that is not an activity needs NEW_TASK; an activity context
        // starts the dialog in its own task.
        if (!(context instanceof Activity)) { // not activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Every config key is optional; missing keys or malformed JSON leave empty strings and
        // false. For example, {"isForce":true} alone gives a dialog with no close button and an
        // empty url.
        String textTmp = "";
        String url = "";
        boolean forceUpdate = false;
        String appId = "";
        boolean channelEnabled = false;
        if (jsonConfig != null) {
            try {
                JSONObject json = new JSONObject(jsonConfig);
                if (json.has("text"))
                    textTmp = json.getString("text");
                if (json.has("url"))
                    url = json.getString("url");
                if (json.has("isForce"))
                    forceUpdate = json.getBoolean("isForce");
                if (json.has("app_id"))
                    appId = json.getString("app_id");
                if (json.has("is_channel_link"))
                    channelEnabled = json.getBoolean("is_channel_link");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("param_vid", vid);
        intent.putExtra("param_text", textTmp);
        intent.putExtra("param_url", url);
        intent.putExtra("param_force", forceUpdate);
        intent.putExtra("param_appid", appId);
        intent.putExtra("param_channel", channelEnabled);
        // Only the stash key goes into the intent; onCreate pops the callback with it.
        BugoManager.LuaCallback cb = new BugoManager.LuaCallback(self, active);
        intent.putExtra("param_cb", BugoManager.getInstance().stashObject(cb));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        text = getIntent().getStringExtra("param_text");
        forceUpdate = getIntent().getBooleanExtra("param_force", false);
        url = getIntent().getStringExtra("param_url");
        String luabase64 = getIntent().getStringExtra("param_cb");
        callback = (BugoManager.LuaCallback) BugoManager.getInstance().popObject(luabase64);
        channelEnabled = getIntent().getBooleanExtra("param_channel", false);
        appId = getIntent().getStringExtra("param_appid");

        setContentView(R.layout.ddl_activity_update);
        updateTextView = (TextView) findViewById(R.id.ddl_update_text);
        updateTextView.setText(text);
        maskView = findViewById(R.id.ddl_update_mask);
        scrollView = (ScrollViewEx) findViewById(R.id.ddl_update_wrapper);
        // Runs after layout because the height of the text is only known then. Text taller than
        // 144 dp on large screens, or 96 dp otherwise, caps the wrapper at that height, shows the
        // mask and removes this listener. Shorter text keeps the listener, which runs again on
        // each later layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxDip;
                if (DisplayUtil.isLargeScreen(UpdateDialogActivity.this)) {
                    maxDip = 144;
                } else {
                    maxDip = 96;
                }
                int height = scrollView.getHeight();
                if (height > DisplayUtil.dipToPx(UpdateDialogActivity.this, maxDip)) {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    params.height = DisplayUtil.dipToPx(UpdateDialogActivity.this, maxDip);
                    scrollView.setLayoutParams(params);
                    maskView.setVisibility(View.VISIBLE);
                    scrollable = true;
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.setScrollViewListener(new ScrollViewEx.OnScrollListener() {
                        @Override
                        public void onScrollChanged(int x, int y, int oldx, int oldy) {
                            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                            Log.e("air", "getScrollY=" + scrollView.getScrollY());
                            Log.e("air", "getBottom=" + (view.getBottom() - scrollView.getHeight()));
                            // The mask hides once the scroll is within 10 px of the end. The
                            // scroll range is the last child's bottom minus the visible height:
                            // bottom 400 and height 288 give a range of 112, so scrollY 105 hides
                            // the mask.
                            if (Math.abs(scrollView.getScrollY() - (view.getBottom() - scrollView.getHeight())) < 10) {
                                maskView.setVisibility(View.INVISIBLE);
                            } else {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        View button = findViewById(R.id.ddl_update_btn);
        buttonBgImage = (ImageView) findViewById(R.id.ddl_update_btn_bg);
        buttonBg = (ImageView) findViewById(R.id.ddl_btn_bg);
        // The layout's image must hold a ClipDrawable or this cast fails; level 10000 draws it
        // full.
        progressDrawable = (ClipDrawable) buttonBgImage.getDrawable();
        progressDrawable.setLevel(10000);
        updateButtonText = (TextView) findViewById(R.id.ddl_update_btn_txt);
        ThemeManager.getInstance().applyFont(updateButtonText);
        updateButtonText.setText("立即更新");
        // Until a download starts, the plain background shows and the progress image stays hidden.
        buttonBgImage.setVisibility(View.INVISIBLE);
        buttonBg.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        closeButton = findViewById(R.id.dialog_close_btn);
        // Force mode shows no close button, and onBackPressed ignores the back key as well.
        if (forceUpdate) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // 展示更新弹框，上报
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", "other_updateApp_pop");
            JSONObject extra = new JSONObject();
            obj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String statistics = obj.toString();
        // The event name is sent both as the first argument and inside the JSON.
        BugoManager.getInstance().dispatch("/g/statistics", new Object[]{"other_updateApp_pop", statistics});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseDisposable();
    }

    private void releaseDisposable() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Logs the click first, so every tap is recorded, even when a download is already tracked and
     * startDownload returns early.
     */
    private void onDownloadClick() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", "download_click");
            JSONObject extra = new JSONObject();
            extra.put("game_id", appId);
            obj.put("extra", extra);
            obj.put("current_page", "other_updateApp_pop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String action = obj.toString();
        BugoManager.getInstance().dispatch("/g/action_log", new Object[]{"other_updateApp_pop", action});

        // With channel links on, the market is chosen by the channel name. Each opener returns
        // false when it cannot open, and then the direct url download runs instead.
        if (channelEnabled) {
            Log.v("channel", BugoSDK.getInstance().getChannel());
            String channel = BugoSDK.getInstance().getChannel();
            if (channel.equals("readboy")) {
                if (!MarketLauncher.openDreamAppStore(BugoSDK.getInstance().getContext(), appId, getPackageName())) {
                    startDownload(url);
                }
            } else if (channel.equals("youxuepai")) {
                if (!MarketLauncher.openYXPMarket(BugoSDK.getInstance().getContext(), appId, getPackageName())) {
                    startDownload(url);
                }
            } else if (channel.equals("bbk")) {
                // bbk and every other channel both go through openMarket, differing only in its
                // last flag.
                if (!MarketLauncher.openMarket(BugoSDK.getInstance().getContext(), appId, getPackageName(), true)) {
                    startDownload(url);
                }
            } else {
                if (!MarketLauncher.openMarket(BugoSDK.getInstance().getContext(), appId, getPackageName(), false)) {
                    startDownload(url);
                }
            }
        } else {
            startDownload(url);
        }
    }

    /**
     * Called by the 250 ms poll. Reads the DownloadManager row for downloadId and maps its status
     * onto the button text, the progress level and which background shows; when there is no row,
     * the UI stays as it is.
     */
    private void refreshDownloadProgress() {
        // With no tracked download, the poll stops itself.
        if (downloadId == 0) {
            releaseDisposable();
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = DownloadTracker.getInstance().getManager();
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Log.e("update", "status:" + status + ",进度=" + soFar + "/" + totalSize);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    long pctPaused = 0;
                    // A zero or unknown total leaves 0%. For example, 3,000,000 of 12,000,000
                    // bytes gives 25% and level 2500.
                    if (totalSize > 0) pctPaused = 100 * soFar / totalSize;
                    progressDrawable.setLevel(totalSize > 0 ? (int) (10000 * soFar / totalSize) : 0);
                    updateButtonText.setText("下载暂停 " + pctPaused + "%");
                    buttonBgImage.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;

                case DownloadManager.STATUS_PENDING:
                    progressDrawable.setLevel(0);
                    updateButtonText.setText("下载中 0%");
                    buttonBgImage.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;

                // Running is the only status that also clears the background of the button text.
                case DownloadManager.STATUS_RUNNING:
                    long pctRunning = 0;
                    if (totalSize > 0) pctRunning = 100 * soFar / totalSize;
                    progressDrawable.setLevel(totalSize > 0 ? (int) (10000 * soFar / totalSize) : 0);
                    updateButtonText.setBackground(null);
                    updateButtonText.setText("下载中 " + pctRunning + "%");
                    buttonBgImage.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    break;

                // Success keeps downloadId, so later clicks do not enqueue again.
                case DownloadManager.STATUS_SUCCESSFUL:
                    updateButtonText.setText("下载中 100%");
                    progressDrawable.setLevel(10000);
                    buttonBgImage.setVisibility(View.VISIBLE);
                    buttonBg.setVisibility(View.INVISIBLE);
                    releaseDisposable();
                    break;

                // Failure resets downloadId to 0 so the next click enqueues a fresh download.
                case DownloadManager.STATUS_FAILED:
                    progressDrawable.setLevel(10000);
                    updateButtonText.setText("下载失败，请点击重试");
                    buttonBgImage.setVisibility(View.INVISIBLE);
                    buttonBg.setVisibility(View.VISIBLE);
                    releaseDisposable();
                    downloadId = 0;
                    break;
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    private void startDownload(final String url) {
        // Returns at once while a download is tracked, so repeated clicks never enqueue twice.
        if (downloadId != 0) return;
        downloadId = DownloadTracker.getInstance().enqueue(this, url, "更新");
        // Any earlier poll is disposed before the new one replaces it, so only one interval runs.
        releaseDisposable();
        // Poll the download progress on the main thread
        disposable = Observable.interval(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refreshDownloadProgress();
                    }
                });
        Log.v("update", AppInfoUtil.getAppVersion(this));
        // Reports the app id, the package, the current version and the url of the download.
        BugoManager.getInstance().dispatch("download_log",
                new Object[]{appId, getPackageName(), AppInfoUtil.getAppVersion(this), url});
    }

    @Override
    public void onBackPressed() {
        // Force mode swallows the back key entirely; otherwise the callback gets false once and
        // the dialog closes.
        if (!forceUpdate) {
            if (callback != null) {
                callback.invoke(new Object[]{false});
                callback = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the exit animation, matching the zero transition set in onCreate.
        overridePendingTransition(0, 0);
    }
}

/*
 * Implements the common Lua calls. Each method returns an Object array whose first element is a
 * status code (0 on success, negative with a message otherwise) and whose later elements carry the
 * result. The asynchronous calls return that status at once and report later through BugoManager,
 * either by calling the Lua function or by handing a LuaCallback to the permission activity.
 * Permission requests and checks share two helpers: type2Permissions turns a numeric type into
 * Android permission names, and isAllPermissionsGranted tests those names against a context. The
 * push token and start info are plain fields that outside code fills through the setters.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.ui.toast.IconToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class Common implements ICommon {
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final int SIZE = 4096;

    /**
     * Both fields stay null until their setter is called. The getters treat null and empty alike
     * and put null in the third slot.
     */
    private String mPushToken;
    private String mStartInfo;

    @Override
    public Object[] delayAsync(final LuaObject callback, final Object ctx, long delay) {
        // Observable.timer emits once after delay milliseconds, and observeOn moves that emission
        // to the main thread, so the Lua function runs there with no arguments. The subscription
        // is not kept, so the delay cannot be cancelled from here.
        Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                BugoManager.getInstance().callFunction(callback, ctx, null);
            }
        });

        // Returned right away, before the callback runs.
        return new Object[]{0, null};
    }

    @Override
    public Object[] resourceIsExist(String fileName) {
        try {
            // Opening the asset is the existence test. Any exception, a missing file included,
            // gives false in the third slot rather than an error code.
            BugoSDK.getInstance().getContext().getAssets().open(fileName).close();
        } catch (Exception e) {
            return new Object[]{0, null, false};
        }

        return new Object[]{0, null, true};
    }

    @Override
    public Object[] reportError(String errorContent) {
        BugoManager.reportOtherError(errorContent);

        return new Object[]{0, null};
    }

    @Override
    public Object[] requestPermissionAsync(final LuaObject callback, final Object ctx, String title, int resultCode, boolean walkThrough) {
        // Prefers the current activity as the context and falls back to the SDK context. Only when
        // both are null does the call fail with -101, and then the callback is never invoked.
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        Context context;
        if (activity == null) {
            context = BugoSDK.getInstance().getContext();
        } else {
            context = activity;
        }

        if (context == null) {
            return new Object[]{-101, "no activity existed"};
        }

        // Unknown codes map to an empty list in type2Permissions, which counts as granted.
        String[] wantPermissions = type2Permissions(resultCode);

        String btnText;
        // Picks the button label for the permission activity; codes 0 and 1 share a label. The
        // default case leaves the label null.
        switch (resultCode) {
            case 0:
            case 1: {
                btnText = "开启权限";
                break;
            }
            case 2: {
                btnText = "开启存储权限";
                break;
            }
            case 3: {
                btnText = "开启网络权限";
                break;
            }
            case 4: {
                btnText = "开启定位权限";
                break;
            }
            default: {
                btnText = null;
                wantPermissions = new String[0];
                break;
            }
        }

        // If any permission is missing, the LuaCallback goes to the permission activity, which is
        // then responsible for the reply. Otherwise the Lua function is called synchronously with
        // 0, before this method returns. For example, resultCode 2 with storage already granted
        // calls back with 0 at once.
        if (!isAllPermissionsGranted(wantPermissions, context)) {
            Log.e("Permission", "申请权限 打开Activity" + resultCode);

            BugoManager.LuaCallback luaCallback = new BugoManager.LuaCallback(ctx, callback);
            TransRequestPermissionsActivity.start(context, luaCallback, wantPermissions, title, btnText, walkThrough);
        } else {
            Log.e("Permission", "申请权限" + resultCode);
            BugoManager.getInstance().callFunction(callback, ctx, new Object[]{0});
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] isPermissionGranted(int resultCode) {
        // Uses only the SDK context, unlike requestPermissionAsync, and returns the answer as a
        // boolean third element. Unknown codes give true because their list is empty.
        String[] wantPermissions = type2Permissions(resultCode);

        Context ctx = BugoSDK.getInstance().getContext();
        if (ctx == null) {
            return new Object[]{-101, "no context existed"};
        }

        return new Object[]{0, null, isAllPermissionsGranted(wantPermissions, ctx)};
    }

    @Override
    public Object[] copyText(String text) {
        // TextUtils.isEmpty rejects both null and "" before the clipboard is touched.
        if (TextUtils.isEmpty(text)) {
            return new Object[]{-101, "text is empty"};
        }

        ClipboardManager cm = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(clip);
        return new Object[]{0, null};
    }

    @Override
    public Object[] pasteText() {
        ClipboardManager cm = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        String text = "";
        if (clip != null) {
            // Only the first clip item is read. coerceToText turns items that are not text, such
            // as URIs, into text.
            text = clip.getItemAt(0).coerceToText(BugoSDK.getInstance().getContext()).toString();
        }

        // An absent or empty clip is reported as null in the third slot, not as an error.
        if (TextUtils.isEmpty(text)) {
            return new Object[]{0, null, null};
        }

        return new Object[]{0, null, text};
    }

    @Override
    public Object[] shutdown() {
        try {
            // Lets the game callback end its session first. Any exception it throws is swallowed,
            // so the activities are still finished and the process still exits.
            IMain callback = BugoManager.getInstance().getGameCallback();
            if (callback != null) {
                callback.endSession();
            }
        } catch (Exception e) {
        }

        BugoSDK.getInstance().finishActivities();
        System.exit(0);

        return new Object[]{0, null};
    }

    @Override
    public Object[] getPushToken() {
        if (TextUtils.isEmpty(mPushToken)) {
            return new Object[]{0, null, null};
        } else {
            return new Object[]{0, null, mPushToken};
        }
    }

    @Override
    public Object[] getStartInfo() {
        if (TextUtils.isEmpty(mStartInfo)) {
            return new Object[]{0, null, null};
        } else {
            return new Object[]{0, null, mStartInfo};
        }
    }

    @Override
    public Object[] rate(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + BugoSDK.getInstance().getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the link. In that case a
        // toast is shown instead of calling startActivity, which would throw.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        } else {
            IconToast.makeText(BugoSDK.getInstance().getContext(),
                    "哎呀，您的设备上没有应用市场呢", Toast.LENGTH_SHORT)
                    .show(1);

        }

        // Returns an empty array with no status code, whatever the outcome.
        return new Object[]{};
    }

    @Override
    public Object[] toUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A link that no app can open is dropped.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        }
        return new Object[]{};
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    private boolean isAllPermissionsGranted(String[] wantPermissions, Context ctx) {
        for (int i = 0; i < wantPermissions.length; i++) {
            String permission = wantPermissions[i];
            int hasPermission = ContextCompat.checkSelfPermission(ctx, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Type 0 is the union of types 1 to 3 (phone state, storage, internet). Type 4 (location) is
     * not part of 0. Any other value gives an empty array.
     */
    private String[] type2Permissions(int type) {
        String[] wantPermissions;
        switch (type) {
            case 1: {
                wantPermissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
                break;
            }
            case 2: {
                wantPermissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            }
            case 3: {
                wantPermissions = new String[]{
                        Manifest.permission.INTERNET
                };
                break;
            }
            case 4: {
                wantPermissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                break;
            }
            case 0: {
                wantPermissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET
                };
                break;
            }
            default: {
                wantPermissions = new String[0];
                break;
            }
        }
        return wantPermissions;
    }

    /**
     * The value is stored as given and read back by getPushToken.
     */
    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public void setStartInfo(String startInfo) {
        mStartInfo = startInfo;
    }
}

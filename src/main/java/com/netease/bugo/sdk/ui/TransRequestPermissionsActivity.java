/*
 * Runs Android runtime permission requests for a caller and reports the outcome to a
 * BugoManager.LuaCallback, passing 0 when every permission is held and -1 when the user declines.
 * start packs the arguments into intent extras and stashes the callback in BugoManager under a
 * string key, which onCreate uses to get it back. A non-essential request goes straight to the
 * system prompt, and any denial ends with -1. An essential request first shows a ConfirmDialog
 * rationale; its confirm button leads to the system prompt or to PermissionSettingsDialog, and its
 * other button ends with -1. onResume re-checks the permissions and reports 0 once they are all
 * granted, which also covers the user coming back from the settings screen.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.netease.bugo.sdk.ui.dialog.ConfirmDialog;
import com.netease.bugo.sdk.util.PermissionSettingsDialog;

import java.util.UUID;

public class TransRequestPermissionsActivity extends ImmersiveBaseActivity {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it from
     * its own intent.
     */
    private static String[] permissions;
    private boolean essential = false;
    private BugoManager.LuaCallback callback;
    private String title;
    private String btnText;
    /**
     * Set on the first confirm press made while no permission wants a rationale (the state before
     * the first prompt), so that press still asks the system and later presses open the settings
     * dialog instead.
     */
    private boolean rationaleShown = false;

    /**
     * The callback object cannot travel in an intent, so only the key returned by stashObject goes
     * into the extras, and onCreate looks the object up with it.
     */
    public static void start(Context context, BugoManager.LuaCallback callback, String[] permissions, String title,
        String btnText, boolean essential) {
        Intent intent = new Intent(context, TransRequestPermissionsActivity.class);
        intent.putExtra("essential", essential);
        intent.putExtra("permissions", permissions);
        intent.putExtra("title", title);
        intent.putExtra("btn_text", btnText);
        intent.putExtra("callback", BugoManager.getInstance().stashObject(callback));
        // From an Activity the screen opens in the same task with its transition animation turned
        // off; any other Context needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Permission", "onCreate");
        essential = getIntent().getBooleanExtra("essential", false);
        permissions = getIntent().getStringArrayExtra("permissions");
        // Uses the key that start stored under "callback" to get back the stashed callback.
        callback = (BugoManager.LuaCallback) BugoManager.getInstance().popObject(getIntent().getStringExtra("callback"));
        title = getIntent().getStringExtra("title");
        btnText = getIntent().getStringExtra("btn_text");
        if (essential) {
            showRationaleDialog();
        } else {
            // Request code 1 is the only code that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs straight after onCreate, so permissions that are already held end the flow
        // with 0 at once; an empty array counts as all granted.
        if (hasPermissions(permissions)) {
            callback.invoke(new Object[]{0});
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("Permission", "onRequestPermissionsResult");
        switch (requestCode) {
            case 1:
                // Each entry must be PERMISSION_GRANTED, and an empty result array counts as
                // granted.
                if (allGranted(grantResults)) {
                    Log.e("Auth", "授权请求被允许");
                    callback.invoke(new Object[]{0});
                    finish();
                } else {
                    Log.e("Auth", "还有权限未授权");
                    if (!essential) {
                        callback.invoke(new Object[]{-1});
                        finish();
                    } else {
                        // Here `permissions` is the array from the system callback, which shadows
                        // the static field. The rationale dialog is shown again, and when no
                        // permission wants a rationale (the user chose not to be asked again) the
                        // settings dialog is opened on top of it.
                        showRationaleDialog();
                        if (!shouldShowRationale(permissions)) {
                            PermissionSettingsDialog dialog = new PermissionSettingsDialog(this);
                            dialog.show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("Permission", "onDestroy");
        super.onDestroy();
    }

    private void showRationaleDialog() {
        ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onResult(int button) {
                // Button 0 is treated as confirm; any other value reports -1 and closes the
                // activity.
                if (button == 0) {
                    if (hasPermissions(permissions)) {
                        callback.invoke(new Object[]{0});
                        finish();
                    } else if (shouldShowRationale(permissions)) {
                        // 返回 true 说明用户之前拒绝过，但没有选择“不再询问”
                        ActivityCompat.requestPermissions(TransRequestPermissionsActivity.this, permissions, 1);
                    } else {
                        if (!rationaleShown) {
                            rationaleShown = true;
                            ActivityCompat.requestPermissions(TransRequestPermissionsActivity.this, permissions, 1);
                        } else {
                            PermissionSettingsDialog dialog = new PermissionSettingsDialog(TransRequestPermissionsActivity.this);
                            dialog.show();
                        }
                    }
                } else {
                    callback.invoke(new Object[]{-1});
                    finish();
                }
            }

            @Override
            public void onResult(String url) {
            }
        };
        // A random tag gives each rationale dialog fragment its own FragmentManager tag, so a
        // re-shown dialog does not collide with an earlier one.
        String tag = UUID.randomUUID().toString();
        ConfirmDialog dialogFragment = ConfirmDialog.newInstance(listener, tag, null, title, false, btnText, null, true);
        dialogFragment.show(getFragmentManager(), tag);
    }

    /**
     * Overridden so that every exit path, including those inside the dialog listener, closes
     * without an animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Stops at the first permission that is not granted; returns true for an empty array.
     */
    private boolean hasPermissions(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean allGranted(int[] results) {
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one permission should show a rationale; false for an empty array.
     */
    private boolean shouldShowRationale(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Shows a two-button dialog on the given activity. The confirm button opens the system's details
 * page for this app, so the user can grant a permission there.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限被拒绝且不再询问时，引导用户去应用设置页开启
 */
public class PermissionSettingsDialog {
    private final Activity activity;

    public PermissionSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("需要的权限已被拒绝，请在设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI is built from the activity's own package name, which
                        // points the settings screen at this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}

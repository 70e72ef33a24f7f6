/*
 * Shows a non-cancelable dialog holding a LoadingView. Its "vid" and "text" arguments are read in
 * onCreate, which the fragment lifecycle runs before onCreateDialog. While alive, the dialog is
 * registered with the SDK UI under its vid, and goBack, close and closeLoading each dismiss it.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.ui.view.LoadingView;

public class LoadingDialog extends DialogFragment implements BridgeListener {

    /**
     * Read once in onCreate; showLoading does nothing, so the label stays fixed for the dialog's
     * life.
     */
    String text;
    String vid;
    LoadingView loadingView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
        loadingView = new LoadingView(getActivity());
        loadingView.setLoadingText(text);
        // Not cancelable, so only the BridgeListener calls close the dialog.
        builder.setView(loadingView).setCancelable(false);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            vid = args.getString("vid", null);
            text = args.getString("text", null);
        }
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(vid, this);
        }
    }

    @Override
    public void onDestroyView() {
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(vid, this);
        }
        super.onDestroyView();
    }

    /**
     * All three dismissing methods use dismissAllowingStateLoss, so they also work after the
     * activity has saved its state.
     */
    @Override
    public void goBack() {
        dismissAllowingStateLoss();
    }

    @Override
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void closeLoading() {
        dismissAllowingStateLoss();
    }

    @Override
    public void showLoading(String text) {

    }

    @Override
    public void sendEvent(String event, String data) {

    }

    @Override
    public int getStatus() {
        return 0;
    }
}

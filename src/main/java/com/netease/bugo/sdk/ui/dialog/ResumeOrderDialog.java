/*
 * Non-cancelable dialog that shows an in-progress order's product type, name, payment method and
 * price, and lets the user close the order or continue paying. newInstance stashes the Lua
 * callback in BugoManager and puts only the returned key into the arguments; onCreate reads the
 * callback back by that key. While it exists, the dialog is registered with the manager's UI under
 * vid, and the bridge's close call dismisses it.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.BridgeListener;

import org.keplerproject.luajava.LuaObject;

/**
 * 恢复订单的对话框
 */
public class ResumeOrderDialog extends DialogFragment implements BridgeListener {

    /**
     * Invoked with 1 to close the order and with 0 to continue paying. It stays null when no
     * arguments were set, and then the buttons only dismiss the dialog.
     */
    private BugoManager.LuaCallback luaCallback;
    private String vid;

    private String productType;
    private String productName;
    private String payMethod;
    private String price;

    /**
     * Because of setCancelable(false), back presses and outside touches do not dismiss the dialog;
     * only the two buttons or close end it.
     */
    public static ResumeOrderDialog newInstance(LuaObject single, Object function, String vid,
                                                String prodType, String prodName, String payMethod, String price) {
        ResumeOrderDialog dlg = new ResumeOrderDialog();
        dlg.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("productType", prodType);
        args.putString("productName", prodName);
        args.putString("payMethod", payMethod);
        args.putString("price", price);
        BugoManager.LuaCallback callback = new BugoManager.LuaCallback(function, single);
        args.putString("luaCallback", BugoManager.getInstance().stashObject(callback));
        args.putString("vid", vid);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            productType = args.getString("productType", null);
            productName = args.getString("productName", null);
            payMethod = args.getString("payMethod", null);
            price = args.getString("price", null);
            // Retrieves the object stashed under the key held in the arguments.
            luaCallback = (BugoManager.LuaCallback) BugoManager.getInstance().popObject(args.getString("luaCallback"));
            vid = args.getString("vid", null);
        }

        // The registration under vid is undone in onDestroyView. Both steps are skipped when the
        // manager has no UI.
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(vid, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashed again, so the dialog recreated from its arguments gets the callback back.
        getArguments().putString("luaCallback", BugoManager.getInstance().stashObject(luaCallback));
    }

    @Override
    public void onDestroyView() {
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(vid, this);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after onCreate, so the fields read from the arguments are already filled. The local
        // TextViews below shadow those fields, hence this.productType and the like.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.bugo_dialog_resume_order, null, false);
        builder.setView(view);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView productType = (TextView) view.findViewById(R.id.product_type);
        TextView productName = (TextView) view.findViewById(R.id.product_name);
        TextView payMethod = (TextView) view.findViewById(R.id.pay_method);
        TextView price = (TextView) view.findViewById(R.id.pay_price);
        TextView closeOrder = (TextView) view.findViewById(R.id.dialog_left_btn);
        TextView resumeOrder = (TextView) view.findViewById(R.id.dialog_right_btn);

        title.setText("你有一个进行中的订单");

        productType.setText(this.productType);
        productName.setText(this.productName);
        payMethod.setText(this.payMethod);
        price.setText(this.price);

        closeOrder.setText("关闭订单");
        closeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before invoking, with state loss allowed, so it still works after the
                // activity state is saved.
                ResumeOrderDialog.this.dismissAllowingStateLoss();
                if (luaCallback != null) {
                    // 1 reports that the order is closed; the resume button below passes 0.
                    luaCallback.invoke(new Object[]{1});
                }
            }
        });
        resumeOrder.setText("继续支付");
        resumeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResumeOrderDialog.this.dismissAllowingStateLoss();
                if (luaCallback != null) {
                    luaCallback.invoke(new Object[]{0});
                }
            }
        });

        return builder.create();
    }

    /**
     * The BridgeListener calls other than close do nothing here, and getStatus always reports 0.
     */
    @Override
    public void showLoading(String text) {
    }

    @Override
    public void closeLoading() {
    }

    @Override
    public void sendEvent(String event, String content) {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void goBack() {

    }

    @Override
    public void close() {
        // Lets the bridge dismiss the dialog, and this also works after the activity state is
        // saved.
        dismissAllowingStateLoss();
    }


}

/*
 * Shows a confirm dialog whose title, text, button labels and callback come from an argument
 * Bundle built by one of two factories. The callback travels as a key returned by
 * BugoManager.stashObject and is popped in onCreate. onCreateDialog inflates the layout and wires
 * the buttons, which report 0 for confirm, 1 for cancel and 2 for close through ButtonListener;
 * links in HTML content report their URL instead. While alive, the dialog is registered with the
 * SDK UI under its vid as a BridgeListener. Tearing down its view unregisters it and dispatches
 * "/ui/close".
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class ConfirmDialog extends DialogFragment implements BridgeListener {

    /**
     * Copied from the arguments in onCreate and read when onCreateDialog builds the view.
     */
    private String title;
    private String content;
    private boolean showCancel;
    private String cancelText;
    private String confirmText;
    private boolean showClose;

    /**
     * Every click handler checks this for null before reporting to it.
     */
    private ButtonListener callback;

    /**
     * Overwritten from the arguments in onCreate, so the true initializer only stands when there
     * are no arguments.
     */
    private boolean autoDismiss = true;
    /**
     * Key used to register with the SDK UI; it is also the payload of "/ui/close".
     */
    private String vid;

    /**
     * Lua variant: wraps the two Lua functions in a LuaCallback, so button codes go to
     * onButtonClick and link URLs go to onLinkClick. Button clicks always auto-dismiss.
     */
    public static ConfirmDialog newLuaInstance(LuaObject onButtonClick, Object ctx, String vid,
                                               String title,
                                               String content, boolean showClose,
                                               String confirmText,
                                               String cancelText,
                                               LuaObject onLinkClick) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Not cancelable, so back presses and outside taps don't dismiss the dialog; it closes
        // through its buttons or close().
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        // A cancel button appears only for a non-empty cancelText; null or "" hides it.
        args.putBoolean("showCancel", !TextUtils.isEmpty(cancelText));
        args.putString("cancelText", cancelText);
        args.putString("confirmText", confirmText);
        args.putBoolean("showClose", showClose);
        LuaCallback call = new LuaCallback(ctx, onButtonClick, onLinkClick);
        // The callback object is stashed in BugoManager and only the returned key string goes into
        // the Bundle; onCreate pops it back by that key.
        args.putString("luaCallback", BugoManager.getInstance().stashObject(call));
        args.putString("vid", vid);
        args.putBoolean("autodismiss", true);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Java variant: takes a ButtonListener directly and lets the caller choose autoDismiss. The
     * other arguments match newLuaInstance.
     */
    public static ConfirmDialog newInstance(ButtonListener callback,
                                            String vid,
                                            String title,
                                            String content, boolean showClose,
                                            String confirmText,
                                            String cancelText,
                                            boolean autoDismiss) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putBoolean("showCancel", !TextUtils.isEmpty(cancelText));
        args.putString("cancelText", cancelText);
        args.putString("confirmText", confirmText);
        args.putBoolean("showClose", showClose);
        args.putString("luaCallback", BugoManager.getInstance().stashObject(callback));
        args.putString("vid", vid);
        args.putBoolean("autodismiss", autoDismiss);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title", null);
            content = args.getString("content", null);
            showCancel = args.getBoolean("showCancel", false);
            // getString returns the default for a missing key or a null value. So a null
            // confirmText shows "确定", and a null cancelText gives "取消", though showCancel is
            // already false in that case.
            cancelText = args.getString("cancelText", "取消");
            confirmText = args.getString("confirmText", "确定");
            showClose = args.getBoolean("showClose", false);
            // Pops the stashed callback; onSaveInstanceState stashes it again under a fresh key,
            // ready for a recreated dialog to read here.
            callback = (ButtonListener) BugoManager.getInstance().popObject(args.getString("luaCallback"));
            vid = args.getString("vid", null);
            // No default is given, so a missing flag reads as false.
            autoDismiss = args.getBoolean("autodismiss");

        }
        // Registers this dialog as a BridgeListener under vid, but only when a UI is set;
        // onDestroyView removes it again.
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(vid, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashed again, so the dialog recreated from its arguments gets the callback back.
        getArguments().putString("luaCallback", BugoManager.getInstance().stashObject(callback));
    }

    @Override
    public void onDestroyView() {
        Log.e("dialog", "onDestroy---" + vid);
        if (BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(vid, this);
        }
        BugoManager.getInstance().dispatch("/ui/close", new String[]{vid});
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bugo_dialog_no_title, null);
        builder.setView(view);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
        TextView left = (TextView) view.findViewById(R.id.dialog_left_btn);
        TextView right = (TextView) view.findViewById(R.id.dialog_right_btn);
        ThemeManager.getInstance().applyFont(left);
        ThemeManager.getInstance().applyFont(right);
        View close = view.findViewById(R.id.dialog_close_btn);
        LinearLayout contentGroup = (LinearLayout) view.findViewById(R.id.ddl_dialog_bg);

        ThemeManager.getInstance().applyFont(titleView);
        // Content text is scaled by 1.5 on tablets: 16 sp without a title and 14 sp with one. For
        // example, a tablet with no title gets 16 × 1.5 = 24 sp.
        float density = 1f;
        if (DisplayUtil.isTablet(getActivity())) {
            density = 1.5f;
        }
        if (TextUtils.isEmpty(title)) {
            contentView.setTextSize(16f * density);
        } else {
            contentView.setTextSize(14f * density);
        }

        // Cancel reports 1, dismissing first when autoDismiss is set; dismissAllowingStateLoss
        // lets this run even after the activity has saved its state.
        if (showCancel) {
            left.setText(cancelText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoDismiss) {
                        dismissAllowingStateLoss();
                    }
                    if (callback != null) {
                        callback.onResult(1);
                    }
                }
            });
        } else {
            left.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            // The content is parsed as HTML, and each URLSpan in it is then replaced with a
            // LinkSpan.
            Spanned spans = Html.fromHtml(content);
            URLSpan[] urlSpans = spans.getSpans(0, spans.length(), URLSpan.class);
            if (urlSpans.length != 0) {

                SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(spans);
                // clearSpans strips every span from the copy, bold and other HTML styling
                // included, so only the link spans set below remain. Their ranges come from the
                // original parsed text.
                stylesBuilder.clearSpans();

                for (URLSpan urlSpan : urlSpans) {
                    // LinkSpan draws in the dialog link colour without an underline and sends its
                    // URL to callback.onResult(String) when clicked.
                    LinkSpan myURLSpan = new LinkSpan(urlSpan.getURL(), getActivity().getResources().getColor(R.color.ddlColorDialogLinkText));
                    stylesBuilder.setSpan(myURLSpan, spans.getSpanStart(urlSpan), spans.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // 设置带有链接样式的文本
                contentView.setText(stylesBuilder, TextView.BufferType.SPANNABLE);
            } else {
                // Without links, the parsed text keeps all of its HTML styling.
                contentView.setText(spans, TextView.BufferType.SPANNABLE);
            }


            // 开启文本为超链接的形式
            contentView.setAutoLinkMask(Linkify.WEB_URLS);
            // 设置超链接可跳转
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }
        // Confirm is always shown and reports 0, dismissing first when autoDismiss is set.
        right.setText(confirmText);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss) {
                    dismissAllowingStateLoss();
                }
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        });
        // The close button plays a click sound and waits 200 ms on the main thread. It then
        // dismisses regardless of autoDismiss and reports 2.
        if (showClose) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sound id made distinct per click from the current time.
                    String sid = "sid_" + System.currentTimeMillis();
                    BugoManager.getInstance().getMedia().playSoundAsync(null, null, sid, "/snd/click_close.mp3", 1);
                    Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dismissAllowingStateLoss();
                            if (callback != null) {
                                callback.onResult(2);
                            }
                        }
                    });
                }
            });
        } else {
            // Without a close button, the content group's margins are zeroed. If its params carry
            // no margins, a MarginLayoutParams copying their width and height is used instead.
            ViewGroup.LayoutParams layoutParams = contentGroup.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            marginParams.bottomMargin = 0;
            marginParams.topMargin = 0;
            marginParams.leftMargin = 0;
            marginParams.rightMargin = 0;
            contentGroup.setLayoutParams(marginParams);
            close.setVisibility(View.GONE);
            builder.setCancelable(false);
        }
        return builder.create();
    }

    /**
     * Adapts ButtonListener to Lua. Codes go to primaryCallback and URLs to secondaryCallback,
     * each called through BugoManager.callFunction with ctx and a one-element argument array; a
     * null function is skipped.
     */
    public static class LuaCallback implements ButtonListener {

        private LuaObject secondaryCallback;
        private Object ctx;
        private LuaObject primaryCallback;

        public LuaCallback(Object ctx, LuaObject primaryCallback, LuaObject secondaryCallback) {
            this.secondaryCallback = secondaryCallback;
            this.ctx = ctx;
            this.primaryCallback = primaryCallback;
        }

        @Override
        public void onResult(int code) {
            Object[] args = new Object[1];
            args[0] = code;
            if (primaryCallback != null) {
                BugoManager.getInstance().callFunction(primaryCallback, ctx, args);
            }
        }

        @Override
        public void onResult(String url) {
            Object[] args = new Object[1];
            args[0] = url;
            if (secondaryCallback != null) {
                BugoManager.getInstance().callFunction(secondaryCallback, ctx, args);
            }
        }
    }

    /**
     * An inner, non-static class, so onClick can reach the dialog's callback field.
     */
    public class LinkSpan extends ClickableSpan {
        private String url;
        private int color;

        public LinkSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (callback != null) {
                callback.onResult(url);
            }
        }
    }


    /**
     * onResult(int) receives 0 for confirm, 1 for cancel or 2 for close; onResult(String) receives
     * the URL of a clicked link.
     */
    public interface ButtonListener {
        void onResult(int result);

        void onResult(String url);
    }

    /**
     * Of the BridgeListener methods, only close() has an effect, and it dismisses the dialog. The
     * others do nothing, and getStatus returns 0.
     */
    @Override
    public void goBack() {

    }

    @Override
    public void close() {
        dismissAllowingStateLoss();
    }

    @Override
    public void closeLoading() {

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

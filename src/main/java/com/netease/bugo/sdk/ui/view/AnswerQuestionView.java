/*
 * Each instance wraps one QuestionDialog. show builds its arguments, registers this object under
 * vid and opens the dialog, and the dialog's dismiss listener unregisters it. Until show runs,
 * dialog is null, so sendEvent and close do nothing.
 */
package com.netease.bugo.sdk.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.ui.dialog.QuestionDialog;
import com.netease.bugo.sdk.util.DisplayUtil;

import java.io.Serializable;

/**
 * The answer-question dialog as a view Lua reaches by vid: an event sets the next question, close
 * dismisses it, and it leaves the registry when the dialog goes.
 */
public class AnswerQuestionView implements BridgeListener {
    private final Object userInfo;
    private final String vid;
    private final String url;
    private QuestionDialog dialog;

    public AnswerQuestionView(Object userInfo, String vid, String url) {
        this.userInfo = userInfo;
        this.vid = vid;
        this.url = url;
    }

    /** url is the question's JSON; border, when a colour like "#FF8800", outlines the dialog. */
    public void show(Activity activity, String border) {
        Bundle args = new Bundle();
        args.putString("data", url);
        args.putString("vid", vid);
        // ctx is added only when userInfo is Serializable; otherwise the dialog gets no ctx entry.
        if (userInfo instanceof Serializable) {
            args.putSerializable("ctx", (Serializable) userInfo);
        }
        dialog = new QuestionDialog();
        dialog.setArguments(args);
        dialog.setListener(new QuestionDialog.DismissListener() {
            @Override
            public void onDismiss() {
                BugoManager.getInstance().getUI().removeView(vid, AnswerQuestionView.this);
            }
        });
        // Registered just before the dialog opens, and removed again only through the dismiss
        // listener set above.
        BugoManager.getInstance().getUI().addView(vid, this);
        dialog.show(activity.getFragmentManager(), vid);
        // Forces the show transaction now so that getDialog() is ready for the outline below.
        activity.getFragmentManager().executePendingTransactions();
        if (border != null && dialog.getDialog() != null) {
            try {
                GradientDrawable outline = new GradientDrawable();
                outline.setColor(Color.WHITE);
                // Example: "#FF8800" gives a white fill with a 3 dp orange edge, while "abc" makes
                // parseColor throw and leaves no outline.
                outline.setStroke(DisplayUtil.dpToPx(activity, 3f), Color.parseColor(border));
                dialog.getDialog().getWindow().getDecorView().setBackground(outline);
            } catch (IllegalArgumentException e) {
                // not a colour: no outline
            }
        }
    }

    @Override
    public void sendEvent(String event, String data) {
        if (dialog != null) {
            // The event name is ignored; every event's data becomes the new question.
            dialog.setQuestion(data);
        }
    }

    @Override
    public void close() {
        if (dialog != null) {
            // Allowing state loss lets close run even after the activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void goBack() {
        close();
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public void showLoading(String text) {
    }

    @Override
    public void closeLoading() {
    }
}

/*
 * Shows an arithmetic question parsed from a JSON "data" argument: two operands written with
 * Chinese place units, an operator symbol, and optional app name, info and icon. Answers are typed
 * on ten on-screen digit buttons while the system keyboard is kept away. Once the typed digits
 * reach the length of the expected result, the answer is dispatched as an integer 400 ms later;
 * the dialog itself never checks it. setQuestion swaps in a new question, clears the answer and
 * shakes the question group. The close button dispatches a click_close event, and view teardown
 * notifies the DismissListener and dispatches "/ui/close".
 */
package com.netease.bugo.sdk.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDialog extends DialogFragment {

    /**
     * Called from onDestroyView, before "/ui/close" is dispatched.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private ImageView titleImage;
    private EditText inputField;
    private View clearButton;
    private View questionGroup;
    private View appGroup;
    private View resultGroup;

    private TextView appNameView;
    private TextView appInfoView;
    private TextView resultView;
    private ImageView iconView;
    private TextView titleView;
    private TextView firstOperandView;
    private TextView secondOperandView;
    private TextView symbolView;

    private Object ctx;
    private String appName;
    private String icon;
    private String title;
    private String data;
    private int leftNum;
    private int rightNum;
    /**
     * 1 is ×, 2 is ÷, 3 is +, and any other value is -.
     */
    private int operator;
    /**
     * Digit count of the expected result, e.g. 3 for 144. It caps the typed input and triggers the
     * dispatch when reached.
     */
    private int resultLength;
    private String appInfo;
    private String videoId;
    /**
     * When true, the app's own icon is shown and icon is ignored.
     */
    private boolean localIcon = false;

    /**
     * Index i holds the button for digit i, because onCreateDialog adds num0 to num9 in that
     * order.
     */
    List<View> digitViews = new ArrayList<>(10);
    public DismissListener listener;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            data = args.getString("data", null);
            videoId = args.getString("vid", null);
            title = args.getString("title", null);
            // ctx must be stored as a Serializable; it is passed back unchanged in every dispatch.
            ctx = args.getSerializable("ctx");
            // Parsed here, before onCreateDialog builds the views that refreshView fills.
            parseQuestion(data);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_question);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bugo_dialog_question, null);
        titleImage = (ImageView) view.findViewById(R.id.title_image);
        builder.setView(view);
        appGroup = view.findViewById(R.id.app_group);
        appNameView = (TextView) view.findViewById(R.id.app_name);
        ThemeManager.getInstance().applyFont(appNameView);
        iconView = (ImageView) view.findViewById(R.id.icon);
        appInfoView = (TextView) view.findViewById(R.id.app_info);
        questionGroup = view.findViewById(R.id.question_group);
        titleView = (TextView) view.findViewById(R.id.title);
        ThemeManager.getInstance().applyFont(titleView);
        firstOperandView = (TextView) view.findViewById(R.id.text_view_first);
        ThemeManager.getInstance().applyFont(firstOperandView);
        secondOperandView = (TextView) view.findViewById(R.id.text_view_second);
        ThemeManager.getInstance().applyFont(secondOperandView);
        symbolView = (TextView) view.findViewById(R.id.text_view_symbol);
        ThemeManager.getInstance().applyFont(symbolView);
        resultGroup = view.findViewById(R.id.result_group);
        resultView = (TextView) view.findViewById(R.id.text_view_result);
        inputField = (EditText) view.findViewById(R.id.cursor);
        ThemeManager.getInstance().applyFont(resultView);
        ThemeManager.getInstance().applyFont(inputField);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_btn);
        // Consumes every touch, so taps on the field neither move the cursor nor open the
        // keyboard; input comes only from the digit buttons.
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // From API 21, focusing the field no longer brings up the soft keyboard; it stays
        // focusable so it can still hold focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputField.setShowSoftInputOnFocus(false);
            inputField.setFocusable(true);
        }
        // Focus is requested 300 ms later on the main thread, not while the dialog is being built.
        Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                inputField.requestFocus();
            }
        });
        digitViews.add(view.findViewById(R.id.num0));
        digitViews.add(view.findViewById(R.id.num1));
        digitViews.add(view.findViewById(R.id.num2));
        digitViews.add(view.findViewById(R.id.num3));
        digitViews.add(view.findViewById(R.id.num4));
        digitViews.add(view.findViewById(R.id.num5));
        digitViews.add(view.findViewById(R.id.num6));
        digitViews.add(view.findViewById(R.id.num7));
        digitViews.add(view.findViewById(R.id.num8));
        digitViews.add(view.findViewById(R.id.num9));
        for (int i = 0; i <= 9; i++) {
            final int digitValue = i;
            digitViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(digitValue);
                }
            });
            ThemeManager.getInstance().applyFont((TextView) digitViews.get(i));
        }
        clearButton = view.findViewById(R.id.clear);
        // Clear empties the whole answer, not just one digit, and resets the title image and clear
        // button.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultView.setText("");
                updateClearButton();
            }
        });
        AlertDialog dialog = builder.create();
        // Dismisses first, then dispatches click_close with ctx and videoId; onDestroyView
        // separately dispatches "/ui/close".
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                Object[] args = new Object[2];
                args[0] = ctx;
                args[1] = videoId;
                BugoManager.getInstance().dispatch("/algorithmRule_answer_question/click_close", args);
            }
        });
        refreshView();
        int flags = 0;
        // full screen with hidden navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The flags are set on the dialog window's own decor view.
        dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        return dialog;
    }

    /**
     * Needs the views from onCreateDialog. Caps resultView at resultLength characters and writes
     * both operands in place-unit form, e.g. 105 as "1百05". The app group shows only when appName
     * is set, and the typed answer is always emptied.
     */
    private void refreshView() {
        resultView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(resultLength)});
        firstOperandView.setText(formatNumber(leftNum));
        secondOperandView.setText(formatNumber(rightNum));
        titleView.setText(title);
        if (appName == null) {
            appGroup.setVisibility(View.GONE);
        } else {
            appGroup.setVisibility(View.VISIBLE);
            appNameView.setText(appName);
            appInfoView.setText(appInfo);
            if (localIcon) {
                iconView.setImageDrawable(CommonUtils.getAppIcon(iconView.getContext()));
            } else {
                // A file-path icon is loaded only when the path is non-empty; otherwise the
                // previous image stays.
                if (icon != null && icon.length() > 0) {
                    iconView.setImageDrawable(Drawable.createFromPath(icon));
                }
            }
        }
        if (operator == 1) {
            symbolView.setText("×");
        } else if (operator == 2) {
            symbolView.setText("÷");
        } else if (operator == 3) {
            symbolView.setText("+");
        } else {
            symbolView.setText("-");
        }
        resultView.setText("");
        updateClearButton();
    }

    /**
     * Appends one digit. When the text reaches resultLength, the answer captured at that moment is
     * parsed and dispatched 400 ms later with ctx and videoId, even if the text is cleared in the
     * meantime. Leading zeros disappear in parsing, so "05" dispatches 5.
     */
    private void appendDigit(int digit) {
        // A full answer has been dispatched already; further digits are ignored.
        if (resultView.getText().length() >= resultLength) {
            return;
        }
        final String answer = resultView.getText().toString() + digit;
        resultView.setText(answer);
        updateClearButton();
        if (resultView.getText().length() == resultLength) {
            resultView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Object[] arr = new Object[3];
                    arr[0] = ctx;
                    arr[1] = videoId;
                    arr[2] = Integer.parseInt(answer);
                    BugoManager.getInstance().dispatch("/algorithmRule_answer_question/answer_question", arr);
                }
            }, 400);
        }
    }


    /**
     * An empty answer shows the first title image and makes the clear button INVISIBLE, keeping
     * its layout space. Otherwise the second image and a visible clear button are shown.
     */
    private void updateClearButton() {
        if (resultView.getText().length() == 0) {
            titleImage.setImageResource(R.drawable.dialog_title1);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            titleImage.setImageResource(R.drawable.dialog_title2);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads leftNum, operator, rightNum and result, keeping only the result's digit count, e.g.
     * 144 gives 3. Optional extra fields set the app details and otherwise keep their earlier
     * values. A JSONException is only printed, so fields read before the failing key are updated
     * and the rest stay as they were.
     */
    private void parseQuestion(String data) {
        try {
            JSONObject json = new JSONObject(data);
            leftNum = json.getInt("leftNum");
            operator = json.getInt("operator");
            rightNum = json.getInt("rightNum");
            int result = json.getInt("result");
            resultLength = String.valueOf(result).length();
            if (json.has("extra")) {
                JSONObject extra = json.getJSONObject("extra");
                if (extra.has("appName")) {
                    appName = extra.getString("appName");
                }
                if (extra.has("appInfo")) {
                    appInfo = extra.getString("appInfo");
                }
                if (extra.has("icon")) {
                    icon = extra.getString("icon");
                }
                if (extra.has("localIcon")) {
                    localIcon = extra.getBoolean("localIcon");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the question on a dialog whose views and activity already exist. refreshView clears
     * the typed answer, then the question group is shaken.
     */
    public void setQuestion(String question) {
        parseQuestion(question);
        refreshView();
        shakeQuestion();
    }

    /**
     * Moves the question group sideways through 0, -7, 0, 7, 0, -7 and 0 dp over 300 ms at
     * constant speed.
     */
    private void shakeQuestion() {

        int scale = DisplayUtil.dpToPx(getActivity(), 7.0F);
        ObjectAnimator anim =
                ObjectAnimator.ofFloat(questionGroup, "translationX", 0, -scale, 0, scale, 0, -scale, 0);
        anim.setDuration(300).setInterpolator(new LinearInterpolator());
        anim.start();
    }


    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onDismiss();
        }
        BugoManager.getInstance().dispatch("/ui/close", new String[]{videoId});

        super.onDestroyView();
    }

    /**
     * The plain, non-reduced form, used for both operands.
     */
    private String formatNumber(long num) {
        return formatNumber(num, false);
    }

    /**
     * Joins the pieces from splitDigits; a number with more digits than the unit table yields no
     * text.
     */
    private String formatNumber(long num, boolean reducedFormat) {
        String[] digitApeace = splitDigits(num, reducedFormat);
        StringBuffer res = new StringBuffer(32);
        for (String s : digitApeace) {
            res.append(s);
        }
        return res.toString();
    }


    /**
     * Builds pieces from the lowest place up, skipping units over zeros and keeping a single zero
     * before a nonzero lower digit, then reverses them. Tracing 105: 5 gives [个,5]; 0 adds 0
     * because the 5 below is nonzero; 1 adds 百,1. Reversed this is [1,百,0,5,个], and dropping the
     * trailing 个 gives "1百05".
     */
    private String[] splitDigits(long num, boolean reducedFormat) {

        // Values under 10 map straight to one digit string, e.g. 7 gives "7".
        if (num < 10) {
            return new String[]{digits[(int) num]};
        }

        char[] digitsInChar = String.valueOf(num).toCharArray();

        if (digitsInChar.length > chineseUnits.length) {
            // numbers longer than the unit table are not split
            return new String[0];
        } else {
            List<String> res = new ArrayList<String>(digitsInChar.length * 2);

            // True after a unit at a group boundary was added with no digit under it, so that unit
            // can be dropped at the next boundary.
            boolean preAppendUnit = false;
            for (int i = digitsInChar.length - 1; i >= 0; i--) {
                String digit = digits[digitsInChar[i] - '0'];
                int indexUnit = digitsInChar.length - i - 1;
                String unit = chineseUnits[indexUnit];
                boolean currentZero = digitsInChar[i] == '0';
                boolean nextZero = i + 1 < digitsInChar.length && digitsInChar[i + 1] == '0';
                // Places 4, 8 and 12 always take their unit, even over a zero digit.
                boolean unitPosition = indexUnit >= digitBase && indexUnit % digitBase == 0;
                // Drops a 万 whose whole group of four places is zero once 亿 is reached, adding a
                // zero unless the last piece already is one. So 100000000 becomes "1亿" rather than
                // "1亿万".
                if (preAppendUnit && unitPosition) {
                    int size = res.size();
                    res.remove(size - 1);
                    if (!digits[0].equals(res.get(size - 2))) {
                        res.add(digits[0]);
                    }
                }
                //当前数字不等于0，或者处于万、亿等单位位置时，才能加单位
                if (unitPosition || !currentZero) {
                    res.add(unit);
                    preAppendUnit = unitPosition;
                }
                //当前数字不等于0，或者当前数字等于0但低一位数字不等于0且不在单位位置时，才能加数字
                if (!currentZero || (!nextZero && !unitPosition)) {
                    res.add(digit);
                    preAppendUnit = false;
                }
            }
            //逆序输出
            Collections.reverse(res);
            int lastIndex = res.size() - 1;
            String lastChar = res.get(lastIndex);
            //最后一个是零或者单位删除最后一个
            if (digits[0].equals(lastChar) || chineseUnits[0].equals(lastChar)) {
                res.remove(lastIndex);
            }

            // The reduced form drops a leading 1 before 十, e.g. 12 gives "十2" instead of "1十2".
            if (reducedFormat) {
                String firstChar = res.get(0);
                String secondChar = res.get(1);
                boolean needDelOne = digits[1].equals(firstChar) && secondChar.startsWith(chineseUnits[1]);
                if (needDelOne) {
                    res.remove(0);
                }
            }

            return res.toArray(new String[0]);
        }
    }

    /**
     * Places per unit group; unitPosition tests for multiples of this.
     */
    public int digitBase = 4;

    /**
     * The unit for each place index, from 0 (ones) to 12. Its length of 13 caps how many digits
     * splitDigits handles.
     */
    public String[] chineseUnits = {"个", "十", "百", "千",
            "万", "十", "百", "千",
            "亿", "十", "百", "千", "万"};

    /**
     * Index d holds the text for digit d; index 0 also identifies zeros when pieces are trimmed.
     */
    public String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
}

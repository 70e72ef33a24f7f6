package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Every method returns Object[]. Methods taking cb and L answer the Lua script asynchronously
 * through that callback.
 */
public interface IUI {
    /**
     * 显示加载中
     *
     * @param title  标题
     * @param detail 副标题
     */
    Object[] showLoading(String title, String detail);

    /**
     * 关闭加载中
     */
    Object[] closeLoading(String movie);

    /**
     * 显示提示
     *
     * @param title  标题
     * @param detail 内容
     */
    Object[] showTip(String title, String detail, int type);

    /**
     * Same as showTip, plus a pos argument.
     */
    Object[] showTip2(String title, String detail, int type, int pos);

    /**
     * Takes a Lua callback with the Lua state, like the other async methods.
     */
    Object[] showSnackbar(LuaObject cb, Object L, String title, String content, String hint, int type);

    /**
     * The type argument is an int, passed as given.
     */
    Object[] showVideo(LuaObject cb, Object L, String title, String videoUrl, int type);

    /**
     * 显示内嵌网页
     *
     * @param url    网页地址
     * @param target 唯一标识，用于跟lua交互
     */
    Object[] showDialogWeb(String url, String target, int width, int height, String title);

    /**
     * Unlike showDialogWeb, this variant reports back through a Lua callback instead of a target
     * identifier.
     */
    Object[] showDialogWeb2(LuaObject cb, Object L, String url, String title);

    /**
     * 显示网页
     *
     * @param url    网页地址
     * @param target 唯一标识，用于跟lua交互
     */
    Object[] showFullScreenWeb(String url, String target, String title);

    /**
     * 使用浏览器打开网页
     *
     * @param url 网页地址
     */
    Object[] openURLWithSystem(String url);

    /**
     * 直接关闭指定网页
     *
     * @param target 网页唯一标识
     */
    Object[] closeView(String target);

    /**
     * 关闭所有网页
     */
    Object[] closeAllWebView();

    /**
     * 显示弹出窗
     *
     * @param cb       回调
     * @param title    标题
     * @param detail   内容
     * @param btnLeft  左侧按钮文字
     * @param btnRight 右侧按钮文字
     */
    Object[] showDialog(LuaObject cb, Object L, String title, String detail, String btnLeft, boolean isMutex, String btnRight, String data, LuaObject cb1);

    /**
     * 恢复订单
     */
    Object[] showResumeOrder(LuaObject cb, Object L, String title, String detail, String price, String content, String btnStr);

    /**
     * The level is an int, passed as given.
     */
    Object[] setDeviceLevel(int level);

    /**
     * isForce is passed as a flag; showAppUpdate2 takes no version or force arguments.
     */
    Object[] showAppUpdate(LuaObject cb, Object L, String title, String detail, String version, boolean isForce);

    Object[] showAppUpdate2(LuaObject cb, Object L, String title, String detail);

    /**
     * Receives the Lua state L but no callback.
     */
    Object[] showAnswerQuestion(Object L, String title, String detail, String version);

    /**
     * 向界面发送来自lua的消息
     *
     * @param id 消息接收者
     * @param m  消息内容
     */
    Object[] sendViewEvent(String id, String m, String s);

    /**
     * isDialog is a flag selecting between two presentations.
     */
    Object[] showGreeting(String title, String msg, boolean isDialog);

    /**
     * Takes two Lua callbacks, cb and cb1, like showDialog.
     */
    Object[] showMedalToast(LuaObject cb, Object L, String title, String msg, int mid, LuaObject cb1);

    Object[] showNewTip(String title, String msg);

    Object[] showCountDown(String title, String msg);

    Object[] showTrialTimeTip(String title, String msg);

    Object[] showVisionControl(String name);

    Object[] showNewGuest(String title, String content, String tag);


    /**
     * Pages are addressed by the same target identifier used when showing or preloading them.
     */
    Object[] goBack(String target);

    Object[] enableMask(boolean useCustomAlert, int applyControl);

    /**
     * isMask is an int, not a boolean.
     */
    Object[] preloadWeb(String target, String url, int isMask);

    /**
     * sendWebCallback and sendWebEvent share one signature. Both address a page by target and pass
     * cbTag and the payload s.
     */
    Object[] sendWebCallback(String target, String cbTag, String s);

    Object[] sendWebEvent(String target, String cbTag, String s);

}

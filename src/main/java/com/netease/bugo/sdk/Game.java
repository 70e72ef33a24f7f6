/*
 * Bridges app requests and IGame results through BugoManager.dispatch. Outgoing requests (login,
 * auth, generic calls, parent center, market) are sent as named messages on the main thread. The
 * matching callbacks wait until an IGame method reports the outcome: one pending login listener, a
 * list of auth callbacks, and a map of callbacks keyed by random ids that travel with the message.
 * Parent center and market opens are throttled through RxJava streams built in the constructor,
 * and background status changes are deduplicated before being dispatched. Each IGame method
 * returns an array of a code and a message.
 */
package com.netease.bugo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.b.LoginListener;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Game implements IGame {

    /**
     * Only one login can be pending: a new login or autoLogin replaces it, and the first login
     * outcome clears it so later outcomes are ignored.
     */
    private LoginListener loginCallback;
    private List<BugoCallback> authCallbacks = new ArrayList<>();

    // Game status
    public static final int STATUS_SDK = 0;
    public static final int STATUS_GAME = 1;
    public static final int STATUS_BACKEND = 2;
    /**
     * Starts at -1, matching none of the status values, so the first reported status is always
     * dispatched.
     */
    private int lastState = -1;
    /**
     * Emitters are set synchronously when the constructor subscribes, so they are non-null for any
     * call on a constructed Game.
     */
    private ObservableEmitter<Integer> mStatusEmitter;

    // Emitters for throttled UI actions
    private ObservableEmitter<Object> mParentCenterEmitter;
    private ObservableEmitter<Object[]> mMarketEmitter;

    private Disposable mParentCenterDisposable;
    private Disposable mMarketDisposable;
    private Disposable mStatusDisposable;

    // Callback Task
    private Map<String, BugoCallback> commonCallbackMap = new HashMap<>();

    @Override
    public Object[] loginSuccess(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Copies the user's id and name into the crash handler's default post entity; a
                // missing field or bad JSON is only printed, and login handling continues.
                setAppDumpUserInfo(jsonObject.getString("id"), jsonObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (loginCallback != null) {
            // Shared files are checked only when a login was actually pending.
            BundleManager.getInstance().checkSharedFiles();
            AssetsManager.getInstance().checkSharedFiles();
            CocosManager.getInstance().checkSharedFiles();
            loginCallback.onSuccess(json);
            loginCallback = null;
        }
        return new Object[] { 0, null };
    }

    @Override
    public Object[] loginFail(int errorCode, String errorMsg) {
        if (loginCallback != null) {
            loginCallback.onFail(errorCode, errorMsg);
            loginCallback = null;
        }
        return new Object[] { 0, null };
    }

    @Override
    public Object[] loginCancel() {
        if (loginCallback != null) {
            loginCallback.onCancel();
            loginCallback = null;
        }
        return new Object[] { 0, null };
    }

    @Override
    public Object[] authComplete(String msg) {
        // Every pending auth callback gets the same message, and the list is then emptied, so one
        // completion answers all auth calls made since the last one.
        for (BugoCallback callback : authCallbacks) {
            if (callback != null) {
                callback.onGetMessage(msg);
            }
        }
        authCallbacks.clear();
        return new Object[] { 0, null };
    }

    @Override
    public Object[] sendEvent(int id, String msg) {
        Log.e("sendEvent", id + "   " + msg);
        BugoEventHandler eventHandler = BugoManager.getInstance().getEventHandler();
        if (eventHandler != null) {
            eventHandler.onEvent(id, msg);
        }
        return new Object[] { 0, null };
    }

    @Override
    public Object[] commonCallback(String callbackId, String callbackMsg) {
        if (callbackId == null) {
            return new Object[] { -1, "callback id is null" };
        }
        // Because the entry is removed, a repeated or unknown id does nothing and still returns
        // code 0.
        BugoCallback callback = commonCallbackMap.remove(callbackId);
        if (callback != null) {
            Log.v("bugo", " callback:" + callbackMsg);
            callback.onGetMessage(callbackMsg);
        }

        return new Object[] { 0, null };
    }

    @MainThread
    public void autoLogin(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        // autoLogin and login differ only in the message name sent.
        checkThreadAndSendMsg("sdk_login", null);
    }

    public void login(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
        checkThreadAndSendMsg("manual_login", null);
    }

    @MainThread
    public void parentCenter() {
        Log.e("rx", "ParentCenter click");
        // Goes through the throttled stream, so clicks less than 500 ms after the last forwarded
        // one are dropped.
        mParentCenterEmitter.onNext(new Object());
    }

    @MainThread
    public void gotoMarket() {
        String audioId = "sid_" + System.currentTimeMillis();
        // The click sound plays on every call, before throttling.
        BugoManager.getInstance().getMedia().playSoundAsync(null, null, audioId,
                "/snd/click_general.mp3", 1);
        mMarketEmitter.onNext(new Object[0]);
    }

    @MainThread
    public void gotoMarket(String gameID, BugoCallback callback) {
        String audioId = "sid_" + System.currentTimeMillis();
        BugoManager.getInstance().getMedia().playSoundAsync(null, null, audioId,
                "/snd/click_general.mp3", 1);
        String id = null;
        if (callback != null) {
            id = UUID.randomUUID().toString();
            // The callback is registered before emitting, and the id (null without a callback) is
            // sent with gameID as the dispatch arguments.
            commonCallbackMap.put(id, callback);
        }
        mMarketEmitter.onNext(new Object[] { gameID, id });
    }

    @MainThread
    public void auth(int type, BugoCallback callback) {
        // Null callbacks may be added here; authComplete skips them.
        authCallbacks.add(callback);
        checkThreadAndSendMsg("auth", new Object[] { type });
    }

    @MainThread
    public void call(String type, String message, BugoCallback callback) {
        String id = null;
        if (callback != null) {
            id = UUID.randomUUID().toString();
            commonCallbackMap.put(id, callback);
        }
        // Sends a two-element array of message and callback id, with the id null when no callback
        // is given.
        checkThreadAndSendMsg(type, new Object[] { message, id });
    }

    private void checkThreadAndSendMsg(final String msg, final Object[] obj) {
        if (msg != null) {
            // On the main thread the message is dispatched synchronously; from any other thread it
            // is posted to the main looper, so the caller returns before dispatch happens. A null
            // message is dropped.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                BugoManager.getInstance().dispatch(msg, obj);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BugoManager.getInstance().dispatch(msg, obj);
                    }
                });
            }
        }
    }

    /**
     * Builds three streams and subscribes each one immediately so its emitter is captured.
     * throttleFirst passes the first item and drops the rest for 500 ms (clicks at 0, 200 and 600
     * ms dispatch at 0 and 600), and observeOn delivers results on the main thread.
     */
    public Game() {

        // Open the parent center at most once per 500 ms
        mParentCenterDisposable =
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        mParentCenterEmitter = e;
                    }
                }).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object s) throws Exception {
                                Log.e("rx", "ParentCenter");
                                BugoManager.getInstance().dispatch("/parent_control/open_parent_control",
                                        null);
                            }
                        });

        // Market opens use the same 500 ms throttle; the forwarded array becomes the dispatch
        // arguments, empty for the no-argument gotoMarket.
        mMarketDisposable = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(ObservableEmitter<Object[]> e) throws Exception {
                mMarketEmitter = e;
            }
        }).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] o) throws Exception {
                        Log.e("rx", "ParentCenter");
                        BugoManager.getInstance().dispatch("open_game_center",
                                o);
                    }
                });

        // Status updates are not throttled, only deduplicated against lastState.
        mStatusDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                mStatusEmitter = e;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Integer integer = (Integer) o;
                // Unboxes and compares by value, so reporting 1, 1, 2 dispatches 1 and then 2.
                if (integer != lastState) {
                    lastState = integer;
                    BugoManager.getInstance().dispatch("/app/update_background_status",
                            new Object[] { lastState });
                }
            }
        });
    }

    public void updateBackgroundStatus(int status) {
        // Any int is forwarded; the stream does not check it against the STATUS constants.
        mStatusEmitter.onNext(status);
    }

    private void setAppDumpUserInfo(String uid, String username) {
        MyPostEntity defaultPostEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
        defaultPostEntity.setParam("uid", uid);
        defaultPostEntity.setParam("username", username);
    }
}

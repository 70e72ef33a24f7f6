/*
 * Connects Lua payment requests to Alipay and to a channel payment service reached through
 * BugoManager's point info object. Each method returns an Object[] status at once: {0, null} when
 * the request has started, a negative code otherwise. The real outcome comes later, when
 * BugoManager.callFunction calls the Lua callback with ctx. Alipay work runs on an IO thread and
 * its result map is delivered on the Android main thread. Channel calls forward resultCode,
 * resultMessage and result unchanged from an IPointCallback stub.
 */
package com.netease.bugo.sdk.Pay;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IPointCallback;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.util.LuaUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class Pay implements IPay {

    @Override
    public Object[] AliPayAsync(final LuaObject callback, final Object ctx, final String payInfo) {
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        // With no current activity no Alipay task is created and Lua gets -101 at once; the
        // callback is never called.
        if (activity == null)
            return new Object[] {-101, null};
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> e) throws Exception {
                // The activity is read again here, at subscribe time on the IO thread, rather than
                // reusing the one checked above.
                PayTask payTask = new PayTask(BugoSDK.getInstance().getCurrentActivity());
                // payV2 blocks until the Alipay flow ends, which is why subscription happens on
                // Schedulers.io().
                Map<String, String> result = payTask.payV2(payInfo, true);
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        // The result map becomes a table on the callback's own Lua state and is
                        // passed as the only argument.
                        BugoManager.getInstance().callFunction(callback, ctx, new Object[] {LuaUtils.pushMap(callback.getLuaState(), result)});
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures go to reportError with code -5 instead of to the Lua callback,
                        // so Lua hears nothing on error.
                        BugoManager.getInstance().reportError(-5, throwable, null);
                    }
                });
        // Returned before payment finishes; 0 means only that the task was scheduled.
        return new Object[] {0, null};
    }

    @Override
    public Object[] channelPayAsync(final LuaObject callback, final Object ctx, String payData) {
        try {
            // payData goes to queryPoint as is, and the stub's onResult hands its three values
            // straight to Lua.
            BugoManager.getInstance().getPointInfo().queryPoint(payData, new IPointCallback.PointCallbackStub() {
                @Override
                public void onResult(int resultCode, String resultMessage, String result) throws RemoteException {
                    Log.e("channelPay", "渠道支付回调" + resultCode);
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[] {resultCode, resultMessage, result});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException here means the request never reached the service, so the callback
            // will not run and Lua gets -1 now.
            return new Object[] {-1, "远程调用失败"};
        }
        return new Object[] {0, null};
    }

    @Override
    public Object[] channelFindOrderAsync(final LuaObject callback, final Object ctx, String orderStr) {
        try {
            // Order lookup reuses the generic sendPoint call with the fixed action name
            // "findOrder".
            BugoManager.getInstance().getPointInfo().sendPoint("findOrder", orderStr, new IPointCallback.PointCallbackStub(){
                @Override
                public void onResult(int resultCode, String resultMessage, String result) throws RemoteException {
                    Log.e("channelFindOrder", "渠道支付查询回调" + resultCode);
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[] {resultCode, resultMessage, result});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[] {-1, "远程调用失败"};
        }
        return new Object[] {0, null};
    }
}

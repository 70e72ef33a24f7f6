package com.netease.bugo.sdk.bundle;

import android.support.annotation.Keep;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 热更管理类
 */
public class BundleManager {

  private volatile static BundleManager instance;

  static {
    instance = new BundleManager();
  }

  private Listener listener;

  private BundleManager() {
  }

  public static BundleManager getInstance() {
    return instance;
  }

  public void update(Listener listener,int mode) {
    this.listener = listener;
    nativeUpdate(mode);
  }

  public void checkInstall(){
    Log.v("download","bundlemanager Thread:"+Thread.currentThread().toString());
    nativeCheckInstall();
  }

  private native void nativeUpdate(int mode);

  private native void nativeCheckInstall();

  @Keep
  public static void onNativeNotify(final int code, final String msg) {
    Log.i("bundlemanager", "" + code + "=====>" + msg);
    Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            onTimer(aLong);
          }

          public void onTimer(Long number) throws Exception {
            if (getInstance().listener != null) {
              getInstance().listener.onResult(code, msg);
              getInstance().listener = null;
            }
          }
        });
  }

  @Keep
  public static void onNativeProcess(int current, int total) {
    if (getInstance().listener != null) {
      getInstance().listener.onProgress(current, total);
    }
  }

  /**
   * 获取脚本目录
   */
  public String getScriptPath() {
    return nativeScriptPath();
  }

  private native String nativeScriptPath();

  public void checkSharedFiles() {
    nativeCheckSharedFiles();
  }

  private native void nativeCheckSharedFiles();

  /**
   * Bundle管理回调
   */
  public interface Listener {

    void onResult(int code, String msg);

    void onProgress(int current, int total);

  }

}

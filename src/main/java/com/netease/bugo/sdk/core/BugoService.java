/*
 * Bound service that exposes the SDK to another process through the IBugoSDK stub. Binder calls
 * are forwarded to the manager's game and common modules or to its dispatcher, and results go back
 * through BugoCallback2 remote callbacks. attachMain stores the peer's IMain and IPoint objects
 * and then starts the SDK on the main thread. startSdk initialises the core singleton, the share
 * modules and the manager in that order, then sends the asset root back with code -100.
 */
package com.netease.bugo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.BugoCallback2;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IBugoSDK;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.IPoint;
import com.netease.bugo.sdk.b.LoginListener;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.share.QqShare;
import com.netease.bugo.sdk.share.WxShare;

public class BugoService extends Service {

  /**
   * Set only by attachMain; startSdk and the manager's event handler send messages through it.
   */
  IMain callback;
  IPoint remoteHelper;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Calls from another process arrive on binder threads; of these methods only attachMain moves
   * its work to the main thread.
   */
  IBugoSDK.Stub binder = new IBugoSDK.Stub() {


    @Override
    public void registerCallback(final BugoCallback2 callback2) throws RemoteException {
      BugoManager.getInstance().getGame().autoLogin(new LoginListener() {
        @Override
        public void onSuccess(String token) {
          try {
            // Success sends the wrapped token. A failure always sends error 1001, whatever its
            // code and message, and a cancel sends 1002.
            callback2.onMessage(ResponseBuilder.wrapJson(token));
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFail(int code, String message) {
          try {
            callback2.onMessage(ResponseBuilder.errorJson(1001));
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onCancel() {
          try {
            callback2.onMessage(ResponseBuilder.errorJson(1002));
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      });
    }

    @Override
    public void registerCallbackForId(int id, final BugoCallback2 callback2) throws RemoteException {
      // Each message from the auth call is passed through to the remote callback unchanged.
      BugoManager.getInstance().getGame().auth(id, new BugoCallback() {
        @Override
        public void onGetMessage(String debugInfo) {
          try {
            callback2.onMessage(debugInfo);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      });
    }

    @Override
    public void start() throws RemoteException {
      BugoManager.getInstance().getGame().parentCenter();
    }

    @Override
    public void stop() throws RemoteException {
      BugoManager.getInstance().getGame().gotoMarket();
    }

    @Override
    public void registerCallbackForKey(String key, final BugoCallback2 callback2) throws RemoteException {
      // A null remote callback passes null on instead of a wrapper, so the game module gets no
      // callback at all.
      BugoCallback bugoCallback = null;
      if (callback2 != null) {
        bugoCallback = new BugoCallback() {
          @Override
          public void onGetMessage(String message) {
            try {
              callback2.onMessage(message);
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
        };
      }
      BugoManager.getInstance().getGame().gotoMarket(key, bugoCallback);
    }

    @Override
    public void attachMain(IMain main, IPoint point) throws RemoteException {
      callback = main;
      remoteHelper = point;

      // BugoSDK.init is marked @MainThread, so startup is posted to the main looper instead of
      // running on the binder thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          startSdk();
        }
      });

    }

    @Override
    public void setLogLevel(int level) throws RemoteException {
      Log.e("IPC", "updateActivityStatus " + level);
      // The level is used as the activity status; 0 with no started activities makes the
      // background status 2.
      BugoSDK.getInstance().setActivityStatus(level);
    }

    @Override
    public void setAppKey(String token) throws RemoteException {
      Log.e("point", "==========updatePushToken============");
      // The token is stored first and then dispatched as a one-element array to the update-token
      // route.
      BugoManager.getInstance().getCommon().setPushToken(token);
      BugoManager.getInstance().dispatch("/push/updateToken", new String[]{token});
    }

    @Override
    public void removeKey(String data) throws RemoteException {
      BugoManager.getInstance().getCommon().setStartInfo(data);
    }

    @Override
    public void registerNamedCallback(String module, String method, final BugoCallback2 callback2) throws RemoteException {
      BugoCallback bugoCallback = null;
      if (callback2 != null) {
        bugoCallback = new BugoCallback() {
          @Override
          public void onGetMessage(String message) {
            try {
              callback2.onMessage(message);
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
        };
      }
      BugoManager.getInstance().getGame().call(module, method, bugoCallback);
    }

    @Override
    public void reportEvent(String evenType) throws RemoteException {
      // The event type is dispatched under the "test" route as a single argument.
      BugoManager.getInstance().dispatch("test", new Object[]{evenType});
    }

  };


  @Nullable
  @Override
  public IBinder onBind(Intent intent) {

    return binder.asBinder();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.e("IPC", "onUnbind");
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    Log.e("IPC", "BugoService onDestroy");
    // The share receiver is unregistered before the service's own teardown.
    WxShare.getInstance().unregisterReceiver();
    super.onDestroy();
  }


  private void startSdk() {
    // BugoSDK.init comes first because it sets the context and sets up the asset and bundle
    // managers. The share modules follow, and the callbacks are handed to the manager before it
    // starts so events can reach the peer.
    final BugoConfig config = new BugoConfig(BugoService.this);
    BugoSDK.getInstance().init(config);
    WxShare.getInstance().init(config);
    QqShare.getInstance().init(config);
    BugoManager.getInstance().setCallbacks(callback, remoteHelper);
    BugoManager.getInstance().init(config, new BugoEventHandler() {
      @Override
      public void onEvent(int code, String message) {
        if (callback != null) {
          try {
            callback.setUserTag(code, message);
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
    });

    try {
      // Runs after startup, so the reported path is the asset root set up during BugoSDK.init.
      callback.setUserTag(-100, AssetsManager.getInstance().getRootPath());
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}

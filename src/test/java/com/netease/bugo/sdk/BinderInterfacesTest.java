/*
 * Drives the Stub and Proxy pairs of IMain and IBugoSDK through real Parcel round trips in one
 * process and checks that each call reaches the stub with its arguments intact and in order.
 * remote wraps a stub so that asInterface yields the Proxy. Stubs and callbacks append to the
 * shared calls list, which starts empty because JUnit creates a fresh instance for each test. The
 * first test covers primitives, strings, null and a callback invoked from inside a call; the
 * second shows binder arguments arriving as the very objects that were passed.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {
  private final List<String> calls = new ArrayList<>();

  /** A binder with no local interface, so asInterface gives the Proxy, whose parcels reach the stub. */
  private static IBinder remote(final Binder stub) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Binder.transact on a local binder runs onTransact on the calling thread, so each proxy
        // call has finished before it returns and the records keep call order.
        return stub.transact(code, data, reply, flags);
      }
    };
  }

  private void record(Object... args) {
    // Arrays.toString gives "[a, b]" with null printed as null, the form the expected lists are
    // written in.
    calls.add(Arrays.toString(args));
  }

  private final IMain.Stub main = new IMain.Stub() {
    public void setUserTag(int id, String message) { record("setUserTag", id, message); }
    public void setServerUrl(String json) { record("setServerUrl", json); }
    public void startSession() { record("startSession"); }
    public void setUploadEnabled(boolean enabled, int color) { record("setUploadEnabled", enabled, color); }
    public void startUpload(BugoCallback2 callback, String title, String desc, String action, int duration) throws RemoteException {
      record("startUpload", title, desc, action, duration);
      // The callback came through a parcel, yet calling it records onMessage right after
      // startUpload, since a local binder resolves back to the stub itself.
      callback.onMessage("click");
    }
    // Records the callback itself, so a null sent through the proxy shows as null.
    public void requestConfig(BugoCallback2 callback, String title, String desc, int duration) { record("requestConfig", callback, title, desc, duration); }
    public void recordMetric(String desc, int iconRes, int duration) { record("recordMetric", desc, iconRes, duration); }
    public void endSession() { record("endSession"); }
    public void removeTag(String json) { record("removeTag", json); }
    public void flush() { record("flush"); }
  };

  @Test
  public void gameProcessCallsReachTheStubWhole() throws RemoteException {
    IMain proxy = IMain.Stub.asInterface(remote(main));
    // A negative int and a string containing quotes must survive marshalling unchanged.
    proxy.setUserTag(-100, "{\"font\":1}");
    // 0x7f000000 is recorded in decimal: 127 × 2^24 = 2130706432.
    proxy.setUploadEnabled(true, 0x7f000000);
    proxy.startUpload(new BugoCallback2.BugoCallbackStub() {
      @Override
      public void onMessage(String message) {
        record("onMessage", message);
      }
    }, "t", "d", "a", 3000);
    proxy.requestConfig(null, "t", "d", 1);
    proxy.recordMetric("tip", 2, 1500);
    proxy.removeTag("{}");
    proxy.flush();
    proxy.endSession();
    assertEquals(Arrays.asList("[setUserTag, -100, {\"font\":1}]", "[setUploadEnabled, true, 2130706432]",
        "[startUpload, t, d, a, 3000]", "[onMessage, click]", "[requestConfig, null, t, d, 1]",
        "[recordMetric, tip, 2, 1500]", "[removeTag, {}]", "[flush]", "[endSession]"), calls);
  }

  @Test
  public void sdkProcessCallsCarryTheirBinders() throws RemoteException {
    final IPoint point = new IPoint.PointStub() {
      // These are fixed answers only; this stub is passed as an argument and never called.
      public boolean isEnabled() { return true; }
      public void registerCallback(IPointCallback callback) { }
      public void requestPoint(int count, IPointCallback callback) { }
      public void queryPoint(String extraKey, IPointCallback callback) { }
      public boolean isConnected() { return false; }
      public void sendPoint(String key, String values, IPointCallback callback) { }
      public String getStatus() { return "base"; }
      public void reset() { }
    };
    // Array slots let the anonymous stub hand back what attachMain received.
    final Object[] attached = new Object[2];
    IBugoSDK.Stub sdk = new IBugoSDK.Stub() {
      public void registerCallback(BugoCallback2 callback) { }
      public void registerCallbackForId(int id, BugoCallback2 callback) { record("forId", id); }
      public void start() { }
      public void stop() { record("stop"); }
      public void registerCallbackForKey(String key, BugoCallback2 callback) throws RemoteException { callback.onMessage(key); }
      public void registerNamedCallback(String module, String method, BugoCallback2 callback) { record("named", module, method); }
      public void attachMain(IMain m, IPoint p) { attached[0] = m; attached[1] = p; }
      public void setLogLevel(int level) { record("level", level); }
      public void setAppKey(String token) { record("token", token); }
      public void removeKey(String info) { record("bi", info); }
      public void reportEvent(String eventType) { }
    };
    IBugoSDK proxy = IBugoSDK.Stub.asInterface(remote(sdk));
    proxy.attachMain(main, point);
    // assertSame rather than equality: both interfaces read from the parcel are the local objects,
    // not new proxies.
    assertSame(main, attached[0]);
    assertSame(point, attached[1]);
    proxy.registerCallbackForKey("cb-1", new BugoCallback2.BugoCallbackStub() {
      @Override
      public void onMessage(String message) {
        record("answer", message);
      }
    });
    // A null callback binder must be accepted, and the int is still delivered.
    proxy.registerCallbackForId(3, null);
    proxy.registerNamedCallback("UI", "close", null);
    proxy.setLogLevel(2);
    proxy.setAppKey("push");
    proxy.removeKey("launch");
    proxy.stop();
    assertEquals(Arrays.asList("[answer, cb-1]", "[forId, 3]", "[named, UI, close]", "[level, 2]",
        "[token, push]", "[bi, launch]", "[stop]"), calls);
  }
}

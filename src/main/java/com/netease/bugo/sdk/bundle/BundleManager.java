/*
 * Installs and updates the script bundle under the app's files folder. checkInstall copies the
 * built-in bundle from assets when its baseline is newer than the installed one. update fetches a
 * manifest and downloads a differing version on a background thread, reporting to the Listener
 * passed in. Downloader answers through onDownloadCallback, and the update thread waits for it on
 * a CountDownLatch; pendingId ties each answer to the current update. Results reach the Listener
 * on the main thread 100 ms later and then clear it, so it hears one result.
 */
package com.netease.bugo.sdk.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.Downloader;
import com.netease.bugo.sdk.util.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热更管理类
 */
public class BundleManager {

  private volatile static BundleManager instance;

  static {
    instance = new BundleManager();
  }

  /**
   * Set by update and cleared after the first result is delivered; results and progress that
   * arrive with no listener set are dropped.
   */
  private Listener listener;

  private BundleManager() {
  }

  public static BundleManager getInstance() {
    return instance;
  }

  /**
   * A later call replaces the listener, and whichever update notifies first answers it and clears
   * it.
   */
  public void update(Listener listener,int timeoutMs) {
    this.listener = listener;
    nativeUpdate(timeoutMs);
  }

  public void checkInstall(){
    Log.v("download","bundlemanager Thread:"+Thread.currentThread().toString());
    nativeCheckInstall();
  }

  /**
   * The hot update, on a thread of its own: the manifest from the update source (bugo.config's
   * "update_url", or the system property "bugo.update_url") names the bundle's version and files;
   * a newer version's files are downloaded through Downloader into a staging folder, then installed
   * when every one of them arrived.
   * It always ends in onNativeNotify: 0 when new scripts came in, 1 when there is nothing to
   * update, a negative code on a failure, including no result within timeoutMs milliseconds.
   */
  private void nativeUpdate(final int timeoutMs) {
    // The system property wins whenever it is set; updateSource is still evaluated to supply the
    // default.
    final String source = System.getProperty("bugo.update_url", updateSource());
    if (TextUtils.isEmpty(source)) {
      onNativeNotify(1, "no update source");
      return;
    }
    // Network and file work run on this thread, so nativeUpdate returns to its caller at once.
    new Thread("BundleUpdate") {
      @Override
      public void run() {
        try {
          JSONObject manifest = new JSONObject(new String(fetch(source), "UTF-8"));
          String version = manifest.getString("version");
          // Any version string that differs from the installed one triggers a download, whether it
          // is higher or lower.
          if (version.equals(getBundleInfo().optString("version"))) {
            onNativeNotify(1, "bundle " + version + " is up to date");
            return;
          }
          JSONArray files = manifest.getJSONArray("files");
          JSONArray tasks = new JSONArray();
          // Staging sits beside the bundle folder (bugo/staging) and is emptied first, so files
          // left by an earlier run cannot be installed.
          File staging = new File(getBundleDir().getParentFile(), "staging");
          deleteTree(staging);
          for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            // Each file URL is resolved against the manifest URL, so a relative entry such as
            // "lua/a.lua" points next to the manifest, while an absolute URL is kept as it is.
            tasks.put(new JSONObject().put("url", new URL(new URL(source), file.getString("url")).toString())
                .put("path", new File(staging, file.getString("path")).getPath()));
          }
          // A fresh id, result slot and latch are set before the download starts, so a callback
          // for this batch finds all three in place.
          pendingId = UUID.randomUUID().toString();
          pendingResult = null;
          finished = new CountDownLatch(1);
          Downloader.download(pendingId, new JSONObject().put("files", tasks).toString());
          // Clearing pendingId on timeout makes any late callback for this batch be ignored.
          if (!finished.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            pendingId = null;
            onNativeNotify(-2, "update timed out");
            return;
          }
          // A file that threw has no result of its own, so each file's result is checked too.
          int result = pendingResult.optInt("result", -1);
          JSONObject results = pendingResult.optJSONObject("results");
          for (int i = 0; i < tasks.length(); i++) {
            // A missing results map, or any task path whose result is not 0, fails the update; for
            // example, results {a:0} for tasks a and b gives -1.
            if (results == null || results.optInt(tasks.getJSONObject(i).getString("path"), -1) != 0) {
              result = -1;
            }
          }
          if (result != 0) {
            onNativeNotify(-1, "download failed: " + pendingResult);
            return;
          }
          // Copying into the live bundle starts only after every download succeeded, and
          // bundle.json is rewritten only after every copy.
          for (int i = 0; i < files.length(); i++) {
            String path = files.getJSONObject(i).getString("path");
            File target = new File(getBundleDir(), path);
            target.getParentFile().mkdirs();
            copy(new FileInputStream(new File(staging, path)), target);
          }
          // Re-reading the installed info keeps keys such as baseline and changes only version
          // and, when the manifest has it, resource.
          JSONObject info = getBundleInfo();
          info.put("version", version);
          if (manifest.has("resource")) {
            info.put("resource", manifest.getString("resource"));
          }
          writeInfo(info);
          deleteTree(staging);
          onNativeNotify(0, "updated to " + version);
        } catch (Exception e) {
          Log.e("bundlemanager", "update failed", e);
          onNativeNotify(-1, "update failed: " + e);
        }
      }
    }.start();
  }

  /**
   * These fields are written and read on different threads, hence volatile.
   */
  private volatile String pendingId;
  private volatile JSONObject pendingResult;
  private volatile CountDownLatch finished;

  /** Downloader's answer for the update's download: progress, then the batch's result. */
  public static void onDownloadCallback(String id, String json, boolean done) {
    BundleManager manager = getInstance();
    // Callbacks for other downloads, or for an update that timed out, carry another id and are
    // ignored.
    if (id == null || !id.equals(manager.pendingId)) {
      return;
    }
    try {
      JSONObject data = new JSONObject(json);
      if (done) {
        // The result is stored before countDown, so the waiting thread sees it once await returns.
        manager.pendingResult = data;
        manager.finished.countDown();
      } else {
        // downloaded and total are read as long and narrowed to int for the listener; missing
        // fields read as 0.
        onNativeProcess((int) data.optLong("downloaded"), (int) data.optLong("total"));
      }
    } catch (JSONException e) {
      Log.e("bundlemanager", "bad download callback " + json);
    }
  }

  private static String updateSource() {
    String origin = BugoManager.getInstance().getConfig() == null ? null : BugoManager.getInstance().getConfig().getOrigin();
    try {
      // Reads update_url from the config's origin JSON; a missing config, a missing key or
      // unparsable JSON all give null.
      return origin == null ? null : new JSONObject(origin).optString("update_url", null);
    } catch (JSONException e) {
      return null;
    }
  }

  private static byte[] fetch(String url) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(15000);
    conn.setReadTimeout(15000);
    // Any status other than 200 throws an IOException; both the connect and read timeouts are 15
    // s.
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException(url + " answered " + conn.getResponseCode());
    }
    InputStream in = conn.getInputStream();
    try {
      return CommonUtils.readAllBytes(in);
    } finally {
      in.close();
    }
  }

  /**
   * Installs the built-in bundle (assets: bundle.json, lua/, res/) into the bundle folder when none
   * is installed or the installed one has an older baseline than the built-in one.
   */
  private void nativeCheckInstall() {
    Context context = BugoSDK.getInstance().getContext();
    try {
      JSONObject builtIn = new JSONObject(new String(CommonUtils.readAllBytes(context.getAssets().open(INFO)), "UTF-8"));
      JSONObject installed = getBundleInfo();
      // Reinstalls when no baseline is installed or the built-in one is strictly higher; for
      // example, installed 3 with built-in 4 reinstalls, while 4 with 4 keeps the installed
      // bundle. A missing built-in baseline reads as 0.
      if (installed.has("baseline") && installed.optInt("baseline") >= builtIn.optInt("baseline")) {
        return;
      }
      File dir = getBundleDir();
      // The whole folder is deleted first, so files from earlier updates are replaced by the
      // built-in set, and any folder other than lua and res is removed too.
      deleteTree(dir);
      copyAssets(context.getAssets(), "lua", new File(dir, "lua"));
      copyAssets(context.getAssets(), "res", new File(dir, "res"));
      // bundle.json is written last, so a failed copy leaves no INFO file and checkSharedFiles
      // will try the install again.
      writeInfo(builtIn);
      Log.i("bundlemanager", "installed built-in bundle " + builtIn);
    } catch (Exception e) {
      Log.e("bundlemanager", "install of the built-in bundle failed", e);
    }
  }

  static final String INFO = "bundle.json";

  /** The installed bundle: bundle.json, lua/ (scripts), res/ (fonts, sounds), cocos/, webcache/. */
  public static File getBundleDir() {
    return new File(BugoSDK.getInstance().getContext().getFilesDir(), "bugo/bundle");
  }

  /** The installed bundle's bundle.json; empty when none is installed. */
  public static JSONObject getBundleInfo() {
    try {
      File info = new File(getBundleDir(), INFO);
      // A read or parse failure also yields an empty object, which callers handle the same as
      // having no bundle.
      return info.exists() ? new JSONObject(new String(CommonUtils.readAllBytes(new FileInputStream(info)), "UTF-8")) : new JSONObject();
    } catch (Exception e) {
      return new JSONObject();
    }
  }

  private static void writeInfo(JSONObject info) throws IOException {
    File dir = getBundleDir();
    // The folder is created first, because an install or update may write here before it exists.
    dir.mkdirs();
    OutputStream out = new FileOutputStream(new File(dir, INFO));
    out.write(info.toString().getBytes("UTF-8"));
    out.close();
  }

  private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
    // A path that lists no children is copied as a file; otherwise the method recurses into each
    // child, mirroring the asset tree under target.
    String[] children = assets.list(path);
    if (children == null || children.length == 0) {
      target.getParentFile().mkdirs();
      copy(assets.open(path), target);
      return;
    }
    for (String child : children) {
      copyAssets(assets, path + "/" + child, new File(target, child));
    }
  }

  /**
   * Closes both streams even when the copy fails, so the caller hands ownership of in over to this
   * method.
   */
  private static void copy(InputStream in, File target) throws IOException {
    OutputStream out = new FileOutputStream(target);
    try {
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
    } finally {
      in.close();
      out.close();
    }
  }

  /**
   * Removes children depth-first because File.delete only removes empty folders; a missing path is
   * a no-op.
   */
  private static void deleteTree(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteTree(child);
      }
    }
    file.delete();
  }

  @Keep
  public static void onNativeNotify(final int code, final String msg) {
    Log.i("bundlemanager", "" + code + "=====>" + msg);
    // Delivery is delayed by 100 ms and moved to the main thread, so listeners may touch the UI;
    // the listener is read when the result is delivered, not when onNativeNotify is called.
    Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            onTimer(aLong);
          }

          public void onTimer(Long number) throws Exception {
            if (getInstance().listener != null) {
              getInstance().listener.onResult(code, msg);
              // Clearing after the first result means each listener hears one result, and later
              // notifications are dropped.
              getInstance().listener = null;
            }
          }
        });
  }

  @Keep
  public static void onNativeProcess(int current, int total) {
    // Runs directly on the calling thread, unlike onNativeNotify, so progress may arrive off the
    // main thread.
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

  private String nativeScriptPath() {
    return new File(getBundleDir(), "lua").getPath();
  }

  public void checkSharedFiles() {
    nativeCheckSharedFiles();
  }

  /** Puts the built-in bundle back when the installed one has gone (its bundle.json missing). */
  private void nativeCheckSharedFiles() {
    if (!new File(getBundleDir(), INFO).exists()) {
      nativeCheckInstall();
    }
  }

  /**
   * Bundle管理回调
   */
  public interface Listener {

    void onResult(int code, String msg);

    void onProgress(int current, int total);

  }

}

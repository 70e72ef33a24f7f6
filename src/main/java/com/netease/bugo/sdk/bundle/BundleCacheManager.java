/*
 * Keeps the installed bundle's Lua scripts in memory. loadCache walks BundleManager's script
 * folder and reads each .lua file into a map, and isFileExist and getFile look scripts up by
 * relative path without the extension. The map is guarded by this instance's lock, so lookups wait
 * while a reload runs.
 */
package com.netease.bugo.sdk.bundle;

import android.util.Log;

import com.netease.bugo.sdk.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BundleCacheManager {

  private volatile static BundleCacheManager instance;

  static {
    instance = new BundleCacheManager();
  }

  private BundleCacheManager() {
  }

  public static BundleCacheManager getInstance() {
    return instance;
  }

  public void loadCache() {
    nativeLoadBundleCache();
  }

  public boolean isFileExist(String filePath) {
    return nativeIsFileExist(filePath);
  }

  public byte[] getFile(String filePath) {
    return nativeGetFile(filePath);
  }

  /** The installed bundle's scripts, keyed by path without ".lua" ("ui/dialog"). */
  private final Map<String, byte[]> scripts = new HashMap<String, byte[]>();

  private synchronized void nativeLoadBundleCache() {
    // Clearing first drops scripts that were deleted since the last load; lookups stay blocked on
    // the lock until loading returns.
    scripts.clear();
    load(new File(BundleManager.getInstance().getScriptPath()), "");
  }

  /**
   * prefix grows by one folder name per level, so lua/ui/dialog.lua is stored under "ui/dialog".
   */
  private void load(File dir, String prefix) {
    File[] files = dir.listFiles();
    // listFiles returns null for a missing or unreadable folder, and the loop treats that as
    // empty.
    for (int i = 0; files != null && i < files.length; i++) {
      File file = files[i];
      if (file.isDirectory()) {
        load(file, prefix + file.getName() + "/");
      } else if (file.getName().endsWith(".lua")) {
        try {
          InputStream in = new FileInputStream(file);
          try {
            // Cutting the last four characters strips ".lua"; a later file with the same key
            // overwrites an earlier one.
            scripts.put(prefix + file.getName().substring(0, file.getName().length() - 4), CommonUtils.readAllBytes(in));
          } finally {
            in.close();
          }
        } catch (IOException e) {
          // An unreadable file is logged and skipped while the other files still load.
          Log.e("BundleCacheManager", "cannot read " + file, e);
        }
      }
    }
  }

  private synchronized boolean nativeIsFileExist(String filePath) {
    return scripts.containsKey(filePath);
  }

  /**
   * Returns null for a path that was not loaded.
   */
  private synchronized byte[] nativeGetFile(String filePath) {
    return scripts.get(filePath);
  }

}

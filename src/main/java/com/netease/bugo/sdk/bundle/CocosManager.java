/*
 * Gives the path of the installed bundle's cocos folder, creating it on init, and reads the
 * installed cocos script and resource versions from bundle.json. Like AssetsManager, it is a
 * singleton made when the class loads. It caches its root path and passes shared-file checks to
 * BundleManager, which reinstalls the built-in bundle when bundle.json is gone.
 */
package com.netease.bugo.sdk.bundle;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 本地资源管理类
 */
public class CocosManager {

  private volatile static CocosManager instance;

  private String rootPath;

  public static CocosManager getInstance() {
    return instance;
  }

  static {
    instance = new CocosManager();
  }

  private CocosManager() {
  }

  public void init() {
    Log.v("","assets Thread:"+ instance+",pid="+android.os.Process.myPid());
    nativeInit();
    rootPath = nativeRootPath();
    Log.v("CocosManager", "root:" + rootPath);
  }

  /**
   * Computes the path when init has not run and stores it for later calls.
   */
  public String getRootPath() {
    Log.v("","root:"+ rootPath +"assets Thread:"+ instance+",pid="+android.os.Process.myPid());
    if(TextUtils.isEmpty(rootPath)){
      rootPath = nativeRootPath();
    }
    return rootPath;
  }

  /**
   * Each call reads bundle.json from disk again, so the value follows the latest install or
   * update.
   */
  public int getInstalledSrcVersionCode() {
    return nativeGetInstalledSrcVersionCode();
  }

  public int getInstalledResVersionCode() {
    return nativeGetInstalledResVersionCode();
  }

  public void checkSharedFiles(){
    nativeCheckSharedFiles();
  }

  private void nativeInit() {
    new File(nativeRootPath()).mkdirs();
  }

  /** The installed bundle's cocos folder (ccr/, ccs/), with no trailing slash. */
  private String nativeRootPath() {
    return new File(BundleManager.getBundleDir(), "cocos").getPath();
  }

  /** The versions of the installed cocos scripts and resources, from bundle.json; 0 when absent. */
  private int nativeGetInstalledSrcVersionCode() {
    return BundleManager.getBundleInfo().optInt("cocos_src");
  }

  private int nativeGetInstalledResVersionCode() {
    return BundleManager.getBundleInfo().optInt("cocos_res");
  }

  /**
   * After deleting the bundle folder, a reinstall copies only lua and res, so init has to run
   * again to recreate the cocos folder.
   */
  private void nativeCheckSharedFiles() {
    BundleManager.getInstance().checkSharedFiles();
  }
}

/*
 * Gives the path of the installed bundle's res folder and creates that folder on init. It is a
 * singleton built in the static block when the class loads. It caches the path and passes
 * shared-file checks on to BundleManager.
 */
package com.netease.bugo.sdk.bundle;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 本地资源管理类
 */
public class AssetsManager {

  private volatile static AssetsManager instance;

  private String rootPath;

  public static AssetsManager getInstance() {
    return instance;
  }

  static {
    instance = new AssetsManager();
  }

  private AssetsManager() {
  }

  public void init() {
    Log.v("","assets Thread:"+ instance+",pid="+android.os.Process.myPid());
    nativeInit();
    rootPath = nativeRootPath();
    Log.v("AssetsManager", "root:" + rootPath);
  }

  /**
   * Computes the path when init has not run yet and stores it, so callers get the res path either
   * way.
   */
  public String getRootPath() {
    Log.v("","root:"+ rootPath +"assets Thread:"+ instance+",pid="+android.os.Process.myPid());
    if(TextUtils.isEmpty(rootPath)){
      rootPath = nativeRootPath();
    }
    return rootPath;
  }

  public void checkSharedFiles(){
    nativeCheckSharedFiles();
  }

  private void nativeInit() {
    // mkdirs creates every missing folder up to res and does nothing when the folder already
    // exists.
    new File(nativeRootPath()).mkdirs();
  }

  /** The installed bundle's res folder (fnt/, snd/), with no trailing slash. */
  private String nativeRootPath() {
    return new File(BundleManager.getBundleDir(), "res").getPath();
  }

  private void nativeCheckSharedFiles() {
    BundleManager.getInstance().checkSharedFiles();
  }
}

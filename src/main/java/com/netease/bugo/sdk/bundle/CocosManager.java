package com.netease.bugo.sdk.bundle;

import android.text.TextUtils;
import android.util.Log;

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

  public String getRootPath() {
    Log.v("","root:"+ rootPath +"assets Thread:"+ instance+",pid="+android.os.Process.myPid());
    if(TextUtils.isEmpty(rootPath)){
      rootPath = nativeRootPath();
    }
    return rootPath;
  }

  public int getInstalledSrcVersionCode() {
    return nativeGetInstalledSrcVersionCode();
  }

  public int getInstalledResVersionCode() {
    return nativeGetInstalledResVersionCode();
  }

  public void checkSharedFiles(){
    nativeCheckSharedFiles();
  }

  private native void nativeInit();

  private native String nativeRootPath();

  private native int nativeGetInstalledSrcVersionCode();
  private native int nativeGetInstalledResVersionCode();
  private native void nativeCheckSharedFiles();
}

package com.netease.bugo.sdk.bundle;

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

  private native void nativeLoadBundleCache();

  private native boolean nativeIsFileExist(String filePath);

  private native byte[] nativeGetFile(String filePath);

}

/*
 * Serves web requests from files shipped in the installed bundle. A URL maps to
 * webcache/<host><path> under the bundle directory. A hit is wrapped in a response object built by
 * reflection with a MIME type guessed from the file extension. The single instance is created
 * eagerly; init() must run before use so that the cache directory exists.
 */
package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CacheManager {
    private CacheManager() {

    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void init() {
        nativeInit();
    }

    /**
     * Returns null when no file exists, the extension or MIME type is unknown, or reflection
     * fails. The type needs a (String mimeType, String encoding, InputStream data) constructor, as
     * WebResourceResponse has. The encoding is always "UTF-8", and the open stream is handed to
     * the new object.
     */
    public <T> T loadCached(String url, Class type) {
        String path = nativeCachePath(url);
        if (!TextUtils.isEmpty(path)) {
            Log.e("bugo", "cache:" + url + "=>" + path);
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                String extension = FileUtils.getExtension(path);
                if (extension != null) {
                    String mimetype = FileUtils.getMimeType(extension);
                    if (mimetype != null) {
                        try {
                            InputStream dataIS = new FileInputStream(file);
                            return (T) type.getConstructor(String.class, String.class, InputStream.class)
                                    .newInstance(mimetype, "UTF-8", dataIS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The installed bundle's web cache: webcache/<host><path>. */
    private File cacheRoot() {
        return new File(BundleManager.getBundleDir(), "webcache");
    }

    private void nativeInit() {
        cacheRoot().mkdirs();
    }

    /** The cached file for the url, or "" when the bundle holds none. */
    private String nativeCachePath(String url) {
        // Example: a URL with host h and path /a/b.js maps to webcache/h/a/b.js; the scheme, query
        // and fragment play no part.
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || uri.getPath() == null) {
            return "";
        }
        File file = new File(new File(cacheRoot(), uri.getHost()), uri.getPath());
        // Directories and missing files both give "", which loadCached treats as a miss.
        return file.isFile() ? file.getPath() : "";
    }

    private static volatile CacheManager instance = new CacheManager();

}

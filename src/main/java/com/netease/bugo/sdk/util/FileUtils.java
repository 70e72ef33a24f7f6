/*
 * File-system and image helpers: recursive deletion, reading a file into a string, creating
 * folders, copying an asset into the cache, parsing a numeric version from a file name, mapping
 * extensions to MIME types, and finding writable root folders. Image paths that do not start with
 * http are resolved under the snd folder of AssetsManager's root path, both when building a Uri
 * and when decoding a background bitmap. Most errors are swallowed and reported through a null or
 * empty result rather than an exception.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * 删除文件或目录
     */
    public static void delete(File file) {
        // Deletion is depth-first: children go first because File.delete fails on a non-empty
        // directory. Failed deletions are ignored, and a null listing is treated like an empty
        // folder.
        if (file == null || !file.exists()) { return; }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (File f : files) {
                delete(f);
            }
            file.delete();
        }
    }

    /**
     * 是否有该文件
     */
    public static boolean isFileExist(String strFile) {
        File f = new File(strFile);
        // False for a directory even when it exists.
        return f.isFile() && f.exists();
    }

    /**
     * 读文件内容
     */
    public static String getContent(String strFile) {
        String res = null;
        File file = new File(strFile);
        // Returns null when the path is missing, is a directory, or the read fails.
        if (file.isFile() && file.exists()) {
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream builder = new ByteArrayOutputStream();
                int len;
                // Reads stop on 0 or -1; the whole content is decoded at once with the platform
                // default charset, so no character is split between chunks.
                while ((len = input.read(buffer)) > 0) {
                    builder.write(buffer, 0, len);
                }
                res = builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 创建文件夹
     */
    public static void createDirectory(String path) {
        File pathFile = new File(path);
        if (pathFile.exists()) {
            if (pathFile.isDirectory()) {
                return;
            }
            // A regular file occupying the path is deleted so the folder can take its place; if
            // that delete fails, nothing is created.
            boolean delete = pathFile.delete();
            if (!delete) {
                return;
            }
        }
        // Also creates missing parent folders; the result is not checked.
        pathFile.mkdirs();
    }

    /**
     * 把Assets中的文件复制到cache目录
     */
    public static String copyAssetFileToTempFolder(Context ctx, String assetFolder) throws IOException {
        InputStream assetStream = null;
        FileOutputStream fileStream = null;
        try {
            assetStream = ctx.getAssets().open(assetFolder);
            // The name uses the current millisecond time and always ends in .zip, whatever the
            // asset holds. The caller owns the file and must delete it.
            String tempZipFilePath = ctx.getCacheDir() + File.separator + "temp" + System.currentTimeMillis() + ".zip";
            fileStream = new FileOutputStream(tempZipFilePath);
            int length;
            byte[] buffer = new byte[100 * 1024];
            while ((length = assetStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, length);
            }
            fileStream.flush();
            return tempZipFilePath;
        } catch (IOException e) {
            // Any failure to open, create or copy is rethrown with this fixed message.
            throw new IOException("Unzip file failed, copy file to cache failed");
        } finally {
            if (assetStream != null) {
                assetStream.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * 解析整型版本
     */
    public static int parseFileIntVersion(String name, String prefix, String suffix) {
        // Example: name v12.zip with prefix v and suffix .zip leaves 12 and returns 12. A
        // mismatched prefix or suffix, or a non-numeric remainder, returns 0, the same as a real
        // version 0. A null prefix or suffix skips that check.
        if (prefix != null) {
            if (!name.startsWith(prefix)) {
                return 0;
            }
            name = name.substring(prefix.length());
        }
        if (suffix != null) {
            if (!name.endsWith(suffix)) {
                return 0;
            }
            name = name.substring(0, name.length() - suffix.length());
        }
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path) || path.endsWith(".")) {
            return null;
        }

        final int k = path.lastIndexOf(".");
        // A dot in a folder's name is no extension.
        if (k != -1 && k > path.lastIndexOf(File.separatorChar)) {
            // Example: dir/photo.PNG gives png. Locale.US keeps the lowercasing independent of the
            // device language.
            return path.substring(k + 1).toLowerCase(Locale.US);
        } else {
            // No extension.
            return null;
        }
    }

    public static String getMimeType(String extension) {
        // The platform table is asked first. Only js, mp4 and json have local fallbacks; any other
        // unknown extension gives null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null) {
            return mimeType;
        }
        switch (extension) {
            case "js":
                return "application/javascript";
            case "mp4":
                return "video/mp4";
            case "json":
                return "application/json";
            default:
                return null;
        }
    }

    /**
     * app私有目录
     */
    public static String getAppWritableRootPath() {
        String path = "";
        try {
            // The canonical form resolves links in the internal files folder; an empty string
            // comes back if that fails.
            path = BugoSDK.getInstance().getContext().getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 获取设备存储根目录
     */
    public static String getDeviceWritableRootPath() {
        // A fixed subfolder of shared external storage, created when missing. The mkdirs result is
        // ignored, and an empty string comes back if the canonical path fails.
        File deviceDir = new File(Environment.getExternalStorageDirectory(), "netease/ddl");
        if (!deviceDir.exists()) {
            deviceDir.mkdirs();
        }
        String savePath = "";
        try {
            savePath = deviceDir.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savePath;
    }

    public static Uri getImageUri(String path) {
        Uri uri;
        // The http prefix also matches https. Example: bg.png becomes a file Uri for the root path
        // plus /snd/bg.png.
        if (path.startsWith("http")) {
            uri = Uri.parse(path);
        } else {
            String absPath = AssetsManager.getInstance().getRootPath() + "/snd/" + path;
            uri = Uri.fromFile(new File(absPath));
        }
        return uri;
    }

    public static void showBgImage(final ImageView view, final String path, boolean useNineImage) {
        if (view == null) {
            return;
        }
        Log.v("webview", "showImage:" + path + " thread:" + Thread.currentThread().toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes on the calling thread and always reads from the snd folder, even for http paths.
        // A missing or undecodable file leaves the background unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(
                AssetsManager.getInstance().getRootPath() + "/snd/" + path, options);
        if (bitmap != null) {
            // A nine-patch drawable is used only when requested and the decoded bitmap carries a
            // chunk; otherwise the image is set as a plain bitmap background.
            if (useNineImage && bitmap.getNinePatchChunk() != null) {
                NinePatchDrawable drawable = new NinePatchDrawable(view.getResources(), bitmap,
                        bitmap.getNinePatchChunk(), new Rect(), null);
                view.setBackground(drawable);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                view.setBackground(drawable);
            }
        }
    }


}

/*
 * Queues APK downloads with the system DownloadManager, tracks them, and launches the package
 * installer when one finishes successfully. enqueue builds a request that saves title.apk in the
 * public Downloads directory, stores a DownloadTask under the returned id and registers that
 * task's receiver for the download-complete broadcast. The receiver ignores other ids, calls
 * onDownloadFinished, and then unregisters itself. onDownloadFinished reads the final status,
 * installs on success or shows a failure toast, and drops the task from the map.
 * findActiveDownload and queryStatus only read DownloadManager rows and change no state here.
 */
package com.netease.bugo.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadTracker {
    /**
     * Created eagerly when the class loads, and the constructor reads BugoSDK's context, so that
     * context must already be set before any code first touches DownloadTracker.
     */
    private static volatile DownloadTracker instance = new DownloadTracker();

    // APP下载附加信息
    private static class DownloadTask {
        /**
         * Stays 0 when the manager was null at enqueue time, and the receiver compares broadcast
         * ids against this value.
         */
        public long downloadId;
        public String url;

        // 监听广播
        BroadcastReceiver completionReceiver = new BroadcastReceiver() {
            /**
             * 安装应用
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every finished download is broadcast; only this task's own id is handled here.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                Log.v("broadcast", "install:" + intent.toString() + " id:" + downloadId);
                DownloadTracker.getInstance().onDownloadFinished(downloadId);
                // Unregistered right after its own download is handled, so each task's receiver
                // acts on at most one completion.
                context.unregisterReceiver(this);
            }
        };
    }

    public static DownloadTracker getInstance() {
        return instance;
    }

    /**
     * Snapshot of one DownloadManager row; fileExists can be true only when the status is
     * successful and the local file is still on disk.
     */
    public static class DownloadStatus {
        public long totalSize;
        public long bytesSoFar;
        public int status;
        public int reason;
        public boolean fileExists;
    }

    private DownloadManager manager;
    /**
     * Keyed by download id. Entries are added in enqueue and removed in onDownloadFinished, which
     * keeps each task and its receiver reachable while the download runs.
     */
    private Map<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();

    private DownloadTracker() {
        manager = (DownloadManager) BugoSDK.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public DownloadManager getManager() {
        return manager;
    }

    /**
     * 返回第一个不为0的id
     */
    public long findActiveDownload(String url) {
        // Scans pending and running rows for an exact URL match and prefers the running one with
        // the most bytes, otherwise the last pending match. It returns 0 on a null cursor, no rows
        // or no match. Example: running rows with 100 and 400 bytes plus one pending row return
        // the 400-byte id.
        DownloadManager.Query query = new DownloadManager.Query();
        // DownloadManager status constants are bit flags, so OR-ing them selects rows in either
        // state.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = manager.query(query);
        if (cursor == null) {
            return 0;
        }
        long pendingId = 0;
        long runningId = 0;
        long runningSize = 0;
        Log.v("DownloadTracker", "#####################################");
        if (!cursor.moveToFirst()) {
            Log.v("DownloadTracker", "moveToFirst()");
            cursor.close();
            return 0;
        }
        do {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            String requestUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            Log.v("DownloadTracker", "url:" + requestUrl + ",status=" + status);
            // Plain string equality with no URL normalisation, and a null url argument throws
            // here.
            if (url.equals(requestUrl)) {
                // The comparison is strict and runningSize starts at 0, so a running download with
                // 0 bytes is never chosen and the pending id wins instead.
                if (status == DownloadManager.STATUS_RUNNING && bytes > runningSize) {
                    runningId = id;
                    runningSize = bytes;
                }

                if (status == DownloadManager.STATUS_PENDING) {
                    pendingId = id;
                }
            }
        } while (cursor.moveToNext());

        cursor.close();

        if (runningId != 0) {
            return runningId;
        } else {
            return pendingId;
        }
    }

    /**
     * Returns null when no row has this id. Totals come straight from the row and may be -1 before
     * the size is known.
     */
    public DownloadStatus queryStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = DownloadTracker.getInstance().getManager().query(query);
        if (!cursor.moveToFirst()) {
            Log.v("DownloadTracker", "moveToFirst()");
            cursor.close();
            return null;
        }
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        DownloadStatus s = new DownloadStatus();
        s.status = status;
        s.bytesSoFar = bytes_downloaded;
        s.totalSize = bytes_total;
        s.reason = reason;

        // The local file is checked only for successful downloads, because a download can finish
        // and its file can be deleted later.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String filename = Uri.parse(localUri).getPath();
            File f = new File(filename);
            s.fileExists = f.exists();
        } else {
            s.fileExists = false;
        }
        cursor.close();
        return s;
    }

    /**
     * Enqueues the request and returns the DownloadManager id, which the completion receiver and
     * findActiveDownload later match on.
     */
    public long enqueue(Context context, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);

        //下载中及下载结束后，通知栏显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("正在下载...");
        request.setVisibleInDownloadsUi(true);
        // The file name is title plus .apk with no escaping, so a title that contains path
        // characters changes where the file lands.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".apk");

        DownloadTask task = new DownloadTask();
        task.url = url;

        // Without a manager the id stays 0, the task is stored under key 0 and the receiver is
        // still registered.
        if (manager != null) {
            task.downloadId = manager.enqueue(request);
        }

        tasks.put(task.downloadId, task);

        //注册广播接收者，监听下载状态是否完成
        context.registerReceiver(task.completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return task.downloadId;
    }

    /**
     * Only a successful download triggers installation. A failed one shows a toast, and paused or
     * other states do nothing, but the task is removed in every case.
     */
    private void onDownloadFinished(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);

        Cursor c = manager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // COLUMN_LOCAL_URI holds a URI string, and installApk parses it back into a
                    // file path.
                    installApk(downloadId, filename);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(BugoSDK.getInstance().getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
        c.close();
        // Runs even when the query found no row, so the task never lingers after its broadcast.
        tasks.remove(downloadId);
    }

    /**
     * Starts the installer from an application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * set.
     */
    private void installApk(long downloadId, String filePath) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        File f = new File(Uri.parse(filePath).getPath());
        // From API 24 on, file URIs passed to other apps are rejected, so a FileProvider content
        // URI with a read grant is used. Its authority, package name plus .fileprovider, must
        // match a provider declared by the app.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(BugoSDK.getInstance().getContext()
                    , BugoSDK.getInstance().getContext().getPackageName() + ".fileprovider"
                    , f);
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(f);
            intent.setAction(Intent.ACTION_VIEW);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        BugoSDK.getInstance().getContext().startActivity(intent);
    }
}

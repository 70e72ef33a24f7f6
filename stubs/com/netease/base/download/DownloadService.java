// Stand-in for the NetEase base library's download service (not here): it hands the batch on to
// the tree's own engine, com.netease.download, on a thread of its own.
// The request is {"files": [{"url": ..., "path": ...}, ...], "threads": n (optional)}.
// onUpdate gets {"path", "bytes" (this chunk), "downloaded", "total"} as parts are written;
// onFinish gets {"result": 0 ok, 1 failed, 2 see DownloadAllProxy, "results": {path: code}}.
package com.netease.base.download;

import android.content.Context;

import com.netease.base.callback.JsonCallback;
import com.netease.download.DownloadAllProxy;
import com.netease.download.progress.ProgressReporter;
import com.netease.download.progress.ResultRecorder;
import com.netease.download.report.ReportData;
import com.netease.download.task.TaskManager;
import com.netease.download.task.TaskParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DownloadService {
    private static final DownloadService instance = new DownloadService();

    public static DownloadService getInstance() {
        return instance;
    }

    public void download(Context context, JSONObject request, final JsonCallback callback) throws JSONException {
        JSONArray files = request.getJSONArray("files");
        final ArrayList<TaskParams> tasks = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            tasks.add(new TaskParams(file.getString("url"), file.getString("path")));
        }
        final int threads = request.optInt("threads", 3);
        new Thread("DownloadService") {
            @Override
            public void run() {
                synchronized (DownloadService.class) {
                    ProgressReporter.setListener(new ProgressReporter.Listener() {
                        @Override
                        public void onProgress(long allSize, long byteCount, String key, String filePath) {
                            try {
                                callback.onUpdate(new JSONObject().put("path", filePath).put("bytes", byteCount)
                                        .put("downloaded", ProgressReporter.getInstance().getAllSize())
                                        .put("total", ProgressReporter.getInstance().getTotalSize()));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }

                        @Override
                        public void onFinish(int code, long allSize, long totalSize, String key, String filePath, String info) {
                        }
                    });
                    TaskManager.getInstance().setThreadCount(threads);
                    TaskManager.getInstance().setTasks(tasks);
                    DownloadAllProxy.getInstance().start();
                    ProgressReporter.setListener(null);
                    try {
                        callback.onFinish(new JSONObject().put("result", tasks.isEmpty() ? 0 : ReportData.getInstance().result)
                                .put("results", new JSONObject(ResultRecorder.getInstance().results)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }.start();
    }
}

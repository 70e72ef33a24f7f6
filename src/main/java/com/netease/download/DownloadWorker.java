/*
 * Downloads one file; setTask must be called before call. A HEAD request learns the status, the
 * length and whether ranges are supported. The old file is then deleted and the body is fetched in
 * parts of PART_SIZE bytes. Each part is read fully into memory and queued to InsertCenter,
 * followed by an entry with no data and its flag set. The worker then blocks in
 * ProgressReporter.awaitFinish until the listener's onFinish names this path. A timeout becomes
 * FAIL_WRITE.
 */
package com.netease.download;

import com.netease.download.insert.InsertCenter;
import com.netease.download.insert.InsertData;
import com.netease.download.progress.ProgressReporter;
import com.netease.download.task.TaskManager;
import com.netease.download.task.TaskParams;
import com.netease.download.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 下载一个文件：按分片发 Range 请求，数据交给 InsertCenter 写入。
 * 结果 0 为成功；服务器的非成功状态码原样返回；其余失败见下面的常量。
 */
public class DownloadWorker implements Callable<Integer> {
    private static final String TAG = "DownloadWorker";

    /** 每个分片的字节数 */
    static final int PART_SIZE = 256 * 1024;
    /** 连接或读取失败 */
    public static final int FAIL_IO = 1;
    /** 数据没有在时限内写完 */
    public static final int FAIL_WRITE = 3;

    private static final int TIMEOUT_MS = 15000;
    private static final long WRITE_TIMEOUT_MS = 60000;

    private TaskParams task;

    public void setTask(TaskParams task) {
        this.task = task;
    }

    @Override
    public Integer call() {
        String filePath = task.getFilePath();
        try {
            HttpURLConnection head = open(null);
            head.setRequestMethod("HEAD");
            int code = head.getResponseCode();
            // getHeaderFieldInt gives -1 when the header is missing or not a number, and that also
            // turns off ranged fetching.
            long size = head.getHeaderFieldInt("Content-Length", -1);
            boolean ranges = "bytes".equalsIgnoreCase(head.getHeaderField("Accept-Ranges")) && size > 0;
            head.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "HEAD " + task.getKey() + " -> " + code);
                // The server's status becomes the result, so a failure is never 0. getResponseCode
                // gives -1 for a reply that isn't valid HTTP.
                return code;
            }

            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.delete();
            // An empty body needs no parts: the file is only created, and a failed create counts
            // as FAIL_IO.
            if (size == 0) {
                return file.createNewFile() ? 0 : FAIL_IO;
            }
            if (size > 0) {
                ProgressReporter.getInstance().addTotalSize(size);
            }

            // Without range support the file is one part, fetched whole.
            int parts = ranges ? (int) ((size + PART_SIZE - 1) / PART_SIZE) : 1;
            for (int i = 0; i < parts; i++) {
                long start = (long) i * PART_SIZE;
                // With size 600000 the count is (600000 + 262143) / 262144 = 3. The last part asks
                // for bytes=524288-599999, because min keeps the range inside the file.
                long end = Math.min(start + PART_SIZE, size) - 1;
                // Without range support the Range header is left out and start stays 0. The first
                // nonzero result stops the loop and is returned.
                int result = fetchPart(ranges ? "bytes=" + start + "-" + end : null, start, parts);
                if (result != 0) {
                    return result;
                }
            }
            return ProgressReporter.getInstance().awaitFinish(filePath, WRITE_TIMEOUT_MS) ? 0 : FAIL_WRITE;
        } catch (IOException e) {
            Logger.error(TAG, task + " " + e);
            return FAIL_IO;
        } catch (InterruptedException e) {
            return FAIL_IO;
        }
    }

    private int fetchPart(String range, long start, int parts) throws IOException {
        HttpURLConnection conn = open(range);
        int code = conn.getResponseCode();
        // A ranged request must get 206 and a whole one 200. Anything else, including a 200 to a
        // ranged request, fails the file with that status.
        if (code != (range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL)) {
            conn.disconnect();
            Logger.error(TAG, "GET " + task.getKey() + " " + range + " -> " + code);
            return code;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();

        byte[] data = out.toByteArray();
        TaskManager.getInstance().addSize(data.length);
        // Each part is queued with its offset and the total part count, then an entry with no
        // data, the flag true and the same count.
        InsertCenter.getInstance().addInsertData(new InsertData(InsertData.toHex(data), start, data.length, task.getFilePath(), false, parts));
        InsertCenter.getInstance().addInsertData(new InsertData(null, 0, 0, task.getFilePath(), true, parts));
        return 0;
    }

    private HttpURLConnection open(String range) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getKey()).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        return conn;
    }
}

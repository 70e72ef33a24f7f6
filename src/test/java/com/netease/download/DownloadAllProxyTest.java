/*
 * Downloads batches from a local HTTP server into a temporary folder and checks the bytes written,
 * the progress added up through the listener, and the totals kept in ReportData and
 * ResultRecorder. Each test fills files, builds tasks against the server's ephemeral port, hands
 * them to TaskManager, and starts DownloadAllProxy. The assertions read results right after start
 * returns, so the test relies on start finishing the whole batch first. Reusing a path across
 * batches checks that the second batch rewrites the file whole.
 */
package com.netease.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.download.progress.ProgressReporter;
import com.netease.download.progress.ResultRecorder;
import com.netease.download.report.ReportData;
import com.netease.download.report.ReportKeys;
import com.netease.download.task.TaskManager;
import com.netease.download.task.TaskParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllProxyTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Filled by serve before a download and read by the server's handler; a later serve replaces the
   * bytes for its path.
   */
  private final Map<String, byte[]> files = new HashMap<>();
  private HttpServer server;
  /**
   * Kept atomic, with finished guarded by its own lock, so listener calls from any thread add up
   * correctly.
   */
  private final AtomicLong progressBytes = new AtomicLong();
  private final ArrayList<String> finished = new ArrayList<>();

  /** Serves the files by path; HEAD answers the length, a Range GET answers its slice with 206. */
  @Before
  public void setUp() throws IOException {
    // Port 0 takes a free port, which task reads back, and backlog 0 takes the default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        // Only the path is matched, so a query string is ignored; an unknown path gets 404 with
        // length -1, which means no body.
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
          exchange.sendResponseHeaders(404, -1);
          exchange.close();
          return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
          // A HEAD reply sends no body (-1), so its Content-Length header is set here by hand to
          // the full size.
          exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
          exchange.sendResponseHeaders(200, -1);
          exchange.close();
          return;
        }
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
          // Reads 'bytes=start-end' with both ends inclusive: 'bytes=0-99' copies indices 0 to 99
          // (100 bytes) and answers 206.
          String[] bounds = range.substring("bytes=".length()).split("-");
          body = Arrays.copyOfRange(body, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
          status = 206;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    ProgressReporter.setListener(new ProgressReporter.Listener() {
      @Override
      public void onProgress(long allSize, long byteCount, String key, String filePath) {
        progressBytes.addAndGet(byteCount);
      }

      @Override
      public void onFinish(int code, long allSize, long totalSize, String key, String filePath, String info) {
        synchronized (finished) {
          finished.add(filePath);
        }
      }
    });
  }

  @After
  public void tearDown() {
    // The listener is static, so it is cleared here to keep one test's counters from being fed by
    // another.
    ProgressReporter.setListener(null);
    server.stop(0);
  }

  private byte[] serve(String path, int size) {
    byte[] body = new byte[size];
    // Seeding with the size makes the content repeatable: the same size always gives the same
    // bytes, and a different size gives different bytes.
    new Random(size).nextBytes(body);
    files.put(path, body);
    return body;
  }

  /**
   * The output mirrors the URL path under the root, so '/a/big.bin' is written to out/a/big.bin,
   * one directory deeper than '/b.txt'.
   */
  private TaskParams task(String path) {
    return new TaskParams("http://127.0.0.1:" + server.getAddress().getPort() + path,
        new File(folder.getRoot(), "out" + path).getPath());
  }

  private void download(TaskParams... tasks) {
    TaskManager.getInstance().setTasks(new ArrayList<>(Arrays.asList(tasks)));
    DownloadAllProxy.getInstance().start();
  }

  private static byte[] read(TaskParams task) throws IOException {
    return Files.readAllBytes(new File(task.getFilePath()).toPath());
  }

  @Test
  public void batchDownloadsWholeInRangedPartsWithProgress() throws IOException {
    // Three full parts plus 1234 bytes, so the file is fetched in four ranged parts, the last one
    // short.
    byte[] big = serve("/a/big.bin", 3 * DownloadWorker.PART_SIZE + 1234);
    byte[] small = serve("/b.txt", 100);
    TaskParams first = task("/a/big.bin");
    TaskParams second = task("/b.txt");
    download(first, second);

    assertEquals(0, ReportData.getInstance().result);
    assertEquals(2, (int) ReportData.getInstance().countMap.get(ReportKeys.SUCCESS_COUNT));
    assertArrayEquals(big, read(first));
    assertArrayEquals(small, read(second));
    // Progress adds up to exactly the bytes of both files, so no part is counted twice or missed.
    assertEquals(big.length + small.length, progressBytes.get());
    assertEquals(big.length + small.length, ProgressReporter.getInstance().getTotalSize());
    assertTrue(finished.contains(first.getFilePath()) && finished.contains(second.getFilePath()));

    // the next batch gets a writer of its own and rewrites the file whole
    byte[] changed = serve("/b.txt", 60);
    download(second);
    assertEquals(0, ReportData.getInstance().result);
    assertArrayEquals(changed, read(second));
  }

  @Test
  public void missingFileFailsWithItsCodeAndTheBatchSaysSo() throws IOException {
    serve("/ok.bin", 10);
    TaskParams ok = task("/ok.bin");
    TaskParams missing = task("/missing.bin");
    // The missing task is listed twice: its failure is counted twice under 404, yet its path is
    // recorded once.
    download(missing, missing, ok);

    // One failed task is enough for the batch result to be 1.
    assertEquals(1, ReportData.getInstance().result);
    assertEquals(0, (int) ResultRecorder.getInstance().results.get(ok.getFilePath()));
    assertEquals(404, (int) ResultRecorder.getInstance().results.get(missing.getFilePath()));
    assertEquals(2, (int) ReportData.getInstance().failCodeCounts.get("404"));
    assertEquals(Arrays.asList(missing.getFilePath()), ReportData.getInstance().failCodePaths.get("404"));
    assertEquals(10, read(ok).length);

    // the writer of the failed batch, which still holds the file open, is stopped and takes none
    // of the next batch's parts
    byte[] changed = serve("/ok.bin", 2 * DownloadWorker.PART_SIZE);
    download(ok);
    assertEquals(0, ReportData.getInstance().result);
    assertArrayEquals(changed, read(ok));
  }

  @Test
  public void oneByteFileIsWritten() throws IOException {
    // A one-byte file, the smallest range a part can have.
    byte[] one = serve("/one.bin", 1);
    TaskParams task = task("/one.bin");
    download(task);
    assertEquals(0, ReportData.getInstance().result);
    assertArrayEquals(one, read(task));
  }
}

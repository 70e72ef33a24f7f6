/*
 * Runs HttpRequester against a local HTTP server whose handler echoes, redirects or refuses by
 * path. Every call answers through Result, whose latch lets the test block until exactly one of
 * onSuccess or onFailure fires. The switch-network tests watch the callback the requester
 * registers with the ConnectivityManager: one lets it time out, the other calls onAvailable with a
 * Network that opens plain connections, so the request reaches the same local server.
 */
package com.netease.nis.quicklogin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
  private HttpServer server;
  private String base;

  /**
   * /echo answers the method and body, /moved redirects to /echo, /lost redirects with no
   * address, anything else is 404.
   */
  @Before
  public void setUp() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/moved")) {
          // A relative Location, resolved against the request URL, leads back to /echo on the same
          // server.
          exchange.getResponseHeaders().set("Location", "/echo");
          exchange.sendResponseHeaders(302, -1);
          exchange.close();
          return;
        }
        if (path.equals("/lost")) {
          // A 302 with no Location header, sent on purpose for the last test.
          exchange.sendResponseHeaders(302, -1);
          exchange.close();
          return;
        }
        if (!path.equals("/echo")) {
          exchange.sendResponseHeaders(404, -1);
          exchange.close();
          return;
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = exchange.getRequestBody();
        // Reads the body to the end, one byte at a time.
        for (int b = body.read(); b != -1; b = body.read()) {
          in.write(b);
        }
        // The reply is the method, a space and the body: a form POST gives 'POST a=1&b=x+y' and a
        // bodiless GET gives 'GET '.
        byte[] answer = (exchange.getRequestMethod() + " " + in.toString("UTF-8")).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  /**
   * Either callback counts the latch down once; only body or only code is set, matching the
   * callback that fired.
   */
  static class Result implements HttpRequester.ResultCallback {
    final CountDownLatch latch = new CountDownLatch(1);
    String body;
    int code;

    @Override
    public void onSuccess(String result) {
      body = result;
      latch.countDown();
    }

    @Override
    public void onFailure(int code, String msg) {
      this.code = code;
      latch.countDown();
    }

    Result await() throws InterruptedException {
      // Waits at most 10 s and fails the test if no callback came.
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      return this;
    }
  }

  @Test
  public void postSendsTheEncodedFormAndGetFollowsRedirects() throws Exception {
    // Insertion order is kept so the encoded form is exactly a=1&b=x+y, with the space sent as +.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("a", "1");
    params.put("b", "x y");
    Result post = new Result();
    HttpRequester.postRequest(base + "/echo", params, post);
    assertEquals("POST a=1&b=x+y", post.await().body);

    Result get = new Result();
    HttpRequester.getRequest(base + "/moved", get);
    // The redirect is followed, and the echoed GET has an empty body, hence the trailing space.
    assertEquals("GET ", get.await().body);

    Result missing = new Result();
    HttpRequester.getRequest(base + "/nothing", missing);
    // A 404 goes to onFailure with the HTTP status as its code.
    assertEquals(404, missing.await().code);

    Result refused = new Result();
    // Port 1 normally has nothing listening, so the connection fails and the code is the ordinal
    // of NET_REQUEST_ERROR.
    HttpRequester.postData("http://127.0.0.1:1/echo", "", refused);
    assertEquals(IConstants.ErrorCode.NET_REQUEST_ERROR.ordinal(), refused.await().code);
  }

  @Test
  public void switchNetworkGivesUpWhenNoCellularNetworkComes() throws Exception {
    // The host has no cellular network to hand over, so the switch times out (after 7 s).
    Context context = RuntimeEnvironment.getApplication();
    Result result = new Result();
    HttpRequester.switchNetworkAndRequest(context, base + "/echo", result);
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // While the switch waits, exactly one network callback is registered; once it times out the
    // list must be empty again.
    assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    assertEquals(IConstants.ErrorCode.NET_SWITCH_TIMEOUT.ordinal(), result.await().code);
    assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
  }

  @Test
  public void switchedNetworkReportsARedirectWithNoAddress() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Result result = new Result();
    HttpRequester.switchNetworkAndRequest(context, base + "/lost", result);
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The cellular network comes; it connects as the host does.
    shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(new Network(1) {
      @Override
      public URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
      }
    });
    // The 302 with no Location cannot be followed, so it is reported as a failure with code 302.
    assertEquals(302, result.await().code);
  }
}

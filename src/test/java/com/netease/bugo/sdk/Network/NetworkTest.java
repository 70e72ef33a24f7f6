/*
 * Runs a loopback HTTP server on a free port that echoes the method, the X-Kid header and the
 * request body, answering 404 on /missing and a bodiless 410 on /gone. Lua calls Network's async
 * methods with a report callback that sends event 1 as tag, code, message and body. The test
 * awaits each line, then checks bad headers, a stopped server, lost connectivity and the network
 * state.
 */
package com.netease.bugo.sdk.Network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.bugo.sdk.GameHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Lua's HTTP calls against a loopback server: method, headers and body there, code and body back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
  private static final String REPORT = "report = function(tag) return function(ctx, code, msg, body) "
      + "Game.sendEvent(1, tag .. ' ' .. tostring(code) .. ' ' .. tostring(msg) .. ' ' .. tostring(body)) end end";

  @Test
  public void requestsReachTheServerAndAnswersReachLua() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        // The body is read in full before any reply is sent.
        for (int b = in.read(); b != -1; b = in.read()) {
          sent.write(b);
        }
        if (exchange.getRequestURI().getPath().equals("/gone")) {
          // A length of -1 sends the headers with no body.
          exchange.sendResponseHeaders(410, -1);
          exchange.close();
          return;
        }
        boolean missing = exchange.getRequestURI().getPath().equals("/missing");
        // getFirst gives null for a missing header, which the echo prints as null.
        byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Kid") + " "
            + sent.toString("UTF-8")).getBytes("UTF-8");
        exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      GameHost.startWithRunner();
      GameHost.lua(REPORT);
      GameHost.lua("Network.getAsync(report('get'), 'c', '" + url + "/a', '{\"X-Kid\":\"k1\"}')");
      // A 200 has nil as its message; the empty GET body leaves a trailing space.
      GameHost.await("OnEvent", "get 200 nil GET k1 ");
      GameHost.lua("Network.postAsync(report('post'), 'c', '" + url + "/a', '', 'name=lunch')");
      // An empty headers argument sends no X-Kid, so the echo shows null.
      GameHost.await("OnEvent", "post 200 nil POST null name=lunch");
      GameHost.lua("Network.putAsync(report('put'), 'c', '" + url + "/a', '{}', '{\"n\":1}')");
      GameHost.await("OnEvent", "put 200 nil PUT null {\"n\":1}");
      GameHost.lua("Network.deleteAsync(report('delete'), 'c', '" + url + "/a', '', nil)");
      // A nil body arrives empty.
      GameHost.await("OnEvent", "delete 200 nil DELETE null ");
      GameHost.lua("Network.getAsync(report('missing'), 'c', '" + url + "/missing', '')");
      // On failure the message is the reason phrase, here Not Found.
      GameHost.await("OnEvent", "missing 404 Not Found GET");
      GameHost.lua("Network.getAsync(report('gone'), 'c', '" + url + "/gone', '')");
      GameHost.await("OnEvent", "gone 410 Gone ");

      // bad headers are refused at once; a refused connection is an IO failure
      GameHost.lua("Game.sendEvent(2, 'bad ' .. Network.getAsync(report('x'), 'c', '" + url + "', '{oops'))");
      GameHost.await("OnEvent", "bad -1");
      // The server is stopped before the next call, so that call fails to connect with -2001.
      server.stop(0);
      GameHost.lua("Network.getAsync(report('down'), 'c', '" + url + "/a', '')");
      GameHost.await("OnEvent", "down -2001");
      // select(3, ...) yields the third result onward, and the concatenation takes the third: 2
      // while a network is active.
      GameHost.lua("Game.sendEvent(2, 'state ' .. select(3, Network.getCurrentNetworkState()))");
      GameHost.await("OnEvent", "state 2");
      ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
      // With no active network, the next request gives -2002 and the state reads 0.
      shadowOf(connectivity).setActiveNetworkInfo(null);
      GameHost.lua("Network.getAsync(report('offline'), 'c', '" + url + "/a', '')");
      GameHost.await("OnEvent", "offline -2002");
      GameHost.lua("Game.sendEvent(2, 'now ' .. select(3, Network.getCurrentNetworkState()))");
      GameHost.await("OnEvent", "now 0");
    } finally {
      server.stop(0);
    }
  }
}

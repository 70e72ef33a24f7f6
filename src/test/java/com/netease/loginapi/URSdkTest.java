/*
 * Runs the login SDK against a local SignInServer that has its own RSA key pair; the SDK gets the
 * server's public key and a client private key. The urs.server property, set in setUp and swapped
 * in one test, tells the SDK where to send requests. Requests go out through
 * URSdk.attach(callback), and Answer records what the callback heard, idling the main looper so
 * that posted callbacks can run. The tests cover init before the first request, SMS code checks,
 * init failures reported against SDK_INIT, a global error handler, and a config refused for a
 * missing key.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.server.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class URSdkTest {
  /**
   * The same number is used for the request and for reading the code and token back from the
   * server.
   */
  private static final String MOBILE = "13800138000";

  private final Context app = RuntimeEnvironment.getApplication();
  private SignInServer server;
  private String serverPublic;
  private String clientPrivate;

  /** What the callback heard, once it has. */
  static class Answer implements URSAPICallback {
    URSAPI api;
    Object result;
    int type;
    int code;
    String message;
    boolean done;

    @Override
    public void onSuccess(URSAPI api, Object result, Object tag) {
      this.api = api;
      this.result = result;
      done = true;
    }

    @Override
    public void onError(URSAPI api, int type, int code, String message, Object info, Object tag) {
      this.api = api;
      this.type = type;
      this.code = code;
      this.message = message;
      done = true;
    }

    /**
     * Idles the main looper and sleeps 20 ms, up to 500 rounds (about 10 s), so anything posted
     * there gets to run; it fails if neither callback came.
     */
    Answer await() throws InterruptedException {
      for (int i = 0; i < 500 && !done; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
      }
      assertTrue("no answer", done);
      return this;
    }
  }

  private static String encode(byte[] key) {
    return Base64.getEncoder().encodeToString(key);
  }

  @Before
  public void setUp() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    // The server keeps the private half of this pair and the client gets its public half; the
    // client private key comes from a second, unrelated pair.
    KeyPair serverKeys = generator.generateKeyPair();
    serverPublic = encode(serverKeys.getPublic().getEncoded());
    clientPrivate = encode(generator.generateKeyPair().getPrivate().getEncoded());
    server = new SignInServer(encode(serverKeys.getPrivate().getEncoded()));
    // start gives back the server's address, which is published before any API is created.
    System.setProperty("urs.server", server.start());
  }

  @After
  public void tearDown() {
    System.clearProperty("urs.server");
    // Removes the handler registered under 7 so it cannot catch errors in the next test.
    URSdk.setGlobalErrorHandler(7, null);
    server.stop();
  }

  private NEConfig create(String serverPublicKey) {
    NEConfig config = new NEConfig.NEConfigBuilder().product("bugo_test")
        .ursServerPublicKey(serverPublicKey).ursClientPrivateKey(clientPrivate).build();
    assertTrue(URSdk.createAPI(app, false, config));
    return config;
  }

  @Test
  public void smsCodeRequestInitsTheSdkFirst() throws Exception {
    NEConfig config = create(serverPublic);
    // checkIfInit answers false for 1 before any request and true for 2 after the first request,
    // so init runs on that request.
    assertFalse(config.checkIfInit(1));
    Answer answer = new Answer();
    URSdk.attach(answer).aquireSmsCode(MOBILE, null);
    assertEquals(URSAPI.AQUIRE_SMS_CODE, answer.await().api);
    assertNull(answer.message);
    assertTrue(config.checkIfInit(2));
    assertNotNull(server.smsCode(MOBILE));
  }

  @Test
  public void verifyGivesTheTokenForTheRightCodeAndTheServerErrorOtherwise() throws Exception {
    create(serverPublic);
    Answer sent = new Answer();
    URSdk.attach(sent).aquireSmsCode(MOBILE, null);
    sent.await();
    String code = server.smsCode(MOBILE);

    Answer wrong = new Answer();
    // The wrong code always differs from the real one: 111111 when the real code is 000000,
    // otherwise 000000.
    URSdk.attach(wrong).vertifySmsCode(MOBILE, code.equals("000000") ? "111111" : "000000", null);
    assertEquals(URSAPI.VERTIFY_SMS_CODE, wrong.await().api);
    // A bad code is a server-type error with code 412, reported against VERTIFY_SMS_CODE.
    assertEquals(URSException.SERVER, wrong.type);
    assertEquals(412, wrong.code);

    Answer right = new Answer();
    URSdk.attach(right).vertifySmsCode(MOBILE, code, null);
    assertEquals(URSAPI.VERTIFY_SMS_CODE, right.await().api);
    assertEquals(server.token(MOBILE), ((URSAccount) right.result).getToken());
  }

  @Test
  public void failedInitIsTheInitApisErrorAndAGlobalHandlerCanTakeIt() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    // A fresh public key that does not match the server's private key, so init fails with 400 and
    // the error names SDK_INIT, not the SMS call.
    create(encode(generator.generateKeyPair().getPublic().getEncoded()));
    Answer answer = new Answer();
    URSdk.attach(answer).aquireSmsCode(MOBILE, null);
    assertEquals(URSAPI.SDK_INIT, answer.await().api);
    assertEquals(400, answer.code);

    // An array so the anonymous handler can write the code; the loop polls the looper until it is
    // set.
    final int[] handled = {0};
    URSdk.setGlobalErrorHandler(7, new URSErrorHandler() {
      @Override
      public boolean handle(Context context, URSAPI api, int type, int code, String message, Object info) {
        handled[0] = code;
        return true;
      }
    });
    Answer interrupted = new Answer();
    URSdk.attach(interrupted).aquireSmsCode(MOBILE, null);
    for (int i = 0; i < 500 && handled[0] == 0; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertEquals(400, handled[0]);
    // The handler returns true, and the callback then never hears of the failure.
    assertFalse(interrupted.done);
  }

  @Test
  public void createRefusesAConfigWithoutKeys() {
    // No client private key is given, so createAPI returns false.
    NEConfig config = new NEConfig.NEConfigBuilder().product("bugo_test").ursServerPublicKey(serverPublic).build();
    assertFalse(URSdk.createAPI(app, false, config));
  }

  @Test
  public void anErrorStatusWithNoBodyIsTheApisError() throws Exception {
    create(serverPublic);
    // This server answers every request 503 with no body.
    HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    down.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(503, -1);
        exchange.close();
      }
    });
    down.start();
    // Swapped in after createAPI and still honoured, so the address is read at request time;
    // tearDown clears the property again.
    System.setProperty("urs.server", "http://127.0.0.1:" + down.getAddress().getPort());
    try {
      Answer answer = new Answer();
      URSdk.attach(answer).aquireSmsCode(MOBILE, null);
      assertEquals(URSAPI.SDK_INIT, answer.await().api);
      assertEquals(503, answer.code);
    } finally {
      down.stop(0);
    }
  }
}

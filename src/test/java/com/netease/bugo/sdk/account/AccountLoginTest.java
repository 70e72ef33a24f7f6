/*
 * Drives the Account Lua module through GameHost and checks each callback by the text that Lua
 * sends back as an OnEvent. A Lua call starts each login. The test then plays the other app's
 * part: it reads the Intent the SDK sent, builds the answering activity (WXEntryActivity, or
 * QQLoginActivity and its activity result) with a made-up reply, and waits for the reported line.
 * QQ's union id comes from a local HttpServer, whose address reaches the SDK through the qq.server
 * system property. The single test depends on its order: REPORT must be loaded before any
 * report(tag) callback is used, and each WeChat reply echoes the state of the request just sent.
 */
package com.netease.bugo.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.open.ui.QQLoginActivity;
import com.netease.bugo.sdk.open.ui.WXEntryActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Account jobs from Lua: WeChat, mini-program and QQ login answered by the Intents those apps send
 * back, their availability, channel login through the base channel, and the shared users.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
  /**
   * report(tag) builds a callback that joins the tag with code, msg and value, each passed through
   * tostring so that nil prints as "nil". For example, a cancel prints "wx2 -2 nil nil".
   * GameHost.SHOW is appended so show exists in the same chunk, and AccountUrsTest reuses this
   * string as is.
   */
  static final String REPORT = "report = function(tag) return function(ctx, code, msg, val) "
      + "Game.sendEvent(1, tag .. ' ' .. tostring(code) .. ' ' .. tostring(msg) .. ' ' .. tostring(val)) end end\n" + GameHost.SHOW;

  private final Application app = RuntimeEnvironment.getApplication();

  /** WeChat answers: the Intent it sends to the app's wxapi.WXEntryActivity. */
  private void wechatAnswers(Bundle extras) {
    // The Intent names the app's wxapi class, while the activity actually built is
    // WXEntryActivity; the extras carry the reply fields.
    Intent answer = new Intent().setClassName(app, "com.netease.boogu.lunchbox.wxapi.WXEntryActivity").putExtras(extras);
    Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
  }

  /**
   * wx_type 1 marks an auth reply. Each caller passes the wx_state it read from the request being
   * answered, so the reply pairs with the pending login.
   */
  private static Bundle authAnswer(String state, int errCode, String code, String errStr) {
    Bundle answer = new Bundle();
    answer.putInt("wx_type", 1);
    answer.putInt("wx_err_code", errCode);
    answer.putString("wx_code", code);
    answer.putString("wx_state", state);
    answer.putString("wx_err_str", errStr);
    return answer;
  }

  @Test
  public void loginsThroughTheOtherAppsAnswers() throws Exception {
    GameHost.startWithRunner();
    GameHost.lua(REPORT);
    // select(3, ...) skips code and msg, so only the three availability booleans are shown;
    // nothing is installed yet, so all three are false.
    GameHost.lua("show('before', select(3, Account.wxAvailable()), select(3, Account.qqAvailable()), select(3, Account.miniAvailable()))");
    GameHost.await("OnEvent", "before false false false");
    // After these two installs all three checks report true, so the mini-program check follows the
    // WeChat package.
    GameHost.install("com.tencent.mm", 0x25010500);
    GameHost.install("com.tencent.mobileqq", 0);
    GameHost.lua("show('after', select(3, Account.wxAvailable()), select(3, Account.qqAvailable()), select(3, Account.miniAvailable()))");
    GameHost.await("OnEvent", "after true true true");

    // WeChat: the code, a cancel, an error
    GameHost.lua("Account.wxLoginAsync(report('wx'), 'c')");
    // GameHost.sent returns the Intent the SDK sent with this action; its wx_scope is checked and
    // its wx_state is copied into the reply.
    Intent auth = GameHost.sent("com.tencent.mm.opensdk.SEND_REQ");
    assertEquals("snsapi_userinfo", auth.getStringExtra("wx_scope"));
    wechatAnswers(authAnswer(auth.getStringExtra("wx_state"), 0, "CODE1", null));
    GameHost.await("OnEvent", "wx 0 nil CODE1");
    GameHost.lua("Account.wxLoginAsync(report('wx2'), 'c')");
    // An error code of -2 with no code string reaches Lua as code -2, with nil message and nil
    // value.
    wechatAnswers(authAnswer(GameHost.sent("com.tencent.mm.opensdk.SEND_REQ").getStringExtra("wx_state"), -2, null, null));
    GameHost.await("OnEvent", "wx2 -2 nil nil");
    GameHost.lua("Account.wxLoginAsync(report('wx3'), 'c')");
    // With -4, the error string "denied" becomes the message, and the value stays nil.
    wechatAnswers(authAnswer(GameHost.sent("com.tencent.mm.opensdk.SEND_REQ").getStringExtra("wx_state"), -4, null, "denied"));
    GameHost.await("OnEvent", "wx3 -4 denied nil");

    // the mini program opens at the path given; its return reaches the login route
    GameHost.lua("Account.miniLoginAsync(report('mini'), 'c', 'pages/login')");
    assertEquals("pages/login", GameHost.sent("com.tencent.mm.opensdk.SEND_REQ").getStringExtra("wx_mini_path"));
    Bundle back = new Bundle();
    // wx_type 19 is the mini-program return; its ext message carries the ticket, and the test
    // expects two events: the login route and then the ticket m1.
    back.putInt("wx_type", 19);
    back.putString("wx_ext_msg", "{\"ticket\":\"m1\"}");
    wechatAnswers(back);
    GameHost.await("OnEvent", "/login/back_from_mini_direct");
    GameHost.await("OnEvent", "m1");

    // QQ: the token and open id, then the union id from QQ's server
    HttpServer qq = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The handler answers any path. Only a query containing access_token=T1 gets the union id
    // payload; any other token gets the error JSON, which the SDK reports as code 100016 with its
    // description (see qq2).
    qq.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws java.io.IOException {
        boolean known = exchange.getRequestURI().getQuery().contains("access_token=T1");
        byte[] body = (known ? "{\"client_id\":\"1100000001\",\"openid\":\"O1\",\"unionid\":\"U1\"}"
            : "{\"error\":100016,\"error_description\":\"access token check failed\"}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    qq.start();
    // Port 0 lets the OS pick a free port, which is read back to build the base URL.
    System.setProperty("qq.server", "http://127.0.0.1:" + qq.getAddress().getPort());
    try {
      // A response with an access token but no openid or expiry is reported as -1 "no valid QQ
      // session".
      qqAnswers("qq0", Activity.RESULT_OK, new Intent().putExtra("qq_response", "{\"access_token\":\"T0\"}"));
      GameHost.await("OnEvent", "qq0 -1 no valid QQ session nil");
      qqAnswers("qq", Activity.RESULT_OK, new Intent().putExtra("qq_response", "{\"access_token\":\"T1\",\"expires_in\":\"7776000\",\"openid\":\"O1\"}"));
      GameHost.await("OnEvent", "\"unionid\":\"U1\"");
      qqAnswers("qq2", Activity.RESULT_OK, new Intent().putExtra("qq_response", "{\"access_token\":\"T2\",\"expires_in\":\"7776000\",\"openid\":\"O2\"}"));
      GameHost.await("OnEvent", "qq2 100016 access token check failed nil");
      // RESULT_CANCELED with no data is reported as -1 with a nil message.
      qqAnswers("qq3", Activity.RESULT_CANCELED, null);
      GameHost.await("OnEvent", "qq3 -1 nil nil");
      qqAnswers("qq4", Activity.RESULT_OK, new Intent().putExtra("qq_error_code", 110).putExtra("qq_error_message", "no network"));
      GameHost.await("OnEvent", "qq4 110 no network nil");
    } finally {
      // stop(0) closes the server at once; the finally clause closes it even when an await fails.
      qq.stop(0);
    }

    // the base channel has no login of its own
    GameHost.lua("Account.channelLoginAsync(report('channel'), 'c', 1) show('logined', Account.isChannelLogined())");
    GameHost.await("OnEvent", "channel 1002");
    GameHost.await("OnEvent", "logined 0 nil false");
    GameHost.lua("Account.channelLogoutAsync(report('logout'), 'c')");
    GameHost.await("OnEvent", "logout 1002");

    // shared users: the plain list other apps read too
    GameHost.lua("Account.saveSharedUsers('[{\"id\":\"u1\"}]') show('users', Account.sharedUsers())");
    GameHost.await("OnEvent", "users 0 nil [{\"id\":\"u1\"}]");
    // saveSharedUsers writes the JSON string unchanged to the users file under external storage,
    // and the test reads it back byte for byte.
    File users = new File(Environment.getExternalStorageDirectory(), "netease/ddl/users");
    assertEquals("[{\"id\":\"u1\"}]", new String(Files.readAllBytes(users.toPath()), "UTF-8"));
  }

  /** QQ login: the login screen asks QQ, and QQ answers with the activity result. */
  private void qqAnswers(String tag, int resultCode, Intent data) throws InterruptedException {
    GameHost.lua("Account.qqLoginAsync(report('" + tag + "'), 'c')");
    // The login screen is built from the Intent the SDK sent for QQLoginActivity, so it receives
    // the SDK's extras.
    Activity login = Robolectric.buildActivity(QQLoginActivity.class, GameHost.sent(QQLoginActivity.class.getName())).setup().get();
    ShadowActivity shadow = shadowOf(login);
    Intent ask = shadow.getNextStartedActivityForResult().intent;
    assertEquals("com.tencent.qq.action.LOGIN", ask.getAction());
    // receiveResult hands the result to the login screen as QQ would, and pump(100) lets it reach
    // Lua before the caller awaits the event.
    shadow.receiveResult(ask, resultCode, data);
    UnityHostExample.pump(100);
  }
}

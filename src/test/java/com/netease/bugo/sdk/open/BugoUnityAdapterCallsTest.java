/*
 * Checks the game-facing calls of BugoUnityAdapter after a normal start: each call names a Unity
 * object and method, and GameHost.await reads the JSON answer sent to that method. Login depends
 * on a saved account file, and auth and the crash handler's uid depend on that login, so the steps
 * run in order within one test.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.androidcrashhandler.AndroidCrashHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Login, auth, call, game center, rate and ads, after the start. */
@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterCallsTest {
  /**
   * The started game activity, whose package manager gets the store resolver.
   */
  private Activity game;

  @Before
  public void setUp() throws Exception {
    game = GameHost.start();
  }

  @Test
  public void theGamesCallsAreAnswered() throws Exception {
    // With no saved account the base channel can't log in; a saved account logs in.
    BugoUnityAdapter.login(GameHost.OBJECT, "OnLogin");
    // With no saved account the base channel answers error code 1001.
    assertEquals(1001, new JSONObject(GameHost.await("OnLogin", "errCode")).getInt("errCode"));
    // The account store is a file named "users" under the writable root, holding one JSON account
    // per line.
    GameHost.write(new File(FileUtils.getDeviceWritableRootPath(), "users"), "{\"id\":\"u7\",\"name\":\"Lily\"}\n");
    BugoUnityAdapter.login(GameHost.OBJECT, "OnLogin");
    JSONObject login = new JSONObject(GameHost.await("OnLogin", "\"errCode\":0"));
    assertEquals("u7", login.getJSONObject("content").getString("id"));
    // After login the crash handler's default report parameters carry the user id.
    assertEquals("u7", AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().params.get("uid"));

    // Auth answers with the logged-in user.
    BugoUnityAdapter.auth(2, GameHost.OBJECT, "OnAuth");
    JSONObject auth = new JSONObject(GameHost.await("OnAuth", "type"));
    assertEquals(2, auth.getInt("type"));
    assertEquals("Lily", auth.getJSONObject("user").getString("name"));

    // A call by name is answered through its callback id.
    BugoUnityAdapter.call("getFriends", "{}", GameHost.OBJECT, "OnCall");
    // An unknown API name is answered with an error message naming it, through the callback given.
    assertEquals("unknown api getFriends", new JSONObject(GameHost.await("OnCall", "msg")).getString("msg"));

    // The game center opens the store page, once for clicks within 500 ms.
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.packageName = "store";
    store.activityInfo.name = "store.Main";
    shadowOf(game.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.other.game")), store);
    BugoUnityAdapter.showMarket("com.other.game", GameHost.OBJECT, "OnMarket");
    // The second click falls within the 500 ms window, so it is dropped and never answered.
    BugoUnityAdapter.showMarket("com.other.game", GameHost.OBJECT, "OnMarket2");
    assertEquals(0, new JSONObject(GameHost.await("OnMarket", "code")).getInt("code"));
    // Waiting past the window confirms the dropped click gets no late answer.
    UnityHostExample.pump(600);
    assertTrue(GameHost.received("OnMarket2").isEmpty());
    assertEquals(Uri.parse("market://details?id=com.other.game"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

    // Rate opens the game's own store page.
    shadowOf(game.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.netease.boogu.lunchbox")), store);
    BugoUnityAdapter.rate();
    UnityHostExample.pump(100);
    assertEquals(Uri.parse("market://details?id=com.netease.boogu.lunchbox"),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

    // The adapter's own ad answers.
    BugoUnityAdapter.initAD("{}", GameHost.OBJECT, "OnAD");
    BugoUnityAdapter.showVideoAD(1, GameHost.OBJECT, "OnAD");
    // The adapter's own ads are answered with -1 "not implement", once for init (eventName 0) and
    // once for showing the video (eventName 1).
    assertEquals("[{\"eventName\":0,\"code\":-1,\"message\":\"not implement\"}, {\"eventName\":1,\"code\":-1,\"message\":\"not implement\"}]",
        GameHost.received("OnAD").toString());
  }
}

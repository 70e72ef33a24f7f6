/*
 * Shares from Lua through the share panel and follows each intent the SDK sends to the other app.
 * The share helper builds the Lua call and opens the panel activity from the intent the SDK
 * recorded. Installing and removing the WeChat, QQ and Weibo packages changes which destinations
 * work. Later steps depend on the earlier installs, so the order matters.
 */
package com.netease.bugo.sdk.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;
import com.netease.bugo.sdk.ui.activity.ShareLandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Share from Lua through the share panel to WeChat (session and timeline), QQ and Weibo, the
 * other app receiving what is shared; a missing app; WeChat's registration at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Shares to the destination from Lua and opens the panel the SDK started. */
  private ActivityController<ShareLandActivity> share(String call, int destination) throws InterruptedException {
    int args = call.indexOf('(') + 1;
    GameHost.lua("Share." + call.substring(0, args) + "function(ctx, result) Game.sendEvent(3, 'shared ' .. result) end, 'c', "
        + call.substring(args) + ", '{\"destination\":" + destination + "}')");
    return Robolectric.buildActivity(ShareLandActivity.class, GameHost.sent(ShareLandActivity.class.getName())).setup();
  }

  @Test
  public void sharesReachEachAppAndTheResultReachesLua() throws Exception {
    // WeChat is installed with this version code before the start so the SDK registers with it.
    GameHost.install("com.tencent.mm", 0x25010500);
    GameHost.startWithRunner();
    // At start the SDK's first broadcast is WeChat's app registration, carrying the app id.
    Intent register = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
    assertEquals("wx0000bugodemo", register.getStringExtra("wx_app_id"));
    // WeChat's refresh broadcast makes the SDK register again, which gives the two registrations
    // counted below.
    app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    shadowOf(Looper.getMainLooper()).idle();
    int registrations = 0;
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      registrations += register.getAction().equals(sent.getAction()) ? 1 : 0;
    }
    assertEquals(2, registrations);

    File image = new File(app.getFilesDir(), "shot.png");
    FileOutputStream out = new FileOutputStream(image);
    // A 1200×600 image; the link thumbnail sent to WeChat is scaled to 150 pixels wide.
    Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    String link = "shareLinkAsync('Lunchbox', 'Come and play', 'https://localhost/invite', '" + image + "'";

    // Destination 1 is WeChat's session (scene 0); destination 2 below is its timeline (scene 1).
    share(link, 1);
    Intent wechat = GameHost.sent("com.tencent.mm.opensdk.SEND_REQ");
    assertEquals(0, wechat.getIntExtra("wx_scene", -1));
    assertEquals("https://localhost/invite", wechat.getStringExtra("wx_webpage_url"));
    byte[] thumb = wechat.getByteArrayExtra("wx_thumb");
    assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    GameHost.await("OnEvent", "shared 1");
    share("shareImageAsync('" + image + "'", 2);
    wechat = GameHost.sent("com.tencent.mm.opensdk.SEND_REQ");
    assertEquals(1, wechat.getIntExtra("wx_scene", -1));
    assertEquals(image.getPath(), wechat.getStringExtra("wx_image_path"));
    GameHost.await("OnEvent", "shared 2");

    // QQ: the share screen hands the link to QQ and closes on QQ's answer
    GameHost.install("com.tencent.mobileqq", 0);
    share(link, 3);
    Activity qqShare = Robolectric.buildActivity(QQShareActivity.class, GameHost.sent(QQShareActivity.class.getName())).setup().get();
    // The QQ screen starts QQ for a result and stays open until QQ answers.
    Intent toQq = shadowOf(qqShare).getNextStartedActivityForResult().intent;
    assertFalse(qqShare.isFinishing());
    assertEquals("com.tencent.qq.action.SHARE", toQq.getAction());
    assertEquals("https://localhost/invite", toQq.getStringExtra("targetUrl"));
    // Lua already has result 3 before QQ answers; QQ's answer only closes the screen.
    GameHost.await("OnEvent", "shared 3");
    shadowOf(qqShare).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("qq_response", "{\"ret\":0}"));
    assertTrue(qqShare.isFinishing());

    // Weibo: missing, then installed; its answer comes to the share screen
    ActivityController<ShareLandActivity> panel = share(link, -1);
    int toasts = ShadowToast.shownToastCount();
    panel.get().findViewById(com.netease.bugo.sdk.R.id.ddl_share_weibo).performClick();
    // Weibo isn't installed, so one toast asks to install it and nothing is shared.
    assertEquals(toasts + 1, ShadowToast.shownToastCount());
    assertTrue(GameHost.shows(ShadowToast.getLatestToast().getView(), "请先安装微博应用"));
    // Leaving the panel without sharing reports 0.
    panel.get().onBackPressed();
    GameHost.await("OnEvent", "shared 0");
    GameHost.install("com.sina.weibo", 0);
    share(link, 4);
    ActivityController<WeiboShareActivity> weibo = Robolectric.buildActivity(WeiboShareActivity.class,
        GameHost.sent(WeiboShareActivity.class.getName())).setup();
    Intent toWeibo = GameHost.sent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
    assertEquals("https://localhost/invite", toWeibo.getStringExtra("wb_action_url"));
    GameHost.await("OnEvent", "shared 4");
    // Weibo answers through a new intent to the share screen, which then finishes.
    weibo.newIntent(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").putExtra("wb_err_code", 0));
    assertTrue(weibo.get().isFinishing());

    // WeChat gone: a chosen destination reports -1
    shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
    share(link, 1);
    GameHost.await("OnEvent", "shared -1");
  }
}

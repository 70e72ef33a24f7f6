/*
 * Drives the Common1 Lua module with device state faked through Robolectric: installed packages,
 * launcher and store activities, DownloadManager requests and broadcasts, and the manufacturer.
 * The test opens an installed game, then downloads a missing one, moves its request to running and
 * then to successful, and broadcasts completion until the install Intent goes out through the file
 * provider. Last, it opens games through a maker's store or a web link. External storage is moved
 * first so the download path and the provider URI match a device.
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.netease.bugo.sdk.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Common1 from Lua: packages on the device, opening a game (launch, or the APK's download and its
 * install once the system's download finishes), download status and list, channel update.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAndroidTest {
  /**
   * Builds a ResolveInfo for the package whose activity class is the package name plus ".Main",
   * which the openApp launch targets.
   */
  private static ResolveInfo activity(String packageName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = packageName + ".Main";
    return info;
  }

  @Test
  public void gamesAreFoundOpenedAndDownloaded() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric keeps the public directories outside its external storage; a device has them in it
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    GameHost.startWithRunner();
    GameHost.lua(GameHost.SHOW);
    GameHost.lua("show('installed', Common1.isPackageInstalled('com.kids.maths')) show('empty', Common1.isPackageInstalled(''))"
        + " show('link', Common1.isChannelLink('{\"channel_status\":1}')) show('update', Common1.channelUpdate())");
    GameHost.await("OnEvent", "installed 0 nil false");
    // An empty package name is refused with -1.
    GameHost.await("OnEvent", "empty -1 empty package name");
    GameHost.await("OnEvent", "link 0 nil false");
    GameHost.await("OnEvent", "update 0 nil");

    // installed: the game is launched
    GameHost.install("com.kids.maths", 0);
    // A launcher activity must resolve for the package before openApp can start it.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kids.maths"), activity("com.kids.maths"));
    // Arguments are id, package, APK URL (empty here), name and extra JSON; the installed path
    // returns 0 and sends ACTION_MAIN to the package's Main.
    GameHost.lua("show('open', Common1.openApp('9', 'com.kids.maths', '', 'maths', '{}'))");
    GameHost.await("OnEvent", "open 0 nil 0");
    assertEquals("com.kids.maths.Main", GameHost.sent(Intent.ACTION_MAIN).getComponent().getClassName());
    // The package list is joined with commas; the await only looks for the package.
    GameHost.lua("Common1.getinstalledPackagesAsync(function(ctx, list) Game.sendEvent(3, 'packages ' .. table.concat(list, ',')) end, 'c')");
    GameHost.await("OnEvent", "com.kids.maths");

    // not installed: the APK downloads (Robolectric numbers downloads from 0, which Lua takes
    // for none, so an earlier download takes it), then installs through the file provider
    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // This request takes download id 0, so the words APK gets id 1.
    manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://localhost/earlier.bin")));
    GameHost.lua("id = select(3, Common1.openApp('10', 'com.kids.words', 'https://localhost/words.apk', 'words', '{}')) show('queued', id)");
    GameHost.await("OnEvent", "queued 1");
    // The download log event carries the openApp id, package, name and URL.
    GameHost.await("OnEvent", "download_log|10|com.kids.words|words|https://localhost/words.apk");
    DownloadManager.Request request = shadowOf(manager).getRequest(1);
    shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
    shadowOf(request).setTotalSize(4000);
    shadowOf(request).setBytesSoFar(1000);
    GameHost.lua("show('status', Common1.downloadStatus(id)) show('unknown', Common1.downloadStatus(99))");
    // Status 2 is DownloadManager.STATUS_RUNNING, followed by the 1000 of 4000 bytes; the final
    // false becomes true once the download succeeds.
    GameHost.await("OnEvent", "status 0 nil true 2 1000 4000 0 false");
    // An id with no request reports false.
    GameHost.await("OnEvent", "unknown 0 nil false");
    File apk = new File(shadowOf(request).getDestination().getPath());
    assertEquals("words.apk", apk.getName());
    apk.getParentFile().mkdirs();
    // The file must exist at the request's destination before completion is broadcast.
    apk.createNewFile();
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
    shadowOf(Looper.getMainLooper()).idle();
    // Completion of id 0, the earlier download, starts nothing.
    assertNull(shadowOf(app).peekNextStartedActivity());
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
    shadowOf(Looper.getMainLooper()).idle();
    Intent install = GameHost.sent(Intent.ACTION_INSTALL_PACKAGE);
    // The URI maps the APK path under external storage through the app's file provider.
    assertEquals("content://com.netease.boogu.lunchbox.fileprovider/external/Download/words.apk", install.getData().toString());
    GameHost.lua("show('done', Common1.downloadStatus(1))");
    // 8 is DownloadManager.STATUS_SUCCESSFUL, and the last flag is now true.
    GameHost.await("OnEvent", "done 0 nil true 8 1000 4000 0 true");

    // a phone maker's own store shows the game; on Huawei the developer's link opens, here its web page
    ShadowBuild.setManufacturer("Xiaomi");
    Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kids.art")).setPackage("com.xiaomi.market");
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, activity("com.xiaomi.market"));
    // With channel_status 1 on this manufacturer, openApp sends the market URI to that store's
    // package, returns 0 and logs market_log.
    GameHost.lua("show('store', Common1.openApp('11', 'com.kids.art', '', 'art', '{\"channel_status\":1}'))");
    GameHost.await("OnEvent", "store 0 nil 0");
    assertEquals(page.getData(), GameHost.sent(Intent.ACTION_VIEW).getData());
    GameHost.await("OnEvent", "market_log|11");
    ShadowBuild.setManufacturer("HUAWEI");
    GameHost.lua("Common1.openApp('12', 'com.kids.zoo', '', 'zoo', '{\"channel_status\":1,\"deep_link\":\"kidszoo://open\",\"wap_link\":\"https://localhost/zoo\"}')");
    // No activity is registered for the deep link, and the VIEW Intent sent carries the wap_link.
    assertEquals("https://localhost/zoo", GameHost.sent(Intent.ACTION_VIEW).getDataString());
    GameHost.await("OnEvent", "market_log|12");

    GameHost.lua("show('downloads', Common1.viewDownloads())");
    GameHost.await("OnEvent", "downloads 0 nil");
  }
}

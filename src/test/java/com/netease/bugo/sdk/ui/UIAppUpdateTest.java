/*
 * Shows the app update dialog from Lua, checks its text and statistics event, then downloads the
 * APK through the system download manager and follows its progress on the button. Closing the
 * dialog answers the Lua callback with false. The update button must run after the earlier
 * download is enqueued, so that the APK request gets a non-zero id.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.activity.UpdateLandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** App update 2 from Lua: the dialog with its text, the APK downloaded with progress, closing it answers false. */
@RunWith(RobolectricTestRunner.class)
public class UIAppUpdateTest {
  @Test
  public void theUpdateDialogDownloadsTheApk() throws Exception {
    GameHost.startWithRunner();
    Application app = RuntimeEnvironment.getApplication();
    // The JSON gives the dialog's text, the APK URL and the app id reported in the download log.
    GameHost.lua("UI.showAppUpdate2(function(ctx, ok) Game.sendEvent(1, 'update ' .. tostring(ok)) end, 'ctx', 'upd', "
        + "'{\"text\":\"Version 2.4 brings new games\",\"url\":\"https://localhost/lunchbox.apk\",\"app_id\":\"7\"}')");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(UpdateLandActivity.class.getName(), started.getComponent().getClassName());
    ActivityController<UpdateLandActivity> update = Robolectric.buildActivity(UpdateLandActivity.class, started).setup();
    assertEquals("Version 2.4 brings new games", ((TextView) update.get().findViewById(R.id.ddl_update_text)).getText().toString());
    // Showing the dialog sends a statistics event.
    GameHost.await("OnEvent", "/g/statistics|other_updateApp_pop");

    // Robolectric's download manager numbers from 0, which the dialog takes for "no download";
    // a device's never gives 0, so an earlier download takes it here.
    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://localhost/earlier.bin")));
    update.get().findViewById(R.id.ddl_update_btn).performClick();
    // Starting the download logs the app id and the package name.
    GameHost.await("OnEvent", "download_log|7|com.netease.boogu.lunchbox");
    // Id 1 is the APK, since the earlier download took id 0.
    DownloadManager.Request request = shadowOf(manager).getRequest(1);
    assertEquals("https://localhost/lunchbox.apk", shadowOf(request).getUri().toString());
    // The system's download runs; the dialog follows its progress.
    shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
    shadowOf(request).setTotalSize(4000);
    // 1000 of 4000 bytes gives the 25% shown on the button.
    shadowOf(request).setBytesSoFar(1000);
    // The dialog polls the download, so time is pumped before reading the button.
    UnityHostExample.pump(800);
    TextView button = update.get().findViewById(R.id.ddl_update_btn_txt);
    assertEquals("下载中 25%", button.getText().toString());

    // Closing without installing answers false.
    update.get().findViewById(R.id.dialog_close_btn).performClick();
    GameHost.await("OnEvent", "update false");
  }
}

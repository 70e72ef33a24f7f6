/*
 * Checks that Manager.Save records a saved image as a MediaStore insert. The Unity proxy activity
 * is built first because the insert is read back from UnityPlayer.currentActivity's content
 * resolver. The first recorded insert is then compared against the external images URI and three
 * columns.
 */
package tv.talrotix.lib.ScreenCapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
  @Test
  public void savedCaptureBecomesAGalleryEntry() {
    Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    Manager.Save("shot", "/sdcard/shot.png");
    ShadowContentResolver.InsertStatement insert =
        shadowOf(UnityPlayer.currentActivity.getContentResolver()).getInsertStatements().get(0);
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
    ContentValues values = insert.getContentValues();
    // For Save("shot", "/sdcard/shot.png") the path goes to DATA and the name to DISPLAY_NAME, and
    // the type is image/png.
    assertEquals("/sdcard/shot.png", values.getAsString(MediaStore.Images.ImageColumns.DATA));
    assertEquals("image/png", values.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
    assertEquals("shot", values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
  }
}

/*
 * Registers an existing PNG file in the device's shared external image collection under the given
 * name, using the content resolver of Unity's current activity.
 */
package tv.talrotix.lib.ScreenCapture;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

public class Manager
{
	public static void Save(String name, String file)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
		// The time taken is the moment of this call in milliseconds since the epoch, not the
		// file's own time.
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
				new Date().getTime());
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.ImageColumns.DATA, file);
		UnityPlayer.currentActivity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}

/*
 * Tests UnityGCM's registration flow, and the push path from the GCM receive broadcast through
 * UnityGCMIntentService to a posted notification and a Unity message. setUp makes AsyncTask work
 * run on the calling thread and builds the Unity proxy activity, so register and unregister have
 * finished once the main looper is idled. tearDown restores the static Play services status that
 * one test changes.
 */
package tv.talrotix.lib.unitygcmplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class UnityGCMTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    UnityPlayer.messages.clear();
    // Tasks run inside execute, so after idle() any onPostExecute posted to the main looper has
    // also run.
    ShadowPausedAsyncTask.overrideExecutor(new Executor() {
      @Override
      public void execute(Runnable command) {
        command.run();
      }
    });
    Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
  }

  @After
  public void tearDown() {
    GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void registerStoresTheIdAndUnregisterTellsUnity() {
    UnityGCM.register("42");
    idle();
    String id = UnityGCM.getRegistrationId();
    // The id is the sender, a colon and a random hex string from GoogleCloudMessaging, so only the
    // 42: prefix is fixed.
    assertTrue(id.startsWith("42:"));
    assertTrue(UnityGCM.isRegistered());
    assertArrayEquals(new String[] {"GCM", "OnRegistered", id}, UnityPlayer.messages.get(0));

    UnityGCM.register("42");
    idle();
    // Registering again while registered sends nothing more.
    assertEquals(1, UnityPlayer.messages.size());

    UnityGCM.unregister();
    idle();
    // Unregistering reports the old id, and a later register starts over.
    assertArrayEquals(new String[] {"GCM", "OnUnregistered", id}, UnityPlayer.messages.get(1));
    assertFalse(UnityGCM.isRegistered());

    UnityGCM.register("42");
    idle();
    assertEquals("OnRegistered", UnityPlayer.messages.get(2)[1]);
    assertTrue(UnityGCM.isRegistered());
  }

  @Test
  public void withoutPlayServicesNothingIsSent() {
    GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
    UnityGCM.register("42");
    UnityGCM.unregister();
    idle();
    assertFalse(UnityGCM.isRegistered());
    // Without Play services neither call reaches Unity or leaves a registration.
    assertTrue(UnityPlayer.messages.isEmpty());
  }

  /**
   * Sends the ordered broadcast the GCM receiver listens for, addressed to this package. Idling
   * runs the receiver, which must start UnityGCMIntentService. handleIntent then runs the service
   * body on this thread. The notification is read back under id 1, so null means nothing was
   * posted.
   */
  private Notification deliver(Intent push) {
    app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE")
        .addCategory(app.getPackageName()).setPackage(app.getPackageName()), null);
    idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(UnityGCMIntentService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildIntentService(UnityGCMIntentService.class, started).create().handleIntent();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getNotification(1);
  }

  @Test
  public void pushMessagePostsANotificationAndTellsUnity() {
    Notification notification = deliver(new Intent().putExtra("content_title", "Hi").putExtra("content_text", "there"));
    assertEquals("Hi", shadowOf(notification).getContentTitle());
    assertEquals("there", shadowOf(notification).getContentText());
    assertEquals("Hi", notification.tickerText);
    assertEquals("GCM", UnityPlayer.messages.get(0)[0]);
    assertEquals("OnMessage", UnityPlayer.messages.get(0)[1]);
    // The ticker matches the title although no ticker extra was sent. The JSON keys must come in
    // title, text, ticker order.
    assertEquals("{\"content_title\":\"Hi\",\"content_text\":\"there\",\"ticker\":\"Hi\"}", UnityPlayer.messages.get(0)[2]);
  }

  @Test
  public void otherMessageTypesAndUntitledMessagesShowNothing() {
    // A non-message type posts nothing even with a title, and an untitled message posts nothing.
    // Neither reaches Unity.
    assertNull(deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("content_title", "Hi")));
    assertNull(deliver(new Intent().putExtra("content_text", "no title")));
    assertTrue(UnityPlayer.messages.isEmpty());
  }
}

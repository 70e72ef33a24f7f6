package tv.talrotix.lib.TalroTixUnityPlugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
  @Test
  public void answersTheApplicationFromItsManifest() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("com.netease.boogu.lunchbox", NativeUtil.getApplicationIdentifier(context));
    assertEquals("2.3", NativeUtil.getApplicationVersionLogical(context));
    assertEquals("40000009", NativeUtil.getApplicationVersionPhysical(context));
  }
}

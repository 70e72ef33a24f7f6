/*
 * Drives the Location, Media and Gravity Lua modules and feeds them device state through
 * Robolectric shadows: a network location fix, media durations and a gravity sensor with one
 * event. Each answer is shown through REPORT or show and awaited as an OnEvent. The steps build on
 * each other: the permission and provider are set before the second location read, the long sound
 * is registered before it is played, and the sensor is added between the two enable calls.
 */
package com.netease.bugo.sdk.lua;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.bundle.AssetsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

/** Location, Media and Gravity from Lua: the device's answers reach the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {
  /**
   * Unlike AccountLoginTest's version, this report passes every callback argument after ctx on to
   * show, however many there are.
   */
  private static final String REPORT = "report = function(tag) return function(ctx, ...) show(tag, ...) end end";

  @Test
  public void locationSoundsAndGravityReachLua() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    GameHost.startWithRunner();
    GameHost.lua(GameHost.SHOW);
    GameHost.lua(REPORT);

    // location: none known, then the network's last fix
    GameHost.lua("show('nowhere', Location.getRecentlyLocation())");
    // With no permission and no fix, code 0 comes with nil message, latitude and longitude.
    GameHost.await("OnEvent", "nowhere 0 nil nil nil");
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
    fix.setLatitude(30.25);
    fix.setLongitude(120.5);
    fix.setTime(System.currentTimeMillis());
    // The fix needs the coarse permission, an enabled network provider and a current time before
    // getRecentlyLocation returns it as 30.25 and 120.5.
    shadowOf(locations).simulateLocation(fix);
    GameHost.lua("show('here', Location.getRecentlyLocation())");
    GameHost.await("OnEvent", "here 0 nil 30.25 120.5");

    // sounds from the asset root: a click ends by itself, in each mode; a long one is stopped
    final String music = "/snd/click_close.mp3";
    // The music file is given a 60000 ms duration, so it keeps playing until stopped, while the
    // clicks end by themselves.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AssetsManager.getInstance().getRootPath() + music),
        new ShadowMediaPlayer.MediaInfo(60000, 0));
    // mode 1 plays along, 0 stops the others, 2 stops all first; the stopped hear 1
    GameHost.lua("Media.playSoundAsync(report('music'), 'c', 'm', '" + music + "', 1)"
        + " Media.playSoundAsync(report('click1'), 'c', 'c1', '/snd/click_general.mp3', 1)");
    GameHost.await("OnEvent", "click1");
    GameHost.lua("show('stop', Media.stopSound('m'))");
    // Once stopSound is called, the music callback reports 1 and stopSound itself returns 0.
    GameHost.await("OnEvent", "music 1 nil");
    GameHost.await("OnEvent", "stop 0 nil");
    GameHost.lua("Media.playSoundAsync(report('music0'), 'c', 'm', '" + music + "', 1)"
        + " Media.playSoundAsync(report('click0'), 'c', 'c0', '/snd/click_general.mp3', 0)");
    // Click mode 0 stops the music, which reports 1 before the click ends.
    GameHost.await("OnEvent", "music0 1 nil");
    GameHost.await("OnEvent", "click0");
    GameHost.lua("Media.playSoundAsync(report('music2'), 'c', 'm', '" + music + "', 1)"
        + " Media.playSoundAsync(report('click2'), 'c', 'c2', '/snd/click_general.mp3', 2)");
    // Mode 2 stops every sound first, so the music again reports 1.
    GameHost.await("OnEvent", "music2 1 nil");
    GameHost.await("OnEvent", "click2");

    // gravity: readings until disabled
    GameHost.lua("show('nosensor', Gravity.enableAsync(report('g'), 'c'))");
    // Before a gravity sensor exists, enableAsync returns -9, "not supported".
    GameHost.await("OnEvent", "nosensor -9 not supported");
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    shadowOf(sensors).addSensor(gravity);
    GameHost.lua("show('enable', Gravity.enableAsync(report('g'), 'c'))");
    GameHost.await("OnEvent", "enable 0 nil");
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
        .setValues(new float[]{0.5f, 9.5f, 1.0f}).setTimestamp(42L).build());
    // The three values and the timestamp arrive in that order, and 1.0 prints as 1.
    GameHost.await("OnEvent", "g 0.5 9.5 1 42");
    GameHost.lua("show('disable', Gravity.disable())");
    GameHost.await("OnEvent", "disable 0 nil");
    // After disable, the SDK's Gravity object is no longer a sensor listener.
    assertFalse(shadowOf(sensors).hasListener(BugoManager.getInstance().getGravity()));
  }
}

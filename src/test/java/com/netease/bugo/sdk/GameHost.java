/*
 * Test helper that stages script bundles on disk, starts the host example's game activity and the
 * SDK, runs Lua through the SDK, pumps the main looper and reads what Unity received in
 * UnityPlayer.messages. Tests call installBundle before start, then lua or BugoUnityAdapter.call,
 * then await or received. It also fakes installed apps, picks out started Intents and traps
 * System.exit.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * The game of the host example, for tests: one SDK start per test class, since the SDK keeps its
 * state in singletons (each test class runs in a JVM of its own).
 */
public final class GameHost {
  /**
   * The Unity object name the OnEvent callback is registered under, which tests also pass as the
   * reply object.
   */
  public static final String OBJECT = "BugoSDK";
  /** The game's activity, to move it through its lifecycle. */
  public static ActivityController<UnityPlayerProxyActivity> game;

  private GameHost() {
  }

  /** Starts the game's activity (with the launch intent given) and the SDK, up to its init. */
  public static Activity start(Intent launch, boolean registerCallback) throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    // Clears earlier messages so received and await see only what follows this start.
    UnityPlayer.messages.clear();
    // setup takes the activity through create, start and resume before the SDK is hosted.
    game = Robolectric.buildActivity(UnityPlayerProxyActivity.class, launch).setup();
    UnityHostExample.hostTheSdk(app);
    // Passing false starts without the OnEvent callback.
    if (registerCallback) {
      BugoUnityAdapter.registerCallback(OBJECT, "OnEvent");
    }
    BugoUnityAdapter.init(game.get());
    // Runs the main looper for a longer span than one await step before handing the activity back.
    UnityHostExample.pump(600);
    return game.get();
  }

  public static Activity start() throws InterruptedException {
    return start(null, true);
  }

  /** Puts the other app on the device, stating the open SDK level as WeChat does. */
  public static void install(String packageName, int wechatApi) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.metaData = new Bundle();
    // The level is stored as a meta-data int on the application and read back from the package's
    // ApplicationInfo.
    info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", wechatApi);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** The next Activity Intent sent with the action, as the other app would receive it. */
  public static Intent sent(String action) {
    // Each getNextStartedActivity call consumes an Intent, so any skipped before a match are gone
    // for later calls.
    for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
      // Matches an implicit Intent by its action, or an explicit one by its target class name, as
      // in PayTest's SDKActivity lookup.
      if (action.equals(intent.getAction()) || (intent.getComponent() != null && action.equals(intent.getComponent().getClassName()))) {
        return intent;
      }
    }
    throw new AssertionError("nothing sent for " + action);
  }

  /** The messages Unity got for the method, in order. */
  public static List<String> received(String method) {
    List<String> found = new ArrayList<>();
    // Iterates under the list's own lock, so writers that take the same lock cannot change it
    // mid-copy.
    synchronized (UnityPlayer.messages) {
      for (String[] message : UnityPlayer.messages) {
        if (message[1].equals(method)) {
          found.add(message[2]);
        }
      }
    }
    return found;
  }

  /** Runs the main looper until Unity got a message for the method containing text. */
  public static String await(String method, String text) throws InterruptedException {
    // Allows at most 150 rounds of pump(20), 3000 in all, before failing.
    for (int i = 0; i < 150; i++) {
      for (String message : received(method)) {
        // Undoing JSON's escaped slash lets text containing / match. The event's data field is
        // searched too, so text can match inside a JSON event.
        if (message.replace("\\/", "/").contains(text) || data(message).replace("\\/", "/").contains(text)) {
          return message;
        }
      }
      UnityHostExample.pump(20);
    }
    // Fails with a message listing everything received; the return after it is never reached.
    assertTrue("Unity got no " + method + " with " + text + ": " + received(method), false);
    return null;
  }

  /** An event's data as text; "" for a message that is no event. */
  private static String data(String message) {
    try {
      // A JSON message without data yields the text null, since opt gives null and String.valueOf
      // prints it.
      return String.valueOf(new JSONObject(message).opt("data"));
    } catch (JSONException e) {
      return "";
    }
  }

  /**
   * Installs a bundle of the test's own before the start: files at their bundle paths
   * (lua/main.lua), with a baseline that keeps the built-in bundle from replacing them.
   */
  public static void installBundle(String... pathsAndContents) throws IOException {
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bugo/bundle");
    write(new File(dir, "bundle.json"), "{\"version\":\"9.0.0\",\"baseline\":99,\"resource\":\"9\"}");
    // The relative path resolves against the working directory, which must be the module root
    // holding src/main/assets/res.
    copy(new File("src/main/assets/res"), new File(dir, "res"));
    // Arguments come as path, content pairs; an odd count throws ArrayIndexOutOfBoundsException at
    // i + 1.
    for (int i = 0; i < pathsAndContents.length; i += 2) {
      write(new File(dir, pathsAndContents[i]), pathsAndContents[i + 1]);
    }
  }

  /**
   * A main script that runs the Lua given by a call "run" in the SDK's own state, and passes every
   * other event to the game as event 100 "name|arg|arg..."; errors come as event 500.
   */
  public static final String RUNNER = "local event = ...\n"
      + "if event == 'run' then\n"
      + "  local chunk, err = load((select(2, ...)))\n"
      + "  local ok, e = pcall(chunk or error, err)\n"
      + "  if not ok then Game.sendEvent(500, tostring(e)) end\n"
      + "  return\n"
      + "end\n"
      + "local parts = {event}\n"
      + "for i = 2, select('#', ...) do parts[#parts + 1] = tostring((select(i, ...))) end\n"
      + "Game.sendEvent(100, table.concat(parts, '|'))\n";

  /** Whether the view or one inside it is a TextView showing the text. */
  public static boolean shows(View view, String text) {
    // Checks the view first, then its children depth first; a view that is not a group skips the
    // loop through its condition.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  /** Lua: show(tag, ...) sends the game event 2 "tag value value...", each value as tostring gives it. */
  public static final String SHOW = "show = function(tag, ...) local t = {tag} for i = 1, select('#', ...) do "
      + "t[#t + 1] = tostring((select(i, ...))) end Game.sendEvent(2, table.concat(t, ' ')) end";

  /** Starts the SDK with RUNNER as its main script. */
  public static Activity startWithRunner() throws Exception {
    installBundle("lua/main.lua", RUNNER);
    return start();
  }

  /** Runs Lua in the SDK's state, as a script would, then the main looper. */
  public static void lua(String code) throws InterruptedException {
    // No reply object or method is given, so results come back only as events the script sends.
    BugoUnityAdapter.call("run", code, null, null);
    UnityHostExample.pump(40);
  }

  /** The built-in bundle's resources (fonts, sounds, images) go along. */
  private static void copy(File from, File to) throws IOException {
    File[] children = from.listFiles();
    // listFiles is null for a plain file, which is copied as is; a directory recurses into each
    // child.
    if (children == null) {
      to.getParentFile().mkdirs();
      // Files.copy without options refuses an existing target, so res must not already be in the
      // bundle directory.
      java.nio.file.Files.copy(from.toPath(), to.toPath());
      return;
    }
    for (File child : children) {
      copy(child, new File(to, child.getName()));
    }
  }

  /** A step that may call System.exit. */
  public interface Step {
    void run() throws Exception;
  }

  /** Runs the step with System.exit refused and gives the status it asked for, -1 when none. */
  public static int exitStatus(Step step) throws Exception {
    // A one-slot array lets the anonymous SecurityManager write the status.
    final int[] exit = {-1};
    SecurityManager before = System.getSecurityManager();
    // checkPermission allows everything, so only exits are refused and the old manager can be put
    // back.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        exit[0] = status;
        // Throwing stops the exit; the status has already been recorded.
        throw new SecurityException("exit " + status);
      }
    });
    try {
      // If the step catches the SecurityException itself, the status is still returned.
      step.run();
    } catch (SecurityException e) {
      // the refused exit, when nothing on the way caught it
    } finally {
      // Restored in finally so that later tests run under the previous manager.
      System.setSecurityManager(before);
    }
    return exit[0];
  }

  public static void write(File file, String content) throws IOException {
    // Creates missing directories first; the content is written as UTF-8 bytes and replaces any
    // existing file.
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(content.getBytes("UTF-8"));
    out.close();
  }
}

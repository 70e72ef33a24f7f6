/*
 * Plays sound files from the bundle's res folder for Lua callers. playSoundAsync reuses the
 * MediaPlayer cached for a file or prepares a new one, then playRecord applies the play mode and
 * starts it. Sounds in progress are tracked by sound id in playingSounds. Each record's Lua
 * callback fires when its sound ends, fails, is stopped or is cut off by another sound. Audio
 * focus is requested before each play and given up once playingSounds is empty.
 */
package com.netease.bugo.sdk.c;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class MediaManager implements IMedia {

  private AudioManager audioManager;
  /**
   * Sounds started and not yet finished or stopped, keyed by soundId; playing again with the same
   * id replaces the earlier entry.
   */
  private Map<String, SoundRecord> playingSounds = new HashMap<>();
  /**
   * Prepared players keyed by resource path and kept for reuse; an entry is dropped only when its
   * player reports an error.
   */
  private Map<String,MediaPlayer> players = new HashMap<>();

  /**
   * Ties one play request to its player, sound id and file path, with the Lua function and sender
   * kept by LuaCallback for invoke.
   */
  public static class SoundRecord extends BugoManager.LuaCallback {

    public MediaPlayer player;
    public String soundId;
    public String path;

    public SoundRecord(String soundId, Object sender, LuaObject function,
        MediaPlayer player,String path) {
      super(sender, function);
      this.player = player;
      this.soundId = soundId;
      this.path = path;
    }
  }

  @Override
  public Object[] playSoundAsync(LuaObject function, Object sender, String soundId, String resFile,
      int mode) {
    requestAudioFocus();

    Log.e("media",resFile);
    MediaPlayer player = this.players.get(resFile);
    boolean cached = true;
    // Mode 1 never reuses a busy player: when the cached one is playing, a new player is made so
    // the same file can play on top of itself.
    if(mode == 1 && player != null && player.isPlaying()){
      player = null;
    }
    if (player == null) {
      player = new MediaPlayer();
      cached = false;
    }
    if (!cached) {
      try {
        // The root path and resFile are joined as they are, so resFile must begin with a
        // separator, for example "/snd/a.mp3".
        player.setDataSource(AssetsManager.getInstance().getRootPath()+resFile);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            // The player is cached only once it is prepared, replacing whatever was cached for the
            // file; in mode 1 that makes the newest overlapping player the one reused next time.
            players.put(resFile,mp);
            playRecord(new SoundRecord(soundId, sender, function, mp,resFile),mode);
          }
        });
        player.prepareAsync();
      } catch (IOException e) {
        e.printStackTrace();

        // A bad data source reports [-1, message] to the Lua function, while the method itself
        // still returns [0, null].
        if (function != null) {
          BugoManager.getInstance()
              .callFunction(function, sender, new Object[]{-1, e.getMessage()});
        }
      }
    } else {
      playRecord(new SoundRecord(soundId, sender, function, player,resFile),mode);
    }

    // [0, null] only means the request was accepted; for a new player the sound starts later, once
    // preparation finishes.
    return new Object[]{0, null};
  }

  private void playRecord(final SoundRecord record,int mode) {
    // Mode 0 plays only when this player is idle, first stopping tracked sounds of other files; if
    // it is already playing, the callback fires at once with no arguments. Mode 2 stops every
    // tracked sound first, and any other mode starts without stopping anything.
    switch(mode){
      case 0:
        if(!record.player.isPlaying()){
          pauseOthers(record.path);
        }else{
          record.invoke(new Object[]{});
          return;
        }
        break;
      case 2:
        pauseAll();
        break;
      default:
        break;
    }


    // Registered before start, so the completion and error listeners below can remove it.
    playingSounds.put(record.soundId, record);
    record.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {

        Log.e("media","onCompletion");
        playingSounds.remove(record.soundId);

        // Focus is given up only when the last tracked sound has ended.
        if (audioManager != null && playingSounds.size() == 0) {
          audioManager.abandonAudioFocus(focusListener);
        }
        record.invoke(new Object[]{});
      }
    });
    record.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {

        playingSounds.remove(record.soundId);
        // A failed player is also dropped from the cache, so the next request for that file
        // prepares a fresh one.
        players.remove(record.path);
        if (audioManager != null && playingSounds.size() == 0) {
          audioManager.abandonAudioFocus(focusListener);
        }
        record.invoke(new Object[]{});
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
      }
    });
    record.player.start();
    record.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    record.player.setVolume(1, 1);
  }

  @Override
  public Object[] stopSound(String soundId) {
    SoundRecord record = playingSounds.get(soundId);
    if (record != null) {
      // Stopping pauses and rewinds instead of releasing, so the player stays cached; the
      // completion listener is cleared first, so the callback fires only once, with [1, null].
      record.player.pause();
      record.player.seekTo(0);
      record.player.setOnCompletionListener(null);

      record.invoke(new Object[]{1,null});

      playingSounds.remove(soundId);
      if (audioManager != null && playingSounds.size() == 0) {
        audioManager.abandonAudioFocus(focusListener);
      }
    }

    return new Object[]{0, null};
  }

  private void pauseOthers(String path){
    // Ids are collected and removed after the loop, because removing from playingSounds while
    // iterating its keySet would throw ConcurrentModificationException.
    List<String> records = new ArrayList<>();
    for (String key : playingSounds.keySet()) {
      SoundRecord record = playingSounds.get(key);
      // Sounds with the same path keep playing; only those of other files are cut off.
      if (record != null && !record.path.equals(path)) {
        record.player.pause();
        record.player.seekTo(0);
        record.player.setOnCompletionListener(null);

        record.invoke(new Object[]{1, null});
        records.add(key);
      }
    }

    for(int i=0;i<records.size();i++){
      String id = records.get(i);
      playingSounds.remove(id);
    }
  }

  private void pauseAll(){
    // The explicit iterator allows removal during the walk, which pauseOthers avoids by collecting
    // ids first.
    Iterator<String> iterator = playingSounds.keySet().iterator();
    while (iterator.hasNext()) {
      String key = iterator.next();
      SoundRecord record = playingSounds.get(key);
      if (record != null) {
        record.player.pause();
        record.player.seekTo(0);
        record.player.setOnCompletionListener(null);

        record.invoke(new Object[]{1, null});
        iterator.remove();
      }else{
        iterator.remove();
      }
    }
  }

  private AudioManager.OnAudioFocusChangeListener focusListener;

  private void requestAudioFocus() {
    if (audioManager == null) {
      audioManager = (AudioManager) BugoSDK.getInstance().getContext()
          .getSystemService(Context.AUDIO_SERVICE);
    }
    // Asks for transient exclusive focus on the music stream before every play.
    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
  }

}

/*
 * Plays MIDI tracks through one shared static Player. play records the track and loop count, and
 * startPlayer closes any earlier player and builds a new one. setVolume also switches GameView's
 * music flag and restarts the current music when sound returns from silence. stop releases the
 * player and forgets the track.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

  private static Player player;
  private static VolumeControl volumeControl;
  private static int volume = 50;
  public static String currentTrack;
  private static int loopCount;
  private static Hashtable cache = new Hashtable();

  static short bufferSize = 0x0400;

  public static final void play(final String trackPath, final int count) {
    currentTrack = trackPath;
    loopCount = count;
    startPlayer();
  }

  public static void startPlayer() {
    try {
        // The previous player, if any, is closed before the new one is created.
        if (player != null) {
          player.close();
        }
        player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(
            currentTrack), "audio/midi");

        // The player is realized and then prefetched before its VolumeControl is read and it is
        // started; any failure is printed and playback is skipped.
        if (player.getState() == Player.UNREALIZED) {
          player.realize();
        }

        if (player.getState() == Player.REALIZED) {
          player.prefetch();
        }
        volumeControl = (VolumeControl) player.getControl("VolumeControl");
        volumeControl.setLevel(volume);
        player.setLoopCount(loopCount);
        player.start();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static final void setVolume(int aVolume) {
    // Volume 0 stops and disables music. A rise from 0 has no live player, so the current music is
    // started again. Otherwise the level is changed on the player that is already playing.
    if (aVolume == 0) {
      stop();
      volume = 0;
      GameView.musicEnabled = false;
      return;
    }
    if (volume == 0) {
      volume = aVolume;
      if (!GameView.musicEnabled) {
        GameView.musicEnabled = true;
      }
      if (GameView.currentMusic != null) {
        GameView.playMusic(GameView.currentMusic);
      }
    } else {
      volume = aVolume;

      if (volumeControl != null) {
        if (currentTrack != null) {
          volumeControl.setLevel(volume);
        }
      }
      if (!GameView.musicEnabled) {
        GameView.musicEnabled = true;
        if (GameView.currentMusic != null) {
          GameView.playMusic(GameView.currentMusic);
        }
      }
    }

    if (aVolume == 0) {
      stop();
    }
  }

  public static final void stop() {
    try {
      if (player != null) {
        // The fields are nulled so that the next startPlayer does not close this player again.
        player.deallocate();
        player.close();
        player = null;
        volumeControl = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    currentTrack = null;
  }
}

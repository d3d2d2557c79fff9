package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from the jar: images, sprites (format in Sprite's header), scripts
 * (through ScriptManager), key/config files (ConfigReader). Also holds the start-up flags that
 * BeginMidlet sets, the shared frame painter and the image cache used by sprites.
 */
public class SpriteLoader {
  public static boolean startupFlag;
  public static boolean logEnabled;
  public static boolean extraFlag;
  /** Gates the SMS script calls (BeginMidlet sendSms/getSmsState). */
  public static boolean smsEnabled;
  /** When set, map tiles with a height block movement (MapScene). */
  public static boolean heightBlocking;

  /** Shared painter of the block frame behind dialogs and cues. */
  public static ScreenUtil boxFrame = new ScreenUtil();
  /** Images loaded by path for loadSprite(String, String); cleared per map. */
  public static Hashtable spriteCache = new Hashtable();

  /**
   * Replaces the painter and the cache with new, empty ones, so images cached before this call are
   * no longer found by loadSprite.
   */
  public static void init() {
    boxFrame = new ScreenUtil();
    spriteCache = new Hashtable();
  }

  /** Returns reuse when it is already loaded, else the image at path; null if it cannot be read. */
  public static Image loadImage(Image reuse, String path) {
    // A caller passes its current image here, so a second call reads nothing from the jar.
    if (reuse != null) {
      return reuse;
    }
    // createImage throws when the resource is missing or unreadable. Every exception is logged and
    // turned into null.
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      Log.write("image not found:" + path);
      return null;
    }
  }

  /** A sprite from a sprite file and its image, null if either is missing. */
  public static Sprite createSprite(String spritePath, Image image) {
    if (image == null) {
      Log.write("sprite without image:" + spritePath);
      return null;
    }
    return Sprite.load(spritePath, image);
  }

  /** A sprite from a sprite file and an image path; the image is cached by path. */
  public static Sprite loadSprite(String spritePath, String imagePath) {
    Image image = (Image) spriteCache.get(imagePath);
    if (image == null) {
      image = loadImage(null, imagePath);
      // A failed load is not cached, so the next call for the same path tries the jar again.
      if (image != null) {
        spriteCache.put(imagePath, image);
      }
    }
    return createSprite(spritePath, image);
  }

  /** Loads a script with its local callback; null when it cannot be loaded. */
  public static ApiArgs loadScript(String path, ScriptCallback callback) {
    // Every exception, from the load or from the script itself, is logged and becomes null. The
    // caller never sees an exception.
    try {
      return ScriptManager.getInstance().load(path, callback);
    } catch (Exception e) {
      Log.write("script load failed:" + path);
      e.printStackTrace();
      return null;
    }
  }

  /** A map file (format in StatsBlock's header); null when it cannot be loaded. */
  public static StatsBlock loadMap(String path, Renderer renderer, SceneHost host) {
    return StatsBlock.load(path, renderer, host);
  }

  /** A key=value file; empty when the file is missing, never null. */
  public static ConfigReader loadConfig(String path) {
    ConfigReader config = new ConfigReader();
    config.loadFromResource(path);
    return config;
  }
}

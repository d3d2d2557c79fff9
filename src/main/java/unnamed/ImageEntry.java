package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image of the map screen's image cache (MapScene.getImage): the image and the name it was
 * loaded from.
 */
public class ImageEntry {
  /**
   * The name the image was loaded from, kept beside it in the cache.
   */
  public String name;
  public Image image;
}

package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite ("KSpriteX"): frames cut from a grid image, grouped into actions
 * (animations), stepped one frame per advance() call, drawn at a point.
 *
 * Sprite file (.sprite), the layout SpriteSheet reads (byte orders as in Drawing):
 *   4 bytes "BSET", 1 byte version 1,
 *   2-byte low-first frame width, frame height, columns of the grid, frame count,
 *   4-byte low-first action count; per action 6 bytes: first frame, last frame, speed, transform
 *   (a Sprite.TRANS_* value), loops, n; then n 4-byte low-first frame numbers (n 0: the frames
 *   first..last). Loops 0 repeats the action; any other value stops on its last frame.
 *   Optional after that: 2-byte low-first x and y of the reference point in a frame, the point
 *   that is drawn at the sprite's position; without them it is the frame's bottom centre.
 * Frame f lies at column f % columns, row f / columns of the image.
 */
public class Sprite {
  Image image;
  String name;
  int frameWidth;
  int frameHeight;
  int columns;
  Animation[] actions;
  int refX;
  int refY;

  int action;
  int frameIndex;
  int x;
  int y;
  short tileX;
  short tileY;
  boolean visible = true;

  Sprite() {
  }

  /** A sprite sharing the image and actions of another, with its own position and frame. */
  public Sprite(Sprite other) {
    image = other.image;
    name = other.name;
    frameWidth = other.frameWidth;
    frameHeight = other.frameHeight;
    columns = other.columns;
    actions = other.actions;
    refX = other.refX;
    refY = other.refY;
    x = other.x;
    y = other.y;
  }

  /** Reads the sprite file at path for image; null when the file is missing or not valid. */
  public static Sprite load(String path, Image image) {
    InputStream in = Sprite.class.getResourceAsStream(path);
    if (in == null) {
      Log.write("sprite not found:" + path);
      return null;
    }
    try {
      // Checks the tag and version 1 from the layout above. Anything else gives null.
      if (Drawing.readNumber(in, 0) != 1112753492 || Drawing.readByteValue(in) != 1) {
        Log.write("not a sprite file:" + path);
        return null;
      }
      Sprite sprite = new Sprite();
      sprite.image = image;
      sprite.name = path;
      sprite.frameWidth = Drawing.readWord(in, 1);
      sprite.frameHeight = Drawing.readWord(in, 1);
      sprite.columns = Drawing.readWord(in, 1);
      // The frame count field is read only to get past it.
      Drawing.readWord(in, 1);
      sprite.actions = new Animation[Drawing.readNumber(in, 1)];
      for (int i = 0; i < sprite.actions.length; i++) {
        int start = Drawing.readByteValue(in);
        int end = Drawing.readByteValue(in);
        int speed = Drawing.readByteValue(in);
        int trans = Drawing.readByteValue(in);
        int loops = Drawing.readByteValue(in);
        int[] frames = null;
        int listedCount = Drawing.readByteValue(in);
        if (listedCount != 0) {
          frames = new int[listedCount];
          for (int j = 0; j < listedCount; j++) {
            frames[j] = Drawing.readNumber(in, 1);
          }
        }
        sprite.actions[i] = new Animation(start, end, speed, trans, loops, frames);
      }
      // The default reference point is the bottom centre. For example, a 24x32 frame draws with
      // point (12,32) at the sprite's position.
      sprite.refX = sprite.frameWidth / 2;
      sprite.refY = sprite.frameHeight;
      // refX is set only after both words are read, so a file that ends between them keeps the
      // bottom centre.
      try {
        int rx = Drawing.readWord(in, 1);
        sprite.refY = Drawing.readWord(in, 1);
        sprite.refX = rx;
      } catch (EOFException e) {
        sprite.refY = sprite.frameHeight;
      }
      return sprite;
    } catch (IOException e) {
      Log.write("sprite read error:" + path);
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  public String getName() {
    return name;
  }

  public int getAnimCount() {
    return actions.length;
  }

  public int getAction() {
    return action;
  }

  /** Selects an action; a different one starts from its first frame. */
  public void setAction(int action) {
    // Choosing the same action keeps the current frame, so calling this every tick does not
    // restart it.
    if (this.action != action) {
      this.action = action;
      frameIndex = 0;
    }
  }

  public int getFrameCount() {
    return actions[action].frames.length;
  }

  public int getFrame() {
    return frameIndex;
  }

  public void setFrame(int frameIndex) {
    this.frameIndex = frameIndex;
  }

  /** Steps the action; at its end it starts again (loops 0) or stays on the last frame. */
  public void advance() {
    // A one-frame action stays on frame 0 either way.
    if (frameIndex < getFrameCount() - 1) {
      frameIndex++;
    } else if (actions[action].loops == 0) {
      frameIndex = 0;
    }
  }

  /** True on the last frame of the action. */
  public boolean isFinished() {
    // Also true for looping actions while on their last frame, and always true for one-frame
    // actions.
    return frameIndex >= getFrameCount() - 1;
  }

  public void draw(Graphics g) {
    drawAt(g, x, y);
  }

  /** Draws the current frame with its reference point at (px, py). */
  public void drawAt(Graphics g, int px, int py) {
    if (!visible || image == null) {
      return;
    }
    Animation a = actions[action];
    // Example: frame 7 in a 3-column grid is column 1, row 2, so the source is (frameWidth, 2 *
    // frameHeight).
    int frame = a.frames[frameIndex];
    g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth,
        frameHeight, a.trans, px - refX, py - refY, Graphics.TOP | Graphics.LEFT);
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public int getWidth() {
    return frameWidth;
  }

  public int getHeight() {
    return frameHeight;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public short getTileX() {
    return tileX;
  }

  public short getTileY() {
    return tileY;
  }

  public void setTile(short tileX, short tileY) {
    this.tileX = tileX;
    this.tileY = tileY;
  }

  public void dispose() {
    // After this drawAt draws nothing, because it skips a null image.
    image = null;
  }
}

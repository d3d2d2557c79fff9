/*
 * Holds a grid-packed frame image and an animation table loaded from a binary resource.
 * updateAnimations moves each active animation forward on a timer and stores its current frame in
 * frameIndices. drawFrame draws the frame stored for one animation, clipped to a single cell. load
 * returns null when the resource or image is missing, the header or version does not match, or
 * reading fails.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

  Image image;

  int frameWidth;
  int frameHeight;
  int columns;
  int frameCount;
  Animation[] animations;
  /**
   * Holds one current frame per animation and starts as identity, so animation i shows frame i.
   */
  int[] frameIndices;

  public SpriteSheet(final Image image, final int frameWidth,
      final int frameHeight, final int columns, final int frameCount,
      final Animation[] animations) {
    this.image = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    this.columns = columns;
    this.frameCount = frameCount;
    this.animations = animations;

    frameIndices = new int[animations.length];
    resetFrameIndices();
  }
	
	public static SpriteSheet load(final String path) {
    // Both the data resource at path and an image at path + ".png" are needed.
    InputStream in = SpriteSheet.class.getResourceAsStream(path);
    if (in == null) {
      return null;
    }

    SpriteSheet sheet = null;
    try {
      Image image = Image.createImage(path + ".png");
      if(image == null){
        return sheet;
      }

      // 读取文件头标识，确保文件完整
      int fileSignature = Drawing.readNumber(in, 0);
      // The file must start with this fixed signature and then version 1; otherwise null is
      // returned.
      if (fileSignature != 1112753492) {
        return sheet;
      }

      // 版本值
      int versionFlag = Drawing.readByteValue(in);
      if (versionFlag != 1) {
        return sheet;
      }

      // The layout is four sizes, an animation count, and then for each animation six bytes
      // followed by its listed frames; reading must follow this order exactly.
      int frameW = Drawing.readWord(in, 1);
      int frameH = Drawing.readWord(in, 1);
      int columns = Drawing.readWord(in, 1);
      int frameCount = Drawing.readWord(in, 1);

      int animCount = Drawing.readNumber(in, 1);
      Animation[] animations = new Animation[animCount];
      for (int i = 0; i < animCount; i++) {
        int startIdx = Drawing.readByteValue(in);
        int endIdx = Drawing.readByteValue(in);
        int speed = Drawing.readByteValue(in);
        int trans = Drawing.readByteValue(in);
        int loops = Drawing.readByteValue(in);
        int listedCount = Drawing.readByteValue(in);

        int[] listedFrames = null;
        // A list count of 0 leaves the frame list null.
        if (listedCount != 0) {
          listedFrames = new int[listedCount];
          for (int j = 0; j < listedCount; j++) {
            listedFrames[j] = Drawing.readNumber(in, 1);
          }
        }

        animations[i] = new Animation(startIdx, endIdx, speed, trans, loops,
            listedFrames);
      }

      sheet = new SpriteSheet(image, frameW, frameH, columns,
          frameCount, animations);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      // The stream is closed on every path, including the early returns.
      try {
        in.close();
      } catch (IOException ioe2) {
        ioe2.printStackTrace();
      }
    }
    return sheet;
  }

  public void resetFrameIndices() {
    for (int i = 0; i < frameIndices.length; i++) {
      frameIndices[i] = i;
    }
  }

  public void resetAnimations() {
    for (int i = 0; i < animations.length; i++) {
      Animation anim = animations[i];
      // Only active animations are rewound; a next time of -1 makes the next update restart them
      // from position 0.
      if (anim.isActive() != 0) {
        anim.setPosition(0);
        anim.setNextTime(-1L);
      }
      frameIndices[i] = i;
    }
  }

  public void updateAnimations() {
    for (int i = 0; i < animations.length; i++) {
      Animation anim = animations[i];
      if (anim.isActive() != 0) {
        // A time of -1 starts the animation and sets its first frame. After that, one step is
        // taken each time the deadline passes, so a long gap still advances only one frame per
        // call.
        if (anim.getNextTime() == -1L) {
          anim.setPosition(0);
          int nextFrame = anim.getFrame();
          anim.setNextTime(Drawing.now() + anim.getDelay());
          frameIndices[i] = nextFrame;
        } else if (Drawing.now() >= anim.getNextTime()) {

          anim.advance();
          int nextFrame = anim.getFrame();
          anim.setNextTime(Drawing.now() + anim.getDelay());
          frameIndices[i] = nextFrame;
        }
      }
    }
  }

  public final Animation getAnimation(int index) {
    if (animations == null) {
      return null;
    }
    if (index >= 0 && index < animations.length) {
      return animations[index];
    }
    return null;
  }

  public final void drawFrame(Graphics g, int x, int y, int index,
      int transform) {
    // Only the upper bound is checked, so the index must not be negative.
    if (index > frameIndices.length - 1) {
      return;
    }
    int frameIndex = frameIndices[index];

    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();

    int columns = this.columns;
    // With 4 columns and 16 by 24 frames, frame 6 is taken from (32,24).
    int frameX = (frameIndex % columns) * frameWidth;
    int frameY = (frameIndex / columns) * frameHeight;
    // clipRect intersects the existing clip; the earlier clip is restored afterwards.
    g.clipRect(x, y, frameWidth, frameHeight);
    g.drawRegion(image, frameX, frameY, frameWidth, frameHeight, transform, x,
        y, Graphics.TOP | Graphics.LEFT);
    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }
	
	public void dispose() {
    image = null;
  }
}

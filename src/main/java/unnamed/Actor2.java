/*
 * Base for objects placed on the map: it keeps a tile position and a pixel anchor, a sprite and
 * its current action (facing), and a visibility flag. animate and draw act only when a sprite is
 * set and the actor is visible. While finishing is set, animate waits for the last frame and then
 * resumes the sceneListener script instead of advancing. writeState and readState persist the
 * position, facing and visibility fields in one fixed order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Actor2 {

  protected int pixelX;
  protected int pixelY;
  protected int tileX;
  protected int tileY;
  public ApiArgs controller;
  public ApiArgs sceneListener;
	public int entityId;

  public Sprite sprite;
  public String spriteName;

  private int direction;
  public boolean visible;
  public boolean finishing = false;
  

  public void setTile(final int x, final int y) {
    tileX = x;
    tileY = y;
	// The anchor uses a fixed 16 pixel tile: horizontally centred and on the tile's bottom edge.
	// For example, tile (3,2) gives pixel (56,48).
	pixelX =  x * 16 + 8;
	pixelY =  (y + 1) * 16;
  }
  
  public void setPosition(final int x, final int y) {
	pixelX = x;
	pixelY = y;
  }

  public int getTileX() {
    return tileX;
  }

  public int getTileY() {
    return tileY;
  }

  public int getX() {
    return pixelX;
  }

  public int getY() {
    return pixelY;
  }
  
  public void setSprite(final Sprite sprite) {
    this.sprite = sprite;
  }
  
  public Sprite getSprite() {
    return sprite;
  }
  
  public int getDirection() {
    return direction;
  }

  /**
   * Actions at or past the sprite's animation count are ignored, and direction changes only when
   * the sprite's action actually changes, so it always matches the sprite.
   */
  public void setAction(final int dir) {
    if (dir >= sprite.getAnimCount())
      return;

    if (sprite.getAction() != dir) {
      sprite.setAction(dir);
      direction = dir;
    }
  }

  public Actor2() {
    visible = true;
  }

  public void animate() {
    if (sprite == null || !visible)
      return;

    // Once the last frame is reached, the frame is not advanced; sceneListener must be set
    // whenever finishing is true.
    if (finishing && sprite.getFrame() >= sprite.getFrameCount() - 1) {
      sceneListener.setRunning(true);
      finishing = false;
      return;
    }
   
    sprite.advance();
  }

  public void draw(Graphics g, int x, int y) {
    if (sprite == null || !visible)
      return;

    sprite.drawAt(g, x, y);
  }

  /**
   * readState reads back in exactly this order, so both methods must change together; the Sprite
   * itself is not stored, only spriteName.
   */
  public void writeState(RecordStoreStream out) throws IOException {
    out.writeUTF(spriteName);
    out.writeInt(pixelX);
    out.writeInt(pixelY);
    out.writeInt(tileX);
    out.writeInt(tileY);
    out.writeInt(direction);
    out.writeBoolean(visible);
    System.out.println("is Show =" + visible);
  }

  public void readState(RecordStoreStream in) throws IOException {
    spriteName = in.readUTF();
    pixelX = in.readInt();
    pixelY = in.readInt();
    tileX = in.readInt();
    tileY = in.readInt();
    direction = in.readInt();
    visible = in.readBoolean();
  }

  // 八个方向归并为四个朝向
  public byte getFacingIndex() {
		// Directions 0-3 and 4-7 fold onto facings 0-3, so 5 gives 1; any other direction returns
		// -1.
		int facing = -1;
    switch (getDirection()) {
    case 0:
    case 4:
      facing = 0;
      break;
    case 1:
    case 5:
      facing = 1;
      break;
    case 2:
    case 6:
      facing = 2;
      break;
    case 3:
    case 7:
      facing = 3;
      break;
    }
    return (byte) facing;
  }
  
  /**
   * Gets the object id.
   * 
   */
  public int getId() {
    return entityId;
  }
}

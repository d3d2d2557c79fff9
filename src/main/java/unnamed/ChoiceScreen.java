package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List of choices ("toSelect"): up/down move the cursor, OK or the left soft key picks; the
 * screen then reports (eventId, 0, row). A list opened with clearOnClose (the map's tow choice)
 * also gives the row to the map (MapScene.onResult).
 */
public class ChoiceScreen extends BaseCanvas {
  public boolean clearOnClose;
  public int itemWidth;
  public int itemHeight;
  public int anchor;
  private int x;
  private int y;
  private String[] items = new String[0];
  private int cursor;

  public void setItemSize(int itemWidth, int itemHeight) {
    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setItems(String[] items) {
    this.items = items;
    // A new list always opens on its first row.
    cursor = 0;
  }

  public void paint(Graphics g) {
    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    SpriteLoader.boxFrame.drawBlock(g, x - 4, y - 4, itemWidth + 8, itemHeight * items.length + 8);
    for (int i = 0; i < items.length; i++) {
      g.setColor(i == cursor ? 0xffe400 : 0xffffff);
      // The text is centred in its row: with itemHeight 20 and fontHeight 12 it sits 4 pixels
      // below the row top.
      g.drawString(items[i], x + itemWidth / 2, y + i * itemHeight + (itemHeight - GameView.fontHeight) / 2,
          Graphics.TOP | Graphics.HCENTER);
    }
  }

  public void tickWait() {
    if (KeyState.consumePressed(8200)) {
      // Adding items.length before subtracting keeps the result non-negative, so up from row 0
      // wraps to the last row. setItems must give at least one item, because the modulo is by
      // items.length.
      cursor = (cursor + items.length - 1) % items.length;
    } else if (KeyState.consumePressed(16896)) {
      cursor = (cursor + 1) % items.length;
    } else if (KeyState.consumePressed(0x60040)) {
      if (clearOnClose) {
        // The map is told the row before the listener handles the event.
        MapScene.current.onResult(cursor);
      }
      listener.handleEvent(eventId, 0, cursor, null);
    }
  }
}

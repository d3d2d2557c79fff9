package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen that GameView keeps in its actor list. Each frame GameView calls update()
 * on every actor, tickWait() (the input hook) on the front actor only while it is active and
 * gameState is 1, and paint() on every visible actor, from the back to the front.
 */
public abstract class BaseCanvas {
  /** Code a screen reports when its animation has played; BeginMidlet has no branch for it. */
  public static final int ANI_FINISH = 1001;
  /** 1 normal play, 3 loading a saved game (GameView draws the loading bar). */
  public static int gameState = 1;

  public boolean visible = true;
  public boolean active = true;
  public boolean keyEnabled = true;
  public boolean needsUpdate = true;
  /** Event code this screen reports to its listener. */
  public int eventId;
  public ActionListener listener;
  public int kind;

  public void setEventId(int eventId) {
    this.eventId = eventId;
  }

  public void setListener(ActionListener listener) {
    this.listener = listener;
  }

  /** Reports code with no parameters. */
  public void notifyListener(int code) {
    // The listener must be set first; with none this throws NullPointerException.
    listener.handleEvent(code, 0, 0, null);
  }

  public abstract void paint(Graphics g);

  public void update() {
  }

  public void tickWait() {
  }
}

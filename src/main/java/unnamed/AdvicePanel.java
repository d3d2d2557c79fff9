package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog text panel: the text of a "say"/"advice" script call in a framed box, a page of lines
 * at a time; a key shows the next page, and after the last one the panel reports its eventId.
 * Text markup as TextLayout ('#' is the player's name, "/n" a line break).
 */
public class AdvicePanel extends BaseCanvas {
  /** Speaker of map dialogs: below 100 an NPC, 100..119 a soldier, 120 and up a tank. */
  public static int speakerId;
  public static int portrait;
  /** With fixedPosition the panel's top is posY and it is moved posX to the right. */
  public static boolean fixedPosition;
  public static boolean atSpeaker;
  public static int posX;
  public static int posY;

  // The script calls set these before the first panel exists (BeginMidlet say/advice/adviceAt/
  // setWordsColor), so they belong to the class.
  public static boolean isAdvice;
  public static boolean finished;
  public static int wordColor = 0xffffff;
  public static int backColor = 0;
  /** x of the pointer drawn above the panel (adviceAt); 0 for none. */
  public static int pointerX;
  public static int pointerY;
  public static int style;
  public int anchor;
  /** First line shown. */
  public int scrollLine;

  private Image frame;
  private int x;
  private int y;
  private int width;
  private int height;
  private String[] lines = new String[0];
  private int linesPerPage = 1;

  public void setFrame(Image frame) {
    this.frame = frame;
  }

  public void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public void setText(String text) {
    // The text is laid out 16 pixels narrower than the panel, matching the 8-pixel margin paint
    // leaves on each side. The result is used as the page size; TextLayout.lines holds every line.
    linesPerPage = new TextLayout().layoutText(text, width - 16, height, 0, 0);
    lines = TextLayout.lines;
  }

  public void paint(Graphics g) {
    int px = x;
    int py = y;
    // fixedPosition replaces the vertical position outright but only shifts the horizontal one.
    if (fixedPosition) {
      px += posX;
      py = posY;
    }
    g.setClip(px, py, width, height);
    g.setColor(backColor);
    g.fillRect(px, py, width, height);
    if (frame != null) {
      g.drawImage(frame, px, py, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(wordColor);
    // Clamped so a short last page reads no line past the end.
    int end = Math.min(scrollLine + linesPerPage, lines.length);
    for (int i = scrollLine; i < end; i++) {
      g.drawString(lines[i], px + 8, py + 7 + (i - scrollLine) * TextLayout.lineSpacing,
          Graphics.TOP | Graphics.LEFT);
    }
    // The clip goes back to the full screen so the pointer, which points up from the panel's top
    // edge, is drawn outside the box.
    g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    if (pointerX > 0) {
      g.setColor(backColor);
      g.fillTriangle(px + pointerX - 4, py, px + pointerX + 4, py, px + pointerX, py - 6);
    }
  }

  public void tickWait() {
    if (!KeyState.latchPressed()) {
      return;
    }
    // scrollLine is not reset after the last page, so each further key reports eventId again.
    if (scrollLine + linesPerPage < lines.length) {
      scrollLine += linesPerPage;
    } else {
      listener.handleEvent(eventId, 0, 0, null);
    }
  }
}

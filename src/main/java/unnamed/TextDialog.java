package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Name entry of a new game, a phone text box. OK makes the text the player's name, marks the
 * name as given (stageReady) and reports menu entry 0 again (1101), which now starts the game;
 * Cancel goes back to the menu, where the entry can be opened again.
 */
public class TextDialog extends TextBox implements CommandListener {
  final Command ok = new Command("OK", Command.OK, 1);
  final Command cancel = new Command("Cancel", Command.BACK, 1);

  public TextDialog(String prompt, String text, int maxSize) {
    super(prompt, text, maxSize, TextField.ANY);
    addCommand(ok);
    addCommand(cancel);
    setCommandListener(this);
  }

  public void show() {
    Display.getDisplay(BeginMidlet.getInstance()).setCurrent(this);
  }

  public void commandAction(Command c, Displayable d) {
    // The game canvas is shown again first, so the event below runs with the game screen current.
    Display.getDisplay(BeginMidlet.getInstance()).setCurrent(BeginMidlet.canvas);
    if (c == ok) {
      BeginMidlet.playerName = getString();
      // The stage is set before the event, so entry 0 starts the game instead of opening this box
      // again.
      BeginMidlet.stage = BeginMidlet.stageReady;
      BeginMidlet.getInstance().handleEvent(1101, 0, 0, null);
    } else {
      // Dropping the dialog means the menu entry builds a fresh one next time.
      BeginMidlet.dialog = null;
    }
  }
}

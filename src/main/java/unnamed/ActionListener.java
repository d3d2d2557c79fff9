package unnamed;

/**
 * Receiver of what a screen reports: an event code (see BeginMidlet.handleEvent) with two numbers
 * and a text. BeginMidlet implements it; every screen is given it through setListener.
 */
public interface ActionListener {
  /**
   * par1, par2 and text are 0, 0 and null when a screen reports a bare code (notifyListener).
   */
  public void handleEvent(int code, int par1, int par2, String text);
}

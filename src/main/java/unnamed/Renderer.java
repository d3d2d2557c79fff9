package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Called back by a map (StatsBlock.paint) between its layers, so that actors are drawn among
 * them. (100,100,100) is the actor pass after the ground layer, (-1,-1,-1) the overlay pass after
 * the last layer.
 */
public interface Renderer {
  /**
   * a, b and c pick the pass as listed above. map is the map doing the drawing.
   */
  public void render(Graphics g, int a, int b, int c, StatsBlock map);
}

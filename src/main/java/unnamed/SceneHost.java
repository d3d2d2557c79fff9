package unnamed;

/**
 * Builds the objects a map file places (StatsBlock, "object=" lines): type 1 an NPC with a
 * script, 2 an enemy with a script, 4 an arrow. x and y are pixels.
 */
public interface SceneHost {
  /**
   * type selects what to build, as listed above. x and y are pixels, not tiles.
   */
  public boolean createScene(int type, int unused, int x, int y, String name, int dir);
}

package unnamed;

/**
 * A map cell that runs a script when the hero steps onto it: written in the map file
 * (StatsBlock.getScriptAt) or added by a script (MapScene.addScriptTile).
 */
public class ScriptTile {

  public String scriptName;
  public int x;
  public int y;

  public ScriptTile(String scriptName, int x, int y) {
    this.scriptName = scriptName;
    this.x = x;
    this.y = y;
  }

  /**
   * Returns the name given at construction. x and y are the cell it sits on.
   */
  public String getScript() {
    return scriptName;
  }
}

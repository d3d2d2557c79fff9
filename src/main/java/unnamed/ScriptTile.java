package unnamed;

/**
 * A map cell that runs a script when the hero steps onto it: written in the map file
 * (StatsBlock.getScriptAt) or added by a script (MapScene.addScriptTile).
 */
public class ScriptTile {

  public String scriptName;
  public int x;
  public int y;

  /** scene is the map scene the tile is added to; the tile itself does not need it. */
  public ScriptTile(MapScene scene, String scriptName, int x, int y) {
    this.scriptName = scriptName;
    this.x = x;
    this.y = y;
  }

  public String getScript() {
    return scriptName;
  }
}

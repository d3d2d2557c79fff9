package unnamed;

/**
 * A chest on the map. Its id indexes the chest flags of BoxLabelStore; touching it runs its
 * script. Sprite action 0 shows it closed, 1 open.
 */
public class BoxTrigger extends Actor2 {

  private String scriptName;

  /**
   * The box id becomes the entity id, so it indexes the chest flags directly.
   */
  public BoxTrigger(int boxId) {
    entityId = boxId;
  }

  public void setScriptName(String name) {
    scriptName = name;
  }

  public String getScriptName() {
    return scriptName;
  }
}

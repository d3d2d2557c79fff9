/*
 * Builds a map object from a pixel position and a type code: 1 is a script-driven effect, 2 is an
 * enemy whose start tile is also its home, and 4 is an arrow with a facing. Other codes do
 * nothing. The pixel is reduced to a tile by integer division and anchored at the tile's
 * horizontal centre and bottom edge.
 */
package unnamed;

public class SceneFactory {

  public void createScene(final int itemType, int unused, int x, int y, String spriteName, int arrowDirection) {
    switch (itemType) {
    case 1:
      Effect effect = new Effect();
      effect.setTiming(1000, 0);
      effect.setTile(x / MapScene.map.tileWidth, y / MapScene.map.tileHeight);
      // With tiles of 16 by 16, x=37 and y=20 give tile (2,1), so initX is 40 and initY is 32.
      int initX = (x / MapScene.map.tileWidth) * MapScene.map.tileWidth +
          (MapScene.map.tileWidth >> 1);
      int initY = (y / MapScene.map.tileHeight + 1) * MapScene.map.tileHeight;
      effect.setPosition(initX, initY);
      effect.setScript(SpriteLoader.loadScript(spriteName + "", effect));
      effect.runScript("main");
      break;
    case 2:
      EnemyNpc npc = new EnemyNpc();
      npc.setNpcId(2000);
      npc.setTile(x / MapScene.map.tileWidth, y / MapScene.map.tileHeight);
      npc.setHomeTile(x / MapScene.map.tileWidth, y / MapScene.map.tileHeight);
      // The enemy's setTile uses 16 pixel tiles; setPosition below replaces that with the map's
      // tile size.
      initX = (x / MapScene.map.tileWidth) * MapScene.map.tileWidth;
      initX = initX + (MapScene.map.tileWidth >> 1);
      initY = (y / MapScene.map.tileHeight + 1) * MapScene.map.tileHeight;
      npc.setPosition(initX, initY);
      npc.setListener(SpriteLoader.loadScript(spriteName + "", npc));
      // The enemy is not added to the map here; its "main" script can do that through addToMap.
      npc.sendEvent("main");
      break;
    case 4:
      int tileX = x / MapScene.map.tileWidth;
      int tileY = y / MapScene.map.tileHeight;
      final Arrow arrowItem = new Arrow();
      initX = (tileX) * MapScene.map.tileWidth;
      initX = initX + (MapScene.map.tileWidth >> 1);
      initY = (tileY + 1) * MapScene.map.tileHeight;
      arrowItem.setPosition(initX, initY);
      arrowItem.setSprite(SpriteLoader.loadSprite("/arrow.sprite", "/arrow.png"));
      // setAction ignores directions the arrow sprite has no animation for.
      arrowItem.setAction(arrowDirection);
      MapScene.addArrow(arrowItem);
      break;

    }
  }

}

package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The hero's steps on the map: refused onto a blocking tile, made onto a free one. */
public class MapStepTest {

  @Test
  public void blockingTileRefusesAndFreeTileMoves() {
    Phone.init();
    MapScene scene = new MapScene();
    scene.initScene(true);
    MapScene.map = StatsBlock.load("/maptest/wall.map", scene, scene);
    Soldier hero = new Soldier(100);
    hero.setSprite(SpriteLoader.loadSprite("/maptest/hero.sprite", "/maptest/hero.png"));
    MapScene.soldiers = new Soldier[] {hero};
    MapScene.player = hero;
    // The hero needs a team slot for the scene's moves to apply to him.
    scene.addTeamSlot(1, 0);
    MapScene.placeActor(null, 1, 1);
    // A high speed so a step ends within the ten updates below.
    hero.setSpeed(4000, 4000);

    // A refused step keeps the target tile at 1 and never enters the walking mode 2.
    scene.moveRight(); // +x, onto the wall
    assertEquals(1, hero.getTargetTileX());
    assertTrue(MapScene.mode != 2);

    scene.moveLeft(); // -x, onto a free tile
    assertEquals(2, MapScene.mode);
    // Bounded to ten updates so a step that never ends fails the asserts.
    for (int i = 0; i < 10 && MapScene.mode == 2; i++)
      scene.updatePlayerMotion();
    assertEquals(0, hero.getTileX());
    assertEquals(1, hero.getTileY());
    // 8 is the centre of column 0 with 16 px tiles (0 * 16 + 8).
    assertEquals(8, hero.getX());

    // The wall map has a tile object at (0, 2) and none at (1, 2).
    assertTrue(scene.hasTileObject(0, 2));
    assertFalse(scene.hasTileObject(1, 2));
  }
}

/*
 * Loads a small test map through StatsBlock.load with no listeners, then checks its name, its size
 * and layer count, passability of single tiles, empty cells, an out-of-range cell and the script
 * bound to one cell.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A map file loads into its layers, its blocking tiles and its script cells. */
public class MapFileTest {

  @Test
  public void loadsLayersBlockingAndScripts() {
    StatsBlock map = StatsBlock.load("/maptest/small.map", null, null);
    assertEquals("small", map.name);
    assertEquals(4, map.getColumns());
    assertEquals(3, map.getRows());
    assertEquals(2, map.getLayerCount());
    assertTrue(map.getTile(0, 0, 0).isPassable());
    assertFalse(map.getTile(0, 2, 0).isPassable());
    assertNull(map.getTile(1, 0, 1));
    assertNotNull(map.getTile(1, 1, 1));
    // Index 4 is past both the 4 columns and the 3 rows, so the lookup lands off the map and
    // yields null.
    assertNull(map.getTile(0, 4, 0));
    assertEquals("/maptest/door.s", map.getScriptAt(1, 2).getScript());
    assertNull(map.getScriptAt(2, 1));
  }
}

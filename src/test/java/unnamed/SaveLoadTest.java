package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A game saved from the game menu's settings page (money, a label, an opened box, the bag, the
 * hero's place) comes back when the main menu's load page
 * loads its slot (SaveManager through the game's own key paths and BeginMidlet.advanceLoad).
 */
public class SaveLoadTest {
    static BeginMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        midlet = new BeginMidlet();
        Phone.start(midlet);
        // Answers the logo with no music, at most 30 presses, until the main menu is in front.
        for (int i = 0; i < 30 && !(GameView.firstActor() instanceof MainMenuScreen); i++) {
            ScreensTest.press(-7);
        }
        // The menu's "use the default name: yes" path starts a new game; fire takes the opening
        // scene on until it hands the map to the map's own script.
        BeginMidlet.stage = BeginMidlet.stageReady;
        midlet.handleEvent(1101, 0, 0, null);
        // Fire at most 80 times until a script name is set, that is until the map's script has the
        // map.
        for (int i = 0; i < 80 && ScriptManager2.currentScriptName == null; i++) {
            ScreensTest.press(-5);
        }
    }

    @AfterClass
    public static void quit() throws Exception {
        ScreensTest.quit();
    }

    @Test
    public void savedSlotLoadsBackAndAnEmptySlotLoadsNothing() throws Exception {
        Avatar.money = 1234;
        BoxLabelStore.setLabel(5, 77);
        BoxLabelStore.openBox(9);
        // A non-empty bag, so restoring the count is seen.
        int x = MapScene.player.tileX, y = MapScene.player.tileY, bag = Avatar.itemTotal;
        assertTrue(bag > 0);
        // The settings page of the game menu: fire on the empty first slot saves there.
        midlet.handleEvent(1701, 6, 0, null);
        for (int i = 0; i < 10 && !SaveManager.recordExists("game0"); i++) {
            ScreensTest.press(-5);
        }
        assertTrue(SaveManager.recordExists("game0"));

        // Each saved value is changed so the load below has something to restore.
        Avatar.money = 5;
        BoxLabelStore.setLabel(5, 0);
        BoxLabelStore.closeBox(9);
        MapScene.player.tileX = x + 4;
        Avatar.itemTotal = 0;
        // Slot "game2" was never saved: loading it changes nothing, money stays 5.
        new SaveManager().loadGame("game2");
        assertEquals(5, Avatar.money);

        // Back to the main menu, its load entry (1101 entry 1); fire loads the first slot.
        midlet.handleEvent(1002, 1, 0, null);
        midlet.handleEvent(1101, 1, 0, null);
        // Fire until loading starts, then up to 4 s for it to reach step 13.
        for (int i = 0; i < 10 && BeginMidlet.loadStep == 0; i++) {
            ScreensTest.press(-5);
        }
        for (int i = 0; i < 40 && BeginMidlet.loadStep < 13; i++) {
            Thread.sleep(100);
        }
        assertEquals(1234, Avatar.money);
        assertEquals(77, BoxLabelStore.getLabel(5));
        assertTrue(BoxLabelStore.isBoxOpen(9));
        assertEquals(bag, Avatar.itemTotal);
        assertEquals(x, MapScene.player.tileX);
        assertEquals(y, MapScene.player.tileY);
        assertTrue(GameView.firstActor() instanceof MapScene);
    }
}

package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game through BeginMidlet: the opening of /begin.s, the walk on the first map, and scripts
 * that wait at screen effects and at a scripted walk. The game thread runs the scripts; each mark
 * of a test script notes what it found at that moment.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpeningTest {
    static BeginMidlet midlet;
    /**
     * Written by the game thread through MARKER and read here after waitForMark.
     */
    static int marks;
    static Object[] front = new Object[4];
    static long[] time = new long[4];
    static int[] npcTile = new int[2];
    static boolean npcMoving;

    /**
     * Called at each mark of a test script: notes the front screen, the time and the state of NPC
     * 7 at that moment.
     */
    static final ScriptCallback MARKER = new ScriptCallback() {
        public void callApi(ApiArgs args, String method) {
            int n = args.nextInt();
            front[n] = GameView.firstActor();
            time[n] = System.currentTimeMillis();
            Effect npc = MapScene.findNpcById(7);
            if (npc != null) {
                npcTile[0] = npc.getTileX();
                npcTile[1] = npc.getTileY();
                npcMoving = npc.isMoving();
            }
            marks = n;
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        // scripts left waiting by an earlier game in this JVM
        if (ScriptManager2.scriptStack != null) {
            BeginMidlet.clearScriptCache(null);
        }
        midlet = new BeginMidlet();
        Phone.start(midlet);
    }

    @AfterClass
    public static void quit() throws Exception {
        Phone.stopGameThread();
    }

    /**
     * Held 100 ms so the game thread sees it, then 700 ms for the one-tile step to end.
     */
    static void press(int keyCode) throws InterruptedException {
        BeginMidlet.canvas.keyPressed(keyCode);
        Thread.sleep(100);
        BeginMidlet.canvas.keyReleased(keyCode);
        Thread.sleep(700);
    }

    /**
     * Up to 10 s (200 * 50 ms) for the script to reach mark n.
     */
    static void waitForMark(int n) throws InterruptedException {
        for (int i = 0; i < 200 && marks != n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, marks);
    }

    @Test
    public void aNewGameOpensOnTheFirstMapAndTheHeroWalksATileAtATime() throws Exception {
        // Cleared so the loop below waits for this game's map script, not one left from before.
        ScriptManager2.currentScriptName = null;
        midlet.handleEvent(1101, 0, 0, null);
        BeginMidlet.dialog.setString("Ann");
        BeginMidlet.dialog.commandAction(BeginMidlet.dialog.ok, BeginMidlet.dialog);
        assertEquals("start", MapScene.map.name);
        // The opening scene plays; each line of dialogue closes with the fire key, until the map's
        // own script gives the player the keys.
        long end = System.currentTimeMillis() + 60000;
        while (!"/map/start.s".equals(ScriptManager2.currentScriptName) && System.currentTimeMillis() < end) {
            if (GameView.firstActor() instanceof AdvicePanel) {
                press(-5);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals("/map/start.s", ScriptManager2.currentScriptName);
        assertEquals("Ann", ((Soldier) MapScene.player).name);
        assertEquals(10, MapScene.player.getTileX());
        assertEquals(3, MapScene.player.getTileY());
        press(-3); // left: the fence at column 9
        assertEquals(10, MapScene.player.getTileX());
        press(-4); // right: free ground
        assertEquals(11, MapScene.player.getTileX());
        assertEquals(3, MapScene.player.getTileY());
        // 11 * 16 + 8 = 184, the centre of column 11.
        assertEquals(11 * 16 + 8, MapScene.player.getX());
    }

    @Test
    public void bScriptWaitsAtTheWipeAndAtTheCue() throws Exception {
        marks = 0;
        SpriteLoader.loadScript("/opening/effects.s", MARKER).invoke("main");
        // The script waits at the wipe, so invoke returns before the first mark.
        assertEquals(0, marks);
        assertTrue(GameView.firstActor() instanceof ScreenWipe);
        waitForMark(1);
        assertTrue(front[1] instanceof MapScene);
        waitForMark(2);
        assertTrue(front[2] instanceof MapScene);
        // At least 900 ms pass between the two marks, so the script did wait at the cue.
        assertTrue(time[2] - time[1] >= 900);
    }

    @Test
    public void cScriptWaitsUntilTheNpcHasWalkedToItsTile() throws Exception {
        marks = 0;
        SpriteLoader.loadScript("/opening/walk.s", MARKER).invoke("main");
        assertEquals(0, marks);
        // invoke returns while the NPC is still at column 14; mark 3 comes only once it stands
        // still at (17, 7).
        assertEquals(14, MapScene.findNpcById(7).getTileX());
        waitForMark(3);
        assertEquals(17, npcTile[0]);
        assertEquals(7, npcTile[1]);
        assertFalse(npcMoving);
    }
}

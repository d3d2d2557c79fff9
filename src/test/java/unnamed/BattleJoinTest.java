package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import basic.BeginMidlet;

/**
 * Battles as the game runs them: a script starts one and waits, the player picks commands with the
 * keys (the game thread reads them), the map comes back and the script reads isWin.
 */
public class BattleJoinTest {
    static final int FIRE = -5, DOWN = -2, BACK = -7;
    /**
     * Written by the script callback on the game thread. -1 means no result yet.
     */
    static int result;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        Phone.start(new BeginMidlet());
    }

    /** Ends the game thread the way the game quits, so later tests start a fresh one. */
    @AfterClass
    public static void quit() throws Exception {
        Phone.stopGameThread();
    }

    /**
     * A new game's party, after the map is cleared as the way back to the main menu does, and
     * without a battle screen another test may have left in mid-fight.
     */
    @Before
    public void party() {
        MapScene.clearAll();
        BeginMidlet.battleScreen = null;
        BeginMidlet.getInstance().enterChapter("/battlejoin/party.s");
        result = -1;
    }

    /** Runs an entry of /battlejoin/fight.s; its result(won) lands in result. */
    static void fight(String entry) {
        SpriteLoader.loadScript("/battlejoin/fight.s", new ScriptCallback() {
            public void callApi(ApiArgs args, String method) {
                result = args.nextInt();
            }
        }).invoke(entry);
    }

    static void press(int key) throws InterruptedException {
        BeginMidlet.canvas.keyPressed(key);
        // The key is held long enough for the game thread to see it down, then up.
        Thread.sleep(250);
        BeginMidlet.canvas.keyReleased(key);
        Thread.sleep(100);
    }

    static Object get(BattleScreen b, String name) throws Exception {
        // The battle fields are private, so they are read through reflection.
        Field f = BattleScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(b);
    }

    /** True once the hero's command menu waits for keys. */
    static boolean commandTurn(BattleScreen b) throws Exception {
        // The menu waits only while the battle is the top actor in phase 3, sceneState is 0 and no
        // popup is running.
        return GameView.firstActor() == b && b.phase == 3 && ((Number) get(b, "sceneState")).intValue() == 0
                && BattleScreen.popupTimer <= 0;
    }

    /** Waits for the hero's command menu, or for the win (phase 6). */
    static void waitTurn(BattleScreen b) throws Exception {
        // Waits at most 300 x 50 ms, that is, 15 s.
        for (int i = 0; i < 300 && !commandTurn(b) && b.phase != 6; i++) {
            Thread.sleep(50);
        }
        assertTrue(commandTurn(b) || b.phase == 6);
    }

    @Test
    public void aChosenAttackHitsAndTheWonBattlePaysAndTellsTheWaitingScript() throws Exception {
        int money = Avatar.money;
        // the hero's hit roll (1..100 against accuracy 90 less the crawler's evasion 3) must not
        // miss the one attack the test checks
        MapScene.soldiers[0].accuracy = 103;
        fight("win");
        BattleScreen b = BeginMidlet.battleScreen;
        assertSame(b, GameView.firstActor());
        waitTurn(b);
        // This key sequence aims the attack at the second enemy. Afterwards only enemies[1] has
        // lost hp.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        for (int i = 0; i < 100 && b.phase == 3; i++) {
            Thread.sleep(50);
        }
        Target[] enemies = (Target[]) get(b, "enemies");
        assertTrue(enemies[1].hp < enemies[1].maxHp);
        assertEquals(enemies[0].maxHp, enemies[0].hp);
        for (int i = 0; i < 10 && b.phase != 6; i++) {
            waitTurn(b);
            if (b.phase == 6) {
                break;
            }
            press(FIRE);
            if (((Number) get(b, "sceneState")).intValue() == 3) {
                press(FIRE);
            }
            for (int j = 0; j < 100 && b.phase == 3; j++) {
                Thread.sleep(50);
            }
        }
        assertEquals(6, b.phase);
        // Both enemies pay 35 each, times the money multiple.
        assertEquals(money + 2 * 35 * NoteMenu.moneyMultiple, Avatar.money);
        // FIRE steps through the end-of-battle screens until the script's callback has set result.
        // At most 20 presses.
        for (int i = 0; i < 20 && result == -1; i++) {
            press(FIRE);
        }
        assertEquals(1, result);
        assertSame(BeginMidlet.mapScreen, GameView.firstActor());
    }

    @Test
    public void anEmptyPositionMakesNoEnemyAndAnEnemyWithNobodyToHitPassesItsTurn() throws Exception {
        Soldier hero = MapScene.soldiers[0];
        // hidden from the enemies (the hide item's effect), so the iron beast, which acts first,
        // has nobody to hit
        hero.enableHide();
        hero.accuracy = 105;
        fight("gap");
        BattleScreen b = BeginMidlet.battleScreen;
        waitTurn(b);
        Target[] enemies = (Target[]) get(b, "enemies");
        assertEquals(1, enemies.length);
        assertEquals(hero.maxHp, hero.hp);
        // the test ends the battle: the beast is left with 1 hp for the hero's sure hit
        enemies[0].hp = 1;
        press(FIRE);
        for (int i = 0; i < 20 && result == -1; i++) {
            press(FIRE);
        }
        assertEquals(1, result);
    }

    @Test
    public void anUnpaidReviveOfferRevivesNobodyAndTheBattleEndsLost() throws Exception {
        Soldier hero = MapScene.soldiers[0];
        fight("lose");
        BattleScreen b = BeginMidlet.battleScreen;
        NoteMenu note = BeginMidlet.smsScreen;
        // The hero attacks whenever the menu waits, for up to 30 s, until the party falls and the
        // revive offer comes up.
        for (int i = 0; i < 600 && GameView.firstActor() != note; i++) {
            if (commandTurn(b)) {
                press(FIRE);
            }
            Thread.sleep(50);
        }
        assertTrue(hero.dead);
        assertSame(note, GameView.firstActor());
        press(FIRE);
        for (int i = 0; i < 200 && note.getState() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, note.getState());
        // the "unpaid" cue (mode 2), then the offer's page again
        for (int i = 0; i < 100 && note.mode != 2; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 200 && note.mode != 1; i++) {
            Thread.sleep(50);
        }
        // BACK declines the offer. The battle returns in phase 7, lost.
        press(BACK);
        assertSame(b, GameView.firstActor());
        assertEquals(7, b.phase);
        assertTrue(hero.dead);
        for (int i = 0; i < 20 && result == -1; i++) {
            press(FIRE);
        }
        assertEquals(0, result);
        // A lost battle started with a first value of 1 ran /map/shinei/boshi/fuhuo.s.
        assertFalse(hero.dead);
    }
}

package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The events of the first and second map (/map/npc/events_*.s, /map/second.*), run as the game
 * runs them: the test stands in for the game thread (scripts go on at each reload) and answers
 * the dialogs the way the panels report.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
    /**
     * Shared by all tests of the class; the tests run in name order and each starts from the state
     * the previous one left.
     */
    static BeginMidlet midlet;
    static MapScene scene;

    /**
     * Phone.init comes before the MIDlet is built, and the game thread is ended before any frame
     * is driven here, so only this test advances the scripts.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        midlet = new BeginMidlet();
        // the test drives the frames itself: end the game thread
        Phone.stopGameThread();
        MapScene.clearParty();
        scene = BeginMidlet.mapScreen;
        scene.initScene(true);
        GameView.prepareScreen();
        GameView.moveActorToFront(scene);
        enterFirstMap();
    }

    @AfterClass
    public static void end() {
        GameView.prepareScreen();
    }

    /**
     * Scripts only go on at a reload; five reloads let a touched script reach its next dialog or
     * its end.
     */
    static void frames() {
        for (int i = 0; i < 5; i++)
            ScriptManager.getInstance().reload();
    }

    /** Runs the test's start script: the first map and its events, as on each entry. */
    static void enterFirstMap() {
        SpriteLoader.loadScript("/events/start.s", midlet).invoke("main");
        frames();
    }

    /** The map enemy with this id among the map's actors, or null. */
    static EnemyNpc beast(int id) {
        // The last match wins if two actors share the id; null once the enemy has left the map,
        // which the last test checks.
        EnemyNpc beast = null;
        for (int i = 0; i < MapScene.actors.length; i++)
            if (MapScene.actors[i] instanceof EnemyNpc && ((EnemyNpc) MapScene.actors[i]).getId() == id)
                beast = (EnemyNpc) MapScene.actors[i];
        return beast;
    }

    /** Closes the dialog in front (choosing row on a choice), then lets the scripts go on. */
    static void answer(int row) {
        // AdvicePanel and ChoiceScreen close with different event codes; a choice passes the
        // picked row as the third argument.
        BaseCanvas front = GameView.firstActor();
        if (front instanceof AdvicePanel)
            midlet.handleEvent(1301, 0, 0, null);
        else if (front instanceof ChoiceScreen)
            midlet.handleEvent(1401, 0, row, null);
        else
            fail("no dialog in front: " + front);
        // Without these frames the next dialog would not yet be in front for the next answer.
        frames();
    }

    /**
     * The hero walks one tile right from (x, y), into whatever stands there; the key is still
     * held when the front screen next reads the keys.
     */
    static void walkRight(int x, int y) {
        // Mode 1 is the one the map is in after a dialog closes (checked in the first test); the
        // key is ignored in other modes.
        MapScene.placeActor(null, x, y);
        MapScene.setMode(1);
        // Bit 16 is the right key (RIGHT in MenuShopTest).
        KeyState.pressedKeys = 1 << 16;
        scene.handleKeys();
        // The front screen ticks while the key is still held; only then is it released, so the
        // opened dialog does not read it.
        GameView.firstActor().tickWait();
        KeyState.pressedKeys = 0;
        frames();
    }

    /**
     * Label 20 set here is read by the later tests: the box test uses box 20 and the villager test
     * resets the label to 1.
     */
    @Test
    public void aTouchRunsTheNpcScriptWhoseChoiceLabelAndMoneyFollowTheScript() {
        Avatar.money = 200;
        walkRight(4, 10);
        assertTrue(GameView.firstActor() instanceof AdvicePanel);
        answer(0); // hello
        answer(0); // advice
        answer(0); // will you help?
        assertTrue(GameView.firstActor() instanceof ChoiceScreen);
        answer(1); // refuse
        answer(0); // pay 50
        // Refusing and then paying leaves label 20 at 2, and 200 - 50 = 150 money.
        assertEquals(2, BoxLabelStore.getLabel(20));
        assertEquals(150, Avatar.money);
        assertEquals(1, MapScene.mode);
        // With the label set, the same touch gives one line and returns to the map.
        walkRight(4, 10); // the label answers now: no choice, no money
        answer(0);
        assertSame(scene, GameView.firstActor());
        assertEquals(150, Avatar.money);
    }

    @Test
    public void bTheBoxGivesItsItemOnlyOnce() {
        // Counted relative to before, since the bag carries over from the earlier test.
        int before = Avatar.countItems(1);
        walkRight(8, 10);
        answer(0);
        assertEquals(before + 1, Avatar.countItems(1));
        assertTrue(BoxLabelStore.isBoxOpen(20));
        // The box is open now: the second touch shows no panel and gives nothing.
        walkRight(8, 10);
        assertFalse(GameView.firstActor() instanceof AdvicePanel);
        assertEquals(before + 1, Avatar.countItems(1));
    }

    @Test
    public void bbDelGoodsTakesFromAStackHoldingMore() {
        int before = Avatar.countItems(1);
        // The script's net effect on item 1 is +3.
        SpriteLoader.loadScript("/events/goods.s", midlet).invoke("main");
        assertEquals(before + 3, Avatar.countItems(1));
    }

    @Test
    public void cOnTheSecondMapAHurtZoneStepHurtsAndABeastStartsABattle() throws Exception {
        // the way east: a step onto the script tile loads the second map
        MapScene.placeActor(null, 25, 14);
        MapScene.setMode(1);
        scene.moveRight();
        // At most ten motion updates; mode 2 lasts while the step is under way.
        for (int i = 0; i < 10 && MapScene.mode == 2; i++)
            scene.updatePlayerMotion();
        frames();
        assertEquals("second", MapScene.map.name);
        assertEquals(1, MapScene.mode);

        // a step down into the red tiles: every member after the first loses 5 (MapScene.applyHurt)
        Soldier hero = MapScene.soldiers[MapScene.teamSlots[0][1]];
        Soldier second = MapScene.soldiers[MapScene.teamSlots[1][1]];
        int heroHp = hero.hp;
        int secondHp = second.hp;
        // Bit 14 is down: from (4, 7) the target tile is (4, 8).
        MapScene.placeActor(null, 4, 7);
        KeyState.pressedKeys = 1 << 14;
        scene.handleKeys();
        KeyState.pressedKeys = 0;
        assertEquals(8, MapScene.player.getTargetTileY());
        // The hurt is applied on the step's key alone, before any motion update.
        assertEquals(secondHp - 5, second.hp);
        assertEquals(heroHp, hero.hp);

        // the beast (map enemy 22 at 6,18) comes to the hero standing next to it: a battle starts
        MapScene.placeActor(null, 6, 17);
        MapScene.setMode(1);
        EnemyNpc beast = beast(22);
        // Bounded to ten animations so a beast that never comes fails the assert, not the run.
        for (int i = 0; i < 10 && !(GameView.firstActor() instanceof BattleScreen); i++)
            beast.animate();
        assertTrue(GameView.firstActor() instanceof BattleScreen);
        // the battle loads the beast's enemies (1 and 2), whatever the map
        BattleScreen battle = (BattleScreen) GameView.firstActor();
        // Four updates are enough for the battle to load its enemies.
        for (int i = 0; i < 4; i++)
            battle.update();
        // enemyCount is private; reflection reads it.
        Field count = BattleScreen.class.getDeclaredField("enemyCount");
        count.setAccessible(true);
        assertEquals(2, count.getInt(battle));
    }

    @Test
    public void dTheVillagerDrivesTheBeastAwayForGood() throws Exception {
        // Label 1 makes the villager offer to drive the beast away.
        BoxLabelStore.setLabel(20, 1); // he was helped
        // Re-entering runs the map script again, so the beast is placed according to the label.
        enterFirstMap();
        assertNotNull(beast(21));
        walkRight(4, 10);
        answer(0); // drive them away?
        answer(0); // yes
        answer(0); // they won't come back
        assertNull(beast(21));
        enterFirstMap(); // the map's script runs again on each entry
        assertNull(beast(21));
    }
}

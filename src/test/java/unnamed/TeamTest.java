package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The team on the first map (/map/npc/team_*.s): Mary joins and follows, the hero boards the
 * tank and gets out, gear is upgraded on the game menu's page, towed tanks are cut loose, script
 * calls change a team with a wreck in tow. The test stands in for the game thread (scripts go on
 * at each reload, the menu gets its frames).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {
    private static final int OK = 393280, RIGHT = 65664, DOWN = 16896;
    /**
     * Static and set once in start(); the tests run in name order and each goes on from the team,
     * map and money the previous one left.
     */
    static BeginMidlet midlet;
    static MapScene scene;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        midlet = new BeginMidlet();
        // the test drives the frames itself: end the game thread
        Phone.stopGameThread();
        MapScene.clearAll();
        MapScene.clearParty();
        scene = BeginMidlet.mapScreen;
        scene.initScene(true);
        GameView.prepareScreen();
        GameView.moveActorToFront(scene);
        SpriteLoader.loadScript("/team/start.s", midlet).invoke("main");
        // Lets the start script run on after main before the first test.
        frames();
    }

    static void frames() {
        // A fixed five reloads per call; a script that needs more before its next wait is still
        // running when the caller asserts.
        for (int i = 0; i < 5; i++)
            ScriptManager.getInstance().reload();
    }

    /** Closes the dialog in front (choosing row on a choice), then lets the scripts go on. */
    static void answer(int row) {
        // Event 1401 carries the chosen row for a choice; 1301 closes any other dialog.
        if (GameView.firstActor() instanceof ChoiceScreen)
            midlet.handleEvent(1401, 0, row, null);
        else
            midlet.handleEvent(1301, 0, 0, null);
        frames();
    }

    /** The hero takes one step (a MapScene move) and the map runs until he and the team arrive. */
    static void step(int dir) {
        // Mode 1 starts the move; while mode is 2 the hero's motion is advanced each update, and
        // 20 updates bound the time the hero and followers get to arrive.
        MapScene.setMode(1);
        if (dir == 0) scene.moveRight(); else scene.moveDown();
        for (int i = 0; i < 20; i++) {
            if (MapScene.mode == 2) scene.updatePlayerMotion();
            scene.update();
        }
    }

    @Test
    public void aMaryJoinsFollowsBoardsTheTankAndGetsOut() {
        step(0); // right, into Mary: her touch script
        answer(0);
        answer(0); // "Join us"
        answer(0);
        // Each team slot is [kind, index]: kind 1 indexes soldiers, kind 0 indexes tanks.
        assertEquals(2, MapScene.teamSlots.length);
        Soldier mary = MapScene.soldiers[MapScene.teamSlots[1][1]];
        assertEquals(102, mary.typeId);
        assertEquals(1, MapScene.teamSlots[1][0]);

        step(1); // down: Mary walks after the hero
        step(1);
        assertEquals(3, mary.getTileX());
        assertTrue(mary.getTileY() > 18);

        Soldier hero = MapScene.soldiers[0];
        // The hero is put on the tank's tile (8,20) so upCar can board it.
        MapScene.placeActor(null, 8, 20); // on the tank
        // Boarding turns slot 0 into the tank (kind 0), makes the tank the player and hides the
        // hero; driver index 0 is the hero.
        MapScene.upCar(0);
        Tank tank = MapScene.tanks[MapScene.teamSlots[0][1]];
        assertEquals(0, MapScene.teamSlots[0][0]);
        assertEquals(0, tank.getDriverIndex());
        assertSame(tank, MapScene.player);
        assertFalse(hero.visible);

        step(1); // the party moves as the tank
        assertEquals(21, tank.getTileY());
        // Getting out restores slot 0 to the hero, who stands on the tank's tile y 21 and becomes
        // visible; the tank is left driverless (-1).
        MapScene.downCar(0);
        assertEquals(1, MapScene.teamSlots[0][0]);
        assertSame(hero, MapScene.player);
        assertTrue(hero.visible);
        assertEquals(-1, tank.getDriverIndex());
        assertEquals(21, hero.getTileY());
    }

    @Test
    public void bAnUpgradeTakesItsCostAndStopsAtTheHighestLevel() {
        Avatar.money = 1000;
        midlet.handleEvent(1701, 0, 0, null); // the game menu, as its map key opens it
        ShopMenu menu = BeginMidlet.shopScreen;
        // The menu gets frames before any key is read.
        for (int i = 0; i < 5; i++)
            menu.tickWait();
        press(menu, RIGHT);
        press(menu, RIGHT);
        press(menu, OK); // the gear entry: pick a member
        menu.tickWait();
        press(menu, DOWN);
        press(menu, OK); // Mary
        // Set directly instead of waiting for the page's slide-in.
        ShopMenu.currentMode = 3; // the page after its slide-in
        BattleEffect pistol = MapScene.soldiers[1].getWeapons()[0];
        assertEquals(0, pistol.level);

        press(menu, OK); // her weapon: the upgrade panel at level 1
        press(menu, OK);
        press(menu, OK); // confirmed
        pistol = MapScene.soldiers[1].getWeapons()[0];
        assertEquals(1, pistol.level);
        assertEquals(1000 - 10, Avatar.money); // a tenth of the price 100

        press(menu, OK);
        // Ten presses overshoot on purpose; the target level is held at 9.
        for (int i = 0; i < 10; i++)
            press(menu, RIGHT); // the target level stops at 9
        press(menu, OK);
        press(menu, OK);
        pistol = MapScene.soldiers[1].getWeapons()[0];
        assertEquals(9, pistol.level);
        // Levels 2 to 9 cost 10 times the level each: 10 * 44 = 440, so 990 - 440 = 550.
        assertEquals(990 - 10 * (2 + 3 + 4 + 5 + 6 + 7 + 8 + 9), Avatar.money);

        // At level 9 a further confirm changes neither the level nor the money.
        press(menu, OK);
        press(menu, OK);
        press(menu, OK);
        assertEquals(9, MapScene.soldiers[1].getWeapons()[0].level);
        assertEquals(550, Avatar.money);
        midlet.handleEvent(1201, 0, 0, null);
    }

    @Test
    public void cAWreckIsTowedAndCutTowDropsIt() {
        Tank tank = MapScene.tanks[0];
        // A hit far above any health wrecks the tank and sets disabled.
        tank.receiveHit(100000, null); // wrecked
        assertTrue(tank.disabled);
        // The tank ended test a on tile (8,21); from (7,21) one step right walks onto it.
        MapScene.placeActor(null, 7, 21);
        step(0); // onto the wreck: the towing choice
        scene.onResult(0); // "tow"
        // The towed wreck joins as the last slot, as a tank (kind 0).
        assertEquals(0, MapScene.teamSlots[MapScene.teamSlots.length - 1][0]);
        assertTrue(tank.inTeam);

        MapScene.cutTow();
        // After cutTow no slot holds a tank without a driver.
        for (int i = 0; i < MapScene.teamSlots.length; i++)
            assertFalse(MapScene.teamSlots[i][0] == 0 && MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() == -1);
        assertFalse(tank.inTeam);
    }

    @Test
    public void dScriptsRefillRestoreDeleteAndParkOnATeamWithAWreckInTow() {
        Tank tank = MapScene.tanks[0];
        MapScene.placeActor(null, 7, 21);
        step(0);
        scene.onResult(0); // the wreck in tow: hero, Mary, the driverless tank
        Soldier hero = MapScene.soldiers[0];
        Soldier mary = MapScene.soldiers[1];
        // Set to 1 so the refill to maxHp is visible.
        mary.hp = 1;
        ApiArgs calls = SpriteLoader.loadScript("/team/calls.s", midlet);
        calls.invoke("hp");
        assertEquals(mary.maxHp, mary.hp);

        tank.getWeapons()[3].state = 2; // locked; slot 1 is empty
        calls.invoke("sx");
        assertEquals(0, tank.getWeapons()[3].state);

        calls.invoke("del"); // Mary in the middle slot, then the wreck
        assertEquals(1, MapScene.teamSlots.length);
        assertSame(hero, MapScene.soldiers[MapScene.teamSlots[0][1]]);
        // Removing the last tank leaves tanks null, not an empty array.
        assertNull(MapScene.tanks);

        calls.invoke("park"); // the only member waits
        // With its only member parked the team is null.
        assertNull(MapScene.teamSlots);
        calls.invoke("back");
        assertSame(hero, MapScene.player);
        assertEquals(1, MapScene.teamSlots.length);
    }

    private static void press(ShopMenu menu, int key) {
        KeyState.pressedKeys = key;
        menu.update();
    }
}

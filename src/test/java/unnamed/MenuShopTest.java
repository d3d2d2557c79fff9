package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game menu and the shop as a player reaches them on the first map: the menu key on the map,
 * the shopkeeper's script (/map/npc/menu_shop.s) and /data/shop.db. The test runs the frames of
 * the game loop itself (update, then paint) and holds each key for a few of them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuShopTest {
    // key bits (KeyState): the left soft key opens the menu, fire is OK, the right soft key is back
    private static final int MENU = 0x40000, OK = 0x20000, BACK = 0x80000;
    /**
     * Bits 14 to 16 are down, left and right, the same bits EventsTest uses.
     */
    private static final int DOWN = 1 << 14, LEFT = 1 << 15, RIGHT = 1 << 16;
    static BeginMidlet midlet;
    static GameView view;
    static Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        // An off-screen 240 x 320 image gives paint() a Graphics without a window.
        g = Image.createImage(240, 320).getGraphics();
        midlet = new BeginMidlet();
        // Read before stopGameThread, which sets BeginMidlet.canvas to null.
        view = BeginMidlet.canvas;
        // the test runs the frames: end the game thread
        Phone.stopGameThread();
        // Starts from an empty bag so the item counts below hold whatever ran before.
        Avatar.resetBag();
        midlet.enterChapter("/menu/start.s");
        frames(5);
    }

    /** Later tests start with an empty bag. */
    @AfterClass
    public static void end() {
        Avatar.resetBag();
    }

    /**
     * Update then paint, the order of a frame of the game loop.
     */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.updateActors();
            view.paint(g);
        }
    }

    /**
     * The key is held for six frames, then only bit 0 is set for twenty more before the next key.
     */
    static void key(int bit) {
        KeyState.pressedKeys = bit;
        frames(6);
        KeyState.pressedKeys = 1;
        frames(20);
    }

    @Test
    public void aAKitHealsAMemberAndAPistolRaisesHisAttack() {
        Soldier hero = MapScene.soldiers[0];
        // Set to 100 so the kit's heal shows: 100 becomes 200.
        hero.hp = 100;
        key(MENU);
        assertSame(BeginMidlet.shopScreen, GameView.firstActor());
        key(RIGHT);
        key(OK); // the items page
        key(OK);
        key(OK); // use the first-aid kit
        key(OK); // on the hero
        assertEquals(200, hero.hp);
        // Three kits before the use, two after.
        assertEquals(2, Avatar.countItems(1));

        key(BACK);
        key(BACK);
        key(RIGHT);
        key(RIGHT);
        key(OK); // the equipment page: pick a member
        key(OK);
        key(OK); // his weapon slot
        key(OK); // equip
        key(OK); // the pistol
        // The pistol raises attack from 30 to 42, and taking it off gives 30 back and returns it
        // to the bag.
        assertEquals(42, hero.attack);
        assertEquals(0, Avatar.countItems(2));
        key(OK);
        key(DOWN);
        key(OK); // take it off
        assertEquals(30, hero.attack);
        assertEquals(1, Avatar.countItems(2));

        // Three backs close the menu; the hero has not moved from (4, 30).
        for (int i = 0; i < 3; i++)
            key(BACK);
        assertSame(BeginMidlet.mapScreen, GameView.firstActor());
        assertTrue(BeginMidlet.mapScreen.visible);
        assertEquals(4, MapScene.player.getTileX());
        assertEquals(30, MapScene.player.getTileY());
    }

    @Test
    public void bTheShopSellsAtTheDiscountRefusesWhatMoneyCannotPayAndBuysBack() {
        Avatar.money = 300;
        // The discount is taken when the list opens: resetting it to 100 afterwards still charges
        // 50 * 80 % = 40, so 300 becomes 260.
        NoteMenu.discount = 80;
        key(RIGHT); // into the shopkeeper
        key(OK); // "buy items"
        NoteMenu.discount = 100;
        key(DOWN);
        key(OK);
        key(OK); // one first-aid kit, 50 at 80 %
        assertEquals(260, Avatar.money);
        assertEquals(3, Avatar.countItems(1));

        key(DOWN);
        key(RIGHT);
        // 3 * 96 = 288 exceeds 260: nothing is bought and the money offer opens instead.
        key(RIGHT); // three suits, 3 * 96
        key(OK);
        key(OK);
        assertEquals(260, Avatar.money);
        assertEquals(0, Avatar.countItems(17));
        assertTrue(GameView.firstActor() instanceof NoteMenu); // the offer of money by SMS
        key(BACK);
        assertSame(BeginMidlet.shopScreen, GameView.firstActor());
        key(BACK);
        assertSame(BeginMidlet.mapScreen, GameView.firstActor());

        key(RIGHT);
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(OK); // "sell"
        key(LEFT);
        key(LEFT); // one of the three kits
        key(OK);
        key(OK);
        // 50 / 2 = 25, so 260 becomes 285.
        assertEquals(285, Avatar.money); // half of 50, the price of the stack's first kit
        assertEquals(2, Avatar.countItems(1));
        key(RIGHT);
        key(RIGHT); // the whole stack
        key(OK);
        key(OK); // the pistol after it moves down into the first slot
        // The remaining two kits sell for 2 * 25 = 50 (335); the pistol is then the only item, in
        // slot 0.
        assertEquals(335, Avatar.money);
        assertEquals(1, Avatar.itemTotal);
        assertEquals(2, Avatar.items[0].id);
        key(BACK);
        assertSame(BeginMidlet.mapScreen, GameView.firstActor());
    }

    @Test
    public void cAmmoBoughtForTheTankRefillsItsMainGun() {
        // Next to the shopkeeper, and in the tank so the tank bag and its gun apply.
        MapScene.placeActor(null, 3, 30);
        MapScene.upCar(0); // the hero boards the tank
        BattleEffect gun = ((Tank) MapScene.player).getWeapons()[0];
        // The gun's stats[1] is emptied so the refill shows as 20.
        gun.getStats()[1] = 0;
        Avatar.money = 160;
        key(RIGHT);
        key(RIGHT); // into the shopkeeper
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(OK); // "buy tank items"
        key(DOWN);
        key(DOWN);
        key(RIGHT);
        key(OK);
        key(OK); // two ammo boxes
        // Two boxes cost 160 - 40 = 120, 60 each.
        assertEquals(40, Avatar.money);
        assertEquals(2, Avatar.countTankItems(2));
        key(BACK);

        key(MENU);
        key(RIGHT);
        key(OK); // the items page
        key(RIGHT); // the tank bag
        key(OK);
        key(OK); // use the ammo box
        key(OK); // on the tank
        assertEquals(20, gun.getStats()[1]);
        assertEquals(1, Avatar.countTankItems(2));

        gun.getStats()[1] = 0;
        // After a use the first key is only waited for, so one extra OK comes before the next use.
        key(OK); // the first key after a use is only waited for
        key(OK);
        key(OK); // use the second box
        key(DOWN); // stays on the only tank
        key(OK);
        assertEquals(20, gun.getStats()[1]);
        assertEquals(0, Avatar.tankItemTotal);
    }
}

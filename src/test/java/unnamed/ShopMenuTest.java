package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The menu rules the game-menu and shop pages rest on, driven through update() with key bits. */
public class ShopMenuTest {
    private static final int BACK = 524288, OK = 393280, LEFT = 32800, RIGHT = 65664;

    @Test
    public void backReturnsToThePageEachModeCameFrom() {
        ShopMenu menu = menu();
        ShopMenu.currentMode = 2;
        ShopMenu.pushMode(5);
        ShopMenu.pushMode(9);
        press(menu, BACK);
        assertEquals(5, ShopMenu.currentMode);
        press(menu, BACK);
        assertEquals(2, ShopMenu.currentMode);
        assertEquals(-1, ShopMenu.modeStackTop);
    }

    @Test
    public void buyingTakesThePriceAndPutsTheItemsInTheBag() throws Exception {
        ShopMenu menu = menu();
        Avatar.money = 1000;
        // row 0 of a buy list is the money-exchange row, so the good is on row 1
        shop(menu, 0, new Item[] {potion(1, 5, 0), potion(7, 30, 10)}, null);
        set(menu, "fadeCounter", Integer.valueOf(1));
        press(menu, RIGHT);
        press(menu, RIGHT);
        press(menu, OK);
        press(menu, OK);
        assertEquals(910, Avatar.money);
        assertEquals(3, Avatar.countItems(7));
    }

    @Test
    public void sellingTakesTheItemsAndPaysTheirPrice() throws Exception {
        ShopMenu menu = menu();
        Avatar.money = 100;
        ItemData potion = potion(7, 30, 10);
        Avatar.addItem(potion);
        Avatar.addItem(potion);
        Avatar.addItem(potion);
        shop(menu, 1, new Item[] {potion}, new int[] {3});
        press(menu, LEFT);
        press(menu, OK);
        press(menu, OK);
        assertEquals(120, Avatar.money);
        assertEquals(1, Avatar.countItems(7));
    }

    private static ShopMenu menu() {
        Phone.init();
        Avatar.resetBag();
        ShopMenu menu = new ShopMenu();
        menu.resetGameState();
        return menu;
    }

    private static void shop(ShopMenu menu, int sell, Item[] goods, int[] counts) throws Exception {
        set(menu, "loadResult", Integer.valueOf(sell));
        set(menu, "items", goods);
        set(menu, "itemCounts", counts);
        ShopMenu.currentMode = 10;
    }

    private static ItemData potion(int id, int price, int sellPrice) {
        ItemData item = new ItemData(id);
        item.name = "potion";
        item.price = price;
        item.sellPrice = sellPrice;
        return item;
    }

    private static void press(ShopMenu menu, int key) {
        KeyState.pressedKeys = key;
        menu.update();
    }

    private static void set(ShopMenu menu, String name, Object value) throws Exception {
        Field f = ShopMenu.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(menu, value);
    }
}

package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The mode stack the game-menu and shop pages rest on, driven through update() with key bits;
 * buying and selling are tested through the game in MenuShopTest.
 */
public class ShopMenuTest {
    /**
     * 524288 is 1 << 19, a single key bit.
     */
    private static final int BACK = 524288;

    @Test
    public void backReturnsToThePageEachModeCameFrom() {
        ShopMenu menu = menu();
        // The mode stack and current mode are static, so they are set here directly; each push
        // saves the mode it leaves.
        ShopMenu.currentMode = 2;
        ShopMenu.pushMode(5);
        ShopMenu.pushMode(9);
        press(menu, BACK);
        assertEquals(5, ShopMenu.currentMode);
        press(menu, BACK);
        assertEquals(2, ShopMenu.currentMode);
        // -1 means the stack is empty after both pops.
        assertEquals(-1, ShopMenu.modeStackTop);
    }

    private static ShopMenu menu() {
        Phone.init();
        Avatar.resetBag();
        ShopMenu menu = new ShopMenu();
        menu.resetGameState();
        return menu;
    }

    private static void press(ShopMenu menu, int key) {
        KeyState.pressedKeys = key;
        menu.update();
    }
}

package unnamed;

import basic.BeginMidlet;

public class ShopMenu extends BaseScreen {
    private byte phase;
    private byte animState;
    private byte idleState = 0;
    private short scrollX;
    private short bar2Height;
    private short barFill;
    private short cursorOffset;
    private short panelHeight = 220;
    private short panelWidth2 = 208;
    private short animFrame;
    private boolean actionPending;
    private int selectedIndex;
    private int selectedIndex2;
    private boolean animating;
    private boolean itemUsed;
    public final int menuLeft;
    public final int menuTop;
    public final int menuWidth;
    public final int menuHeight;
    public final int titleX;
    public final int titleY;
    public final int listX;
    public final int listY;
    public final int listWidth;
    public final int listHeight;
    public final int rowSpacing;
    public final int iconSize;
    public final int cursorX;
    public final int cursorY;
    public final int infoX;
    public final int infoY;
    public final int infoWidth;
    public final int infoHeight;
    public final int footerY;
    public static int currentMode;
    private int menuMode;
    private int frameDelay;
    private boolean blinkOn;
    private boolean dirty2;
    private boolean active;
    private int scrollIndex;
    private int factoryCount;
    private boolean inBattleList;
    private int confirmIndex;
    private Item[] items;
    private int[] itemCounts;
    private short cannonCount;
    public short pageCount;
    public short pageTotal;
    public short pageIndex;
    TextLayout textPager;
    private int textX2;
    private int textY2;
    private int arrowTickX;
    private int arrowTickY;
    private String[] itemNames2;
    private boolean goingBack;
    private int firstVisible;
    private int cellCount;
    private final int rowHeight;
    private boolean inItemBar;
    private int choiceIndex;
    private boolean canUseItem;
    private boolean messagePending;
    private int itemPage;
    public boolean dirty;
    public static boolean dirtyFlag;
    // Stack of previous modes, used by pushMode/popMode
    public static int[] modeStack;
    public static int modeStackTop;
    private int messageTimer;
    private Weapon[] currentUnits;
    private Weapon[] weaponList;
    private int listOffset;
    private int confirmPage;
    private byte pageMax;
    public static int listTop;
    public static int firstSlot;
    public static int entryCount = 0;
    public static int listVisible;
    private int dialogIndex;
    private String[][] archiveTexts;
    private String[] menuLabels;
    private boolean redrawMenu;
    private boolean dialogOpen;
    private int dialogLevel;
    private ItemData currentItem;
    private int factoryRows;
    private IconPanel leftIcons;
    private short healAmount;
    private short holdDelayB;
    private int animCounter;
    private String statusMessage;
    public static short funds;
    public boolean confirmRequested;
    private short fundsDelta;
    private Tank[] armorSlots;

    private void loadItemsByType(int type, int id) {
        int dbType = 0;
        short[] ids = null;
        short[] records = null;
        int dbIndex = 0;

        // Type 1001 reads the role table (kind 0, size from table 1); type 1002 reads the
        // character item table (kind 2, size from table 0).
        if (type == 1001) {
            ItemData.openRoleDb();
            dbType = 0;
            ids = (short[]) ItemData.roleDb.getColumn(6);
            records = (short[]) ItemData.roleDb.getColumn(0);
            dbIndex = 1;
        } else if (type == 1002) {
            ItemData.openCharItemDb();
            dbType = 2;
            ids = (short[]) ItemData.charItemDb.getColumn(5);
            records = (short[]) ItemData.charItemDb.getColumn(0);
            dbIndex = 0;
        }

        items = null;
        items = new Item[ItemData.getDbSize(dbIndex)];
        int count = 0;
        Object temp = null;

        // Only types 1001 and 1002 set ids and records; any other type leaves them null and this
        // loop cannot run.
        for (int i = 0; i < records.length; i++) {
            if (ids[i] == id) {
                ItemData item = new ItemData(records[i]);
                item.kind = dbType;
                item.load();
                items[count] = item;
                count++;
            }
        }

        // trim array to actual size
        Item[] oldItems = items;
        items = new Item[count];
        System.arraycopy(oldItems, 0, items, 0, count);

        // Both tables are closed whichever type was opened, so this runs the same for 1001 and
        // 1002.
        ItemData.closeDb(0);
        ItemData.closeDb(1);
    }

    /**
     * Builds one list with the non-empty human items first and the non-empty tank items after
     * them, keeping each item's count at the same index in itemCounts.
     */
    private void buildTargetList() {
        items = null;
        itemCounts = null;
        items = new Item[Math.max(Actor.humanItems.length, Actor.tankItems.length)];
        itemCounts = new int[Math.max(Actor.humanItemCounts.length, Actor.tankItemCounts.length)];
        int n = 0;
        for (int i = 0; i < Actor.humanItems.length; i++) {
            if ((Actor.humanItems[i] != null) && ((Actor.humanItems[i]).id != 0)) {
                items[n] = Actor.humanItems[i];
                itemCounts[n] = Actor.humanItemCounts[i];
                n++;
            }
        }
        // Human entries are copied out here so that the second pass can reuse the front of items
        // and itemCounts as scratch space.
        Item tmpItem[] = new Item[n];
        int tmpCount[] = new int[n];
        System.arraycopy(items, 0, tmpItem, 0, n);
        System.arraycopy(itemCounts, 0, tmpCount, 0, n);
        for (int i = 0; i < Actor.tankItems.length; i++) {
            if ((Actor.tankItems[i] != null) && ((Actor.tankItems[i]).id != 0)) {
                // n keeps counting on from the human total, so n - tmpItem.length restarts at 0
                // for the first tank entry. For example, with 3 human items, the first tank item
                // goes to index 0 and n becomes 4.
                items[n - tmpItem.length] = Actor.tankItems[i];
                itemCounts[n - tmpCount.length] = Actor.tankItemCounts[i];
                n++;
            }
        }
        // p and q are the number of tank entries. Both arrays were sized to the larger source
        // table, so neither pass can run past the end.
        int p = n - tmpItem.length;
        int q = n - tmpCount.length;
        Item[] tmpItem2 = new Item[p];
        int[] tmpCount2 = new int[q];
        System.arraycopy(items, 0, tmpItem2, 0, p);
        System.arraycopy(itemCounts, 0, tmpCount2, 0, q);
        // The final arrays are exactly n long: human entries come first at index 0, and tank
        // entries start at tmpItem.length.
        items = new Item[n];
        System.arraycopy(tmpItem, 0, items, 0, tmpItem.length);
        System.arraycopy(tmpItem2, 0, items, tmpItem.length, tmpItem2.length);
        itemCounts = new int[n];
        System.arraycopy(tmpCount, 0, itemCounts, 0, tmpCount.length);
        System.arraycopy(tmpCount2, 0, itemCounts, tmpCount.length, tmpCount2.length);
        System.out.println("             " + items.length);
    }


    private void handleScrollInput() {
        if (!KeyInput.consumePressed(32800) && !KeyInput.consumePressed(65664)) {
            if (KeyInput.consumePressed(524288)) {
                resetState();
                popMode();
                return;
            }
            // When there are more entries than visible rows, the cursor moves down until the last
            // visible row, and then the window scrolls. It stops once the window's first slot
            // reaches entryCount - listVisible. When everything fits on screen, only the cursor
            // moves.
            if (KeyInput.consumePressed(16896)) {
                if (listVisible < entryCount) {
                    if (listTop < (listVisible - 1)) {
                        listTop++;
                    } else if (firstSlot < (entryCount - listVisible)) {
                        firstSlot++;
                    }
                } else if (listTop < (entryCount - 1)) {
                    listTop++;
                }
                // Resetting these two counters after every cursor move stops a value from the
                // previous row from carrying over to the new one.
                holdDelayB = 0;
                healAmount = 0;
                enableFlags();
            } else if (KeyInput.consumePressed(8200)) {
                if (listTop > 0) {
                    listTop--;
                } else if (firstSlot > 0) {
                    firstSlot--;
                }
                holdDelayB = 0;
                healAmount = 0;
                enableFlags();
            }
        }
    }


    private void handleMenuInput() {
        if (dialogOpen) {
            handleTargetMenuInput();
            return;
        }

        // These two keys page between the sections, which range from 0 to pageMax - 1. While
        // confirmRequested is set, they only force page 0.
        if (KeyInput.consumePressed(32800)) {
            if (confirmRequested) {
                confirmPage = 0;
            } else {
                if (confirmPage > 0) confirmPage--;
                // Entering page 2 always restarts the text at its first line.
                if (confirmPage == 2) pageIndex = 0;
                dirty = true;
                dialogIndex = 0;
                redrawMenu = true;
                enableFlags();
            }
            return;
        } else if (KeyInput.consumePressed(65664)) {
            if (confirmRequested) {
                confirmPage = 0;
            } else {
                if (confirmPage < pageMax - 1) confirmPage++;
                if (confirmPage == 2) pageIndex = 0;
                dirty = true;
                dialogIndex = 0;
                redrawMenu = true;
                enableFlags();
            }
        } else if (KeyInput.consumePressed(524288)) {
            // State is reset before leaving, whichever way the screen exits.
            resetState();
            if (confirmRequested) {
                GameFlow.changeState(1002, 0, 0, null);
                confirmRequested = false;
            } else {
                popMode();
            }
            return;
        }

        // Page 0 is the main list, page 1 is settings and page 2 is the scrolling text. Any other
        // value reads no keys beyond the paging keys above.
        switch (confirmPage) {
            case 0:
                handleMainMenuInput();
                break;
            case 1:
                redrawMenu = true;
                handleSettingsInput();
                break;
            case 2:
                handleConfirmInput();
                break;
        }
    }

    private void updateMode() {
        if (textPager == null) textPager = new TextLayout();
        textX2 = panelWidth2 - 20;
        textY2 = panelHeight - 60;
        // The text box is 20 pixels narrower and 60 pixels shorter than the panel. With the
        // defaults of 208 and 220, that is 188 by 160.
        pageCount = (short) textPager.layoutText(helpText, textX2, textY2, 0, 0);
        pageTotal = (short) textPager.getLineCount();
        pageIndex = 0;
    }

    private void handleMainMenuInput() {
        if (KeyInput.consumePressed(16896)) {
            if (dialogIndex < 2) dialogIndex++;
            dirtyFlag = true;
            dirty = true;
        } else if (KeyInput.consumePressed(8200)) {
            if (dialogIndex > 0) dialogIndex--;
            dirtyFlag = true;
            dirty = true;
        } else if (KeyInput.consumePressed(393280)) {
            // In confirm mode, a slot with an empty first text line only shows a message and
            // nothing is loaded.
            if (confirmRequested) {
                if (archiveTexts[dialogIndex][0] != null) {
                    pendingStep = 3;
                    BeginMidlet.loadStep = 0;
                    resetState();
                    GameFlow.changeState(1801, dialogIndex, 0, null);
                    dialogOpen = false;
                    dirtyFlag = true;
                } else {
                    statusMessage = "没有存档";
                    messagePending = true;
                }
                return;
            }
            // A slot that already holds text opens the two-choice dialog; an empty slot goes
            // straight to handleUseMenu.
            if (archiveTexts[dialogIndex][0] != null) {
                dialogOpen = true;
                dirty = true;
                dialogLevel = 0;
            } else {
                handleUseMenu();
                dirty = true;
                resetState();
            }
        }
    }

    private void handleTargetMenuInput() {
        if (KeyInput.consumePressed(16896) || KeyInput.consumePressed(8200)) {
            // There are only two choices, so both direction keys toggle between 0 and 1.
            dialogLevel = dialogLevel == 0 ? 1 : 0;
        } else if (KeyInput.consumePressed(393280)) {
            switch (dialogLevel) {
                case 0:
                    handleUseMenu();
                    break;
                case 1:
                    // pendingStep and loadStep are set before changeState so that the new state
                    // starts from its first load step.
                    pendingStep = 3;
                    BeginMidlet.loadStep = 0;
                    GameFlow.changeState(1801, dialogIndex, 0, null);
                    break;
            }
            dirty = true;
            resetState();
            dialogOpen = false;
            dirtyFlag = true;
        } else if (KeyInput.consumePressed(524288)) {
            dialogOpen = false;
            dirtyFlag = true;
            enableFlags();
        }
    }

    private void handleSettingsInput() {
        if (KeyInput.consumePressed(8200)) {
            if (dialogIndex > 0) dialogIndex--;
        } else if (KeyInput.consumePressed(16896)) {
            if (dialogIndex < menuLabels.length - 1) dialogIndex++;
        } else if (KeyInput.consumePressed(393280)) {
            // Each settings row sets a fixed volume, from 100 down to 0. A row past 3 shows the
            // saved message without changing anything.
            switch (dialogIndex) {
                case 0:
                    MusicPlayer.setVolume(100);
                    break;
                case 1:
                    MusicPlayer.setVolume(50);
                    break;
                case 2:
                    MusicPlayer.setVolume(20);
                    break;
                case 3:
                    MusicPlayer.setVolume(0);
                    break;
            }
            statusMessage = "设置已保存";
            messagePending = true;
        }
    }


    public void resetCursor() {
        // 175 is the list area height. Each row takes rowHeight plus 2 pixels of spacing, so with
        // rowHeight 20 this gives 7 visible rows.
        cellCount = 175 / (rowHeight + 2);
        firstVisible = 0;
        goingBack = true;
        scrollIndex = 0;
        inItemBar = false;
        enableFlags();
    }

    private void handleItemBarInput() {
        if (KeyInput.consumePressed(16896) || KeyInput.consumePressed(8200)) {
            choiceIndex = choiceIndex == 0 ? 1 : 0;
        } else if (KeyInput.consumePressed(524288)) {
            inItemBar = false;
            enableFlags();
        } else if (KeyInput.consumePressed(393280)) {
            useItem();
            enableFlags();
        }
    }

    /**
     * The selected entry is refreshed only for usable items. For a non-usable item, currentItem
     * still holds the previous selection.
     */
    private void useItem() {
        if (canUseItem) {
            if (goingBack) {
                currentItem =
                        (ItemData) Actor.humanItems[scrollIndex + firstVisible];
                factoryRows = Actor.humanItemCounts[scrollIndex
                        + firstVisible];
            } else {
                currentItem =
                        (ItemData) Actor.tankItems[scrollIndex + firstVisible];
                factoryRows = Actor.tankItemCounts[scrollIndex + firstVisible];
            }
        }

        // Choice 1 discards the item. Items with useType 5 cannot be dropped. Otherwise,
        // adjustQuantity picks up the entry index on the next update.
        if (choiceIndex == 1) {  // 丢弃
            if (canUseItem && currentItem.useType == 5) {
                statusMessage = "该道具不可丢弃";
                messagePending = true;
                return;
            }
            selectedIndex = 0;
            selectedIndex2 = scrollIndex + firstVisible;
            actionPending = true;
            inItemBar = false;
            return;
        }

        // 使用道具
        if (canUseItem) {
            if (!goingBack) {
                // Only living tanks in party slots of type 0 are collected. The array is then
                // trimmed to that count, or set to null when none qualify.
                armorSlots = new Tank[MapScene.partySlots.length];
                short count = 0;
                for (int i = 0; i < armorSlots.length; i++) {
                    switch (MapScene.partySlots[i][0]) {
                        case 0:
                            if (!MapScene.tanks[MapScene.partySlots[i][1]].isDead) {
                                armorSlots[count] =
                                        MapScene.tanks[MapScene.partySlots[i][1]];
                                count++;
                            }
                            break;
                    }
                }
                if (count > 0) {
                    Tank[] tanks = new Tank[count];
                    System.arraycopy(armorSlots, 0, tanks, 0, count);
                    armorSlots = null;
                    armorSlots = tanks;
                } else {
                    armorSlots = null;
                }

                if (armorSlots == null) {
                    statusMessage = "暂时无战车";
                    messagePending = true;
                    return;
                }

                // Target type 2 needs a tank with a main weapon in slot 0. Counting stops at the
                // first tank without one.
                if (currentItem.targetType == 2) {
                    for (int i = 0; i < armorSlots.length; i++) {
                        if (armorSlots[i].getWeapons()[0] != null) {
                            cannonCount++;
                        } else {
                            break;
                        }
                    }
                    if (cannonCount == 0) {
                        statusMessage = "战车无主炮可用";
                        messagePending = true;
                        return;
                    }
                }
            }

            // Only use types 0 and 1 start the use animation; every other type reports that the
            // item cannot be used.
            if (currentItem.useType == 1 || currentItem.useType == 0) {
                animating = true;
                itemPage = 0;
                inItemBar = false;
            } else {
                statusMessage = "该道具不可使用";
                messagePending = true;
            }
        } else {
            statusMessage = "道具栏不可使用装备";
            messagePending = true;
        }
    }

    /**
     * The current mode is saved on the stack before the new mode takes over, so popMode returns to
     * it.
     */
    public static void pushMode(int newMode) {
        modeStackTop++;
        modeStack[modeStackTop] = currentMode;
        currentMode = newMode;
    }

    /**
     * With save false, the mode changes with no way back through popMode.
     */
    private static void pushModeIf(int newMode, boolean save) {
        if (save) {
            modeStackTop++;
            modeStack[modeStackTop] = currentMode;
        }
        currentMode = newMode;
    }

    private final void releaseResources() {
        if (Weapon.images != null) {
            Weapon.releaseImages();
        }

        if (textPager != null) {
            textPager = null;
        }
    }

    /**
     * An empty stack (top below 0) leaves through state 1201 rather than restoring a mode.
     * Returning to mode 0 asks the map to redraw.
     */
    private void popMode() {
        releaseResources();
        if (modeStackTop < 0) {
            GameFlow.changeState(1201, 0, 0, null);
        } else {
            currentMode = modeStack[modeStackTop];
            modeStackTop--;
            if (currentMode == 0) {
                ((MapScene) BeginMidlet.mapScreen).needsRedraw = true;
            }
        }
        enableFlags();
    }

    public void resetState() {
        blinkOn = false;
        active = true;
        frameDelay = 11;
        dirty2 = true;
        scrollX = 0;
        bar2Height = 0;
        barFill = -41;
        animState = idleState;
        weaponList = null;
        currentUnits = null;
        leftIcons = null;
        cursorOffset = 0;
        animFrame = 4;
        animCounter = 3;
    }

    public void handleTargetInput() {
        if (inItemBar) {
            handleItemBarInput();
            return;
        }

        if (animating) {
            handleItemUseInput();
            return;
        }

        if (itemUsed) {
            waitForKeyRelease();
            return;
        }

        if (KeyInput.consumePressed(16896)) {
            if (goingBack) {
                scrollCursor(Actor.humanItemTotal);
            } else {
                scrollCursor(Actor.tankItemTotal);
            }
            healAmount = 0;
            holdDelayB = 0;
            dirty = true;
        } else if (KeyInput.consumePressed(8200)) {
            // Moving up scrolls the window back before it moves the on-screen cursor, which is the
            // reverse order of scrollCursor.
            if (firstVisible > 0) {
                firstVisible--;
            } else if (scrollIndex > 0) {
                scrollIndex--;
            }
            healAmount = 0;
            holdDelayB = 0;
            dirty = true;
        } else if (KeyInput.consumePressed(32800) || KeyInput.consumePressed(65664)) {
            goingBack = !goingBack;
            scrollIndex = 0;
            firstVisible = 0;
            enableFlags();
        } else if (KeyInput.consumePressed(524288)) {
            resetState();
            popMode();
        } else if (KeyInput.consumePressed(393280)) {
            selectItemFromBar();
        }
    }


    private void waitForKeyRelease() {
        if (KeyInput.latchPressed()) {
            itemUsed = false;
        }
    }

    private void selectItemFromBar() {
        if (goingBack) {
            // An empty bag, or an empty first slot, ignores the key. Kinds 1 and 3 open the bar
            // but block use.
            if (Actor.humanItems == null || Actor.humanItems[0] == null) return;
            if (Actor.humanItems[scrollIndex + firstVisible].kind == 3
                    || Actor.humanItems[scrollIndex + firstVisible].kind == 1) {
                canUseItem = false;
            } else {
                canUseItem = true;
            }
        } else {
            if (Actor.tankItems == null || Actor.tankItems[0] == null) return;
            if (Actor.tankItems[scrollIndex + firstVisible].kind == 3
                    || Actor.tankItems[scrollIndex + firstVisible].kind == 1) {
                canUseItem = false;
            } else {
                canUseItem = true;
            }
        }
        choiceIndex = 0;
        inItemBar = true;
        enableFlags();
    }

    /**
     * Same scheme as the scroll list: scrollIndex is the row on screen and firstVisible is the
     * window offset. The selected entry is scrollIndex + firstVisible, and it stays below maxVal.
     */
    private void scrollCursor(int maxVal) {
        if (cellCount < maxVal) {
            if (scrollIndex < cellCount - 1) {
                scrollIndex++;
            } else if (firstVisible < maxVal - cellCount) {
                firstVisible++;
            }
        } else if (scrollIndex < maxVal - 1) {
            scrollIndex++;
        }
    }

    private void buildItemNameList() {
        itemNames2 = null;
        byte count = 0;
        int base = 0;
        for (int i = 0; i < MapScene.partySlots.length; i++) {
            if (MapScene.partySlots[i][0] == 0 &&
                    MapScene.tanks[MapScene.partySlots[i][1]].getLockedIndex() == -1) {
                count++;
                base = 2;
            }
        }

        if (count != 0) {
            // When some tanks pass the getLockedIndex() == -1 check, those tanks are left out of
            // the list and a second fixed entry is added at index 1, so names start at index 2.
            // Otherwise names start at index 1, after the fixed first entry.
            itemNames2 = new String[MapScene.partySlots.length - count + 2];
            itemNames2[1] = "断开牵引";
        }
        if (itemNames2 == null) {
            itemNames2 = new String[MapScene.partySlots.length + 1];
            base = 1;
        }

        byte j = 0;
        itemNames2[0] = "全体乘降";
        for (int i = 0; i < MapScene.partySlots.length; i++) {
            switch (MapScene.partySlots[i][0]) {
                case 0:
                    if (MapScene.tanks[MapScene.partySlots[i][1]].getLockedIndex() != -1) {
                        itemNames2[j + base] =
                                MapScene.tanks[MapScene.partySlots[i][1]].name;
                        j++;
                    }
                    break;
                case 1:
                    itemNames2[j + base] =
                            MapScene.members[MapScene.partySlots[i][1]].name;
                    j++;
                    break;
            }
        }
    }

    public void updateModeDispatch() {
        switch (currentMode) {
            case 0:
                // A negative delta drains funds, and the screen closes once funds reach zero or
                // below. A positive delta is added only while funds are at most 3.
                if (fundsDelta < 0) {
                    funds += fundsDelta;
                    ((MapScene) BeginMidlet.mapScreen).needsRedraw = true;
                    if (funds <= 0) popMode();
                } else {
                    if (funds <= 3) funds += fundsDelta;
                }
                break;
            case 8:
                factoryCount = 0;
                // Counts party slots of type 1, plus tanks whose getLockedIndex() is not -1.
                for (int i = 0; i < MapScene.partySlots.length; i++) {
                    if (MapScene.partySlots[i][0] == 0 &&
                            MapScene.tanks[MapScene.partySlots[i][1]].getLockedIndex() != -1) {
                        factoryCount++;
                    } else if (MapScene.partySlots[i][0] == 1) {
                        factoryCount++;
                    }
                }
                break;
            case 11:
                // Both branches switch to menuMode without pushing onto the stack. Only an active
                // screen is also made inactive here.
                if (blinkOn) {
                    if (active) {
                        active = false;
                        blinkOn = false;
                        pushModeIf(menuMode, false);
                    } else {
                        blinkOn = false;
                        pushModeIf(menuMode, false);
                    }
                }
                break;
        }
    }


    public void update() {
        // Key states 0 and 1 do no work this frame, apart from clearing the map's redraw flag.
        if (KeyInput.pressedKeys == 0 || KeyInput.pressedKeys == 1) {
            ((MapScene) MapScene.current).needsRedraw = false;
            return;
        }

        if (messagePending) {
            // A message closes only after more than 5 timer ticks. The not-enough-money message
            // (金钱不够) is never closed here.
            if (messageTimer > 5 && !statusMessage.equals("金钱不够")) {
                messagePending = false;
                dirtyFlag = true;
                KeyInput.pressedKeys = 0;
            }
            return;
        }

        // A pending discard blocks all other input until adjustQuantity handles it.
        if (actionPending) {
            adjustQuantity();
            return;
        }

        switch (currentMode) {
            case 10:
                handleNavigation();
                break;
            case 0:
                handleActionMenu();
                break;
            case 4:
                handleHelpMenu();
                break;
            case 1:
                handleMove();
                break;
            case 6:
                handleMenuInput();
                break;
            case 9:
                handleListInput();
                break;
            case 3:
                handleSaveMenu();
                break;
            case 5:
                handleScrollInput();
                break;
            case 8:
                handleFactoryInput();
                break;
            case 2:
                // While the battle list is up, mode 2 only waits on the message and skips the item
                // input.
                if (inBattleList) {
                    handleMessageWait();
                    return;
                }
                handleTargetInput();
                break;
            case 12:
                handleEquipMenuInput();
                break;
        }
    }


    private void handleConfirmInput() {
        if (KeyInput.consumePressed(524288)) {
            resetState();
            popMode();
            arrowTickX = 0;
            arrowTickY = 0;
        } else if (KeyInput.consumePressed(16896)) {
            // Scrolling down stops once the last page of lines is shown, that is, when pageIndex +
            // pageCount reaches pageTotal.
            if (pageIndex + pageCount < pageTotal) {
                pageIndex++;
                enableFlags();
            }
        } else if (KeyInput.consumePressed(8200)) {
            if (pageIndex > 0) {
                pageIndex--;
                enableFlags();
            }
        } else {
            // Any other key is dropped so that it cannot be handled later by another page.
            KeyInput.resetPressed();
        }
    }

    private void handleEquipMenuInput() {
        if (KeyInput.consumePressed(16896) || KeyInput.consumePressed(8200)) {
            confirmIndex = confirmIndex == 0 ? 1 : 0;
            return;
        }

        if (KeyInput.consumePressed(393280)) {
            switch (confirmIndex) {
                case 0:
                    // Choice 0 restores the saved progress before changing state; choice 1 returns
                    // to mode 0 without using the stack.
                    Progress.restore(Progress.saved);
                    GameFlow.changeState(1002, 0, 0, null);
                    break;
                case 1:
                    currentMode = 0;
                    confirmIndex = 0;
                    ((MapScene) BeginMidlet.mapScreen).needsRedraw = true;
                    enableFlags();
                    break;
            }
        }
    }

}

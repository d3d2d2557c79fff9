package unnamed;

import basic.BeginMidlet;

// Shop and equipment menus
public class ShopMenu extends BaseCanvas {
    private byte phase;
    private byte idleState = 0;
    private short panelX;
    private short dialogY;
    private short panelY;
    private short dialogX;
    private boolean animating;

    public final int pageSize;
    private int menuMode;
    private int frameDelay;
    private boolean dirty2;
    private int column;
    private int cursor;
    private int subIndex;
    private int cursorIndex;
    private int factoryCount;
    public final int rowHeight2;
    public final int colWidth;
    public final int cellHeight;
    public final int iconY;
    public final int textX;
    private int fadeCounter;
    public final int textY;
    public final int priceX;
    public final int priceY;
    public final int keyHelp;
    public final int keyItem;
    public final int statX;
    public final int keyEquip;
    private int fadeStep;
    public final int buttonY;
    private boolean inBattleList;
    private int confirmIndex;
    private int loadResult;
    // List of items in the current shop/inventory
    private Item[] items;
    private int[] itemCounts;
    private int quantity;
    private boolean goingBack;
    private int visibleRows;
    public final int buttonX;
    // True when showing a status message
    private boolean messagePending;
    public final int listX;
    public final int listY;
    public final int listWidth;
    public final int listHeight;
    public boolean dirty;
    public static boolean dirtyFlag;
    private boolean dragging;
    private int actionIndex;
    private Equipment[] candidates;
    private int candidateStart;
    private int candidateCount;
    private Equipment selectedItem;
    private String[] detailLabels;
    private String[] detailValues;
    private int[] detailOffsets;
    private int[] detailWidths;
    private Avatar avatar;
    private Equipment[] currentUnits;
    private Equipment[] leftIcons;
    private Equipment[] factoryUnits;
    private boolean dirty3;
    private int[] maxLevels;
    private byte maxCount;
    private boolean confirmUpgrade;
    private boolean confirmChoice;
    private int dialogTimer;
    private int dialogIndex;
    private String[][] archiveTexts;
    private boolean returnPending;
    private int[] skillValues;
    private int[] skillLevels;
    private int[] skillIcons;
    private boolean hasDetails;
    private int factoryRows;
    private int menuSource;
    private Sprite heroPortrait;
    private Sprite enemyPortrait;
    private String statusMessage;

    // Input on the shop list: moves the cursor, changes the quantity, opens the confirm dialog
    private void handleNavigation() {
        // While the confirm dialog is open, all keys go to it instead of the list.
        if (inBattleList) {
            handleConfirmState();
            return;
        }
        if (Keys.consumePressed(16896)) {
            quantity = 1;
            // A short list scrolls only the cursor. A longer list moves the cursor to the last
            // visible row and then scrolls by fadeStep. The selected index is always fadeCounter +
            // fadeStep.
            if (items.length <= visibleRows && fadeStep == 0) {
                if (fadeCounter < items.length - 1) {
                    fadeCounter++;
                }
            } else {
                if (fadeCounter + fadeStep < items.length - 1
                        && fadeCounter < visibleRows - 1) {
                    fadeCounter++;
                } else if (fadeStep < items.length - visibleRows) {
                    fadeStep++;
                }
            }
            System.out.println("             " + items.length);
            dirty = true;
        } else if (Keys.consumePressed(8200)) {
            quantity = 1;
            if (fadeCounter > 0) {
                fadeCounter--;
            } else if (fadeStep > 0) {
                fadeStep--;
            }
            dirty = true;
        } else if (Keys.consumePressed(524288)) {
            // The three pops unwind the shop list and the menus that opened it.
            resetState();
            popMode();
            popMode();
            popMode();
        } else if (Keys.consumePressed(393280)) {
            // In buy mode the first row does not open the confirm dialog. It hides the shop panels
            // and sends a link message instead.
            if (loadResult == 0 && fadeCounter + fadeStep == 0) {
                shopVisible = false;
                menuVisible = false;
                listVisible = false;
                Link.send(1901, 1701, 0, null);
            } else if (items == null || items.length == 0) {
            } else {
                inBattleList = true;
            }
        } else if (Keys.consumePressed(32800)) {
            switch (loadResult) {
                case 0:
                    if (quantity > 1) {
                        quantity--;
                        break;
                    }
                    if (quantity <= 1) {
                        quantity = 1;
                        break;
                    }
                    break;
                case 1:
                    if (items == null || items.length == 0) {
                        break;
                    }
                    if (items[fadeCounter + fadeStep].sellPrice == 0) {
                        break;
                    }
                    // In sell mode quantity counts down from the held count: the amount sold is
                    // itemCounts - quantity + 1, so quantity 1 sells the whole stack. Left moves
                    // quantity up, which sells fewer, and it stops once one item would be sold.
                    if ((itemCounts[fadeCounter + fadeStep] - quantity) + 1 >= 2) {
                        quantity++;
                        break;
                    }
                    if ((itemCounts[fadeCounter + fadeStep] - quantity) + 1 >= 1) {
                        break;
                    }
                    quantity = itemCounts[fadeCounter + fadeStep];
                    break;
            }
        } else if (Keys.consumePressed(65664)) {
            switch (loadResult) {
                case 0:
                    if (quantity < 10) {
                        quantity++;
                        break;
                    }
                    if (quantity >= 10) {
                        quantity = 10;
                        break;
                    }
                    break;
                case 1:
                    if (items == null || items.length == 0) {
                        break;
                    }
                    if (items[fadeCounter + fadeStep].sellPrice == 0) {
                        break;
                    }
                    // Right lowers quantity in sell mode, which sells more, down to 1, the full
                    // stack. Buy mode instead runs quantity from 1 to 10.
                    if (quantity <= itemCounts[fadeCounter + fadeStep] + 1
                            && quantity > 1) {
                        quantity--;
                        break;
                    }
                    if (quantity <= 1) {
                        quantity = 1;
                        break;
                    }
                    break;
            }
        } else {
            Keys.resetPressed();
        }
        
    }

    // Input on the buy/sell confirm dialog
    private void handleConfirmState() {
        if (Keys.consumePressed(16896) || Keys.consumePressed(8200)) {
            // The dialog has two choices: 0 confirms and 1 cancels. Up and down both toggle
            // between them.
            confirmIndex = confirmIndex == 0 ? 1 : 0;
        } else if (Keys.consumePressed(393280)) {
            switch (confirmIndex) {
                case 0:
                    if (loadResult == 0) {
                        buyItem();
                        break;
                    }
                    if (loadResult == 1) {
                        sellItem();
                        break;
                    }
                    break;
                case 1:
                    inBattleList = false;
                    confirmIndex = 0;
                    break;
            }
        } else if (Keys.consumePressed(524288)) {
            inBattleList = false;
            confirmIndex = 0;
        }
    }

    // Buys the selected item in the chosen quantity
    private void buyItem() {
        Item item = items[fadeCounter + fadeStep];
        if (item.category == 0) {
            // The total cost is buyPrice * quantity, and quantity is at most 10 here. The room
            // check is made once, not once per unit added.
            if (Avatar.gold < item.buyPrice * quantity) {
                statusMessage = "金钱不够";
                messagePending = true;
                inBattleList = false;
                confirmIndex = 0;
                return;
            } else if (!Avatar.hasRoomFor(item.itemId)) {
                statusMessage = "物品已满";
                messagePending = true;
                inBattleList = false;
                confirmIndex = 0;
                return;
            } else {
                for (int j = 0; j < quantity; j++) {
                    Avatar.addItem(item);
                }
                Avatar.gold -= item.buyPrice * quantity;
                statusMessage = "购买成功";
                messagePending = true;
                inBattleList = false;
                dirty = true;
                dirtyFlag = true;
                confirmIndex = 0;
            }
        } else if (item.category == 1) {
        }
    }

    // Sells the selected item in the chosen quantity
    private void sellItem() {
        Item item = items[fadeCounter + fadeStep];
        if (item.sellPrice == 0) {
            statusMessage = "该物品不可以出售";
            messagePending = true;
            inBattleList = false;
            confirmIndex = 0;
            return;
        }
        // Selling stops once gold reaches the cap of 9999999. The check is made before adding, so
        // one sale can still carry gold past the cap.
        if (Avatar.gold >= 9999999) {
            statusMessage = "金币已达上限无法出售";
            messagePending = true;
            inBattleList = false;
            confirmIndex = 0;
            return;
        }
        // The amount sold is itemCounts - quantity + 1. With a count of 5 and quantity 3, three
        // items are removed and the gold gained is 3 * sellPrice.
        for (int j = 0; j < (itemCounts[fadeCounter + fadeStep] - quantity) + 1; j++) {
            Avatar.removeItem(item);
        }
        Avatar.gold += item.sellPrice * ((itemCounts[fadeCounter + fadeStep] - quantity) + 1);
        // The list is rebuilt after the sale, so counts and indexes may have shifted. The cursor
        // is pulled back only when quantity 1 sold the whole stack and the row disappeared.
        buildTargetList();
        statusMessage = "出售成功";
        messagePending = true;
        inBattleList = false;
        dirty = true;
        dirtyFlag = true;
        confirmIndex = 0;
        if (quantity != 1) {
        } else if (fadeCounter > 0) {
            fadeCounter--;
        } else if (fadeStep > 0) {
            fadeStep--;
        } else {
            fadeStep = 0;
        }
    }

    // Builds the stat preview of the selected equipment slot
    private void refreshPreview() {
        skillValues = null;
        skillLevels = null;
        skillIcons = null;
        // An empty slot clears every preview array, and hasDetails is false so nothing is drawn.
        if (currentUnits[column] == null) {
            hasDetails = false;
            return;
        }
        int stats[] = currentUnits[column].getStats();
        switch (currentUnits[column].kind) {
            case 1:
                skillValues = new int[5];
                for (int i = 0; i < skillValues.length - 1; i++) {
                    skillValues[i] = stats[i];
                }

                skillValues[4] = currentUnits[column].level;

                // skillLevels is nulled at the start of this method, so this branch always runs
                // and rebuilds the layout for the kind.
                if (skillLevels == null) {
                    skillLevels = new int[]{5, 7, 17, 12, 1};
                    skillIcons = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 3:
            case 4:
                skillValues = new int[4];
                for (int i = 0; i < skillValues.length - 1; i++) {
                    skillValues[i] = stats[i];
                }

                skillValues[3] = currentUnits[column].level;

                if (skillLevels == null) {
                    skillLevels = new int[]{3, 6, 16, 1};
                    skillIcons = new int[]{0, 0, 0, 0};
                }
                break;
            case 7:
                skillValues = new int[5];
                // Kinds 5, 6 and 7 skip stats[2] and show stats 0, 1, 3 and 4 plus the level.
                skillValues[0] = stats[0];
                skillValues[1] = stats[1];
                skillValues[2] = stats[3];
                skillValues[3] = stats[4];
                skillValues[4] = currentUnits[column].level;

                if (skillLevels == null) {
                    skillLevels = new int[]{5, 13, 7, 12, 1};
                    skillIcons = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 5:
                skillValues = new int[5];
                skillValues[0] = stats[0];
                skillValues[1] = stats[1];
                skillValues[2] = stats[3];
                skillValues[3] = stats[4];
                skillValues[4] = currentUnits[column].level;

                if (skillLevels == null) {
                    skillLevels = new int[]{5, 13, 7, 12, 1};
                    skillIcons = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 6:
                skillValues = new int[5];
                skillValues[0] = stats[0];
                skillValues[1] = stats[1];
                skillValues[2] = stats[3];
                skillValues[3] = stats[4];
                skillValues[4] = currentUnits[column].level;

                if (skillLevels == null) {
                    skillLevels = new int[]{5, 13, 7, 12, 1};
                    skillIcons = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 8:
                skillValues = new int[4];
                // Kind 8 shows stats 0 and 1, then stats[4], then the level.
                for (int i = 0; i < skillValues.length - 2; i++) {
                    skillValues[i] = stats[i];
                }
                skillValues[2] = stats[4];
                skillValues[3] = currentUnits[column].level;

                if (skillLevels == null) {
                    skillLevels = new int[]{4, 6, 17, 1};
                    skillIcons = new int[]{0, 0, 0, 0};
                }
                break;
        }

        // This is also reached for kinds with no case. Their skillValues stays null while
        // hasDetails is true.
        hasDetails = true;
    }

    // Input on the equipment screen: switches the unit and moves between its slots
    private void handleHelpMenu() {
        if (dragging) {
            handleNavigation2();
            return;
        } else if (dirty3) {
            handleUpgradeInput();
            return;
        }
        if (Keys.consumePressed(32800)) {
            if (!goingBack) {
                column = 0;

                Tank tank;
                tank = (Tank) avatar;
                // -1 means no linked unit, and in that case the screen stays where it is.
                // goingBack true marks a tank, and false marks a soldier.
                if (tank.getLockedIndex() != -1) {
                    avatar = MapScene.tanks[tank.getLockedIndex()];
                    currentUnits = MapScene.tanks[tank.getLockedIndex()].getSlots();
                    goingBack = true;
                    subIndex = 0;

                    refreshPreview();
                    enableFlags();
                }
            }
        } else if (Keys.consumePressed(65664)) {
            if (goingBack) {
                column = 0;

                Soldier soldier;
                soldier = (Soldier) avatar;
                if (soldier.getTarget() != -1) {
                    avatar = MapScene.soldiers[soldier.getTarget()];
                    currentUnits = MapScene.soldiers[soldier.getTarget()].getSlots();

                    subIndex = 0;
                    goingBack = false;

                    refreshPreview();
                    enableFlags();
                }
            }
        } else if (Keys.consumePressed(16896)) {
            if (column < currentUnits.length - 1) {
                column++;
                refreshPreview();
                enableFlags();
            }
        } else if (Keys.consumePressed(8200)) {
            if (column > 0) {
                column--;
                refreshPreview();
                enableFlags();
            }
        } else {
            if (Keys.consumePressed(524288)) {
                ((MapScene) BeginMidlet.currentScreen).rhythm = true;
                returnPending = true;
                resetState();
                popMode();
                return;
            }
            if (Keys.consumePressed(393280)) {
                handleStep();
            }
        }

    }

    // Saves the game into the selected slot together with its play time
    private void handleUseMenu() {
        // Play time counts each tick as 63 ms. For example, 60000 ticks give 3780000 ms, which
        // shows as 1 hour and 3 minutes.
        long playMillis = (GameState.frameCount + GameState.totalTicks) * 63L;
        int hour = (int) (playMillis / 3600000L);
        int minute = (int) ((playMillis % 3600000L) / 60000L);

        archiveTexts[dialogIndex][0] = new StringBuffer().append("主角名       ").append(MapScene.tanks[0].name).toString();
        archiveTexts[dialogIndex][1] = new StringBuffer().append(hour).append("小时").append(minute).append("分钟").toString();

        // The time, the name texts and the map are all saved under the same slot index. The map
        // key is "game" followed by the slot index.
        SaveManager.saveTime(GameState.frameCount + GameState.totalTicks, (byte) dialogIndex);
        SaveManager.saveNames(archiveTexts[dialogIndex], dialogIndex);
        SaveManager.saveGameMap(new StringBuffer().append("game").append(dialogIndex).toString());
        return;
    }

    // Input on the upgrade panel and its confirm dialog
    private void handleUpgradeInput() {
        if (confirmUpgrade) {
            if (Keys.consumePressed(32800)) {
                confirmChoice = true;
            } else if (Keys.consumePressed(65664)) {
                confirmChoice = false;
            } else if (Keys.consumePressed(393280)) {
                if (confirmChoice) {
                    // The slot flag is set only around copyTo, so the copy carries the upgrade
                    // count in maxCount while the original is restored. The copy then replaces the
                    // original in the slot.
                    currentUnits[column].setSlotFlag(true, (short) maxCount);
                    Equipment copy = new Equipment();
                    currentUnits[column].copyTo(copy);
                    currentUnits[column].setSlotFlag(false, (short) maxCount);
                    // dispatchUnit is called with equip false, and the upgraded copy takes the
                    // slot on the next line.
                    dispatchUnit(copy, false);
                    currentUnits[column] = copy;
                    // The last entry of maxLevels is the upgrade cost taken from gold.
                    // updateUpgradeCost then recomputes it for the new state.
                    Avatar.gold -= maxLevels[maxLevels.length - 1];
                    updateUpgradeCost();
                    dragging = true;
                    dirty3 = false;
                    enableFlags();
                    refreshPreview();
                }
                confirmUpgrade = false;
            }
            return;
        } else if (Keys.consumePressed(65536)) {
            // The target level stays within level+1..9, so an upgrade always raises the level by
            // at least one.
            if (maxCount < 9) {
                maxCount++;
            }
            updateUpgradeCost();
        } else if (Keys.consumePressed(32800)) {
            if (maxCount > currentUnits[column].level + 1) {
                maxCount--;
            }
            updateUpgradeCost();
        } else if (Keys.consumePressed(393280)) {
            // Gold must be strictly greater than the cost, so having exactly the cost counts as
            // not enough money. At level 9 with enough gold nothing happens.
            if (Avatar.gold > maxLevels[maxLevels.length - 1] && currentUnits[column].level < 9) {
                statusMessage = "是否确定改造该装备";
                confirmUpgrade = true;
            } else if (Avatar.gold <= maxLevels[maxLevels.length - 1]) {
                statusMessage = "金钱不够";
                messagePending = true;
            }
        } else if (Keys.consumePressed(524288)) {
            dirty3 = false;
            dirty = true;
            enableFlags();
            refreshPreview();
        }
    }

    // Equips or unequips an item on the current unit according to its kind
    private void dispatchUnit(Equipment unit, boolean equip) {
        // goingBack selects the Soldier branch, which handles kinds 1, 3 and 4. The Tank branch
        // handles kinds 5 to 8, and any other kind is ignored.
        if (goingBack) {
            Soldier soldier;
            soldier = (Soldier) avatar;
            switch (unit.kind) {
                default:
                    break;

                case 1:
                    soldier.equipWeapon(unit, equip);
                    break;

                case 3:
                    soldier.equipHelmet(unit, equip);
                    break;

                case 4:
                    soldier.equipBoots(unit, equip);
                    break;
            }
        } else {
            Tank tank;
            tank = (Tank) avatar;
            switch (unit.kind) {
                default:
                    break;

                case 5:
                    tank.setSlot0(unit, equip);
                    break;

                case 6:
                    tank.setSlot1(unit, equip);
                    break;

                case 7:
                    tank.setSlot2(unit, equip);
                    break;

                case 8:
                    tank.setSlot3(unit, equip);
                    break;
            }
        }
    }

    // Input on the list of candidate items
    private void handleListInput() {
        if (Keys.consumePressed(524288)) {
            popMode();
            enableFlags();
        }
        // Without candidates, all pressed keys are dropped so that none act on a later screen. The
        // back key above has already been handled.
        if (candidates == null) {
            Keys.pressedKeys = 0;
            return;
        }
        if (Keys.consumePressed(16896)) {
            // This scrolling uses the same two-counter scheme as the shop list. The selected index
            // is candidateStart + candidateCount.
            if (candidates.length > visibleRows) {
                if (candidateStart < visibleRows - 1) {
                    candidateStart++;
                } else if (candidateCount < candidates.length - visibleRows) {
                    candidateCount++;
                }
            } else if (candidateStart < candidates.length - 1) {
                candidateStart++;
            }
            showDetails(candidates[candidateStart + candidateCount]);
        } else if (Keys.consumePressed(8200)) {
            if (candidateStart > 0) {
                candidateStart--;
            } else if (candidateCount > 0) {
                candidateCount--;
            }
            showDetails(candidates[candidateStart + candidateCount]);
        } else if (Keys.consumePressed(393280)) {
            confirmSelection();
        }
        
    }

    // Equips the chosen candidate and closes the list
    private void confirmSelection() {
        dispatchUnit(candidates[candidateStart + candidateCount], true);
        popMode();
        enableFlags();
    }

    // Sets up the detail texts comparing the selected item with the given one
    private void showDetails(Equipment item) {
        switch (item.kind) {
            case 1:
                if (detailValues == null) {
                    detailValues = new String[5];
                }
                // The labels are built once from selectedItem, and the values are refilled for
                // every item shown. Both arrays must match the sizes of the item's kind.
                if (detailLabels == null) {
                    detailLabels = new String[5];
                    fillDetailText(detailLabels, selectedItem);
                    detailOffsets = new int[]{0, 0, 3, 0, 0};
                    detailWidths = new int[]{5, 7, 6, 12, 1};
                }
                break;
            case 3:
            case 4:
                if (detailValues == null) {
                    detailValues = new String[4];
                }
                if (detailLabels == null) {
                    detailLabels = new String[4];
                    fillDetailText(detailLabels, selectedItem);
                    detailOffsets = new int[]{0, 0, 0, 0};
                    detailWidths = new int[]{3, 6, 16, 1};
                }
                break;
            case 5:
                if (detailValues == null) {
                    detailValues = new String[5];
                }
                if (detailLabels == null) {
                    detailLabels = new String[5];
                    fillDetailText(detailLabels, selectedItem);
                    detailOffsets = new int[]{0, 0, 0, 0, 0};
                    detailWidths = new int[]{5, 13, 7, 12, 1};
                }
                break;
            case 6:
            case 7:
                if (detailValues == null) {
                    detailValues = new String[4];
                }
                if (detailLabels == null) {
                    detailLabels = new String[4];
                    fillDetailText(detailLabels, selectedItem);
                    detailOffsets = new int[]{0, 0, 0, 0};
                    detailWidths = new int[]{5, 7, 12, 1};
                }
                break;
            case 8:
                if (detailValues == null) {
                    detailValues = new String[4];
                }
                if (detailLabels == null) {
                    detailLabels = new String[4];
                    fillDetailText(detailLabels, selectedItem);
                    detailOffsets = new int[]{0, 0, 3, 0};
                    detailWidths = new int[]{4, 6, 6, 1};
                }
                break;
        }
        fillDetailText(detailValues, item);
    }

    // Writes the stats of an item as text; the last entry is its level
    private void fillDetailText(String[] dateData, Equipment item) {
        if (item == null) {
            return;
        }
        int stat[] = item.getStats();
        switch (item.kind) {
            case 7:
                // The last entry is left free for the level, which is written after the switch.
                for (int j = 0; j < dateData.length - 1; j++) {
                    if (j == 0) {
                        dateData[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isPercentField(item.kind, j)) {
                        // For kind 7 the stat index is shifted by 2, so field j reads stat[j+2].
                        // Field 2, the target type, reads stat[4], where 0 means single, 1 means
                        // group and 2 means both.
                        switch (stat[j + 2]) {
                            case 0:
                                dateData[j] = "单体";
                                break;
                            case 1:
                                dateData[j] = "群体";
                                break;
                            case 2:
                                dateData[j] = "单群";
                                break;
                        }
                    } else {
                        dateData[j] = (new StringBuffer().append("").append(stat[j + 2])).toString();
                    }
                }

                break;
            case 5:
                for (int j = 0; j < dateData.length - 1; j++) {
                    if (j < 2) {
                        dateData[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isPercentField(item.kind, j)) {
                        // For kind 5 fields 0 and 1 read stat 0 and 1, and later fields read
                        // stat[j+1]. The target type field 3 reads stat[4].
                        switch (stat[j + 1]) {
                            case 0:
                                dateData[j] = "单体";
                                break;
                            case 1:
                                dateData[j] = "群体";
                                break;
                            case 2:
                                dateData[j] = "单群";
                                break;
                        }
                    } else {
                        dateData[j] = (new StringBuffer().append("").append(stat[j + 1])).toString();
                    }
                }

                break;
            case 6:
                for (int j = 0; j < dateData.length - 1; j++) {
                    if (j == 0) {
                        dateData[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isPercentField(item.kind, j)) {
                        switch (stat[j + 2]) {
                            case 0:
                                dateData[j] = "单体";
                                break;
                            case 1:
                                dateData[j] = "群体";
                                break;
                            case 2:
                                dateData[j] = "单群";
                                break;
                        }
                    } else {
                        dateData[j] = (new StringBuffer().append("").append(stat[j + 2])).toString();
                    }
                }

                break;
            case 8:
                for (int j = 0; j < dateData.length - 1; j++) {
                    if (j < 2) {
                        dateData[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else {
                        // For kind 8, field 2 reads stat[5].
                        dateData[j] = (new StringBuffer().append("").append(stat[j + 3])).toString();
                    }
                }

                break;
            default:
                for (int j = 0; j < dateData.length - 1; j++) {
                    if (isPercentField(item.kind, j)) {
                        // A target-type value other than 0, 1 or 2 leaves the entry unchanged.
                        switch (stat[j]) {
                            case 0:
                                dateData[j] = "单体";
                                break;
                            case 1:
                                dateData[j] = "群体";
                                break;
                            case 2:
                                dateData[j] = "单群";
                                break;
                        }
                    } else {
                        dateData[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    }
                }

                break;
        }
        dateData[dateData.length - 1] = (new StringBuffer().append("").append(item.level)).toString();
    }

    // Whether this stat field of the given kind holds the target type (single/group)
    private boolean isPercentField(int kind, int index) {
        // Only kinds 1 and 5 use field 3, and only kinds 6 and 7 use field 2. Every other kind and
        // field is plain numeric.
        switch (kind) {
            default:
                break;

            case 1:
                if (index == 3) {
                    return true;
                }
                break;

            case 5:
                if (index == 3) {
                    return true;
                }
                break;

            case 6:
                if (index == 2) {
                    return true;
                }
                break;

            case 7:
                if (index == 2) {
                    return true;
                }
                break;
        }
        return false;
    }

    // Input on the unit selection list
    private void handleFactoryInput() {
        if (Keys.consumePressed(16896)) {
            if (cursorIndex < factoryCount - 1) {
                cursorIndex++;
            }
        } else if (Keys.consumePressed(8200)) {
            if (cursorIndex > 0) {
                cursorIndex--;
            }
        } else if (Keys.consumePressed(393280)) {
            avatar = MapScene.tanks[cursorIndex];
            currentUnits = ((Soldier) avatar).getSlots();
            factoryUnits = currentUnits;
            goingBack = true;
            if (menuMode == 4 || menuMode == 3) {
                cursor = 0;

                column = 0;

                int mode = MapScene.tanks[cursorIndex].getTarget();

                // The hero portrait comes from the tank's typeIndex. The second portrait is loaded
                // only when there is a linked soldier.
                heroPortrait = SpriteLoader.load(Actor.spriteNames[MapScene.tanks[cursorIndex].typeIndex], Actor.spriteIndexes[MapScene.tanks[cursorIndex].typeIndex]);

                if (mode != -1) {
                    enemyPortrait = SpriteLoader.load(Actor.portraitNames[MapScene.soldiers[mode].typeIndex], Actor.portraitIndexes[MapScene.soldiers[mode].typeIndex]);
                }
                if (menuMode == 4) {
                    refreshPreview();
                }
                if (menuMode == 3 && mode != -1) {
                    leftIcons = MapScene.soldiers[mode].getSlots();
                } else {
                    // Without a linked soldier, four empty slots stand in for it on the overview,
                    // so the cursor can still reach them.
                    leftIcons = new Equipment[4];
                }
            }
            // With dirty2 set, the delayed mode is pushed and the panels start below the screen at
            // screenHeight, ready to slide in. Otherwise menuMode is pushed at once.
            if (dirty2) {
                pushModeIf(frameDelay, true);
                phase = idleState;
                panelX = (short) GameState.screenHeight;
                dialogY = (short) (GameState.screenHeight + 5);
            } else {
                pushMode(menuMode);
            }
            enableFlags();
        } else if (Keys.consumePressed(524288)) {
            popMode();
        }
    }

    // Input on the slot overview of the current units
    private void handleSaveMenu() {
        if (dirty3) {
            handleUpgradeInput();
            return;
        }
        int count = 0;
        // With leftIcons present the overview has 7 rows: the first are tank slots and the rest
        // soldier slots. The soldier column is cursor - 3.
        int count2 = 3;
        if (leftIcons != null) {
            count2 = 7;
        }
        if (Keys.consumePressed(16896)) {
            if (cursor < count2 - 1) {
                cursor++;
            }
        } else if (Keys.consumePressed(8200)) {
            if (cursor > 0) {
                cursor--;
            }
        } else if (Keys.consumePressed(524288)) {
            // A menu opened from source 0 sets animating on close. Any other source marks the map
            // scene for return instead.
            if (menuSource == 0) {
                animating = true;
            } else {
                ((MapScene) BeginMidlet.currentScreen).rhythm = true;
                returnPending = true;
            }
            resetState();
            popMode();
        } else if (Keys.consumePressed(393280)) {
            // Rows past the tank slots switch to the soldier. This relies on factoryUnits holding
            // three entries to match the offset of 3.
            if (cursor >= factoryUnits.length) {
                column = cursor - 3;
                goingBack = false;
                if (this.avatar.type.equals("soldier")) {
                    Soldier soldier;
                    soldier = (Soldier) this.avatar;
                    this.avatar = MapScene.soldiers[soldier.getTarget()];
                }
                currentUnits = leftIcons;
            } else {
                column = cursor;
                goingBack = true;
                if (this.avatar.type.equals("tank")) {
                    Tank tank;
                    tank = (Tank) this.avatar;
                    this.avatar = MapScene.tanks[tank.getLockedIndex()];
                }
                currentUnits = factoryUnits;
            }
            actionIndex = 2;
            refreshList();
        }
    }
}

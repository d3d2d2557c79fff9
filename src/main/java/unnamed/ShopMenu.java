/*
 * A full-screen game menu canvas that draws and drives the tab bar, the boarding list, the item
 * bag, the equipment status and overview pages with upgrades, the equip candidate list, the
 * mission notes, the settings page (save slots, volume, help text), the shop and the exit dialog.
 * paint draws the page selected by the static currentMode, update sends keys to that page's
 * handler, and tickWait advances timed transitions such as the tab bar slide and the end of the
 * slide-in intro (mode 11), which then switches to menuMode. Pages are entered with pushMode or
 * pushModeIf and left with popMode through the static modeStack, which resetGameState allocates.
 * The images shared by every instance come from the static loadImages, so loadImages and
 * resetGameState must both run before the first paint. Game data is read from and written to the
 * static Avatar and MapScene state, while dirty and dirtyFlag ask for a redraw.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shop and menu screen: dialog boxes, item lists and menu pages.
// Shop and equipment menus
/**
 * Full-screen menu canvas. paint dispatches on the static currentMode, so every instance shares
 * the same current page.
 * UI sheets read by loadImages (/ui): font0..font3.png are label strips of 18, 10, 17 and 9 equal
 * rows (drawLabel); num.png holds the digits 0-9 and then '/' in 8 px cells; MainMenu.png is 8
 * icons side by side; tile.png and change.png are 3 and 2 frames side by side, selorback.png 2
 * frames stacked; yellowB, block, block4 and mainBlock1/2 are cut into corners and edge strips by
 * drawHighlight, drawBackground, drawFrame, drawHeaderPanel and drawPanel.
 */
public class ShopMenu extends BaseCanvas {
    /**
     * drawSlidingPanel runs its slide step only while phase equals openingState; every opener sets
     * it there before the intro mode is pushed.
     */
    private byte phase;
    // current animation state
    private byte animState;
	// animState value while the panels are still opening
    // state while the panel is still sliding open
    private byte openingState = 0;
	// animState value once the panels are fully open
    // state once the panel is fully open
    private byte activeState = 2;
    private byte startState = 1;
    /**
     * Y of the full-width bar at the bottom of the slide-in intro. Openers start it at
     * screenHeight, and it rises to three quarters of the screen height.
     */
    private short lowerBarY;
    /**
     * Y of the main slide-in panel. Openers start it at screenHeight + 5, and it rises with the
     * same accelerating step as lowerBarY.
     */
    private short dialogY;
    /**
     * Current height of the upper inner panel on the gear overview and status pages. resetState
     * zeroes it, and it grows until it reaches that page's full height.
     */
    private short upperBoxHeight;
    /**
     * Current height of the lower inner panel on the same two pages, grown alongside
     * upperBoxHeight.
     */
    private short lowerBoxHeight;
    // y of the title tabs, grows by 8 per frame up to titleEndY
    private short titleY;
	/** 顯示箭頭的數字列 Y 座標 */
    private int titleEndY = 0;
    /**
     * X passed to drawTitle for the title tabs on every slide-in page and on the candidate list.
     */
    private int titleX = 34;
    // current height of the sliding panel (grows up to 175)
    private short windowHeight;
	/** 面板高度 */
    private short panelHeight = 220;
    /**
     * Overwritten on every drawn frame of drawSlidingPanel with screenWidth - 30. initTextPager
     * reads it, so the help layout width depends on the last frame drawn.
     */
    private short panelWidth = 208;
    // frame counter of the slide animation, squared for easing
    private short animFrame;
    /**
     * While set, update gives every key to adjustQuantity and paint overlays the quantity picker.
     * useItem sets it when the discard option is confirmed.
     */
    private boolean actionPending;
    /**
     * discardStack removes items only when this is 0. useItem sets it to 0 before the quantity
     * picker opens.
     */
    private int selectedIndex;
    /**
     * Absolute bag index (scrollIndex + itemTop) that the discard flow removes from, captured when
     * the discard option is chosen.
     */
    private int discardIndex;
    // quantity shown in the quantity picker
    private int quantity = 1;
    // when set, the item panel is drawn over the list
    private boolean targetPanelOpen;
    /**
     * Set by useConsumable after an item has been applied. It keeps the item panel drawn, and
     * handleItemsInput then only waits for waitForKeyRelease until it is cleared.
     */
    private boolean itemUsed;
    /**
     * These public finals get fixed small values in the constructor. The numbers repeat across
     * groups, so two differently named fields can hold the same value.
     */
    public final int rowHeight2;
    public final int optionOne;
    public final int optionTwo;
    public final int optionThree;
    public final int optionFour;
    public final int optionFive;
    public final int optionSix;
    public final int optionSeven;
    public final int optionEight;
    public final int optionNine;
    public final int optionTen;
    public final int optionEleven;
    public final int optionTwelve;
    public final int optionThirteen;
    public final int cellWidth;
    public final int cellCount;
    public final int keyUp;
    public final int keyDown;
    public final int optionZero;
    public final int colWidth;
    public final int altTwo;
    public final int keyConfirm;
    public final int cellHeight;
    public final int keyMenu;
    public final int headerHeight;
    public final int iconY;
    public final int textX;
    public final int textY;
    public final int priceX;
    public final int priceY;
    public final int keyHelp;
    public final int altThree;
    public final int keyItem;
    public final int statX;
    public final int keyEquip;
    public final int buttonX;
    public final int buttonY;
    public final int listX;
    public final int altTen;
    public final int listY;
    public final int listWidth;
    public final int altThirteen;
    public final int pageSize;
    public final int altFifteen;
    public final int maxSlots;
    public final int maxItems;
    public final int altOne;
    public final int maxTargets;
    public final int altThreeB;
    public final int maxUnits;
    public final int altFive;
    public final int altSix;
    public final int altSeven;
    public final int altEight;
    public final int altZero;
    public final int altOneB;
    /**
     * Page selector shared by every instance. paint draws 0 tab bar, 1 boarding list over the
     * tabs, 2 item bag, 3 gear overview, 4 status page, 5 missions, 6 settings, 8 member picker, 9
     * candidate list, 10 shop, 11 slide-in intro and 12 exit dialog.
     */
    public static int currentMode;
    /**
     * Page that the slide-in intro hands over to. tickWait mode 11 switches to it once slideDone
     * is set, and handleMemberInput pushes it directly when slideIn is clear.
     */
    private int menuMode;
    /**
     * Every assignment in this class sets 11, the slide-in intro mode, which pushModeIf then makes
     * current.
     */
    private int slideMode;
    /**
     * Set by drawSlidingPanel once the panel has reached its resting y. tickWait mode 11 waits for
     * it, and the corner soft-key arrows are drawn only while it is set.
     */
    private boolean slideDone;
    /**
     * Set by each opener and cleared by tickWait when the intro hands over to menuMode.
     */
    private boolean sliding;
    /**
     * Whether drawSlidingPanel draws the left soft-key arrow once the slide has finished.
     * startSlide copies it from its caller.
     */
    private boolean leftArrowVisible;
    /**
     * Whether drawSlidingPanel draws the right soft-key arrow once the slide has finished.
     */
    private boolean rightArrowVisible;
    /**
     * When set, handleMemberInput sends the chosen unit through the slide-in intro (slideMode)
     * instead of pushing menuMode at once.
     */
    private boolean slideIn;
	/** 主選單游標 */
    private int menuIndex;
	/** 子選單游標 */
    private int listIndex;
    // selected row, relative to itemTop
    private int scrollIndex;
    /**
     * Selected slot in the equipment array. refreshPreview, the upgrade panel, unequip and
     * confirmChoice all read equipment[slotIndex].
     */
    private int slotIndex;
    /**
     * Row on the gear overview. Rows 0-2 are the soldier slots and rows 3-6 are the tank slots, so
     * drawEquipmentColumns compares tank rows with cursor - 3.
     */
    private int cursor;
    /**
     * Reset to 0 whenever the status page switches between soldier and tank.
     */
    private int subIndex;
    /**
     * Reset to 0 when the settings page opens or reset is called.
     */
    private int counter;
    // selected row in the member menu
    private int cursorIndex;
    // number of rows the member menu is sized for
    private int memberCount;
    /**
     * Selected shop row counted from shopTop, so the selected item is items[shopRow + shopTop].
     */
    private int shopRow;
    /**
     * Index of the first item shown on the current shop page.
     */
    private int shopTop;
    /**
     * Confirm box flag shared by the shop (mode 10, buy or sell) and the item bag (mode 2,
     * discard). paint overlays drawSelectionBox and update routes keys to the matching confirm
     * handler.
     */
    private boolean confirmOpen;
    /**
     * 0 selects the first (accept) option and 1 the second. The shop confirm, the discard confirm
     * and the exit dialog all share this field.
     */
    private int confirmIndex;
    /**
     * 0 for a buy list loaded from the data files, 1 for the sell list built from the player's
     * bags. It picks the price column, the quantity rules and the confirm action.
     */
    private int shopMode;
    /**
     * Tanks of the team that are not dead, compacted by useItem. targetIndex indexes it when a
     * tank item is applied, and it is null when no tank qualifies.
     */
    private Tank[] teamTanks;
    /**
     * Counts parallel to items on the sell list. In buy mode it is not rebuilt.
     */
    private int[] itemCounts;
	// 购买数量
    private int shopQuantity;
    /**
     * Number of leading teamTanks whose first weapon slot is filled, counted up to the first empty
     * one. It caps targetIndex for category 2 items.
     */
    private short armedTankCount;
	/** 主選單項目名稱 */
    private final String[] menuLabels;
    /**
     * Help page text. initTextPager passes it as-is to TextLayout.layoutText. Being public and
     * static, it can be replaced before the settings page is opened.
     */
    public static String helpText = "1 HP\u4ee3\u8868\u4eba\u7269\u7684\u751f\u547d\u503c\uff0c\u5f53HP\u964d\u4f4e\u4e3a0\u65f6\uff0c\u4eba\u7269\u6b7b\u4ea1/n2 SP\u4ee3\u8868\u6218\u8f66\u7684\u62a4\u7532\u503c\uff0c\u5f53SP\u964d\u4f4e\u4e3a0\u65f6\uff0c\u4ee3\u8868\u6218\u8f66\u88ab\u635f\u574f\uff0c\u5982\u679c\u5728\u6218\u6597\u4e2d\uff0c\u5c06\u81ea\u52a8\u5207\u6362\u5230\u4eba\u7269\u6218\u6597\u6a21\u5f0f(\u4e00\u4e9b\u5f3a\u5236\u5267\u60c5\u6218\u6597\u9664\u5916)/n3 \u4eba\u7269\u5168\u4f53\u6b7b\u4ea1\u540e\uff0c\u4f1a\u88ab\u81ea\u52a8\u9001\u5230\u535a\u58eb\u5bb6\u590d\u6d3b\u3002/n4 \u6218\u8f66\u635f\u574f\u4ee5\u540e\uff0c\u78b0\u89e6\u6218\u8f66\u53ef\u4ee5\u7275\u5f15\u6218\u8f66\uff0c\u7136\u540e\u56de\u5230\u57ce\u9547\uff0c\u627e\u673a\u4fee\u5e08\u4fee\u7406\uff0c\u4e5f\u53ef\u4ee5\u76f4\u63a5\u56de\u57ce\u9547\u627e\u673a\u4fee\u5e08\u53ec\u56de\u635f\u574f\u6218\u8f66\u3002/n5 \u6218\u8f66\u66f4\u6362\u88c5\u5907\uff0c\u9700\u8981\u201c\u83dc\u5355->\u88c5\u5907\u201d\u540e\u9009\u62e9\u76ee\u524d\u4e58\u5750\u6218\u8f66\u7684\u89d2\u8272\uff0c\u7136\u540e\u5728\u89d2\u8272\u88c5\u5907\u6309\u65b9\u5411\u952e\u53f3\u952e\u5c31\u53ef\u4ee5\u5207\u6362\u5230\u6218\u8f66\u88c5\u5907\u83dc\u5355/n6\u5982\u679c\u60f3\u4e2a\u4eba\u4e58\u964d\uff0c\u53ef\u4ee5\u201c\u83dc\u5355->\u4e58\u964d\u201d\u9009\u62e9\u9700\u8981\u4e58\u964d\u7684\u4eba\u5458\u3002\u6ce8\u610f\u60f3\u8981\u4e58\u964d\u6218\u8f66\u5fc5\u987b\u628a\u4eba\u7269\u79fb\u52a8\u5230\u6218\u8f66\u4e0a\uff0c\u540c\u4e00\u4eba\u7269\u4e0d\u53ef\u4ee5\u540c\u65f6\u4e58\u964d2\u8f86\u6218\u8f66\u3002/n7 \u6253\u6298\u5361\uff0c\u4e0d\u4ec5\u53ef\u4ee5\u4f7f\u8d2d\u4e70\u7269\u54c1\u6253\u6298\uff0c\u4e5f\u53ef\u4ee5\u4f7f\u6539\u9020\u6b66\u5668\u88c5\u5907\u8d39\u7528\u6253\u6298\u3002/n8 \u6539\u9020\u3002\u201c\u83dc\u5355->\u6539\u9020\u201d\u7136\u540e\u9009\u62e9\u9700\u8981\u6539\u9020\u88c5\u5907\u7684\u89d2\u8272\uff0c\u5c31\u53ef\u4ee5\u51fa\u73b0\u8be5\u89d2\u8272\u4eba\u7269\u5df2\u7ecf\u6218\u8f66\u7684\u88c5\u5907\u60c5\u51b5\uff0c\u9009\u62e9\u9700\u8981\u6539\u9020\u7684\u88c5\u5907\uff0c\u6309\u53f3\u952e\u5c31\u4f1a\u663e\u793a\u51fa\u6539\u9020\u540e\u7684\u6548\u679c\u4ee5\u53ca\u6240\u9700\u8981\u7684\u8d44\u91d1\u6570\u91cf\u3002/n9 \u4eba\u7269\u88c5\u5907\uff0c\u5206\u4e3a\u6b66\u5668\uff0c\u8863\u670d\uff0c\u62a4\u7532\u3002\u6218\u8f66\u88c5\u5907\u5206\u4e3a\u4e3b\u70ae\uff0c\u526f\u70ae\uff0c\u5bfc\u5f39\uff0c\u5f15\u64ce\u3002\u5176\u4e2d\u4e3b\u70ae\u9700\u8981\u5f39\u836f\u3002\u5bfc\u5f39\u9700\u8981\u5404\u79cd\u7279\u6b8a\u5f39\u836f\u3002/n10 \u4e3b\u70ae\u5f39\u836f\u53ef\u4ee5\u901a\u8fc7\u5f39\u836fA\uff0c\u5f39\u836fB\u8865\u5145\uff0c\u53d1\u5c04\u5bfc\u5f39\u9700\u8981\u706b\u7bad\u5f39\uff0c\u5982\u679c\u60f3\u8981\u7279\u6b8a\u6548\u679c\u53ef\u4ee5\u4f7f\u7528\u51b0\u51bb\u5f39\u7b49\uff0c\u8fd9\u4e9b\u9053\u5177\u53ef\u4ee5\u5728\u9053\u5177\u5546\u4eba\uff0c\u6218\u8f66\u9053\u5177\u91cc\u4e70\u5230\u3002/n11 \u4eba\u7269HP\u53ef\u4ee5\u901a\u8fc7\u4f4f\u65c5\u5e97\u4ee5\u53ca\u4f7f\u7528\u56de\u590d\u9053\u5177\u56de\u590d\uff0c\u6218\u8f66\u88c5\u7532\uff0c\u53ef\u4ee5\u53bb\u673a\u4fee\u5e08\u90a3\u91cc\u7ef4\u4fee\uff0c\u4e5f\u53ef\u4ee5\u901a\u8fc7PAL\u7cfb\u5217\u88c5\u5907\u7247\u5f97\u5230\u56de\u590d\uff0c\u6bcf\u4e2a\u57ce\u9547\u90fd\u7684\u7ef4\u4fee\u4e2d\u5fc3\u90fd\u53ef\u4ee5\u627e\u5230\u673a\u4fee\u5e08\u3002/n12 \u4f20\u9001\u88c5\u7f6e\u9700\u8981\u4eba\u7269\u7ad9\u5230\u673a\u5668\u4e0a\u624d\u53ef\u4ee5\u9009\u62e9\u76ee\u7684\u5730\u3002/n13 \u4eba\u7684\u529b\u91cf\u7ec8\u5f52\u7684\u6709\u9650\u7684\uff0c\u8bf7\u9009\u62e9\u6218\u8f66\u4f5c\u6218\u3002/n";
    /**
     * Number of help lines that fit on the page, as returned by layoutText in initTextPager.
     */
    public short visibleLines;
    /**
     * Total number of laid-out help lines. Down-scrolling stops when scrollTop + visibleLines
     * reaches it.
     */
    public short totalLines;
    /**
     * First help line drawn. The left and right page keys reset it to 0 when tab 2 is entered.
     */
    public short scrollTop;
    /**
     * Help text layout, created lazily by initTextPager and dropped by releaseResources on every
     * popMode.
     */
    TextLayout textBox;
    /**
     * Help text width: panelWidth - 20 when initTextPager runs, also used to centre the text.
     */
    private int textBoxWidth;
    /**
     * Help text height given to layoutText: panelHeight - 60.
     */
    private int textBoxHeight;
    /**
     * Blink counter of the up arrow on the help page, advanced once per drawn frame and reset on
     * back.
     */
    private int upArrowTick;
    /**
     * Blink counter of the down arrow on the help page, advanced and reset together with
     * upArrowTick.
     */
    private int downArrowTick;
	/** 子選單項目名稱 */
    private String[] rideLabels;
    // true: the soldiers and their items are listed; false: the tanks and their items
    private boolean soldierSide;
    // first visible index in the item list
    private int itemTop;
    // number of visible rows in the item list
	/** 可見行數 */
    private int visibleRows;
    // width of the item list panel
    private final int popupWidth;
    /**
     * Set to 175, the same height drawWindow grows the item panel to.
     */
    private final int popupHeight;
    /**
     * Width of the shop list box, screenWidth - 60, which also places its price and count columns.
     */
    private final int infoBoxWidth;
    /**
     * Nominal shop box height. drawItemList draws its box with a literal 160 instead.
     */
    private final int infoBoxHeight;
    // row height of the item list panel
    private final int rowHeight;
    // when set, the choice box is drawn over the list
    private boolean choiceOpen;
    // selected option in the choice box
    private int choiceIndex;
    /**
     * True when the chosen bag entry is not of kind 1 or 3. Only such entries can be used or
     * discarded, and for them useItem refreshes usedItem.
     */
    private boolean consumableSelected;
    // True when showing a status message
    private boolean messagePending;
    // selected entry in the item panel
    private int targetIndex;
    /**
     * drawSlidingPanel draws nothing while this is false. markDirty and many key handlers set it,
     * and the slide-in clears it when the panel arrives.
     */
    public boolean dirty;
    /**
     * When set, the main panel is drawn after the bottom bar and so covers it. Otherwise the bar
     * is drawn over the panel.
     */
    private boolean panelOnTop;
    /**
     * Static twin of dirty, set together with it by markDirty and by several handlers.
     */
    public static boolean dirtyFlag;
    /**
     * While set, the status page shows the action list and handleStatusInput forwards keys to
     * handleActionInput.
     */
    private boolean actionListOpen;
    // selected entry in the selection list
    private int actionIndex;
    // icon indices listed in the selection list
    private int[] actionCodes;
    // Stack of previous modes, used by pushMode/popMode
    public static int[] modeStack;
    public static int modeStackTop;
    /**
     * Items the player owns that fit the chosen slot type, built by buildCandidates. It is null
     * when nothing fits.
     */
    private BattleEffect[] candidates;
    /**
     * Selected candidate counted from candidateTop.
     */
    private int candidateIndex;
    /**
     * First candidate shown in the list window.
     */
    private int candidateTop;
    /**
     * Fixed status panel width.
     */
    private final int statusPanelWidth;
    /**
     * Fixed status panel height.
     */
    private final int statusPanelHeight;
    /**
     * Item currently in the slot being changed. showDetails formats it once as the left side of
     * the comparison.
     */
    private BattleEffect selectedItem;
    /**
     * Formatted stats of selectedItem, built once per candidate list because showDetails fills it
     * only while it is null.
     */
    private String[] currentStatTexts;
    /**
     * Formatted stats of the highlighted candidate, rebuilt on every showDetails call.
     */
    private String[] candidateStatTexts;
    /**
     * Label sheet per comparison row, parallel to statLabels. Its length sets how many rows
     * drawStatComparison draws.
     */
    private int[] statLabelSets;
    /**
     * Number of paint calls the current message has been shown. paint clears the message after it
     * passes 15, and update allows a key to dismiss it after 5.
     */
    private int messageTimer;
    /**
     * Label row within the sheet chosen by statLabelSets, one per comparison row.
     */
    private int[] statLabels;
    /**
     * Unit whose equipment is shown. It must be a Soldier while soldierSide is true and a Tank
     * otherwise, because the handlers cast it on that basis.
     */
    private Avatar avatar;
    /**
     * Slots of avatar (from getWeapons) that the status page, the upgrade panel and the preview
     * index with slotIndex.
     */
    private BattleEffect[] equipment;
    /**
     * Tank slots shown on the gear overview. When the soldier drives no tank, four empty entries
     * are used.
     */
    private BattleEffect[] tankEquipment;
    /**
     * Soldier slots shown on the gear overview, kept separately so equipment can switch between
     * both sides.
     */
    private BattleEffect[] soldierEquipment;
    /**
     * Upgrade panel flag, drawn over the gear overview and the status page. handleUpgradeInput
     * takes the keys while it is set.
     */
    private boolean upgradeOpen;
    /**
     * Label row for each upgrade panel row. Its length sets the panel height and the number of
     * rows.
     */
    private int[] upgradeLabels;
    /**
     * Label sheet per upgrade panel row, parallel to upgradeLabels.
     */
    private int[] upgradeLabelSets;
    /**
     * Stats at the current level, filled by fillUpgradeStats.
     */
    private int[] currentStats;
    /**
     * Stats at targetLevel. Its last entry is the total upgrade cost that is checked against and
     * taken from Avatar.money.
     */
    private int[] upgradedStats;
    /**
     * Level the upgrade would reach. It starts at the current level + 1 and is limited to the
     * range from that value up to 9.
     */
    private byte targetLevel;
    /**
     * Shows the OK/Cancel dialog over the upgrade panel, and handleUpgradeInput then only toggles
     * and confirms it.
     */
    private boolean confirmUpgrade;
    /**
     * Which button of the upgrade dialog is selected: true for the first, false for the second.
     */
    private boolean okSelected;
    private int upgradeIndex;
    /**
     * Settings page tab: 0 save slots, 1 volume, 2 help text.
     */
    private int settingsTab;
    /**
     * Number of settings tabs, the upper limit for paging right.
     */
    private byte settingsTabCount;
    /**
     * Selected mission row counted from missionTop.
     */
    public static int missionCursor;
    /**
     * First mission entry shown.
     */
    public static int missionTop;
    /**
     * Mission titles, grown by addEntry and shrunk by removeEntry, parallel to missionIds and
     * missionTexts.
     */
    public static String[] missionTitles;
    /**
     * Mission detail texts, parallel to missionTitles.
     */
    public static String[] missionTexts;
    /**
     * Mission ids used by removeEntryById and updateEntry to find an entry.
     */
    public static int[] missionIds;
    /**
     * Number of mission entries, used to limit scrolling.
     */
    public static int missionCount = 0;
    /**
     * Number of mission rows per page, 3 when the page is opened from the tab bar.
     */
    public static int missionRows;
    /**
     * Cursor shared by the save slot list (0-2) and the volume list (0-3). Page changes reset it
     * to 0.
     */
    private int saveSlot;
    /**
     * Two text lines per save slot. A null first line marks an empty slot. resetGameState fills it
     * once from SaveManager.
     */
    private String[][] archiveTexts;
    /**
     * Labels of the four volume choices, matched by index to the volumes set in
     * handleSettingsInput.
     */
    private String[] volumeLabels;
    private boolean soundOn;
    /**
     * Shows the two-choice box over an occupied save slot. handleMenuInput then forwards keys to
     * handleSlotMenuInput.
     */
    private boolean slotMenuOpen;
    /**
     * Cursor of that box: 0 calls saveToSlot, 1 sends event 1801 with the slot.
     */
    private int settingCursor;
    /**
     * Makes the next mode 8 paint redraw the tab bar once and then clear the flag.
     */
    private boolean returnPending;
    /**
     * Numbers shown by drawPreview, one per cell, filled by refreshPreview for the selected slot.
     */
    private int[] previewValues;
    /**
     * Label row per preview cell.
     */
    private int[] previewLabels;
    /**
     * Label sheet per preview cell.
     */
    private int[] previewLabelSets;
    /**
     * drawPreview draws nothing until refreshPreview sets this. An empty slot clears it.
     */
    private boolean previewReady;
    /**
     * Bag item picked for use. useItem refreshes it only for usable entries.
     */
    private ItemData usedItem;
    /**
     * Stack size of usedItem when it was picked. A value of 1 or less moves the cursor back after
     * the last one is used.
     */
    private int usedItemCount;
    private final int firstPage;
    private final int secondPage;
    /**
     * 0 makes confirm on the status page apply usedItem to the slot (ammunition). 1 opens the
     * action list. The tab bar sets 1.
     */
    private int pageState;
    /**
     * Animated portrait of the chosen soldier, loaded in handleMemberInput and cleared by
     * resetState.
     */
    private Sprite soldierPortrait;
    /**
     * Animated portrait of the soldier's tank, loaded only when the soldier drives one.
     */
    private Sprite tankPortrait;
    //图像变量
    private static Image tabImage;
    /**
     * Tiles for the selection frame drawn by drawHighlight.
     */
    public static Image frameTile;
    // tiled background frame image
    private static Image background;
    /**
     * Tiles for drawHeaderPanel, the frame of the tab bar.
     */
    public static Image headerTile;
    /**
     * Tiles for drawPanel, the frame of most panels.
     */
    public static Image panelTile;
    /**
     * Tab box image that drawTitle draws for each title tab.
     */
    public static Image arrowImage;
    // icon sheets, drawn through drawLabel
    public static Image[] fontImages;
    // frame tiles used by drawFrame
    public static Image block4Image;
    // digit image for numbers and the divider
    public static Image digitImage;
    // arrow images used by the quantity picker
    public static Image[] arrowImages;
    /**
     * Image drawn behind each title tab by drawTitle.
     */
    private static Image hpBlockImage;
    // gauge fill image
    public static Image gaugeFill;
    public static Image spImage;
    /**
     * Level pip frames drawn by drawLevelStars.
     */
    private static Image starImage;
    /**
     * Loaded here together with the other UI images.
     */
    private static Image arrowBase;
    // image drawn in the center of the background
    private static Image backgroundImage;
    /**
     * Frame drawn around each portrait on the gear overview.
     */
    private static Image portraitFrame;
    /**
     * Two frames side by side, clipped to one frame in each equipment row. The selected row shows
     * the second frame.
     */
    private static Image changeImage;
    /**
     * Two frames stacked, clipped so only one frame shows as each corner soft-key arrow.
     */
    public static Image softKeyImage;
    public static Image strengthImage;
    /**
     * Sheet handed to Avatar.drawStatus on the status page. Its height / 6 is used as the height
     * of one row.
     */
    public static Image statusImage;
    public static boolean menuLoaded = false;
    // first line of the description text that is drawn
    private short descLine;
    // frame counter for description scrolling
    private short descTimer;
    /**
     * Step counter of the slide-in. It is incremented before use, so from 3 the first step is 16
     * pixels (4 squared), then 25, 36 and so on.
     */
    private int slideStep;
    // text of the centered label
    private String statusMessage;
    // layout of the selected entry's description
	TextLayout itemPreview;//商品描述
    /**
     * Slide position of the tab bar. drawTabs maps 0-2 to partly hidden positions and 3 or more to
     * fully shown. handleActionMenu ignores keys until it exceeds 3.
     */
    public static short tabStep;
    /**
     * When set, the settings page acts as a load-only screen: paging stays on tab 0, confirm on an
     * empty slot only shows a message, and back sends event 1002.
     */
    public boolean loadOnly;
    /**
     * Amount tickWait adds to tabStep each tick while in mode 0. Back sets it to -1, which slides
     * the bar away and closes the menu.
     */
    private short tabStepDelta;
    // List of items in the current shop/inventory
    private Item[] items;

    /**
     * GameView.screenWidth and Fonts.smallFont are read here, so both must be set up before the
     * menu is built. A null smallFont throws during construction.
     */
    public ShopMenu() {
        // All the public finals are assigned here. These settings must be in place before the
        // first paint because the page methods read them directly.
        rowHeight2 = 0;
        optionOne = 1;
        optionTwo = 2;
        optionThree = 3;
        optionFour = 4;
        optionFive = 5;
        optionSix = 6;
        optionSeven = 7;
        optionEight = 8;
        optionNine = 9;
        optionTen = 10;
        optionEleven = 11;
        optionTwelve = 12;
        optionThirteen = 13;
        cellWidth = 14;
        cellCount = 15;
        keyUp = 16;
        keyDown = 17;
        optionZero = 0;
        colWidth = 1;
        altTwo = 2;
        keyConfirm = 3;
        cellHeight = 4;
        keyMenu = 5;
        headerHeight = 6;
        iconY = 7;
        textX = 8;
        textY = 9;
        priceX = 0;
        priceY = 1;
        keyHelp = 2;
        altThree = 3;
        keyItem = 4;
        statX = 5;
        keyEquip = 6;
        buttonX = 7;
        buttonY = 8;
        listX = 9;
        altTen = 10;
        listY = 11;
        listWidth = 12;
        altThirteen = 13;
        pageSize = 14;
        altFifteen = 15;
        maxSlots = 16;
        maxItems = 0;
        altOne = 1;
        maxTargets = 2;
        altThreeB = 3;
        maxUnits = 4;
        altFive = 5;
        altSix = 6;
        altSeven = 7;
        altEight = 8;
        altZero = 0;
        altOneB = 1;
        slideDone = false;
        sliding = false;
        leftArrowVisible = true;
        rightArrowVisible = true;
        slideIn = false;
        memberCount = 0;
        shopQuantity = 1;
        armedTankCount = 0;
        menuLabels = new String[]{"\u4e58\u964d", "\u9053\u5177", "\u88c5\u5907", "\u72b6\u6001", "\u4efb\u52a1",
                "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"};
        // Panel widths follow the screen width, for example 180 on a 240-pixel screen.
        popupWidth = GameView.screenWidth - 60;
        popupHeight = 175;
        infoBoxWidth = GameView.screenWidth - 60;
        infoBoxHeight = 160;
        // Item row height is the small font height plus 12, for example 28 for a 16-pixel font.
        // resetCursor divides the 175-pixel window by this value + 2.
        rowHeight = Fonts.smallFont.getHeight() + 12;
        panelOnTop = false;
        statusPanelWidth = 192;
        statusPanelHeight = 232;
        messageTimer = 0;
        confirmUpgrade = false;
        okSelected = true;
        upgradeIndex = 0;
        settingsTabCount = 3;
        volumeLabels = new String[]{"\u5927", "\u4e2d", "\u5c0f", "\u5173"};
        soundOn = true;
        firstPage = 0;
        secondPage = 1;
        pageState = 0;
        slideStep = 3;
        statusMessage = "";
        loadOnly = false;
        kind = 1;
    }

    /**
     * Static, so the images are shared by every ShopMenu. The arrays are allocated only when null,
     * which means repeated calls reload into the same arrays. Each slot passes its current image
     * to SpriteLoader.loadImage.
     */
    public static void loadImages() {
        // Each call passes the current image so SpriteLoader.loadImage can decide whether to reuse
        // it. The file order has no dependency.
        tabImage = SpriteLoader.loadImage(tabImage, "/ui/MainMenu.png");
        frameTile = SpriteLoader.loadImage(frameTile, "/ui/yellowB.png");
        if (fontImages == null) {
            fontImages = new Image[4];
        }
        // Loads font0.png to font3.png into the four label sheets used by drawLabel.
        for (int index = 0; index < fontImages.length; index++) {
            fontImages[index] = SpriteLoader.loadImage(fontImages[index], new StringBuffer().append("/ui/font").append(index).append(".png").toString());
        }
        if (arrowImages == null) {
            arrowImages = new Image[9];
        }
        // Loads arrow0.png to arrow8.png. Index 5 is the comparison arrow, 0 and 2 the up and down
        // arrows, and 8 the split cap image.
        for (int index = 0; index < arrowImages.length; index++) {
            arrowImages[index] = SpriteLoader.loadImage(arrowImages[index], new StringBuffer().append("/ui/arrow").append(index).append(".png").toString());
        }
        statusImage = SpriteLoader.loadImage(statusImage, "/ui/status.png");
        strengthImage = SpriteLoader.loadImage(strengthImage, "/ui/strength.png");
        starImage = SpriteLoader.loadImage(starImage, "/ui/tile.png");
        hpBlockImage = SpriteLoader.loadImage(hpBlockImage, "/ui/HPblock.png");
        gaugeFill = SpriteLoader.loadImage(gaugeFill, "/ui/HP.png");
        spImage = SpriteLoader.loadImage(spImage, "/ui/SP.png");
        background = SpriteLoader.loadImage(background, "/ui/block.png");
        block4Image = SpriteLoader.loadImage(block4Image, "/ui/block4.png");
        digitImage = SpriteLoader.loadImage(digitImage, "/ui/num.png");
        headerTile = SpriteLoader.loadImage(headerTile, "/ui/mainBlock1.png");
        panelTile = SpriteLoader.loadImage(panelTile, "/ui/mainBlock2.png");
        arrowImage = SpriteLoader.loadImage(arrowImage, "/ui/mainBlock3.png");
        arrowBase = SpriteLoader.loadImage(arrowBase, "/ui/hand.png");
        backgroundImage = SpriteLoader.loadImage(backgroundImage, "/ui/bg.png");
        portraitFrame = SpriteLoader.loadImage(portraitFrame, "/ui/kuang.png");
        changeImage = SpriteLoader.loadImage(changeImage, "/ui/change.png");
        softKeyImage = SpriteLoader.loadImage(softKeyImage, "/ui/selorback.png");
    }

    /**
     * Brings the menu back to the tab bar with an empty mode stack. Archive names are read only
     * the first time, because archiveTexts stays non-null afterwards.
     */
    public void resetGameState() {
        currentMode = 0;
        tabStep = 0;
        // A positive delta lets tickWait slide the tab bar in until tabStep passes 3.
        tabStepDelta = 1;
        // -1 marks an empty stack. popMode treats it as the end of the menu and sends event 1201.
        modeStackTop = -1;
        // Ten entries, so pushMode and pushModeIf fail past ten unpopped saves.
        modeStack = new int[10];
        menuIndex = 0;
        listIndex = 0;
        scrollIndex = 0;
        slotIndex = 0;
        subIndex = 0;
        counter = 0;
        messagePending = false;
        actionPending = false;
        if (archiveTexts == null) {
            archiveTexts = new String[3][2];
            for (int index = 0; index < archiveTexts.length; index++) {
                archiveTexts[index] = SaveManager.loadNames(index);
            }
        }
    }

    /**
     * Sets the instance flag that drawSlidingPanel checks and the static flag other code can see.
     */
    private void markDirty() {
        dirty = true;
        dirtyFlag = true;
    }

    /**
     * Draws the page first, then the overlays in a fixed order: quantity picker, upgrade confirm,
     * and last the timed message so it stays on top.
     */
    public void paint(Graphics graphics) {
        switch (currentMode) {
            case 1:
                drawRideList(graphics);
                // falls through to redraw the tabs
            case 0:
                drawTabs(graphics);
                // The map screen is hidden while the tab bar is painted. popMode and the back
                // handlers make it visible again.
                BeginMidlet.mapScreen.visible = false;
                break;
            case 2:
                drawWindow(graphics);
                if (confirmOpen) {
                    drawSelectionBox(graphics);
                }
                break;
            // Stats are overlaid only when the action list is closed and upgradeOpen is set.
            case 3:
                drawGearOverview(graphics);
                if (actionListOpen || !upgradeOpen) {
                    break;
                }
                drawUpgradePanel(graphics);
                break;
            // While actionListOpen is set, the selection list replaces the stats overlay.
            case 4:
                drawStatusPanel(graphics);
                if (actionListOpen) {
                    drawSelectionList(graphics);
                    break;
                }
                if (upgradeOpen) {
                    drawUpgradePanel(graphics);
                }
                break;
            case 5:
                drawMissionList(graphics);
                break;
            case 6:
                drawModePage(graphics);
                break;
            case 8:
                drawMemberMenu(graphics);
                // One-shot redraw of the tab bar after a page returned to the member picker.
                if (returnPending) {
                    drawTabs(graphics);
                    returnPending = false;
                    BeginMidlet.mapScreen.visible = false;
                }
                break;
            case 9:
                drawCandidateList(graphics);
                break;
            case 10:
                drawExchangeMenu(graphics);
                if (confirmOpen) {
                    drawSelectionBox(graphics);
                }
                break;
            case 11:
                drawSlidingPanel(graphics);
                break;
            case 12:
                drawExitConfirm(graphics);
                break;
            default:
                break;
        }
        // The quantity picker can appear over the item bag, because update gives it the keys
        // before any page handler.
        if (actionPending) {
            drawQuantityPicker(graphics);
        }
        if (confirmUpgrade) {
            drawConfirmDialog(graphics);
        }
        // Each paint advances the timer, so the message lasts 16 paint calls unless update
        // dismisses it sooner.
        if (messagePending) {
            messageTimer++;
            drawCenteredLabel(graphics);
            if (messageTimer > 15) {
                messagePending = false;
                messageTimer = 0;
                // For this one message the menu also hides itself, disables keys and sends event
                // 1901 with 1701, handing control back to the caller.
                if (statusMessage.equals("\u91d1\u94b1\u4e0d\u591f")) {
                    visible = false;
                    keyEnabled = false;
                    active = false;
                    listener.handleEvent(1901, 1701, 0, null);
                }
            }
        }
    }

    /**
     * The help page: the slide-in frame, the text from scrollTop, and blinking arrows where more
     * lines exist above or below.
     */
    private void drawScrollingText(Graphics graphics) {
        drawSlidingPanel(graphics);
        // Centred horizontally inside textBoxWidth, 50 pixels from the top.
        textBox.drawText(graphics, GameView.screenWidth - textBoxWidth >> 1, 50, scrollTop);
        // blinking arrows show that more text lies above or below
        if (scrollTop > 0) {
            // On ticks that are multiples of 10 the alternate frame is drawn 2 pixels higher, so
            // the arrow flicks once every 10 frames. Ticks 0, 10 and 20 use arrowImages[0] at y
            // 43, all others arrowImages[1] at y 45.
            if (upArrowTick % 10 != 0) {
                graphics.drawImage(arrowImages[1], GameView.screenWidth * 3 / 4, 45, 3);
                markDirty();
            } else {
                graphics.drawImage(arrowImages[0], GameView.screenWidth * 3 / 4, 43, 3);
                markDirty();
            }
        }
        // The down arrow follows the same rule, using images 2 and 3 near the bottom of the
        // screen.
        if (scrollTop + visibleLines < totalLines) {
            if (downArrowTick % 10 != 0) {
                graphics.drawImage(arrowImages[3], GameView.screenWidth * 3 / 4, GameView.screenHeight - 30, 3);
                markDirty();
            } else {
                graphics.drawImage(arrowImages[2], GameView.screenWidth * 3 / 4, GameView.screenHeight - 32, 3);
                markDirty();
            }
        }
        upArrowTick++;
        downArrowTick++;
    }

    /**
     * Yes/no dialog reached from the last tab icon. It is three rows tall: the question and two
     * centred choices.
     */
    private void drawExitConfirm(Graphics graphics) {
        String[] choices = {"\u662f", "\u5426"};
        // The box width is taken from a fixed string, which gives one character width of margin on
        // each side of the question.
        int boxW = GameView.smallFont.stringWidth("\u662f\u662f\u5426\u786e\u5b9a\u9000\u51fa\u5426");
        int boxHeight = (GameView.smallFont.getHeight() + 4) * 3;
        int boxX = GameView.screenWidth - boxW >> 1;
        int boxY = GameView.screenHeight - boxHeight >> 1;
        drawPanel(graphics, boxX, boxY, boxW, boxHeight, 1919086);
        graphics.setColor(3664666);
        // The title starts one character width in from the box edge, which matches the margin
        // built into boxW.
        graphics.drawString("\u662f\u5426\u786e\u5b9a\u9000\u51fa", boxX + GameView.smallFont.stringWidth("\u662f"), boxY + 4, 0);
        for (int index = 0; index < choices.length; index++) {
            if (index == confirmIndex) {
                // The highlight sits one row below the question, at row 1 + confirmIndex.
                drawHighlight(graphics, boxX + 2, boxY + (GameView.smallFont.getHeight() + 4) * (1 + confirmIndex), boxW - 4, GameView.smallFont.getHeight() + 4);
                graphics.setColor(16770048);
            } else {
                graphics.setColor(0);
            }
            // Anchor 17 is HCENTER | TOP, so each choice is centred on the screen.
            graphics.drawString(choices[index], GameView.screenWidth >> 1, boxY + (GameView.smallFont.getHeight() + 4) * (1 + index) + 2, 17);
        }
    }

	private void drawGearOverview(Graphics graphics) {
		drawSlidingPanel(graphics);

		// Width of the gold readout bar below the two panels.
		int goldW = 96;
		int panelW = GameView.screenWidth - 45;
		int upperH = 110;
		int lowerH = 134;

		// Both panels are centred, 45 pixels narrower than the screen.
		int StartX = (GameView.screenWidth - panelW) / 2;
		int upperY = 35;
		int lowerY = upperY + upperH + 5;
		int goldY = lowerY + lowerH + 5;
		int goldX = (GameView.screenWidth - goldW) / 2;
		// While opening, each panel's height grows by animFrame squared per frame, so growth
		// speeds up: 0, 1, 4, 9, 16... added, which reaches 110 after about seven frames.
		if (animState == openingState) {
			upperBoxHeight = (short) Math.min(upperBoxHeight + animFrame
					* animFrame, upperH);
			lowerBoxHeight = (short) Math.min(lowerBoxHeight + animFrame
					* animFrame, lowerH);
			animFrame++;
		}

		// This test also runs after opening, so the state stays active once both heights are full.
		if (upperBoxHeight == upperH && lowerBoxHeight == lowerH) {
			animState = activeState;
		}

		// Each panel is drawn centred on its final box, offset by half the missing height, so it
		// opens from the middle outward.
		drawPanel(graphics, StartX, upperY + (upperH - upperBoxHeight) / 2,
				panelW, upperBoxHeight, 0x1d496e);
		drawPanel(graphics, StartX, lowerY + (lowerH - lowerBoxHeight) / 2,
				panelW, lowerBoxHeight, 0x1d496e);
		// Nothing inside the panels is drawn until both are fully open.
		if (animState != activeState) {
			return;
		}

		// The title bar slides in 8 pixels per frame up to titleEndY; markDirty is called on
		// every frame that it has not yet arrived.
		titleY = (short) Math.min(titleY + 8, titleEndY);
		if (titleY < titleEndY) {
			markDirty();
		}

		// Only the first tab (row 4 of sheet 2) is shown, because second is -1.
		drawTitle(graphics, 2, 4, -1, 0, titleX, titleY);
		// 连接线外边
		graphics.setColor(0x1d0c36);
		// The connector runs from the bottom of the lower panel down to the vertical middle of the
		// gold bar; fontImages[0] is treated as a strip of 18 equal rows, so getHeight() / 18 is
		// one row.
		graphics.fillRect(goldX - 10, lowerY + lowerH, 4, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - (lowerY + lowerH));
		graphics.fillRect(goldX + goldW + 6, lowerY + lowerH, 4, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - (lowerY + lowerH));

		graphics.fillRect(goldX - 10, goldY + (fontImages[0].getHeight() / 18 + 6) / 2, 10, 1);
		graphics.fillRect(goldX + goldW, goldY + (fontImages[0].getHeight() / 18 + 6) / 2, 10, 1);

		graphics.fillRect(goldX - 10, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - 3, 10, 1);
		graphics.fillRect(goldX + goldW, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - 3, 6, 1);

		// 连接线内芯
		graphics.setColor(0x1e486e);
		graphics.fillRect(goldX - 9, lowerY + lowerH + 1, 2, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - (lowerY + lowerH) - 2);
		graphics.fillRect(goldX + goldW + 7, lowerY + lowerH + 1, 2, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - (lowerY + lowerH) - 2);

		graphics.fillRect(goldX - 9, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - 2, 9, 2);
		graphics.fillRect(goldX + goldW, goldY + (fontImages[0].getHeight() / 18 + 6) / 2 - 2, 9, 2);

		// The gold bar height is one sheet-0 row plus 6.
		drawPanel(graphics, goldX, goldY,
				goldW, fontImages[0].getHeight() / 18 + 6, 0x1d496e);
		// Row 11 of sheet 0 is the label in front of the amount.
		drawLabel(graphics, 0, 11, goldX + 5, goldY + 3);
		graphics.setColor(0x3456);
		// Dark field behind the digits, starting just right of the label.
		graphics.fillRect(goldX + 5 + fontImages[0].getWidth() + 1, goldY + 3 + 2, goldW - (5 + fontImages[0].getWidth() + 3),
				fontImages[0].getHeight() / 18 - 3);
		// Gold is drawn with 8 as the digit width passed to Drawing.drawNumber.
		Drawing.drawNumber(graphics, digitImage, Avatar.money, goldX + 5 + fontImages[0].getWidth() + 3, goldY + 3 + 4, 8, false);

		// Soldier slots in the upper panel and tank slots in the lower one, both 50 pixels in from
		// the panel edge.
		drawEquipmentColumns(graphics, StartX + 50, upperY + 10, soldierEquipment, StartX + 50, lowerY + 15, tankEquipment);
		graphics.drawImage(portraitFrame, StartX + portraitFrame.getWidth()/2+15, upperY + upperH/2, 3);
		graphics.drawImage(portraitFrame, StartX + portraitFrame.getWidth()/2+15, lowerY + lowerH/2, 3);
		// The portrait is advanced by one animation frame per drawn frame.
		soldierPortrait.drawAt(graphics, StartX + portraitFrame.getWidth()/2 + 20, upperY + upperH / 2 + portraitFrame.getHeight()/2 - 5);
		soldierPortrait.advance();
		// The tank portrait is drawn only when one has been loaded.
		if(tankPortrait != null){
			tankPortrait.drawAt(graphics, StartX + portraitFrame.getWidth()/2+15, lowerY + lowerH/2 + portraitFrame.getHeight()/2 - 5);
			tankPortrait.advance();
		}

	}

	/**
	 * Sizes an OK/Cancel dialog around statusMessage plus 20 pixels of padding and two text rows,
	 * centered on screen; okSelected true highlights the first button in yellow, false the second.
	 */
	private void drawConfirmDialog(Graphics graphics) {
		int boxW = Fonts.smallFont.stringWidth(statusMessage) + 20;
		int boxH = (Fonts.smallFont.getHeight() + 10) * 2;
		int StartX = GameView.screenWidth - boxW >> 1;
		int StartY = GameView.screenHeight - boxH >> 1;

		int buttonW = Fonts.smallFont.stringWidth("\u786e\u5b9a") + 8;

		drawPanel(graphics, StartX, StartY,
				boxW, boxH, 0x1d496e);

		graphics.setColor(0x95ffff);
		graphics.drawString(statusMessage, StartX
				+ (boxW - Fonts.smallFont.stringWidth(statusMessage) >> 1), StartY + 5, 0);
		// The selected button is drawn in yellow and one pixel higher than the other.
		if (okSelected) {
			graphics.setColor(0xffff00);
			graphics.drawString("\u786e\u5b9a", StartX + boxW - (buttonW * 2 + 11), StartY
					+ Fonts.smallFont.getHeight() + 14, 0);
			graphics.setColor(0xffffff);
			graphics.drawString("\u53d6\u6d88", StartX + boxW - (buttonW * 1 + 5), StartY
					+ Fonts.smallFont.getHeight() + 15, 0);
		} else {
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", StartX + boxW - (buttonW * 2 + 10), StartY
					+ Fonts.smallFont.getHeight() + 15, 0);
			graphics.setColor(0xffff00);
			graphics.drawString("\u53d6\u6d88", StartX + boxW - (buttonW * 1 + 6), StartY
					+ Fonts.smallFont.getHeight() + 14, 0);
		}


	}

	/**
	 * The same slide-in as the other pages, with a title pair that depends on shopMode, followed
	 * by the item list, the gold readout and the detail text for the selected item.
	 */
	private void drawExchangeMenu(Graphics graphics) {
		// The slide-in frame is drawn first, so the list sits on the panel.
		drawSlidingPanel(graphics);
		titleY = (short) Math.min(titleY + 8, titleEndY);
		if (titleY < titleEndY) {
			markDirty();
		}
		// Buying shows one title (sheet 2, row 12) and selling another (sheet 1, row 5).
		if(shopMode == 0) {
			drawTitle(graphics, 2, 12, -1, 0, titleX, titleY);
		}else {
			drawTitle(graphics, 1, 5, -1, 0, titleX, titleY);
		}
		int ny = 52;
		// drawItemList always returns 160, so the gold row sits at 52 + 160 + 2 = 214. The label
		// is at y 224, the number at 229, and the detail text starts at 259.
		int nHeight = this.drawItemList(graphics, ny);
		ny = ny + nHeight+2;
		int nw = (GameView.screenWidth >> 1)+20;
		drawLabel(graphics, 0, 11, nw, ny+10);
		nw = nw + (fontImages[0].getWidth()+5);
		Drawing.drawNumber(graphics, digitImage, Avatar.money, nw, ny+15, 8, false);
		ny = ny + 45;
		this.drawItemDetail(graphics, ny);
	}

	/**
	 * Confirm box for the shop and the discard flow, a fixed 76 by 55 pixels centred on screen
	 * with two 23-pixel rows.
	 */
	private void drawSelectionBox(Graphics graphics) {
		int boxW = 76;
		int boxH = 55;
		int StartX = GameView.screenWidth - boxW >> 1;
		int StartY = GameView.screenHeight - boxH >> 1;
		// Three nested fills give a black edge, a coloured border and a dark inner area.
		graphics.setColor(0);
		graphics.fillRect(StartX, StartY, boxW, boxH);
		graphics.setColor(0x8ac3);
		graphics.fillRect(StartX + 2, StartY + 2, boxW - 4, boxH - 4);
		graphics.setColor(0, 43, 72);
		graphics.fillRect(StartX + 4, StartY + 4, boxW - 8, boxH - 8);

		int rowH = 23;
		// The highlight moves by one 23-pixel row for confirmIndex 1.
		drawHighlight(graphics, StartX + 4, (StartY + 4) + confirmIndex * (rowH), boxW - 8, rowH);

		// The two option labels are rows 15 and 6 of sheet 2, centred in the box.
		drawLabel(graphics, 2, 15, StartX + (boxW - fontImages[2].getWidth() >> 1), StartY + 8);
		drawLabel(graphics, 2, 6, StartX + (boxW - fontImages[2].getWidth() >> 1), StartY + 8+rowH);
	}

	/**
	 * Shows the rows from shopTop up to visibleRows rows further, stopping at the
	 * end of items; null entries are skipped without taking up a row.
	 */
	private int drawItemList(Graphics graphics, int StartY) {

		// The box is centred and always 160 pixels tall, whatever the number of rows.
		int StartX = GameView.screenWidth - infoBoxWidth >> 1;
		drawBox(graphics, StartX, StartY, infoBoxWidth, 160, 0x3a60);
		StartY += 5;

		// 表头
		drawLabel(graphics, 2, 13, StartX + 15, StartY);
		drawLabel(graphics, 2, 14, StartX + infoBoxWidth / 2 - 10, StartY);
		drawLabel(graphics, 1, 9, StartX + infoBoxWidth - fontImages[2].getWidth() - 20, StartY);
		StartY += 15;

		graphics.setColor(0x4875);
		// Two-pixel divider under the headers.
		graphics.fillRect(StartX + 3, StartY, infoBoxWidth - 3 * 2, 2);

		StartY += 5;
		int nItemNameX = StartX + 15;
		int nItemPriceX = StartX + infoBoxWidth / 2 - 10;
		// The count column starts a sheet-2 label width plus 10 pixels in from the right edge.
		int nGetNumX = StartX + infoBoxWidth - fontImages[2].getWidth() - 10;

		// Shop rows are the font height plus 6, smaller than the item bag rows.
		int rowHeight = Fonts.smallFont.getHeight() + 6;

		if (items != null && items.length != 0) {
			for (int row = shopTop; row < shopTop + visibleRows
					&& row < items.length; row++) {
				if (items[row] == null) {
					continue;
				}
				// The highlighted row is the page start plus shopRow, so shopRow is relative
				// to the visible page.
				if (row == shopTop + shopRow) {
					drawHighlight(graphics, StartX + 6, StartY, infoBoxWidth - 12, rowHeight);
					graphics.setColor(0x95ffff);
				} else {
					graphics.setColor(0x68ffff);
				}

				// Writes shopMode to standard output for every row drawn.
				System.out.println("m_nShopType =" + shopMode);
				// When buying (shopMode 0), row 0 is a special entry drawn as centered outlined
				// text: four offsets in the shadow color, then the face on top.
				if(shopMode == 0 && row == 0) {
					// 描边文字
					graphics.setColor(0x89630a);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", (GameView.screenWidth >> 1) - 1
							, StartY + 4, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", (GameView.screenWidth >> 1) + 1
							, StartY + 4, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameView.screenWidth >> 1
							, StartY + 3, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameView.screenWidth >> 1
							, StartY + 5, 17);
					graphics.setColor(0xffff00);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameView.screenWidth >> 1
							, StartY + 4, 17);

				}else {
					graphics.drawString(items[row].name, nItemNameX, StartY + 4, 0);
					if (row == shopTop + shopRow) {//选中道具
						if(shopMode == 0) {
							// When buying, the price shown is the unit price times shopQuantity; for
							// example, 30 times 3 shows 90.
							graphics.drawString((items[row].price * shopQuantity) + "", nItemPriceX
									, StartY + 4, 0);
							graphics.drawString(shopQuantity + "", nGetNumX, StartY + 4, 0);
						}else if(shopMode == 1){
							// When selling (shopMode 1), the shown count is itemCounts[row] -
							// shopQuantity + 1, so with shopQuantity at 1 the full owned count shows; for
							// example, owning 5 with shopQuantity 2 shows 4.
							int OwnNum = itemCounts[row] - shopQuantity + 1;
							if (items[row].sellPrice == 0) {
								graphics.drawString("--", nItemPriceX, StartY + 4, 0);
							} else {
								graphics.drawString((items[row].sellPrice * OwnNum) + "",
										nItemPriceX, StartY + 4, 0);
							}
							graphics.drawString(OwnNum + "", nGetNumX, StartY + 4, 0);
						}
						// Arrows around the quantity: anchor 40 (BOTTOM | RIGHT) places one left
						// of the number, and anchor 36 (BOTTOM | LEFT) places the other two
						// characters to its right.
						graphics.drawImage(arrowImages[7], nGetNumX - GameView.smallFont.charWidth('0'), StartY + GameView.smallFont.getHeight(), 40);
						graphics.drawImage(arrowImages[5], nGetNumX + GameView.smallFont.charWidth('0')*2, StartY + GameView.smallFont.getHeight(), 36);

					} else {
						// Rows that are not selected show the unit price with quantity 1 when
						// buying, or the full stack's value and count when selling.
						if(shopMode == 0) {
							graphics.drawString(items[row].price + "", nItemPriceX, StartY + 4,
									0);
							graphics.drawString("1", nGetNumX, StartY + 4, 0);
						}else if(shopMode == 1){
							if (items[row].sellPrice == 0) {
								graphics.drawString("--", nItemPriceX, StartY + 4, 0);
							} else {
								graphics.drawString((items[row].sellPrice * itemCounts[row]) + "",
										nItemPriceX, StartY + 4, 0);
							}
							graphics.drawString(itemCounts[row] + "", nGetNumX, StartY + 4, 0);
						}
					}
				}
				StartY += rowHeight;
			}
		}
		// Fixed height, independent of how many rows were drawn.
		return 160;
	}

	/**
	 * Shows text for the selected item only when the list is non-empty and that entry and its
	 * description are non-null; the index is the page start plus shopRow.
	 */
	private void drawItemDetail(Graphics graphics, int StartY) {
		// The text x is half of screenWidth - 200, plus 10. On a 240-pixel screen that is 30.
		int width = GameView.screenWidth - 200;
		int n_curX = width >> 1;

		// shopTop + shopRow must be a valid index whenever items is non-empty, because it is read
		// before the null test.
		if (items == null || items.length == 0
				|| items[shopTop + shopRow] == null
				|| items[shopTop + shopRow].description == null) {
			return;
		}
		int nStartX = n_curX + 10;
		int nStartY = StartY + 10;
		// The special first buy row shows a fixed caption instead of a description.
		if(shopMode == 0 && shopTop + shopRow == 0) {
			graphics.setColor(0xffff00);
			graphics.drawString("\u5151\u6362\u91d1\u94b1", nStartX, nStartY, 0);
		}else {
			// The layout object is created once and reused for every later description.
			if (itemPreview == null) {
				itemPreview = new TextLayout();
			}
			//商店描述
			itemPreview.setColor(0x95ffff);
			// Laid out two lines tall and 20 pixels narrower than the screen, so long descriptions
			// are cut to two lines here.
			itemPreview.layoutText(items[shopTop + shopRow].description,
					(GameView.screenWidth - 20), (Fonts.smallFont.getHeight() + 5) * 2, 0, 0);
			itemPreview.drawText(graphics, nStartX - 7, nStartY - 7, 0);
		}

	}

	/**
	 * Draws missionRows note slots starting at missionTop; only the selected slot shows its detail
	 * text from missionTexts, at a fixed y of 252.
	 */
	private void drawMissionList(Graphics graphics) {

		// The mission list, drawn on the slide-in frame with title row 16 of sheet 2.
		drawSlidingPanel(graphics);
		titleY = (short) Math.min(titleY + 8, titleEndY);
		if (titleY < titleEndY) {
			markDirty();
		}
		drawTitle(graphics, 2, 16, -1, 0, titleX, titleY);

		int width = GameView.screenWidth - 50;
		int height = 68;
		int StartX = GameView.screenWidth - width >> 1;
		int StartY = 40;

		// Each entry is a 68-pixel slot from y 40, so the default three rows cover y 40 to 244.
		for (int iRow = missionTop; iRow < missionTop
				+ missionRows; iRow++) {
			int color;
			// missionCursor counts from missionTop, matching handleMissionInput.
			if (iRow == missionTop + missionCursor) {
				drawHighlight(graphics, StartX, StartY, width, height);
				color = 0x95ffff;
			} else {
				color = 0x29acc0;
			}
			drawPanel(graphics, StartX + 6,
					StartY + 6, width - 12, height - 12,
					0x1d496e);

			graphics.setColor(color);
			// Rows past the end of missionTitles keep their frame but show no text.
			if (missionTitles != null && iRow < missionTitles.length) {
				int itemOffsetX = StartX + (width - Fonts.smallFont.stringWidth(missionTitles[0]) >> 1);
				int itemOffsetY = StartY + (height - Fonts.smallFont.getHeight() * 2 >> 1);

				// Anchor 17 centres the title on the screen.
				graphics.drawString(missionTitles[iRow], GameView.screenWidth / 2, itemOffsetY, 17);

				int descX = 15;
				int descY = 222;
				if (missionTexts != null && missionTexts[iRow] != null && iRow == missionTop + missionCursor) {

					// A text is kept on one line when its width plus one extra wide character
					// still fits from descX.
					if (descX + Fonts.smallFont.stringWidth(missionTexts[iRow] + "\u6211") < GameView.screenWidth) {
						graphics.drawString(missionTexts[iRow], descX, descY + 30, 0);
					}else {
						// 每行可容纳的字数
						int perLine = (GameView.screenWidth - descX - 5)
								/ Fonts.smallFont.stringWidth("\u6211");
						// Ceiling division: a 40-character text with 18 per line gives 2 full
						// lines plus 1, so 3.
						int lineCount = missionTexts[iRow].length() / perLine;
						if (missionTexts[iRow].length() % perLine != 0) {
							lineCount++;
						}
						if (lineCount <= 2) {
							for (int j = 0; j < lineCount; j++) {
								String part = missionTexts[iRow].substring(j * perLine, Math.min((j + 1) * perLine, missionTexts[iRow].length()));
								graphics.drawString(part, descX, descY + 30 + j * (Fonts.smallFont.getHeight() + 2), 0);
							}
						} else {
							// 超过两行时滚动显示
							for (int line = descLine; line < 2 + descLine; line++) {
								String part = missionTexts[iRow].substring(line * perLine,
										Math.min((line + 1) * perLine, missionTexts[iRow].length()));
								graphics.drawString(part, descX, descY + 30 + (line - descLine) * (Fonts.smallFont.getHeight() + 2), 0);
							}
							// The post-increment makes the test true when the old value is 51, the
							// 52nd call after a reset. With 3 lines descLine goes 0, 1, then 2
							// fails 2 + 2 <= 3 and wraps to 0.
							if(descTimer++ > 50){
								this.descLine++;
								this.markDirty();
								this.descTimer = 0;
								if (descLine + 2 > lineCount) {
									this.descLine = 0;
								}
							}

						}
					}

				}


			}

			StartY += height;
		}

	}

	/**
	 * The mode page: settingsTab chooses the content, archive slots with an optional submenu, the
	 * volume menu or the help text; loadOnly replaces the tab-dependent title pair with a
	 * single one.
	 */
	private void drawModePage(Graphics graphics) {
		drawSlidingPanel(graphics);
		titleY = (short) Math.min(titleY + 8, titleEndY);
		if (titleY < titleEndY) {
			markDirty();
		}
		// In load-only mode a single tab is drawn, so paging to other tabs has nothing to show.
		if (loadOnly) {
			drawTitle(graphics, 2, 7, -1, settingsTab, titleX, titleY);
		} else {
			switch (settingsTab) {
			case 0:
				drawTitle(graphics, 2, 7, 8, settingsTab, titleX, titleY);
				break;
			case 1:
				drawTitle(graphics, 2, 8, 11, 0, titleX, titleY);
				break;
			case 2:
				drawTitle(graphics, 2, 8, 11, 1, titleX, titleY);
				break;
			default:
				break;
			}
		}

		// Tab content is chosen by settingsTab alone. The slot box is drawn only over tab 0.
		switch (settingsTab) {
		case 0:
			drawArchiveSlots(graphics);
			if (slotMenuOpen) {
				drawSubMenu(graphics);
			}
			break;
		case 1:
			drawVolumeMenu(graphics);
			break;
		case 2:
			drawScrollingText(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Two-choice box over an occupied save slot, two 27-pixel rows showing labels 9 and 10 of
	 * sheet 2.
	 */
	private void drawSubMenu(Graphics graphics) {
		int boxW = 76;
		int boxH = 55;
		int StartX = GameView.screenWidth - boxW >> 1;
		int StartY = GameView.screenHeight - boxH >> 1;
		drawPanel(graphics, StartX, StartY - 2, boxW, boxH + 4, 0x1d496e);
		int[] labels = {9, 10};
		for (int i = 0; i < 2; i++) {
			if (i == settingCursor) {
				// StartY has already advanced to this row, so the highlight always covers the row
				// being drawn.
				drawHighlight(graphics, StartX + 5, StartY, boxW - 10, 27);
			}
			drawLabel(graphics, 2, labels[i], StartX
					+ (boxW - fontImages[2].getWidth() >> 1), StartY + 6);
			StartY += 27;
		}

	}

	/**
	 * One slot per archiveTexts entry; a null first line marks an empty slot, shown by its default
	 * name. sName has three entries, so archiveTexts must not be longer than three.
	 */
	private void drawArchiveSlots(Graphics graphics) {
		int slotW = GameView.screenWidth - 50;
		int slotH = 74;
		int StartY = 59;
		int StartX = GameView.screenWidth - slotW >> 1;
		String[] emptyNames = { "\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09" };
		// Slots are 74 pixels tall from y 59, so three slots end at 281.
		for (int i = 0; i < archiveTexts.length; i++) {
			int iColor;
			if (i == saveSlot) {
				drawHighlight(graphics, StartX, StartY, slotW, slotH);
				iColor = 0x95ffff;
			} else {
				iColor = 0x29acc0;
			}
			drawPanel(graphics, StartX + 6,
					StartY + 6, slotW - 12, slotH - 12, 0x1d496e);

			graphics.setColor(iColor);

			if (archiveTexts[i][0] == null) {
				// 空存档
				graphics.drawString(emptyNames[i], StartX
						+ (slotW - Fonts.smallFont.stringWidth(emptyNames[i]) >> 1), StartY + (slotH - Fonts.smallFont.getHeight() >> 1),
						0);
			} else {
				int centerX = GameView.screenWidth >> 1;
				int lineY = StartY
						+ (slotH - Fonts.smallFont.getHeight() * 2 >> 1);
				// An occupied slot shows its two stored lines centred, one font height apart.
				graphics.drawString(archiveTexts[i][0], centerX, lineY, Graphics.HCENTER
						| Graphics.TOP);
				graphics.drawString(archiveTexts[i][1], centerX, lineY
						+ Fonts.smallFont.getHeight(), Graphics.HCENTER
						| Graphics.TOP);

			}
			StartY += slotH;
		}
	}

	/**
	 * Four rounded buttons, one below the other. saveSlot is the cursor here because the volume
	 * and slot lists share it.
	 */
	private void drawVolumeMenu(Graphics graphics) {
		int nBackX = 30;
		int nBackY = 51;
		int itemHeight = Fonts.smallFont.getHeight() + 10;
		drawPanel(graphics, nBackX, nBackY, popupWidth, 225, 0x1d496e);

		int iSelWidth = 60;
		for (int i = 0; volumeLabels != null && i < volumeLabels.length; i++) {
			int color;
			// 选择按钮
			if (saveSlot == i) {
				// The highlight is 3 pixels larger than the button on every side.
				drawHighlight(graphics, nBackX + (popupWidth - iSelWidth) / 2 - 3, nBackY + 40 - 3
						+ (itemHeight + 10) * i, iSelWidth + 6, itemHeight + 6);
				color = 0xffe400;
			} else {
				color = 0x38e819;
			}
			// Buttons are 60 pixels wide, centred in popupWidth, one itemHeight + 10 apart.
			drawRoundBox(graphics, nBackX + (popupWidth - iSelWidth) / 2, nBackY + 40
					+ (itemHeight + 10) * i, iSelWidth, itemHeight, 0x1b1a1a);
			graphics.setColor(color);
			graphics.drawString(volumeLabels[i], GameView.screenWidth >> 1,
					nBackY + 40 + (itemHeight + 10) * i + 5, 17);
		}
	}




    /**
     * Background, slide-in panel and bottom bar shared by every page opened through the intro. It
     * also ends the intro by setting slideDone.
     */
    private void drawSlidingPanel(Graphics g) {
        // When nothing is dirty the frame, background and soft keys are skipped, but callers still
        // draw their content on top.
        if (!dirty) {
            return;
        }
        drawBackground(g, background);
        int barW = GameView.screenWidth;
        // The bottom bar is a quarter of the screen tall and rests at three quarters of the screen
        // height.
        int barH = GameView.screenHeight / 4;
        // The panel width is recomputed every frame from the screen width, 30 px narrower, and panelX
        // centres it; on a 240 px screen it is 210 wide at x = 15.
        panelWidth = (short) (GameView.screenWidth - 30);
        int panelX = (GameView.screenWidth - panelWidth) / 2;
        // 面板滑入动画
        if (phase == openingState) {
            // slideStep is raised before it is squared, so the first step from 3 moves 16 pixels.
            slideStep++;
            if (lowerBarY > GameView.screenHeight * 3 / 4) {
                // Each frame the step grows as slideStep squared (1, 4, 9, ...), so the bar
                // accelerates upward; the Math.max clamp keeps it from passing three quarters of
                // the screen height.
                lowerBarY = (short) Math.max(lowerBarY - slideStep * slideStep, GameView.screenHeight * 3 / 4);
                // The panel moves by the same accelerating step as the bar, so the two
                // slide in together.
                dialogY -= slideStep * slideStep;
            }
            // The panel's slide stops once dialogY reaches screenHeight - 220 (the
            // default panelHeight) - barH; only then does the intro end, turning on slideDone and
            // clearing dirty, so later frames return early from drawSlidingPanel.
            if (dialogY > GameView.screenHeight - 220 - barH) {
                dialogY = (short) Math.max(dialogY - slideStep * slideStep, GameView.screenHeight - panelHeight - barH);
            } else {
                slideDone = true;
                dirty = false;
            }
        }
        // panelOnTop picks which of the panel and the bar ends up in front.
        if (!panelOnTop) {
            drawPanel(g, panelX, dialogY, panelWidth, panelHeight, 0x272626);
        }
        drawPanel(g, 0, lowerBarY, barW, barH, 0x272626);
        if (panelOnTop) {
            drawPanel(g, panelX, dialogY, panelWidth, panelHeight, 0x272626);
        }
        if (slideDone) {
            if (leftArrowVisible) {
                // The clip shows only the upper half of softKeyImage, so the image seems to hold two
                // arrow frames stacked vertically, with the left arrow using the upper one.
                g.setClip(3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, softKeyImage.getWidth(), softKeyImage.getHeight() / 2);
                g.drawImage(softKeyImage, 3, GameView.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightArrowVisible) {
                g.setClip(GameView.screenWidth - softKeyImage.getWidth() - 3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, softKeyImage.getWidth(),
                        softKeyImage.getHeight() / 2);
                g.drawImage(softKeyImage, GameView.screenWidth - 3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, Graphics.TOP | Graphics.RIGHT);
            }
            // The full clip is restored so later drawing is not limited to the arrow area.
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
    }

    private void drawStatusPanel(Graphics g) {
        drawSlidingPanel(g);
        // Two inner panels 60 pixels narrower than the screen: the unit summary above and the
        // slots below.
        final int topBarW = GameView.screenWidth - 60;
        final int topBarH = 67;
        final int bottomBarH = 124;
        final int topBarX = (GameView.screenWidth - topBarW) / 2;
        final int topBarY = 35;
        final int bottomBarY = topBarY + topBarH + 5;
        if (animState == openingState) {
            // Both inner boxes grow by animFrame squared per frame and are clamped to their full
            // heights (67 and 124); animState only becomes activeState once both reach those exact values.
            upperBoxHeight = (short) Math.min(upperBoxHeight + animFrame * animFrame, topBarH);
            lowerBoxHeight = (short) Math.min(lowerBoxHeight + animFrame * animFrame, bottomBarH);
            animFrame++;
        }
        if (upperBoxHeight == topBarH && lowerBoxHeight == bottomBarH) {
            animState = activeState;
        }
        drawPanel(g, topBarX, topBarY + (topBarH - upperBoxHeight) / 2, topBarW, upperBoxHeight, 0x1D496E);
        drawPanel(g, topBarX, bottomBarY + (bottomBarH - lowerBoxHeight) / 2, topBarW, lowerBoxHeight, 0x1D496E);
        // Contents are drawn only after both inner panels are fully open.
        if (animState != activeState) return;

        // titleY rises 8 per frame up to titleEndY; while it is still below that,
        // markDirty is called again each frame.
        titleY = (short) Math.min(titleY + 8, titleEndY);
        if (titleY < titleEndY) {
            markDirty();
        }
        if (soldierSide) {
            // soldierSide must match the runtime type of avatar, or this cast throws
            // ClassCastException.
            Soldier soldier = (Soldier) avatar;
            // Portrait, status icons, name and HP are placed relative to the upper panel.
            int faceX = topBarX + soldierPortrait.getWidth() / 2 + 12;
            int faceY = topBarY + topBarH - statusImage.getHeight() / 6 - 6;
            drawTitle(g, 3, 0, 1, 0, titleX, titleY);
            soldierPortrait.drawAt(g, faceX, faceY);
            soldierPortrait.advance();
            // Status icons from statusImage, drawn by the unit itself just right of the panel
            // edge.
            avatar.drawStatus(g, statusImage, topBarX + 5, faceY + 3);
            int nameX = 90;
            int textX = nameX + fontImages[0].getWidth() + 5;
            int nameY = topBarY + 7;
            // Sheet 0, row 0 labels the name and row 3 labels HP for a soldier. Rows 2 and 4 are
            // used for a tank.
            drawLabel(g, 0, 0, nameX, nameY + 3);
            g.setColor(0x95FFFF);
            g.drawString(soldier.name, textX, nameY, 0);
            int hpY = nameY + Fonts.smallFont.getHeight();
            drawLabel(g, 0, 3, nameX, hpY);
            // The number column is moved 10 pixels left of the name column.
            textX -= 10;
            // Drawing.drawNumber returns the drawn width, so the slash glyph and max HP are placed
            // right after the current HP digits.
            int slashX = textX + Drawing.drawNumber(g, digitImage, soldier.hp, textX, hpY + 5, 8, false);
            // Source x 80 is the eleventh 8-pixel cell of num.png, the divider glyph.
            Drawing.drawRegion(g, digitImage, slashX + 3, hpY + 5, 80, 0, 8, 7); // '/'
            slashX += 11;
            Drawing.drawNumber(g, digitImage, soldier.maxHp, slashX, hpY + 5, 8, false);
            int hpBarY = hpY + (Fonts.smallFont.getHeight() + 2);
            drawRoundBox(g, nameX - 2, hpBarY - 2, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
            // The bar width is proportional to hp / maxHp. For example, 30 of 60 on a 50-pixel
            // gauge fills 25 pixels. A maxHp of 0 throws ArithmeticException.
            Drawing.drawRegion(g, gaugeFill, nameX, hpBarY, 0, 0, soldier.hp * gaugeFill.getWidth() / soldier.maxHp, gaugeFill.getHeight());
        } else {
            // The tank branch mirrors the soldier branch, using health and maxHealth.
            Tank tank = (Tank) avatar;
            int faceX = topBarX + tankPortrait.getWidth() / 2 + 3;
            int faceY = topBarY + topBarH - statusImage.getHeight() / 6 - 6;
            drawTitle(g, 3, 0, 1, 1, titleX, titleY);
            tankPortrait.drawAt(g, faceX, faceY);
            tankPortrait.advance();
            avatar.drawStatus(g, statusImage, topBarX + 5, faceY + 3);
            int nameX = 90;
            int textX = nameX + fontImages[0].getWidth() + 5;
            int nameY = topBarY + 7;
            drawLabel(g, 0, 2, nameX, nameY + 3);
            g.setColor(0x95FFFF);
            g.drawString(tank.name, textX, nameY, 0);
            int hpY = nameY + Fonts.smallFont.getHeight();
            drawLabel(g, 0, 4, nameX, hpY);
            textX -= 10;
            int slashX = textX + Drawing.drawNumber(g, digitImage, tank.health, textX, hpY + 5, 8, false);
            Drawing.drawRegion(g, digitImage, slashX + 3, hpY + 5, 80, 0, 8, 7); // '/'
            slashX += 11;
            Drawing.drawNumber(g, digitImage, tank.maxHealth, slashX, hpY + 5, 8, false);
            int hpBarY = hpY + (Fonts.smallFont.getHeight() + 2);
            drawRoundBox(g, nameX - 2, hpBarY - 2, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
            Drawing.drawRegion(g, gaugeFill, nameX, hpBarY, 0, 0, tank.health * gaugeFill.getWidth() / tank.maxHealth, gaugeFill.getHeight());
        }

        // Slot list in the lower panel, 13 pixels in and 15 pixels down.
        drawEquipmentSlots(g, topBarX + 13, bottomBarY + 15, topBarW);
        // The preview cells start 15 pixels below three quarters of the screen height.
        drawPreview(g, GameView.screenHeight * 3 / 4 + 15);
    }

    /**
     * Draws nothing until previewReady is set, so the skill arrays are assumed ready by then.
     */
    private void drawPreview(Graphics g, int y) {
        if (!previewReady) return;
        // A 190-pixel block is centred on screen, with three columns 65 pixels apart.
        int x = GameView.screenWidth - 190 >> 1;
        int colGap = 65;
        // 两行三列
        int[] cellX = {
                x + 10, x + 10 + colGap, x + 10 + colGap * 2,
                x + 10, x + 10 + colGap, x + 10 + colGap * 2
        };
        int[] cellY = {y + 10, y + 10, y + 10, y + 30, y + 30, y + 30};
        // The cell tables hold six positions, so previewValues must not have more than six entries;
        // previewLabelSets and previewLabels must be at least as long.
        for (int i = 0; i < previewValues.length; i++) {
            drawLabel(g, previewLabelSets[i], previewLabels[i], cellX[i], cellY[i]);
            // Each value is drawn right of its label, 4 pixels lower to line up with the digits.
            Drawing.drawNumber(g, digitImage, previewValues[i], cellX[i] + fontImages[0].getWidth() + 3, cellY[i] + 4, 8, false);
        }
    }

    /**
     * Draws two parallel slot lists. When tankSlots is null, four empty tank boxes are drawn
     * instead.
     */
    private void drawEquipmentColumns(Graphics g, int soldierX, int soldierTop, BattleEffect[] soldierSlots, int tankX, int tankTop, BattleEffect[] tankSlots) {
        // One frame of the two-frame changeImage plus 6 pixels of padding.
        int iconBoxW = changeImage.getWidth() / 2 + 6;
        int iconBoxH = GameView.smallFont.getHeight() + 6;
        if (tankSlots == null) {
            int emptyRows = 4;
            for (int i = 0; i < emptyRows; i++) {
                final int nameW = 93;
                // Empty tank rows get the same name box and icon box as filled rows, but without
                // highlight or text.
                drawRoundBox(g, tankX + 20, tankTop, nameW, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
                drawRoundBox(g, tankX + 20 + nameW + 5, tankTop, iconBoxW, iconBoxH, 0x1B1A1A);
                g.setClip(tankX + 20 + nameW + 5 + 3, tankTop + 2, iconBoxW - 6, iconBoxH - 4);
                g.drawImage(changeImage, tankX + 20 + nameW + 5 + 3, tankTop + 4, 0);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                tankTop += Fonts.smallFont.getHeight() + 10;
            }
        } else {
            for (int i = 0; i < tankSlots.length; ++i) {
                // Tank rows share the cursor index with soldier rows, shifted by 3: values
                // 0-2 select soldier rows and 3 and above select tank rows.
                if (i == cursor - 3) drawHighlight(g, tankX + 20 - 3, tankTop - 3, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
                final int nameW = 93;
                drawRoundBox(g, tankX + 20 + nameW + 5, tankTop, iconBoxW, iconBoxH, 0x1B1A1A);
                // The clip shows a single frame of changeImage.
                g.setClip(tankX + 20 + nameW + 5 + 3, tankTop + 2, iconBoxW - 6, iconBoxH - 4);
                if (i == cursor - 3) {
                    // Shifting the image left by half its width brings the second frame into the
                    // clip, marking the selected row.
                    g.drawImage(changeImage, tankX + 20 + nameW + 5 + 3 - changeImage.getWidth() / 2, tankTop + 4, 0);
                } else
                    g.drawImage(changeImage, tankX + 20 + nameW + 5 + 3, tankTop + 4, 0);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                drawRoundBox(g, tankX + 20, tankTop, nameW, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
                if (tankSlots[i] != null) {
                    g.setColor(0x38EA1A);
                    g.drawString(tankSlots[i].name + "Lv" + tankSlots[i].level, tankX + 20 + nameW / 2, tankTop + 3, Graphics.TOP | Graphics.HCENTER);
                }
                tankTop += Fonts.smallFont.getHeight() + 10;
            }

        }
        // Soldier rows are matched to cursor without an offset.
        for (int i = 0; i < soldierSlots.length; ++i) {
            if (i == cursor) drawHighlight(g, soldierX + 20 - 3, soldierTop - 3, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
            final int nameW = 93;
            drawRoundBox(g, soldierX + 20 + nameW + 5, soldierTop, iconBoxW, iconBoxH, 0x1B1A1A);
            g.setClip(soldierX + 20 + nameW + 5 + 3, soldierTop + 2, iconBoxW - 6, iconBoxH - 4);
            if (i == cursor) {
                g.drawImage(changeImage, soldierX + 20 + nameW + 5 + 3 - changeImage.getWidth() / 2, soldierTop + 4, 0);
            } else
                g.drawImage(changeImage, soldierX + 20 + nameW + 5 + 3, soldierTop + 4, 0);
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            drawRoundBox(g, soldierX + 20, soldierTop, nameW, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
            if (soldierSlots[i] != null) {
                g.setColor(0x38EA1A);
                g.drawString(soldierSlots[i].name + "Lv" + soldierSlots[i].level, soldierX + 20 + nameW / 2, soldierTop + 3, Graphics.TOP | Graphics.HCENTER);
            }
            soldierTop += Fonts.smallFont.getHeight() + 10;
        }
    }

    /**
     * The label table has 3 entries for a soldier and 4 for a tank; equipment must not be longer,
     * or labels[i] goes out of range.
     */
    private void drawEquipmentSlots(Graphics g, int x, int y, int panelW) {
        int[] labels;
        // Soldier slots use labels 8, 6 and 7, tank slots 0 to 3, all from sheet 1.
        if (soldierSide) {
            labels = new int[]{8, 6, 7};
        } else {
            labels = new int[]{0, 1, 2, 3};
        }
        for (int i = 0; i < equipment.length; i++) {
            final int xOffset = 25;
            final int yOffset = -9;
            final int boxW = 110 - 17;
            if (i == slotIndex) {
                // The highlight is drawn before the row so the box and text sit on top of it.
                drawHighlight(g, x + fontImages[0].getWidth() + xOffset - 3, y - 3 + yOffset, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
            }
            drawLabel(g, 1, labels[i], x + 10, y);
            drawRoundBox(g, x + fontImages[0].getWidth() + xOffset, y + yOffset, boxW, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
            if (equipment[i] != null) {
                g.setColor(0x38EA1A);
                // The name and level are centred in the 93-pixel box.
                g.drawString(equipment[i].name + "Lv" + equipment[i].level, x + fontImages[0].getWidth() + xOffset + 46, y + 3 + yOffset, Graphics.TOP | Graphics.HCENTER);
            }
            y += Fonts.smallFont.getHeight() + 10;
        }
    }

    /**
     * Upgrade panel. The first row holds the title and the level pips. Middle rows compare stats.
     * The row after them shows the total cost, and any later row shows the player's gold.
     */
    private void drawUpgradePanel(Graphics g) {
        int boxW = 168;
        // The extra row makes room for the pip row under the title.
        int boxH = (upgradeLabels.length + 1) * (Fonts.smallFont.getHeight() + 2) + 15;
        int x = GameView.screenWidth - boxW >> 1;
        int y = GameView.screenHeight - boxH >> 1;
        drawPanel(g, x, y, boxW, boxH, 0x1D496E);
        x += 10;
        y += 10;
        for (int i = 0; i < upgradeLabels.length; i++) {
            if (i == 0) {
                // The title row is centred using the sheet-0 label width.
                drawLabel(g, upgradeLabelSets[0], upgradeLabels[0], x + (boxW / 2 - fontImages[0].getWidth()), y);
            } else {
                drawLabel(g, upgradeLabelSets[i], upgradeLabels[i], x, y);
            }
            if (i == 0) {
                y += Fonts.smallFont.getHeight() + 2;
                // slotIndex must be a valid index of equipment holding a non-null item here, since
                // its level is read directly.
                drawLevelStars(g, x, y, equipment[slotIndex].level);
            } else if (i - 1 < currentStats.length - 1) {
                // 当前值 -> 升级后的值
                int valueX = x + 60;
                int valueWidth = Fonts.smallFont.stringWidth("" + currentStats[i - 1]);
                g.setColor(0x95FFFF);
                g.drawString("" + currentStats[i - 1], valueX, y + 3, 0);
                int arrowX = valueX + (valueWidth + 5);
                g.drawImage(arrowImages[5], arrowX, y + 3, 0);
                int nextX = arrowX + (arrowImages[5].getWidth() + 5);
                g.setColor(0x00FF00);
                g.drawString("" + upgradedStats[i - 1], nextX, y + 3, 0);
            } else if (i - 1 == currentStats.length - 1) {
                int valueX = x + 60;
                g.setColor(0x95FFFF);
                g.drawString("" + upgradedStats[i - 1], valueX, y + 3, 0);
            } else {
                // Any further rows show Avatar.money.
                Drawing.drawNumber(g, digitImage, Avatar.money, x + 60, y + 4, 8, false);
            }
            y += Fonts.smallFont.getHeight() + 2;
        }
    }

    /**
     * starImage holds three frames side by side. Pips up to level use the second frame; the rest
     * use the first, and those above level up to targetLevel are then covered with the third.
     */
    private void drawLevelStars(Graphics g, int x, int y, int level) {
        // arrowImages[8] is clipped to its left half here and to its right half after the pips, giving
        // two end caps around the pip row.
        g.setClip(x - 4, y, arrowImages[8].getWidth() / 2, arrowImages[8].getHeight());
        g.drawImage(arrowImages[8], x - 4, y, 0);
        int pipX = x + (arrowImages[8].getWidth() / 2 + 3);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        // Dark box behind ten pips, each one third of starImage wide plus 2 pixels.
        drawRoundBox(g, pipX - 5, y - 4, (starImage.getWidth() / 3 + 2) * 10 + 8, arrowImages[8].getHeight() + 8, 0x1A1A18);
        // 10 格等级，图片横向分三帧
        for (int i = 0; i <= 9; i++) {
            // Pip 0 is filled even at level 0. At level 2 with targetLevel 4, pips 0-2 use frame
            // 2, pips 3-4 are covered with frame 3, and pips 5-9 show frame 1.
            if (i <= level) {
                g.setClip(pipX, y, starImage.getWidth() / 3, starImage.getHeight());
                // Shifting the image left by one frame width puts frame 2 into the clip.
                g.drawImage(starImage, pipX - starImage.getWidth() * 1 / 3, y, 0);
            } else {
                g.setClip(pipX, y, starImage.getWidth() / 3, starImage.getHeight());
                g.drawImage(starImage, pipX, y, 0);
            }
            if (i > level && i <= targetLevel) {
                g.setClip(pipX, y, starImage.getWidth() / 3, starImage.getHeight());
                g.drawImage(starImage, pipX - starImage.getWidth() * 2 / 3, y, 0);
            }
            pipX += starImage.getWidth() / 3 + 2;
        }
        g.setClip(pipX + 5, y, arrowImages[8].getWidth() / 2, arrowImages[8].getHeight());
        g.drawImage(arrowImages[8], pipX - arrowImages[8].getWidth() / 2 + 5, y, 0);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    /**
     * The candidate list draws its own background and panel instead of using the slide-in frame,
     * and its title sits at titleEndY at once.
     */
    private void drawCandidateList(Graphics g) {
        drawBackground(g, background);
        int top = 16;
        int panelW = 208;
        drawPanel(g, GameView.screenWidth - panelW >> 1, top, panelW, GameView.screenHeight - 16 - 5, 0x272626);
        int pairIndex = 0;
        // The title layout shows which side is being changed: 0 for a soldier, 1 for a tank.
        if (!soldierSide) {
            pairIndex = 1;
        }
        drawTitle(g, 3, 4, 5, pairIndex, titleX, titleEndY);
        int listX = 24;
        int listY = 53;
        // A 106-pixel list column and an 86-pixel comparison column, both 232 pixels tall.
        drawPanel(g, listX, listY, 106, 232, 0x1D496E);
        drawPanel(g, listX + 106, listY, 86, 232, 0x1D496E);
        listY += 10;
        int listW = 106;
        int costX = listX + listW + 10;
        int costY = listY;
        if (candidates != null) {
            // Only visibleRows items from candidateTop are drawn, stopping early at the end of
            // candidates; candidateIndex counts from candidateTop.
            for (int idx = candidateTop; idx < candidateTop + visibleRows && idx < candidates.length; idx++) {
                // 选中框按固定样例文字的宽度计算
                int frameWidth = Fonts.smallFont.stringWidth("\u7a7f\u7532\u70aeLv1");
                int frameX = listX + (listW - frameWidth >> 1);
                int textX = listX + (listW - Fonts.smallFont.stringWidth(candidates[idx].name + " Lv"
                        + candidates[idx].level) >> 1);
                int color;
                if (idx == candidateTop + candidateIndex) {
                    drawHighlight(g, frameX - 6, listY, frameWidth + 12, Fonts.smallFont.getHeight() + 10);
                    color = 0x38EA1A;
                } else {
                    color = 0;
                }
                g.setColor(color);
                g.drawString(candidates[idx].name + " Lv" + candidates[idx].level, textX, listY + 7, 0);
                listY += Fonts.smallFont.getHeight() + 10;
            }
            // The comparison is drawn only when there are candidates, next to the list.
            drawStatComparison(g, costX, costY);
        }
        // Both soft-key arrows are always drawn on this page, each clipped to one frame.
        g.setClip(3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, softKeyImage.getWidth(), softKeyImage.getHeight() / 2);
        g.drawImage(softKeyImage, 3, GameView.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(GameView.screenWidth - softKeyImage.getWidth() - 3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, softKeyImage.getWidth(),
                softKeyImage.getHeight() / 2);
        g.drawImage(softKeyImage, GameView.screenWidth - 3, GameView.screenHeight - softKeyImage.getHeight() / 2 - 3, Graphics.TOP | Graphics.RIGHT);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    private void drawStatComparison(Graphics g, int x, int y) {
        // currentStatTexts, statLabels and candidateStatTexts must be at least as long as statLabelSets.
        for (int i = 0; i < statLabelSets.length; i++) {
            drawLabel(g, statLabelSets[i], statLabels[i], x, y);
            // The label takes 16 pixels, and the values go on the line below it.
            y += 16;
            g.setColor(0x95FFFF);
            int textW;
            // A missing current value is shown as 0.
            if (currentStatTexts[i] == null) {
                textW = Fonts.smallFont.stringWidth("0") + 2;
                g.drawString("0", x, y, 0);
            } else {
                textW = Fonts.smallFont.stringWidth("" + currentStatTexts[i]) + 2;
                g.drawString(currentStatTexts[i], x, y, 0);
            }
            g.drawImage(arrowImages[5], x + textW, y + 2, 0);
            g.setColor(0x00FF00);
            g.drawString(candidateStatTexts[i], x + textW + arrowImages[5].getWidth() + 2, y, 0);
            y += Fonts.smallFont.getHeight() + 2;
        }
    }

    // member menu, one row per entry in MapScene.teamSlots
    private void drawMemberMenu(Graphics graphics) {
        // The box is as wide as five wide characters.
        int boxW = Fonts.smallFont.stringWidth("\u554a\u554a\u554a\u554a\u554a");
        // The box height follows memberCount, not MapScene.teamSlots.length.If the two differ, rows
        // can fall outside the box.
        int boxH = (Fonts.smallFont.getHeight() + 4) * this.memberCount + 12;
        int boxX = (GameView.screenWidth - boxW) >> 1;
        int boxY = (GameView.screenHeight - boxH) >> 1;
        drawPanel(graphics, boxX + 1, boxY, boxW - 1, boxH, 0x1D496E);
        boxY += 8;
        for (int i = 0; i < MapScene.teamSlots.length; i++) {
            // highlight the selected row
            if (i == this.cursorIndex) {
                // Rows are placed by slot index, so a skipped slot leaves an empty row.
                drawHighlight (graphics, boxX + 6, boxY + (Fonts.smallFont.getHeight() + 4) * i - 2, boxW - 9, Fonts.smallFont.getHeight() + 4);
            }
            graphics.setColor (0x29ACC0);
            // a row either refers to a tank's locked unit or names a unit directly; -1 is skipped
            int unitIndex;
            if (MapScene.teamSlots[i][0] == 0) {
                unitIndex = MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex();
                if (unitIndex == -1) continue;
            } else {
                unitIndex = MapScene.teamSlots[i][1];
            }
            // draw the centered unit name
            graphics.drawString (MapScene.soldiers[unitIndex].name, boxX + (boxW - Fonts.smallFont.stringWidth (MapScene.soldiers[unitIndex].name)) / 2, boxY + ((Fonts.smallFont.getHeight() + 4) * i), 0);
        }
    }

    // centered list of action icons, one row per entry in actionCodes
    private void drawSelectionList(Graphics graphics) {
        int w = 78;
        // 25 pixels per icon row plus 8 pixels of frame.
        int h = this.actionCodes.length * 25 + 8;
        int boxX = (GameView.screenWidth - w) >> 1;
        int boxY = (GameView.screenHeight - h) >> 1;
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 2, boxY + 2, w - 4, h - 4);
        int rowY = boxY + 2;
        for (int i = 0; i < this.actionCodes.length; i++) {
            if (i == this.actionIndex) {
                drawHighlight (graphics, boxX + 2, rowY, w - 4, 25);
            }
            // icon for this action code from sheet 2
            drawLabel(graphics, 2, this.actionCodes[i], boxX + ((w - fontImages[2].getWidth()) >> 1), rowY + 5);
            rowY += 25;
        }
    }

    // small popup showing the quantity as a 2-digit number with arrows above and below
    private void drawQuantityPicker(Graphics graphics) {
        int w = 98;
        int h = 38;
        int boxX = (GameView.screenWidth - w) >> 1;
        int boxY = (GameView.screenHeight - h) >> 1;
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 2, boxY + 2, w - 4, h - 4);
        // Row 9 of sheet 1 is the label, centred as a 13-pixel-tall image.
        drawLabel(graphics, 1, 9, boxX + 12, boxY + ((h - 13) >> 1));
        // The number column sits 62 pixels into the 98-pixel box.
        int arrowX = boxX + 62;
        int arrowY = boxY + ((h - Fonts.smallFont.getHeight()) >> 1);
        graphics.setColor (0x95FFFF);
        // values below 10 get a leading zero
        if (this.quantity < 10) {
            graphics.drawString ("0" + this.quantity, arrowX, arrowY + 1, 0);
        } else {
            graphics.drawString ("" + this.quantity, arrowX, arrowY + 1, 0);
        }
        // arrow below and arrow above the number
        graphics.drawImage (arrowImages[2], arrowX, arrowY + Fonts.smallFont.getHeight(), 0);
        graphics.drawImage (arrowImages[0], arrowX, arrowY - arrowImages[0].getHeight() - 2, 0);
    }

    // panel listing party members or tanks, depending on soldierSide and the current item's category
    private void drawItemPanel(Graphics graphics) {
        // Placed like the item window: 51 pixels down and 175 pixels tall. Entries are 47 pixels,
        // so three fit fully inside the inner area.
        int w = this.popupWidth;
        int h = 175;
        int boxX = (GameView.screenWidth - w) >> 1;
        int boxY = 51;
        // three nested filled rects
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x8AC3);
        graphics.fillRect (boxX + 2, boxY + 2, w - 4, h - 4);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 4, boxY + 4, w - 8, h - 8);
        int entryW = this.popupWidth - 6;
        int entryH = 47;

        if (this.soldierSide) {
            // party members
            for (int i = 0; i < MapScene.soldiers.length; i++) {
                if (this.targetIndex == i) {
                    drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                }
                drawEntry(graphics, 1, i, boxX + 4, boxY + i * entryH + 4);
            }
        } else {
            // Category 1 lists every tank. Category 2 lists armed tanks only. Other categories
            // list no entries.
            switch (this.usedItem.category) {
                case 1:
                    for (int i = 0; i < this.teamTanks.length; i++) {
                        if (this.targetIndex == i) {
                            drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                        }
                        drawEntry(graphics, 0, i, boxX + 4, boxY + i * entryH + 4);
                    }
                    break;
                case 2:
                    // stops at the first slot without a weapon
                    for (int i = 0; i < this.teamTanks.length; i++) {
                        if (this.teamTanks[i].getWeapons()[0] == null) break;
                        if (this.targetIndex == i) {
                            drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                        }
                        drawEntry(graphics, 2, i, boxX + 4, boxY + i * entryH + 4);
                    }
                    break;
            }
        }
    }

    // draws one entry of the item panel (icon + name, value / maximum, gauge)
    // entryType: 0 = tank, 1 = party member, 2 = first weapon of a tank
    // index: which slot/member this is
    // entryX, entryY: top-left pixel of the entry in screen space
    private void drawEntry(Graphics graphics, int entryType, int index, int entryX, int entryY) {
        // Entry content starts 56 pixels in from the entry's left edge.
        entryX += 56;
        switch (entryType) {
            case 0:
                {
                    drawLabel(graphics, 0, 2, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (this.teamTanks[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    drawLabel(graphics, 0, 4, entryX, entryY);
                    // current value, returning how many pixels it occupied
                    int valueWidth = Drawing.drawNumber(graphics, digitImage, this.teamTanks[index].health, entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    // divider between current and maximum value
                    Drawing.drawRegion(graphics, digitImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    Drawing.drawNumber(graphics, digitImage, this.teamTanks[index].maxHealth, entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);

                    entryY += 15;
                    // gauge fill width in proportion to current / maximum
                    int fillWidth = this.teamTanks[index].health * gaugeFill.getWidth() / this.teamTanks[index].maxHealth;
                    drawRoundBox(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    Drawing.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            case 1:
                {
                    drawLabel(graphics, 0, 0, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (MapScene.soldiers[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    drawLabel(graphics, 0, 3, entryX, entryY);
                    int valueWidth = Drawing.drawNumber(graphics, digitImage, MapScene.soldiers[index].hp, entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    Drawing.drawRegion(graphics, digitImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    Drawing.drawNumber(graphics, digitImage, MapScene.soldiers[index].maxHp, entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);

                    entryY += 15;
                    int fillWidth = MapScene.soldiers[index].hp * gaugeFill.getWidth() / MapScene.soldiers[index].maxHp;
                    drawRoundBox(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    Drawing.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            case 2:
                {
                    BattleEffect weaponSlot = this.teamTanks[index].getWeapons()[0];
                    drawLabel(graphics, 0, 2, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (this.teamTanks[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    // Row 13 of sheet 0 labels the gun; the value is stats[1] over stats[2].
                    drawLabel(graphics, 0, 13, entryX, entryY);
                    int valueWidth = Drawing.drawNumber(graphics, digitImage, weaponSlot.getStats()[1], entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    Drawing.drawRegion(graphics, digitImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    Drawing.drawNumber(graphics, digitImage, weaponSlot.getStats()[2], entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);
                    entryY += 15;
                    // Same proportion as the HP gauges, using stats[1] / stats[2].
                    int fillWidth = weaponSlot.getStats()[1] * gaugeFill.getWidth() / weaponSlot.getStats()[2];
                    drawRoundBox(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    Drawing.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            default:
                break;
        }
    }

    // centered box showing statusMessage
    private void drawCenteredLabel(Graphics graphics) {
        // The box is 20 pixels wider than the text and 10 pixels taller than one line.
        int w = Fonts.smallFont.stringWidth(this.statusMessage) + 20;
        int h = Fonts.smallFont.getHeight() + 10;
        int boxX = (GameView.screenWidth - w) >> 1;
        int boxY = (GameView.screenHeight - h) >> 1;
        drawBox(graphics, boxX, boxY, w, h, 0x4875);
        boxX += 3;
        boxY += 3;
        graphics.setColor (0x95FFFF);
        // center the status text inside the box
        graphics.drawString (this.statusMessage, boxX + ((w - Fonts.smallFont.stringWidth (this.statusMessage)) >> 1), boxY + ((h - Fonts.smallFont.getHeight()) >> 1), 0);
    }

    // box with two options, choiceIndex marks the selected one
    private void drawChoiceBox(Graphics graphics) {
        int w = 80;
        int h = 58;
        int boxX = (GameView.screenWidth - w) >> 1;
        int boxY = (GameView.screenHeight - h) >> 1;
        // black border + frame + inner panel
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x8AC3);
        graphics.fillRect (boxX + 1, boxY + 1, w - 2, h - 2);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 3, boxY + 3, w - 6, h - 6);
        // y offsets for each row
        int[] rowY = { boxY + 6, boxY + 27 };
        int rowW = w - 12;
        int rowH = 25;
        int[] actionName = new int[2];
        // Both branches set the same two icons, so consumableSelected does not change what this box shows.
        if (this.consumableSelected) {
            actionName[0] = 2;
            actionName[1] = 3;
        } else {
            actionName[0] = 2;
            actionName[1] = 3;
        }
        for (int i = 0; i < actionName.length; i++) {
            if (i == this.choiceIndex) {
                drawHighlight (graphics, boxX + ((w - rowW) >> 1), rowY[i], rowW, rowH);
            }
            // icon of the option from sheet 2
            drawLabel(graphics, 2, actionName[i], boxX + ((w - fontImages[2].getWidth()) >> 1), rowY[i] + 6);
        }
    }

    // main sliding window draw: handles background frame, item list, header bar,
    // description text, and decides which popups to also draw on top
    public void drawWindow(Graphics graphics) {
        drawSlidingPanel(graphics);
        int panelX = 30;
        int panelY = 51;
        // while still opening, grow the panel height
        if (this.animState == this.openingState) {
            // easing: grows by animFrame squared every frame
            this.windowHeight = (short) Math.min (this.windowHeight + this.animFrame * this.animFrame, 175);
            this.animFrame = (short)(this.animFrame + 1);
        }
        // once fully open, switch to the active state
        if (this.windowHeight == 175) {
            this.animState = this.activeState;
        }
        // draw the panel at its current height
        drawPanel(graphics, panelX, panelY, this.popupWidth, this.windowHeight, 0x1D496E);
        // nothing else is drawn until the panel is open
        if (this.animState != this.activeState) {
            return;
        }
        // grow the header bar by 8px per frame up to titleEndY
        this.titleY  = (short) Math.min (this.titleY + 8, this.titleEndY);
        // keep animating until the bar is full
        if (this.titleY < this.titleEndY) {
            markDirty();
        }
        int descX = 20;
        int descY = 232;
        int itemType = 0; // 0 = party items, 1 = tank items
        Item[] iconsList = null;
        int[] counts = null;
        int itemCount = 0;
        // pick the item list (party items vs tank items)
        if (this.soldierSide) {
            if (Avatar.items != null) {
                itemType = 0;
                iconsList = Avatar.items;
                itemCount = Avatar.itemTotal;
                counts  = Avatar.itemCounts;
            }
        } else {
            if (Avatar.tankItems != null) {
                itemType = 1;
                iconsList = Avatar.tankItems;
                itemCount = Avatar.tankItemTotal;
                counts  = Avatar.tankItemCounts;
            }
        }
        // Layout itemType draws the tab of the bag in view at the raised position.
        drawTitle(graphics, 3, 2, 3, itemType, titleX, titleY);
        int rowY = 0;
        panelY += 5;
        // draw only the visible slice of items based on itemTop
        for (int i = itemTop; i < itemTop + visibleRows && i < itemCount; i++) {
            // skip empty slots
            if (iconsList[i] == null) {
                continue;
            }
            int textColor;
            // scrollIndex is relative to the visible window, so the absolute selected index is
            // scrollIndex + itemTop.
            if (i == scrollIndex + itemTop) {
                // highlight selected row with a frame + bright text
                drawHighlight (graphics, panelX + 5, panelY + rowY, popupWidth - 10, rowHeight);
                textColor = 0x95FFFF;
            } else {
                textColor = 0x29ACC0;
            }
            // draw the item/skill row (icon + name + count value)
            drawItemRow(graphics, panelX + 15, popupWidth, panelY + 2 + rowY + 6, textColor, iconsList[i], counts[i]);
            // lay out and draw the description of the selected item
            graphics.setColor (0x95FFFF);
            if (this.itemPreview == null) {
                this.itemPreview = new TextLayout();
            }
            this.itemPreview.setColor (0x95FFFF);
            // The description is laid out and drawn inside the row loop, once for every non-null
            // visible row. It always shows the selected entry, scrollIndex + itemTop, so that
            // entry must exist in iconsList and must not be null.
            this.itemPreview.layoutText (iconsList[scrollIndex + itemTop].description, GameView.screenWidth - 20, (Fonts.smallFont.getHeight() + 5) * 2, 0, 0);
            int lineCount = this.itemPreview.getLineCount();
            this.itemPreview.drawText (graphics, descX - 7, descY + 23, this.descLine);
            // if more lines than 2, auto-scroll the text by 1 line every 50 frames
            if (lineCount > 2 && i == scrollIndex + itemTop && this.descTimer++ > 50) {
                this.descLine = (short) (this.descLine + 1);
                markDirty();
                this.descTimer = 0;
                if (this.descLine + 2 > lineCount) {
                    // loop back to the top
                    this.descLine = 0;
                }
            }
            rowY += rowHeight + 2;
        }
        // popups on top (choiceOpen takes priority over targetPanelOpen)
        if (choiceOpen) {
            drawChoiceBox(graphics);
        } else if (this.targetPanelOpen) {
            drawItemPanel(graphics);
        }
        if (this.itemUsed) {
            drawItemPanel(graphics);
        }
    }

    // draws a tiled frame around a filled rectangle
    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        // tile size for both horizontal and vertical frame repeats
        int tileW = 12;
        int tileH = 7;
        // flat fill inside the border
        graphics.setColor (11080);
        // The fill is inset 7 pixels so the 7- and 8-pixel border tiles cover the edges.
        graphics.fillRect (x + 7, y + 7, width - 14, height - 14);
        // left + right edges: vertical strip repeats
        int rowsV = (height - 14) / tileH;
        int remV = (height - 14) % tileH;
        for (int i = 0; i < rowsV; i++) {
            // The side strips come from x 0 and 18 of block4.png, starting 7 pixels down in its
            // source.
            Drawing.drawRegion(graphics, block4Image, x, y + 7 + i * tileH, 0, 7, 8, tileH);
            Drawing.drawRegion(graphics, block4Image, (x + width) - 8, y + 7 + i * tileH, 18, 7, 8, tileH);
        }
        // leftover rows of the side edges
        if (remV > 0) {
            Drawing.drawRegion(graphics, block4Image, x, y + 7 + rowsV * tileH, 0, 7, 8, remV);
            Drawing.drawRegion(graphics, block4Image, (x + width) - 8, y + 7 + rowsV * tileH, 18, 7, 8, remV);
        }
        // top + bottom edges: horizontal strip repeats
        int cols = (width - 14) / tileW;
        int remH = (width - 14) % tileW;
        for (int i = 0; i < cols; i++) {
            // The top strip comes from source y 0 (8 pixels tall) and the bottom strip from y 19
            // (7 pixels tall), both starting at source x 7.
            Drawing.drawRegion(graphics, block4Image, x + 7 + i * tileW, y, 7, 0, tileW, 8);
            Drawing.drawRegion(graphics, block4Image, x + 7 + i * tileW, (y + height) - 7, 7, 19, tileW, 7);
        }
        // leftover columns of the top and bottom edges
        if (remH > 0) {
            Drawing.drawRegion(graphics, block4Image, x + 7 + cols * tileW, y, 7, 0, remH, 8);
            Drawing.drawRegion(graphics, block4Image, x + 7 + cols * tileW, (y + height) - 7, 7, 19, remH, 7);
        }
        // four corner pieces
        Drawing.drawRegion(graphics, block4Image, x, y, 0, 0, 8, 8);
        Drawing.drawRegion(graphics, block4Image, (x + width) - 8, y, 18, 0, 8, 8);
        Drawing.drawRegion(graphics, block4Image, x, (y + height) - 8, 0, 18, 8, 8);
        Drawing.drawRegion(graphics, block4Image, (x + width) - 8, (y + height) - 8, 18, 18, 8, 8);
    }

    // draws one row (one item/skill) inside the list (icon + name + count value)
    private void drawItemRow(Graphics graphics, int drawX, int width, int drawY, int color, Item item, int value) {
        BattleEffect skill = null;
        // x position of the count value column, at 3/4 of the width
        int valueX = drawX + width * 3 / 4;
        int rowX;
        // Kinds 0 and 2 share one icon (sheet 1, row 5). Kinds 1 and 3 choose an icon by effect
        // type. Any other kind draws nothing.
        switch (item.kind) {
            case 0:
            case 2:
                drawLabel(graphics, 1, 5, drawX, drawY);
                rowX = drawX + (fontImages[1].getWidth() + 10);
                graphics.setColor (color);
                graphics.drawString (item.name, rowX, drawY, 0);
                rowX += Fonts.smallFont.stringWidth (item.name + "Lv1") + 5;
                graphics.drawString ("" + value, valueX, drawY, 0);
                break;
            case 1:
            case 3:
                skill = (BattleEffect)item;
                // icon depends on the effect's category
                switch (skill.type) {
                    case 1:
                        drawLabel(graphics, 1, 8, drawX, drawY);
                        break;
                    case 3:
                        drawLabel(graphics, 1, 6, drawX, drawY);
                        break;
                    case 4:
                        drawLabel(graphics, 1, 7, drawX, drawY);
                        break;
                    case 5:
                        drawLabel(graphics, 1, 0, drawX, drawY);
                        break;
                    case 6:
                        drawLabel(graphics, 1, 1, drawX, drawY);
                        break;
                    case 7:
                        drawLabel(graphics, 1, 2, drawX, drawY);
                        break;
                    case 8:
                        drawLabel(graphics, 1, 3, drawX, drawY);
                        break;
                }
                rowX = drawX + (fontImages[1].getWidth() + 10);
                graphics.setColor (color);
                graphics.drawString (item.name, rowX, drawY, 0);
                rowX += Fonts.smallFont.stringWidth (item.name + "Lv1") + 5;
                graphics.drawString ("" + value, valueX, drawY, 0);
                break;
        }
    }


    // filled rectangle with a black outline and two inner outlines
    private void drawBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor (color);
        graphics.fillRect (x, y, width, height);
        graphics.setColor (0);
        // drawRect covers width + 1 by height + 1 pixels, so the black outline reaches one pixel
        // past the fill on the right and bottom.
        graphics.drawRect (x, y, width, height);
        graphics.setColor (0x8AC3);
        graphics.drawRect (x + 1, y + 1, width - 2, height - 2);
        graphics.setColor (0x6692);
        graphics.drawRect (x + 2, y + 2, width - 4, height - 4);
    }

    // full screen background: tiled edges, corners and a centered image
    private void drawBackground(Graphics graphics, Image image) {
        // Side bands repeat every 24 pixels and top and bottom bands every 5 pixels.
        int tileX = 5;
        int tileY = 24;
        // solid base color
        graphics.setColor (0, 43, 72);
        graphics.fillRect (0, 0, GameView.screenWidth, GameView.screenHeight);
        // tiled vertical left + right edge bands (repeat every tileY px)
        int rowsV = GameView.screenHeight / tileY;
        int remY = GameView.screenHeight % tileY;
        for (int i = 0; i < rowsV; i++) {
            // Side strips are copied from source y 29 of block.png, 20 pixels wide, from the left
            // and right edges of the image.
            Drawing.drawRegion(graphics, background, 0, 29 + i * tileY, 0, 29, 20, tileY);
            Drawing.drawRegion(graphics, background, GameView.screenWidth - 20, 29 + i * tileY, background.getWidth() - 20, 29, 20, tileY);
        }
        // leftover pixels of the side edges
        if (remY > 0) {
            Drawing.drawRegion(graphics, background, 0, rowsV * tileY, 0, 29, 20, remY);
            Drawing.drawRegion(graphics, background, GameView.screenWidth - 20, rowsV * tileY, background.getWidth() - 20, 29, 20, remY);
        }
        // tiled horizontal top + bottom edge bands (repeat every tileX px)
        int cols = GameView.screenWidth / tileX;
        int remX = GameView.screenWidth % tileX;
        for (int i = 0; i < cols; i++) {
            // Top and bottom strips come from source x 43, 12 pixels tall.
            Drawing.drawRegion(graphics, background, i * tileX, 0, 43, 0, tileX, 12);
            Drawing.drawRegion(graphics, background, i * tileX, GameView.screenHeight - 12, 43, background.getHeight() - 12, tileX, 12);
        }
        // leftover pixels on the last column
        if (remX > 0) {
            // This draws a full tileX wide piece rather than remX, so it can extend up to tileX -
            // remX pixels past the screen edge, where it is clipped.
            Drawing.drawRegion(graphics, background, cols * tileX, 0, 43, 0, tileX, 12);
            Drawing.drawRegion(graphics, background, cols * tileX, GameView.screenHeight - 12, 43, background.getHeight() - 12, tileX, 12);
        }
        // 4 corners = 44x31 corner blocks drawn last so they sit on top
        Drawing.drawRegion(graphics, background, 0, 0, 0, 0, 44, 31);
        Drawing.drawRegion(graphics, background, GameView.screenWidth - 44, 0, background.getWidth() - 44, 0, 44, 31);
        Drawing.drawRegion(graphics, background, 0, GameView.screenHeight - 31, 0, background.getHeight() - 31, 44, 31);
        Drawing.drawRegion(graphics, background, GameView.screenWidth - 44, GameView.screenHeight - 31, background.getWidth() - 44, background.getHeight() - 31, 44, 31);
        // image centered on the screen
        graphics.drawImage (backgroundImage, GameView.screenWidth / 2, GameView.screenHeight / 2, 3);
    }


    /**
     * Builds the buy list from one of the two item databases. type 1001 reads the person database
     * and 1002 the tank database, and type must be one of these because records stays null
     * otherwise.
     */
    private void loadItemsByType(int type, int id) {
        int dbType = 0;
        short[] ids = null;
        short[] records = null;
        int dbIndex = 0;

        // The id column differs per database: column 6 for the person database, column 5 for the
        // tank database. Column 0 holds each record number.
        if (type == 1001) {
            ItemData.openPersonItemDb();
            dbType = 0;
            ids = (short[]) ItemData.personItemDb.getColumn(6);
            records = (short[]) ItemData.personItemDb.getColumn(0);
            dbIndex = 1;
        } else if (type == 1002) {
            ItemData.openTankItemDb();
            dbType = 2;
            ids = (short[]) ItemData.tankItemDb.getColumn(5);
            records = (short[]) ItemData.tankItemDb.getColumn(0);
            dbIndex = 0;
        }

        items = null;
        // The scratch array is sized by the whole database, then trimmed to the matches below.
        items = new Item[ItemData.getDbSize(dbIndex)];
        int count = 0;

        for (int i = 0; i < records.length; i++) {
            if (ids[i] == id) {
                ItemData item = new ItemData(records[i]);
                // Kind 0 marks person items and 2 tank items, which drawItemRow and
                // selectItemFromBar rely on.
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

        // Both databases are closed whichever was opened.
        ItemData.closeDb(0);
        ItemData.closeDb(1);
    }

    /**
     * Builds the sell list: the player's entries with a non-zero id, person items first and then
     * tank items, with counts kept in the same order.
     */
    private void buildSellList() {
        items = null;
        itemCounts = null;
        // The scratch arrays are sized by the larger bag because each half is gathered into the
        // front of them in turn.
        items = new Item[Math.max(Avatar.items.length, Avatar.tankItems.length)];
        itemCounts = new int[Math.max(Avatar.itemCounts.length, Avatar.tankItemCounts.length)];
        int n = 0;
        for (int i = 0; i < Avatar.items.length; i++) {
            if ((Avatar.items[i] != null) && ((Avatar.items[i]).id != 0)) {
                items[n] = Avatar.items[i];
                itemCounts[n] = Avatar.itemCounts[i];
                n++;
            }
        }
        // The person half is copied out first, because the tank loop reuses the front of the
        // scratch arrays.
        Item humanPart[] = new Item[n];
        int humanPartCounts[] = new int[n];
        System.arraycopy(items, 0, humanPart, 0, n);
        System.arraycopy(itemCounts, 0, humanPartCounts, 0, n);
        for (int i = 0; i < Avatar.tankItems.length; i++) {
            if ((Avatar.tankItems[i] != null) && ((Avatar.tankItems[i]).id != 0)) {
                // n keeps counting on from the human total, so n - humanPart.length restarts at 0
                // for the first tank entry. For example, with 3 human items, the first tank item
                // goes to index 0 and n becomes 4.
                items[n - humanPart.length] = Avatar.tankItems[i];
                itemCounts[n - humanPartCounts.length] = Avatar.tankItemCounts[i];
                n++;
            }
        }
        int p = n - humanPart.length;
        int q = n - humanPartCounts.length;
        Item[] tankPart = new Item[p];
        int[] tankPartCounts = new int[q];
        System.arraycopy(items, 0, tankPart, 0, p);
        System.arraycopy(itemCounts, 0, tankPartCounts, 0, q);
        // The final arrays are exactly n long: human entries come first at index 0, and tank
        // entries start at humanPart.length.
        items = new Item[n];
        System.arraycopy(humanPart, 0, items, 0, humanPart.length);
        System.arraycopy(tankPart, 0, items, humanPart.length, tankPart.length);
        itemCounts = new int[n];
        System.arraycopy(humanPartCounts, 0, itemCounts, 0, humanPartCounts.length);
        System.arraycopy(tankPartCounts, 0, itemCounts, humanPartCounts.length, tankPartCounts.length);
        // Writes the final list length to standard output.
        System.out.println("             " + items.length);
    }


    private void handleMissionInput() {
        // Left and right are consumed and ignored on this page. Any other key is checked only when
        // neither was pressed.
        if (!KeyState.consumePressed(32800) && !KeyState.consumePressed(65664)) {
            if (KeyState.consumePressed(524288)) {
                // resetState before popMode so the next page opened through the intro starts from
                // its closed state.
                resetState();
                popMode();
                return;
            }
            // When there are more entries than visible rows, the cursor moves down until the last
            // visible row, and then the window scrolls. It stops once the window's first slot
            // reaches missionCount - missionRows. When everything fits on screen, only the cursor
            // moves.
            if (KeyState.consumePressed(16896)) {
                if (missionRows < missionCount) {
                    if (missionCursor < (missionRows - 1)) {
                        missionCursor++;
                    } else if (missionTop < (missionCount - missionRows)) {
                        missionTop++;
                    }
                } else if (missionCursor < (missionCount - 1)) {
                    missionCursor++;
                }
                // Moving the cursor restarts the detail text at its first line.
                descTimer = 0;
                descLine = 0;
                markDirty();
            } else if (KeyState.consumePressed(8200)) {
                if (missionCursor > 0) {
                    missionCursor--;
                } else if (missionTop > 0) {
                    missionTop--;
                }
                descTimer = 0;
                descLine = 0;
                markDirty();
            }
        }
    }


    /**
     * Keys for the settings page: the slot box first if open, then the page keys, then the handler
     * of the current tab.
     */
    private void handleMenuInput() {
        if (slotMenuOpen) {
            handleSlotMenuInput();
            return;
        }

        // These two keys page between the sections, which range from 0 to settingsTabCount - 1. While
        // loadOnly is set, they only force page 0.
        if (KeyState.consumePressed(32800)) {
            if (loadOnly) {
                settingsTab = 0;
            } else {
                if (settingsTab > 0) settingsTab--;
                // Entering the help tab starts the text at its first line.
                if (settingsTab == 2) scrollTop = 0;
                dirty = true;
                saveSlot = 0;
                soundOn = true;
                markDirty();
            }
            // Paging left returns here, while paging right continues into the new tab's handler in
            // the same call.
            return;
        } else if (KeyState.consumePressed(65664)) {
            if (loadOnly) {
                settingsTab = 0;
            } else {
                if (settingsTab < settingsTabCount - 1) settingsTab++;
                if (settingsTab == 2) scrollTop = 0;
                dirty = true;
                saveSlot = 0;
                soundOn = true;
                markDirty();
            }
        } else if (KeyState.consumePressed(524288)) {
            resetState();
            if (loadOnly) {
                // In load-only mode back reports event 1002 instead of returning to a previous
                // page.
                listener.handleEvent(1002, 0, 0, null);
                loadOnly = false;
            } else {
                popMode();
            }
            return;
        }

        switch (settingsTab) {
            case 0:
                handleSlotInput();
                break;
            case 1:
                soundOn = true;
                handleSettingsInput();
                break;
            case 2:
                handleHelpInput();
                break;
        }
    }

    /**
     * Lays out helpText for the help tab. layoutText returns how many lines fit. For example, with
     * startSlide's panelHeight of screenHeight - 30 on a 320-pixel screen the text area is 230
     * pixels tall.
     */
    private void initTextPager() {
        if (textBox == null) textBox = new TextLayout();
        textBoxWidth = panelWidth - 20;
        textBoxHeight = panelHeight - 60;
        visibleLines = (short) textBox.layoutText(helpText, textBoxWidth, textBoxHeight, 0, 0);
        totalLines = (short) textBox.getLineCount();
        scrollTop = 0;
    }

    private void handleSlotInput() {
        if (KeyState.consumePressed(16896)) {
            // Three save slots, so the cursor runs from 0 to 2.
            if (saveSlot < 2) saveSlot++;
            dirtyFlag = true;
            dirty = true;
        } else if (KeyState.consumePressed(8200)) {
            if (saveSlot > 0) saveSlot--;
            dirtyFlag = true;
            dirty = true;
        } else if (KeyState.consumePressed(393280)) {
            // Load-only mode loads only from slots that hold data, showing a message for an empty
            // slot.
            if (loadOnly) {
                if (archiveTexts[saveSlot][0] != null) {
                    // gameState and loadStep are set before the event so the next state starts
                    // from its first load step.
                    gameState = 3;
                    BeginMidlet.loadStep = 0;
                    resetState();
                    listener.handleEvent(1801, saveSlot, 0, null);
                    slotMenuOpen = false;
                    dirtyFlag = true;
                } else {
                    statusMessage = "没有存档";
                    messagePending = true;
                }
                return;
            }
            // A slot that already holds text opens the two-choice dialog; an empty slot goes
            // straight to saveToSlot.
            if (archiveTexts[saveSlot][0] != null) {
                slotMenuOpen = true;
                dirty = true;
                settingCursor = 0;
            } else {
                saveToSlot();
                dirty = true;
                resetState();
            }
        }
    }

    private void handleSlotMenuInput() {
        if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200)) {
            // Two choices, so both keys simply toggle the cursor.
            settingCursor = settingCursor == 0 ? 1 : 0;
        } else if (KeyState.consumePressed(393280)) {
            switch (settingCursor) {
                case 0:
                    saveToSlot();
                    break;
                case 1:
                    // gameState and loadStep are set before notifyListener so that the new state
                    // starts from its first load step.
                    gameState = 3;
                    BeginMidlet.loadStep = 0;
                    listener.handleEvent(1801, saveSlot, 0, null);
                    break;
            }
            // Either choice ends with the intro reset and the box closed.
            dirty = true;
            resetState();
            slotMenuOpen = false;
            dirtyFlag = true;
        } else if (KeyState.consumePressed(524288)) {
            slotMenuOpen = false;
            dirtyFlag = true;
            markDirty();
        }
    }

    private void handleSettingsInput() {
        if (KeyState.consumePressed(8200)) {
            // The volume cursor shares saveSlot and runs from 0 to 3.
            if (saveSlot > 0) saveSlot--;
        } else if (KeyState.consumePressed(16896)) {
            if (saveSlot < volumeLabels.length - 1) saveSlot++;
        } else if (KeyState.consumePressed(393280)) {
            // The four choices map to volumes 100, 50, 20 and 0.
            switch (saveSlot) {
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
        // Rows in the 175-pixel window: with a 16-pixel font, rowHeight is 28 and 175 / 30 gives 5
        // rows.
        visibleRows = 175 / (rowHeight + 2);
        itemTop = 0;
        // The bag page always opens on the soldier side at the top.
        soldierSide = true;
        scrollIndex = 0;
        choiceOpen = false;
        markDirty();
    }

    private void handleChoiceInput() {
        if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200)) {
            // Two options, so both keys toggle.
            choiceIndex = choiceIndex == 0 ? 1 : 0;
        } else if (KeyState.consumePressed(524288)) {
            choiceOpen = false;
            markDirty();
        } else if (KeyState.consumePressed(393280)) {
            // Confirming hands the choice to useItem, which acts on choiceIndex.
            useItem();
            markDirty();
        }
    }

    /**
     * The selected entry is refreshed only for usable items. For a non-usable item, usedItem
     * still holds the previous selection.
     */
    private void useItem() {
        if (consumableSelected) {
            if (soldierSide) {
                usedItem =
                        (ItemData) Avatar.items[scrollIndex + itemTop];
                usedItemCount = Avatar.itemCounts[scrollIndex
                        + itemTop];
            } else {
                usedItem =
                        (ItemData) Avatar.tankItems[scrollIndex + itemTop];
                usedItemCount = Avatar.tankItemCounts[scrollIndex + itemTop];
            }
        }

        if (choiceIndex == 1) {  // 丢弃
            // Consumables of type 5 cannot be discarded, and only a message is shown.
            if (consumableSelected && usedItem.type == 5) {
                statusMessage = "该道具不可丢弃";
                messagePending = true;
                return;
            }
            selectedIndex = 0;
            discardIndex = scrollIndex + itemTop;
            // Discard goes through the quantity picker next, which keeps the last quantity until
            // discardStack resets it to 1.
            actionPending = true;
            choiceOpen = false;
            return;
        }

        // 使用道具
        if (consumableSelected) {
            if (!soldierSide) {
                // Only slots of type 0 (tanks) that are not dead are kept, compacted to the front.
                teamTanks = new Tank[MapScene.teamSlots.length];
                short count = 0;
                for (int i = 0; i < teamTanks.length; i++) {
                    switch (MapScene.teamSlots[i][0]) {
                        case 0:
                            if (!MapScene.tanks[MapScene.teamSlots[i][1]].dead) {
                                teamTanks[count] =
                                        MapScene.tanks[MapScene.teamSlots[i][1]];
                                count++;
                            }
                            break;
                    }
                }
                // A team without a living tank leaves teamTanks null, and the use stops with a
                // message.
                if (count > 0) {
                    Tank[] tanks = new Tank[count];
                    System.arraycopy(teamTanks, 0, tanks, 0, count);
                    teamTanks = null;
                    teamTanks = tanks;
                } else {
                    teamTanks = null;
                }

                if (teamTanks == null) {
                    statusMessage = "暂时无战车";
                    messagePending = true;
                    return;
                }

                if (usedItem.category == 2) {
                    armedTankCount = 0;
                    for (int i = 0; i < teamTanks.length; i++) {
                        if (teamTanks[i].getWeapons()[0] != null) {
                            armedTankCount++;
                        } else {
                            break;
                        }
                    }
                    if (armedTankCount == 0) {
                        statusMessage = "战车无主炮可用";
                        messagePending = true;
                        return;
                    }
                }
            }

            // Only types 0 and 1 open the target panel. Others show a message.
            if (usedItem.type == 1 || usedItem.type == 0) {
                targetPanelOpen = true;
                targetIndex = 0;
                choiceOpen = false;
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
     * Saves the current page so popMode can return to it, then switches.
     */
    public static void pushMode(int newMode) {
        modeStackTop++;
        modeStack[modeStackTop] = currentMode;
        currentMode = newMode;
    }

    /**
     * Without save, the current page is replaced and popMode skips past it.
     */
    private static void pushModeIf(int newMode, boolean save) {
        if (save) {
            modeStackTop++;
            modeStack[modeStackTop] = currentMode;
        }
        currentMode = newMode;
    }

    /**
     * Frees the shared effect images and the help layout, both rebuilt on demand.
     */
    private final void releaseResources() {
        if (BattleEffect.images != null) {
            BattleEffect.releaseImages();
        }

        if (textBox != null) {
            textBox = null;
        }
    }

    /**
     * Returns to the saved page. An empty stack means the menu has been left, which is reported as
     * event 1201.
     */
    private void popMode() {
        releaseResources();
        if (modeStackTop < 0) {
            listener.handleEvent(1201, 0, 0, null);
        } else {
            currentMode = modeStack[modeStackTop];
            modeStackTop--;
            // Going back to the tab bar makes the map visible again behind it.
            if (currentMode == 0) {
                BeginMidlet.mapScreen.visible = true;
            }
        }
        markDirty();
    }

    /**
     * Resets the intro and the inner-panel animation for the next page, and drops the equipment
     * and portrait of the last unit.
     */
    public void resetState() {
        slideDone = false;
        sliding = true;
        slideMode = 11;
        slideIn = true;
        upperBoxHeight = 0;
        lowerBoxHeight = 0;
        // -41 starts the title tabs above the screen, from where they slide down 8 pixels per
        // frame.
        titleY = -41;
        animState = openingState;
        tankEquipment = null;
        equipment = null;
        soldierPortrait = null;
        windowHeight = 0;
        // With animFrame 4 the first growth step is 16 pixels.
        animFrame = 4;
        slideStep = 3;
    }

    /**
     * Keys for the item bag, in priority order: the choice box, the target panel, the wait after
     * use, then the list.
     */
    public void handleItemsInput() {
        if (choiceOpen) {
            handleChoiceInput();
            return;
        }

        if (targetPanelOpen) {
            handleItemUseInput();
            return;
        }

        if (itemUsed) {
            waitForKeyRelease();
            return;
        }

        if (KeyState.consumePressed(16896)) {
            if (soldierSide) {
                // Down scrolls within the count of the bag in view.
                scrollCursor(Avatar.itemTotal);
            } else {
                scrollCursor(Avatar.tankItemTotal);
            }
            descLine = 0;
            descTimer = 0;
            dirty = true;
        } else if (KeyState.consumePressed(8200)) {
            // Up scrolls the window before the cursor moves, so the cursor stays put while earlier
            // entries exist.
            if (itemTop > 0) {
                itemTop--;
            } else if (scrollIndex > 0) {
                scrollIndex--;
            }
            descLine = 0;
            descTimer = 0;
            dirty = true;
        } else if (KeyState.consumePressed(32800) || KeyState.consumePressed(65664)) {
            // Left or right swaps between the soldier and tank bags and starts the list at the
            // top.
            soldierSide = !soldierSide;
            scrollIndex = 0;
            itemTop = 0;
            markDirty();
        } else if (KeyState.consumePressed(524288)) {
            resetState();
            popMode();
        } else if (KeyState.consumePressed(393280)) {
            selectItemFromBar();
        }
    }


    /**
     * Holds the bag after an item is used until KeyState.latchPressed reports true.
     */
    private void waitForKeyRelease() {
        if (KeyState.latchPressed()) {
            itemUsed = false;
        }
    }

    /**
     * Opens the use/discard box for the entry under the cursor. An empty bag, tested on its first
     * entry, does nothing.
     */
    private void selectItemFromBar() {
        if (soldierSide) {
            if (Avatar.items == null || Avatar.items[0] == null) return;
            // Kinds 1 and 3 are equipment and cannot be used from the bag.
            if (Avatar.items[scrollIndex + itemTop].kind == 3
                    || Avatar.items[scrollIndex + itemTop].kind == 1) {
                consumableSelected = false;
            } else {
                consumableSelected = true;
            }
        } else {
            if (Avatar.tankItems == null || Avatar.tankItems[0] == null) return;
            if (Avatar.tankItems[scrollIndex + itemTop].kind == 3
                    || Avatar.tankItems[scrollIndex + itemTop].kind == 1) {
                consumableSelected = false;
            } else {
                consumableSelected = true;
            }
        }
        choiceIndex = 0;
        choiceOpen = true;
        markDirty();
    }

    /**
     * Same scheme as the scroll list: scrollIndex is the row on screen and itemTop is the
     * window offset. The selected entry is scrollIndex + itemTop, and it stays below maxVal.
     */
    private void scrollCursor(int maxVal) {
        // With 5 rows and 8 entries, the cursor moves to row 4, then itemTop rises to at most 3.
        if (visibleRows < maxVal) {
            if (scrollIndex < visibleRows - 1) {
                scrollIndex++;
            } else if (itemTop < maxVal - visibleRows) {
                itemTop++;
            }
        } else if (scrollIndex < maxVal - 1) {
            scrollIndex++;
        }
    }

    /**
     * Builds the boarding list: a fixed first entry, a fixed second entry when some tank has no
     * driver, then one name per tank with a driver and per soldier.
     */
    private void buildRideList() {
        rideLabels = null;
        byte count = 0;
        int base = 0;
        // Counts tanks in the team with no driver. Each one is left out of the name list.
        for (int i = 0; i < MapScene.teamSlots.length; i++) {
            if (MapScene.teamSlots[i][0] == 0 &&
                    MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() == -1) {
                count++;
                base = 2;
            }
        }

        if (count != 0) {
            // When some tanks pass the getDriverIndex() == -1 check, those tanks are left out of
            // the list and a second fixed entry is added at index 1, so names start at index 2.
            // Otherwise names start at index 1, after the fixed first entry.
            rideLabels = new String[MapScene.teamSlots.length - count + 2];
            rideLabels[1] = "断开牵引";
        }
        if (rideLabels == null) {
            rideLabels = new String[MapScene.teamSlots.length + 1];
            base = 1;
        }

        // With 3 slots, one of them a driverless tank, the array holds 4 entries: two fixed ones,
        // then names at 2 and 3.
        byte j = 0;
        rideLabels[0] = "全体乘降";
        for (int i = 0; i < MapScene.teamSlots.length; i++) {
            switch (MapScene.teamSlots[i][0]) {
                case 0:
                    if (MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() != -1) {
                        rideLabels[j + base] =
                                MapScene.tanks[MapScene.teamSlots[i][1]].name;
                        j++;
                    }
                    break;
                case 1:
                    rideLabels[j + base] =
                            MapScene.soldiers[MapScene.teamSlots[i][1]].name;
                    j++;
                    break;
            }
        }
    }

    /**
     * Per-tick step for timed transitions. Only modes 0, 8 and 11 have work here.
     */
    public void tickWait() {
        switch (currentMode) {
            case 0:
                // A negative delta drains tabStep, and the screen closes once tabStep reaches zero or
                // below. A positive delta is added only while tabStep is at most 3.
                if (tabStepDelta < 0) {
                    tabStep += tabStepDelta;
                    BeginMidlet.mapScreen.visible = true;
                    if (tabStep <= 0) popMode();
                } else {
                    if (tabStep <= 3) tabStep += tabStepDelta;
                }
                break;
            case 8:
                // memberCount is recounted every tick, so the picker box follows changes to the
                // team.
                memberCount = 0;
                // Counts party slots of type 1, plus tanks whose getDriverIndex() is not -1.
                for (int i = 0; i < MapScene.teamSlots.length; i++) {
                    if (MapScene.teamSlots[i][0] == 0 &&
                            MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() != -1) {
                        memberCount++;
                    } else if (MapScene.teamSlots[i][0] == 1) {
                        memberCount++;
                    }
                }
                break;
            case 11:
                // Both branches switch to menuMode without pushing onto the stack. Only while sliding
                // is set is it also cleared here.
                if (slideDone) {
                    if (sliding) {
                        sliding = false;
                        slideDone = false;
                        pushModeIf(menuMode, false);
                    } else {
                        slideDone = false;
                        pushModeIf(menuMode, false);
                    }
                }
                break;
        }
    }


    /**
     * Sends keys to the handler of the current page after the global cases: disabled keys, no key,
     * a pending message and the quantity picker.
     */
    public void update() {
        // While the note menu it opened is over it (keyEnabled off), the keys are that menu's.
        if (!keyEnabled) {
            return;
        }
        // With no key pressed (0 or 1), the map scene is hidden and nothing else happens.
        if (KeyState.pressedKeys == 0 || KeyState.pressedKeys == 1) {
            MapScene.current.visible = false;
            return;
        }

        if (messagePending) {
            // Messages other than 金钱不够 can be dismissed by a key after 5 frames. That one waits
            // for paint's timeout.
            if (messageTimer > 5 && !statusMessage.equals("金钱不够")) {
                messagePending = false;
                dirtyFlag = true;
                // Clearing pressedKeys keeps the dismissing key from reaching the page.
                KeyState.pressedKeys = 0;
            }
            return;
        }

        if (actionPending) {
            adjustQuantity();
            return;
        }

        switch (currentMode) {
            case 10:
                handleShopInput();
                break;
            case 0:
                handleActionMenu();
                break;
            case 4:
                handleStatusInput();
                break;
            case 1:
                handleRideInput();
                break;
            case 6:
                handleMenuInput();
                break;
            case 9:
                handleCandidateInput();
                break;
            case 3:
                handleGearOverviewInput();
                break;
            case 5:
                handleMissionInput();
                break;
            case 8:
                handleMemberInput();
                break;
            // While the discard confirm is open, its handler takes the keys instead of the bag.
            case 2:
                if (confirmOpen) {
                    handleDiscardConfirm();
                    return;
                }
                handleItemsInput();
                break;
            case 12:
                handleExitInput();
                break;
        }
    }


    /**
     * Keys for the help tab: back leaves the settings page, and down and up scroll one line.
     */
    private void handleHelpInput() {
        if (KeyState.consumePressed(524288)) {
            resetState();
            popMode();
            upArrowTick = 0;
            downArrowTick = 0;
        } else if (KeyState.consumePressed(16896)) {
            // Scrolling down stops once the last page of lines is shown, that is, when scrollTop +
            // visibleLines reaches totalLines.
            if (scrollTop + visibleLines < totalLines) {
                scrollTop++;
                markDirty();
            }
        } else if (KeyState.consumePressed(8200)) {
            if (scrollTop > 0) {
                scrollTop--;
                markDirty();
            }
        } else {
            // Other keys are cleared so they do not carry over to the next frame.
            KeyState.resetPressed();
        }
    }

    /**
     * Keys for the exit dialog: up or down toggles and confirm acts on the selected choice.
     */
    private void handleExitInput() {
        if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200)) {
            confirmIndex = confirmIndex == 0 ? 1 : 0;
            return;
        }

        if (KeyState.consumePressed(393280)) {
            switch (confirmIndex) {
                case 0:
                    // Choice 0 sets the story progress (labels and boxes) back to its start before
                    // changing state; choice 1 returns to mode 0 without using the stack.
                    new BoxLabelStore().resetState();
                    listener.handleEvent(1002, 0, 0, null);
                    break;
                case 1:
                    currentMode = 0;
                    confirmIndex = 0;
                    BeginMidlet.mapScreen.visible = true;
                    markDirty();
                    break;
            }
        }
    }


    // Input on the shop list: moves the cursor, changes the shopQuantity, opens the confirm dialog
    private void handleShopInput() {
        if (confirmOpen) {
            handleConfirmState();
            return;
        }
        if (KeyState.consumePressed(16896)) {
            // Moving the cursor resets the quantity to 1.
            shopQuantity = 1;
            // A short list scrolls only the cursor. A longer list moves the cursor to the last
            // visible row and then scrolls by shopTop. The selected index is always shopRow +
            // shopTop.
            if (items.length <= visibleRows && shopTop == 0) {
                if (shopRow < items.length - 1) {
                    shopRow++;
                }
            } else {
                if (shopRow + shopTop < items.length - 1
                        && shopRow < visibleRows - 1) {
                    shopRow++;
                } else if (shopTop < items.length - visibleRows) {
                    shopTop++;
                }
            }
            System.out.println("             " + items.length);
            dirty = true;
        } else if (KeyState.consumePressed(8200)) {
            shopQuantity = 1;
            if (shopRow > 0) {
                shopRow--;
            } else if (shopTop > 0) {
                shopTop--;
            }
            dirty = true;
        } else if (KeyState.consumePressed(524288)) {
            // The shop's opener pushed two entries (the earlier page and mode 10), so three pops
            // unwind past both. If the stack empties, popMode sends event 1201.
            resetState();
            popMode();
            popMode();
            popMode();
        } else if (KeyState.consumePressed(393280)) {
            // The special first buy row closes the shop and sends event 1901 with 1701.
            if (shopMode == 0 && shopRow + shopTop == 0) {
                visible = false;
                keyEnabled = false;
                active = false;
                listener.handleEvent(1901, 1701, 0, null);
            } else if (items == null || items.length == 0) {
            } else {
                confirmOpen = true;
            }
        } else if (KeyState.consumePressed(32800)) {
            switch (shopMode) {
                case 0:
                    // In buy mode left lowers the quantity, but never below 1.
                    if (shopQuantity > 1) {
                        shopQuantity--;
                        break;
                    }
                    if (shopQuantity <= 1) {
                        shopQuantity = 1;
                        break;
                    }
                    break;
                case 1:
                    if (items == null || items.length == 0) {
                        break;
                    }
                    if (items[shopRow + shopTop].sellPrice == 0) {
                        break;
                    }
                    // In sell mode shopQuantity counts down from the held count: the amount sold is
                    // itemCounts - shopQuantity + 1, so shopQuantity 1 sells the whole stack. Left moves
                    // shopQuantity up, which sells fewer, and it stops once one item would be sold.
                    if ((itemCounts[shopRow + shopTop] - shopQuantity) + 1 >= 2) {
                        shopQuantity++;
                        break;
                    }
                    if ((itemCounts[shopRow + shopTop] - shopQuantity) + 1 >= 1) {
                        break;
                    }
                    shopQuantity = itemCounts[shopRow + shopTop];
                    break;
            }
        } else if (KeyState.consumePressed(65664)) {
            switch (shopMode) {
                case 0:
                    // In buy mode right raises the quantity up to 10.
                    if (shopQuantity < 10) {
                        shopQuantity++;
                        break;
                    }
                    if (shopQuantity >= 10) {
                        shopQuantity = 10;
                        break;
                    }
                    break;
                case 1:
                    if (items == null || items.length == 0) {
                        break;
                    }
                    if (items[shopRow + shopTop].sellPrice == 0) {
                        break;
                    }
                    // Right lowers shopQuantity in sell mode, which sells more, down to 1, the full
                    // stack. Buy mode instead runs shopQuantity from 1 to 10.
                    if (shopQuantity <= itemCounts[shopRow + shopTop] + 1
                            && shopQuantity > 1) {
                        shopQuantity--;
                        break;
                    }
                    if (shopQuantity <= 1) {
                        shopQuantity = 1;
                        break;
                    }
                    break;
            }
        } else {
            KeyState.resetPressed();
        }
        
    }

    // Input on the buy/sell confirm dialog
    private void handleConfirmState() {
        // Keys for the shop confirm: up or down toggles, and confirm either buys, sells or closes.
        if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200)) {
            confirmIndex = confirmIndex == 0 ? 1 : 0;
        } else if (KeyState.consumePressed(393280)) {
            switch (confirmIndex) {
                case 0:
                    if (shopMode == 0) {
                        buyItem();
                        break;
                    }
                    if (shopMode == 1) {
                        sellItem();
                        break;
                    }
                    break;
                case 1:
                    confirmOpen = false;
                    confirmIndex = 0;
                    break;
            }
        } else if (KeyState.consumePressed(524288)) {
            confirmOpen = false;
            confirmIndex = 0;
        }
    }

    // Buys the selected item in the chosen shopQuantity
    private void buyItem() {
        // Only category 0 items are bought. Category 1 does nothing.
        Item item = items[shopRow + shopTop];
        if (item.category == 0) {
            // The total cost is buyPrice * shopQuantity, and shopQuantity is at most 10 here. The room
            // check is made once, not once per unit added.
            if (Avatar.money < item.price * shopQuantity) {
                // The message shown here also closes the shop through paint once its timer runs
                // out.
                statusMessage = "金钱不够";
                messagePending = true;
                confirmOpen = false;
                confirmIndex = 0;
                return;
            } else if (!Avatar.hasSpace(item.kind)) {
                statusMessage = "物品已满";
                messagePending = true;
                confirmOpen = false;
                confirmIndex = 0;
                return;
            } else {
                // Each unit is added separately, then the total price is deducted once.
                for (int j = 0; j < shopQuantity; j++) {
                    Avatar.addItem(item);
                }
                Avatar.money -= item.price * shopQuantity;
                statusMessage = "购买成功";
                messagePending = true;
                confirmOpen = false;
                dirty = true;
                dirtyFlag = true;
                confirmIndex = 0;
            }
        } else if (item.category == 1) {
        }
    }

    // Sells the selected item in the chosen shopQuantity
    private void sellItem() {
        Item item = items[shopRow + shopTop];
        // Items with no sell price cannot be sold.
        if (item.sellPrice == 0) {
            statusMessage = "该物品不可以出售";
            messagePending = true;
            confirmOpen = false;
            confirmIndex = 0;
            return;
        }
        // Selling is refused once gold has reached 9,999,999.
        if (Avatar.money >= 9999999) {
            statusMessage = "金币已达上限无法出售";
            messagePending = true;
            confirmOpen = false;
            confirmIndex = 0;
            return;
        }
        // The amount sold is itemCounts - shopQuantity + 1. With a count of 5 and shopQuantity 3, three
        // items are removed and the gold gained is 3 * sellPrice.
        for (int j = 0; j < (itemCounts[shopRow + shopTop] - shopQuantity) + 1; j++) {
            Avatar.removeItem(item);
        }
        Avatar.money += item.sellPrice * ((itemCounts[shopRow + shopTop] - shopQuantity) + 1);
        // The list is rebuilt after the sale, so counts and indexes may have shifted. The cursor
        // is pulled back only when shopQuantity 1 sold the whole stack and the row disappeared.
        buildSellList();
        statusMessage = "出售成功";
        messagePending = true;
        confirmOpen = false;
        dirty = true;
        dirtyFlag = true;
        confirmIndex = 0;
        // A partial sale keeps the cursor where it is.
        if (shopQuantity != 1) {
        } else if (shopRow > 0) {
            shopRow--;
        } else if (shopTop > 0) {
            shopTop--;
        } else {
            shopTop = 0;
        }
    }

    // Builds the stat preview of the selected equipment slot
    private void refreshPreview() {
        previewValues = null;
        previewLabels = null;
        previewLabelSets = null;
        // An empty slot clears every preview array, and previewReady is false so nothing is drawn.
        if (equipment[slotIndex] == null) {
            previewReady = false;
            return;
        }
        // Each type copies a different set of stats into the preview, always ending with the
        // level.
        int stats[] = equipment[slotIndex].getStats();
        switch (equipment[slotIndex].type) {
            case 1:
                // Type 1 shows its first four stats and its level.
                previewValues = new int[5];
                for (int i = 0; i < previewValues.length - 1; i++) {
                    previewValues[i] = stats[i];
                }

                previewValues[4] = equipment[slotIndex].level;

                // previewLabels is nulled at the start of this method, so this branch always runs
                // and rebuilds the layout for the kind.
                if (previewLabels == null) {
                    previewLabels = new int[]{5, 7, 17, 12, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 3:
            case 4:
                // Types 3 and 4 show their first three stats and their level.
                previewValues = new int[4];
                for (int i = 0; i < previewValues.length - 1; i++) {
                    previewValues[i] = stats[i];
                }

                previewValues[3] = equipment[slotIndex].level;

                if (previewLabels == null) {
                    previewLabels = new int[]{3, 6, 16, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0};
                }
                break;
            case 7:
                // Types 7, 5 and 6 show stats 0, 1, 3 and 4 and the level, skipping stat 2.
                previewValues = new int[5];
                previewValues[0] = stats[0];
                previewValues[1] = stats[1];
                previewValues[2] = stats[3];
                previewValues[3] = stats[4];
                previewValues[4] = equipment[slotIndex].level;

                if (previewLabels == null) {
                    previewLabels = new int[]{5, 13, 7, 12, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 5:
                previewValues = new int[5];
                previewValues[0] = stats[0];
                previewValues[1] = stats[1];
                previewValues[2] = stats[3];
                previewValues[3] = stats[4];
                previewValues[4] = equipment[slotIndex].level;

                if (previewLabels == null) {
                    previewLabels = new int[]{5, 13, 7, 12, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 6:
                previewValues = new int[5];
                previewValues[0] = stats[0];
                previewValues[1] = stats[1];
                previewValues[2] = stats[3];
                previewValues[3] = stats[4];
                previewValues[4] = equipment[slotIndex].level;

                if (previewLabels == null) {
                    previewLabels = new int[]{5, 13, 7, 12, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0, 0};
                }
                break;
            case 8:
                // Type 8 shows stats 0, 1 and 4 and the level.
                previewValues = new int[4];
                for (int i = 0; i < previewValues.length - 2; i++) {
                    previewValues[i] = stats[i];
                }
                previewValues[2] = stats[4];
                previewValues[3] = equipment[slotIndex].level;

                if (previewLabels == null) {
                    previewLabels = new int[]{4, 6, 17, 1};
                    previewLabelSets = new int[]{0, 0, 0, 0};
                }
                break;
        }

        // This is also reached for kinds with no case. Their previewValues stays null while
        // previewReady is true.
        previewReady = true;
    }

    // Input on the equipment screen: switches the unit and moves between its slots
    private void handleStatusInput() {
        // The action list and the upgrade panel take the keys before the slot list.
        if (actionListOpen) {
            handleActionInput();
            return;
        } else if (upgradeOpen) {
            handleUpgradeInput();
            return;
        }
        if (KeyState.consumePressed(32800)) {
            if (!soldierSide) {
                slotIndex = 0;

                Tank tank;
                tank = (Tank) avatar;
                // -1 means no linked unit, and in that case the screen stays where it is.
                // soldierSide true marks a soldier, and false marks a tank.
                if (tank.getDriverIndex() != -1) {
                    avatar = MapScene.soldiers[tank.getDriverIndex()];
                    equipment = MapScene.soldiers[tank.getDriverIndex()].getWeapons();
                    soldierSide = true;
                    subIndex = 0;

                    refreshPreview();
                    markDirty();
                }
            }
        } else if (KeyState.consumePressed(65664)) {
            // Right switches to the soldier's tank only when the soldier drives one.
            if (soldierSide) {
                slotIndex = 0;

                Soldier soldier;
                soldier = (Soldier) avatar;
                if (soldier.getDrivenTank() != -1) {
                    avatar = MapScene.tanks[soldier.getDrivenTank()];
                    equipment = MapScene.tanks[soldier.getDrivenTank()].getWeapons();

                    subIndex = 0;
                    soldierSide = false;

                    refreshPreview();
                    markDirty();
                }
            }
        } else if (KeyState.consumePressed(16896)) {
            // Up and down move between slots and refresh the stat preview.
            if (slotIndex < equipment.length - 1) {
                slotIndex++;
                refreshPreview();
                markDirty();
            }
        } else if (KeyState.consumePressed(8200)) {
            if (slotIndex > 0) {
                slotIndex--;
                refreshPreview();
                markDirty();
            }
        } else {
            if (KeyState.consumePressed(524288)) {
                BeginMidlet.mapScreen.visible = true;
                // The tab bar is redrawn once by the member picker after returning.
                returnPending = true;
                resetState();
                popMode();
                return;
            }
            if (KeyState.consumePressed(393280)) {
                // Confirm either applies usedItem or opens the action list, depending on
                // pageState.
                handleStep();
            }
        }

    }

    // Saves the game into the selected slot together with its play time
    private void saveToSlot() {
        // Play time counts 63 ms per tick. For example, 100,000 ticks give 6,300,000 ms, which is
        // 1 hour and 45 minutes.
        long playMillis = (GameView.frameCount + GameView.totalTicks) * 63L;
        int hour = (int) (playMillis / 3600000L);
        int minute = (int) ((playMillis % 3600000L) / 60000L);

        // The first line joins a fixed prefix with the first soldier's name, and the second holds
        // the play time.
        archiveTexts[saveSlot][0] = new StringBuffer().append("主角名       ").append(MapScene.soldiers[0].name).toString();
        archiveTexts[saveSlot][1] = new StringBuffer().append(hour).append("小时").append(minute).append("分钟").toString();

        // The play time is stored before the names and the map data.
        SaveManager.saveTime(GameView.frameCount + GameView.totalTicks, (byte) saveSlot);
        boolean saved = SaveManager.saveNames(archiveTexts[saveSlot], saveSlot);
        if (!SaveManager.saveGameMap(new StringBuffer().append("game").append(saveSlot).toString()) || !saved) {
            // The slot's old records were deleted before writing, so a failed save leaves it empty.
            RecordStoreStream.delete(new StringBuffer().append("name").append(saveSlot).toString());
            // Clearing the first line makes the slot show as empty.
            archiveTexts[saveSlot][0] = null;
        }
        return;
    }

    // Input on the upgrade panel and its confirm dialog
    private void handleUpgradeInput() {
        if (confirmUpgrade) {
            if (KeyState.consumePressed(32800)) {
                okSelected = true;
            } else if (KeyState.consumePressed(65664)) {
                okSelected = false;
            } else if (KeyState.consumePressed(393280)) {
                if (okSelected) {
                    // The slot flag is set only around copyTo, so the copy carries the upgrade
                    // count in targetLevel while the original is restored. The copy then replaces the
                    // original in the slot.
                    equipment[slotIndex].setUpgrade(true, targetLevel);
                    BattleEffect copy = new BattleEffect();
                    equipment[slotIndex].copyTo(copy);
                    equipment[slotIndex].setUpgrade(false, targetLevel);
                    // equipItem is called with equip false, and the upgraded copy takes the
                    // slot on the next line.
                    equipItem(copy, false);
                    equipment[slotIndex] = copy;
                    // The last entry of upgradedStats is the upgrade cost taken from gold.
                    // updateUpgradeCost then recomputes it for the new state.
                    Avatar.money -= upgradedStats[upgradedStats.length - 1];
                    updateUpgradeCost();
                    actionListOpen = true;
                    upgradeOpen = false;
                    markDirty();
                    refreshPreview();
                }
                confirmUpgrade = false;
            }
            return;
        } else if (KeyState.consumePressed(65536)) {
            // Key mask 65536 raises the target level, up to 9.
            if (targetLevel < 9) {
                targetLevel++;
            }
            updateUpgradeCost();
        } else if (KeyState.consumePressed(32800)) {
            // Left lowers it, but not below the current level + 1.
            if (targetLevel > equipment[slotIndex].level + 1) {
                targetLevel--;
            }
            updateUpgradeCost();
        } else if (KeyState.consumePressed(393280)) {
            // Gold must exceed the cost, and the slot must be below level 9. At level 9 with
            // enough gold, confirm does nothing.
            if (Avatar.money > upgradedStats[upgradedStats.length - 1] && equipment[slotIndex].level < 9) {
                statusMessage = "是否确定改造该装备";
                confirmUpgrade = true;
            } else if (Avatar.money <= upgradedStats[upgradedStats.length - 1]) {
                statusMessage = "金钱不够";
                messagePending = true;
            }
        } else if (KeyState.consumePressed(524288)) {
            upgradeOpen = false;
            dirty = true;
            markDirty();
            refreshPreview();
        }
    }

    // Equips or unequips an item on the current unit according to its kind
    private void equipItem(BattleEffect gear, boolean equip) {
        // soldierSide selects the Soldier branch, which handles kinds 1, 3 and 4. The Tank branch
        // handles kinds 5 to 8, and any other kind is ignored.
        if (soldierSide) {
            Soldier soldier;
            soldier = (Soldier) avatar;
            switch (gear.type) {
                default:
                    break;

                case 1:
                    soldier.equipWeapon(gear, equip);
                    break;

                case 3:
                    soldier.equipHelmet(gear, equip);
                    break;

                case 4:
                    soldier.equipBoots(gear, equip);
                    break;
            }
        } else {
            Tank tank;
            tank = (Tank) avatar;
            switch (gear.type) {
                default:
                    break;

                case 5:
                    tank.setSlot0(gear, equip);
                    break;

                case 6:
                    tank.setSlot1(gear, equip);
                    break;

                case 7:
                    tank.setSlot2(gear, equip);
                    break;

                case 8:
                    tank.setSlot3(gear, equip);
                    break;
            }
        }
    }

    // Input on the list of candidate items
    private void handleCandidateInput() {
        // Back pops the page, but the rest of the method still runs in the same call.
        if (KeyState.consumePressed(524288)) {
            popMode();
            markDirty();
        }
        // With nothing to pick, all keys are cleared.
        if (candidates == null) {
            KeyState.pressedKeys = 0;
            return;
        }
        if (KeyState.consumePressed(16896)) {
            // This scrolling uses the same two-counter scheme as the shop list. The selected index
            // is candidateIndex + candidateTop.
            if (candidates.length > visibleRows) {
                if (candidateIndex < visibleRows - 1) {
                    candidateIndex++;
                } else if (candidateTop < candidates.length - visibleRows) {
                    candidateTop++;
                }
            } else if (candidateIndex < candidates.length - 1) {
                candidateIndex++;
            }
            showDetails(candidates[candidateIndex + candidateTop]);
        } else if (KeyState.consumePressed(8200)) {
            if (candidateIndex > 0) {
                candidateIndex--;
            } else if (candidateTop > 0) {
                candidateTop--;
            }
            showDetails(candidates[candidateIndex + candidateTop]);
        } else if (KeyState.consumePressed(393280)) {
            confirmSelection();
        }
        
    }

    // Equips the chosen candidate and closes the list
    private void confirmSelection() {
        // The chosen candidate is equipped on avatar, and the list page is closed.
        equipItem(candidates[candidateIndex + candidateTop], true);
        popMode();
        markDirty();
    }

    // Sets up the detail texts comparing the selected item with the given one
    private void showDetails(BattleEffect item) {
        // Per type, the arrays are allocated once and the current item is formatted once. The
        // candidate texts are refilled every call. For type 1: five texts with labels from sheets
        // 0, 0, 3, 0 and 0.
        switch (item.type) {
            case 1:
                if (candidateStatTexts == null) {
                    candidateStatTexts = new String[5];
                }
                if (currentStatTexts == null) {
                    currentStatTexts = new String[5];
                    fillDetailText(currentStatTexts, selectedItem);
                    statLabelSets = new int[]{0, 0, 3, 0, 0};
                    statLabels = new int[]{5, 7, 6, 12, 1};
                }
                break;
            case 3:
            case 4:
                if (candidateStatTexts == null) {
                    candidateStatTexts = new String[4];
                }
                if (currentStatTexts == null) {
                    currentStatTexts = new String[4];
                    fillDetailText(currentStatTexts, selectedItem);
                    statLabelSets = new int[]{0, 0, 0, 0};
                    statLabels = new int[]{3, 6, 16, 1};
                }
                break;
            case 5:
                if (candidateStatTexts == null) {
                    candidateStatTexts = new String[5];
                }
                if (currentStatTexts == null) {
                    currentStatTexts = new String[5];
                    fillDetailText(currentStatTexts, selectedItem);
                    statLabelSets = new int[]{0, 0, 0, 0, 0};
                    statLabels = new int[]{5, 13, 7, 12, 1};
                }
                break;
            case 6:
            case 7:
                if (candidateStatTexts == null) {
                    candidateStatTexts = new String[4];
                }
                if (currentStatTexts == null) {
                    currentStatTexts = new String[4];
                    fillDetailText(currentStatTexts, selectedItem);
                    statLabelSets = new int[]{0, 0, 0, 0};
                    statLabels = new int[]{5, 7, 12, 1};
                }
                break;
            case 8:
                if (candidateStatTexts == null) {
                    candidateStatTexts = new String[4];
                }
                if (currentStatTexts == null) {
                    currentStatTexts = new String[4];
                    fillDetailText(currentStatTexts, selectedItem);
                    statLabelSets = new int[]{0, 0, 3, 0};
                    statLabels = new int[]{4, 6, 6, 1};
                }
                break;
        }
        fillDetailText(candidateStatTexts, item);
    }

    // Writes the stats of an item as text; the last entry is its level
    private void fillDetailText(String[] texts, BattleEffect item) {
        // A null item leaves texts as they are, so an empty slot keeps its previous or null
        // strings.
        if (item == null) {
            return;
        }
        // For type 5 with five texts: texts 0 and 1 are stats 0 and 1, text 2 is stat 3, text 3
        // maps stat 4 to a target word, and text 4 is the level.
        int stat[] = item.getStats();
        switch (item.type) {
            case 7:
                for (int j = 0; j < texts.length - 1; j++) {
                    if (j == 0) {
                        texts[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isTargetTypeField(item.type, j)) {
                        // Type 7 reads stat[j + 2] after the first text, skipping stats 1 and 2.
                        switch (stat[j + 2]) {
                            case 0:
                                // Target values 0, 1 and 2 map to three fixed words. Any other
                                // value leaves the previous text.
                                texts[j] = "单体";
                                break;
                            case 1:
                                texts[j] = "群体";
                                break;
                            case 2:
                                texts[j] = "单群";
                                break;
                        }
                    } else {
                        texts[j] = (new StringBuffer().append("").append(stat[j + 2])).toString();
                    }
                }

                break;
            case 5:
                for (int j = 0; j < texts.length - 1; j++) {
                    if (j < 2) {
                        texts[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isTargetTypeField(item.type, j)) {
                        switch (stat[j + 1]) {
                            case 0:
                                texts[j] = "单体";
                                break;
                            case 1:
                                texts[j] = "群体";
                                break;
                            case 2:
                                texts[j] = "单群";
                                break;
                        }
                    } else {
                        texts[j] = (new StringBuffer().append("").append(stat[j + 1])).toString();
                    }
                }

                break;
            case 6:
                for (int j = 0; j < texts.length - 1; j++) {
                    if (j == 0) {
                        texts[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else if (isTargetTypeField(item.type, j)) {
                        switch (stat[j + 2]) {
                            case 0:
                                texts[j] = "单体";
                                break;
                            case 1:
                                texts[j] = "群体";
                                break;
                            case 2:
                                texts[j] = "单群";
                                break;
                        }
                    } else {
                        texts[j] = (new StringBuffer().append("").append(stat[j + 2])).toString();
                    }
                }

                break;
            case 8:
                for (int j = 0; j < texts.length - 1; j++) {
                    // Type 8 reads stats 0 and 1, then stat[j + 3], skipping stats 2 to 4.
                    if (j < 2) {
                        texts[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    } else {
                        texts[j] = (new StringBuffer().append("").append(stat[j + 3])).toString();
                    }
                }

                break;
            default:
                for (int j = 0; j < texts.length - 1; j++) {
                    if (isTargetTypeField(item.type, j)) {
                        switch (stat[j]) {
                            case 0:
                                texts[j] = "单体";
                                break;
                            case 1:
                                texts[j] = "群体";
                                break;
                            case 2:
                                texts[j] = "单群";
                                break;
                        }
                    } else {
                        texts[j] = (new StringBuffer().append("").append(stat[j])).toString();
                    }
                }

                break;
        }
        texts[texts.length - 1] = (new StringBuffer().append("").append(item.level)).toString();
    }

    // Whether this stat field of the given kind holds the target type (single/group)
    private boolean isTargetTypeField(int kind, int index) {
        // Types 1 and 5 hold the target type in field 3, types 6 and 7 in field 2. No other field
        // or type does.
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
    private void handleMemberInput() {
        if (KeyState.consumePressed(16896)) {
            // The cursor stays within memberCount, recomputed by tickWait.
            if (cursorIndex < memberCount - 1) {
                cursorIndex++;
            }
        } else if (KeyState.consumePressed(8200)) {
            if (cursorIndex > 0) {
                cursorIndex--;
            }
        } else if (KeyState.consumePressed(393280)) {
            // cursorIndex is used directly as the soldier index.
            avatar = MapScene.soldiers[cursorIndex];
            equipment = ((Soldier) avatar).getWeapons();
            soldierEquipment = equipment;
            soldierSide = true;
            // Only the gear overview (3) and the status page (4) need the portraits, slots and
            // preview.
            if (menuMode == 4 || menuMode == 3) {
                cursor = 0;

                slotIndex = 0;

                int tankIndex = MapScene.soldiers[cursorIndex].getDrivenTank();

                // The hero portrait comes from the soldier's typeIndex. The tank portrait is loaded
                // only when there is a linked tank.
                soldierPortrait = SpriteLoader.loadSprite(Actor.portraitSprites[MapScene.soldiers[cursorIndex].typeIndex], Actor.portraitImages[MapScene.soldiers[cursorIndex].typeIndex]);

                if (tankIndex != -1) {
                    tankPortrait = SpriteLoader.loadSprite(Actor.tankSprites[MapScene.tanks[tankIndex].typeIndex], Actor.tankImages[MapScene.tanks[tankIndex].typeIndex]);
                }
                // The preview is built only for the status page.
                if (menuMode == 4) {
                    refreshPreview();
                }
                if (menuMode == 3 && tankIndex != -1) {
                    tankEquipment = MapScene.tanks[tankIndex].getWeapons();
                } else {
                    // Without a linked tank, four empty slots stand in for it on the overview,
                    // so the cursor can still reach them.
                    tankEquipment = new BattleEffect[4];
                }
            }
            // With slideIn set, the delayed mode is pushed and the panels start below the screen at
            // screenHeight, ready to slide in. Otherwise menuMode is pushed at once.
            if (slideIn) {
                pushModeIf(slideMode, true);
                phase = openingState;
                lowerBarY = (short) GameView.screenHeight;
                dialogY = (short) (GameView.screenHeight + 5);
            } else {
                pushMode(menuMode);
            }
            markDirty();
        } else if (KeyState.consumePressed(524288)) {
            // Back leaves the picker without the intro reset.
            popMode();
        }
    }

    // Input on the slot overview of the current units
    private void handleGearOverviewInput() {
        if (upgradeOpen) {
            handleUpgradeInput();
            return;
        }
        // With tankEquipment present the overview has 7 rows: the first three are soldier slots
        // and the rest tank slots. The tank slot is cursor - 3.
        int rowCount = 3;
        if (tankEquipment != null) {
            rowCount = 7;
        }
        if (KeyState.consumePressed(16896)) {
            if (cursor < rowCount - 1) {
                cursor++;
            }
        } else if (KeyState.consumePressed(8200)) {
            if (cursor > 0) {
                cursor--;
            }
        } else if (KeyState.consumePressed(524288)) {
            // A menu opened from source 0 sets targetPanelOpen on close. Any other source marks the map
            // scene for return instead.
            if (pageState == 0) {
                targetPanelOpen = true;
            } else {
                BeginMidlet.mapScreen.visible = true;
                returnPending = true;
            }
            resetState();
            popMode();
        } else if (KeyState.consumePressed(393280)) {
            // Rows past the soldier slots switch to the tank. This relies on soldierEquipment holding
            // three entries to match the offset of 3.
            if (cursor >= soldierEquipment.length) {
                slotIndex = cursor - 3;
                soldierSide = false;
                if (this.avatar.typeName.equals("soldier")) {
                    Soldier soldier;
                    soldier = (Soldier) this.avatar;
                    this.avatar = MapScene.tanks[soldier.getDrivenTank()];
                }
                equipment = tankEquipment;
            } else {
                slotIndex = cursor;
                soldierSide = true;
                if (this.avatar.typeName.equals("tank")) {
                    Tank tank;
                    tank = (Tank) this.avatar;
                    this.avatar = MapScene.soldiers[tank.getDriverIndex()];
                }
                equipment = soldierEquipment;
            }
            // Action 2 goes straight to the upgrade panel for the chosen slot.
            actionIndex = 2;
            confirmChoice();
        }
    }

	// Removes the entry under the list cursor from the hero's or the tank's bag.
	private void dropSelected() {
		if (soldierSide) {
			Avatar.useMemberItem(scrollIndex + itemTop);
		} else {
			Avatar.useTankItem(scrollIndex + itemTop);
		}
	}

	/**
	 * Confirm on a status page slot: in the ammunition flow (0) the slot must be type 5; in the
	 * equipment flow (1) the action list opens.
	 */
	private void handleStep() {
		switch (pageState) {

		case 0:
			if (equipment[slotIndex].type == 5) {
				// Applies the bag item to the slot, then removes one from the bag.
				ItemData.applyItem(equipment[slotIndex], usedItem);
				dropSelected();
				// When that was the last unit, the cursor moves up one row or the window scrolls
				// up.
				if (usedItemCount <= 1) {
					if (scrollIndex > 0) {
						scrollIndex--;
					} else if (itemTop > 0) {
						itemTop--;
						scrollIndex = visibleRows;
					} else {
						scrollIndex = 0;
					}
				}
				// Returns to the page below, the item bag flow.
				popMode();
			} else {
				statusMessage = "该装备无弹药要求";
				messagePending = true;
				return;
			}
			break;

		case 1:
			if (actionCodes == null) {
				// Action icons 0, 1 and 4 from sheet 2, allocated once.
				actionCodes = new int[] { 0, 1, 4 };
			}
			actionIndex = 0;
			actionListOpen = true;
			break;

		}
	}

	private void handleActionInput() {
		if (KeyState.consumePressed(16896)) {
			if (actionIndex < actionCodes.length - 1) {
				actionIndex++;
			}
		} else if (KeyState.consumePressed(8200)) {
			if (actionIndex > 0) {
				actionIndex--;
			}
		} else if (KeyState.consumePressed(524288)) {
			actionListOpen = false;
			markDirty();
		} else if (KeyState.consumePressed(393280)) {
			confirmChoice();
		}
	}

	/**
	 * Runs the action list choice: 0 opens the candidate list for the slot's type, 1 unequips, 2
	 * opens the upgrade panel.
	 */
	private void confirmChoice() {
		int gearType = 0;
		switch (actionIndex) {

		case 0:
			if (soldierSide) {
				// Soldier slots map to types 1, 3 and 4. Tank slots map to types 5 to 8.
				switch (slotIndex) {
				case 0:
					gearType = 1;
					break;
				case 1:
					gearType = 3;
					break;
				case 2:
					gearType = 4;
					break;
				}
			} else {
				switch (slotIndex) {
				case 0:
					gearType = 5;
					break;
				case 1:
					gearType = 6;
					break;
				case 2:
					gearType = 7;
					break;
				case 3:
					gearType = 8;
					break;
				}
			}
			boolean found = false;
			// Soldier bags accept kind 3 or 1 here, but buildCandidates lists only kind 1 for heroes and
			// kind 3 for teamTanks.
			Item[] bag = soldierSide ? Avatar.items
					: Avatar.tankItems;
			if ((bag != null) && (bag.length != 0)) {
				for (int i = 0; i < bag.length; i++) {
					if ((bag[i] != null) && ((bag[i].kind == 3) || (bag[i].kind == 1))
							&& (((BattleEffect) bag[i]).type == gearType)) {
						found = true;
						break;
					}
				}
			}
			// The candidate list opens only when at least one bag entry has the right type.
			if (found) {
				pushMode(9);
				buildCandidates(gearType);
				markDirty();
			} else {
				statusMessage = "无符合要求的装备";
				messagePending = true;
				// Returning here skips clearing actionListOpen so the action menu stays open behind
				// the message.
				return;
			}
			break;

		case 1:

			unequip();
			break;

		case 2:
			// An empty slot opens no upgrade panel, but the preview is still refreshed.
			if (equipment[slotIndex] != null) {
				upgradeOpen = true;
				targetLevel = (byte) (equipment[slotIndex].level + 1);
				updateUpgradeCost();
			}

			refreshPreview();
			break;

		}

		// Closing the action list is skipped only on the early return above.
		actionListOpen = false;
		dirtyFlag = true;
	}

	/**
	 * Rebuilds the upgrade panel's arrays for the slot's type. The slot must hold an item, because
	 * its type is read.
	 */
	private void updateUpgradeCost() {
		upgradedStats = null;
		currentStats = null;
		upgradeLabels = null;
		upgradeLabelSets = null;
		switch (equipment[slotIndex].type) {

		case 1:
			// Type 1 has four stat columns, the last being the cost, and six label rows.
			currentStats = new int[4];
			upgradedStats = new int[4];
			if (upgradeLabels == null) {
				upgradeLabels = new int[] { 4, 5, 7, 6, 5, 11 };
				upgradeLabelSets = new int[] { 2, 0, 0, 3, 2, 0 };
			}
			break;

		case 3:

		case 4:
			currentStats = new int[4];
			upgradedStats = new int[4];
			if (upgradeLabels == null) {
				upgradeLabels = new int[] { 4, 3, 6, 16, 5, 11 };
				upgradeLabelSets = new int[] { 2, 0, 0, 0, 2, 0 };
			}
			break;
		case 5:

		case 6:

		case 7:
			// Types 5 to 7 have five columns and seven rows. Type 8 has six columns and eight
			// rows.
			currentStats = new int[5];
			upgradedStats = new int[5];
			if (upgradeLabels == null) {
				upgradeLabels = new int[] { 4, 5, 13, 4, 7, 5, 11 };
				upgradeLabelSets = new int[] { 2, 0, 0, 1, 0, 2, 0 };
			}
			break;
		case 8:
			currentStats = new int[6];
			upgradedStats = new int[6];
			if (upgradeLabels == null) {
				upgradeLabels = new int[] { 4, 4, 6, 4, 15, 6, 5, 11 };
				upgradeLabelSets = new int[] { 2, 0, 0, 1, 0, 3, 2, 0 };
			}
			break;
		}
		// Both arrays are freshly zeroed, so the cost sum in fillUpgradeStats starts at 0.
		fillUpgradeStats(currentStats, upgradedStats);
	}

	/**
	 * current holds the current values and upgraded the values at targetLevel; the last slot of
	 * upgraded sums the last stat of every level step from the current level up to targetLevel.
	 */
	private void fillUpgradeStats(int[] current, int[] upgraded) {
		int[] base = equipment[slotIndex].getBaseStats();
		int[] target = equipment[slotIndex].getStatsAt(targetLevel);
		// From level 2 to target 5, the last stat of levels 3, 4 and 5 is added to the cost.
		for (int k = equipment[slotIndex].level; k < targetLevel; k++) {
			int[] stepStats = equipment[slotIndex].getStatsAt(k + 1);
			if (equipment[slotIndex].level < 9) {
				upgraded[upgraded.length - 1] += stepStats[target.length - 1];
			}
		}
		switch (equipment[slotIndex].type) {

		case 1:

		case 3:

		case 4:

		case 5:

		case 6:

		case 7:
			// All but the last column copy base and target stats by position.
			for (int k = 0; k < current.length - 1; k++) {
				current[k] = base[k];
				upgraded[k] = target[k];
			}
			if (equipment[slotIndex].level < 9) {
				current[current.length - 1] = base[base.length - 1];
			}
			break;
		case 8:
			for (int k = 0; k < current.length - 1; k++) {
				// Type 8 copies stats 0-2, then skips stat 3 by reading index k + 1.
				if (k < 3) {
					current[k] = base[k];
					upgraded[k] = target[k];
				} else {
					current[k] = base[k + 1];
					upgraded[k] = target[k + 1];
				}
			}
			if (equipment[slotIndex].level < 9) {
				current[current.length - 1] = base[base.length - 1];
			}
			break;
		}
	}

	/**
	 * Clears the selected slot by passing null. The tank's fourth slot cannot be cleared and shows
	 * a message instead.
	 */
	private void unequip() {
		if (soldierSide) {
			Soldier hero = (Soldier) avatar;
			switch (slotIndex) {
			case 0:
				hero.equipWeapon(null, true);
				break;
			case 1:
				hero.equipHelmet(null, true);
				break;
			case 2:
				hero.equipBoots(null, true);
				break;
			}
		} else {
			Tank tank = (Tank) avatar;
			switch (slotIndex) {
			case 0:
				tank.setSlot0(null, true);
				break;
			case 1:
				tank.setSlot1(null, true);
				break;
			case 2:
				tank.setSlot2(null, true);
				break;
			case 3:
				statusMessage = "战车引擎不可卸载";
				messagePending = true;
				break;
			}
		}
	}

	/**
	 * Gathers owned items of the given type for the slot: kind 1 from the soldier bag, kind 3 from
	 * the tank bag. It resets the comparison texts so the current item is formatted again.
	 */
	private void buildCandidates(int type) {
		candidateIndex = 0;
		candidateTop = 0;
		currentStatTexts = null;
		candidateStatTexts = null;
		selectedItem = equipment[slotIndex];
		candidates = null;
		if (soldierSide) {
			for (int i = 0; i < Avatar.items.length; i++) {

				if ((Avatar.items[i] != null) && (Avatar.items[i].kind == 1)) {
					BattleEffect item = (BattleEffect) Avatar.items[i];
					if (item.type == type) {
						addSelectable(item);
					}
				}
			}
		} else {
			for (int i = 0; i < Avatar.tankItems.length; i++) {
				if ((Avatar.tankItems[i] != null) && (Avatar.tankItems[i].kind == 3)) {
					BattleEffect item = (BattleEffect) Avatar.tankItems[i];
					if (item.type == type) {
						addSelectable(item);
					}
				}
			}
		}

		if (candidates != null) {
			// visibleRows is shared with the item bag and the shop, and is overwritten here: a
			// 16-pixel font gives 222 / 26 = 8 rows.
			visibleRows = 222 / (Fonts.smallFont.getHeight() + 10);
			// The first candidate's stats are shown as soon as the list opens.
			showDetails(candidates[0]);
		}
	}

	/**
	 * Appends one item by copying into an array one longer.
	 */
	private void addSelectable(BattleEffect item) {
		if (candidates == null) {
			candidates = new BattleEffect[1];
			candidates[0] = item;
		} else {
			BattleEffect old[] = candidates;
			candidates = new BattleEffect[old.length + 1];
			System.arraycopy(old, 0, candidates, 0, old.length);
			candidates[candidates.length - 1] = item;
		}
	}

	/**
	 * Keys for the discard quantity picker. The quantity runs from 1 to the stack size and wraps
	 * at both ends.
	 */
	private void adjustQuantity() {
		int stackSize = 0;
		if (soldierSide) {
			stackSize = Avatar.itemCounts[discardIndex];
		} else {
			stackSize = Avatar.tankItemCounts[discardIndex];
		}
		// With a stack of 5, down from 1 wraps to 5 and up from 5 wraps to 1.
		if (KeyState.consumePressed(16896)) {
			if (quantity > 1) {
				quantity--;
			} else {
				quantity = stackSize;
			}
		} else if (KeyState.consumePressed(8200)) {
			if (quantity < stackSize) {
				quantity++;
			} else {
				quantity = 1;
			}
		} else if (KeyState.consumePressed(524288)) {
			actionPending = false;
			quantity = 1;
		} else if (KeyState.consumePressed(393280)) {
			actionPending = false;
			// Confirm moves on to the yes/no box, handled by handleDiscardConfirm.
			confirmOpen = true;
		}
	}

	/**
	 * Keys for the discard yes/no box. Other keys are cleared.
	 */
	private void handleDiscardConfirm() {
		if (KeyState.consumePressed(16896) || KeyState.consumePressed(8200)) {
			confirmIndex = (confirmIndex == 0) ? 1 : 0;
		} else if (KeyState.consumePressed(393280)) {
			switch (confirmIndex) {
			case 0:
				discardStack();
				break;
			case 1:
				confirmOpen = false;
				break;
			}
		} else if (KeyState.consumePressed(524288)) {
			confirmOpen = false;
		} else {
			KeyState.resetPressed();
		}
	}

	/**
	 * Removes quantity units from the stack at discardIndex, one call each, stopping once the slot
	 * is empty.
	 */
	private void discardStack() {
		int stackSize = 0, j = 0;
		if (soldierSide) {
			stackSize = Avatar.itemCounts[discardIndex];
		} else {
			stackSize = Avatar.tankItemCounts[discardIndex];
		}
		switch (selectedIndex) {
		case 0:
			if (soldierSide) {
				for (j = 0; j < quantity; j++) {
					if (Avatar.items[discardIndex] != null) {
						Avatar.useMemberItem(discardIndex);
					}
				}
			} else {
				for (j = 0; j < quantity; j++) {
					if (Avatar.tankItems[discardIndex] != null) {
						Avatar.useTankItem(discardIndex);
					}
				}
			}
		}
		confirmOpen = false;
		// A partial discard leaves the row in place.
		if (quantity < stackSize) {
			quantity = 1;
			return;
		} else {

			if (scrollIndex > 0) {
				scrollIndex--;
			} else if (itemTop > 0) {
				itemTop--;
				scrollIndex = visibleRows;
			} else {
				itemTop = 0;
				scrollIndex = 0;
			}
		}
		quantity = 1;
		markDirty();
	}

	/**
	 * The upper limit depends on target: soldiers for heroes, all teamTanks unless the item is type 2,
	 * and armedTankCount for type 2.
	 */
	private void handleItemUseInput() {
		// The upper limit depends on the target list in view.
		if (KeyState.consumePressed(16896)) {
			if (soldierSide) {
				if (targetIndex < MapScene.soldiers.length - 1) {
					targetIndex++;
				}
			} else if ((teamTanks != null) && (usedItem.category != 2)) {
				if (targetIndex < teamTanks.length - 1) {
					targetIndex++;
				}
			} else if ((teamTanks != null) && (targetIndex < armedTankCount - 1)) {
				targetIndex++;
			}
		} else if (KeyState.consumePressed(8200)) {
			if (targetIndex > 0) {
				targetIndex--;
			}
		} else if (KeyState.consumePressed(393280)) {
			useConsumable();
		} else if (KeyState.consumePressed(524288)) {
			targetPanelOpen = false;
			markDirty();
		}
	}

	/**
	 * Applies usedItem to the chosen target by category: 0 soldiers, 1 tanks, 2 tank guns. Then
	 * one unit is removed from the bag.
	 */
	private void useConsumable() {
		switch (usedItem.category) {

		case 0:
			switch (usedItem.type) {

			case 0:
				// A single-target heal needs a target below full HP. A full target shows a message
				// and keeps the item.
				if ((usedItem.allTargets == 0)
						&& (MapScene.soldiers[targetIndex].hp < MapScene.soldiers[targetIndex].maxHp)) {
					if (!MapScene.soldiers[targetIndex].dead) {
						ItemData.applyEffect(MapScene.soldiers[targetIndex], usedItem);
						statusMessage = "单体恢复血量  " + usedItem.value;
						messagePending = true;
					} else {
						statusMessage = "死亡角色无法使用道具  ";
						messagePending = true;

						markDirty();
					}
				} else if (usedItem.allTargets == 1) {
					ItemData.applyEffect(MapScene.soldiers[targetIndex], usedItem);
					statusMessage = "全体恢复血量  " + usedItem.value;
					messagePending = true;
				} else {
					statusMessage = "状态已满";
					messagePending = true;
					return;
				}
				break;
			case 1:
				ItemData.applyEffect(MapScene.soldiers[targetIndex], usedItem);
				statusMessage = "消耗一个" + usedItem.name;
				messagePending = true;
				break;
			}
			break;
		case 1:
			switch (usedItem.type) {

			case 0:
				if ((usedItem.allTargets == 0) && (teamTanks[targetIndex].health < teamTanks[targetIndex].maxHealth)) {
					ItemData.applyToTank(teamTanks[targetIndex], usedItem);
					statusMessage = "单体恢复装甲" + usedItem.value;
					messagePending = true;
				} else if (usedItem.allTargets == 1) {
					ItemData.applyToTank(teamTanks[targetIndex], usedItem);
					statusMessage = "全体恢复装甲" + usedItem.value;
					messagePending = true;
				} else {
					statusMessage = "状态已满";
					messagePending = true;
					return;
				}
				break;
			case 1:
				ItemData.applyToTank(teamTanks[targetIndex], usedItem);
				statusMessage = "消耗一个" + usedItem.name;
				messagePending = true;
				break;
			}
			break;
		case 2:
			// Scope 1 refills only the current gun; other scopes first load the tank's weapons
			// into avatar and equipment before applying.
			if (usedItem.allTargets == 1) {
				ItemData.applyToTank(teamTanks[targetIndex], usedItem);
				statusMessage = "恢复主炮弹量  " + usedItem.value;
				messagePending = true;
				break;
			}
			avatar = teamTanks[targetIndex];
			equipment = teamTanks[targetIndex].getWeapons();
			ItemData.applyToTank(teamTanks[targetIndex], usedItem);
			statusMessage = "恢复所有主炮弹量  " + usedItem.value;
			messagePending = true;
			break;
		}

		// Every path that does not return early removes one unit from the bag.
		dropSelected();
		// When that was the last unit, the cursor moves back as in handleStep.
		if (usedItemCount <= 1) {
			if (scrollIndex > 0) {
				scrollIndex--;
			} else if (itemTop > 0) {
				itemTop--;
				scrollIndex = visibleRows;
			} else {
				scrollIndex = 0;
			}
		}
		targetPanelOpen = false;
		itemUsed = true;

		markDirty();
	}

	/**
	 * Keys for the boarding list: up and down wrap around, confirm applies and reports, back pops.
	 */
	private void handleRideInput() {
		if (KeyState.consumePressed(16896)) {
			if (listIndex < rideLabels.length - 1) {
				listIndex++;
			} else {
				listIndex = 0;
			}
		} else if (KeyState.consumePressed(8200)) {
			if (listIndex > 0) {
				listIndex--;
			} else {
				listIndex = rideLabels.length - 1;
			}
		} else if (KeyState.consumePressed(393280)) {
			// The choice is applied before event 1201 is reported.
			applyRide();
			listener.handleEvent(1201, 0, 0, null);

		} else if (KeyState.consumePressed(524288)) {
			popMode();
		}
	}

	/**
	 * Applies the boarding choice. Option 0 toggles every team slot, and the rest map to one slot
	 * or to cutting the tow.
	 */
	private void applyRide() {
		boolean canCutTow = false;
		for (int i = 0; i < rideLabels.length; i++) {
			// The tow option is found by its label.
			if (rideLabels[i].equals("断开牵引")) {
				canCutTow = true;
			}
		}
		// Option 0 applies the action for every team slot in order.
		if (listIndex == 0) {
			for (int i = 0; i < MapScene.teamSlots.length; i++) {
				toggleRide(MapScene.teamSlots[i][0], MapScene.teamSlots[i][1], i);
			}
		} else if (canCutTow && (listIndex == 1)) {
			MapScene.cutTow();
		} else if (canCutTow) {
			// When a "断开牵引" option is present it takes slot 1, so team entries start at option 2;
			// otherwise they start at option 1.
			toggleRide(MapScene.teamSlots[listIndex - 2][0], MapScene.teamSlots[listIndex - 2][1], listIndex - 2);
		} else {
			toggleRide(MapScene.teamSlots[listIndex - 1][0], MapScene.teamSlots[listIndex - 1][1], listIndex - 1);
		}
		if ((NoteMenu.shield == 1) && (!MapScene.shieldOn)) {

			MapScene.refreshShield();
		}
	}

	/**
	 * Type 0 (a tank) lets its driver out when it has one and is alive; type 1 (a soldier)
	 * boards the tank under it when alive. Other types do nothing.
	 */
	public static void toggleRide(int slotType, int unitIndex, int teamIndex) {
		// For a tank with a living driver, the driver is linked out of it. A living soldier is
		// linked to a tank.
		switch (slotType) {
		case 0:
			if ((MapScene.tanks[unitIndex].getDriverIndex() != -1) && !MapScene.tanks[unitIndex].dead) {
				MapScene.linkTankToSoldier(unitIndex, MapScene.tanks[unitIndex].getDriverIndex(), teamIndex);
			}
			break;
		case 1:
			if (!MapScene.soldiers[unitIndex].dead) {
				MapScene.linkSoldierToTank(unitIndex, teamIndex);
			}
		default:
			break;
		}
	}

	public void onLeave() {

	}

	/**
	 * Adds a mission note. Id 0 restarts all three arrays with this single entry. Other ids append
	 * to the end.
	 */
	public static void addEntry(int id, String title, String text) {
		if (id == 0) {
			missionTitles = new String[1];
			missionIds = new int[1];
			missionTexts = new String[1];
			missionTitles[0] = title;
			missionIds[0] = id;
			missionTexts[0] = text;
			// missionCount only rises from zero here, so re-adding id 0 to a non-empty count leaves
			// the count unchanged even though the arrays shrink to one.
			if (missionCount == 0) {
				missionCount++;
			}
		} else {

			// Each array grows by one and takes the new entry at the end.
			int[] ids = new int[missionIds.length + 1];
			System.arraycopy(missionIds, 0, ids, 0, missionIds.length);
			ids[missionIds.length] = id;
			missionIds = ids;

			String[] titles = new String[missionTitles.length + 1];
			System.arraycopy(missionTitles, 0, titles, 0, missionTitles.length);
			titles[missionTitles.length] = null;
			titles[missionTitles.length] = title;
			missionTitles = titles;

			String[] texts = new String[missionTexts.length + 1];
			System.arraycopy(missionTexts, 0, texts, 0, missionTexts.length);
			texts[missionTexts.length] = text;
			missionTexts = texts;

			missionCount++;
		}
		for (int i = 0; i < missionTitles.length; i++) {

		}
	}

	/**
	 * Removes the first entry whose id matches. An unknown id changes nothing.
	 */
	public static void removeEntryById(int id) {
		for (int i = 0; i < missionIds.length; i++) {
			if (missionIds[i] == id) {

				removeEntry(i);
				break;
			}
		}
	}

	/**
	 * Updates the title and text of the first entry with the id.
	 */
	public static void updateEntry(int id, String title, String text) {
		for (int i = 0; i < missionIds.length; i++) {
			if (missionIds[i] == id) {
				missionTitles[i] = title;
				missionTexts[i] = text;
				break;
			}
		}
	}

	/**
	 * With one entry or none left, titles and ids are set to null while missionTexts keeps its old
	 * array, so addEntry with a nonzero id after this would fail on missionIds.length.
	 */
	public static void removeEntry(int index) {
		if (missionTitles.length <= 1) {
			missionTitles = null;
			missionIds = null;
			return;
		}
		String[] oldTitles = missionTitles;
		int[] oldIds = missionIds;
		String[] oldTexts = missionTexts;
		missionTitles = new String[oldTitles.length - 1];
		missionIds = new int[oldIds.length - 1];
		missionTexts = new String[missionTexts.length - 1];
		// Three copy cases: drop the first entry, drop the last, or copy around a middle index.
		if (index == 0) {
			System.arraycopy(oldTitles, 1, missionTitles, 0, oldTitles.length - 1);
			System.arraycopy(oldIds, 1, missionIds, 0, oldIds.length - 1);
			System.arraycopy(oldTexts, 1, missionTexts, 0, oldTexts.length - 1);
		} else if (index == oldTitles.length - 1) {
			System.arraycopy(oldTitles, 0, missionTitles, 0, oldTitles.length - 1);
			System.arraycopy(oldIds, 0, missionIds, 0, oldIds.length - 1);
			System.arraycopy(oldTexts, 0, missionTexts, 0, oldTexts.length - 1);
		} else {
			System.arraycopy(oldTitles, 0, missionTitles, 0, index);
			System.arraycopy(oldTitles, index + 1, missionTitles, index, oldIds.length - index - 1);
			System.arraycopy(oldIds, 0, missionIds, 0, index);

			System.arraycopy(oldIds, index + 1, missionIds, index, oldIds.length - index - 1);
			System.arraycopy(oldTexts, 0, missionTexts, 0, index);
			System.arraycopy(oldTexts, index + 1, missionTexts, index, oldTexts.length - index - 1);
		}
		// missionCount is kept from going negative even if it drifted from the array lengths.
		if (missionCount > 0) {
			missionCount--;
		}
	}

	/**
	 * Prepares the slide-in to mode and replaces the current page with the intro without saving
	 * it. After the intro, mode takes its place.
	 */
	public void open(int mode, boolean onTop) {
		slideIn = true;
		slideMode = 11;
		sliding = true;
		titleY = -41;
		animState = openingState;
		this.panelOnTop = onTop;
		// A panel height of 290 pixels, as most openers use.
		panelHeight = 290;
		menuMode = mode;
		phase = openingState;
		lowerBarY = (short) GameView.screenHeight;
		dialogY = (short) (GameView.screenHeight + 5);
		slideDone = false;
		descLine = 0;
		descTimer = 0;
		pushModeIf(slideMode, false);
	}

	/** 绘制两个标题页签 */
	private void drawTitle(Graphics g, int digitSet, int first, int second, int layout, int x, int y) {
		// X of the first and second tab labels: 13 pixels into each tab.
		int firstX = x + 9 + 4;
		int secondX = x + 15 + arrowImage.getWidth() + 9 + 4;
		// Layout 0 draws the first tab 12 pixels lower than the second. Layout 1 swaps them. A
		// negative index leaves that tab out.
		if (layout == 0) {
			if (first >= 0) {
				g.drawImage(hpBlockImage, x, y, 0);
				g.drawImage(arrowImage, x + 9, y + 12, 0);
				this.drawLabel(g, digitSet, first, firstX, y + 12 + 8);
			}

			if (second >= 0) {
				g.drawImage(hpBlockImage, x + 15 + arrowImage.getWidth(), y - 12, 0);
				g.drawImage(arrowImage, x + 15 + arrowImage.getWidth() + 9, y, 0);
				this.drawLabel(g, digitSet, second, secondX, y + 8);
			}

			// In layout 0 the arrow between the boxes appears only on the row whose y equals
			// titleEndY, and only when both values are visible.
			if (y == titleEndY && first >= 0 && second >= 0) {
				g.setClip(x + 9 + arrowImage.getWidth() + 2,
						y + 12 + 7, arrowImages[8].getWidth() / 2,
						arrowImages[8].getHeight());
				g.drawImage(arrowImages[8], x + 9 + arrowImage.getWidth() + 2,
						y + 12 + 7, 0);
				g.setClip(0, 0, GameView.screenWidth,
						GameView.screenHeight);
			}
		} else {
			if (first >= 0) {
				g.drawImage(hpBlockImage, x, y - 12, 0);
				g.drawImage(arrowImage, x + 9, y, 0);
				this.drawLabel(g, digitSet, first, firstX, y + 8);
			}

			if (second >= 0) {
				g.drawImage(hpBlockImage, x + 15 + arrowImage.getWidth(), y, 0);
				g.drawImage(arrowImage, x + 15 + arrowImage.getWidth() + 9, y + 12, 0);
				this.drawLabel(g, digitSet, second, secondX, y + 12 + 8);
			}

			// Layout 1 draws the connector even if a tab is hidden, shifted left by half its width
			// so the other half of arrowImages[8] shows in the clip.
			if (y == titleEndY) {
				g.setClip(x + 9 + arrowImage.getWidth() + 2,
						y + 12 + 7, arrowImages[8].getWidth() / 2,
						arrowImages[8].getHeight());
				g.drawImage(arrowImages[8], x + 9 + arrowImage.getWidth()
						- arrowImages[8].getWidth() / 2 + 2, y + 12
						+ 7, 0);
				g.setClip(0, 0, GameView.screenWidth,
						GameView.screenHeight);
			}
		}
	}

	/** 绘制字库图中的一行标签 */
	public void drawLabel(Graphics g, int sheet, int row, int x, int y) {
		int rowH = 0;
		switch (sheet) {
		case 0:
			// Example: a 180 px tall set 0 gives 10 px cells, so row 3 starts at source y 30.
			rowH = fontImages[sheet].getHeight() / 18;
			break;
		case 1:
			rowH = fontImages[sheet].getHeight() / 10;
			break;
		case 2:
			rowH = fontImages[sheet].getHeight() / 17;
			break;
		case 3:
			rowH = fontImages[sheet].getHeight() / 9;
			break;
		// Any other sheet leaves the cell height at 0, so the region drawn has no height.
		default:
			break;
		}

		Drawing.drawRegion(g, fontImages[sheet],
				x, y, 0, row * rowH, fontImages[sheet].getWidth(), rowH);
		return;
	}

	/** 绘制子选单选项 */
	private void drawRideList(Graphics g) {
		// Boarding list box, as wide as six wide characters, with rows of font height + 2, ending
		// 71 pixels above the bottom of the screen.
		int bottomMargin = 50;
		int width = Fonts.smallFont.stringWidth("啊啊啊啊啊啊");
		int h = (Fonts.smallFont.getHeight() + 2)
				* (this.rideLabels.length) + 8;

		int x = 27;
		int y = GameView.screenHeight - h - bottomMargin - 21;

		drawPanel(g, x, y, width, h, 10825);
		y += 4;
		// listIndex indexes rideLabels directly, so the fixed entries are selectable rows.
		for (int i = 0; i < this.rideLabels.length; i++) {
			if (i == this.listIndex) {
				drawHighlight(g, x + 4, y
						+ i * (Fonts.smallFont.getHeight()
								+ 2) - 1, width - 8, Fonts.smallFont.getHeight() + 2);
				g.setColor(9830399);
			} else {
				g.setColor(2731200);
			}
			g.drawString(this.rideLabels[i], x
					+ (width - Fonts.smallFont
							.stringWidth(this.rideLabels[i])) / 2, y
					+ i * (Fonts.smallFont.getHeight() + 2), 0);
		}
	}

	/** 绘制主菜单图标栏 */
	private void drawTabs(Graphics g) {
		// tabStep places the bar: 0 at x -150, 1 at -75, 2 at -18, and 3 or more at 0, sliding it
		// in from the left.
		int barWidth = 188;
		int barHeight = 50;
		int barX;
		switch (tabStep) {
			case 0:
				barX = -barWidth * 8 / 10;
				break;
			case 1:
				barX = -barWidth * 4 / 10;
				break;
			case 2:
				barX = -barWidth * 1 / 10;
				break;
			default:
				barX = 0;
				break;

		}
		// The bar sits 20 pixels above the bottom of the screen.
		int barY = GameView.screenHeight - barHeight - 20;

		drawHeaderPanel(g, barX, barY, barWidth, barHeight, 2565670);
		barX += 14;
		int iconY = barY + (barHeight - tabImage.getHeight() >> 1);

		int gap = 8;
		int count = this.menuLabels.length;
		// Eight labels give eight equal slices of tabImage.
		int iconWidth = tabImage.getWidth() / count;
		// Icons are drawn right to left, each 8 pixels apart.
		for (int i = count - 1; i >= 0; i--) {
			int iconX = barX + i * (iconWidth + gap);
			// 选中的图标加框
			if (i == this.menuIndex) {
				drawHighlight(g, iconX - 4, iconY - 6, iconWidth + 8,
						tabImage.getHeight() + 12);
			}
			Drawing.drawRegion(g, tabImage,
					iconX, iconY, i * iconWidth, 0, iconWidth, tabImage.getHeight());
		}
	}

	/** 绘制选中框 */
	public static void drawHighlight(Graphics g, int x, int y, int width, int height) {
		// Selection frame: a dark fill, side strips and top and bottom strips from frameTile, then
		// 4 by 4 corners.
		int cornerSize = 7;

		int unit = 7;
		g.setColor(0, 62, 64);
		g.fillRect(x, y, width, height);

		int repeatY = height / cornerSize;
		int remainY = height % cornerSize;

		for (int i = 0; i < repeatY; ++i) {
			// Side strips come from source x 0 and 11, 4 pixels wide, repeated every 7 pixels.
			Drawing.drawRegion(g, frameTile, x, y + i
					* cornerSize, 0, 4, 4, cornerSize);
			Drawing.drawRegion(g, frameTile, x + width - 4,
					y + i * cornerSize, 11, 4, 4, cornerSize);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, frameTile, x, y
					+ repeatY * cornerSize, 0, 4, 4, remainY);
			Drawing.drawRegion(g, frameTile, x + width - 4, y
					+ repeatY * cornerSize, 11, 4, 4, remainY);
		}

		int repeatX = width / unit;
		int remainX = width % unit;

		for (int i = 0; i < repeatX; ++i) {
			// Top and bottom strips come from source y 0 and 4, 11 pixels tall.
			Drawing.drawRegion(g, frameTile, x + i
					* unit, y, 4, 0, unit, 11);
			Drawing.drawRegion(g, frameTile, x + i * unit, y
					+ height - 11, 4, 4, unit, 11);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, frameTile, x + repeatX
					* unit, y, 4, 0, remainX, 11);
			Drawing.drawRegion(g, frameTile, x + repeatX
					* unit, y + height - 11, 4, 4, remainX, 11);
		}

		// Corners are drawn last so they cover the strip ends.
		Drawing.drawRegion(g, frameTile, x, y, 0, 0, 4, 4);
		Drawing
				.drawRegion(g, frameTile, x + width - 4, y, 11, 0, 4,
						4);
		Drawing.drawRegion(g, frameTile, x, y + height - 4, 0,
				11, 4, 4);
		Drawing.drawRegion(g, frameTile, x + width - 4, y
				+ height - 4, 11, 11, 4, 4);
	}

	/** 绘制带边框的面板 */
	public static void drawHeaderPanel(Graphics g, int x, int y, int width, int height,
			int color) {
		// Tab bar frame: side strips 20 pixels wide every 5 pixels, top and bottom strips every 20
		// pixels, 12 by 14 corners.
		int cornerSize = 20;
		int unit = 5;
		g.setColor(color);
		g.fillRect(x, y, width, height);

		int repeatY = (height - 14) / unit;
		int remainY = (height - 14) % unit;

		for (int i = 0; i < repeatY; ++i) {
			Drawing.drawRegion(g, headerTile, x, y + i
					* unit + 7, 0, 14, cornerSize, unit);
			Drawing.drawRegion(g, headerTile, x + width - cornerSize,
					y + i * unit + 7, headerTile.getWidth()
							- cornerSize, 14, cornerSize, unit);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, headerTile, x, y
					+ repeatY * unit + 7, 0, 14, cornerSize,
					remainY);
			Drawing.drawRegion(g, headerTile, x + width - cornerSize, y
					+ repeatY * unit + 7, headerTile.getWidth()
							- cornerSize, 14, cornerSize, remainY);
		}

		int repeatX = (width - 12) / cornerSize;
		int remainX = (width - 12) % cornerSize;

		for (int i = 0; i < repeatX; ++i) {
			Drawing.drawRegion(g, headerTile, x + i
					* cornerSize + 6, y, 12, 0, cornerSize, 9);
			Drawing.drawRegion(g, headerTile, x + i * cornerSize
					+ 6, y + height - 9, 12, headerTile
					.getHeight()
					- 9, cornerSize, 9);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, headerTile, x + repeatX
					* cornerSize + 6, y, 12, 0, remainX, 9);
			Drawing.drawRegion(g, headerTile, x + repeatX * cornerSize + 6,
					y + height - 9, 12, headerTile.getHeight() - 9, remainX, 9);
		}

		// Corners are drawn last so they cover the strip ends.
		Drawing.drawRegion(g, headerTile, x, y, 0, 0, 12, 14);
		Drawing.drawRegion(g, headerTile, x + width - 12, y, headerTile
				.getWidth()
				- 12, 0, 12, 14);
		Drawing.drawRegion(g, headerTile, x, y + height - 14, 0,
				headerTile.getHeight() - 14, 12, 14);
		Drawing.drawRegion(g, headerTile, x + width - 12, y
				+ height - 14, headerTile.getWidth() - 12, headerTile
				.getHeight()
				- 14, 12, 14);

	}

	/**
	 * Panel frame used by most pages: the fill is inset by 3, side strips are 20 pixels wide every
	 * 10 pixels, top and bottom strips every 20 pixels, corners 5 by 5.
	 */
	public static void drawPanel(Graphics g, int x, int y, int width, int height,
			int color) {
		int cornerSize = 20;
		int unit = 10;
		// Boxes of 6 pixels or less in either direction get no fill, which avoids negative sizes
		// while a panel is still opening.
		if (width > 6 && height > 6) {
			g.setColor(color);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
		}

		// For example, a 175-pixel panel gives 167 / 10 = 16 strips and a 7-pixel remainder strip.
		int repeatY = (height - 8) / unit;
		int remainY = (height - 8) % unit;

		for (int i = 0; i < repeatY; ++i) {
			Drawing.drawRegion(g, panelTile, x, y + i
					* unit + 4, 0, 3, cornerSize, unit);
			Drawing.drawRegion(g, panelTile, x + width - cornerSize,
					y + i * unit + 4, panelTile.getWidth()
							- cornerSize, 3, cornerSize, unit);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, panelTile, x, y
					+ repeatY * unit + 4, 0, 3, cornerSize,
					remainY);
			Drawing.drawRegion(g, panelTile, x + width - cornerSize, y
					+ repeatY * unit + 4, panelTile.getWidth()
							- cornerSize, 3, cornerSize, remainY);
		}

		int repeatX = (width - 8) / cornerSize;
		int remainX = (width - 8) % cornerSize;

		for (int i = 0; i < repeatX; ++i) {
			Drawing.drawRegion(g, panelTile, x + i
					* cornerSize + 4, y, 3, 0, cornerSize, unit);
			Drawing.drawRegion(g, panelTile, x + i * cornerSize
					+ 4, y + height - unit, 3, panelTile
					.getHeight()
					- unit, cornerSize, unit);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, panelTile, x + repeatX
					* cornerSize + 4, y, 3, 0, remainX, unit);
			Drawing.drawRegion(g, panelTile, x + repeatX * cornerSize + 4,
					y + height - unit, 3, panelTile.getHeight() - unit, remainX, unit);
		}

		Drawing.drawRegion(g, panelTile, x, y, 0, 0, 5, 5);
		Drawing.drawRegion(g, panelTile, x + width - 5, y, panelTile
				.getWidth()
				- 5, 0, 5, 5);
		Drawing.drawRegion(g, panelTile, x, y + height - 5, 0,
				panelTile.getHeight() - 5, 5, 5);
		Drawing.drawRegion(g, panelTile, x + width - 5, y
				+ height - 5, panelTile.getWidth() - 5, panelTile
				.getHeight()
				- 5, 5, 5);
	}

	/** 绘制圆角框 */
	public static void drawRoundBox(Graphics g, int x, int y, int width, int height, int color) {
		// Two outer rounded outlines and a black inner one, then a fixed dark fill starting 2
		// pixels inside.
		g.setColor(1903670);
		g.drawRoundRect(x - 1, y - 1, width + 2, height + 2, 5,
				5);
		g.setColor(3646926);
		g.drawRoundRect(x, y, width, height, 5, 5);
		g.setColor(0);
		g.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 5,
				5);
		g.setColor(1776154);
		g.fillRect(x + 2, y + 2, width - 3, height - 3);
	}

	/** 处理主选单按键 */
	private void handleActionMenu() {

		// Keys are ignored until the tab bar has fully slid in.
		if (tabStep <= 3) {
			return;
		}
		if (KeyState.consumePressed(65664)) {
			// Left and right wrap around the eight icons.
			if (this.menuIndex < this.menuLabels.length - 1) {
				this.menuIndex++;
			} else {
				this.menuIndex = 0;
			}
		} else if (KeyState.consumePressed(32800)) {
			if (this.menuIndex > 0) {
				this.menuIndex--;
			} else {
				this.menuIndex = this.menuLabels.length - 1;
			}
		} else if (KeyState.consumePressed(393280)) {
			// Cases follow the icon position, starting at 1. Each case resets the cursor, scroll
			// and panel state that its screen reads, before that screen is visible.
			switch (menuIndex + 1) {
			case 1:
				pushMode(1);
				this.listIndex = 0;
				this.buildRideList();
				break;
			// Icon 2 opens the item bag through the slide-in, saving the tab bar so popMode
			// returns to it.
			case 2:
				this.slideIn = true;
				this.slideMode = 11;
				this.sliding = true;
				this.windowHeight = 0;
				this.animFrame = 4;
				this.titleY = -41;
				this.animState = this.openingState;
				this.panelOnTop = false;
				this.panelHeight = 290;
				this.menuMode = 2;
				this.phase = this.openingState;
				this.lowerBarY = (short) GameView.screenHeight;
				this.dialogY = (short) (GameView.screenHeight
						+ 5);
				this.leftArrowVisible = true;
				this.rightArrowVisible = true;
				this.resetCursor();
				this.descLine = 0;
				this.descTimer = 0;
				pushModeIf(this.slideMode, true);
				break;
			case 3:
				// Icon 3 picks a unit first (mode 8), then the gear overview (menuMode 3) opens
				// with its panel in front of the bar.
				pushMode(8);
				this.cursorIndex = 0;
				this.soldierSide = true;
				this.upgradeOpen = false;
				this.actionListOpen = false;
				this.menuMode = 3;
				this.pageState = 1;
				this.slotIndex = 0;
				this.slideIn = true;
				this.slideMode = 11;
				this.sliding = true;
				this.upperBoxHeight = 0;
				this.animFrame = 4;
				this.lowerBoxHeight = 0;
				this.titleY = -41;
				this.animState = this.openingState;
				this.panelOnTop = true;
				this.panelHeight = 290;
				this.leftArrowVisible = true;
				this.rightArrowVisible = true;
				break;
			case 4:
				// Icon 4 also picks a unit first, then the status page (menuMode 4) opens with a
				// 220-pixel panel.
				pushMode(8);
				this.cursorIndex = 0;
				this.menuMode = 4;
				this.slideIn = true;
				this.upgradeOpen = false;
				this.actionListOpen = false;
				this.slideMode = 11;
				this.sliding = true;
				this.upperBoxHeight = 0;
				this.lowerBoxHeight = 0;
				this.animFrame = 4;
				this.titleY = -41;
				this.animState = this.openingState;
				this.pageState = 1;
				this.cursor = 0;
				this.slotIndex = 0;
				this.soldierSide = true;
				this.panelOnTop = false;
				this.panelHeight = 220;
				this.leftArrowVisible = true;
				this.rightArrowVisible = true;
				break;
			case 5:
				// Icon 5 opens the missions at the top, three rows per page.
				this.startSlide(false, 5, false, true);
				this.descLine = 0;
				this.descTimer = 0;
				missionCursor = 0;
				missionTop = 0;
				missionRows = 3;
				break;
			case 6:
				// Icon 6 opens the settings on the save tab and lays out the help text ahead of
				// time.
				this.startSlide(true, 6, true, true);
				this.counter = 0;
				this.settingsTab = 0;
				this.saveSlot = 0;
				this.soundOn = false;
				this.settingCursor = 0;
				this.initTextPager();
				break;
			case 7:
				// Icon 7 hands control to event 1901, hides this menu and pauses the map scene.
				listener.handleEvent(1901, 0, 0, null);
				this.visible = false;
				this.keyEnabled = false;
				this.active = false;
				MapScene.current.paused = true;
				break;
			case 12:
				currentMode = 12;
				break;
			default:
				break;
			}

			// The eighth icon opens the exit dialog.
			if (menuIndex + 1 == 8) {
				currentMode = 12;
			}
			this.markDirty();
		} else if (KeyState.consumePressed(524288)) {
			// Back only records the request in tabStepDelta; the menu is not closed here.
			this.tabStepDelta = -1;
		}
	}

	/** 设置面板滑入 */
	private void startSlide(boolean onTop, int mode, boolean leftArrow,
			boolean rightArrow) {
		this.slideIn = true;
		this.slideMode = 11;
		this.sliding = true;
		this.titleY = -41;
		this.animState = this.openingState;
		this.panelOnTop = onTop;
		// The panel height follows the screen, 30 pixels shorter.
		this.panelHeight = (short) (GameView.screenHeight - 30);
		this.menuMode = mode;
		this.phase = this.openingState;
		this.lowerBarY = (short) GameView.screenHeight;
		this.dialogY = (short) (GameView.screenHeight + 5);
		pushModeIf(this.slideMode, true);
		this.leftArrowVisible = leftArrow;
		this.rightArrowVisible = rightArrow;
	}

	/** 重置文字分页状态 */
	public void reset() {
		this.counter = 0;
		this.settingsTab = 0;
		this.saveSlot = 0;
		this.soundOn = false;
		this.settingCursor = 0;
		this.markDirty();
	}

	/** 打开商店并读取商品 */
	public void open(int shopId, int shopArg, int shopKind) {
		if (shopId > 1000) {
			this.loadItemsByType(shopId, shopArg);
			shopMode = 0;
		} else if (shopId <= 1000 && shopId >= 0) {
			if (shopKind == 0) {
				this.loadItemShop(shopId);
				shopMode = 0;
			} else {
				this.loadEquipShop(shopId);
				shopMode = 0;
			}
		} else if (shopId < 0) {
			this.buildSellList();
			shopMode = 1;
		}

		// Event 1701 is reported before the shop page is pushed.
		listener.handleEvent(1701, 0, 0, null);

		this.shopQuantity = 1;
		// Two entries are pushed, the earlier page and then the shop, which is why back pops three
		// times.
		pushMode(10);
		BeginMidlet.mapScreen.paused = false;
		this.shopRow = 0;
		this.shopTop = 0;
		this.confirmIndex = 0;
		this.confirmOpen = false;
		this.slideIn = true;
		this.slideMode = 11;
		this.sliding = true;
		this.titleY = -41;
		this.animState = this.openingState;
		this.panelOnTop = false;
		this.panelHeight = 290;
		this.menuMode = 10;
		this.phase = this.openingState;
		this.lowerBarY = (short) GameView.screenHeight;
		this.dialogY = (short) (GameView.screenHeight + 5);
		pushModeIf(this.slideMode, true);
		// Shop rows fit in 135 pixels: a 16-pixel font gives 135 / 22 = 6 rows.
		this.visibleRows = 135 / (Fonts.smallFont.getHeight() + 6);
		this.markDirty();
	}

	/** 读取 shop.db 记录并建立装备商品列表 */
	private void loadEquipShop(int shopId) {
		DataFile file = null;

		try {
			file = DataFile.open("/data/shop.db");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String[] record = file.getRecord(new StringBuffer().append("").append(shopId).toString());
		int type = Integer.parseInt(record[1]);
		file.close();

		int tier = 0;

		// Type 0 loads soldier gear as kind 1, type 1 loads tank gear as kind 3, matching what
		// buildCandidates looks for.
		switch (type) {
			case 0:
				BattleEffect.beginLoad((byte) 1);
				tier = 1;
				break;
			case 1:
				BattleEffect.beginLoad((byte) 0);
				tier = 3;
				break;
			default:
				break;

		}

		this.items = null;
		this.items = new Item[record.length - 2];

		int count = 0;

		for (int k = 2; k < record.length; ++k) {
			int id = Integer.parseInt(record[k]);
			if (id != 0) {
				BattleEffect weapon = new BattleEffect(id);

				weapon.kind = tier;

				weapon.load();

				// Entries are stored at their record position.
				this.items[k - 2] = weapon;
				count++;
			}
		}

		Item[] loaded = this.items;
		this.items = new Item[count];
		System.arraycopy(loaded, 0, this.items, 0, count);

		// Every load started above is closed after the list is built.
		BattleEffect.endLoad();
	}

	/** 读取 shop.db 记录并建立道具商品列表 */
	private void loadItemShop(int shopId) {
		DataFile file = null;

		try {
			file = DataFile.open("/data/shop.db");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String[] record = file.getRecord(new StringBuffer().append("").append(shopId).toString());
		int type = Integer.parseInt(record[1]);
		file.close();

		int tier = 0;

		switch (type) {
			case 2:
				ItemData.openPersonItemDb();
				tier = 0;
				break;
			case 3:
				ItemData.openTankItemDb();
				tier = 2;
				break;
			default:
				break;
		}

		this.items = null;
		this.items = new Item[record.length - 2];

		int count = 0;

		for (int k = 2; k < record.length; ++k) {
			int id = Integer.parseInt(record[k]);
			if (id != 0) {
				ItemData itemData = new ItemData(id);

				itemData.kind = tier;

				itemData.load();

				this.items[k - 2] = itemData;
				count++;
			}
		}

		Item[] loaded = this.items;
		this.items = new Item[count];
		System.arraycopy(loaded, 0, this.items, 0, count);

		// Both item databases are closed whichever was opened.
		ItemData.closeDb(0);
		ItemData.closeDb(1);
	}

}

package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen menu canvas. paint dispatches on the static currentMode, so every instance shares
 * the same current page.
 */
public class ShopMenu extends BaseCanvas {
    private byte phase;
    private byte animState;
    private byte idleState = 0;
    private byte activeState = 2;
    private byte startState = 1;
    private short panelX;
    private short dialogY;
    private short scrollX;
    private short bar2Height;
    private short barFill;
    private int barMax = 0;
    private int barSize = 34;
    private short cursorOffset;
    private short panelHeight = 220;
    private short panelWidth2 = 208;
    private short animFrame;
    private boolean actionPending;
    private int selectedIndex;
    private int selectedIndex2;
    private int quantity2 = 1;
    private boolean animating;
    private boolean itemUsed;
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
    public static int currentMode;
    private int menuMode;
    private int frameDelay;
    private boolean blinkOn;
    private boolean active;
    private boolean leftArrowVisible;
    private boolean rightArrowVisible;
    private boolean dirty2;
    private int selectedIndex3;
    private int listIndex;
    private int scrollIndex;
    private int column;
    private int cursor;
    private int subIndex;
    private int counter;
    private int cursorIndex;
    private int factoryCount;
    private int fadeCounter;
    private int fadeStep;
    private boolean inBattleList;
    private int confirmIndex;
    private int loadResult;
    private Tank[] armorSlots;
    private int[] slotIndices;
    private int currentPage;
    private short helpScroll;
    private final String[] menuLabels;
    public static String helpText = "1 HP\u4ee3\u8868\u4eba\u7269\u7684\u751f\u547d\u503c\uff0c\u5f53HP\u964d\u4f4e\u4e3a0\u65f6\uff0c\u4eba\u7269\u6b7b\u4ea1/n2 SP\u4ee3\u8868\u6218\u8f66\u7684\u62a4\u7532\u503c\uff0c\u5f53SP\u964d\u4f4e\u4e3a0\u65f6\uff0c\u4ee3\u8868\u6218\u8f66\u88ab\u635f\u574f\uff0c\u5982\u679c\u5728\u6218\u6597\u4e2d\uff0c\u5c06\u81ea\u52a8\u5207\u6362\u5230\u4eba\u7269\u6218\u6597\u6a21\u5f0f(\u4e00\u4e9b\u5f3a\u5236\u5267\u60c5\u6218\u6597\u9664\u5916)/n3 \u4eba\u7269\u5168\u4f53\u6b7b\u4ea1\u540e\uff0c\u4f1a\u88ab\u81ea\u52a8\u9001\u5230\u535a\u58eb\u5bb6\u590d\u6d3b\u3002/n4 \u6218\u8f66\u635f\u574f\u4ee5\u540e\uff0c\u78b0\u89e6\u6218\u8f66\u53ef\u4ee5\u7275\u5f15\u6218\u8f66\uff0c\u7136\u540e\u56de\u5230\u57ce\u9547\uff0c\u627e\u673a\u4fee\u5e08\u4fee\u7406\uff0c\u4e5f\u53ef\u4ee5\u76f4\u63a5\u56de\u57ce\u9547\u627e\u673a\u4fee\u5e08\u53ec\u56de\u635f\u574f\u6218\u8f66\u3002/n5 \u6218\u8f66\u66f4\u6362\u88c5\u5907\uff0c\u9700\u8981\u201c\u83dc\u5355->\u88c5\u5907\u201d\u540e\u9009\u62e9\u76ee\u524d\u4e58\u5750\u6218\u8f66\u7684\u89d2\u8272\uff0c\u7136\u540e\u5728\u89d2\u8272\u88c5\u5907\u6309\u65b9\u5411\u952e\u53f3\u952e\u5c31\u53ef\u4ee5\u5207\u6362\u5230\u6218\u8f66\u88c5\u5907\u83dc\u5355/n6\u5982\u679c\u60f3\u4e2a\u4eba\u4e58\u964d\uff0c\u53ef\u4ee5\u201c\u83dc\u5355->\u4e58\u964d\u201d\u9009\u62e9\u9700\u8981\u4e58\u964d\u7684\u4eba\u5458\u3002\u6ce8\u610f\u60f3\u8981\u4e58\u964d\u6218\u8f66\u5fc5\u987b\u628a\u4eba\u7269\u79fb\u52a8\u5230\u6218\u8f66\u4e0a\uff0c\u540c\u4e00\u4eba\u7269\u4e0d\u53ef\u4ee5\u540c\u65f6\u4e58\u964d2\u8f86\u6218\u8f66\u3002/n7 \u6253\u6298\u5361\uff0c\u4e0d\u4ec5\u53ef\u4ee5\u4f7f\u8d2d\u4e70\u7269\u54c1\u6253\u6298\uff0c\u4e5f\u53ef\u4ee5\u4f7f\u6539\u9020\u6b66\u5668\u88c5\u5907\u8d39\u7528\u6253\u6298\u3002/n8 \u6539\u9020\u3002\u201c\u83dc\u5355->\u6539\u9020\u201d\u7136\u540e\u9009\u62e9\u9700\u8981\u6539\u9020\u88c5\u5907\u7684\u89d2\u8272\uff0c\u5c31\u53ef\u4ee5\u51fa\u73b0\u8be5\u89d2\u8272\u4eba\u7269\u5df2\u7ecf\u6218\u8f66\u7684\u88c5\u5907\u60c5\u51b5\uff0c\u9009\u62e9\u9700\u8981\u6539\u9020\u7684\u88c5\u5907\uff0c\u6309\u53f3\u952e\u5c31\u4f1a\u663e\u793a\u51fa\u6539\u9020\u540e\u7684\u6548\u679c\u4ee5\u53ca\u6240\u9700\u8981\u7684\u8d44\u91d1\u6570\u91cf\u3002/n9 \u4eba\u7269\u88c5\u5907\uff0c\u5206\u4e3a\u6b66\u5668\uff0c\u8863\u670d\uff0c\u62a4\u7532\u3002\u6218\u8f66\u88c5\u5907\u5206\u4e3a\u4e3b\u70ae\uff0c\u526f\u70ae\uff0c\u5bfc\u5f39\uff0c\u5f15\u64ce\u3002\u5176\u4e2d\u4e3b\u70ae\u9700\u8981\u5f39\u836f\u3002\u5bfc\u5f39\u9700\u8981\u5404\u79cd\u7279\u6b8a\u5f39\u836f\u3002/n10 \u4e3b\u70ae\u5f39\u836f\u53ef\u4ee5\u901a\u8fc7\u5f39\u836fA\uff0c\u5f39\u836fB\u8865\u5145\uff0c\u53d1\u5c04\u5bfc\u5f39\u9700\u8981\u706b\u7bad\u5f39\uff0c\u5982\u679c\u60f3\u8981\u7279\u6b8a\u6548\u679c\u53ef\u4ee5\u4f7f\u7528\u51b0\u51bb\u5f39\u7b49\uff0c\u8fd9\u4e9b\u9053\u5177\u53ef\u4ee5\u5728\u9053\u5177\u5546\u4eba\uff0c\u6218\u8f66\u9053\u5177\u91cc\u4e70\u5230\u3002/n11 \u4eba\u7269HP\u53ef\u4ee5\u901a\u8fc7\u4f4f\u65c5\u5e97\u4ee5\u53ca\u4f7f\u7528\u56de\u590d\u9053\u5177\u56de\u590d\uff0c\u6218\u8f66\u88c5\u7532\uff0c\u53ef\u4ee5\u53bb\u673a\u4fee\u5e08\u90a3\u91cc\u7ef4\u4fee\uff0c\u4e5f\u53ef\u4ee5\u901a\u8fc7PAL\u7cfb\u5217\u88c5\u5907\u7247\u5f97\u5230\u56de\u590d\uff0c\u6bcf\u4e2a\u57ce\u9547\u90fd\u7684\u7ef4\u4fee\u4e2d\u5fc3\u90fd\u53ef\u4ee5\u627e\u5230\u673a\u4fee\u5e08\u3002/n12 \u4f20\u9001\u88c5\u7f6e\u9700\u8981\u4eba\u7269\u7ad9\u5230\u673a\u5668\u4e0a\u624d\u53ef\u4ee5\u9009\u62e9\u76ee\u7684\u5730\u3002/n13 \u4eba\u7684\u529b\u91cf\u7ec8\u5f52\u7684\u6709\u9650\u7684\uff0c\u8bf7\u9009\u62e9\u6218\u8f66\u4f5c\u6218\u3002/n";
    public short visibleLines;
    public short totalLines;
    public short scrollTop;
    TextBox textBox;
    private int textBoxWidth;
    private int textBoxHeight;
    private int upArrowTick;
    private int downArrowTick;
    private String[] helpLines;
    private boolean helpOpen;
    private int taskIndex;
    private int taskScroll;
    private final int popupWidth;
    private final int popupHeight;
    private final int infoBoxWidth;
    private final int infoBoxHeight;
    private final int rowHeight;
    private boolean settingChanged;
    private int settingIndex;
    private boolean exitRequested;
    private boolean messagePending;
    private int equipIndex;
    public boolean dirty;
    private boolean equipChanged;
    public static boolean dirtyFlag;
    private boolean dragging;
    private int equipSlot;
    private int[] actionCodes;
    public static int[] modeStack;
    public static int modeStackTop;
    private BattleEffect[] candidates;
    private int candidateIndex;
    private int candidateTop;
    private final int statusPanelWidth;
    private final int statusPanelHeight;
    private BattleEffect selectedItem;
    private String[] itemNames2;
    private String[] itemNames3;
    private int[] itemCounts;
    private int messageTimer;
    private int[] priceList;
    private Avatar avatar;
    private BattleEffect[] currentUnits;
    private BattleEffect[] leftIcons;
    private BattleEffect[] factoryUnits;
    private boolean dirty3;
    private int[] costs;
    private int[] ammoCounts;
    private int[] levels;
    private int[] maxLevels;
    private byte maxCount;
    private boolean confirmUpgrade;
    private boolean firstShow;
    private int upgradeIndex;
    private int upgradeCost;
    private byte soundLevel;
    public static int listTop;
    public static int firstSlot;
    public static String[] itemNames;
    public static String[] itemDescs;
    public static int[] itemIds;
    public static int entryCount = 0;
    public static int listVisible;
    private int saveSlot;
    private String[][] archiveTexts;
    private String[] volumeLabels;
    private boolean soundOn;
    private boolean vibrationOn;
    private int settingCursor;
    private boolean returnPending;
    private int[] taskIds;
    private int[] taskStates;
    private int[] taskFlags;
    private boolean taskListOpen;
    private PopupDialog popup;
    private int panelOffset;
    private final int firstPage;
    private final int secondPage;
    private int pageState;
    private InfoPanel upperPanel;
    private InfoPanel lowerPanel;
    private static Image tabImage;
    public static Image frameTile;
    private static Image background;
    public static Image headerTile;
    public static Image panelTile;
    public static Image arrowImage;
    public static Image[] fontImages;
    public static Image block4Image;
    public static Image barImage;
    public static Image[] arrowImages;
    private static Image hpBlockImage;
    public static Image gaugeFill;
    public static Image spImage;
    private static Image starImage;
    private static Image arrowBase;
    private static Image backgroundImage;
    private static Image coinImage;
    private static Image changeImage;
    public static Image arrowImage2;
    public static Image strengthImage;
    public static Image cursorImage;
    public static boolean menuLoaded = false;
    private short healAmount;
    private short holdDelayB;
    private int repeatDelay;
    private String statusMessage;
    TextBox itemPreview;
    public static short funds;
    public boolean closing;
    private short fundsDelta;
    private Item[] items;

    /**
     * Screen.screenWidth and FontSet.smallFont are read here, so both must be set up before the
     * menu is built. A null smallFont throws during construction.
     */
    public ShopMenu() {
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
        blinkOn = false;
        active = false;
        leftArrowVisible = true;
        rightArrowVisible = true;
        dirty2 = false;
        factoryCount = 0;
        currentPage = 1;
        helpScroll = 0;
        menuLabels = new String[]{"\u4e58\u964d", "\u9053\u5177", "\u88c5\u5907", "\u72b6\u6001", "\u4efb\u52a1",
                "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"};
        // The popup and info box leave 30 pixels on each side. For example, a 240-wide screen
        // gives a 180-wide box.
        popupWidth = Screen.screenWidth - 60;
        popupHeight = 175;
        infoBoxWidth = Screen.screenWidth - 60;
        infoBoxHeight = 160;
        rowHeight = FontSet.smallFont.getHeight() + 12;
        equipChanged = false;
        statusPanelWidth = 192;
        statusPanelHeight = 232;
        messageTimer = 0;
        confirmUpgrade = false;
        firstShow = true;
        upgradeIndex = 0;
        soundLevel = 3;
        volumeLabels = new String[]{"\u5927", "\u4e2d", "\u5c0f", "\u5173"};
        soundOn = true;
        firstPage = 0;
        secondPage = 1;
        pageState = 0;
        repeatDelay = 3;
        statusMessage = "";
        closing = false;
        screenType = 1;
    }

    /**
     * Static, so the images are shared by every ShopMenu. The arrays are allocated only when null,
     * which means repeated calls reload into the same arrays. Each slot passes its current image
     * to ImageLoader.load.
     */
    public static void loadImages() {
        tabImage = ImageLoader.load(tabImage, "/ui/MainMenu.png");
        frameTile = ImageLoader.load(frameTile, "/ui/yellowB.png");
        if (fontImages == null) {
            fontImages = new Image[4];
        }
        // Loads font0.png through font3.png, one file per slot of the four-element array.
        for (int index = 0; index < fontImages.length; index++) {
            fontImages[index] = ImageLoader.load(fontImages[index], new StringBuffer().append("/ui/font").append(index).append(".png").toString());
        }
        if (arrowImages == null) {
            arrowImages = new Image[9];
        }
        // Loads arrow0.png through arrow8.png. drawScrollingText indexes arrowImages[0..3], so
        // this must run first.
        for (int index = 0; index < arrowImages.length; index++) {
            arrowImages[index] = ImageLoader.load(arrowImages[index], new StringBuffer().append("/ui/arrow").append(index).append(".png").toString());
        }
        cursorImage = ImageLoader.load(cursorImage, "/ui/status.png");
        strengthImage = ImageLoader.load(strengthImage, "/ui/strength.png");
        starImage = ImageLoader.load(starImage, "/ui/tile.png");
        hpBlockImage = ImageLoader.load(hpBlockImage, "/ui/HPblock.png");
        gaugeFill = ImageLoader.load(gaugeFill, "/ui/HP.png");
        spImage = ImageLoader.load(spImage, "/ui/SP.png");
        background = ImageLoader.load(background, "/ui/block.png");
        block4Image = ImageLoader.load(block4Image, "/ui/block4.png");
        barImage = ImageLoader.load(barImage, "/ui/num.png");
        headerTile = ImageLoader.load(headerTile, "/ui/mainBlock1.png");
        panelTile = ImageLoader.load(panelTile, "/ui/mainBlock2.png");
        arrowImage = ImageLoader.load(arrowImage, "/ui/mainBlock3.png");
        arrowBase = ImageLoader.load(arrowBase, "/ui/hand.png");
        backgroundImage = ImageLoader.load(backgroundImage, "/ui/bg.png");
        coinImage = ImageLoader.load(coinImage, "/ui/kuang.png");
        changeImage = ImageLoader.load(changeImage, "/ui/change.png");
        arrowImage2 = ImageLoader.load(arrowImage2, "/ui/selorback.png");
    }

    /**
     * Clears navigation state before the menu is used.
     */
    public void resetGameState() {
        currentMode = 0;
        funds = 0;
        fundsDelta = 1;
        // A modeStackTop of -1 means the mode stack is empty. Its capacity is 10 entries.
        modeStackTop = -1;
        modeStack = new int[10];
        selectedIndex3 = 0;
        listIndex = 0;
        scrollIndex = 0;
        column = 0;
        subIndex = 0;
        counter = 0;
        messagePending = false;
        actionPending = false;
        // The save-slot names for three slots are read only the first time this instance is reset.
        // Later resets keep the cached names.
        if (archiveTexts == null) {
            archiveTexts = new String[3][2];
            for (int index = 0; index < archiveTexts.length; index++) {
                archiveTexts[index] = SaveManager.loadNames(index);
            }
        }
    }

    /**
     * Sets both the instance flag and the static flag, so either check sees that a redraw is
     * needed.
     */
    private void enableFlags() {
        dirty = true;
        dirtyFlag = true;
    }

    /**
     * Draws the page for currentMode first. The quantity picker, upgrade confirmation and timed
     * message are drawn after it, so they always appear on top of any page.
     */
    public void paint(Graphics graphics) {
        switch (currentMode) {
            case 1:
                drawItemList(graphics);
                // falls through to redraw the tabs
            case 0:
                drawTabs(graphics);
                ((MapScene) BeginMidlet.mapScreen).fullRepaint = false;
                break;
            case 2:
                drawWindow(graphics);
                if (inBattleList) {
                    drawSelectionBox(graphics);
                }
                break;
            // Stats are overlaid only when no drag is in progress and dirty3 is set.
            case 3:
                drawProgressDialog(graphics);
                if (dragging || !dirty3) {
                    break;
                }
                drawStats(graphics);
                break;
            // While dragging, the selection list replaces the stats overlay.
            case 4:
                drawStatusPanel(graphics);
                if (dragging) {
                    drawSelectionList(graphics);
                    break;
                }
                if (dirty3) {
                    drawStats(graphics);
                }
                break;
            case 5:
                drawNoteList(graphics);
                break;
            case 6:
                drawModePage(graphics);
                break;
            case 8:
                drawCommandMenu(graphics);
                // The tabs are drawn one time after returning, and then the flag is cleared.
                if (returnPending) {
                    drawTabs(graphics);
                    returnPending = false;
                    ((MapScene) BeginMidlet.mapScreen).fullRepaint = false;
                }
                break;
            case 9:
                drawHeroSelect(graphics);
                break;
            case 10:
                drawExchangeMenu(graphics);
                if (inBattleList) {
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
        if (actionPending) {
            drawQuantityPicker(graphics);
        }
        if (confirmUpgrade) {
            drawConfirmDialog(graphics);
        }
        // messageTimer advances once per paint, so a message stays up for 16 paints before being
        // dismissed.
        if (messagePending) {
            messageTimer++;
            drawCenteredLabel(graphics);
            if (messageTimer > 15) {
                messagePending = false;
                messageTimer = 0;
                // Only this one message triggers the follow-up request. The key flags are cleared
                // first, so no press still recorded from the message carries into what follows.
                if (statusMessage.equals("\u91d1\u94b1\u4e0d\u591f")) {
                    keyPressed = false;
                    keyRepeat = false;
                    keyHeld = false;
                    NetworkLink.request(1901, 1701, 0, null);
                }
            }
        }
    }

    /**
     * Draws the sliding panel, the help text from line scrollTop, and blinking arrows where more
     * text exists.
     */
    private void drawScrollingText(Graphics graphics) {
        drawSlidingPanel(graphics);
        // Subtraction binds tighter than the shift, so x is (screenWidth - textBoxWidth) / 2. For
        // example, (240 - 200) >> 1 = 20.
        textBox.draw(graphics, Screen.screenWidth - textBoxWidth >> 1, 50, scrollTop);
        // blinking arrows show that more text lies above or below
        if (scrollTop > 0) {
            // One tick in ten shows the alternate image, drawn 2 pixels higher. The two images
            // alternate to produce the blink.
            if (upArrowTick % 10 != 0) {
                graphics.drawImage(arrowImages[1], Screen.screenWidth * 3 / 4, 45, 3);
                // Marks the screen dirty every frame that an arrow is visible, so the blink keeps
                // animating.
                enableFlags();
            } else {
                graphics.drawImage(arrowImages[0], Screen.screenWidth * 3 / 4, 43, 3);
                enableFlags();
            }
        }
        // More lines lie below while the view has not reached the end. For example, with
        // visibleLines 8 and totalLines 20, the arrow disappears once scrollTop reaches 12.
        if (scrollTop + visibleLines < totalLines) {
            if (downArrowTick % 10 != 0) {
                graphics.drawImage(arrowImages[3], Screen.screenWidth * 3 / 4, Screen.screenHeight - 30, 3);
                enableFlags();
            } else {
                graphics.drawImage(arrowImages[2], Screen.screenWidth * 3 / 4, Screen.screenHeight - 32, 3);
                enableFlags();
            }
        }
        // The ticks grow without bound, but only the value modulo 10 is used.
        upArrowTick++;
        downArrowTick++;
    }

    /**
     * Centered confirmation box with a title row and two choice rows. confirmIndex selects the
     * highlighted row and is expected to be 0 or 1.
     */
    private void drawExitConfirm(Graphics graphics) {
        String[] ss = {"\u662f", "\u5426"};
        // The box width is measured on a longer literal than the title, which leaves a
        // one-character margin on each side of it.
        int stringWidth = Screen.smallFont.stringWidth("\u662f\u662f\u5426\u786e\u5b9a\u9000\u51fa\u5426");
        // Three rows of font height plus 4. For example, a 16-pixel font gives a 60-pixel box.
        int boxHeight = (Screen.smallFont.getHeight() + 4) * 3;
        // Subtraction happens before the shift, so the box is centered. For example, (240 - 120)
        // >> 1 = 60.
        int boxX = Screen.screenWidth - stringWidth >> 1;
        int boxY = Screen.screenHeight - boxHeight >> 1;
        drawPanel(graphics, boxX, boxY, stringWidth, boxHeight, 1919086);
        graphics.setColor(3664666);
        // The title starts one character width in from the box edge, which matches the margin
        // built into stringWidth.
        graphics.drawString("\u662f\u5426\u786e\u5b9a\u9000\u51fa", boxX + Screen.smallFont.stringWidth("\u662f"), boxY + 4, 0);
        for (int index = 0; index < ss.length; index++) {
            if (index == confirmIndex) {
                // The highlight sits on row 1 + confirmIndex, below the title row. It is inset 2
                // pixels on each side.
                drawFrame2(graphics, boxX + 2, boxY + (Screen.smallFont.getHeight() + 4) * (1 + confirmIndex), stringWidth - 4, Screen.smallFont.getHeight() + 4);
                graphics.setColor(16770048);
            } else {
                graphics.setColor(0);
            }
            // Anchor 17 is HCENTER|TOP, so each choice is centered on the screen's midline. The
            // 2-pixel drop puts it inside its row.
            graphics.drawString(ss[index], Screen.screenWidth >> 1, boxY + (Screen.smallFont.getHeight() + 4) * (1 + index) + 2, 17);
        }
    }
}

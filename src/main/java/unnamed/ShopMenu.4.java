package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopMenu extends BaseCanvas {

    private byte phase;
    // current animation state
    private byte animState;
    // state while the panel is still sliding open
    private byte idleState = 0;
    // state once the panel is fully open
    private byte activeState = 2;

    private short scrollX;

    // header bar progress, grows by 8 per frame up to barMax
    private short barFill;

    private int barMax = 0;

    private int barSize = 34;

    // current height of the sliding panel (grows up to 175)
    private short cursorOffset;

    // frame counter of the slide animation, squared for easing
    private short animFrame;

    // quantity shown in the quantity picker
    private int quantity2 = 1;

    // when set, the item panel is drawn over the list
    private boolean animating;

    // when set, the item panel is drawn over the list
    private boolean itemUsed;

    public final int keyDown;
    public final int colWidth;
    public final int keyConfirm;
    public final int cellHeight;
    public static int currentMode;
    private int menuMode;
    private boolean dirty2;
    // selected row, relative to firstVisible
    private int scrollIndex;
    // selected row in the command menu
    private int cursorIndex;
    // number of rows the command menu is sized for
    private int factoryCount;
    // true: party members and party items are listed; false: item slots and skill items
    private boolean goingBack;
    // first visible index in the item list
    private int firstVisible;
    // number of visible rows in the item list
    private int visibleRows;
    // width of the item list panel
    private final int panelWidth;
    // row height of the item list panel
    private final int rowHeight;
    // when set, the choice box is drawn over the list
    private boolean inItemBar;
    // selected option in the choice box
    private int choiceIndex;
    private boolean canUseItem;
    // selected entry in the item panel
    private int itemPage;
    // selected entry in the selection list
    private int actionIndex;
    // icon indices listed in the selection list
    private int[] actionCodes;
    private int dialogTimer;
    private ItemData currentItem;
    // tiled background frame image
    private static Image background;
    // icon sheets, drawn through drawNumber
    public static Image[] fontImages;
    // frame tiles used by drawFrame
    public static Image block4Image;
    // digit image for numbers and the divider
    public static Image barImage;
    // arrow images used by the quantity picker
    public static Image[] arrowImages;
    // gauge fill image
    public static Image gaugeFill;
    // image drawn in the center of the background
    private static Image backgroundImage;
    // first line of the description text that is drawn
    private short healAmount;
    // frame counter for description scrolling
    private short holdDelayB;
    // text of the centered label
    private String statusMessage;
    // layout of the selected entry's description
    TextLayout itemPreview;
    private Tank[] armorSlots;

    // command menu, one row per entry in Party.rowMap
    private void drawCommandMenu(Graphics graphics) {
        // The width is measured from five repeated wide glyphs, so the box scales with the font
        // rather than a fixed pixel size.
        int unitCount = Fonts.smallFont.stringWidth("\u554a\u554a\u554a\u554a\u554a");
        // The box height follows factoryCount, not Party.rowMap.length. If the two differ, rows
        // can fall outside the box.
        int commandBoxHeight = (Fonts.smallFont.getHeight() + 4) * this.factoryCount + 12;
        int boxX = (GameScreen.screenWidth - unitCount) >> 1;
        int boxY = (GameScreen.screenHeight - commandBoxHeight) >> 1;
        drawPanel(graphics, boxX + 1, boxY, unitCount - 1, commandBoxHeight, 0x1D496E);
        boxY += 8;
        for (int i = 0; i < Party.rowMap.length; i++) {
            // highlight the selected row
            if (i == this.cursorIndex) {
                // Rows are one font height plus 4px tall. The highlight starts 2px above the text
                // baseline offset so it surrounds the text.
                drawHighlight (graphics, boxX + 6, boxY + (Fonts.smallFont.getHeight() + 4) * i - 2, unitCount - 9, Fonts.smallFont.getHeight() + 4);
            }
            graphics.setColor (0x29ACC0);
            // a row either refers to a tank's locked unit or names a unit directly; -1 is skipped
            int unitIndex;
            // A row whose first element is 0 goes through a tank's locked unit. Any other value
            // takes the second element directly as a soldier index.
            if (Party.rowMap[i][0] == 0) {
                unitIndex = Party.tanks[Party.rowMap[i][1]].getLockedIndex();
                // A tank with no locked unit yields -1. That row is left blank, but its slot and
                // highlight position are still kept.
                if (unitIndex == -1) continue;
            } else {
                unitIndex = Party.rowMap[i][1];
            }
            // draw the centered unit name
            graphics.drawString (Party.soldiers[unitIndex].name, boxX + (unitCount - Fonts.smallFont.stringWidth (Party.soldiers[unitIndex].name)) / 2, boxY + ((Fonts.smallFont.getHeight() + 4) * i), 0);
        }
    }

    // centered list of action icons, one row per entry in actionCodes
    private void drawSelectionList(Graphics graphics) {
        int w = 78;
        // Each action row is 25px, plus 4px of padding at both top and bottom. For example, 3
        // actions give a height of 83.
        int h = this.actionCodes.length * 25 + 8;
        int boxX = (GameScreen.screenWidth - w) >> 1;
        int boxY = (GameScreen.screenHeight - h) >> 1;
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
            drawNumber(graphics, 2, this.actionCodes[i], boxX + ((w - fontImages[2].getWidth()) >> 1), rowY + 5);
            rowY += 25;
        }
    }

    // small popup showing the quantity as a 2-digit number with arrows above and below
    private void drawQuantityPicker(Graphics graphics) {
        int w = 98;
        int h = 38;
        int boxX = (GameScreen.screenWidth - w) >> 1;
        int boxY = (GameScreen.screenHeight - h) >> 1;
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 2, boxY + 2, w - 4, h - 4);
        drawNumber(graphics, 1, 9, boxX + 12, boxY + ((h - 13) >> 1));
        int arrowX = boxX + 62;
        int arrowY = boxY + ((h - Fonts.smallFont.getHeight()) >> 1);
        graphics.setColor (0x95FFFF);
        // values below 10 get a leading zero
        if (this.quantity2 < 10) {
            graphics.drawString ("0" + this.quantity2, arrowX, arrowY + 1, 0);
        } else {
            graphics.drawString ("" + this.quantity2, arrowX, arrowY + 1, 0);
        }
        // arrow below and arrow above the number
        graphics.drawImage (arrowImages[2], arrowX, arrowY + Fonts.smallFont.getHeight(), 0);
        // The top arrow sits fully above the text, using its own height plus a 2px gap. The bottom
        // arrow starts directly under the text line.
        graphics.drawImage (arrowImages[0], arrowX, arrowY - arrowImages[0].getHeight() - 2, 0);
    }

    // panel listing party members or item slots, depending on goingBack and the current item's category
    private void drawItemPanel(Graphics graphics) {
        int w = this.panelWidth;
        int h = 175;
        int boxX = (GameScreen.screenWidth - w) >> 1;
        int boxY = 51;
        // three nested filled rects
        graphics.setColor (0);
        graphics.fillRect (boxX, boxY, w, h);
        graphics.setColor (0x8AC3);
        graphics.fillRect (boxX + 2, boxY + 2, w - 4, h - 4);
        graphics.setColor (0x2B48);
        graphics.fillRect (boxX + 4, boxY + 4, w - 8, h - 8);
        int entryW = this.panelWidth - 6;
        int entryH = 47;

        if (this.goingBack) {
            // party members
            for (int i = 0; i < Party.soldiers.length; i++) {
                // Entries are stacked 47px apart starting 4px inside the frame. The 175px panel
                // fits three full entries (4 + 3 * 47 = 145), so longer lists draw past its bottom
                // edge.
                if (this.itemPage == i) {
                    drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                }
                drawEntry(graphics, 1, i, boxX + 4, boxY + i * entryH + 4);
            }
        } else {
            // Only categories 1 and 2 list anything. Any other category leaves the panel empty
            // apart from its frame.
            switch (this.currentItem.category) {
                case 1:
                    for (int i = 0; i < this.armorSlots.length; i++) {
                        if (this.itemPage == i) {
                            drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                        }
                        drawEntry(graphics, 0, i, boxX + 4, boxY + i * entryH + 4);
                    }
                    break;
                case 2:
                    // stops at the first slot without a weapon
                    for (int i = 0; i < this.armorSlots.length; i++) {
                        // Slots are assumed to hold weapons contiguously from the start. The first
                        // slot whose first weapon is null ends the list, so drawEntry type 2 never
                        // sees a null weapon.
                        if (this.armorSlots[i].getWeapons()[0] == null) break;
                        if (this.itemPage == i) {
                            drawHighlight (graphics, boxX + 4, boxY + i * entryH + 4, entryW, entryH);
                        }
                        drawEntry(graphics, 2, i, boxX + 4, boxY + i * entryH + 4);
                    }
                    break;
            }
        }
    }

    // draws one entry of the item panel (icon + name, value / maximum, gauge)
    // entryType: 0 = item slot, 1 = party member, 2 = first weapon of an item slot
    // index: which slot/member this is
    // entryX, entryY: top-left pixel of the entry in screen space
    private void drawEntry(Graphics graphics, int entryType, int index, int entryX, int entryY) {
        // Text and gauges start 56px right of the entry's left edge, leaving room on the left side
        // of each entry.
        entryX += 56;
        switch (entryType) {
            case 0:
                {
                    drawNumber(graphics, 0, 2, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (this.armorSlots[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    drawNumber(graphics, 0, 4, entryX, entryY);
                    // current value, returning how many pixels it occupied
                    int valueWidth = GraphicsUtil.drawNumberDigits(graphics, barImage, this.armorSlots[index].hp, entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    // divider between current and maximum value
                    GraphicsUtil.drawRegion(graphics, barImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    GraphicsUtil.drawNumberDigits(graphics, barImage, this.armorSlots[index].maxHp, entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);

                    entryY += 15;
                    // gauge fill width in proportion to current / maximum
                    int fillWidth = this.armorSlots[index].hp * gaugeFill.getWidth() / this.armorSlots[index].maxHp;
                    drawGaugeFrame(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    GraphicsUtil.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            case 1:
                {
                    drawNumber(graphics, 0, 0, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (Party.soldiers[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    drawNumber(graphics, 0, 3, entryX, entryY);
                    int valueWidth = GraphicsUtil.drawNumberDigits(graphics, barImage, Party.soldiers[index].hp, entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    GraphicsUtil.drawRegion(graphics, barImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    GraphicsUtil.drawNumberDigits(graphics, barImage, Party.soldiers[index].maxHp, entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);

                    entryY += 15;
                    // This uses the same proportional fill as the slot entry. A soldier with maxHp
                    // 0 would throw on this division.
                    int fillWidth = Party.soldiers[index].hp * gaugeFill.getWidth() / Party.soldiers[index].maxHp;
                    drawGaugeFrame(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    GraphicsUtil.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            case 2:
                {
                    BattleEffect weaponSlot = this.armorSlots[index].getWeapons()[0];
                    drawNumber(graphics, 0, 2, entryX, entryY + 2);
                    graphics.setColor (0x95FFFF);
                    graphics.drawString (this.armorSlots[index].name, entryX + (fontImages[0].getWidth() + 2), entryY + 2, 0);

                    entryY += 17;
                    drawNumber(graphics, 0, 13, entryX, entryY);
                    int valueWidth = GraphicsUtil.drawNumberDigits(graphics, barImage, weaponSlot.getValues()[1], entryX + fontImages[0].getWidth(), entryY + 5, 8, false);
                    GraphicsUtil.drawRegion(graphics, barImage, (entryX + fontImages[0].getWidth()) + valueWidth + 1, entryY + 5, 80, 0, 8, 7);
                    GraphicsUtil.drawNumberDigits(graphics, barImage, weaponSlot.getMaxValues()[1], entryX + (fontImages[0].getWidth() + valueWidth) + 10, entryY + 5, 8, false);
                    entryY += 15;
                    // Index 1 of the value arrays is used for both current and maximum. A maximum
                    // of 0 would throw on this division.
                    int fillWidth = weaponSlot.getValues()[1] * gaugeFill.getWidth() / weaponSlot.getMaxValues()[1];
                    drawGaugeFrame(graphics, entryX, entryY, gaugeFill.getWidth() + 4, gaugeFill.getHeight() + 4, 0x1B1A1A);
                    GraphicsUtil.drawRegion(graphics, gaugeFill, entryX + 2, entryY + 2, 0, 0, fillWidth, gaugeFill.getHeight());
                    break;
                }
            default:
                break;
        }
    }

    // centered box showing statusMessage
    private void drawCenteredLabel(Graphics graphics) {
        // The box width is the text width plus 20px, so the label gets 10px of margin on each
        // side. An empty message still gives a 20px box.
        int w = Fonts.smallFont.stringWidth(this.statusMessage) + 20;
        int h = Fonts.smallFont.getHeight() + 10;
        int boxX = (GameScreen.screenWidth - w) >> 1;
        int boxY = (GameScreen.screenHeight - h) >> 1;
        drawBox(graphics, boxX, boxY, w, h, 0x4875);
        // The 3px shift happens after centering on w, so the text ends up 3px right of and 3px
        // below true center.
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
        int boxX = (GameScreen.screenWidth - w) >> 1;
        int boxY = (GameScreen.screenHeight - h) >> 1;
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
        // Both branches set the same two icons, so canUseItem does not change what this box shows.
        if (this.canUseItem) {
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
            drawNumber(graphics, 2, actionName[i], boxX + ((w - fontImages[2].getWidth()) >> 1), rowY[i] + 6);
        }
    }

    // main sliding window draw: handles background frame, item list, header bar,
    // description text, and decides which popups to also draw on top
    public void drawWindow(Graphics graphics) {
        drawSlidingPanel(graphics);
        int factoryX = 30;
        int factoryY = 51;
        // while still opening, grow the panel height
        if (this.animState == this.idleState) {
            // easing: grows by animFrame squared every frame
            this.cursorOffset = (short) Math.min (this.cursorOffset + this.animFrame * this.animFrame, 175);
            // animFrame only advances while opening. It is never reset in this method, so
            // reopening relies on it being set back elsewhere.
            this.animFrame = (short)(this.animFrame + 1);
        }
        // once fully open, switch to the active state
        if (this.cursorOffset == 175) {
            this.animState = this.activeState;
        }
        // draw the panel at its current height
        drawPanel(graphics, factoryX, factoryY, this.panelWidth, this.cursorOffset, 0x1D496E);
        // nothing else is drawn until the panel is open
        if (this.animState != this.activeState) {
            return;
        }
        // grow the header bar by 8px per frame up to barMax
        this.barFill  = (short) Math.min (this.barFill + 8, this.barMax);
        // keep animating until the bar is full
        if (this.barFill < this.barMax) {
            // A further frame is requested only while the bar is still filling, so the animation
            // stops by itself once it is full.
            enableFlags();
        }
        int statusX = 20;
        int statusY = 232;
        int itemType = 0; // 0 = party items, 1 = skill items
        Item[] iconsList = null;
        int[] counts = null;
        int itemCount = 0;
        // pick the item list (party items vs skill items)
        if (this.goingBack) {
            if (Avatar.partyItems != null) {
                itemType = 0;
                iconsList = Avatar.partyItems;
                itemCount = Avatar.partyCount;
                counts  = Avatar.partyLevels;
            }
        } else {
            if (Avatar.skillItems != null) {
                itemType = 1;
                iconsList = Avatar.skillItems;
                itemCount = Avatar.skillCount;
                counts  = Avatar.skillLevels;
            }
        }
        drawHeaderPanel(graphics, 3, 2, 3, itemType, barSize, barFill);
        int rowY = 0;
        factoryY += 5;
        // draw only the visible slice of items based on firstVisible
        for (int i = firstVisible; i < firstVisible + visibleRows && i < itemCount; i++) {
            // skip empty slots
            if (iconsList[i] == null) {
                continue;
            }
            int textColor;
            // scrollIndex is relative to the visible window, so the absolute selected index is
            // scrollIndex + firstVisible.
            if (i == scrollIndex + firstVisible) {
                // highlight selected row with a frame + bright text
                drawHighlight (graphics, factoryX + 5, factoryY + rowY, panelWidth - 10, rowHeight);
                textColor = 0x95FFFF;
            } else {
                textColor = 0x29ACC0;
            }
            // draw the item/skill row (icon + name + count value)
            drawUnitEntry(graphics, factoryX + 15, panelWidth, factoryY + 2 + rowY + 6, textColor, iconsList[i], counts[i]);
            // lay out and draw the description of the selected item
            graphics.setColor (0x95FFFF);
            if (this.itemPreview == null) {
                this.itemPreview = new TextLayout();
            }
            this.itemPreview.setColor (0x95FFFF);
            // The description is laid out and drawn inside the row loop, once for every non-null
            // visible row. It always shows the selected entry, scrollIndex + firstVisible, so that
            // entry must exist in iconsList and must not be null.
            this.itemPreview.layoutText (iconsList[scrollIndex + firstVisible].description, GameScreen.screenWidth - 20, (Fonts.smallFont.getHeight() + 5) * 2, 0, 0);
            int lineCount = this.itemPreview.getLineCount();
            this.itemPreview.drawText (graphics, statusX - 7, statusY + 23, this.healAmount);
            // if more lines than 2, auto-scroll the text by 1 line every 50 frames
            if (lineCount > 2 && this.holdDelayB++ > 50) {
                this.healAmount = (short) (this.healAmount + 1);
                enableFlags();
                this.holdDelayB = 0;
                // Two lines fit in the layout height given to layoutText. The first line may go up
                // to lineCount - 2, so the last two lines stay filled before wrapping to 0. For
                // example, with lineCount 5 the first line runs 0, 1, 2, 3 and then back to 0.
                if (this.healAmount + 2 > lineCount) {
                    // loop back to the top
                    this.healAmount = 0;
                }
            }
            // rowY only advances for drawn rows. Skipped null slots do not leave a gap, so
            // on-screen position and list index can drift apart.
            rowY += rowHeight + 2;
        }
        // popups on top (inItemBar takes priority over animating)
        if (inItemBar) {
            drawChoiceBox(graphics);
        } else if (this.animating) {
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
        // The flat fill is inset 7px on each side to sit under the border tiles. A width or height
        // below 14 gives a negative size, so nothing is filled.
        graphics.fillRect (x + 7, y + 7, width - 14, height - 14);
        // left + right edges: vertical strip repeats
        int rowsV = (height - 14) / tileH;
        // Edges are tiled in whole tiles and then a partial strip. For example, a height of 50
        // gives 36px of edge, which is 5 tiles of 7 plus a 1px remainder.
        int remV = (height - 14) % tileH;
        for (int i = 0; i < rowsV; i++) {
            GraphicsUtil.drawRegion(graphics, block4Image, x, y + 7 + i * tileH, 0, 7, 8, tileH);
            GraphicsUtil.drawRegion(graphics, block4Image, (x + width) - 8, y + 7 + i * tileH, 18, 7, 8, tileH);
        }
        // leftover rows of the side edges
        if (remV > 0) {
            GraphicsUtil.drawRegion(graphics, block4Image, x, y + 7 + rowsV * tileH, 0, 7, 8, remV);
            GraphicsUtil.drawRegion(graphics, block4Image, (x + width) - 8, y + 7 + rowsV * tileH, 18, 7, 8, remV);
        }
        // top + bottom edges: horizontal strip repeats
        int cols = (width - 14) / tileW;
        // A width of 100 leaves 86px of top and bottom edge, which is 7 tiles of 12 plus a 2px
        // piece.
        int remH = (width - 14) % tileW;
        for (int i = 0; i < cols; i++) {
            GraphicsUtil.drawRegion(graphics, block4Image, x + 7 + i * tileW, y, 7, 0, tileW, 8);
            GraphicsUtil.drawRegion(graphics, block4Image, x + 7 + i * tileW, (y + height) - 7, 7, 19, tileW, 7);
        }
        // leftover columns of the top and bottom edges
        if (remH > 0) {
            GraphicsUtil.drawRegion(graphics, block4Image, x + 7 + cols * tileW, y, 7, 0, remH, 8);
            GraphicsUtil.drawRegion(graphics, block4Image, x + 7 + cols * tileW, (y + height) - 7, 7, 19, remH, 7);
        }
        // four corner pieces
        GraphicsUtil.drawRegion(graphics, block4Image, x, y, 0, 0, 8, 8);
        GraphicsUtil.drawRegion(graphics, block4Image, (x + width) - 8, y, 18, 0, 8, 8);
        GraphicsUtil.drawRegion(graphics, block4Image, x, (y + height) - 8, 0, 18, 8, 8);
        GraphicsUtil.drawRegion(graphics, block4Image, (x + width) - 8, (y + height) - 8, 18, 18, 8, 8);
    }

    // draws one row (one item/skill) inside the list (icon + name + count value)
    private void drawUnitEntry(Graphics graphics, int drawX, int width, int drawY, int color, Item item, int value) {
        BattleEffect skill = null;
        // x position of the count value column, at 3/4 of the width
        int valueX = drawX + width * 3 / 4;
        int rowX;
        // Kinds other than 0 to 3 draw nothing for the row.
        switch (item.kind) {
            case 0:
            case 2:
                drawNumber(graphics, 1, 5, drawX, drawY);
                rowX = drawX + (fontImages[1].getWidth() + 10);
                graphics.setColor (color);
                graphics.drawString (item.name, rowX, drawY, 0);
                // rowX is advanced here but not read afterwards within this case.
                rowX += Fonts.smallFont.stringWidth (item.name + "Lv1") + 5;
                graphics.drawString ("" + value, valueX, drawY, 0);
                break;
            case 1:
            case 3:
                // Kinds 1 and 3 are cast to BattleEffect, so items of these kinds must be
                // BattleEffect instances. Any other category draws no icon but still draws the
                // name.
                skill = (BattleEffect)item;
                // icon depends on the effect's category
                switch (skill.category) {
                    case 1:
                        drawNumber(graphics, 1, 8, drawX, drawY);
                        break;
                    case 3:
                        drawNumber(graphics, 1, 6, drawX, drawY);
                        break;
                    case 4:
                        drawNumber(graphics, 1, 7, drawX, drawY);
                        break;
                    case 5:
                        drawNumber(graphics, 1, 0, drawX, drawY);
                        break;
                    case 6:
                        drawNumber(graphics, 1, 1, drawX, drawY);
                        break;
                    case 7:
                        drawNumber(graphics, 1, 2, drawX, drawY);
                        break;
                    case 8:
                        drawNumber(graphics, 1, 3, drawX, drawY);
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
        // past the filled area on the right and bottom.
        graphics.drawRect (x, y, width, height);
        graphics.setColor (0x8AC3);
        graphics.drawRect (x + 1, y + 1, width - 2, height - 2);
        graphics.setColor (0x6692);
        graphics.drawRect (x + 2, y + 2, width - 4, height - 4);
    }

    // full screen background: tiled edges, corners and a centered image
    private void drawBackground(Graphics graphics, Image image) {
        int tileX = 5;
        int tileY = 24;
        // solid base color
        graphics.setColor (0, 43, 72);
        graphics.fillRect (0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // tiled vertical left + right edge bands (repeat every tileY px)
        int rowsV = GameScreen.screenHeight / tileY;
        int rem = GameScreen.screenHeight % tileY;
        for (int i = 0; i < rowsV; i++) {
            // The side bands start at y 29 and copy a 20px-wide strip from the image's edges. The
            // top and bottom corners drawn later cover where the bands meet them.
            GraphicsUtil.drawRegion(graphics, background, 0, 29 + i * tileY, 0, 29, 20, tileY);
            GraphicsUtil.drawRegion(graphics, background, GameScreen.screenWidth - 20, 29 + i * tileY, background.getWidth() - 20, 29, 20, tileY);
        }
        // leftover pixels of the side edges
        if (rem > 0) {
            // The leftover strip is drawn at rowsV * tileY without the 29px offset the full tiles
            // use.
            GraphicsUtil.drawRegion(graphics, background, 0, rowsV * tileY, 0, 29, 20, rem);
            GraphicsUtil.drawRegion(graphics, background, GameScreen.screenWidth - 20, rowsV * tileY, background.getWidth() - 20, 29, 20, rem);
        }
        // tiled horizontal top + bottom edge bands (repeat every tileX px)
        int cols = GameScreen.screenWidth / tileX;
        int rem2 = GameScreen.screenWidth % tileX;
        for (int i = 0; i < cols; i++) {
            GraphicsUtil.drawRegion(graphics, background, i * tileX, 0, 43, 0, tileX, 12);
            GraphicsUtil.drawRegion(graphics, background, i * tileX, GameScreen.screenHeight - 12, 43, background.getHeight() - 12, tileX, 12);
        }
        // leftover pixels on the last column
        if (rem2 > 0) {
            // This draws a full tileX wide piece rather than rem2, so it can extend up to tileX -
            // rem2 pixels past the screen edge, where it is clipped.
            GraphicsUtil.drawRegion(graphics, background, cols * tileX, 0, 43, 0, tileX, 12);
            GraphicsUtil.drawRegion(graphics, background, cols * tileX, GameScreen.screenHeight - 12, 43, background.getHeight() - 12, tileX, 12);
        }
        // 4 corners = 44x31 corner blocks drawn last so they sit on top
        GraphicsUtil.drawRegion(graphics, background, 0, 0, 0, 0, 44, 31);
        GraphicsUtil.drawRegion(graphics, background, GameScreen.screenWidth - 44, 0, background.getWidth() - 44, 0, 44, 31);
        GraphicsUtil.drawRegion(graphics, background, 0, GameScreen.screenHeight - 31, 0, background.getHeight() - 31, 44, 31);
        GraphicsUtil.drawRegion(graphics, background, GameScreen.screenWidth - 44, GameScreen.screenHeight - 31, background.getWidth() - 44, background.getHeight() - 31, 44, 31);
        // image centered on the screen
        graphics.drawImage (backgroundImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
    }

}

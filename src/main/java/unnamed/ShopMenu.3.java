package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopMenu extends BaseCanvas {

    private byte menuMode;
    private byte subMenu;
    private byte modeA = 0;
    private byte modeB = 2;
    private short panelTop;
    private short panelTargetY;
    private short panelScrollY;
    private short panelH2;
    private short fillAmount;
    private int barMaxFrame = 0;
    private int barCapacity = 34;
    private short panelTotalHeight = 220;
    private short panelTargetH2 = 208;
    private short slideFrame;
    public final int cellCount;
    public final int keyUp;
    private int barDelay;
    private boolean showArrow;
    private boolean leftArrowOn;
    private boolean rightArrowOn;
    private boolean hasWarned;
    private int selector;
    private int swapSelector;
    private boolean detailShown;
    private boolean isSoldier;
    private int visibleRows;
    public boolean showFull;
    private boolean panelOnTop;
    private BattleEffect[] fullItems;
    private int cursorRow;
    private int firstItemIdx;
    private String[] costTexts;
    private String[] gainTexts;
    private int[] costLabelRows;
    private int[] costLabelCols;
    private Mech currentUnit;
    private BattleEffect[] equipSlots;
    private int[] rowLabelIds;
    private int[] rowLabelSheets;
    private int[] currentStats;
    private int[] nextStats;
    private byte starCount;
    private int attrStartY;
    private int[] skillXPs;
    private int[] skillLevels;
    private int[] skillIDs;
    private boolean txtDone;
    private int stateValue;
    private Sprite heroAnim;
    private Sprite bossAnim;

    //图像变量
    private static Image panoramaton;
    public static Image[] statusWin;
    public static Image barPile;
    public static Image[] icons;
    public static Image statusFill;
    private static Image levelPips;
    private static Image changeImage;
    public static Image guideArrow;
    public static Image portraitSheet;
    private int inert;

    private void drawBG(Graphics g) {
        if (!showFull) {
            return;
        }
        drawBackground(g, panoramaton);
        int panelW2 = GameView.screenWidth;
        int barH = GameView.screenHeight / 4;
        // The panel width is recomputed every frame from the screen width, 30 px narrower, and pX2
        // centres it; on a 240 px screen it is 210 wide at x = 15.
        panelTargetH2 = (short) (GameView.screenWidth - 30);
        int pX2 = (GameView.screenWidth - panelTargetH2) / 2;
        int reservedX = 0;
        int reservedY = 0;
        // 面板滑入动画
        if (menuMode == modeA) {
            inert++;
            if (panelTop > GameView.screenHeight * 3 / 4) {
                // Each frame the step grows as inert squared (1, 4, 9, ...), so the bar
                // accelerates upward; the Math.max clamp keeps it from passing three quarters of
                // the screen height.
                panelTop = (short) Math.max(panelTop - inert * inert, GameView.screenHeight * 3 / 4);
                // The lower panel moves by the same accelerating step as the top bar, so the two
                // slide in together.
                panelTargetY -= inert * inert;
                int sliding = 1;
            } else {
                int sliding = 0;
                int settled = 1;
            }
            // The lower panel's slide stops once panelTargetY reaches screenHeight -
            // panelTotalHeight - barH; only then does the intro end, turning on showArrow and
            // clearing showFull, so later frames return early from drawBG.
            if (panelTargetY > GameView.screenHeight - 220 - barH) {
                panelTargetY = (short) Math.max(panelTargetY - inert * inert, GameView.screenHeight - panelTotalHeight - barH);
            } else {
                int sliding = 0;
                showArrow = true;
                showFull = false;
            }
        }
        // panelOnTop picks the draw order: the panel drawn second covers the other where they
        // overlap.
        if (!panelOnTop) {
            drawPanel(g, pX2, panelTargetY, panelTargetH2, panelTotalHeight, 0x272626);
        }
        drawPanel(g, 0, panelTop, panelW2, barH, 0x272626);
        if (panelOnTop) {
            drawPanel(g, pX2, panelTargetY, panelTargetH2, panelTotalHeight, 0x272626);
        }
        if (showArrow) {
            if (leftArrowOn) {
                // The clip shows only the upper half of guideArrow, so the image seems to hold two
                // arrow frames stacked vertically, with the left arrow using the upper one.
                g.setClip(3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, guideArrow.getWidth(), guideArrow.getHeight() / 2);
                g.drawImage(guideArrow, 3, GameView.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightArrowOn) {
                g.setClip(GameView.screenWidth - guideArrow.getWidth() - 3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, guideArrow.getWidth(),
                        guideArrow.getHeight() / 2);
                // For the right arrow the image is placed so its lower half falls inside the clip,
                // giving the other frame.
                g.drawImage(guideArrow, GameView.screenWidth - 3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, Graphics.TOP | Graphics.RIGHT);
            }
            // The clip must be reset to the full screen, or later drawing would be cut to the
            // arrow area.
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        }
    }

    private void drawStatusPanel(Graphics g) {
        drawBG(g);
        final int topBarW = GameView.screenWidth - 60;
        final int topBarH = 67;
        final int bottomBarH = 124;
        final int topBarX = (GameView.screenWidth - topBarW) / 2;
        final int topBarY2 = 35;
        final int bottomBarY = topBarY2 + topBarH + 5;
        if (subMenu == modeA) {
            // Both inner boxes grow by slideFrame squared per frame and are clamped to their full
            // heights (67 and 124); subMenu only becomes modeB once both reach those exact values.
            panelScrollY = (short) Math.min(panelScrollY + slideFrame * slideFrame, topBarH);
            panelH2 = (short) Math.min(panelH2 + slideFrame * slideFrame, bottomBarH);
            slideFrame++;
        }
        if (panelScrollY == topBarH && panelH2 == bottomBarH) {
            subMenu = modeB;
        }
        // Each box is drawn centred on its final vertical middle, so it opens outward from the
        // centre as its height grows.
        drawInnerPanel(g, topBarX, topBarY2 + (topBarH - panelScrollY) / 2, topBarW, panelScrollY, 0x1D496E);
        drawInnerPanel(g, topBarX, bottomBarY + (bottomBarH - panelH2) / 2, topBarW, panelH2, 0x1D496E);
        // Contents are drawn only after the open animation finishes.
        if (subMenu != modeB) return;

        // fillAmount rises 8 per frame up to barMaxFrame; while it is still below that,
        // enableFlags is called again each frame.
        fillAmount = (short) Math.min(fillAmount + 8, barMaxFrame);
        if (fillAmount < barMaxFrame) {
            enableFlags();
        }
        if (isSoldier) {
            // isSoldier must match the runtime type of currentUnit, or this cast throws
            // ClassCastException.
            Soldier soldier = (Soldier) currentUnit;
            int faceX = topBarX + heroAnim.getWidth() / 2 + 12;
            int faceY = topBarY2 + topBarH - portraitSheet.getHeight() / 6 - 6;
            drawPair(g, 3, 0, 1, 0, barCapacity, fillAmount);
            heroAnim.draw(g, faceX, faceY);
            heroAnim.nextFrame();
            currentUnit.draw(g, portraitSheet, topBarX + 5, faceY + 3);
            int nameX = 90;
            int textX = nameX + statusWin[0].getWidth() + 5;
            int nameY = topBarY2 + 7;
            drawNumber(g, 0, 0, nameX, nameY + 3);
            g.setColor(0x95FFFF);
            g.drawString(soldier.naming, textX, nameY, 0);
            int hpY = nameY + Fonts.smallFont.getHeight();
            drawNumber(g, 0, 3, nameX, hpY);
            textX -= 10;
            // drawValue returns the drawn width, so the slash glyph and max HP are placed right
            // after the current HP digits.
            int slash_dx = textX + DrawUtil.drawValue(g, barPile, soldier.hp, textX, hpY + 5, 8, false);
            DrawUtil.drawValue(g, barPile, slash_dx + 3, hpY + 5, 80, 0, 8, 7); // '/'
            // Moves past the 8 px slash plus 3 px gap.
            slash_dx += 11;
            DrawUtil.drawValue(g, barPile, soldier.maxHp, slash_dx, hpY + 5, 8, false);
            int hpBarY = hpY + (Fonts.smallFont.getHeight() + 2);
            drawRoundBox(g, nameX - 2, hpBarY - 2, statusFill.getWidth() + 4, statusFill.getHeight() + 4, 0x1B1A1A);
            // The fill width is hp * width / maxHp; with hp 30, maxHp 120 and a 100 px bar, that
            // is 25 px. maxHp must not be zero.
            DrawUtil.drawValue(g, statusFill, nameX, hpBarY, 0, 0, soldier.hp * statusFill.getWidth() / soldier.maxHp, statusFill.getHeight());
        } else {
            // Non-soldier units are treated as Tank; any other type would fail this cast.
            Tank tank = (Tank) currentUnit;
            int faceX = topBarX + bossAnim.getWidth() / 2 + 3;
            int faceY = topBarY2 + topBarH - portraitSheet.getHeight() / 6 - 6;
            drawPair(g, 3, 0, 1, 1, barCapacity, fillAmount);
            bossAnim.draw(g, faceX, faceY);
            bossAnim.nextFrame();
            currentUnit.draw(g, portraitSheet, topBarX + 5, faceY + 3);
            int nameX = 90;
            int textX = nameX + statusWin[0].getWidth() + 5;
            int nameY = topBarY2 + 7;
            drawNumber(g, 0, 2, nameX, nameY + 3);
            g.setColor(0x95FFFF);
            g.drawString(tank.naming, textX, nameY, 0);
            int hpY = nameY + Fonts.smallFont.getHeight();
            drawNumber(g, 0, 4, nameX, hpY);
            textX -= 10;
            int slash_dx = textX + DrawUtil.drawValue(g, barPile, tank.hp, textX, hpY + 5, 8, false);
            DrawUtil.drawValue(g, barPile, slash_dx + 3, hpY + 5, 80, 0, 8, 7); // '/'
            slash_dx += 11;
            DrawUtil.drawValue(g, barPile, tank.maxHp, slash_dx, hpY + 5, 8, false);
            int hpBarY = hpY + (Fonts.smallFont.getHeight() + 2);
            drawRoundBox(g, nameX - 2, hpBarY - 2, statusFill.getWidth() + 4, statusFill.getHeight() + 4, 0x1B1A1A);
            DrawUtil.drawValue(g, statusFill, nameX, hpBarY, 0, 0, tank.hp * statusFill.getWidth() / tank.maxHp, statusFill.getHeight());
        }

        drawPartyPage(g, topBarX + 13, bottomBarY + 15, topBarW);
        drawStates(g, GameView.screenHeight * 3 / 4 + 15);
    }

    /**
     * Draws nothing until txtDone is set, so the skill arrays are assumed ready by then.
     */
    private void drawStates(Graphics g, int y) {
        if (!txtDone) return;
        // 190 is the width of the three-column grid, centred on screen; columns are 65 px apart.
        int x = GameView.screenWidth - 190 >> 1;
        int colGap = 65;
        // 两行三列
        int[] cellX = {
                x + 10, x + 10 + colGap, x + 10 + colGap * 2,
                x + 10, x + 10 + colGap, x + 10 + colGap * 2
        };
        int[] cellY = {y + 10, y + 10, y + 10, y + 30, y + 30, y + 30};
        // The cell tables hold six positions, so skillXPs must not have more than six entries;
        // skillIDs and skillLevels must be at least as long.
        for (int i = 0; i < skillXPs.length; i++) {
            drawNumber(g, skillIDs[i], skillLevels[i], cellX[i], cellY[i]);
            DrawUtil.drawValue(g, barPile, skillXPs[i], cellX[i] + statusWin[0].getWidth() + 3, cellY[i] + 4, 8, false);
        }
    }

    /**
     * Draws two parallel slot lists. When itemsTgt is null, four empty target boxes are drawn
     * instead.
     */
    private void drawMessList(Graphics g, int messBoxX, int messTop, BattleEffect[] itemsSrc, int effectBoxX, int effectTop, BattleEffect[] itemsTgt) {
        int effectBoxW = changeImage.getWidth() / 2 + 6;
        int effectBoxH = GameView.smallFont.getHeight() + 6;
        if (itemsTgt == null) {
            int maxRows2 = 4;
            for (int i = 0; i < maxRows2; i++) {
                final int tgtWidth = 93;
                drawRoundBox(g, effectBoxX + 20, effectTop, tgtWidth, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
                drawRoundBox(g, effectBoxX + 20 + tgtWidth + 5, effectTop, effectBoxW, effectBoxH, 0x1B1A1A);
                g.setClip(effectBoxX + 20 + tgtWidth + 5 + 3, effectTop + 2, effectBoxW - 6, effectBoxH - 4);
                g.drawImage(changeImage, effectBoxX + 20 + tgtWidth + 5 + 3, effectTop + 4, 0);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                effectTop += Fonts.smallFont.getHeight() + 10;
            }
        } else {
            for (int i = 0; i < itemsTgt.length; ++i) {
                // Target rows share the swapSelector index with source rows, shifted by 3: values
                // 0-2 select source rows and 3 and above select target rows.
                if (i == swapSelector - 3) drawFrame2(g, effectBoxX + 20 - 3, effectTop - 3, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
                final int tgtWidth = 93;
                drawRoundBox(g, effectBoxX + 20 + tgtWidth + 5, effectTop, effectBoxW, effectBoxH, 0x1B1A1A);
                g.setClip(effectBoxX + 20 + tgtWidth + 5 + 3, effectTop + 2, effectBoxW - 6, effectBoxH - 4);
                if (i == swapSelector - 3) {
                    // Shifting the image left by half its width, inside the same clip, shows the
                    // second half of changeImage, used as the highlighted frame.
                    g.drawImage(changeImage, effectBoxX + 20 + tgtWidth + 5 + 3 - changeImage.getWidth() / 2, effectTop + 4, 0);
                } else
                    g.drawImage(changeImage, effectBoxX + 20 + tgtWidth + 5 + 3, effectTop + 4, 0);
                g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
                drawRoundBox(g, effectBoxX + 20, effectTop, tgtWidth, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
                if (itemsTgt[i] != null) {
                    g.setColor(0x38EA1A);
                    g.drawString(itemsTgt[i].naming + "Lv" + itemsTgt[i].level, effectBoxX + 20 + tgtWidth / 2, effectTop + 3, Graphics.TOP | Graphics.HCENTER);
                }
                effectTop += Fonts.smallFont.getHeight() + 10;
            }

        }
        for (int i = 0; i < itemsSrc.length; ++i) {
            if (i == swapSelector) drawFrame2(g, messBoxX + 20 - 3, messTop - 3, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
            final int tgtWidth = 93;
            drawRoundBox(g, messBoxX + 20 + tgtWidth + 5, messTop, effectBoxW, effectBoxH, 0x1B1A1A);
            g.setClip(messBoxX + 20 + tgtWidth + 5 + 3, messTop + 2, effectBoxW - 6, effectBoxH - 4);
            if (i == swapSelector) {
                g.drawImage(changeImage, messBoxX + 20 + tgtWidth + 5 + 3 - changeImage.getWidth() / 2, messTop + 4, 0);
            } else
                g.drawImage(changeImage, messBoxX + 20 + tgtWidth + 5 + 3, messTop + 4, 0);
            g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
            drawRoundBox(g, messBoxX + 20, messTop, tgtWidth, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
            if (itemsSrc[i] != null) {
                g.setColor(0x38EA1A);
                g.drawString(itemsSrc[i].naming + "Lv" + itemsSrc[i].level, messBoxX + 20 + tgtWidth / 2, messTop + 3, Graphics.TOP | Graphics.HCENTER);
            }
            messTop += Fonts.smallFont.getHeight() + 10;
        }
    }

    /**
     * The label table has 3 entries for a soldier and 4 for a tank; equipSlots must not be longer,
     * or labels[i] goes out of range.
     */
    private void drawPartyPage(Graphics g, int messBoxX, int messTop, int panelW) {
        Object reserved = null;
        int[] labels;
        if (isSoldier) {
            labels = new int[]{8, 6, 7};
        } else {
            labels = new int[]{0, 1, 2, 3};
        }
        for (int i = 0; i < equipSlots.length; i++) {
            final int xOffset = 25;
            final int yOff2 = -9;
            final int tgt1 = 110 - 17;
            if (i == selector) {
                drawFrame2(g, messBoxX + statusWin[0].getWidth() + xOffset - 3, messTop - 3 + yOff2, 110 - 11, GameView.smallFont.getHeight() + 6 + 6);
            }
            drawNumber(g, 1, labels[i], messBoxX + 10, messTop);
            drawRoundBox(g, messBoxX + statusWin[0].getWidth() + xOffset, messTop + yOff2, tgt1, GameView.smallFont.getHeight() + 6, 0x1B1A1A);
            if (equipSlots[i] != null) {
                g.setColor(0x38EA1A);
                g.drawString(equipSlots[i].naming + "Lv" + equipSlots[i].level, messBoxX + statusWin[0].getWidth() + xOffset + 46, messTop + 3 + yOff2, Graphics.TOP | Graphics.HCENTER);
            }
            messTop += Fonts.smallFont.getHeight() + 10;
        }
    }

    private void drawUpgradeInfo(Graphics g) {
        int boxW = 168;
        // There is one row per label plus one extra line, because row 0 also takes a second line
        // for the level stars.
        int boxH = (rowLabelIds.length + 1) * (Fonts.smallFont.getHeight() + 2) + 15;
        int x = GameView.screenWidth - boxW >> 1;
        int y = GameView.screenHeight - boxH >> 1;
        drawInnerPanel(g, x, y, boxW, boxH, 0x1D496E);
        x += 10;
        y += 10;
        int reservedX = 0;
        int reservedY = 0;
        for (int i = 0; i < rowLabelIds.length; i++) {
            if (i == 0) {
                drawNumber(g, rowLabelSheets[0], rowLabelIds[0], x + (boxW / 2 - statusWin[0].getWidth()), y);
            } else {
                drawNumber(g, rowLabelSheets[i], rowLabelIds[i], x, y);
            }
            if (i == 0) {
                y += Fonts.smallFont.getHeight() + 2;
                // selector must be a valid index of equipSlots holding a non-null item here, since
                // its level is read directly.
                drawLevelStars(g, x, y, equipSlots[selector].level);
            } else if (i - 1 < currentStats.length - 1) {
                // 当前值 -> 升级后的值
                int valueX = x + 60;
                int valueWidth = Fonts.smallFont.stringWidth("" + currentStats[i - 1]);
                g.setColor(0x95FFFF);
                g.drawString("" + currentStats[i - 1], valueX, y + 3, 0);
                int arrowX = valueX + (valueWidth + 5);
                g.drawImage(icons[5], arrowX, y + 3, 0);
                int nextX = arrowX + (icons[5].getWidth() + 5);
                g.setColor(0x00FF00);
                g.drawString("" + nextStats[i - 1], nextX, y + 3, 0);
            } else if (i - 1 == currentStats.length - 1) {
                int valueX = x + 60;
                g.setColor(0x95FFFF);
                g.drawString("" + nextStats[i - 1], valueX, y + 3, 0);
            } else {
                // Any further rows show Mech.credits.
                DrawUtil.drawValue(g, barPile, Mech.credits, x + 60, y + 4, 8, false);
            }
            y += Fonts.smallFont.getHeight() + 2;
        }
    }

    /**
     * levelPips holds three frames side by side. Pips up to level use the second frame; the rest
     * use the first, and those above level up to starCount are then covered with the third.
     */
    private void drawLevelStars(Graphics g, int x, int y, int level) {
        // icons[8] is clipped to its left half here and to its right half after the pips, giving
        // two end caps around the pip row.
        g.setClip(x - 4, y, icons[8].getWidth() / 2, icons[8].getHeight());
        g.drawImage(icons[8], x - 4, y, 0);
        int pipX = x + (icons[8].getWidth() / 2 + 3);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        // The backing box spans the ten pips, each one third of the image width plus a 2 px gap,
        // plus 8 px of padding.
        drawRoundBox(g, pipX - 5, y - 4, (levelPips.getWidth() / 3 + 2) * 10 + 8, icons[8].getHeight() + 8, 0x1A1A18);
        // 10 格等级，图片横向分三帧
        for (int i = 0; i <= 9; i++) {
            if (i <= level) {
                g.setClip(pipX, y, levelPips.getWidth() / 3, levelPips.getHeight());
                g.drawImage(levelPips, pipX - levelPips.getWidth() * 1 / 3, y, 0);
            } else {
                g.setClip(pipX, y, levelPips.getWidth() / 3, levelPips.getHeight());
                g.drawImage(levelPips, pipX, y, 0);
            }
            if (i > level && i <= starCount) {
                g.setClip(pipX, y, levelPips.getWidth() / 3, levelPips.getHeight());
                g.drawImage(levelPips, pipX - levelPips.getWidth() * 2 / 3, y, 0);
            }
            pipX += levelPips.getWidth() / 3 + 2;
        }
        g.setClip(pipX + 5, y, icons[8].getWidth() / 2, icons[8].getHeight());
        g.drawImage(icons[8], pipX - icons[8].getWidth() / 2 + 5, y, 0);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    private void drawEquipList(Graphics g) {
        drawBackground(g, panoramaton);
        int top = 16;
        int panelW = 208;
        drawPanel(g, GameView.screenWidth - panelW >> 1, top, panelW, GameView.screenHeight - 16 - 5, 0x272626);
        int pairIndex = 0;
        if (!isSoldier) {
            pairIndex = 1;
        }
        drawPair(g, 3, 4, 5, pairIndex, barCapacity, barMaxFrame);
        int listX = 24;
        int listY = 53;
        drawInnerPanel(g, listX, listY, 106, 232, 0x1D496E);
        drawInnerPanel(g, listX + 106, listY, 86, 232, 0x1D496E);
        listY += 10;
        int reservedX = 0;
        int reservedY = 0;
        int reservedW = 0;
        int reservedH = 0;
        int listW = 106;
        int costX = listX + listW + 10;
        int costY = listY;
        if (fullItems != null) {
            // Only visibleRows items from firstItemIdx are drawn, stopping early at the end of
            // fullItems; cursorRow counts from firstItemIdx.
            for (int idx = firstItemIdx; idx < firstItemIdx + visibleRows && idx < fullItems.length; idx++) {
                // 选中框按固定样例文字的宽度计算
                int frameWidth = Fonts.smallFont.stringWidth("\u7a7f\u7532\u70aeLv1");
                int frameX = listX + (listW - frameWidth >> 1);
                int textX = listX + (listW - Fonts.smallFont.stringWidth(fullItems[idx].naming + " Lv"
                        + fullItems[idx].level) >> 1);
                int color;
                if (idx == firstItemIdx + cursorRow) {
                    drawFrame2(g, frameX - 6, listY, frameWidth + 12, Fonts.smallFont.getHeight() + 10);
                    color = 0x38EA1A;
                } else {
                    color = 0;
                }
                g.setColor(color);
                g.drawString(fullItems[idx].naming + " Lv" + fullItems[idx].level, textX, listY + 7, 0);
                listY += Fonts.smallFont.getHeight() + 10;
            }
            // The cost column starts at the list's top row (costY), not at the row where the item
            // loop ended.
            drawCostList(g, costX, costY);
        }
        g.setClip(3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, guideArrow.getWidth(), guideArrow.getHeight() / 2);
        g.drawImage(guideArrow, 3, GameView.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(GameView.screenWidth - guideArrow.getWidth() - 3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, guideArrow.getWidth(),
                guideArrow.getHeight() / 2);
        g.drawImage(guideArrow, GameView.screenWidth - 3, GameView.screenHeight - guideArrow.getHeight() / 2 - 3, Graphics.TOP | Graphics.RIGHT);
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    private void drawCostList(Graphics g, int x, int y) {
        int reservedX = 0;
        // costTexts, costLabelCols and gainTexts must be at least as long as costLabelRows.
        for (int i = 0; i < costLabelRows.length; i++) {
            drawNumber(g, costLabelRows[i], costLabelCols[i], x, y);
            y += 16;
            g.setColor(0x95FFFF);
            int textW;
            // A null cost is shown as "0", and the arrow is placed after its width.
            if (costTexts[i] == null) {
                textW = Fonts.smallFont.stringWidth("0") + 2;
                g.drawString("0", x, y, 0);
            } else {
                textW = Fonts.smallFont.stringWidth("" + costTexts[i]) + 2;
                g.drawString(costTexts[i], x, y, 0);
            }
            g.drawImage(icons[5], x + textW, y + 2, 0);
            g.setColor(0x00FF00);
            g.drawString(gainTexts[i], x + textW + icons[5].getWidth() + 2, y, 0);
            y += Fonts.smallFont.getHeight() + 2;
        }
    }
}

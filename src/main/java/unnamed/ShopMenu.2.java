package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shop and menu screen: dialog boxes, item lists and menu pages.
public class ShopMenu extends BaseCanvas {
	private byte m_nDrawTab;

	private byte m_bMove;

	// m_bMove value while the panels are still opening
	private byte tempStep2 = 0;

	// m_bMove value once the panels are fully open
	private byte m_nPreTab = 2;

	private short m_nCurTotalFrame;

	private short m_nBackUpRoadAX;

	private short m_nMaxPage;

	private int m_nMovePageA = 0;

	private int m_nMovePageB = 34;

	private short m_nDx2;

	private short m_nCurAnimFrame;

	private boolean m_bReachEnd;

	public final int m_nFinalValue;

	public static int m_nDrawState;

	private int m_nStateValue;

	private boolean m_bFlag;

	private int m_nCursor;

	private int m_nMoveWaitFrame;

	private int m_nOptionCursor;

	private int shopType;

	private Item[] m_items;

	private int[] m_itemNum;

	// 购买数量
	private int m_nNum;

	private int m_nMovePageAfter;

	private final int panelWidth;

	private final int listWidth2;

	private BattleEffect[] bullets;

	private BattleEffect[] shapes;

	private boolean btn;

	private int m_nExtraValue;

	private int m_nArrowTab;

	public static int m_nCurPage;

	public static int m_nRetCursor;

	public static String[] m_bStates1;

	public static String[] m_bStates2;

	public static int m_nLength;

	private int m_nMenuCursor;

	private String[][] boardDesc;

	private String[] menuLabels;

	private boolean m_bShowSubMenu;

	private int m_nSubMenuCursor;

	private Sprite m_hero;

	private Sprite m_whoSmile;

	public static Image[] menuImages;

	public static Image digitImage;

	public static Image[] arrowImages;

	private static Image m_coinImg;

	private short m_nScrollDistance;

	private short m_nChaseIntervalFrames;

	private String m_sText2;

	TextLayout itemPreview;//商品描述

	public boolean m_isEnableExU;

	/**
	 * Draws two panels that grow open, then the title bar, a gold readout panel joined to the
	 * lower panel by connector lines, and the unit columns and sprites; the content is drawn only
	 * after both panels are fully open.
	 */
	private void drawProgressDialog(Graphics graphics) {
		drawSlidingPanel(graphics);

		int totalW = 96;
		int al2 = GameScreen.screenWidth - 45;
		int height2 = 110;
		int width1 = 134;

		int StartX = (GameScreen.screenWidth - al2) / 2;
		int StartY1 = 35;
		int StartY2 = StartY1 + height2 + 5;
		int StartY3 = StartY2 + width1 + 5;
		int StartX2 = (GameScreen.screenWidth - totalW) / 2;
		// While opening, each panel's height grows by m_nCurAnimFrame squared per frame, so growth
		// speeds up: 0, 1, 4, 9, 16... added, which reaches 110 after about seven frames.
		if (m_bMove == tempStep2) {
			m_nCurTotalFrame = (short) Math.min(m_nCurTotalFrame + m_nCurAnimFrame
					* m_nCurAnimFrame, height2);
			m_nBackUpRoadAX = (short) Math.min(m_nBackUpRoadAX + m_nCurAnimFrame
					* m_nCurAnimFrame, width1);
			m_nCurAnimFrame++;
		}

		// The state changes only when both heights hit their caps exactly, so the Math.min clamps
		// above are what make this equality reachable.
		if (m_nCurTotalFrame == height2 && m_nBackUpRoadAX == width1) {
			m_bMove = m_nPreTab;
		}

		// Each panel is offset by half its missing height so that it grows outward from its
		// vertical center.
		drawPanel(graphics, StartX, StartY1 + (height2 - m_nCurTotalFrame) / 2,
				al2, m_nCurTotalFrame, 0x1d496e);
		drawPanel(graphics, StartX, StartY2 + (width1 - m_nBackUpRoadAX) / 2,
				al2, m_nBackUpRoadAX, 0x1d496e);
		// Nothing below is drawn until the panels are fully open.
		if (m_bMove != m_nPreTab) {
			return;
		}

		// The title bar slides in 8 pixels per frame up to m_nMovePageA; enableFlags is called on
		// every frame that it has not yet arrived.
		m_nMaxPage = (short) Math.min(m_nMaxPage + 8, m_nMovePageA);
		if (m_nMaxPage < m_nMovePageA) {
			enableFlags();
		}

		drawPair(graphics, 2, 4, -1, 0, m_nMovePageB, m_nMaxPage);
		// 连接线外边
		graphics.setColor(0x1d0c36);
		// The connector runs from the bottom of the lower panel down to the vertical middle of the
		// gold bar; menuImages[0] is treated as a strip of 18 equal rows, so getHeight() / 18 is
		// one row.
		graphics.fillRect(StartX2 - 10, StartY2 + width1, 4, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - (StartY2 + width1));
		graphics.fillRect(StartX2 + totalW + 6, StartY2 + width1, 4, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - (StartY2 + width1));

		graphics.fillRect(StartX2 - 10, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2, 10, 1);
		graphics.fillRect(StartX2 + totalW, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2, 10, 1);

		graphics.fillRect(StartX2 - 10, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - 3, 10, 1);
		graphics.fillRect(StartX2 + totalW, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - 3, 6, 1);

		// 连接线内芯
		graphics.setColor(0x1e486e);
		graphics.fillRect(StartX2 - 9, StartY2 + width1 + 1, 2, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - (StartY2 + width1) - 2);
		graphics.fillRect(StartX2 + totalW + 7, StartY2 + width1 + 1, 2, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - (StartY2 + width1) - 2);

		graphics.fillRect(StartX2 - 9, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - 2, 9, 2);
		graphics.fillRect(StartX2 + totalW, StartY3 + (menuImages[0].getHeight() / 18 + 6) / 2 - 2, 9, 2);

		drawPanel(graphics, StartX2, StartY3,
				totalW, menuImages[0].getHeight() / 18 + 6, 0x1d496e);
		drawNumber(graphics, 0, 11, StartX2 + 5, StartY3 + 3);
		graphics.setColor(0x3456);
		graphics.fillRect(StartX2 + 5 + menuImages[0].getWidth() + 1, StartY3 + 3 + 2, totalW - (5 + menuImages[0].getWidth() + 3),
				menuImages[0].getHeight() / 18 - 3);
		// Gold is drawn with 8 as the digit-count argument passed to drawDigits.
		Drawing.drawNumber(graphics, digitImage, Avatar.gold, StartX2 + 5 + menuImages[0].getWidth() + 3, StartY3 + 3 + 4, 8, false);

		drawUnitColumns(graphics, StartX + 50, StartY1 + 10, shapes, StartX + 50, StartY2 + 15, bullets);
		graphics.drawImage(m_coinImg, StartX + m_coinImg.getWidth()/2+15, StartY1 + height2/2, 3);
		graphics.drawImage(m_coinImg, StartX + m_coinImg.getWidth()/2+15, StartY2 + width1/2, 3);
		m_hero.render(graphics, StartX + m_coinImg.getWidth()/2 + 20, StartY1 + height2 / 2 + m_coinImg.getHeight()/2 - 5);
		m_hero.update();
		if(m_whoSmile != null){
			m_whoSmile.render(graphics, StartX + m_coinImg.getWidth()/2+15, StartY2 + width1/2 + m_coinImg.getHeight()/2 - 5);
			m_whoSmile.update();
		}

	}

	/**
	 * Sizes an OK/Cancel dialog around m_sText2 plus 20 pixels of padding and two text rows,
	 * centered on screen; btn true highlights the first button in yellow, false the second.
	 */
	private void drawConfirmDialog(Graphics graphics) {
		int width1 = Fonts.font.stringWidth(m_sText2) + 20;
		int height1 = (Fonts.font.getHeight() + 10) * 2;
		int StartX = GameScreen.screenWidth - width1 >> 1;
		int StartY = GameScreen.screenHeight - height1 >> 1;

		int totalW = Fonts.font.stringWidth("\u786e\u5b9a") + 8;

		drawPanel(graphics, StartX, StartY,
				width1, height1, 0x1d496e);

		graphics.setColor(0x95ffff);
		graphics.drawString(m_sText2, StartX
				+ (width1 - Fonts.font.stringWidth(m_sText2) >> 1), StartY + 5, 0);
		if (btn) {
			graphics.setColor(0xffff00);
			graphics.drawString("\u786e\u5b9a", StartX + width1 - (totalW * 2 + 11), StartY
					+ Fonts.font.getHeight() + 14, 0);
			graphics.setColor(0xffffff);
			graphics.drawString("\u53d6\u6d88", StartX + width1 - (totalW * 1 + 5), StartY
					+ Fonts.font.getHeight() + 15, 0);
		} else {
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", StartX + width1 - (totalW * 2 + 10), StartY
					+ Fonts.font.getHeight() + 15, 0);
			graphics.setColor(0xffff00);
			graphics.drawString("\u53d6\u6d88", StartX + width1 - (totalW * 1 + 6), StartY
					+ Fonts.font.getHeight() + 14, 0);
		}


	}

	/**
	 * The same slide-in as the other pages, with a title pair that depends on shopType, followed
	 * by the item list, the gold readout and the detail text for the selected item.
	 */
	private void drawExchangeMenu(Graphics graphics) {
		drawSlidingPanel(graphics);
		m_nMaxPage = (short) Math.min(m_nMaxPage + 8, m_nMovePageA);
		if (m_nMaxPage < m_nMovePageA) {
			enableFlags();
		}
		if(shopType == 0) {
			drawPair(graphics, 2, 12, -1, 0, m_nMovePageB, m_nMaxPage);
		}else {
			drawPair(graphics, 1, 5, -1, 0, m_nMovePageB, m_nMaxPage);
		}
		int ny = 52;
		// drawItemList always returns 160, the fixed box height, so everything below sits at a
		// fixed offset from the list.
		int nHeight = this.drawItemList(graphics, ny);
		ny = ny + nHeight+2;
		int nw = (GameScreen.screenWidth >> 1)+20;
		drawNumber(graphics, 0, 11, nw, ny+10);
		nw = nw + (menuImages[0].getWidth()+5);
		Drawing.drawNumber(graphics, digitImage, Avatar.gold, nw, ny+15, 8, false);
		ny = ny + 45;
		this.drawItemDetail(graphics, ny);
	}

	private void drawSelectionBox(Graphics graphics) {
		int width1 = 76;
		int height1 = 55;
		int StartX = GameScreen.screenWidth - width1 >> 1;
		int StartY = GameScreen.screenHeight - height1 >> 1;
		graphics.setColor(0);
		graphics.fillRect(StartX, StartY, width1, height1);
		graphics.setColor(0x8ac3);
		graphics.fillRect(StartX + 2, StartY + 2, width1 - 4, height1 - 4);
		graphics.setColor(0, 43, 72);
		graphics.fillRect(StartX + 4, StartY + 4, width1 - 8, height1 - 8);

		int max = 23;
		drawFrame2(graphics, StartX + 4, (StartY + 4) + m_nOptionCursor * (max), width1 - 8, max);

		drawNumber(graphics, 2, 15, StartX + (width1 - menuImages[2].getWidth() >> 1), StartY + 8);
		drawNumber(graphics, 2, 6, StartX + (width1 - menuImages[2].getWidth() >> 1), StartY + 8+max);
	}

	/**
	 * Shows the rows from m_nMoveWaitFrame up to m_nMovePageAfter rows further, stopping at the
	 * end of m_items; null entries are skipped without taking up a row.
	 */
	private int drawItemList(Graphics graphics, int StartY) {

		int StartX = GameScreen.screenWidth - listWidth2 >> 1;
		drawBox(graphics, StartX, StartY, listWidth2, 160, 0x3a60);
		StartY += 5;

		// 表头
		drawNumber(graphics, 2, 13, StartX + 15, StartY);
		drawNumber(graphics, 2, 14, StartX + listWidth2 / 2 - 10, StartY);
		drawNumber(graphics, 1, 9, StartX + listWidth2 - menuImages[2].getWidth() - 20, StartY);
		StartY += 15;

		graphics.setColor(0x4875);
		graphics.fillRect(StartX + 3, StartY, listWidth2 - 3 * 2, 2);

		StartY += 5;
		int nItemNameX = StartX + 15;
		int nItemPriceX = StartX + listWidth2 / 2 - 10;
		int nGetNumX = StartX + listWidth2 - menuImages[2].getWidth() - 10;

		int rowHeight = Fonts.font.getHeight() + 6;

		if (m_items != null && m_items.length != 0) {
			for (int row = m_nMoveWaitFrame; row < m_nMoveWaitFrame + m_nMovePageAfter
					&& row < m_items.length; row++) {
				if (m_items[row] == null) {
					continue;
				}
				// The highlighted row is the page start plus m_nCursor, so m_nCursor is relative
				// to the visible page.
				if (row == m_nMoveWaitFrame + m_nCursor) {
					drawFrame2(graphics, StartX + 6, StartY, listWidth2 - 12, rowHeight);
					graphics.setColor(0x95ffff);
				} else {
					graphics.setColor(0x68ffff);
				}

				System.out.println("m_nShopType =" + shopType);
				// When buying (shopType 0), row 0 is a special entry drawn as centered outlined
				// text: four offsets in the shadow color, then the face on top.
				if(shopType == 0 && row == 0) {
					// 描边文字
					graphics.setColor(0x89630a);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", (GameScreen.screenWidth >> 1) - 1
							, StartY + 4, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", (GameScreen.screenWidth >> 1) + 1
							, StartY + 4, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameScreen.screenWidth >> 1
							, StartY + 3, 17);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameScreen.screenWidth >> 1
							, StartY + 5, 17);
					graphics.setColor(0xffff00);
					graphics.drawString("\u5151\u6362\u91d1\u94b1", GameScreen.screenWidth >> 1
							, StartY + 4, 17);

				}else {
					graphics.drawString(m_items[row].name, nItemNameX, StartY + 4, 0);
					if (row == m_nMoveWaitFrame + m_nCursor) {//选中道具
						if(shopType == 0) {
							// When buying, the price shown is the unit price times m_nNum; for
							// example, 30 times 3 shows 90.
							graphics.drawString((m_items[row].price * m_nNum) + "", nItemPriceX
									, StartY + 4, 0);
							graphics.drawString(m_nNum + "", nGetNumX, StartY + 4, 0);
						}else if(shopType == 1){
							// When selling (shopType 1), the shown count is m_itemNum[row] -
							// m_nNum + 1, so with m_nNum at 1 the full owned count shows; for
							// example, owning 5 with m_nNum 2 shows 4.
							int OwnNum = m_itemNum[row] - m_nNum + 1;
							// A sellPrice of zero shows "--" in place of a total.
							if (m_items[row].sellPrice == 0) {
								graphics.drawString("--", nItemPriceX, StartY + 4, 0);
							} else {
								graphics.drawString((m_items[row].sellPrice * OwnNum) + "",
										nItemPriceX, StartY + 4, 0);
							}
							graphics.drawString(OwnNum + "", nGetNumX, StartY + 4, 0);
						}
						// The arrows on each side of the count use anchors 40 and 36, which align
						// their bottom edge right and bottom edge left.
						graphics.drawImage(arrowImages[7], nGetNumX - GameScreen.smallFont.charWidth('0'), StartY + GameScreen.smallFont.getHeight(), 40);
						graphics.drawImage(arrowImages[5], nGetNumX + GameScreen.smallFont.charWidth('0')*2, StartY + GameScreen.smallFont.getHeight(), 36);

					} else {
						if(shopType == 0) {
							graphics.drawString(m_items[row].price + "", nItemPriceX, StartY + 4,
									0);
							// Rows that are not selected in buy mode always show a count of 1.
							graphics.drawString("1", nGetNumX, StartY + 4, 0);
						}else if(shopType == 1){
							if (m_items[row].sellPrice == 0) {
								graphics.drawString("--", nItemPriceX, StartY + 4, 0);
							} else {
								graphics.drawString((m_items[row].sellPrice * m_itemNum[row]) + "",
										nItemPriceX, StartY + 4, 0);
							}
							graphics.drawString(m_itemNum[row] + "", nGetNumX, StartY + 4, 0);
						}
					}
				}
				StartY += rowHeight;
			}
		}
		return 160;
	}

	/**
	 * Shows text for the selected item only when the list is non-empty and that entry and its
	 * description are non-null; the index is the page start plus m_nCursor.
	 */
	private void drawItemDetail(Graphics graphics, int StartY) {
		int width = GameScreen.screenWidth - 200;
		int n_curX = width >> 1;

		if (m_items == null || m_items.length == 0
				|| m_items[m_nMoveWaitFrame + m_nCursor] == null
				|| m_items[m_nMoveWaitFrame + m_nCursor].description == null) {
			return;
		}
		int nStartX = n_curX + 10;
		int nStartY = StartY + 10;
		// The special row 0 of the buy list shows a fixed label in place of its description.
		if(shopType == 0 && m_nMoveWaitFrame + m_nCursor == 0) {
			graphics.setColor(0xffff00);
			graphics.drawString("\u5151\u6362\u91d1\u94b1", nStartX, nStartY, 0);
		}else {
			// The layout object is created once and reused, but the text is laid out again on
			// every frame.
			if (itemPreview == null) {
				itemPreview = new TextLayout();
			}
			//商店描述
			itemPreview.setColor(0x95ffff);
			itemPreview.layoutText(m_items[m_nMoveWaitFrame + m_nCursor].description,
					(GameScreen.screenWidth - 20), (Fonts.font.getHeight() + 5) * 2, 0, 0);
			itemPreview.drawText(graphics, nStartX - 7, nStartY - 7, 0);
		}

	}

	/**
	 * Draws m_nLength note slots starting at m_nRetCursor; only the selected slot shows its detail
	 * text from m_bStates2, at a fixed y of 252.
	 */
	private void drawNoteList(Graphics graphics) {

		drawSlidingPanel(graphics);
		m_nMaxPage = (short) Math.min(m_nMaxPage + 8, m_nMovePageA);
		if (m_nMaxPage < m_nMovePageA) {
			enableFlags();
		}
		drawPair(graphics, 2, 16, -1, 0, m_nMovePageB, m_nMaxPage);

		int width = GameScreen.screenWidth - 50;
		int height = 68;
		int StartX = GameScreen.screenWidth - width >> 1;
		int StartY = 40;

		int iCurOffset = 0;

		int mLineOffSet = 3;

		int iColOffset = 0;

		int iRowOffset = 0;

		for (int iRow = m_nRetCursor; iRow < m_nRetCursor
				+ m_nLength; iRow++) {
			int color;
			if (iRow == m_nRetCursor + m_nCurPage) {
				drawFrame2(graphics, StartX, StartY, width, height);
				color = 0x95ffff;
			} else {
				color = 0x29acc0;
			}
			drawPanel(graphics, StartX + 6,
					StartY + 6, width - 12, height - 12,
					0x1d496e);

			graphics.setColor(color);
			if (m_bStates1 != null && iRow < m_bStates1.length) {
				// This value is computed from entry 0 but not used; titles are drawn centered with
				// anchor 17, HCENTER | TOP.
				int itemOffsetX = StartX + (width - Fonts.font.stringWidth(m_bStates1[0]) >> 1);
				int itemOffsetY = StartY + (height - Fonts.font.getHeight() * 2 >> 1);

				graphics.drawString(m_bStates1[iRow], GameScreen.screenWidth / 2, itemOffsetY, 17);

				int numberX = 15;
				int numberY = 222;
				if (m_bStates2 != null && m_bStates2[iRow] != null && iRow == m_nRetCursor + m_nCurPage) {

					// The extra wide character is width margin: text that fits with room for one
					// more character is drawn on one line.
					if (numberX + Fonts.font.stringWidth(m_bStates2[iRow] + "\u6211") < GameScreen.screenWidth) {
						graphics.drawString(m_bStates2[iRow], numberX, numberY + 30, 0);
					}else {
						// 每行可容纳的字数
						int thou = (GameScreen.screenWidth - numberX - 5)
								/ Fonts.font.stringWidth("\u6211");
						// Line count rounds up; for example, 25 characters at 12 per line gives 3
						// lines.
						int fi = m_bStates2[iRow].length() / thou;
						if (m_bStates2[iRow].length() % thou != 0) {
							fi++;
						}
						if (fi <= 2) {
							for (int j = 0; j < fi; j++) {
								String w = m_bStates2[iRow].substring(j * thou, Math.min((j + 1) * thou, m_bStates2[iRow].length()));
								graphics.drawString(w, numberX, numberY + 30 + j * (Fonts.font.getHeight() + 2), 0);
							}
						} else {
							// 超过两行时滚动显示
							for (int line = m_nScrollDistance; line < 2 + m_nScrollDistance; line++) {
								String w = m_bStates2[iRow].substring(line * thou,
										Math.min((line + 1) * thou, m_bStates2[iRow].length()));
								graphics.drawString(w, numberX, numberY + 30 + (line - m_nScrollDistance) * (Fonts.font.getHeight() + 2), 0);
							}
							if(m_nChaseIntervalFrames++ > 50){
								this.m_nScrollDistance++;
								this.enableFlags();
								this.m_nChaseIntervalFrames = 0;
								if (m_nScrollDistance + 2 > fi) {
									this.m_nScrollDistance = 0;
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
	 * The mode page: m_nArrowTab chooses the content, archive slots with an optional submenu, the
	 * main menu or the scroll arrows; m_isEnableExU replaces the tab-dependent title pair with a
	 * single one.
	 */
	private void drawModePage(Graphics graphics) {
		drawSlidingPanel(graphics);
		m_nMaxPage = (short) Math.min(m_nMaxPage + 8, m_nMovePageA);
		if (m_nMaxPage < m_nMovePageA) {
			enableFlags();
		}
		if (m_isEnableExU) {
			drawPair(graphics, 2, 7, -1, m_nArrowTab, m_nMovePageB, m_nMaxPage);
		} else {
			switch (m_nArrowTab) {
			case 0:
				drawPair(graphics, 2, 7, 8, m_nArrowTab, m_nMovePageB, m_nMaxPage);
				break;
			case 1:
				drawPair(graphics, 2, 8, 11, 0, m_nMovePageB, m_nMaxPage);
				break;
			case 2:
				drawPair(graphics, 2, 8, 11, 1, m_nMovePageB, m_nMaxPage);
				break;
			default:
				break;
			}
		}

		switch (m_nArrowTab) {
		case 0:
			drawArchiveSlots(graphics);
			if (m_bShowSubMenu) {
				drawSubMenu(graphics);
			}
			break;
		case 1:
			drawMainMenu(graphics);
			break;
		case 2:
			drawScrollArrows(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * The selected option gets a frame, and the options are spaced 27 pixels apart.
	 */
	private void drawSubMenu(Graphics graphics) {
		int width1 = 76;
		int height1 = 55;
		int StartX = GameScreen.screenWidth - width1 >> 1;
		int StartY = GameScreen.screenHeight - height1 >> 1;
		drawPanel(graphics, StartX, StartY - 2, width1, height1 + 4, 0x1d496e);
		int[] iSelect = {9, 10};
		for (int i = 0; i < 2; i++) {
			if (i == m_nSubMenuCursor) {
				drawFrame2(graphics, StartX + 5, StartY, width1 - 10, 27);
			}
			drawNumber(graphics, 2, iSelect[i], StartX
					+ (width1 - menuImages[2].getWidth() >> 1), StartY + 6);
			StartY += 27;
		}

	}

	/**
	 * One slot per boardDesc entry; a null first line marks an empty slot, shown by its default
	 * name. sName has three entries, so boardDesc must not be longer than three.
	 */
	private void drawArchiveSlots(Graphics graphics) {
		int width1 = GameScreen.screenWidth - 50;
		int height1 = 74;
		int StartY = 59;
		int StartX = GameScreen.screenWidth - width1 >> 1;
		int iCurOffset = 0;
		String[] sName = { "\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09" };
		int nRoadX = 0;
		int Obtain = 0;
		for (int i = 0; i < boardDesc.length; i++) {
			int iColor;
			if (i == m_nMenuCursor) {
				drawFrame2(graphics, StartX, StartY, width1, height1);
				iColor = 0x95ffff;
			} else {
				iColor = 0x29acc0;
			}
			drawPanel(graphics, StartX + 6,
					StartY + 6, width1 - 12, height1 - 12, 0x1d496e);

			graphics.setColor(iColor);

			if (boardDesc[i][0] == null) {
				// 空存档
				graphics.drawString(sName[i], StartX
						+ (width1 - Fonts.font.stringWidth(sName[i]) >> 1), StartY + (height1 - Fonts.font.getHeight() >> 1),
						0);
			} else {
				int lm = GameScreen.screenWidth >> 1;
				int cy = StartY
						+ (height1 - Fonts.font.getHeight() * 2 >> 1);
				graphics.drawString(boardDesc[i][0], lm, cy, Graphics.HCENTER
						| Graphics.TOP);
				graphics.drawString(boardDesc[i][1], lm, cy
						+ Fonts.font.getHeight(), Graphics.HCENTER
						| Graphics.TOP);

			}
			StartY += height1;
		}
	}

	/**
	 * Each label sits in a 60-pixel rounded box centered in the panel, with rows spaced itemHeight
	 * + 10 apart.
	 */
	private void drawMainMenu(Graphics graphics) {
		int nBackX = 30;
		int nBackY = 51;
		int itemHeight = Fonts.font.getHeight() + 10;
		drawPanel(graphics, nBackX, nBackY, panelWidth, 225, 0x1d496e);

		int iSelWidth = 60;
		for (int i = 0; menuLabels != null && i < menuLabels.length; i++) {
			int color;
			// 选择按钮
			if (m_nMenuCursor == i) {
				drawFrame2(graphics, nBackX + (panelWidth - iSelWidth) / 2 - 3, nBackY + 40 - 3
						+ (itemHeight + 10) * i, iSelWidth + 6, itemHeight + 6);
				color = 0xffe400;
			} else {
				color = 0x38e819;
			}
			drawRoundBox(graphics, nBackX + (panelWidth - iSelWidth) / 2, nBackY + 40
					+ (itemHeight + 10) * i, iSelWidth, itemHeight, 0x1b1a1a);
			graphics.setColor(color);
			graphics.drawString(menuLabels[i], GameScreen.screenWidth >> 1,
					nBackY + 40 + (itemHeight + 10) * i + 5, 17);
		}
	}



}

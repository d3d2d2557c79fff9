package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu extends MenuScreen {
	private byte panelState;
	private byte listState;
	/** 待機狀態 */
	private byte stateIdle = 0;
	private byte stateActive = 1;

	private short panelTop;
	private short panelBottom;
	private short listScroll;
	private short listOffset;
	private short slideOffset;
	/** 顯示箭頭的數字列 Y 座標 */
	private int highlightY = 0;
	private short cursorOffset;
	/** 面板高度 */
	private short panelHeight = 220;
	private short animStep;
	private boolean expanded;
	public final int areaX;
	public final int areaY;
	public final int areaWidth;
	public final int areaHeight;
	public static int currentMode;
	private int subMode;
	private int nextMode;
	private boolean sliding;
	private boolean headerShown;
	private boolean footerShown;
	private boolean panelVisible;
	/** 主選單游標 */
	private int menuIndex;
	/** 子選單游標 */
	private int listIndex;
	private int detailIndex;
	private int detailScroll;
	private int textScroll;
	private int pageIndex;
	private int shopCursor;
	private int shopScroll;
	private boolean confirming;
	private int shopAmount;
	private int shopType;

	private Item[] items;
	private int shopTab;
	/** 主選單項目名稱 */
	private final String[] menuLabels;
	/** 子選單項目名稱 */
	private String[] listLabels;
	private boolean listActive;
	/** 可見行數 */
	private int visibleRows;
	private boolean fullPanel;
	private boolean confirmShown;
	private boolean detailShown;
	private int tickCount;
	private int textLine;
	public static int partyIndex;
	public static int partyScroll;
	public static int partyRows;
	private int textPage;
	private boolean textDone;
	private int textTimer;
	private int detailPage;

	private static Image menuIcons;
	public static Image cursorFrame;
	public static Image headerFrame;
	public static Image panelFrame;
	public static Image numberBox;
	public static Image[] digitImages;
	public static Image[] arrowImages;
	private static Image numberBack;
	private short scrollX;
	private short scrollY;
	public static short slideStep;
	private short backState;

	/** 绘制两组数字 */
	private void drawNumberPair(Graphics g, int digitSet, int first, int second, int layout, int x, int y) {
		int firstX = x + 9 + 4;
		int secondX = x + 15 + numberBox.getWidth() + 9 + 4;
		if (layout == 0) {
			if (first >= 0) {
				g.drawImage(numberBack, x, y, 0);
				g.drawImage(numberBox, x + 9, y + 12, 0);
				this.drawNumber(g, digitSet, first, firstX, y + 12 + 8);
			}

			if (second >= 0) {
				g.drawImage(numberBack, x + 15 + numberBox.getWidth(), y - 12, 0);
				g.drawImage(numberBox, x + 15 + numberBox.getWidth() + 9, y, 0);
				this.drawNumber(g, digitSet, second, secondX, y + 8);
			}

			// In layout 0 the arrow between the boxes appears only on the row whose y equals
			// highlightY, and only when both values are shown.
			if (y == highlightY && first >= 0 && second >= 0) {
				// The clip is half the arrow image's width, so only the left half of that image is
				// visible. The full clip is restored afterwards so later drawing is not cut off.
				g.setClip(x + 9 + numberBox.getWidth() + 2,
						y + 12 + 7, arrowImages[8].getWidth() / 2,
						arrowImages[8].getHeight());
				g.drawImage(arrowImages[8], x + 9 + numberBox.getWidth() + 2,
						y + 12 + 7, 0);
				g.setClip(0, 0, ScreenBase.screenWidth,
						ScreenBase.screenHeight);
			}
		} else {
			if (first >= 0) {
				g.drawImage(numberBack, x, y - 12, 0);
				g.drawImage(numberBox, x + 9, y, 0);
				this.drawNumber(g, digitSet, first, firstX, y + 8);
			}

			if (second >= 0) {
				g.drawImage(numberBack, x + 15 + numberBox.getWidth(), y, 0);
				g.drawImage(numberBox, x + 15 + numberBox.getWidth() + 9, y + 12, 0);
				this.drawNumber(g, digitSet, second, secondX, y + 12 + 8);
			}

			// Unlike layout 0, this arrow shows even if one of the values is negative. The image
			// is shifted left by half its width, so the clip exposes its right half instead.
			if (y == highlightY) {
				g.setClip(x + 9 + numberBox.getWidth() + 2,
						y + 12 + 7, arrowImages[8].getWidth() / 2,
						arrowImages[8].getHeight());
				g.drawImage(arrowImages[8], x + 9 + numberBox.getWidth()
						- arrowImages[8].getWidth() / 2 + 2, y + 12
						+ 7, 0);
				g.setClip(0, 0, ScreenBase.screenWidth,
						ScreenBase.screenHeight);
			}
		}
	}

	/** 绘制数字 */
	public void drawNumber(Graphics g, int index, int num, int x, int y) {
		int i = 0;
		switch (index) {
		case 0:
			// Example: a 180 px tall set 0 gives 10 px cells, so num 3 starts at source y 30.
			i = digitImages[index].getHeight() / 18;
			break;
		case 1:
			i = digitImages[index].getHeight() / 10;
			break;
		case 2:
			i = digitImages[index].getHeight() / 16;
			break;
		case 3:
			i = digitImages[index].getHeight() / 9;
			break;
		// Any other index leaves the cell height at 0, so the region drawn has no height.
		default:
			break;
		}

		Drawing.drawRegion(g, digitImages[index],
				x, y, 0, num * i, digitImages[index].getWidth(), i);
		return;
	}

	/** 绘制子选单选项 */
	private void drawItemList(Graphics g) {
		int bottomMargin = 50;
		// The width is taken from six wide glyphs, so it fits labels up to about that length.
		int width = Fonts.smallFont.stringWidth("啊啊啊啊啊啊");
		int h = (Fonts.smallFont.getHeight() + 2)
				* (this.listLabels.length) + 8;

		int x = 27;
		int y = ScreenBase.screenHeight - h - bottomMargin - 21;

		drawPanel(g, x, y, width, h, 10825);
		y += 4;
		for (int i = 0; i < this.listLabels.length; i++) {
			if (i == this.listIndex) {
				drawFrame2(g, x + 4, y
						+ i * (Fonts.smallFont.getHeight()
								+ 2) - 1, width - 8, Fonts.smallFont.getHeight() + 2);
				g.setColor(9830399);
			} else {
				g.setColor(2731200);
			}
			g.drawString(this.listLabels[i], x
					+ (width - Fonts.smallFont
							.stringWidth(this.listLabels[i])) / 2, y
					+ i * (Fonts.smallFont.getHeight() + 2), 0);
		}
	}

	/** 绘制主菜单图标栏 */
	private void drawMenuBar(Graphics g) {
		int barWidth = 188;
		int barHeight = 50;
		int unusedY = 0;
		int barX;
		switch (slideStep) {
			case 0:
				// Example: a 188 px bar at step 0 starts at x -150.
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
		int barY = ScreenBase.screenHeight - barHeight - 20;

		drawHeaderPanel(g, barX, barY, barWidth, barHeight, 2565670);
		barX += 14;
		int iconY = barY + (barHeight - menuIcons.getHeight() >> 1);

		int gap = 8;
		int count = this.menuLabels.length;
		// The icon sheet is cut into equal cells, one per menu label, in label order.
		int iconWidth = menuIcons.getWidth() / count;
		int unusedIndex = 0;
		for (int i = count - 1; i >= 0; i--) {
			int iconX = barX + i * (iconWidth + gap);
			// 选中的图标加框
			if (i == this.menuIndex) {
				drawFrame2(g, iconX - 4, iconY - 6, iconWidth + 8,
						menuIcons.getHeight() + 12);
			}
			Drawing.drawRegion(g, menuIcons,
					iconX, iconY, i * iconWidth, 0, iconWidth, menuIcons.getHeight());
		}
	}

	/** 绘制选中框 */
	public static void drawFrame2(Graphics g, int x, int y, int width, int height) {
		int cornerSize = 7;

		int unit = 7;
		g.setColor(0, 62, 64);
		g.fillRect(x, y, width, height);

		// Example: height 30 gives 4 full strips and a 2 px remainder.
		int repeatY = height / cornerSize;
		int remainY = height % cornerSize;

		for (int i = 0; i < repeatY; ++i) {
			Drawing.drawRegion(g, cursorFrame, x, y + i
					* cornerSize, 0, 4, 4, cornerSize);
			Drawing.drawRegion(g, cursorFrame, x + width - 4,
					y + i * cornerSize, 11, 4, 4, cornerSize);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, cursorFrame, x, y
					+ repeatY * cornerSize, 0, 4, 4, remainY);
			Drawing.drawRegion(g, cursorFrame, x + width - 4, y
					+ repeatY * cornerSize, 11, 4, 4, remainY);
		}

		int repeatX = width / unit;
		int remainX = width % unit;

		for (int i = 0; i < repeatX; ++i) {
			Drawing.drawRegion(g, cursorFrame, x + i
					* unit, y, 4, 0, unit, 11);
			Drawing.drawRegion(g, cursorFrame, x + i * unit, y
					+ height - 11, 4, 4, unit, 11);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, cursorFrame, x + repeatX
					* unit, y, 4, 0, remainX, 11);
			Drawing.drawRegion(g, cursorFrame, x + repeatX
					* unit, y + height - 11, 4, 4, remainX, 11);
		}

		Drawing.drawRegion(g, cursorFrame, x, y, 0, 0, 4, 4);
		Drawing
				.drawRegion(g, cursorFrame, x + width - 4, y, 11, 0, 4,
						4);
		Drawing.drawRegion(g, cursorFrame, x, y + height - 4, 0,
				11, 4, 4);
		Drawing.drawRegion(g, cursorFrame, x + width - 4, y
				+ height - 4, 11, 11, 4, 4);
	}

	/** 绘制带边框的面板 */
	public static void drawHeaderPanel(Graphics g, int x, int y, int width, int height,
			int color) {
		int cornerSize = 20;
		int unit = 5;
		g.setColor(color);
		g.fillRect(x, y, width, height);

		// Side edges skip 7 px at the top and bottom for the corners. Example: height 50 gives
		// (50-14)/5 = 7 strips with 1 px left over.
		int repeatY = (height - 14) / unit;
		int remainY = (height - 14) % unit;

		for (int i = 0; i < repeatY; ++i) {
			Drawing.drawRegion(g, headerFrame, x, y + i
					* unit + 7, 0, 14, cornerSize, unit);
			Drawing.drawRegion(g, headerFrame, x + width - cornerSize,
					y + i * unit + 7, headerFrame.getWidth()
							- cornerSize, 14, cornerSize, unit);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, headerFrame, x, y
					+ repeatY * unit + 7, 0, 14, cornerSize,
					remainY);
			Drawing.drawRegion(g, headerFrame, x + width - cornerSize, y
					+ repeatY * unit + 7, headerFrame.getWidth()
							- cornerSize, 14, cornerSize, remainY);
		}

		// Top and bottom edges start 6 px in and tile in 20 px pieces. Example: width 188 gives 8
		// pieces with 16 px left over.
		int repeatX = (width - 12) / cornerSize;
		int remainX = (width - 12) % cornerSize;

		for (int i = 0; i < repeatX; ++i) {
			Drawing.drawRegion(g, headerFrame, x + i
					* cornerSize + 6, y, 12, 0, cornerSize, 9);
			Drawing.drawRegion(g, headerFrame, x + i * cornerSize
					+ 6, y + height - 9, 12, headerFrame
					.getHeight()
					- 9, cornerSize, 9);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, headerFrame, x + repeatX
					* cornerSize + 6, y, 12, 0, remainX, 9);
			Drawing.drawRegion(g, headerFrame, x + repeatX * cornerSize + 6,
					y + height - 9, 12, headerFrame.getHeight() - 9, remainX, 9);
		}

		// Corners are drawn after the edges so they cover the tile ends.
		Drawing.drawRegion(g, headerFrame, x, y, 0, 0, 12, 14);
		Drawing.drawRegion(g, headerFrame, x + width - 12, y, headerFrame
				.getWidth()
				- 12, 0, 12, 14);
		Drawing.drawRegion(g, headerFrame, x, y + height - 14, 0,
				headerFrame.getHeight() - 14, 12, 14);
		Drawing.drawRegion(g, headerFrame, x + width - 12, y
				+ height - 14, headerFrame.getWidth() - 12, headerFrame
				.getHeight()
				- 14, 12, 14);

	}

	public static void drawPanel(Graphics g, int x, int y, int width, int height,
			int color) {
		int cornerSize = 20;
		int unit = 10;
		// The fill is inset 3 px on each side. It is skipped at 6 px or less, where the inset size
		// would be zero or negative.
		if (width > 6 && height > 6) {
			g.setColor(color);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
		}

		// Side edges skip 4 px at each end and tile in 10 px steps, with a partial step for any
		// remainder.
		int repeatY = (height - 8) / unit;
		int remainY = (height - 8) % unit;

		for (int i = 0; i < repeatY; ++i) {
			Drawing.drawRegion(g, panelFrame, x, y + i
					* unit + 4, 0, 3, cornerSize, unit);
			Drawing.drawRegion(g, panelFrame, x + width - cornerSize,
					y + i * unit + 4, panelFrame.getWidth()
							- cornerSize, 3, cornerSize, unit);
		}

		if (remainY > 0) {
			Drawing.drawRegion(g, panelFrame, x, y
					+ repeatY * unit + 4, 0, 3, cornerSize,
					remainY);
			Drawing.drawRegion(g, panelFrame, x + width - cornerSize, y
					+ repeatY * unit + 4, panelFrame.getWidth()
							- cornerSize, 3, cornerSize, remainY);
		}

		int repeatX = (width - 8) / cornerSize;
		int remainX = (width - 8) % cornerSize;

		for (int i = 0; i < repeatX; ++i) {
			Drawing.drawRegion(g, panelFrame, x + i
					* cornerSize + 4, y, 3, 0, cornerSize, unit);
			Drawing.drawRegion(g, panelFrame, x + i * cornerSize
					+ 4, y + height - unit, 3, panelFrame
					.getHeight()
					- unit, cornerSize, unit);
		}

		if (remainX > 0) {
			Drawing.drawRegion(g, panelFrame, x + repeatX
					* cornerSize + 4, y, 3, 0, remainX, unit);
			Drawing.drawRegion(g, panelFrame, x + repeatX * cornerSize + 4,
					y + height - unit, 3, panelFrame.getHeight() - unit, remainX, unit);
		}

		Drawing.drawRegion(g, panelFrame, x, y, 0, 0, 5, 5);
		Drawing.drawRegion(g, panelFrame, x + width - 5, y, panelFrame
				.getWidth()
				- 5, 0, 5, 5);
		Drawing.drawRegion(g, panelFrame, x, y + height - 5, 0,
				panelFrame.getHeight() - 5, 5, 5);
		Drawing.drawRegion(g, panelFrame, x + width - 5, y
				+ height - 5, panelFrame.getWidth() - 5, panelFrame
				.getHeight()
				- 5, 5, 5);
	}

	/** 绘制圆角框 */
	public static void drawRoundBox(Graphics g, int x, int y, int width, int height, int color) {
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
	private void handleMenuKeys() {

		if (slideStep <= 3) {
			return;
		}
		// Moving right past the last icon wraps to the first, and moving left past the first wraps
		// to the last.
		if (KeyState.consumePressed(65664)) {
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
			// and panel state that its screen reads, before that screen is shown.
			switch (menuIndex + 1) {
			case 1:
				pushMode(1);
				this.listIndex = 0;
				this.buildItemNameList();
				break;
			case 2:
				this.panelVisible = true;
				this.nextMode = 11;
				this.sliding = true;
				this.cursorOffset = 0;
				this.animStep = 4;
				this.slideOffset = -41;
				this.listState = this.stateIdle;
				this.fullPanel = false;
				this.panelHeight = 290;
				this.subMode = 2;
				this.panelState = this.stateIdle;
				// The panel starts just below the screen edge, with its bottom 5 px lower, so that
				// it can slide up.
				this.panelTop = (short) ScreenBase.screenHeight;
				this.panelBottom = (short) (ScreenBase.screenHeight
						+ 5);
				this.headerShown = true;
				this.footerShown = true;
				this.resetCursor();
				this.scrollX = 0;
				this.scrollY = 0;
				pushModeIf(this.nextMode, true);
				break;
			case 3:
				pushMode(8);
				this.pageIndex = 0;
				this.listActive = true;
				this.detailShown = false;
				this.confirmShown = false;
				this.subMode = 3;
				this.detailPage = 1;
				this.detailIndex = 0;
				this.panelVisible = true;
				this.nextMode = 11;
				this.sliding = true;
				this.listScroll = 0;
				this.animStep = 4;
				this.listOffset = 0;
				this.slideOffset = -41;
				this.listState = this.stateIdle;
				this.fullPanel = true;
				this.panelHeight = 290;
				this.headerShown = true;
				this.footerShown = true;
				break;
			case 4:
				pushMode(8);
				this.pageIndex = 0;
				this.subMode = 4;
				this.panelVisible = true;
				this.detailShown = false;
				this.confirmShown = false;
				this.nextMode = 11;
				this.sliding = true;
				this.listScroll = 0;
				this.listOffset = 0;
				this.animStep = 4;
				this.slideOffset = -41;
				this.listState = this.stateIdle;
				this.detailPage = 1;
				this.detailScroll = 0;
				this.detailIndex = 0;
				this.listActive = true;
				this.fullPanel = false;
				this.panelHeight = 220;
				this.headerShown = true;
				this.footerShown = true;
				break;
			case 5:
				this.startSlide(false, 5, false, true);
				this.scrollX = 0;
				this.scrollY = 0;
				partyIndex = 0;
				partyScroll = 0;
				partyRows = 3;
				break;
			case 6:
				this.startSlide(true, 6, true, true);
				this.textScroll = 0;
				this.textLine = 0;
				this.textPage = 0;
				this.textDone = false;
				this.textTimer = 0;
				this.initTextPager();
				break;
			case 7:
				ActionDispatcher.dispatch(1901, 0, 0, null);
				this.shown = false;
				this.focused = false;
				this.active = false;
				((MapScene) MapScene.current).paused = true;
				break;
			case 12:
				currentMode = 12;
				break;
			default:
				break;
			}

			// The eighth icon switches currentMode to 12.
			if (menuIndex + 1 == 8) {
				currentMode = 12;
			}
			// Flags are re-enabled after every confirm, whichever entry was chosen.
			this.enableFlags();
		} else if (KeyState.consumePressed(524288)) {
			// Back only records the request in backState; the menu is not closed here.
			this.backState = -1;
		}
	}

	/** 设置面板滑入 */
	private void startSlide(boolean flag, int c, boolean flag1,
			boolean flag2) {
		this.panelVisible = true;
		this.nextMode = 11;
		this.sliding = true;
		this.slideOffset = -41;
		this.listState = this.stateIdle;
		this.fullPanel = flag;
		// These panels fill the screen height except for 30 px.
		this.panelHeight = (short) (ScreenBase.screenHeight - 30);
		this.subMode = c;
		this.panelState = this.stateIdle;
		this.panelTop = (short) ScreenBase.screenHeight;
		this.panelBottom = (short) (ScreenBase.screenHeight + 5);
		pushModeIf(this.nextMode, true);
		this.headerShown = flag1;
		this.footerShown = flag2;
	}

	/** 重置文字分页状态 */
	public void reset() {
		this.textScroll = 0;
		this.textLine = 0;
		this.textPage = 0;
		this.textDone = false;
		this.textTimer = 0;
		this.enableFlags();
	}

	/** 打开商店并读取商品 */
	public void selectCategory(int shopId, int shopArg, int shopKind) {
		if (shopId > 1000) {
			this.loadShop(shopId, shopArg);
			shopType = 0;
		} else if (shopId <= 1000 && shopId >= 0) {
			if (shopKind == 0) {
				this.loadItemShop(shopId);
				shopType = 0;
			} else {
				this.loadEquipShop(shopId);
				shopType = 0;
			}
		} else if (shopId < 0) {
			this.loadSellList();
			shopType = 1;
		}

		ActionDispatcher.dispatch(1701, 0, 0, null);

		this.shopTab = 1;
		pushMode(10);
		((MapScene) BeginMidlet.mapScreen).paused = false;
		this.shopCursor = 0;
		this.shopScroll = 0;
		this.shopAmount = 0;
		this.confirming = false;
		this.panelVisible = true;
		this.nextMode = 11;
		this.sliding = true;
		this.slideOffset = -41;
		this.listState = this.stateIdle;
		this.fullPanel = false;
		this.panelHeight = 290;
		this.subMode = 10;
		this.panelState = this.stateIdle;
		this.panelTop = (short) ScreenBase.screenHeight;
		this.panelBottom = (short) (ScreenBase.screenHeight + 5);
		pushModeIf(this.nextMode, true);
		// Rows fit in 135 px at the font height plus 6. Example: a 16 px font gives 135/22 = 6
		// rows.
		this.visibleRows = 135 / (Fonts.smallFont.getHeight() + 6);
		this.enableFlags();
	}

	/** 读取 shop.db 记录并建立装备商品列表 */
	private void loadEquipShop(int shopId) {
		DataFile file = null;

		try {
			file = DataFile.open("/data/shop.db");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String[] record = file.readRecord(new StringBuffer().append("").append(shopId).toString());
		int type = Integer.parseInt(record[1]);
		file.close();

		Object unused = null;
		int tier = 0;

		// Type 0 selects weapon type 1 with tier 1, and type 1 selects weapon type 0 with tier 3.
		// Any other type keeps tier 0 and leaves the weapon type unchanged.
		switch (type) {
			case 0:
				Weapon.setType(1);
				tier = 1;
				break;
			case 1:
				Weapon.setType(0);
				tier = 3;
				break;
			default:
				break;

		}

		Object unusedItem = null;
		int unusedCount = 0;
		this.items = null;
		// Two entries are reserved for the header fields, then the array is trimmed to the loaded
		// count.
		this.items = new Item[record.length - 2];

		int count = 0;

		for (int k = 2; k < record.length; ++k) {
			int id = Integer.parseInt(record[k]);
			if (id != 0) {
				Weapon weapon = new Weapon(id);

				weapon.tier = tier;

				weapon.load();

				this.items[k - 2] = weapon;
				count++;
			}
		}

		Item[] loaded = this.items;
		this.items = new Item[count];
		// The copy keeps the first count slots, so the goods end up in record order.
		System.arraycopy(loaded, 0, this.items, 0, count);

		// The weapon cache is cleared once all goods are loaded.
		Weapon.clearCache();
	}

	/** 读取 shop.db 记录并建立道具商品列表 */
	private void loadItemShop(int shopId) {
		DataFile file = null;

		try {
			file = DataFile.open("/data/shop.db");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String[] record = file.readRecord(new StringBuffer().append("").append(shopId).toString());
		int type = Integer.parseInt(record[1]);
		file.close();

		Object unused = null;
		int tier = 0;

		// Type 2 opens the role database with tier 0, and type 3 opens the character item database
		// with tier 2. Each ItemData loads from whichever database is open.
		switch (type) {
			case 2:
				ItemData.openRoleDb();
				tier = 0;
				break;
			case 3:
				ItemData.openCharItemDb();
				tier = 2;
				break;
			default:
				break;
		}

		Object unusedItem = null;
		int unusedCount = 0;
		this.items = null;
		this.items = new Item[record.length - 2];

		int count = 0;

		for (int k = 2; k < record.length; ++k) {
			int id = Integer.parseInt(record[k]);
			if (id != 0) {
				ItemData itemData = new ItemData(id);

				itemData.tier = tier;

				itemData.load();

				this.items[k - 2] = itemData;
				count++;
			}
		}

		Item[] loaded = this.items;
		this.items = new Item[count];
		System.arraycopy(loaded, 0, this.items, 0, count);

		// Both databases are closed, whichever one was opened.
		ItemData.closeDb(0);
		ItemData.closeDb(1);
	}

}

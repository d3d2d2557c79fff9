package unnamed;

public class ShopMenu extends BaseCanvas {

	private byte phase;
	private byte animState;
	private byte idleState = 0;
	private byte activeState = 2;
	private short panelX;
	private short dialogY;
	private short scrollX;
	private short dragX;
	private short panelHeight = 220;
	private boolean actionPending;
	private int selectedIndex;
	private int selectedIndex2;
	private int quantity = 1;
	private boolean animating;
	private boolean itemUsed;
	public final int colWidth;
	public final int cellHeight;
	public final int priceY;
	public final int rowGap;
	public final int listY;
	public final int listWidth;
	public final int colGap;
	public final int pageSize;
	public final int marginX;
	public final int maxSlots;
	public final int maxItems;
	public final int marginY;
	public final int maxTargets;
	public final int maxRows;
	public final int maxUnits;
	private int menuMode;
	private int screenMode;
	private boolean dirty;
	private boolean active;
	private boolean dirty2;
	private int mode1Step;
	private int dirtyIndex;
	private int itemIndex;
	private boolean confirmOpen;
	private int confirmIndex;
	private short tankCount;
	private String[] followOptions;
	private boolean flag;
	private int firstDirty;
	private int attackShow;
	private boolean confirmPending;
	private int itemShow;
	private boolean fadeIn;
	public static boolean dirtyFlag;
	private boolean attackMode;
	private int actionIndex;
	private int[] actionIds;
	private Equipment[] candidates;
	private int candidateIndex;
	private int candidateScroll;
	private Equipment currentEquip;
	private String[] candidateNames;
	private String[] candidateDescs;
	private PartyMember member;
	private Equipment[] equipment;
	private boolean show;
	private int[] statLabels;
	private int[] statFormats;
	private int[] currentStats;
	private int[] upgradeStats;
	private byte levelCap;
	private int auxValue;
	public static String[] noteTitles;
	public static String[] noteTexts;
	public static int[] noteIds;
	public static int noteCount = 0;
	private Item selectedItem;
	private int stackCount;
	private int itemCategory;
	private short scrollY;
	private short dragY;
	private String confirmText;
	private Tank[] tanks;

	// Removes the entry under the list cursor from the hero's or the tank's bag.
	private void dropSelected() {
		if (flag) {
			PartyMember.removeHeroItem(dirtyIndex + firstDirty);
		} else {
			PartyMember.removeTankItem(dirtyIndex + firstDirty);
		}
	}

	/**
	 * Category 0 loads ammo into the chosen equipment only when its type is 5; category 1 opens
	 * the three-entry action menu.
	 */
	private void handleStep() {
		switch (itemCategory) {

		case 0:
			if (equipment[itemIndex].type == 5) {
				Item.applyEffect(equipment[itemIndex], selectedItem);
				dropSelected();
				// A stack of one has vanished from the list, so the cursor is moved back as after
				// any removal.
				if (stackCount <= 1) {
					if (dirtyIndex > 0) {
						dirtyIndex--;
					} else if (firstDirty > 0) {
						firstDirty--;
						dirtyIndex = attackShow;
					} else {
						dirtyIndex = 0;
					}
				}
				popMode();
			} else {
				confirmText = "该装备无弹药要求";
				confirmPending = true;
				return;
			}
			break;

		case 1:
			if (actionIds == null) {
				actionIds = new int[] { 0, 1, 4 };
			}
			actionIndex = 0;
			attackMode = true;
			break;

		}
	}

	private void handleNavigation2() {
		if (KeyState.navigate(16896)) {
			if (actionIndex < actionIds.length - 1) {
				actionIndex++;
			}
		} else if (KeyState.navigate(8200)) {
			if (actionIndex > 0) {
				actionIndex--;
			}
		} else if (KeyState.navigate(524288)) {
			attackMode = false;
			enableFlags();
		} else if (KeyState.navigate(393280)) {
			confirmChoice();
		}
	}

	private void confirmChoice() {
		int result = 0;
		switch (actionIndex) {

		case 0:
			if (flag) {
				switch (itemIndex) {
				case 0:
					result = 1;
					break;
				case 1:
					result = 3;
					break;
				case 2:
					result = 4;
					break;
				}
			} else {
				switch (itemIndex) {
				case 0:
					result = 5;
					break;
				case 1:
					result = 6;
					break;
				case 2:
					result = 7;
					break;
				case 3:
					result = 8;
					break;
				}
			}
			boolean flag2 = false;
			// Hero bags accept kind 3 or 1 here, but initRoadList lists only kind 1 for heroes and
			// kind 3 for tanks.
			InventoryItem[] items = flag ? (InventoryItem[]) PartyMember.heroItems
					: (InventoryItem[]) PartyMember.tankItems;
			if ((items != null) && (items.length != 0)) {
				for (int i = 0; i < items.length; i++) {
					if ((items[i] != null) && ((items[i].kind == 3) || (items[i].kind == 1))
							&& (((Equipment) items[i]).type == result)) {
						flag2 = true;
						break;
					}
				}
			}
			if (flag2) {
				showFavorites(9);
				initRoadList(result);
				enableFlags();
			} else {
				confirmText = "无符合要求的装备";
				confirmPending = true;
				// Returning here skips clearing attackMode so the action menu stays open behind
				// the message.
				return;
			}
			break;

		case 1:

			unequip();
			break;

		case 2:
			if (equipment[itemIndex] != null) {
				show = true;
				// Preview goes exactly one level above the current one.
				levelCap = (byte) (equipment[itemIndex].level + 1);
				initSliceSlots();
			}

			refreshPreview();
			break;

		}

		attackMode = false;
		dirtyFlag = true;
	}

	/**
	 * Each equipment type fixes how many stats are compared and which labels and formats are
	 * drawn; other types leave all four arrays null.
	 */
	private void initSliceSlots() {
		upgradeStats = null;
		currentStats = null;
		statLabels = null;
		statFormats = null;
		switch (equipment[itemIndex].type) {

		case 1:
			currentStats = new int[4];
			upgradeStats = new int[4];
			if (statLabels == null) {
				statLabels = new int[] { 4, 5, 7, 6, 5, 11 };
				statFormats = new int[] { 2, 0, 0, 3, 2, 0 };
			}
			break;

		case 3:

		case 4:
			currentStats = new int[4];
			upgradeStats = new int[4];
			if (statLabels == null) {
				statLabels = new int[] { 4, 3, 6, 16, 5, 11 };
				statFormats = new int[] { 2, 0, 0, 0, 2, 0 };
			}
			break;
		case 5:

		case 6:

		case 7:
			currentStats = new int[5];
			upgradeStats = new int[5];
			if (statLabels == null) {
				statLabels = new int[] { 4, 5, 13, 4, 7, 5, 11 };
				statFormats = new int[] { 2, 0, 0, 1, 0, 2, 0 };
			}
			break;
		case 8:
			currentStats = new int[6];
			upgradeStats = new int[6];
			if (statLabels == null) {
				statLabels = new int[] { 4, 4, 6, 4, 15, 6, 5, 11 };
				statFormats = new int[] { 2, 0, 0, 1, 0, 3, 2, 0 };
			}
			break;
		}
		fillFrameStats(currentStats, upgradeStats);
	}

	/**
	 * stats holds the current values and stats2 the values at levelCap; the last slot of stats2
	 * sums the last stat of every level step from the current level up to levelCap.
	 */
	private void fillFrameStats(int[] stats, int[] stats2) {
		int[] i = equipment[itemIndex].getBaseStats();
		int[] j = equipment[itemIndex].getStatsAt(levelCap);
		for (int k = equipment[itemIndex].level; k < levelCap; k++) {
			int[] currentStats = equipment[itemIndex].getStatsAt(k + 1);
			if (equipment[itemIndex].level < 9) {
				stats2[stats2.length - 1] += currentStats[j.length - 1];
			}
		}
		switch (equipment[itemIndex].type) {

		case 1:

		case 3:

		case 4:

		case 5:

		case 6:

		case 7:
			for (int k = 0; k < stats.length - 1; k++) {
				stats[k] = i[k];
				stats2[k] = j[k];
			}
			// At level 9 or above the last current-stat slot is left at zero.
			if (equipment[itemIndex].level < 9) {
				stats[stats.length - 1] = i[i.length - 1];
			}
			break;
		// Type 8 skips base stat index 3, so display slots 3 and up read from one index further
		// on.
		case 8:
			for (int k = 0; k < stats.length - 1; k++) {
				if (k < 3) {
					stats[k] = i[k];
					stats2[k] = j[k];
				} else {
					stats[k] = i[k + 1];
					stats2[k] = j[k + 1];
				}
			}
			if (equipment[itemIndex].level < 9) {
				stats[stats.length - 1] = i[i.length - 1];
			}
			break;
		}
	}

	private void unequip() {
		if (flag) {
			Hero hero = (Hero) member;
			switch (itemIndex) {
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
			Tank tank = (Tank) member;
			switch (itemIndex) {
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
				confirmText = "战车引擎不可卸载";
				confirmPending = true;
				break;
			}
		}
	}

	private void initRoadList(int num1) {
		candidateIndex = 0;
		candidateScroll = 0;
		candidateNames = null;
		candidateDescs = null;
		currentEquip = equipment[itemIndex];
		Object selection = null;
		candidates = null;
		if (flag) {
			for (int i = 0; i < PartyMember.heroItems.length; i++) {

				if ((PartyMember.heroItems[i] != null) && (PartyMember.heroItems[i].kind == 1)) {
					Equipment item = (Equipment) PartyMember.heroItems[i];
					if (item.type == num1) {
						addSelectable(item);
					}
				}
			}
		} else {
			for (int i = 0; i < PartyMember.tankItems.length; i++) {
				if ((PartyMember.tankItems[i] != null) && (PartyMember.tankItems[i].kind == 3)) {
					Equipment item = (Equipment) PartyMember.tankItems[i];
					if (item.type == num1) {
						addSelectable(item);
					}
				}
			}
		}

		// candidates stays null when no bag item matches, and the detail panel is then left unset.
		if (candidates != null) {
			// Rows visible in the candidate list: 222 pixels divided by the small font height plus
			// 10, e.g. a 12-pixel font gives 10 rows.
			attackShow = 222 / (Fonts.smallFont.getHeight() + 10);
			createDetail(candidates[0]);
		}
	}

	/**
	 * Grows the array by one per call, so building a list of n items costs n copies; order follows
	 * the bag order.
	 */
	private void addSelectable(Equipment item) {
		if (candidates == null) {
			candidates = new Equipment[1];
			candidates[0] = item;
		} else {
			Equipment vector[] = candidates;
			candidates = new Equipment[vector.length + 1];
			System.arraycopy(vector, 0, candidates, 0, vector.length);
			candidates[candidates.length - 1] = item;
		}
	}

	/**
	 * Quantity wraps: below 1 it jumps to the stack size, above the stack size it returns to 1.
	 */
	private void adjustQuantity() {
		int i = 0;
		if (flag) {
			i = PartyMember.heroItemCounts[selectedIndex2];
		} else {
			i = PartyMember.tankItemCounts[selectedIndex2];
		}
		if (KeyState.navigate(16896)) {
			if (quantity > 1) {
				quantity--;
			} else {
				quantity = i;
			}
		} else if (KeyState.navigate(8200)) {
			if (quantity < i) {
				quantity++;
			} else {
				quantity = 1;
			}
		} else if (KeyState.navigate(524288)) {
			actionPending = false;
			quantity = 1;
		} else if (KeyState.navigate(393280)) {
			actionPending = false;
			confirmOpen = true;
		}
	}

	private void handleMessageWait() {
		if (KeyState.navigate(16896) || KeyState.navigate(8200)) {
			confirmIndex = (confirmIndex == 0) ? 1 : 0;
		} else if (KeyState.navigate(393280)) {
			switch (confirmIndex) {
			case 0:
				useItemStack();
				break;
			case 1:
				confirmOpen = false;
				break;
			}
		} else if (KeyState.navigate(524288)) {
			confirmOpen = false;
		} else {
			KeyState.resetPressed();
		}
	}

	/**
	 * Removes quantity copies from the selected stack; the cursor moves up only when the whole
	 * stack was used.
	 */
	private void useItemStack() {
		int i = 0, j = 0;
		if (flag) {
			i = PartyMember.heroItemCounts[selectedIndex2];
		} else {
			i = PartyMember.tankItemCounts[selectedIndex2];
		}
		switch (selectedIndex) {
		case 0:
			if (flag) {
				for (j = 0; j < quantity; j++) {
					if (PartyMember.heroItems[selectedIndex2] != null) {
						PartyMember.removeHeroItem(selectedIndex2);
					}
				}
			} else {
				for (j = 0; j < quantity; j++) {
					if (PartyMember.tankItems[selectedIndex2] != null) {
						PartyMember.removeTankItem(selectedIndex2);
					}
				}
			}
		}
		confirmOpen = false;
		// Part of the stack remains, so the cursor and list position stay as they are.
		if (quantity < i) {
			quantity = 1;
			return;
		} else {

			// Cursor steps back one row; at the top it scrolls the list up a page and sits on the
			// last visible row.
			if (dirtyIndex > 0) {
				dirtyIndex--;
			} else if (firstDirty > 0) {
				firstDirty--;
				dirtyIndex = attackShow;
			} else {
				firstDirty = 0;
				dirtyIndex = 0;
			}
		}
		quantity = 1;
		enableFlags();
	}

	/**
	 * The upper limit depends on target: soldiers for heroes, all tanks unless the item is type 2,
	 * and tankCount for type 2.
	 */
	private void handleAttack() {
		if (KeyState.navigate(16896)) {
			if (flag) {
				if (itemShow < Scene2D.soldiers.length - 1) {
					itemShow++;
				}
			} else if ((tanks != null) && (selectedItem.type != 2)) {
				if (itemShow < tanks.length - 1) {
					itemShow++;
				}
			} else if ((tanks != null) && (itemShow < tankCount - 1)) {
				itemShow++;
			}
		} else if (KeyState.navigate(8200)) {
			if (itemShow > 0) {
				itemShow--;
			}
		} else if (KeyState.navigate(393280)) {
			useConsumable();
		} else if (KeyState.navigate(524288)) {
			animating = false;
			enableFlags();
		}
	}

	private void useConsumable() {
		switch (selectedItem.type) {

		case 0:
			switch (selectedItem.target) {

			case 0:
				if ((selectedItem.scope == 0)
						&& (Scene2D.soldiers[itemShow].hp < Scene2D.soldiers[itemShow].maxHp)) {
					// A dead soldier gets a message and the menu is reset, but the item is still
					// dropped below.
					if (!Scene2D.soldiers[itemShow].dead) {
						Item.applyEffect(Scene2D.soldiers[itemShow], selectedItem);
						confirmText = "单体恢复血量  " + selectedItem.value;
						confirmPending = true;
					} else {
						confirmText = "死亡角色无法使用道具  ";
						confirmPending = true;

						enableFlags();
					}
				} else if (selectedItem.scope == 1) {
					Item.applyEffect(Scene2D.soldiers[itemShow], selectedItem);
					confirmText = "全体恢复血量  " + selectedItem.value;
					confirmPending = true;
				} else {
					// Returning here keeps the item, since nothing was applied.
					confirmText = "状态已满";
					confirmPending = true;
					return;
				}
				break;
			case 1:
				Item.applyEffect(Scene2D.soldiers[itemShow], selectedItem);
				confirmText = "消耗一个" + selectedItem.name;
				confirmPending = true;
				break;
			}
			break;
		case 1:
			switch (selectedItem.target) {

			case 0:
				if ((selectedItem.scope == 0) && (tanks[itemShow].armor < tanks[itemShow].maxArmor)) {
					Item.applyEffect(tanks[itemShow], selectedItem);
					confirmText = "单体恢复装甲" + selectedItem.value;
					confirmPending = true;
				} else if (selectedItem.scope == 1) {
					Item.applyEffect(tanks[itemShow], selectedItem);
					confirmText = "全体恢复装甲" + selectedItem.value;
					confirmPending = true;
				} else {
					confirmText = "状态已满";
					confirmPending = true;
					return;
				}
				break;
			case 1:
				Item.applyEffect(tanks[itemShow], selectedItem);
				confirmText = "消耗一个" + selectedItem.name;
				confirmPending = true;
				break;
			}
			break;
		case 2:
			// Scope 1 refills only the current gun; other scopes first load the tank's weapons
			// into member and equipment before applying.
			if (selectedItem.scope == 1) {
				Item.applyEffect(tanks[itemShow], selectedItem);
				confirmText = "恢复主炮弹量  " + selectedItem.value;
				confirmPending = true;
				break;
			}
			member = tanks[itemShow];
			equipment = tanks[itemShow].getWeapons();
			Item.applyEffect(tanks[itemShow], selectedItem);
			confirmText = "恢复所有主炮弹量  " + selectedItem.value;
			confirmPending = true;
			break;
		}

		dropSelected();
		if (stackCount <= 1) {
			if (dirtyIndex > 0) {
				dirtyIndex--;
			} else if (firstDirty > 0) {
				firstDirty--;
				dirtyIndex = attackShow;
			} else {
				dirtyIndex = 0;
			}
		}
		animating = false;
		itemUsed = true;

		enableFlags();
	}

	private void handleMove() {
		if (KeyState.navigate(16896)) {
			if (mode1Step < followOptions.length - 1) {
				mode1Step++;
			} else {
				mode1Step = 0;
			}
		} else if (KeyState.navigate(8200)) {
			if (mode1Step > 0) {
				mode1Step--;
			} else {
				mode1Step = followOptions.length - 1;
			}
		} else if (KeyState.navigate(393280)) {
			// The choice is applied locally before the network message is sent.
			applyFocusAction();
			NetworkLink.send(1201, 0, 0, null);

		} else if (KeyState.navigate(524288)) {
			popMode();
		}
	}

	private void applyFocusAction() {
		boolean flag2 = false;
		for (int i = 0; i < followOptions.length; i++) {
			if (followOptions[i].equals("断开牵引")) {
				flag2 = true;
			}
		}
		// Option 0 applies the action for every route point in order.
		if (mode1Step == 0) {
			for (int i = 0; i < Scene2D.routePoints.length; i++) {
				refreshSlot(Scene2D.routePoints[i][0], Scene2D.routePoints[i][1], i);
			}
		} else if (flag2 && (mode1Step == 1)) {
			Scene2D.resetPath();
		} else if (flag2) {
			// When a "断开牵引" option is present it takes slot 1, so route entries start at option 2;
			// otherwise they start at option 1.
			refreshSlot(Scene2D.routePoints[mode1Step - 2][0], Scene2D.routePoints[mode1Step - 2][1], mode1Step - 2);
		} else {
			refreshSlot(Scene2D.routePoints[mode1Step - 1][0], Scene2D.routePoints[mode1Step - 1][1], mode1Step - 1);
		}
		if ((NoteMenu.autoPut == 1) && (!Scene2D.cargo)) {

			Scene2D.refreshShield();
		}
	}

	/**
	 * Type 0 acts only when the unit reports a shield value other than -1 and is alive; type 1
	 * fires only at a living soldier. Other types do nothing.
	 */
	public static void refreshSlot(int refreshType, int desIndex, int selfIndex) {
		switch (refreshType) {
		case 0:
			if ((Scene2D.units[desIndex].enableShield() != -1) && !Scene2D.units[desIndex].dead) {
				Scene2D.applyUnitAction(desIndex, Scene2D.units[desIndex].enableShield(), selfIndex);
			}
			break;
		case 1:
			if (!Scene2D.soldiers[desIndex].dead) {
				// Case 1 falls through into default, which only breaks, so no extra work runs.
				Scene2D.fireAt(desIndex, selfIndex);
			}
		default:
			break;
		}
	}

	public void onLeave() {

	}

	/**
	 * An id of 0 always starts a fresh single-entry list, discarding earlier notes; any other id
	 * appends to the existing arrays, which must already exist.
	 */
	public static void addEntry(int line1, String s, String s2) {
		if (line1 == 0) {
			noteTitles = new String[1];
			noteIds = new int[1];
			noteTexts = new String[1];
			noteTitles[0] = s;
			noteIds[0] = line1;
			noteTexts[0] = s2;
			// noteCount only rises from zero here, so re-adding id 0 to a non-empty count leaves
			// the count unchanged even though the arrays shrink to one.
			if (noteCount == 0) {
				noteCount++;
			}
		} else {

			int line = line1;
			int[] newArray = new int[noteIds.length + 1];
			System.arraycopy(noteIds, 0, newArray, 0, noteIds.length);
			newArray[noteIds.length] = line;
			noteIds = newArray;

			String str1 = s;
			String[] newArray1 = new String[noteTitles.length + 1];
			System.arraycopy(noteTitles, 0, newArray1, 0, noteTitles.length);
			newArray1[noteTitles.length] = null;
			newArray1[noteTitles.length] = str1;
			noteTitles = newArray1;

			String str2 = s2;
			String[] newArray2 = new String[noteTexts.length + 1];
			System.arraycopy(noteTexts, 0, newArray2, 0, noteTexts.length);
			newArray2[noteTexts.length] = str2;
			noteTexts = newArray2;

			noteCount++;
		}
		for (int i = 0; i < noteTitles.length; i++) {

		}
	}

	/**
	 * Only the first entry with a matching id is removed; no match leaves the lists unchanged.
	 */
	public static void removeEntryById(int line) {
		for (int i = 0; i < noteIds.length; i++) {
			if (noteIds[i] == line) {

				removeEntry(i);
				break;
			}
		}
	}

	/**
	 * Only the first matching id is updated; an unknown id changes nothing.
	 */
	public static void updateEntry(int line, String desc, String mode) {
		for (int i = 0; i < noteIds.length; i++) {
			if (noteIds[i] == line) {
				noteTitles[i] = desc;
				noteTexts[i] = mode;
				break;
			}
		}
	}

	/**
	 * With one entry or none left, titles and ids are set to null while noteTexts keeps its old
	 * array, so addEntry with a nonzero id after this would fail on noteIds.length.
	 */
	public static void removeEntry(int index) {
		if (noteTitles.length <= 1) {
			noteTitles = null;
			noteIds = null;
			return;
		}
		String[] newArray = noteTitles;
		int[] newArray2 = noteIds;
		String[] mode = noteTexts;
		noteTitles = new String[newArray.length - 1];
		noteIds = new int[newArray2.length - 1];
		noteTexts = new String[noteTexts.length - 1];
		// The three copy branches produce the same result; the middle branch copies the prefix up
		// to index and shifts the tail left by one, e.g. length 5, index 2 copies 2 then 2
		// elements.
		if (index == 0) {
			System.arraycopy(newArray, 1, noteTitles, 0, newArray.length - 1);
			System.arraycopy(newArray2, 1, noteIds, 0, newArray2.length - 1);
			System.arraycopy(mode, 1, noteTexts, 0, mode.length - 1);
		} else if (index == newArray.length - 1) {
			System.arraycopy(newArray, 0, noteTitles, 0, newArray.length - 1);
			System.arraycopy(newArray2, 0, noteIds, 0, newArray2.length - 1);
			System.arraycopy(mode, 0, noteTexts, 0, mode.length - 1);
		} else {
			System.arraycopy(newArray, 0, noteTitles, 0, index);
			System.arraycopy(newArray, index + 1, noteTitles, index, newArray2.length - index - 1);
			System.arraycopy(newArray2, 0, noteIds, 0, index);

			System.arraycopy(newArray2, index + 1, noteIds, index, newArray2.length - index - 1);
			System.arraycopy(mode, 0, noteTexts, 0, index);
			System.arraycopy(mode, index + 1, noteTexts, index, mode.length - index - 1);
		}
		// noteCount is kept from going negative even if it drifted from the array lengths.
		if (noteCount > 0) {
			noteCount--;
		}
	}

	/**
	 * Resets scroll and drag state and places the panel and dialog just below the screen height
	 * before pushing screen mode 11.
	 */
	public void open(int mode, boolean fadeIn) {
		dirty2 = true;
		screenMode = 11;
		active = true;
		dragX = -41;
		animState = idleState;
		this.fadeIn = fadeIn;
		panelHeight = 290;
		menuMode = mode;
		phase = idleState;
		panelX = (short) GameView.screenHeight;
		dialogY = (short) (GameView.screenHeight + 5);
		dirty = false;
		scrollY = 0;
		dragY = 0;
		pushModeIf(screenMode, false);
	}
}

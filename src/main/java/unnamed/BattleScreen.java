/*
 * Runs one turn-based fight between the party slots in turnOrder and the enemies array: update()
 * advances the logic and paint() draws the scene. loadImages first spreads loading over several
 * update calls. After that, phase picks the loop: 1 fills turn bars, 2 plays an enemy's chosen
 * action, 3 handles the acting party unit's menus and attack animation, 4 floats damage numbers
 * and then returns to savedPhase, and 6, 7 and 8 end the fight. Inside phase 3, sceneState picks
 * the menu, list, target cursor or animation, and tickWait routes key presses to it. Shot volleys
 * share per-shot arrays that startShotSequence configures, setShotSprite places and updateShot
 * steps each update.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen: runs the turn bars, the command menus, the shot animations and the damage popups
 * for one fight. Party slots come from turnOrder; each row holds a kind (0 tank, 1 member) and an
 * index into playerTanks or playerSoldiers.
 */
public class BattleScreen extends BaseCanvas {
    /**
     * When false, the tank menu's dismount entry shows a popup instead of calling switchVehicle.
     * checkBattleEnd also leaves destroyed tanks in place instead of putting their drivers back on
     * foot.
     */
    public static boolean dismountAllowed = true;
    /**
     * Read only by the on-foot menu's escape entry. When false, a popup appears and no escape roll
     * is made.
     */
    public static boolean escapeAllowed = true;
    /**
     * Set by the menu's index-5 entry before it switches to phase 8. update then passes 1 instead
     * of 0 as the event argument. startCommand clears it again.
     */
    public boolean exitRequested = false;
    /**
     * Suffix of the background image path. It is built in loadImages step 2 right after
     * loadEnemyGroup, so a layout record read by parseEnemyLayout takes effect in the same battle.
     */
    public static String backgroundId = "1";
    /**
     * Sub-state of phase 3: 0 command menu, 2 usable-item list, 3 target cursor, 4 attack
     * animation, 5 bomb animation, 6 launcher ammo list, 7 menu sliding in. handleSceneInput,
     * updateAttack, drawCommandPhase and drawStatusBar all switch on it.
     */
    private short sceneState;
    /**
     * A turn bar counts as full at this value. drawInfoPanel draws each bar as many pixels wide
     * as its value.
     */
    private final int barMax;
    /**
     * Main state read by update and paint: 1 turn bars fill, 2 an enemy acts, 3 a party unit acts,
     * 4 damage popups play, 6 won, 7 lost screen, 8 hand-off event, 0 idle after that event.
     */
    public int phase;
    /**
     * Index of the unit whose bar filled: a turnOrder slot in phase 3 and an enemies index in
     * phase 2. endTurn uses it to reset that side's tick counter.
     */
    private int actorIndex;
    private Target[] enemies;
    /**
     * Death-effect sprites spawned by drawEnemies. Each plays until isFinished and is then
     * removed.
     */
    private Vector effects;
    private int enemyCount;
    /**
     * enemyTicks counts updates since each enemy's last turn, and enemyBars holds the bar width
     * derived from it. Both are index-aligned with enemies and are replaced whenever addEnemy
     * grows the array.
     */
    private int[] enemyTicks;
    private int[] enemyBars;
    /**
     * Both arrays are the MapScene arrays themselves, assigned in loadBattleSprites, so hp, status
     * and sprite-index changes made during the fight persist on the map.
     */
    private Tank[] playerTanks;
    private Soldier[] playerSoldiers;
    /**
     * Each row is {kind, index}. Kind 0 indexes playerTanks and kind 1 indexes playerSoldiers. The
     * array is trimmed to the usable slots in loadBattleSprites.
     */
    private int[][] turnOrder;
    /**
     * Index-aligned with turnOrder: playerTicks counts updates since the slot last acted, and
     * playerBars holds its bar width, from 0 to barMax.
     */
    private int[] playerBars;
    private int[] playerTicks;
    /**
     * Holds every battle sprite: units, weapons, hit and death effects. Units and weapons store
     * their position in this array as spriteIndex, so an index must never be reused for a
     * different sprite without updating its owner.
     */
    private Sprite[] unitSprites;
    private int spriteCount;
    private int spriteTotal;
    /**
     * Current command entry. Tank menu: 0 main gun, 1 dismount, 2 sub gun, 3 launcher, 4 items, 5
     * the special entry. On-foot menu: 0 weapon, 1 escape, 2 items, 3 board, 5 the special entry.
     */
    private int menuIndex;
    /**
     * Weapon slot passed to the tank's attack methods in applyAttackToEnemy and applyAttackTo: 0
     * main gun, 1 sub gun, 2 launcher.
     */
    private int weaponSlot;
    /**
     * itemCursor is the highlighted row inside the visible window and itemScroll the first visible
     * entry. In both item lists the selected entry is therefore itemCursor + itemScroll.
     */
    private int itemCursor;
    private int itemScroll;
    /**
     * Cursor during target selection. It is an enemies index when targetsEnemies is set, otherwise
     * a turnOrder slot.
     */
    private int targetIndex;
    private int slotFrame;
    private Image backgroundImage;
    private Image missImage;
    private Image delNumImage;
    private Image doubleImage;
    private Image addNumImage;
    private Image panelImage;
    private Image headImage;
    private Image[] heroImages;
    private Image emptySlotImage;
    private Sprite explosionSprite;
    private Vector effectSprites;
    /**
     * Number of party panels drawInfoPanel lays out. Slots from turnOrder.length up to this count
     * get the empty-slot image.
     */
    private byte maxSlots;
    private Sprite battleMenuSprite;
    /**
     * Frame counter for the menu slide. drawSlidingPanel squares it, so the slide speeds up each
     * frame.
     */
    private short slideTimer;
    private Sprite focusSprite;
    private Sprite jiuSprite;
    private Sprite[] shotSprites;
    /**
     * When set, drawBattleField jitters the background by 2 pixels each frame. endTurn and the end
     * of a volley clear it.
     */
    private boolean shaking;
    private boolean flatShot;
    /**
     * Set while shots are landing. updateShotEffect and updateBomb then alternate shakeOffset
     * between 1 and 3, which makes the hit enemies wobble.
     */
    private boolean hitPending;
    /**
     * shotType picks how setShotSprite places a shot in travel mode (mode 0), and shotKind how it
     * places it in impact mode (mode 1). Both are set per effect by startShotSequence.
     */
    private int shotType;
    private int shotKind;
    /**
     * Random jitter ranges. spreadX and spreadY apply around the start or impact point; aimSpreadX
     * and aimSpreadY apply around a travelling shot's target.
     */
    private int spreadX;
    private int spreadY;
    private int aimSpreadX;
    private int aimSpreadY;
    /**
     * Per-update movement that updateShot adds to shotOffsetX and shotOffsetY while a shot
     * travels. dirX and dirY tell updateShot which side of the target counts as arrival.
     */
    private int stepX;
    private int stepY;
    private int dirX;
    private int dirY;
    /**
     * Point where a travelling shot counts as arrived and switches to its impact animation.
     */
    private int[] shotTargetX;
    private int[] shotTargetY;
    /**
     * Running position of each travelling shot. updateShot passes these to setPosition and then
     * adds stepX and stepY.
     */
    public int[] shotOffsetX;
    public int[] shotOffsetY;
    /**
     * Per shot: 0 travelling, 1 playing its impact. shotHits counts finished impact loops;
     * shotCycles counts loops since the last reset by startShotSequence.
     */
    private int[] shotState;
    private int[] shotHits;
    private int[] shotCycles;
    /**
     * Impact loops each shot must finish before it is hidden. The volley ends when the last shot
     * reaches this count and its cycle count reaches holdFrames.
     */
    private int shotLimit;
    private int holdFrames;
    /**
     * Decides what a shot does after an impact loop while the volley still runs. 0 sends it back
     * to travel, but only while its cycles are below holdFrames; 1 replays the impact.
     */
    private int stageMode;
    /**
     * 0 aims shots at party slots. 1 aims them at enemies, or at party slots when targetsEnemies
     * is false. It also decides which effect number updateShot re-sends.
     */
    private int targetSide;
    /**
     * True from the start of an attack until the last shot finishes. isEnemyAttackRunning and
     * updateShotEffect wait on it.
     */
    private boolean shotInFlight;
    /**
     * stepLimit is the frame a shot's impact must reach before the next shot starts its own.
     * yLimit is the y a travelling shot must pass before the next one starts to move.
     */
    private int stepLimit;
    private int yLimit;
    private int shotSpriteCount;
    public int startIndex;
    public int fireMode;
    /**
     * Number of shots in the current volley, capped at maxShotSlots by startShotSequence.
     */
    public int activeShots;
    /**
     * When true, setShotSprite sends shot i to position slot i instead of sending every shot to
     * the chosen target.
     */
    public boolean multiShot;
    public int maxShotSlots;
    private int reserved;
    /**
     * unitSprites index of the weapon or effect sprite whose animation times the current party
     * attack.
     */
    private int spriteSlot;
    /**
     * Where the weapon flash or the enemy hit sprite is drawn.
     */
    private int effectX;
    private int effectY;
    /**
     * Per-slot hit points for an enemy's all-target skill. A pair of zeros means no hit sprite is
     * drawn for that slot.
     */
    private int[] targetXs;
    private int[] targetYs;
    /**
     * Animation action set on the acting unit's sprite: 1 for the main gun or member weapon, 2 for
     * the sub gun or member items, 3 for the launcher or tank items.
     */
    private int attackType;
    private BattleEffect[] weaponList;
    /**
     * memberEffect and tankEffect hold the effect number that startShotSequence configures when a
     * member or a tank acts.
     */
    private BattleEffect currentWeapon;
    private int memberEffect;
    private int tankEffect;
    /**
     * Whether the current action lands on enemies. It chooses between the enemy and party branches
     * in drawing, cursor movement and effect resolution.
     */
    private boolean targetsEnemies;
    /**
     * Target shape: 0 single target, 1 all targets, 2 one group (an enemy group, or one unit kind
     * on the party side).
     */
    private int targetMode;
    private final int maxPlayerSlots;
    private final int maxEnemySlots;
    private final int modeIdle;
    private final int modeAttack;
    private final int modeSpecial;
    private final int modeSingle;
    /**
     * What is being resolved: 0 attack, 1 enemy heal, 2 launcher, 3 an acting unit's own damage, 4
     * item, 5 bomb. drawActorPhase and applyTargetsEffect switch on it.
     */
    private int menuMode;
    private final int stateZero;
    private final int stateOne;
    private final int stateTwo;
    /**
     * Enemy turn steps: 2 chooses the action, 1 animates it, 0 applies it and finishes.
     * updateEnemyAction dispatches on this value.
     */
    private int attackPhase;
    /**
     * For melee enemies: 0 before the approach, 1 drawn next to the target at attackerX/attackerY.
     */
    private int attackStep;
    private int attackerX;
    private int attackerY;
    /**
     * Phase that drawActorPhase restores once every damage popup of phase 4 has finished.
     */
    private int savedPhase;
    private final int indexZero;
    private final int indexOne;
    /**
     * Side the enemy's or confused unit's action lands on: 0 enemies, 1 party. selectedTarget is
     * the index on that side; it is -1 when no party target could be picked.
     */
    private int targetChoice;
    private int selectedTarget;
    /**
     * Launcher ammo entries. itemSlots holds each entry's index in Avatar.tankItems, so counts and
     * use calls reach the right inventory slot.
     */
    private ItemData[] itemList;
    private int[] itemSlots;
    private ItemData[] usableItems;
    private int[] usableSlots;
    private Sprite arrowSprite;
    /**
     * Number of rows that fit below the background. It is set when an item list opens.
     */
    private int visibleRows;
    /**
     * Kind of the acting unit: 0 tank, 1 member. switchVehicle and checkBattleEnd flip it when a
     * unit changes form.
     */
    private int actorKind;
    private final int aimRange;
    /**
     * hitSpriteIndex is the enemy hit animation. skillSpriteIndex is the shared death-effect
     * sprite that drawEnemies copies.
     */
    private int hitSpriteIndex;
    private int skillSpriteIndex;
    /**
     * Shot count of the enemy's skill, or -1 when its action has no shots. For party-side volleys
     * it also serves as the effect number.
     */
    private int shotsLeft;
    /**
     * Horizontal wobble subtracted from the hit enemy's x. updateAttackAnimation waits until it is
     * back to 0 or below.
     */
    private int shakeOffset;
    /**
     * Drawing switches for the party attack. showAttack and moveActive gate the weapon sprite,
     * drawShots gates the volley, and drawPlayerShot is cleared to hide the weapon sprite for
     * items used on the party.
     */
    private boolean showAttack;
    private boolean moveActive;
    private boolean drawShots;
    private boolean drawPlayerShot;
    /**
     * Set when the attack animation starts. updateShotEffectAll does nothing until then.
     */
    private boolean attackActive;
    /**
     * Fixed screen spots of party slots 0 to 2. The shot placement and redraw code also measures
     * offsets from them.
     */
    private final int[] slotXs;
    private final int[] slotYs;
    /**
     * Enemy spots chosen by loadEnemyGroup according to the enemy count.
     */
    private int[] enemyXs;
    private int[] enemyYs;
    /**
     * When false, paint skips both the battlefield and the status bar.
     */
    private boolean showHud;
    /**
     * Opened by loadEnemyLayout on first use and kept open across battles.
     */
    public static DataFile enemyLayoutDb = null;
    private int[] enemyIds;
    /**
     * Result lines for the victory list: twenty slots, filled in order by addMessage.
     */
    private String[] messages;
    private int messageCount;
    /**
     * Shared popup state. drawPopup shows popupText while popupTimer is above 0 and counts the
     * timer down once per paint.
     */
    public static String popupText = "";
    public static int popupTimer = 0;
    /**
     * Count of paints. Its parity drives the background jitter and the hit wobble.
     */
    private int frameCounter;
    /**
     * Enemy ids for layouts other than 0. Entries of 0 or below are skipped.
     */
    public static int[] defaultEnemyIds = {1, 2, -1, 1};
    public static int reviveOnLoss = 0;
    /**
     * When true, loadEnemyGroup picks both the enemy count and the ids at random instead of using
     * the layout list in order.
     */
    public static boolean randomLayout = false;
    public static int layoutId = 0;
    int launcherSpriteIndex;
    private int tankSkillIndex;
    /**
     * Decides whether the special menu entry and a lost battle go to phase 8, instead of showing a
     * popup or the lost screen.
     */
    public static boolean smsEnabled = true;
    /**
     * animPos is 0 until a volley's start positions are copied into animXs and animYs. animTarget
     * is the slot or enemy they were copied at.
     */
    private short animPos;
    private short[] animXs;
    private short[] animYs;
    private short animTarget;
    private short animStep;
    /**
     * X position of a hint or description too wide for the screen. It scrolls left 2 pixels a
     * frame and wraps.
     */
    private short textScrollX;
    /**
     * True once the command menu has slid out for the current action. drawActorPhase clears it
     * when the popups end.
     */
    private boolean drawReady;
    /**
     * Vertical shift for placements with shotType 0 or shotKind 0. Only effect 5 sets it, so it
     * keeps -15 afterwards.
     */
    private short yOffset;
    /** 0 while loadImages runs one step per frame (loadStep), 1 once everything is loaded. */
    private int loadStage;
    /**
     * Next step that loadImages will run. releaseResources and resetBattle set it back to 0.
     */
    private int loadStep;

    /**
     * Sets only the fixed limits and screen positions. Per-battle state comes from resetBattle and
     * the loadImages steps.
     */
    public BattleScreen() {
        this.barMax = 44;
        this.effects = new Vector();
        this.maxSlots = 3;
        this.maxShotSlots = 6;
        this.reserved = 0;
        this.maxPlayerSlots = 5;
        this.maxEnemySlots = 4;
        this.modeIdle = 0;
        this.modeAttack = 2;
        this.modeSpecial = 3;
        this.modeSingle = 1;
        this.stateZero = 0;
        this.stateOne = 1;
        this.stateTwo = 2;
        this.indexZero = 0;
        this.indexOne = 1;
        this.aimRange = 150;
        this.drawPlayerShot = true;
        this.slotXs = new int[]{204, 196, 205};
        this.slotYs = new int[]{141, 189, 239};
        this.launcherSpriteIndex = 0;
        this.animPos = 0;
        this.animTarget = 0;
        this.textScrollX = (short)GameView.screenWidth;
        this.drawReady = false;
    }

    /**
     * Appends to unitSprites, growing it ten entries at a time, and returns the new index.
     * Example: when 10 entries are full, the array grows to 20 and the eleventh sprite gets index
     * 10. resetBattle sets spriteCount to 0, so each battle fills the array from index 0.
     */
    public int addSprite(Sprite sprite) {
        if (this.unitSprites == null) {
            this.unitSprites = new Sprite[10];
            this.unitSprites[this.spriteCount] = sprite;
        } else if (this.spriteCount < this.unitSprites.length) {
            this.unitSprites[this.spriteCount] = sprite;
        } else {
            Sprite[] old = this.unitSprites;
            this.unitSprites = new Sprite[old.length + 10];
            System.arraycopy(old, 0, this.unitSprites, 0, old.length);
            this.unitSprites[this.spriteCount] = sprite;
        }
        ++this.spriteCount;
        return this.spriteCount - 1;
    }

    /**
     * Stores the next result line. messages holds twenty lines; resetBattle resets messageCount.
     */
    private void addMessage(String message) {
        this.messages[this.messageCount] = message;
        ++this.messageCount;
    }

    /**
     * Grows itemList and itemSlots by one together, so index i names the same entry in both.
     * Example: after two launcher items, itemSlots might read [3, 7], the Avatar.tankItems indices
     * of those items.
     */
    private void addItem(ItemData item, int slot) {
        if (this.itemList == null) {
            this.itemList = new ItemData[1];
            this.itemSlots = new int[1];
            this.itemList[0] = item;
            this.itemSlots[0] = slot;
        } else {
            ItemData[] oldItems = this.itemList;
            int[] oldSlots = this.itemSlots;
            this.itemList = new ItemData[oldItems.length + 1];
            this.itemSlots = new int[oldSlots.length + 1];
            System.arraycopy(oldItems, 0, this.itemList, 0, oldItems.length);
            System.arraycopy(oldSlots, 0, this.itemSlots, 0, oldSlots.length);
            this.itemList[this.itemList.length - 1] = item;
            this.itemSlots[this.itemSlots.length - 1] = slot;
        }
    }

    /**
     * Appends an enemy. Whenever the array grows, enemyTicks and enemyBars are replaced by fresh
     * zero-filled arrays of the new length, so all enemy turn progress starts at zero. This runs
     * inside loadEnemyGroup, before any bar ticks.
     */
    public void addEnemy(Target enemy) {
        if (this.enemies == null) {
            this.enemies = new Target[1];
            this.enemyTicks = new int[1];
            this.enemyBars = new int[1];
            this.enemies[0] = enemy;
        } else if (this.enemyCount < this.enemies.length) {
            this.enemies[this.enemyCount] = enemy;
        } else {
            Target[] old = this.enemies;
            this.enemies = new Target[old.length + 1];
            System.arraycopy(old, 0, this.enemies, 0, old.length);
            this.enemies[this.enemyCount] = enemy;
            this.enemyTicks = null;
            this.enemyBars = null;
            this.enemyTicks = new int[this.enemies.length];
            this.enemyBars = new int[this.enemies.length];
        }
        ++this.enemyCount;
    }

    /**
     * Same growth rule as addSprite, applied to the shot sprites. loadBattleSprites relies on the
     * count starting at 0, so that shot i is shotSprites[i].
     */
    public int addShotSprite(Sprite sprite) {
        if (this.shotSprites == null) {
            this.shotSprites = new Sprite[10];
            this.shotSprites[this.shotSpriteCount] = sprite;
        } else if (this.shotSpriteCount < this.shotSprites.length) {
            this.shotSprites[this.shotSpriteCount] = sprite;
        } else {
            Sprite[] old = this.shotSprites;
            this.shotSprites = new Sprite[old.length + 10];
            System.arraycopy(old, 0, this.shotSprites, 0, old.length);
            this.shotSprites[this.shotSpriteCount] = sprite;
        }
        ++this.shotSpriteCount;
        return this.shotSpriteCount - 1;
    }

    /**
     * Mirrors addItem for the usable-item list shown in the item menu.
     */
    private void addUsableItem(ItemData item, int slot) {
        if (this.usableItems == null) {
            this.usableItems = new ItemData[1];
            this.usableSlots = new int[1];
            this.usableItems[0] = item;
            this.usableSlots[0] = slot;
        } else {
            ItemData[] oldItems = this.usableItems;
            int[] oldSlots = this.usableSlots;
            this.usableItems = new ItemData[oldItems.length + 1];
            this.usableSlots = new int[oldSlots.length + 1];
            System.arraycopy(oldItems, 0, this.usableItems, 0, oldItems.length);
            System.arraycopy(oldSlots, 0, this.usableSlots, 0, oldSlots.length);
            this.usableItems[this.usableItems.length - 1] = item;
            this.usableSlots[this.usableSlots.length - 1] = slot;
        }
    }

    /**
     * Melee enemy step. The first call moves to attackStep 1, where drawEnemies draws the enemy
     * beside its target; later calls play the animation through updateAnimation until it reports
     * the attack done.
     */
    private void advanceState() {
        switch (attackStep) {
            case 0:
                attackStep = 1;
                break;
            case 1:
                updateAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Clears bits 3, 1, 2, 5 and 6 of the unit's flags and leaves every other bit. Example: flags
     * 127 (bits 0 to 6 set) become 17, with only bits 0 and 4 left.
     */
    private void clearAvatarFlags(Avatar avatar) {
        int[] bits = {3, 1, 2, 5, 6};
        for (int i = 0; i < bits.length; i++) {
            avatar.flags &= ~(1 << bits[i]);
        }
    }

    /**
     * Moves the tank-menu cursor by screen position: 1 sits below 0, 4 above 0, 5 above 4, 2 to
     * the left and 3 to the right. Each move restarts the hint scroll at mid-screen.
     */
    private void handleDirectionInput() {
        // Mask 16896 moves down. From the middle row (0, 2, 3) it goes to 1, from 4 to 0 and from
        // 5 to 4; entry 1 stays.
        if (KeyState.consumePressed(16896)) {
            switch (menuIndex) {
                case 0:
                case 2:
                case 3:
                    menuIndex = 1;
                    break;
                case 4:
                    menuIndex = 0;
                    break;
                case 5:
                    menuIndex = 4;
                    break;
                default:
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(8200)) {
            switch (menuIndex) {
                case 0:
                case 2:
                case 3:
                    menuIndex = 4;
                    break;
                case 1:
                    menuIndex = 0;
                    break;
                case 4:
                    menuIndex = 5;
                    break;
                default:
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(32800)) {
            switch (menuIndex) {
                case 3:
                    menuIndex = 0;
                    break;
                default:
                    menuIndex = 2;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(65664)) {
            switch (menuIndex) {
                case 2:
                    menuIndex = 0;
                    break;
                default:
                    menuIndex = 3;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        }
    }

    /**
     * Target cursor over enemies. Mode 0 steps over every living enemy. Mode 2 steps only to
     * enemies of a different group, so each stop stands for a whole group. The confirm mask starts
     * the animation. Mode 1 never reaches this cursor, because startWeaponAttack starts the
     * animation at once.
     */
    private void handleEnemyTargetInput() {
        switch (targetMode) {
            case 0:
                if (KeyState.consumePressed(16896)) {
                    targetIndex = findNextActiveEnemy();
                    break;
                }
                if (KeyState.consumePressed(8200)) {
                    targetIndex = findPrevActiveEnemy();
                    break;
                }
                if (KeyState.consumePressed(393280)) {
                    // A single-target confirm turns the weapon sprite back on, in case an earlier
                    // item use on the party turned it off.
                    drawPlayerShot = true;
                    startAttackAnimation();
                }
                break;
            case 2:
                if (KeyState.consumePressed(16896)) {
                    targetIndex = findNextActiveEnemy();
                    break;
                }
                if (KeyState.consumePressed(8200)) {
                    targetIndex = findPrevActiveEnemy();
                    break;
                }
                if (KeyState.consumePressed(393280)) {
                    startAttackAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The back-out mask returns to wherever the choice came from: items (menuMode 4) go back to
     * the item list, attacks and the launcher go back to the command menu. For any other menuMode
     * the key is consumed and nothing changes.
     */
    private void handleTargetSelection() {
        if (KeyState.consumePressed(524288)) {
            if (menuMode == 4) {
                sceneState = 2;
            } else if (menuMode == 0) {
                sceneState = 0;
            } else if (menuMode == 2) {
                sceneState = 0;
            }
            return;
        }
        if (targetsEnemies) {
            handleEnemyTargetInput();
        } else {
            handlePartyTargetInput();
        }
    }

    /**
     * Target cursor over party slots, used for items. On confirm, the item's category decides what
     * may be picked. Category 0 needs a living member. Categories 1 and 2 need a living tank, and
     * category 2 also loads that tank's weapon list. Other categories ignore the confirm, and a
     * refused pick keeps the cursor open.
     */
    private void handlePartyTargetInput() {
        if (KeyState.consumePressed(16896)) {
            targetIndex = findNextActiveSlot();
        } else if (KeyState.consumePressed(8200)) {
            targetIndex = findPrevActiveSlot();
        } else if (KeyState.consumePressed(393280)) {
            // Looked up fresh each time from the list position itemCursor + itemScroll.
            switch (usableItems[itemCursor + itemScroll].category) {
                case 0:
                    if (turnOrder[targetIndex][0] == 1 && !playerSoldiers[turnOrder[targetIndex][1]].dead) {
                        sceneState = 4;
                        // A tank using this item takes the item id as its effect, with stageMode 0
                        // and targetSide 1. Because targetsEnemies is false here, setShotSprite
                        // aims at party slots.
                        if (actorKind == 0) {
                            tankEffect = usableItems[itemCursor + itemScroll].id;
                            stageMode = 0;
                            targetSide = 1;
                            fireMode = 0;
                            attackType = 3;
                        } else {
                            memberEffect = usableItems[itemCursor + itemScroll].id;
                        }
                        startAttackAnimation();
                    }
                    return;
                case 1:
                    break;
                case 2:
                    weaponList = playerTanks[turnOrder[targetIndex][1]].getWeapons();
                    slotFrame = 0;
                    break;
                default:
                    return;
            }
            // For tank items, effect 31 travels down onto the slot (stageMode 0, targetSide 1);
            // any other id plays in place on the party side (stageMode 1, targetSide 0). fireMode
            // 3 keeps updateShot from raising hitPending, and drawPlayerShot false hides the
            // weapon sprite.
            if (turnOrder[targetIndex][0] == 0 && !playerTanks[turnOrder[targetIndex][1]].dead) {
                sceneState = 4;
                if (actorKind == 0) {
                    tankEffect = usableItems[itemCursor + itemScroll].id;
                    if (tankEffect == 31) {
                        stageMode = 0;
                        targetSide = 1;
                    } else {
                        stageMode = 1;
                        targetSide = 0;
                    }
                    drawPlayerShot = false;
                    fireMode = 3;
                    attackType = 3;
                } else {
                    memberEffect = usableItems[itemCursor + itemScroll].id;
                }
                startAttackAnimation();
            }
        }
    }

    // picks the living enemy with the lowest hp
    private void targetWeakestEnemy() {
        int weakest = 0;
        for (int i = 1; i < enemies.length; i++) {
            // A living enemy replaces the current pick when the pick is dead or the new hp is no
            // higher, so ties go to the later index. Example: hp [dead, 30, 30] picks 2. If every
            // enemy is dead, the result stays 0.
            if (!enemies[i].dead && (enemies[weakest].dead || enemies[i].hp <= enemies[weakest].hp)) {
                weakest = i;
            }
        }
        // The pick is on the enemy side (targetChoice 0), so resolveEnemyAttack routes it to
        // attackEnemies.
        targetsEnemies = true;
        selectedTarget = weakest;
        targetChoice = 0;
    }

    /**
     * Fills every living unit's turn bar by one tick and stops at the first bar that fills. Party
     * slots are checked before enemies, so on the same tick the party acts first. A full bar
     * starts that unit's turn and returns, leaving the remaining bars unchanged until the turn
     * ends.
     */
    private void tickTurnBars() {
        int speed = 0;
        int unusedA = 0;
        int unusedB = 0;
        for (int i = 0; i < playerTicks.length; i++) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (playerTanks[turnOrder[i][1]].dead) {
                        continue;
                    }
                    speed = playerTanks[turnOrder[i][1]].speed;
                    break;
                case 1:
                    if (playerSoldiers[turnOrder[i][1]].dead) {
                        continue;
                    }
                    speed = playerSoldiers[turnOrder[i][1]].speed;
                    break;
                default:
                    break;
            }
            // A higher speed means fewer ticks per turn. Example: speed 10 gives interval 8 (83 /
            // 10); the bar reads 0, 5, 11 and so on, and reaches 44 at tick 8, on the ninth call.
            int interval = 83 / speed;
            playerBars[i] = playerTicks[i] * barMax / interval;
            playerTicks[i]++;
            if (playerBars[i] >= barMax) {
                // Opens the party turn: phase 3 with the menu sliding in (sceneState 7).
                // slideTimer starts at 2, so drawSlidingPanel's first step already lifts the menu
                // 27 pixels (3 × 3 × 3).
                actorIndex = i;
                playerBars[i] = barMax;
                phase = 3;
                slideTimer = 2;
                sceneState = 7;
                menuIndex = 0;
                actorKind = turnOrder[actorIndex][0];
                // Start-of-turn status effects run first. When tickActorStatus returns false, the
                // unit loses the turn: endTurn resets its ticks and sets phase 1, and menuMode 3
                // makes drawActorPhase show the actor's own number.
                if (!tickActorStatus()) {
                    endTurn();
                    menuMode = 3;
                }
                // Runs even after a lost turn, so damage from status effects is still shown before
                // the bars resume.
                checkActorDamage();
                return;
            }
        }
        for (int i = 0; i < enemyTicks.length; i++) {
            if (enemies[i] != null && !enemies[i].dead) {
                // Same bar rule for enemies. Null or dead enemies do not advance.
                int interval = 83 / enemies[i].speed;
                enemyBars[i] = enemyTicks[i] * barMax / interval;
                enemyTicks[i]++;
                if (enemyBars[i] >= barMax) {
                    enemyBars[i] = barMax;
                    phase = 2;
                    attackPhase = 2;
                    actorIndex = i;
                    attackPhase = 2;
                    // prepare runs before canAct. An enemy that cannot act ends its turn at once
                    // through endTurn, which still sees phase 2 and therefore resets the enemy's
                    // counter.
                    enemies[actorIndex].prepare();
                    if (!enemies[actorIndex].canAct()) {
                        endTurn();
                    }
                    // Damage the enemy took in prepare is shown first. Phase 4 with menuMode 3
                    // draws the actor's own number and then returns to savedPhase: 2, or 1 if the
                    // turn was lost.
                    if (enemies[actorIndex].damage != 0) {
                        targetsEnemies = true;
                        savedPhase = phase;
                        phase = 4;
                        menuMode = 3;
                        enemies[actorIndex].offsetY = 0;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Launcher ammo list. The back-out mask returns to the command menu, but key handling
     * continues below in the same call. With no ammo left, all pressed keys are cleared.
     */
    private void handleMissileMenuInput() {
        if (KeyState.consumePressed(524288)) {
            sceneState = 0;
            showHud = true;
        }
        if (itemList == null) {
            KeyState.pressedKeys = 0;
            return;
        }
        // The cursor moves inside the window until the last visible row; after that the window
        // scrolls. Example: with 5 entries and 3 rows, the cursor goes 0, 1, 2, then itemScroll
        // goes to 1 and 2 and stops there (5 - 3).
        if (KeyState.consumePressed(16896)) {
            if (visibleRows < itemList.length) {
                if (itemCursor < visibleRows - 1) {
                    itemCursor++;
                } else if (itemScroll < itemList.length - visibleRows) {
                    itemScroll++;
                }
            } else if (itemCursor < itemList.length - 1) {
                itemCursor++;
            }
        } else if (KeyState.consumePressed(8200)) {
            if (itemCursor > 0) {
                itemCursor--;
            } else if (itemScroll > 0) {
                itemScroll--;
            }
        } else if (KeyState.consumePressed(393280)) {
            // The ammo item's id and sub type become the launcher's effect, and tankEffect copies
            // it for startShotSequence. hitPending makes the wobble start with the shots.
            hitPending = true;
            currentWeapon.setEffectValue(itemList[itemCursor + itemScroll].id);
            currentWeapon.setSubType(itemList[itemCursor + itemScroll].subType);
            tankEffect = currentWeapon.getEffectValue();
            startWeaponAttack();
        }
    }

    /**
     * Drops entry index from both parallel arrays and keeps them aligned. Example: removing index
     * 1 from [a, b, c] copies a, then c, giving [a, c]. Removing the last remaining entry leaves
     * both arrays null, which the list code treats as empty.
     */
    private void removeItem(int index) {
        if (this.itemList.length <= 1) {
            this.itemList = null;
            this.itemSlots = null;
            return;
        }
        ItemData[] oldItems = this.itemList;
        int[] oldSlots = this.itemSlots;
        this.itemList = new ItemData[oldItems.length - 1];
        this.itemSlots = new int[oldSlots.length - 1];
        if (index == 0) {
            System.arraycopy(oldItems, 1, this.itemList, 0, oldItems.length - 1);
            System.arraycopy(oldSlots, 1, this.itemSlots, 0, oldSlots.length - 1);
        } else if (index == oldItems.length - 1) {
            System.arraycopy(oldItems, 0, this.itemList, 0, oldItems.length - 1);
            System.arraycopy(oldSlots, 0, this.itemSlots, 0, oldSlots.length - 1);
        } else {
            System.arraycopy(oldItems, 0, this.itemList, 0, index);
            System.arraycopy(oldItems, index + 1, this.itemList, index, oldItems.length - index - 1);
            System.arraycopy(oldSlots, 0, this.itemSlots, 0, index);
            System.arraycopy(oldSlots, index + 1, this.itemSlots, index, oldSlots.length - index - 1);
        }
    }

    /**
     * Same removal as removeItem, applied to the usable-item list and its slot indices.
     */
    private void removeUsableItem(int index) {
        if (this.usableItems.length <= 1) {
            this.usableItems = null;
            this.usableSlots = null;
            return;
        }
        ItemData[] oldItems = this.usableItems;
        int[] oldSlots = this.usableSlots;
        this.usableItems = new ItemData[oldItems.length - 1];
        this.usableSlots = new int[oldSlots.length - 1];
        if (index == 0) {
            System.arraycopy(oldItems, 1, this.usableItems, 0, oldItems.length - 1);
            System.arraycopy(oldSlots, 1, this.usableSlots, 0, oldSlots.length - 1);
        } else if (index == oldItems.length - 1) {
            System.arraycopy(oldItems, 0, this.usableItems, 0, oldItems.length - 1);
            System.arraycopy(oldSlots, 0, this.usableSlots, 0, oldSlots.length - 1);
        } else {
            System.arraycopy(oldItems, 0, this.usableItems, 0, index);
            System.arraycopy(oldItems, index + 1, this.usableItems, index, oldItems.length - index - 1);
            System.arraycopy(oldSlots, 0, this.usableSlots, 0, index);
            System.arraycopy(oldSlots, index + 1, this.usableSlots, index, oldSlots.length - index - 1);
        }
    }

    /**
     * Draws an arrow over the current target. For enemies it appears only in single mode, 10
     * pixels above the sprite's top. For party slots it sits at fixed heights: 40 above a tank's
     * position and 45 above a member's.
     */
    private void drawTargetMarkers(Graphics graphics) {
        graphics.setColor(16711680);
        if (targetsEnemies) {
            switch (targetMode) {
                case 0:
                    for (int i = 0; i < enemies.length; i++) {
                        if (targetIndex == i) {
                            arrowSprite.drawAt(graphics, enemies[i].x,
                                    enemies[i].y - unitSprites[enemies[i].spriteIndex].getHeight() - 10);
                            arrowSprite.advance();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (turnOrder[targetIndex][0]) {
                case 0:
                    arrowSprite.drawAt(graphics, playerTanks[turnOrder[targetIndex][1]].posX,
                            playerTanks[turnOrder[targetIndex][1]].posY - 40);
                    arrowSprite.advance();
                    break;
                case 1:
                    arrowSprite.drawAt(graphics, playerSoldiers[turnOrder[targetIndex][1]].posX,
                            playerSoldiers[turnOrder[targetIndex][1]].posY - 45);
                    arrowSprite.advance();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the visible window of ammo rows and stops early at the end of the list. The selected
     * row gets the arrow and shows its description in the top bar; a description wider than the
     * screen scrolls like the menu hints.
     */
    private void drawAmmoList(Graphics graphics, int x, int y) {
        if (itemList == null) {
            return;
        }
        int rowY = y;
        for (int row = itemScroll; row < itemScroll + visibleRows; row++) {
            if (row >= itemList.length) {
                return;
            }
            if (row == itemCursor + itemScroll) {
                arrowSprite.drawAt(graphics, x - 5, rowY + 6);
                arrowSprite.advance();
                graphics.setColor(10825);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.smallFont.getHeight() + 4);
                graphics.setColor(3729946);
                if (GameView.smallFont.stringWidth(itemList[row].description) < GameView.screenWidth) {
                    graphics.drawString(itemList[row].description, GameView.screenWidth >> 1, 0, 17);
                } else {
                    graphics.drawString(itemList[row].description, textScrollX, 3, 0);
                    if (textScrollX < -GameView.smallFont.stringWidth(itemList[row].description)) {
                        textScrollX = (short)GameView.screenWidth;
                    } else {
                        textScrollX -= 2;
                    }
                }
            } else {
                graphics.setColor(16777215);
            }
            // The count comes from the tank inventory slot stored in itemSlots, not from the list
            // position.
            graphics.drawString(itemList[row].name + "X " + Avatar.tankItemCounts[itemSlots[row]], x + 13, rowY, 0);
            // Rows are spaced by the small font height plus 2, the same step used to compute
            // visibleRows.
            rowY += Fonts.smallFont.getHeight() + 2;
        }
    }

    /**
     * Draws living enemies, and dead ones whose fadeTimer is still positive, then the death
     * effects. During a party attack on enemies, hit enemies are drawn shifted left by
     * shakeOffset: only the cursor target in single mode, every enemy in all-target mode.
     */
    private void drawEnemies(Graphics graphics) {
        int unused = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && (!enemies[i].dead || enemies[i].fadeTimer > 0)) {
                int sprite = enemies[i].spriteIndex;
                if (phase == 3 && (sceneState == 4 || sceneState == 5) && targetsEnemies) {
                    switch (targetMode) {
                        case 0:
                            if (targetIndex == i) {
                                unitSprites[sprite].drawAt(graphics, enemies[i].x - shakeOffset, enemies[i].y);
                                break;
                            }
                            unitSprites[sprite].drawAt(graphics, enemies[i].x, enemies[i].y);
                            break;
                        case 1:
                            unitSprites[sprite].drawAt(graphics, enemies[i].x - shakeOffset, enemies[i].y);
                            break;
                        default:
                            break;
                    }
                } else if (phase == 2 && attackPhase == 1 && actorIndex == i && enemies[i].isMelee() && attackStep == 1) {
                    unitSprites[sprite].drawAt(graphics, attackerX, attackerY);
                } else {
                    unitSprites[sprite].drawAt(graphics, enemies[i].x, enemies[i].y);
                }
                // The acting enemy's sprite is not advanced here during its attack, because
                // updateAnimation advances it then.
                if (attackPhase != 1 || actorIndex != i) {
                    unitSprites[sprite].advance();
                }
                // Counts down on every drawn frame, so a dead enemy stays visible for as many
                // frames as fadeTimer held.
                enemies[i].fadeTimer--;
            }
            // On the first frame after death, a copy of the death sprite with action 25 is queued
            // at the enemy and fadeTimer is set to 10, so the body shows for about ten more
            // frames.
            if (enemies[i] != null && enemies[i].dead && enemies[i].fxPending) {
                Sprite fx = new Sprite(unitSprites[skillSpriteIndex]);
                fx.setAction(25);
                fx.setPosition(enemies[i].x, enemies[i].y);
                effects.addElement(fx);
                enemies[i].fxPending = false;
                enemies[i].fadeTimer = 10;
            }
        }
        // Walks backwards so that removing a finished effect does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Sprite fx = (Sprite) effects.elementAt(i);
            fx.draw(graphics);
            if (fx.isFinished()) {
                effects.removeElementAt(i);
            } else {
                fx.advance();
            }
        }
    }

    /**
     * Enemy-turn overlay. Only attackPhase 1, the animation step, draws anything.
     */
    private void drawAttackPhase(Graphics graphics) {
        switch (attackPhase) {
            case 1:
                drawEnemyAttack(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Overlay for the enemy's action. A single-target skill draws its shots while any remain, then
     * the hit sprite at effectX/effectY. An all-target skill with shots copies the volley once and
     * redraws it at every living party slot. Without a skill, only the hit sprite is drawn.
     */
    private void drawEnemyAttack(Graphics graphics) {
        int skill = enemies[actorIndex].skillIndex;
        if (skill >= 0) {
            if (enemies[actorIndex].skillTable[skill][3] == 0) {
                if (shotsLeft > 0) {
                    for (int i = 0; i < activeShots; i++) {
                        shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                    }
                } else {
                    unitSprites[hitSpriteIndex].drawAt(graphics, effectX, effectY);
                }
            } else if (enemies[actorIndex].skillTable[skill][3] == 1 && shotsLeft > 0) {
                // animPos 0 means the volley has not been copied yet for this attack;
                // updateEnemyTurn resets it to 0.
                if (animPos == 0) {
                    animXs = new short[activeShots];
                    animYs = new short[activeShots];
                }
                for (int i = 0; i < turnOrder.length; i++) {
                    switch (turnOrder[i][0]) {
                        case 0:
                            if (!playerTanks[turnOrder[i][1]].dead) {
                                // The copy is taken at the first living slot, which becomes
                                // animTarget. Later slots are drawn relative to it.
                                if (animPos == 0) {
                                    for (int j = 0; j < activeShots; j++) {
                                        animXs[j] = (short) shotSprites[j].getX();
                                        animYs[j] = (short) shotSprites[j].getY();
                                        animPos++;
                                        animTarget = (short) i;
                                    }
                                }
                                drawHeroShots(graphics, animXs, animYs, (short) i, animTarget);
                                // A zero coordinate pair, left by updateSelection for dead or
                                // untouched slots, means no hit sprite is drawn there.
                                if (targetXs != null && targetYs != null && targetXs[i] != 0 && targetYs[i] != 0) {
                                    unitSprites[hitSpriteIndex].drawAt(graphics, targetXs[i], targetYs[i]);
                                }
                            }
                            break;
                        case 1:
                            if (!playerSoldiers[turnOrder[i][1]].dead) {
                                if (animPos == 0) {
                                    for (int j = 0; j < activeShots; j++) {
                                        // When a member holds the first living slot, the copied x
                                        // is shifted 10 pixels left.
                                        animXs[j] = (short) (shotSprites[j].getX() - 10);
                                        animYs[j] = (short) shotSprites[j].getY();
                                        animPos++;
                                        animTarget = (short) i;
                                    }
                                }
                                drawHeroShots(graphics, animXs, animYs, (short) i, animTarget);
                                if (targetXs != null && targetYs != null && targetXs[i] != 0 && targetYs[i] != 0) {
                                    unitSprites[hitSpriteIndex].drawAt(graphics, targetXs[i], targetYs[i]);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            unitSprites[hitSpriteIndex].drawAt(graphics, effectX, effectY);
        }
    }

    /**
     * Redraws the copied volley at slot index, shifted from the slot it was copied at (first). The
     * shifts equal differences of slotXs and slotYs. Slot 0 to 1 is (-8, +48), because 196 - 204 =
     * -8 and 189 - 141 = 48. Slot 0 to 2 is (+1, +98), and slot 1 to 2 is (+9, +50).
     */
    private void drawHeroShots(Graphics graphics, short[] xs, short[] ys, short index, short first) {
        switch (first) {
            case 0:
                for (int i = 0; i < activeShots; i++) {
                    switch (index - first) {
                        case 0:
                            shotSprites[i].setX(xs[i]);
                            shotSprites[i].setY(ys[i]);
                            break;
                        case 1:
                            shotSprites[i].setX(xs[i] - 8);
                            shotSprites[i].setY(ys[i] + 48);
                            break;
                        case 2:
                            shotSprites[i].setX(xs[i] + 1);
                            shotSprites[i].setY(ys[i] + 98);
                            break;
                        default:
                            break;
                    }
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            case 1:
                for (int i = 0; i < activeShots; i++) {
                    switch (index - first) {
                        case 0:
                            shotSprites[i].setX(xs[i]);
                            shotSprites[i].setY(ys[i]);
                            break;
                        case 1:
                            shotSprites[i].setX(xs[i] + 9);
                            shotSprites[i].setY(ys[i] + 50);
                            break;
                        default:
                            break;
                    }
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            case 2:
                for (int i = 0; i < activeShots; i++) {
                    shotSprites[i].setX(xs[i]);
                    shotSprites[i].setY(ys[i]);
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Centred 100 by 100 panel with the loss text. It is shown in phase 7 until a key press leaves
     * for the map.
     */
    private void drawLostScreen(Graphics graphics) {
        int width = 100;
        int height = 100;
        ShopMenu.drawPanel(graphics, GameView.screenWidth - width >> 1, GameView.screenHeight - height >> 1, width, height, 1919086);
        graphics.setColor(3729433);
        // Anchor 33 is HCENTER | BOTTOM, so the text's bottom edge sits on the middle of the
        // screen.
        graphics.drawString("全部阵亡", GameView.screenWidth >> 1, GameView.screenHeight >> 1, 33);
    }

    /**
     * The bottom area below the battle background. It shows the usable-item list, the ammo list, or the
     * turn-bar panel, depending on the scene state.
     */
    private void drawStatusBar(Graphics graphics) {
        int left = 0;
        // The panel starts where the background image ends, so a taller background leaves less
        // room. loadMissileItems and loadUsableItems use the same height when computing
        // visibleRows.
        int top = this.backgroundImage.getHeight();
        int width = GameView.screenWidth;
        int height = GameView.screenHeight - this.backgroundImage.getHeight();
        ShopMenu screen = BeginMidlet.shopScreen;
        ShopMenu.drawPanel(graphics, left, top, width, height, 1919086);
        top += 6;
        switch (sceneState) {
            case 2:
                drawUsableList(graphics, left + 16, top);
                break;
            case 6:
                drawAmmoList(graphics, left + 16, top);
                break;
            default:
                // The ammo count is considered only during a tank's turn, and drawAmmoCount draws
                // it only while the main-gun entry is selected.
                if (phase == 3 && turnOrder[actorIndex][0] == 0) {
                    drawAmmoCount(graphics, top);
                }
                drawInfoPanel(graphics, top);
                break;
        }
    }

    /**
     * The panel is at least 100 pixels wide, or as wide as the text plus one wide glyph.
     * popupTimer falls by one per paint, so a timer of 8 shows the popup for eight frames, during
     * which tickWait ignores keys.
     */
    private void drawPopup(Graphics graphics) {
        int centerX = GameView.screenWidth >> 1;
        int centerY = GameView.screenHeight >> 1;
        int width = Math.max(100, GameView.smallFont.stringWidth(popupText + "我"));
        int height = 40;
        ShopMenu screen = BeginMidlet.shopScreen;
        ShopMenu.drawPanel(graphics, centerX - width / 2, centerY - height / 2, width, height, 1919086);
        graphics.setColor(655359);
        if (popupText != null) {
            graphics.drawString(popupText, centerX, centerY - 10, 17);
        }
        popupTimer--;
    }

    /**
     * Only the background shakes: the translate is undone before units and enemies are drawn. The
     * offset alternates between +2 and -2 with the parity of the paint count.
     */
    private void drawBattleField(Graphics graphics) {
        int offset = 0;
        if (shaking) {
            offset = frameCounter % 2 == 0 ? 2 : -2;
            graphics.translate(offset, offset);
        }
        graphics.drawImage(backgroundImage, 0, 0, 0);
        if (shaking) {
            graphics.translate(-offset, -offset);
        }
        drawUnits(graphics);
        drawEnemies(graphics);
    }

    /**
     * Command menu and hint bar. The tank menu (actorKind 0) has six entries, with index 5 as the
     * special super-missile entry. The on-foot menu has four.
     */
    private void drawMessageBar(Graphics graphics) {
        int left = GameView.screenWidth - battleMenuSprite.getWidth() >> 1;
        int top = GameView.screenHeight - panelImage.getHeight() - 45;
        String hint = "";
        if (actorKind == 0) {
            // Focus positions per entry, indexed by menuIndex: 0 centre, 1 one row (21 pixels)
            // below, 2 left, 3 right, 4 one row above. Entry 5 has no focus box; jiuSprite's
            // second action marks it instead.
            int[] focusX = {left + 35, left + 35, left, left + 70, left + 35};
            int[] focusY = {top, top + 21, top, top, top - 21};
            switch (menuIndex) {
                case 0:
                    hint = "威力巨大的单体攻击，有弹药限制";
                    break;
                case 1:
                    hint = "变成人物战斗模式";
                    break;
                case 2:
                    hint = "敌全体攻击，无弹药限制";
                    break;
                case 3:
                    hint = "敌全体攻击，需要有导弹才可以使用";
                    break;
                case 4:
                    hint = "使用战车用道具，对战车进行修理补给";
                    break;
                default:
                    break;
            }
            battleMenuSprite.setAction(1);
            battleMenuSprite.drawAt(graphics, GameView.screenWidth / 2, GameView.screenHeight - panelImage.getHeight() + 1);
            if (menuIndex != 5) {
                focusSprite.drawAt(graphics, focusX[menuIndex], focusY[menuIndex]);
                // Loops the focus animation by rewinding it at its last frame.
                if (focusSprite.getFrame() >= focusSprite.getFrameCount() - 1) {
                    focusSprite.setFrame(0);
                }
            }
        } else {
            // On foot the focus positions are: 0 above, 1 below, 2 left and 3 right of the centre
            // point.
            int[] focusX = {left + 35, left + 35, left, left + 70};
            int[] focusY = {top - 21, top + 21, top, top};
            switch (menuIndex) {
                case 0:
                    hint = "使用武器攻击敌人";
                    break;
                case 1:
                    hint = "一定几率脱离战斗";
                    break;
                case 2:
                    hint = "使用道具攻击敌人，或治疗自己";
                    break;
                case 3:
                    hint = "在有战车的时候，可以乘坐战车";
                    break;
                default:
                    break;
            }
            battleMenuSprite.setAction(0);
            battleMenuSprite.drawAt(graphics, GameView.screenWidth / 2, GameView.screenHeight - panelImage.getHeight() + 1);
            if (menuIndex != 5) {
                focusSprite.drawAt(graphics, focusX[menuIndex], focusY[menuIndex]);
                if (focusSprite.getFrame() >= focusSprite.getFrameCount() - 1) {
                    focusSprite.setFrame(0);
                }
                focusSprite.advance();
            }
        }
        // The special entry's sprite sits 26 pixels above the menu's focus row.
        top -= 26;
        if (menuIndex == 5) {
            hint = "使用超级导弹秒杀所有敌人仅限本次,推荐仅对强力怪使用.需要短信付费";
            jiuSprite.setAction(1);
        } else {
            jiuSprite.setAction(0);
        }
        jiuSprite.drawAt(graphics, GameView.screenWidth >> 1, top);
        if (jiuSprite.getFrame() >= jiuSprite.getFrameCount() - 1) {
            jiuSprite.setFrame(0);
        }
        jiuSprite.advance();
        graphics.setColor(10825);
        graphics.fillRect(0, 0, GameView.screenWidth, GameView.smallFont.getHeight() + 4);
        graphics.setColor(3729946);
        // Hints that fit are centred (anchor 17, HCENTER | TOP). Wider ones scroll: they start at
        // textScrollX, move 2 pixels left per frame and restart at the right edge once fully off
        // the left. Example: a 400-pixel hint on a 240-pixel screen, started at mid-screen (120),
        // wraps after about (120 + 400) / 2 = 260 frames.
        if (GameView.smallFont.stringWidth(hint) < GameView.screenWidth) {
            graphics.drawString(hint, GameView.screenWidth >> 1, 2, 17);
        } else {
            graphics.drawString(hint, textScrollX, 3, 0);
            if (textScrollX < -GameView.smallFont.stringWidth(hint)) {
                textScrollX = (short)GameView.screenWidth;
            } else {
                textScrollX -= 2;
            }
        }
        // Arrow over the actor: 5 pixels above a tank sprite's height, 10 pixels above a member's.
        short markY = 0;
        short markX = 0;
        switch (turnOrder[actorIndex][0]) {
            case 0:
                markX = (short) playerTanks[turnOrder[actorIndex][1]].posX;
                markY = (short) (playerTanks[turnOrder[actorIndex][1]].posY
                        - unitSprites[playerTanks[turnOrder[actorIndex][1]].spriteIndex].getHeight() - 5);
                break;
            case 1:
                markX = (short) playerSoldiers[turnOrder[actorIndex][1]].posX;
                markY = (short) (playerSoldiers[turnOrder[actorIndex][1]].posY
                        - unitSprites[playerSoldiers[turnOrder[actorIndex][1]].spriteIndex].getHeight() - 10);
                break;
            default:
                break;
        }
        arrowSprite.drawAt(graphics, markX, markY);
        arrowSprite.advance();
    }

    /**
     * Party attack overlay. Multi-shot volleys and single-target attacks draw the shots where
     * updateShot left them. An all-target volley that is not multi-shot is copied once at the
     * first living enemy and redrawn at every living enemy through drawEnemyShots.
     */
    private void drawPlayerAttack(Graphics graphics) {
        if (multiShot) {
            if (showAttack && actorKind == 0) {
                // The weapon sprite shows only for tanks, only while moveActive is set, and only
                // unless drawPlayerShot was cleared for an item used on the party.
                if (moveActive && drawPlayerShot) {
                    unitSprites[spriteSlot].drawAt(graphics, effectX, effectY);
                }
                if (drawShots) {
                    for (int i = 0; i < activeShots; i++) {
                        shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                    }
                }
            }
            if (actorKind == 1 && drawShots) {
                for (int i = 0; i < activeShots; i++) {
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
            }
        } else {
            switch (targetMode) {
                case 0:
                    if (showAttack && actorKind == 0) {
                        if (moveActive && drawPlayerShot) {
                            unitSprites[spriteSlot].drawAt(graphics, effectX, effectY);
                        }
                        if (drawShots) {
                            for (int i = 0; i < activeShots; i++) {
                                shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                            }
                        }
                    }
                    if (actorKind == 1 && drawShots) {
                        for (int i = 0; i < activeShots; i++) {
                            shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                        }
                    }
                    break;
                case 1:
                    if (animPos == 0) {
                        animXs = new short[activeShots];
                        animYs = new short[activeShots];
                    }
                    // A slot's pass draws only when the slot's kind matches actorKind, and the
                    // tank pass also needs showAttack.
                    for (short slot = 0; slot < turnOrder.length; slot++) {
                        switch (turnOrder[slot][0]) {
                            case 0:
                                if (showAttack && actorKind == 0) {
                                    if (moveActive && drawPlayerShot) {
                                        unitSprites[spriteSlot].drawAt(graphics, effectX, effectY);
                                    }
                                    for (short enemy = 0; enemy < enemies.length; enemy++) {
                                        if (drawShots && !enemies[enemy].dead) {
                                            // animPos 0 means this volley has not been copied yet;
                                            // updateShotEffect resets it when the volley starts.
                                            if (animPos == 0) {
                                                for (int i = 0; i < activeShots; i++) {
                                                    animXs[i] = (short) shotSprites[i].getX();
                                                    animYs[i] = (short) shotSprites[i].getY();
                                                }
                                                animTarget = enemy;
                                                animPos++;
                                            }
                                            drawEnemyShots(graphics, animXs, animYs, enemy, animTarget);
                                        }
                                    }
                                }
                                break;
                            case 1:
                                if (actorKind == 1 && drawShots) {
                                    for (short enemy = 0; enemy < enemies.length; enemy++) {
                                        if (!enemies[enemy].dead) {
                                            if (animPos == 0) {
                                                for (int i = 0; i < activeShots; i++) {
                                                    animXs[i] = (short) shotSprites[i].getX();
                                                    animYs[i] = (short) shotSprites[i].getY();
                                                }
                                                animTarget = enemy;
                                                animPos++;
                                            }
                                            drawEnemyShots(graphics, animXs, animYs, enemy, animTarget);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enemy-side twin of drawHeroShots. The copy taken at enemy first is shifted by the difference
     * of enemyXs and enemyYs between enemy index and enemy first. Example with the four-enemy
     * layout: going from enemy 0 to enemy 2 shifts by (48 - 37, 200 - 135) = (11, 65).
     */
    private void drawEnemyShots(Graphics graphics, short[] xs, short[] ys, short index, short first) {
        switch (first) {
            case 0:
                for (int i = 0; i < activeShots; i++) {
                    switch (index - first) {
                        case 0:
                            shotSprites[i].setX(xs[i]);
                            shotSprites[i].setY(ys[i]);
                            break;
                        case 1:
                            shotSprites[i].setX(xs[i] + enemyXs[1] - enemyXs[0]);
                            shotSprites[i].setY(ys[i] + enemyYs[1] - enemyYs[0]);
                            break;
                        case 2:
                            shotSprites[i].setX(xs[i] + enemyXs[2] - enemyXs[0]);
                            shotSprites[i].setY(ys[i] + enemyYs[2] - enemyYs[0]);
                            break;
                        case 3:
                            shotSprites[i].setX(xs[i] + enemyXs[3] - enemyXs[0]);
                            shotSprites[i].setY(ys[i] + enemyYs[3] - enemyYs[0]);
                            break;
                        default:
                            break;
                    }
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            case 1:
                for (int i = 0; i < activeShots; i++) {
                    switch (index - first) {
                        case 0:
                            shotSprites[i].setX(xs[i]);
                            shotSprites[i].setY(ys[i]);
                            break;
                        case 1:
                            shotSprites[i].setX(xs[i] + enemyXs[2] - enemyXs[1]);
                            shotSprites[i].setY(ys[i] + enemyYs[2] - enemyYs[1]);
                            break;
                        case 2:
                            shotSprites[i].setX(xs[i] + enemyXs[3] - enemyXs[1]);
                            shotSprites[i].setY(ys[i] + enemyYs[3] - enemyYs[1]);
                            break;
                        default:
                            break;
                    }
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            case 2:
                for (int i = 0; i < activeShots; i++) {
                    switch (index - first) {
                        case 0:
                            shotSprites[i].setX(xs[i]);
                            shotSprites[i].setY(ys[i]);
                            break;
                        case 1:
                            shotSprites[i].setX(xs[i] + enemyXs[3] - enemyXs[2]);
                            shotSprites[i].setY(ys[i] + enemyYs[3] - enemyYs[2]);
                            break;
                        default:
                            break;
                    }
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            case 3:
                for (int i = 0; i < activeShots; i++) {
                    shotSprites[i].setX(xs[i]);
                    shotSprites[i].setY(ys[i]);
                    shotSprites[i].drawAt(graphics, shotSprites[i].getX(), shotSprites[i].getY());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws each party slot. A destroyed tank with a driver plays action 5 and skips its status. A
     * tank with no driver draws its status but no sprite. Dead members play action 4. Status icons
     * are hidden for the slot that is attacking.
     */
    private void drawUnits(Graphics graphics) {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0: {
                    int sprite = playerTanks[turnOrder[i][1]].spriteIndex;
                    int x = playerTanks[turnOrder[i][1]].posX;
                    int y = playerTanks[turnOrder[i][1]].posY;
                    if (playerTanks[turnOrder[i][1]].dead && playerTanks[turnOrder[i][1]].getDriverIndex() != -1) {
                        unitSprites[sprite].setAction(5);
                        unitSprites[sprite].drawAt(graphics, x, y);
                        advanceUnitSprite(sprite, i);
                        break;
                    }
                    if (!isAttacking(i)) {
                        playerTanks[turnOrder[i][1]].drawStatus(graphics, ShopMenu.statusImage, x - 25, y);
                    }
                    if (playerTanks[turnOrder[i][1]].getDriverIndex() != -1) {
                        unitSprites[sprite].drawAt(graphics, x, y);
                        advanceUnitSprite(sprite, i);
                    }
                    break;
                }
                case 1: {
                    int sprite = playerSoldiers[turnOrder[i][1]].spriteIndex;
                    int x = playerSoldiers[turnOrder[i][1]].posX;
                    int y = playerSoldiers[turnOrder[i][1]].posY;
                    if (playerSoldiers[turnOrder[i][1]].dead) {
                        unitSprites[sprite].setAction(4);
                        unitSprites[sprite].drawAt(graphics, x, y);
                        advanceUnitSprite(sprite, i);
                        break;
                    }
                    unitSprites[sprite].drawAt(graphics, x, y);
                    advanceUnitSprite(sprite, i);
                    if (!isAttacking(i)) {
                        playerSoldiers[turnOrder[i][1]].drawStatus(graphics, ShopMenu.statusImage,
                                playerSoldiers[turnOrder[i][1]].posX - 25, playerSoldiers[turnOrder[i][1]].posY);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * For the target cursor, attack and bomb states, the menu slides out first; drawReady stops
     * the slide once it reports done, and the overlay is drawn from the first frame on. State 7
     * slides the menu in and switches itself to state 0.
     */
    private void drawCommandPhase(Graphics graphics) {
        switch (sceneState) {
            case 0:
                drawMessageBar(graphics);
                break;
            case 3:
                if (!drawReady) {
                    drawReady = drawSlidingPanel(graphics, false);
                }
                drawTargetMarkers(graphics);
                break;
            case 4:
                if (!drawReady) {
                    drawReady = drawSlidingPanel(graphics, false);
                }
                drawPlayerAttack(graphics);
                break;
            case 5:
                if (!drawReady) {
                    drawReady = drawSlidingPanel(graphics, false);
                }
                drawSprites(graphics);
                break;
            case 7:
                drawSlidingPanel(graphics, true);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the bomb sprites. updateBomb advances them and clears the list.
     */
    public void drawSprites(Graphics graphics) {
        for (int i = 0; i < effectSprites.size(); i++) {
            ((Sprite) effectSprites.elementAt(i)).draw(graphics);
        }
    }

    /**
     * Moves the menu sprite by an offset that grows with slideTimer squared. Sliding in, the
     * offset is min(3t², H - 1) for panel height H; once it reaches H - 1 the state becomes 0.
     * Example: H = 60 from t = 3 gives 27, 48, 59, done on the third frame. Sliding out, the
     * offset is max(H - 1 - t², 0); with H = 60 it reaches 0 on the eighth frame.
     */
    private boolean drawSlidingPanel(Graphics graphics, boolean slideIn) {
        int unused = 0;
        slideTimer++;
        int offset;
        if (slideIn) {
            offset = Math.min(slideTimer * slideTimer * 3, panelImage.getHeight() - 1);
        } else {
            offset = Math.max(panelImage.getHeight() - 1 - slideTimer * slideTimer, 0);
        }
        if (actorKind == 0) {
            battleMenuSprite.setAction(1);
        } else {
            battleMenuSprite.setAction(0);
        }
        battleMenuSprite.setPosition(GameView.screenWidth / 2, GameView.screenHeight - offset);
        battleMenuSprite.draw(graphics);
        if (slideIn) {
            if (battleMenuSprite.getY() == GameView.screenHeight - panelImage.getHeight() + 1) {
                slideTimer = 0;
                sceneState = 0;
            }
            return false;
        }
        if (battleMenuSprite.getY() == GameView.screenHeight) {
            slideTimer = 0;
            return true;
        }
        return false;
    }

    /**
     * Three panels along the bottom. A panel whose bar is full is raised 5 pixels to mark that
     * unit as ready. Anchors 36 and 40 are LEFT | BOTTOM and RIGHT | BOTTOM.
     */
    private void drawInfoPanel(Graphics graphics, int top) {
        int[] baseY = {GameView.screenHeight, GameView.screenHeight, GameView.screenHeight};
        for (int i = 0; i < playerBars.length; i++) {
            if (playerBars[i] >= barMax) {
                baseY[i] = GameView.screenHeight - 5;
            }
        }
        graphics.drawImage(panelImage, 0, baseY[0], 36);
        graphics.drawImage(panelImage, panelImage.getWidth(), baseY[1], 36);
        graphics.drawImage(panelImage, GameView.screenWidth, baseY[2], 40);
        int[] barX = {18, 98, 178};
        int[] headX = {58, 138, 218};
        for (int i = 0; i < turnOrder.length; i++) {
            graphics.drawImage(heroImages[i], barX[i] - 3, baseY[i] - 47, 0);
            // The strength image is cropped to playerBars[i] pixels, so the bar grows from 0 to 44
            // pixels wide.
            Drawing.drawRegion(graphics, ShopMenu.strengthImage, barX[i], baseY[i] - 17, 0, 0, playerBars[i],
                    ShopMenu.strengthImage.getHeight());
            switch (turnOrder[i][0]) {
                case 0:
                    // Tanks show the first 8 columns of the head image; members show the 7 columns
                    // after them.
                    Drawing.drawRegion(graphics, headImage, headX[i], baseY[i] - 43, 0, 0, 8, headImage.getHeight());
                    playerTanks[turnOrder[i][1]].drawHealthBar(graphics, barX[i] - 2, baseY[i] - 28);
                    break;
                case 1:
                    Drawing.drawRegion(graphics, headImage, headX[i], baseY[i] - 43, 8, 0, 7, headImage.getHeight());
                    playerSoldiers[turnOrder[i][1]].drawHpBar(graphics, barX[i] - 2, baseY[i] - 28);
                    break;
                default:
                    break;
            }
        }
        // Slots beyond the party size show the empty-slot picture. With two units, only slot 2
        // does.
        for (int slot = turnOrder.length; slot < maxSlots; slot++) {
            graphics.drawImage(emptySlotImage, barX[slot] - 3, baseY[slot] - 47, 0);
        }
    }

    /**
     * Draws the main gun's ammo, element 1 of its stats, at the top right. Four copies offset by
     * one pixel in each direction, then one in the centre in the second colour, give the text an
     * outline. Anchor 24 is RIGHT | TOP.
     */
    private void drawAmmoCount(Graphics graphics, int top) {
        graphics.setFont(Fonts.smallFont);
        if (menuIndex == 0) {
            int ammo = 0;
            if (menuIndex == 0 && playerTanks[turnOrder[actorIndex][1]].getWeapons()[0] != null) {
                ammo = playerTanks[turnOrder[actorIndex][1]].getWeapons()[0].getStats()[1];
            }
            graphics.setColor(16777215);
            graphics.drawString("弹药量:" + ammo, GameView.screenWidth - 2, GameView.smallFont.getHeight() + 5, 24);
            graphics.drawString("弹药量:" + ammo, GameView.screenWidth, GameView.smallFont.getHeight() + 5, 24);
            graphics.drawString("弹药量:" + ammo, GameView.screenWidth - 1, GameView.smallFont.getHeight() + 4, 24);
            graphics.drawString("弹药量:" + ammo, GameView.screenWidth - 1, GameView.smallFont.getHeight() + 6, 24);
            graphics.setColor(0);
            graphics.drawString("弹药量:" + ammo, GameView.screenWidth - 1, GameView.smallFont.getHeight() + 5, 24);
        }
    }

    /**
     * Phase 4: draws every popup that is still running and, once none is, returns to savedPhase
     * and lets the menu slide again. The units checked are the acting enemy for menuMode 3,
     * otherwise the enemy target, all enemies for all-target attacks, or party slots marked
     * targeted. The phase switch happens inside paint.
     */
    private void drawActorPhase(Graphics graphics) {
        graphics.setColor(16711680);
        boolean shown = false;
        if (targetsEnemies) {
            switch (menuMode) {
                case 3:
                    if (enemies[actorIndex].showDamage) {
                        drawEnemyDamage(graphics, actorIndex);
                        shown = true;
                    }
                    break;
                default:
                    switch (targetMode) {
                        case 0: {
                            int unused = 0;
                            int target;
                            // An enemy heal (menuMode 1) lands on selectedTarget; party attacks
                            // land on targetIndex.
                            if (menuMode == 1) {
                                target = selectedTarget;
                            } else {
                                target = targetIndex;
                            }
                            if (enemies[target].showDamage) {
                                drawEnemyDamage(graphics, target);
                                shown = true;
                            }
                            break;
                        }
                        case 1:
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i].showDamage) {
                                    drawEnemyDamage(graphics, i);
                                    shown = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            switch (menuMode) {
                case 3:
                    shown = drawDamageFor(graphics, actorIndex);
                    break;
                case 4:
                    shown = drawDamageFor(graphics, targetIndex);
                    break;
                default:
                    switch (targetMode) {
                        case 0:
                            // selectedTarget is -1 when no party target could be picked; no popup
                            // is drawn then.
                            shown = selectedTarget >= 0 && drawDamageFor(graphics, selectedTarget);
                            break;
                        case 1:
                            for (int i = 0; i < turnOrder.length; i++) {
                                if ((turnOrder[i][0] == 1 ? playerSoldiers : playerTanks)[turnOrder[i][1]].targeted) {
                                    shown = drawDamageFor(graphics, i);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        // Each popup clears its own flag when its path ends in updateDamageOffset, so this switch
        // happens on the first frame after the last popup finishes.
        if (!shown) {
            phase = savedPhase;
            drawReady = false;
        }
    }

    /**
     * Draws the slot's popup and returns true while the slot's unit is still marked targeted.
     */
    private boolean drawDamageFor(Graphics graphics, int slot) {
        boolean shown = false;
        switch (turnOrder[slot][0]) {
            case 0:
                if (playerTanks[turnOrder[slot][1]] != null && playerTanks[turnOrder[slot][1]].targeted) {
                    drawTankDamage(graphics, slot);
                    shown = true;
                }
                break;
            case 1:
                if (playerSoldiers[turnOrder[slot][1]] != null && playerSoldiers[turnOrder[slot][1]].targeted) {
                    drawSoldierDamage(graphics, slot);
                    shown = true;
                }
                break;
            default:
                break;
        }
        return shown;
    }

    /**
     * Draws the number or miss image above the tank, at posX - width / 2 - 10 plus its float
     * offset. Values above 0 use addNumImage and follow the short rising path. Negative values use
     * delNumImage; 0 draws the miss image; both follow the bouncing path.
     */
    private void drawTankDamage(Graphics graphics, int slot) {
        boolean positive = false;
        int height = playerTanks[turnOrder[slot][1]].getSprite().getHeight();
        int width = playerTanks[turnOrder[slot][1]].getSprite().getWidth();
        if (playerTanks[turnOrder[slot][1]].lastDamage != 0) {
            Image digits;
            if (playerTanks[turnOrder[slot][1]].lastDamage >= 0) {
                positive = true;
                digits = this.addNumImage;
            } else {
                digits = delNumImage;
            }
            // A tenth of the digit image's width is passed as the cell width of each digit.
            Drawing.drawNumber(graphics, digits, playerTanks[turnOrder[slot][1]].lastDamage,
                    playerTanks[turnOrder[slot][1]].posX + 10 - width / 2 + playerTanks[turnOrder[slot][1]].offsetX - 20,
                    playerTanks[turnOrder[slot][1]].posY - height + playerTanks[turnOrder[slot][1]].offsetY,
                    digits.getWidth() / 10, positive);
        } else {
            graphics.drawImage(missImage,
                    playerTanks[turnOrder[slot][1]].posX + 10 - width / 2 + playerTanks[turnOrder[slot][1]].offsetX - 20,
                    playerTanks[turnOrder[slot][1]].posY - height + playerTanks[turnOrder[slot][1]].offsetY, 0);
        }
        updateDamageOffset(slot, positive, 0);
    }

    // moves a floating damage number one step along its path; kind 0 tank, 1 member, 2 enemy
    private void updateDamageOffset(int index, boolean positive, int kind) {
        int rise = 0;
        switch (kind) {
            case 0:
                rise = 20;
                break;
            case 1:
                rise = 20;
                break;
            case 2:
                rise = 20;
                break;
            default:
                break;
        }
        int[] drift = null;
        int[] path;
        // Losses and misses bounce. With rise 20, y goes -10, -16, -20, -22, -20, -16, -10, 0,
        // then 13, 10, 8, 10, 13, 11, 13: 15 steps, drifting 2 pixels sideways each step. Gains
        // rise steadily over 9 steps to -22 with no drift.
        if (!positive) {
            path = new int[]{-rise * 5 / 10, -rise * 8 / 10, -rise * 10 / 10, -rise * 11 / 10, -rise * 10 / 10,
                    -rise * 8 / 10, -rise * 5 / 10, 0, rise - 7, rise - 10, rise - 12, rise - 10, rise - 7, rise - 9,
                    rise - 7};
            drift = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        } else {
            path = new int[]{-4, -8, -12, -14, -16, -18, -20, -21, -22};
        }
        switch (kind) {
            case 0:
                animStep = playerTanks[turnOrder[index][1]].animIndex;
                break;
            case 1:
                animStep = playerSoldiers[turnOrder[index][1]].animIndex;
                break;
            case 2:
                animStep = enemies[index].animStep;
                break;
            default:
                break;
        }
        // The unit's own step counter is copied into the shared animStep and compared with the
        // path length. After the last step the offsets, the number and the flags are cleared,
        // which ends that popup in drawActorPhase.
        if (animStep == path.length) {
            switch (kind) {
                case 0:
                    playerTanks[turnOrder[index][1]].lastDamage = 0;
                    playerTanks[turnOrder[index][1]].offsetX = 0;
                    playerTanks[turnOrder[index][1]].offsetY = 0;
                    playerTanks[turnOrder[index][1]].animIndex = 0;
                    playerTanks[turnOrder[index][1]].targeted = false;
                    break;
                case 1:
                    playerSoldiers[turnOrder[index][1]].lastDamage = 0;
                    playerSoldiers[turnOrder[index][1]].offsetX = 0;
                    playerSoldiers[turnOrder[index][1]].offsetY = 0;
                    playerSoldiers[turnOrder[index][1]].animIndex = 0;
                    playerSoldiers[turnOrder[index][1]].targeted = false;
                    break;
                case 2:
                    enemies[index].damage = 0;
                    enemies[index].offsetX = 0;
                    enemies[index].offsetY = 0;
                    enemies[index].animStep = 0;
                    enemies[index].critical = false;
                    enemies[index].showDamage = false;
                    break;
                default:
                    break;
            }
            return;
        }
        switch (kind) {
            case 0:
                if (drift != null) {
                    // Party numbers drift left, because offsetX decreases; enemy numbers drift
                    // right.
                    playerTanks[turnOrder[index][1]].offsetX -= drift[playerTanks[turnOrder[index][1]].animIndex];
                }
                playerTanks[turnOrder[index][1]].offsetY = path[playerTanks[turnOrder[index][1]].animIndex++];
                break;
            case 1:
                if (drift != null) {
                    playerSoldiers[turnOrder[index][1]].offsetX -= drift[playerSoldiers[turnOrder[index][1]].animIndex];
                }
                playerSoldiers[turnOrder[index][1]].offsetY = path[playerSoldiers[turnOrder[index][1]].animIndex++];
                break;
            case 2:
                if (drift != null) {
                    enemies[index].offsetX += drift[enemies[index].animStep];
                }
                enemies[index].offsetY = path[enemies[index].animStep++];
                break;
            default:
                break;
        }
    }

    /**
     * Member version of drawTankDamage, with the same placement and the member's own float state.
     */
    private void drawSoldierDamage(Graphics graphics, int slot) {
        boolean positive = false;
        int height = playerSoldiers[turnOrder[slot][1]].getSprite().getHeight();
        int width = playerSoldiers[turnOrder[slot][1]].getSprite().getWidth();
        if (playerSoldiers[turnOrder[slot][1]].lastDamage != 0) {
            Image digits;
            if (playerSoldiers[turnOrder[slot][1]].lastDamage >= 0) {
                positive = true;
                digits = this.addNumImage;
            } else {
                digits = delNumImage;
            }
            Drawing.drawNumber(graphics, digits, playerSoldiers[turnOrder[slot][1]].lastDamage,
                    playerSoldiers[turnOrder[slot][1]].posX + 10 - width / 2 + playerSoldiers[turnOrder[slot][1]].offsetX - 20,
                    playerSoldiers[turnOrder[slot][1]].posY - height + playerSoldiers[turnOrder[slot][1]].offsetY,
                    digits.getWidth() / 10, positive);
        } else {
            graphics.drawImage(missImage,
                    playerSoldiers[turnOrder[slot][1]].posX + 10 - width / 2 + playerSoldiers[turnOrder[slot][1]].offsetX - 20,
                    playerSoldiers[turnOrder[slot][1]].posY - height + playerSoldiers[turnOrder[slot][1]].offsetY, 0);
        }
        updateDamageOffset(slot, positive, 1);
    }

    /**
     * Enemy popup, placed 15 pixels left of and 25 pixels above the enemy. Losses use delNumImage,
     * or doubleImage when the hit was critical.
     */
    private void drawEnemyDamage(Graphics graphics, int index) {
        boolean positive = false;
        if (enemies[index].damage != 0) {
            Image digits;
            if (enemies[index].damage >= 0) {
                positive = true;
                digits = this.addNumImage;
            } else {
                digits = delNumImage;
                if (enemies[index].critical) {
                    digits = doubleImage;
                }
            }
            Drawing.drawNumber(graphics, digits, enemies[index].damage, enemies[index].x - 15 + enemies[index].offsetX,
                    enemies[index].y - 25 + enemies[index].offsetY, digits.getWidth() / 10, positive);
        } else {
            graphics.drawImage(missImage, enemies[index].x - 15 + enemies[index].offsetX,
                    enemies[index].y - 25 + enemies[index].offsetY, 0);
        }
        updateDamageOffset(index, positive, 2);
    }

    /**
     * Same as drawAmmoList, but counts come from the tank or member inventory, depending on the
     * actor's kind.
     */
    private void drawUsableList(Graphics graphics, int x, int y) {
        if (usableItems == null) {
            return;
        }
        int rowY = y;
        for (int row = itemScroll; row < itemScroll + visibleRows; row++) {
            if (row >= usableItems.length) {
                return;
            }
            if (row == itemCursor + itemScroll) {
                arrowSprite.drawAt(graphics, x - 5, rowY + 6);
                arrowSprite.advance();
                graphics.setColor(10825);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.smallFont.getHeight() + 4);
                graphics.setColor(3729946);
                if (GameView.smallFont.stringWidth(usableItems[row].description) < GameView.screenWidth) {
                    graphics.drawString(usableItems[row].description, GameView.screenWidth >> 1, 0, 17);
                } else {
                    graphics.drawString(usableItems[row].description, textScrollX, 3, 0);
                    if (textScrollX < -GameView.smallFont.stringWidth(usableItems[row].description)) {
                        textScrollX = (short)GameView.screenWidth;
                    } else {
                        textScrollX -= 2;
                    }
                }
            } else {
                graphics.setColor(16777215);
            }
            // Tank actors read counts from Avatar.tankItemCounts and members from
            // Avatar.itemCounts, both indexed by the stored inventory slot.
            switch (turnOrder[actorIndex][0]) {
                case 0:
                    graphics.drawString(usableItems[row].name + "X " + Avatar.tankItemCounts[usableSlots[row]], x + 13, rowY, 0);
                    break;
                case 1:
                    graphics.drawString(usableItems[row].name + "X " + Avatar.itemCounts[usableSlots[row]], x + 13, rowY, 0);
                    break;
                default:
                    break;
            }
            rowY += Fonts.smallFont.getHeight() + 2;
        }
    }

    /**
     * Victory panel. Its width fits the longest line plus a margin, at least 100; its height is
     * (font height + 3) per line plus 30, also at least 100. Example: 3 lines with a 12-pixel font
     * need 3 × 15 + 30 = 75, so the 100 minimum applies.
     */
    private void drawResultList(Graphics graphics) {
        int width = 100;
        int minHeight = 100;
        int lines = 0;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                width = Math.max(GameView.smallFont.stringWidth("获得 :" + messages[i] + "你好"), width);
                lines++;
            }
        }
        int height = Math.max((GameView.smallFont.getHeight() + 3) * lines + 30, minHeight);
        int left = GameView.screenWidth - width >> 1;
        int top = GameView.screenHeight - height >> 1;
        ShopMenu screen = BeginMidlet.shopScreen;
        ShopMenu.drawPanel(graphics, left, top, width, height, 1919086);
        graphics.setColor(3729433);
        top += 20;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null) {
                graphics.drawString("获得 :" + messages[i], left + width / 2, top, 17);
                top += Fonts.smallFont.getHeight() + 3;
            }
        }
    }

    /**
     * Enemy turn, one step per call: attackPhase 2 chooses the action, 1 animates it until done, 0
     * applies it and ends the turn.
     */
    private void updateEnemyAction() {
        switch (attackPhase) {
            case 0:
                resolveEnemyAttack();
                break;
            case 1:
                updateEnemyAttack();
                break;
            case 2:
                updateEnemyTurn();
                break;
            default:
                break;
        }
    }

    /**
     * While the enemy's attack runs, its sprite steps to the last frame and then back to action 0,
     * and each shot is moved, with the hit sprite advancing once per shot. When
     * isEnemyAttackRunning reports done, attackPhase 0 resolves the action on the next update.
     */
    private void updateAnimation() {
        if (isEnemyAttackRunning()) {
            if (unitSprites[enemies[actorIndex].spriteIndex].getFrame() < unitSprites[enemies[actorIndex].spriteIndex].getFrameCount() - 1) {
                unitSprites[enemies[actorIndex].spriteIndex].advance();
            } else {
                unitSprites[enemies[actorIndex].spriteIndex].setAction(0);
                unitSprites[enemies[actorIndex].spriteIndex].advance();
            }
            if (shotsLeft > 0) {
                for (int i = 0; i < activeShots; i++) {
                    updateShot(i, 0);
                    unitSprites[hitSpriteIndex].advance();
                }
            } else {
                unitSprites[hitSpriteIndex].advance();
            }
        } else {
            attackPhase = 0;
        }
    }

    /**
     * Sets drawing positions for the enemy's action. Hit sprites go 16 pixels left of and 20 above
     * the target. A melee enemy stands 55 pixels left of and 5 below it. The target's sprite
     * switches to its hit action: 5 for tanks, 3 for members. All-target skills fill targetXs and
     * targetYs per slot, and attackerX/attackerY end on the last living slot.
     */
    private void updateSelection() {
        int skill = enemies[actorIndex].skillIndex;
        if (skill >= 0) {
            if (enemies[actorIndex].skillTable[skill][3] == 0) {
                targetMode = 0;
                if (selectedTarget >= 0 && targetChoice == 1) {
                    int unused = 0;
                    switch (turnOrder[selectedTarget][0]) {
                        case 0: {
                            effectX = playerTanks[turnOrder[selectedTarget][1]].posX - 16;
                            effectY = playerTanks[turnOrder[selectedTarget][1]].posY - 20;
                            int sprite = playerTanks[turnOrder[selectedTarget][1]].spriteIndex;
                            attackerX = playerTanks[turnOrder[selectedTarget][1]].posX - 55;
                            attackerY = playerTanks[turnOrder[selectedTarget][1]].posY + 5;
                            unitSprites[sprite].setAction(5);
                            break;
                        }
                        case 1: {
                            effectX = playerSoldiers[turnOrder[selectedTarget][1]].posX - 16;
                            effectY = playerSoldiers[turnOrder[selectedTarget][1]].posY - 20;
                            int sprite = playerSoldiers[turnOrder[selectedTarget][1]].spriteIndex;
                            attackerX = playerSoldiers[turnOrder[selectedTarget][1]].posX - 55;
                            attackerY = playerSoldiers[turnOrder[selectedTarget][1]].posY + 5;
                            unitSprites[sprite].setAction(3);
                            break;
                        }
                        default:
                            break;
                    }
                    unitSprites[hitSpriteIndex].setAction(0);
                    unitSprites[hitSpriteIndex].setFrame(0);
                } else if (selectedTarget >= 0 && targetChoice == 0) {
                    effectX = enemies[selectedTarget].x - 16;
                    effectY = enemies[selectedTarget].y - 20;
                }
            } else if (enemies[actorIndex].skillTable[skill][3] == 1 && targetChoice == 1) {
                targetXs = new int[turnOrder.length];
                targetYs = new int[turnOrder.length];
                targetMode = 1;
                for (int i = 0; i < turnOrder.length; i++) {
                    int unused = 0;
                    switch (turnOrder[i][0]) {
                        case 0:
                            if (!playerTanks[turnOrder[i][1]].dead) {
                                targetXs[i] = playerTanks[turnOrder[i][1]].posX - 16;
                                targetYs[i] = playerTanks[turnOrder[i][1]].posY - 20;
                                int sprite = playerTanks[turnOrder[i][1]].spriteIndex;
                                attackerX = playerTanks[turnOrder[i][1]].posX - 55;
                                attackerY = playerTanks[turnOrder[i][1]].posY + 5;
                                unitSprites[sprite].setAction(5);
                            }
                            break;
                        case 1:
                            if (!playerSoldiers[turnOrder[i][1]].dead) {
                                targetXs[i] = playerSoldiers[turnOrder[i][1]].posX - 16;
                                targetYs[i] = playerSoldiers[turnOrder[i][1]].posY - 20;
                                int sprite = playerSoldiers[turnOrder[i][1]].spriteIndex;
                                attackerX = playerSoldiers[turnOrder[i][1]].posX - 55;
                                attackerY = playerSoldiers[turnOrder[i][1]].posY + 5;
                                unitSprites[sprite].setAction(3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                unitSprites[hitSpriteIndex].setAction(0);
                unitSprites[hitSpriteIndex].setFrame(0);
            } else if (enemies[actorIndex].skillTable[skill][3] == 1 && targetChoice == 0) {
                targetMode = 1;
                targetXs = new int[enemies.length];
                targetYs = new int[enemies.length];
                for (int i = 0; i < enemies.length; i++) {
                    if (!enemies[i].dead) {
                        targetXs[i] = enemies[i].x - 16;
                        targetYs[i] = enemies[i].y - 20;
                    }
                }
            }
        } else if (selectedTarget >= 0 && targetChoice == 1) {
            int unused = 0;
            targetMode = 0;
            switch (turnOrder[selectedTarget][0]) {
                case 0: {
                    effectX = playerTanks[turnOrder[selectedTarget][1]].posX - 16;
                    effectY = playerTanks[turnOrder[selectedTarget][1]].posY - 20;
                    int sprite = playerTanks[turnOrder[selectedTarget][1]].spriteIndex;
                    attackerX = playerTanks[turnOrder[selectedTarget][1]].posX - 55;
                    attackerY = playerTanks[turnOrder[selectedTarget][1]].posY + 5;
                    unitSprites[sprite].setAction(5);
                    break;
                }
                case 1: {
                    effectX = playerSoldiers[turnOrder[selectedTarget][1]].posX - 16;
                    effectY = playerSoldiers[turnOrder[selectedTarget][1]].posY - 20;
                    int sprite = playerSoldiers[turnOrder[selectedTarget][1]].spriteIndex;
                    attackerX = playerSoldiers[turnOrder[selectedTarget][1]].posX - 55;
                    attackerY = playerSoldiers[turnOrder[selectedTarget][1]].posY + 5;
                    unitSprites[sprite].setAction(3);
                    break;
                }
                default:
                    break;
            }
            unitSprites[hitSpriteIndex].setAction(0);
            unitSprites[hitSpriteIndex].setFrame(0);
        }
    }

    /**
     * Chooses the enemy's action. Skill column 2 picks the side (0 = party, otherwise heal an
     * ally), column 3 the shape, column 6 a delay and column 7 the number of shots. Shots are used
     * only when the count is above zero, the delay is 0 and there is a target.
     */
    private void updateEnemyTurn() {
        enemies[actorIndex].update();
        int skill = enemies[actorIndex].skillIndex;
        if (skill == -1) {
            chooseRandomTarget();
        } else if (enemies[actorIndex].skillTable[skill][3] == 0) {
            chooseRandomTarget();
        } else {
            targetChoice = 1;
            selectedTarget = 0;
        }
        if (skill >= 0) {
            // A column-2 value other than 0 means a heal: targetWeakestEnemy replaces the target
            // with the weakest living enemy.
            if (enemies[actorIndex].skillTable[skill][2] == 0) {
                updateSelection();
            } else {
                targetWeakestEnemy();
            }
            // The shot count is also passed as the effect number to startShotSequence, and
            // updateShot re-sends shotsLeft as that effect while targetSide is 0.
            int shots = enemies[actorIndex].skillTable[skill][7];
            int delay = enemies[actorIndex].skillTable[skill][6];
            if (shots > 0 && delay == 0 && selectedTarget >= 0) {
                shotsLeft = shots;
                if (enemies[actorIndex].skillTable[skill][2] == 0) {
                    targetSide = 0;
                } else {
                    targetSide = 1;
                }
                shotInFlight = true;
                animPos = 0;
                // Party-side volleys (targetSide 0) are forced to mode 1 inside startShotSequence,
                // while enemy-side ones need stageMode 1 set here.
                if (targetSide == 1) {
                    stageMode = 1;
                }
                startShotSequence(shotsLeft, -1, stageMode, true);
                unitSprites[enemies[actorIndex].spriteIndex].setAction(1);
            } else {
                updateSelection();
                unitSprites[enemies[actorIndex].spriteIndex].setAction(1);
                attackStep = 0;
                shotsLeft = -1;
            }
        } else {
            updateSelection();
            // Plain attacks without a skill play the enemy's last animation.
            unitSprites[enemies[actorIndex].spriteIndex].setAction(unitSprites[enemies[actorIndex].spriteIndex].getAnimCount() - 1);
            attackStep = 0;
            shotsLeft = -1;
        }
        // The animation starts on the next update.
        attackPhase = 1;
    }

    /**
     * Applies the enemy's action, then hiding ticks down on the members that were hit. Afterwards
     * the bar resets, victory is checked, and phase 4 shows the damage.
     */
    private void resolveEnemyAttack() {
        // When selectedTarget is -1 (no party target), the effect is skipped but the turn still
        // ends.
        if (selectedTarget >= 0) {
            switch (targetChoice) {
                case 0:
                    attackEnemies();
                    break;
                case 1: {
                    attackParty();
                    int unused = 0;
                    Target actor = enemies[actorIndex];
                    int skill = actor.skillIndex;
                    int allTargets;
                    // A single-target skill ticks hiding down only on the member it hit. Any other
                    // action, including a plain attack without a skill, ticks every member.
                    if (skill >= 0 && actor.skillTable[skill][3] == 0) {
                        allTargets = 0;
                    } else {
                        allTargets = 1;
                    }
                    if (allTargets != 0) {
                        for (int i = 0; i < turnOrder.length; i++) {
                            if (turnOrder[i][0] == 1) {
                                playerSoldiers[turnOrder[i][1]].tickHide();
                            }
                        }
                        break;
                    }
                    if (turnOrder[selectedTarget][0] == 1) {
                        playerSoldiers[turnOrder[selectedTarget][1]].tickHide();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // endTurn must run while phase is still 2, so the enemy's ticks are reset. checkVictory
        // may then replace phase 1 with 6, 7 or 8, and that value is what phase 4 returns to.
        endTurn();
        checkVictory();
        refreshUnitSprites();
        savedPhase = phase;
        phase = 4;
        menuMode = 0;
    }

    // the acting enemy hits other enemies (confused) or heals one of them
    private void attackEnemies() {
        targetsEnemies = true;
        int skill = enemies[actorIndex].skillIndex;
        if (skill != -1) {
            if (enemies[actorIndex].skillTable[skill][2] == 0) {
                switch (enemies[actorIndex].skillTable[skill][3]) {
                    case 0:
                        enemies[selectedTarget].applyHit(enemies[actorIndex].getAttack(), enemies[actorIndex].getAccuracy(), false);
                        break;
                    case 1:
                        // An all-target hit on enemies spares the attacker itself.
                        for (int i = 0; i < enemies.length; i++) {
                            if (!enemies[i].dead && i != actorIndex) {
                                enemies[i].applyHit(enemies[actorIndex].getAttack(), enemies[actorIndex].getAccuracy(), false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                menuMode = 1;
                // Heals a fifth of maximum hp; menuMode 1 makes drawActorPhase show the healed
                // enemy's number. Example: maxHp 150 heals 30.
                enemies[selectedTarget].heal(enemies[selectedTarget].maxHp * 20 / 100);
            }
        } else {
            enemies[selectedTarget].applyHit(enemies[actorIndex].getAttack(), enemies[actorIndex].getAccuracy(), false);
        }
    }

    /**
     * All-target skills hit every living slot; single-target skills and plain attacks hit only
     * selectedTarget. targetsEnemies false makes drawActorPhase show the party popups afterwards.
     */
    private void attackParty() {
        targetsEnemies = false;
        int skill = enemies[actorIndex].skillIndex;
        if (skill != -1 && enemies[actorIndex].skillTable[skill][3] != 0) {
            for (int i = 0; i < turnOrder.length; i++) {
                switch (turnOrder[i][0]) {
                    case 0:
                        if (!playerTanks[turnOrder[i][1]].dead) {
                            playerTanks[turnOrder[i][1]].receiveHit(enemies[actorIndex].getAttack(), enemies[actorIndex]);
                        }
                        break;
                    case 1:
                        if (!playerSoldiers[turnOrder[i][1]].dead) {
                            playerSoldiers[turnOrder[i][1]].takeHit(enemies[actorIndex].getAttack(), enemies[actorIndex]);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (turnOrder[selectedTarget][0]) {
                case 0:
                    playerTanks[turnOrder[selectedTarget][1]].receiveHit(enemies[actorIndex].getAttack(), enemies[actorIndex]);
                    break;
                case 1:
                    playerSoldiers[turnOrder[selectedTarget][1]].takeHit(enemies[actorIndex].getAttack(), enemies[actorIndex]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds up gold from every enemy (money times NoteMenu.moneyMultiple), rolls their drops and
     * adds result lines. Both item databases are opened before the loop, in which
     * dropItemsFromEnemy loads item records, and closed afterwards.
     */
    private void collectBattleResults() {
        int exp = 0;
        int gold = 0;
        messages = new String[20];
        ItemData.openPersonItemDb();
        ItemData.openTankItemDb();
        for (int i = 0; i < enemies.length; i++) {
            gold += enemies[i].money * NoteMenu.moneyMultiple;
            exp += enemies[i].exp;
            dropItemsFromEnemy(enemies[i]);
        }
        // Money is capped at 9999999. If money was 9999990 and gold was 100, money becomes
        // 9999999 and the message reports 100 - 91 = 9.
        if (Avatar.money >= 9999999) {
            addMessage("金钱已达上限");
        } else {
            Avatar.money += gold;
            if (Avatar.money >= 9999999) {
                gold -= Avatar.money - 9999999;
                Avatar.money = 9999999;
            }
            addMessage("金钱: " + gold);
        }
        ItemData.closeDb(0);
        ItemData.closeDb(1);
    }

    /**
     * Record layout: columns 0 and 1 are skipped (loadEnemyLayout matches column 1 against the map
     * name), columns 2 to length - 2 are enemy ids, and the last column is the background id. Ids
     * of 0 or below are dropped. Example: [a, b, 3, 0, 5, 2] gives enemyIds [3, 5] and background
     * 2.
     */
    private void parseEnemyLayout(String[] record) {
        int[] ids = new int[record.length - 3];
        int count = 0;
        for (int i = 2; i < record.length - 1; i++) {
            ids[i - 2] = Integer.parseInt(record[i]);
            if (ids[i - 2] > 0) {
                count++;
            }
        }
        enemyIds = new int[count];
        int next = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] > 0) {
                enemyIds[next] = ids[i];
                next++;
            }
        }
        backgroundId = record[record.length - 1];
    }

    /**
     * Steps backwards, wrapping around, to the previous living enemy; in group mode it also skips
     * enemies in the cursor's group. If it comes back to targetIndex without a match, it returns
     * 0.
     */
    private int findPrevActiveEnemy() {
        int i = targetIndex - 1;
        if (i < 0) {
            i = enemies.length - 1;
        }
        switch (targetMode) {
            case 0:
                while (i != targetIndex) {
                    if (!enemies[i].dead) {
                        return i;
                    }
                    if (--i < 0) {
                        i = enemies.length - 1;
                    }
                }
                break;
            case 2:
                while (i != targetIndex) {
                    if (!enemies[i].dead && enemies[i].group != enemies[targetIndex].group) {
                        return i;
                    }
                    if (--i < 0) {
                        i = enemies.length - 1;
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Party version of findPrevActiveEnemy over turnOrder slots, with the same wrap-around and the
     * same fallback to 0.
     */
    private int findPrevActiveSlot() {
        int i = targetIndex - 1;
        if (i < 0) {
            i = turnOrder.length - 1;
        }
        while (i != targetIndex) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (!playerTanks[turnOrder[i][1]].dead) {
                        return i;
                    }
                    break;
                case 1:
                    if (!playerSoldiers[turnOrder[i][1]].dead) {
                        return i;
                    }
                    break;
                default:
                    break;
            }
            if (--i < 0) {
                i = turnOrder.length - 1;
            }
        }
        return 0;
    }

    /**
     * Returns the lowest living index on the side that targetsEnemies names, or 0 if none is
     * alive.
     */
    private int findFirstActiveTarget() {
        if (targetsEnemies) {
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].dead) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < turnOrder.length; i++) {
                switch (turnOrder[i][0]) {
                    case 0:
                        if (!playerTanks[turnOrder[i][1]].dead) {
                            return i;
                        }
                        break;
                    case 1:
                        if (!playerSoldiers[turnOrder[i][1]].dead) {
                            return i;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Each drop rolls 0..100 against its percentage: 30 means a roll of 0..30 succeeds. Id 0 or
     * below means no drop. Common drops load as kind 0 (person item) and rare drops as kind 2 (vehicle item).
     */
    private void dropItemsFromEnemy(Target enemy) {
        int itemId = enemy.dropItems[0];
        if (Drawing.random(0, 100) <= enemy.dropItems[1] && itemId > 0) {
            ItemData item = new ItemData(itemId);
            item.kind = 0;
            item.load();
            // Each successful drop goes into the inventory and adds a result line with the item's
            // name.
            Avatar.addItem(item);
            addMessage(item.name);
        }
        int rareId = enemy.rareDrops[0];
        if (Drawing.random(0, 100) <= enemy.rareDrops[1] && rareId > 0) {
            ItemData item = new ItemData(rareId);
            item.kind = 2;
            item.load();
            Avatar.addItem(item);
            addMessage(item.name);
        }
    }

    /**
     * Forward twin of findPrevActiveEnemy: steps with modulo wrap, applies the same group rule and
     * falls back to 0 the same way.
     */
    private int findNextActiveEnemy() {
        int i = (targetIndex + 1) % enemies.length;
        switch (targetMode) {
            case 0:
                for (; i != targetIndex; i++, i %= enemies.length) {
                    if (!enemies[i].dead) {
                        return i;
                    }
                }
                break;
            case 2:
                for (; i != targetIndex; i++, i %= enemies.length) {
                    if (!enemies[i].dead && enemies[i].group != enemies[targetIndex].group) {
                        return i;
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Forward search over party slots with the same wrap-around and fallback as
     * findNextActiveEnemy.
     */
    private int findNextActiveSlot() {
        int i = targetIndex + 1;
        if (i >= turnOrder.length) {
            i = 0;
        }
        for (; i != targetIndex; i++, i %= turnOrder.length) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (!playerTanks[turnOrder[i][1]].dead) {
                        return i;
                    }
                    break;
                case 1:
                    if (!playerSoldiers[turnOrder[i][1]].dead) {
                        return i;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Random living slot other than `exclude`. Hidden members cannot be picked. The
     * hasOtherTarget check first makes sure such a slot exists, so the retry loop ends.
     */
    private int pickRandomTarget(int exclude) {
        if (!hasOtherTarget(exclude)) {
            return -1;
        }
        int unused = 0;
        int searching = 1;
        while (searching != 0) {
            // Slots are drawn with replacement until one passes. Tanks are never blocked by
            // hiding.
            int pick = Drawing.random(0, turnOrder.length - 1);
            switch (turnOrder[pick][0]) {
                case 0:
                    if (!playerTanks[turnOrder[pick][1]].dead && exclude != pick) {
                        return pick;
                    }
                    continue;
                case 1:
                    if (!playerSoldiers[turnOrder[pick][1]].dead && !playerSoldiers[turnOrder[pick][1]].hidden && exclude != pick) {
                        return pick;
                    }
                    continue;
                default:
                    continue;
            }
        }
        return -1;
    }

    /**
     * Starts an attack with currentWeapon. The launcher path lets placeAttacker choose the sprite
     * and position; other weapons use their own sprite. The weapon's target modes (column 4 for
     * tanks, 3 for members) set the target shape. With several candidates the cursor opens;
     * otherwise the animation starts at once. Either way, targetIndex is then set to the first
     * living enemy, which is the target a lone enemy needs.
     */
    private void startWeaponAttack() {
        targetsEnemies = true;
        if (actorKind == 0 && fireMode == 2) {
            placeAttacker();
        } else {
            spriteSlot = currentWeapon.spriteIndex;
        }
        int[] modes = currentWeapon.getTargetModes();
        int kind = turnOrder[actorIndex][0];
        switch (kind) {
            case 0:
                targetMode = modes[4];
                break;
            case 1:
                targetMode = modes[3];
                break;
            default:
                break;
        }
        if (targetMode != 1 && !hasSingleTarget()) {
            if (targetMode == 0) {
                sceneState = 3;
            } else if (targetMode == 2) {
                sceneState = 3;
            }
        } else {
            startAttackAnimation();
        }
        targetIndex = findFirstActiveTarget();
        menuMode = 0;
        switch (kind) {
            case 0:
                unitSprites[spriteSlot].setAction(0);
                break;
            case 1:
                unitSprites[spriteSlot].setAction(1);
                break;
            default:
                break;
        }
        unitSprites[spriteSlot].setFrame(0);
    }

    /**
     * Moves to sceneState 4 and puts the actor's sprite into its attack action (attackType). For a
     * member using an item, effects 17 and 18 play in place on the party side and all others go to
     * the enemy side; an item use also clones the member's sprite as the timing sprite with action
     * 2. Finally the timing sprite is rewound and shotInFlight is set.
     */
    private final void startAttackAnimation() {
        sceneState = 4;
        int actorSprite = 0;
        switch (phase) {
            case 3:
                switch (turnOrder[actorIndex][0]) {
                    case 0:
                        actorSprite = playerTanks[turnOrder[actorIndex][1]].spriteIndex;
                        attackActive = true;
                        showAttack = true;
                        unitSprites[spriteSlot].setAction(0);
                        break;
                    case 1:
                        actorSprite = playerSoldiers[turnOrder[actorIndex][1]].spriteIndex;
                        attackActive = true;
                        showAttack = true;
                        if (menuIndex != 0) {
                            if (memberEffect != 18 && memberEffect != 17) {
                                stageMode = 0;
                                targetSide = 1;
                            } else {
                                stageMode = 1;
                                targetSide = 0;
                            }
                            if (menuMode == 4) {
                                spriteSlot = addSprite(new Sprite(unitSprites[actorSprite]));
                                unitSprites[spriteSlot].setAction(2);
                                break;
                            }
                            unitSprites[spriteSlot].setAction(attackType);
                        }
                        break;
                    default:
                        break;
                }
                unitSprites[actorSprite].setAction(attackType);
                break;
            default:
                break;
        }
        unitSprites[spriteSlot].setFrame(0);
        unitSprites[spriteSlot].setVisible(true);
        shakeOffset = 0;
        shotInFlight = true;
    }

    /**
     * Revives every party unit of this battle (the note screen's "revive all"); the fight goes on.
     */
    public void resetTanks() {
        for (int i = 0; i < turnOrder.length; i++) {
            if (turnOrder[i][0] == 0) {
                playerTanks[turnOrder[i][1]].revive();
            } else {
                playerSoldiers[turnOrder[i][1]].revive();
            }
        }
        refreshUnitSprites();
    }

    /**
     * Back on the map: members get their walking sprites again, then the battle is released.
     */
    public void restoreAfterBattle() {
        restoreSoldierSprites();
        releaseResources();
    }

    /**
     * Clears the per-battle counters before loading. loadStage 0 makes update and paint run the
     * step-by-step loader first. The sprite counters must be 0, because loading refills
     * unitSprites and shotSprites from index 0.
     */
    public void resetBattle() {
        active = true;
        frameCounter = 0;
        loadStage = 0;
        showHud = true;
        messageCount = 0;
        loadStep = 0;
        spriteTotal = 0;
        sceneState = 0;
        phase = 1;
        enemyCount = 0;
        spriteCount = 0;
        shotSpriteCount = 0;
        menuIndex = 0;
        weaponSlot = 0;
        itemCursor = 0;
        targetIndex = 0;
    }

    /**
     * Collects the tank inventory's kind-2 items of category 4 as launcher ammo. With none, a
     * popup appears and the menu does not open.
     */
    private void loadMissileItems() {
        itemList = null;
        itemSlots = null;
        Item[] items = Avatar.tankItems;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].kind == 2 && ((ItemData) items[i]).type == 4) {
                addItem((ItemData) items[i], i);
            }
        }
        if (itemList != null) {
            // Rows that fit below the background: (screen height - background height - 12) / (font
            // height + 2). Example: 320 - 240 - 12 = 68, and 68 / 16 gives 4 rows.
            visibleRows = (GameView.screenHeight - backgroundImage.getHeight() - 12) / (Fonts.smallFont.getHeight() + 2);
        }
        if (itemList == null) {
            popupTimer = 8;
            popupText = "没有弹药";
            return;
        }
        itemCursor = 0;
        itemScroll = 0;
        sceneState = 6;
    }

    /**
     * Builds the enemy side. It reads the id list, counts living party units, chooses how many
     * enemies appear and their fixed spots, then creates each enemy with its sprite. beginLoad and
     * endLoad bracket the Target constructors.
     */
    private void loadEnemyGroup() throws IOException {
        loadEnemyLayout(layoutId);
        Target.beginLoad();
        int alive = 0;
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (!playerTanks[turnOrder[i][1]].dead) {
                        alive++;
                    }
                    break;
                case 1:
                    if (!playerSoldiers[turnOrder[i][1]].dead) {
                        alive++;
                    }
                    break;
                default:
                    break;
            }
        }
        // With randomLayout, the count depends on the living party. Example: three living units
        // draw the count from random(1, 4).
        int count = randomLayout ? Drawing.random(1, alive + 1) : enemyIds.length;
        switch (count) {
            case 1:
                enemyXs = new int[]{48};
                enemyYs = new int[]{180};
                break;
            case 2:
                enemyXs = new int[]{45, 40};
                enemyYs = new int[]{160, 200};
                break;
            case 3:
                enemyXs = new int[]{37, 53, 36};
                enemyYs = new int[]{160, 190, 230};
                break;
            case 4:
                enemyXs = new int[]{37, 44, 48, 36};
                enemyYs = new int[]{135, 165, 200, 237};
                break;
            default:
                break;
        }
        int unused = 0;
        for (int i = 0; i < count; i++) {
            // Random picks may repeat an id.
            int pick = randomLayout ? Drawing.random(0, enemyIds.length - 1) : i;
            Target enemy = new Target(enemyIds[pick]);
            enemy.spriteIndex = addSprite(SpriteLoader.loadSprite("/battle/enemy" + enemy.spriteFile, "/battle/enemy" + enemy.imageFile));
            // addEnemy stores this same object, so setting the position afterwards still takes
            // effect.
            addEnemy(enemy);
            enemy.x = enemyXs[i];
            enemy.y = enemyYs[i];
        }
        Target.endLoad();
    }

    private void loadBattleSprites() {
        String[] weaponSprites = {"/zhupao", "/fupao", "/daodanfashe"};
        int[] weaponSpriteIds = new int[4];
        turnOrder = new int[MapScene.teamSlots.length][2];
        short count = 0;
        // Tanks join only when they have a driver; members always join. The rows are the
        // MapScene.teamSlots arrays themselves, so later changes to a row through MapScene show up
        // here.
        for (short i = 0; i < MapScene.teamSlots.length; i++) {
            switch (MapScene.teamSlots[i][0]) {
                case 0:
                    if (MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() != -1) {
                        turnOrder[count] = MapScene.teamSlots[i];
                        count++;
                    }
                    break;
                case 1:
                    turnOrder[count] = MapScene.teamSlots[i];
                    count++;
                    break;
                default:
                    break;
            }
        }
        // Trims the array to the number of units that joined, so every later loop over turnOrder
        // sees only real slots.
        int[][] trimmed = new int[count][2];
        System.arraycopy(turnOrder, 0, trimmed, 0, count);
        turnOrder = trimmed;
        playerSoldiers = MapScene.soldiers;
        playerTanks = MapScene.tanks;
        int unused = 0;
        // One sprite per weapon slot; a tank's weapon in slot j uses weaponSpriteIds[j], and index
        // 2 is kept as the launcher sprite.
        for (int i = 0; i < weaponSprites.length; i++) {
            weaponSpriteIds[i] = addSprite(SpriteLoader.loadSprite("/battle/role" + weaponSprites[i] + ".sprite",
                    "/battle/role" + weaponSprites[i] + ".png"));
        }
        launcherSpriteIndex = weaponSpriteIds[2];
        hitSpriteIndex = addSprite(SpriteLoader.loadSprite("/battle/role/aida.sprite", "/battle/role/aida.png"));
        for (int i = 0; playerTanks != null && i < playerTanks.length; i++) {
            Sprite sprite = SpriteLoader.loadSprite(Actor.tankBattleSprites[playerTanks[i].typeIndex], Actor.tankBattleImages[playerTanks[i].typeIndex]);
            playerTanks[i].spriteIndex = addSprite(sprite);
            playerTanks[i].targeted = false;
            playerTanks[i].lastDamage = 0;
            BattleEffect[] weapons = playerTanks[i].getWeapons();
            for (int j = 0; j < weapons.length && j < weaponSpriteIds.length; j++) {
                if (weapons[j] != null) {
                    weapons[j].spriteIndex = weaponSpriteIds[j];
                }
            }
        }
        for (int i = 0; i < playerSoldiers.length; i++) {
            Sprite sprite = SpriteLoader.loadSprite(Actor.soldierBattleSprites[playerSoldiers[i].typeIndex], Actor.soldierBattleImages[playerSoldiers[i].typeIndex]);
            playerSoldiers[i].spriteIndex = addSprite(sprite);
            playerSoldiers[i].targeted = false;
            playerSoldiers[i].lastDamage = 0;
            BattleEffect[] slots = playerSoldiers[i].getWeapons();
            // A member's weapon animation plays on its own copy of the member sprite, so it runs
            // separately from the unit sprite.
            if (slots[0] != null) {
                Sprite copy = new Sprite(sprite);
                slots[0].spriteIndex = addSprite(copy);
            }
        }
        // Party units take the slotXs/slotYs spots in turnOrder order.
        byte slot = 0;
        for (int i = 0; i < turnOrder.length; i++) {
            int unit = turnOrder[i][1];
            switch (turnOrder[i][0]) {
                case 0:
                    if (playerTanks[unit].getDriverIndex() == -1) {
                        continue;
                    }
                    playerTanks[unit].posX = slotXs[slot];
                    playerTanks[unit].posY = slotYs[slot];
                    break;
                case 1:
                    playerSoldiers[unit].posX = slotXs[slot];
                    playerSoldiers[unit].posY = slotYs[slot];
                    break;
                default:
                    break;
            }
            slot++;
        }
        this.startIndex = 0;
        activeShots = 0;
        multiShot = false;
        stepLimit = 0;
        yLimit = 0;
        holdFrames = 1;
        // The per-shot arrays are allocated only once and kept across battles.
        if (shotState == null) {
            shotState = new int[maxShotSlots];
        }
        if (shotTargetX == null) {
            shotTargetX = new int[maxShotSlots];
        }
        if (shotTargetY == null) {
            shotTargetY = new int[maxShotSlots];
        }
        if (shotOffsetY == null) {
            shotOffsetY = new int[maxShotSlots];
        }
        if (shotOffsetX == null) {
            shotOffsetX = new int[maxShotSlots];
        }
        if (shotHits == null) {
            shotHits = new int[maxShotSlots];
        }
        if (shotCycles == null) {
            shotCycles = new int[maxShotSlots];
        }
        shotInFlight = false;
        flatShot = false;
        shaking = false;
        hitPending = false;
        memberEffect = 0;
        tankEffect = 0;
        dirX = -1;
        dirY = 1;
        // Six shot sprites are loaded, hidden and set to impact state with zero hits.
        // shotSprites[i] is the sprite just added, because shotSpriteCount starts at 0.
        for (int i = this.startIndex; i < maxShotSlots; i++) {
            tankSkillIndex = addShotSprite(SpriteLoader.loadSprite("/battle/role/tankSkill.sprite", "/battle/role/tankSkill.png"));
            shotSprites[i].setVisible(false);
            shotHits[i] = 0;
            shotCycles[i] = 0;
            shotState[i] = 1;
        }
        // Shared death-effect sprite that drawEnemies copies for each dying enemy.
        skillSpriteIndex = addSprite(SpriteLoader.loadSprite("/battle/role/tankSkill.sprite", "/battle/role/tankSkill.png"));
    }

    /**
     * Tanks can use kind-2 items except launcher ammo (category 4). Members can use
     * kind-0 items except category 5.
     */
    private void loadUsableItems() {
        usableItems = null;
        usableSlots = null;
        switch (turnOrder[actorIndex][0]) {
            case 0: {
                Item[] items = Avatar.tankItems;
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null && items[i].kind == 2 && ((ItemData) items[i]).type != 4) {
                        addUsableItem((ItemData) items[i], i);
                    }
                }
                break;
            }
            case 1: {
                Item[] items = Avatar.items;
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null && items[i].kind == 0 && ((ItemData) items[i]).type != 5) {
                        addUsableItem((ItemData) items[i], i);
                    }
                }
                break;
            }
            default:
                break;
        }
        // With at least one entry, the list opens in state 2 at its top; otherwise a popup appears
        // and the menu stays open.
        if (usableItems != null) {
            visibleRows = (GameView.screenHeight - backgroundImage.getHeight() - 12) / (Fonts.smallFont.getHeight() + 2);
            sceneState = 2;
            itemCursor = 0;
            itemScroll = 0;
            return;
        }
        popupTimer = 8;
        popupText = "无可用道具";
    }

    /**
     * Also returns true for an empty array.
     */
    private boolean allEnemiesDead() {
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].dead) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the cursor has nothing to choose: in single mode at most one candidate is alive;
     * in group mode all living candidates share one group (an enemy group, or a unit kind on the
     * party side); all-target mode always qualifies. Example: living enemy groups [1, 1, 2] give
     * false in group mode, [1, 1] give true.
     */
    private boolean hasSingleTarget() {
        int alive = 0;
        if (targetsEnemies) {
            switch (targetMode) {
                case 0:
                    for (int i = 0; i < enemies.length; i++) {
                        if (!enemies[i].dead && ++alive >= 2) {
                            return false;
                        }
                    }
                    break;
                case 2: {
                    int group = -1;
                    for (int i = 0; i < enemies.length; i++) {
                        if (!enemies[i].dead) {
                            if (group == -1) {
                                group = enemies[i].group;
                            }
                            if (group != enemies[i].group) {
                                return false;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (targetMode) {
                case 0:
                    for (int i = 0; i < turnOrder.length; i++) {
                        switch (turnOrder[i][0]) {
                            case 0:
                                if (!playerTanks[turnOrder[i][1]].dead && ++alive >= 2) {
                                    return false;
                                }
                                break;
                            case 1:
                                if (!playerSoldiers[turnOrder[i][1]].dead && ++alive >= 2) {
                                    return false;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2: {
                    int kind = -1;
                    for (int i = 0; i < turnOrder.length; i++) {
                        switch (turnOrder[i][0]) {
                            case 0:
                                if (!playerTanks[turnOrder[i][1]].dead) {
                                    if (kind == -1) {
                                        kind = turnOrder[i][0];
                                    }
                                    if (kind != turnOrder[i][0]) {
                                        return false;
                                    }
                                }
                                break;
                            case 1:
                                if (!playerSoldiers[turnOrder[i][1]].dead) {
                                    if (kind == -1) {
                                        kind = turnOrder[i][0];
                                    }
                                    if (kind != turnOrder[i][0]) {
                                        return false;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Members who are hidden are not counted as targets.
     */
    private boolean hasOtherTarget(int exclude) {
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (!playerTanks[turnOrder[i][1]].dead && i != exclude) {
                        return true;
                    }
                    break;
                case 1:
                    if (!playerSoldiers[turnOrder[i][1]].dead && !playerSoldiers[turnOrder[i][1]].hidden && i != exclude) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Status 5 on the actor blocks menu input in tickWait.
     */
    private boolean canActorAct() {
        switch (turnOrder[actorIndex][0]) {
            case 0:
                if (playerTanks[turnOrder[actorIndex][1]].hasStatus(5)) {
                    return false;
                }
                break;
            case 1:
                if (playerSoldiers[turnOrder[actorIndex][1]].hasStatus(5)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Skilled actions keep running while shots remain in flight; plain attacks run until the hit
     * sprite reaches its last frame. Reporting done also returns the enemy's sprite to action 0.
     */
    private boolean isEnemyAttackRunning() {
        if (enemies[actorIndex].skillIndex >= 0) {
            if (shotsLeft > 0 && shotInFlight) {
                return true;
            }
        } else if (unitSprites[hitSpriteIndex].getFrame() < unitSprites[hitSpriteIndex].getFrameCount() - 1) {
            return true;
        }
        unitSprites[enemies[actorIndex].spriteIndex].setAction(0);
        unitSprites[enemies[actorIndex].spriteIndex].advance();
        return false;
    }

    /**
     * With dismountAllowed, a destroyed tank's driver is put back on foot in place of the tank; the
     * tank's sprite slot is reused for the member. The battle is lost only when every slot is
     * down.
     */
    private boolean checkBattleEnd() {
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0: {
                    if (playerTanks[turnOrder[i][1]].getDriverIndex() == -1 || !playerTanks[turnOrder[i][1]].dead || !dismountAllowed) {
                        break;
                    }
                    int unused = 0;
                    int tank = turnOrder[i][1];
                    int sprite = playerTanks[tank].spriteIndex;
                    // linkTankToSoldier reports whether the driver left the tank. The slot row is
                    // then reloaded from MapScene.teamSlots, and the tank's sprite index is reused
                    // for the member's battle sprite.
                    boolean left = MapScene.linkTankToSoldier(tank, playerTanks[tank].getDriverIndex(), i);
                    turnOrder[i] = MapScene.teamSlots[i];
                    if (left) {
                        unitSprites[sprite].dispose();
                        unitSprites[sprite] = null;
                        int member = turnOrder[i][1];
                        Sprite memberSprite = SpriteLoader.loadSprite(Actor.soldierBattleSprites[this.playerSoldiers[member].typeIndex],
                                Actor.soldierBattleImages[this.playerSoldiers[member].typeIndex]);
                        unitSprites[sprite] = memberSprite;
                        this.playerSoldiers[member].spriteIndex = sprite;
                        actorKind = 1;
                        menuIndex = 0;
                        popupTimer = 8;
                        popupText = "战车已损坏";
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Any living unit means the battle goes on.
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0:
                    if (!playerTanks[turnOrder[i][1]].dead) {
                        return false;
                    }
                    break;
                case 1:
                    if (!this.playerSoldiers[turnOrder[i][1]].dead) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * True for the acting slot while its attack animation plays; drawUnits hides that slot's
     * status then.
     */
    private boolean isAttacking(int slot) {
        if (phase == 3 && sceneState == 4 && actorIndex == slot) {
            return true;
        }
        return false;
    }

    /**
     * Passing -1 as the excluded slot excludes no slot.
     */
    private void chooseRandomTarget() {
        targetChoice = 1;
        selectedTarget = pickRandomTarget(-1);
    }

    /**
     * Victory is checked first, so a turn that kills both the last enemy and the last party unit
     * counts as a win. A loss goes to phase 8 (the note-screen event) when smsEnabled is set,
     * otherwise to the lost screen.
     */
    private void checkVictory() {
        if (allEnemiesDead()) {
            phase = 6;
            collectBattleResults();
            return;
        }
        if (checkBattleEnd()) {
            if (smsEnabled) {
                phase = 8;
            } else {
                phase = 7;
            }
        }
    }

    /**
     * Clears battle statuses and returns sprites to action 0. It also clears every tank in
     * MapScene.tanks, including driverless tanks that never joined, because playerTanks is that
     * same array.
     */
    public void restoreUnits() {
        for (int i = 0; i < turnOrder.length; i++) {
            switch (turnOrder[i][0]) {
                case 0:
                    playerTanks[turnOrder[i][1]].clearStatus();
                    unitSprites[playerTanks[turnOrder[i][1]].spriteIndex].setAction(0);
                    break;
                case 1:
                    playerSoldiers[turnOrder[i][1]].clearStatus();
                    playerSoldiers[turnOrder[i][1]].resetPose();
                    unitSprites[playerSoldiers[turnOrder[i][1]].spriteIndex].setAction(0);
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; MapScene.tanks != null && i < MapScene.tanks.length; i++) {
            playerTanks[i].clearStatus();
        }
        MapScene.refreshNpcArray();
    }

    /**
     * Shows damage the actor took from start-of-turn effects: phase 4 starts the number at offset
     * 0 and later returns to phase 3, or to 1 if the turn was lost.
     */
    private void checkActorDamage() {
        targetsEnemies = false;
        switch (turnOrder[actorIndex][0]) {
            case 0:
                if (playerTanks[turnOrder[actorIndex][1]].lastDamage != 0) {
                    savedPhase = phase;
                    phase = 4;
                    playerTanks[turnOrder[actorIndex][1]].offsetY = 0;
                }
                break;
            case 1:
                if (playerSoldiers[turnOrder[actorIndex][1]].lastDamage != 0) {
                    savedPhase = phase;
                    phase = 4;
                    playerSoldiers[turnOrder[actorIndex][1]].offsetY = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key handling outside update. Nothing happens while pressedKeys is 0 or 1, and a showing
     * popup blocks all input.
     */
    public void tickWait() {
        if (KeyState.pressedKeys != 0 && KeyState.pressedKeys != 1) {
            if (popupTimer > 0) {
                return;
            }
            switch (phase) {
                case 3:
                    if (canActorAct()) {
                        handleSceneInput();
                    }
                    break;
                case 6:
                    // The key that leaves is used up, so it does not also close what the map
                    // shows next.
                    KeyState.resetPressed();
                    leaveBattle();
                    break;
                case 7:
                    KeyState.resetPressed();
                    exitToMap();
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Layout 0 looks up the current map's name in the layout database, which is opened once and
     * kept. If the name is not found, enemyIds is left unchanged. Any other layout uses
     * defaultEnemyIds, less its empty positions (ids of 0 or below).
     */
    private void loadEnemyLayout(int layout) throws IOException {
        if (layout == 0) {
            if (enemyLayoutDb == null) {
                enemyLayoutDb = DataFile.open("/data/EnemyLayout.db");
            }
            String[] names = (String[]) enemyLayoutDb.getColumn(1);
            for (int i = 0; i < names.length; i++) {
                MapScene scene = BeginMidlet.mapScreen;
                if (MapScene.map.name.equals(names[i])) {
                    parseEnemyLayout(enemyLayoutDb.getRecord(i));
                    return;
                }
            }
            return;
        }
        // Example: defaultEnemyIds {1, 2, -1, 1} gives enemyIds {1, 2, 1}.
        enemyIds = new int[defaultEnemyIds.length];
        int count = 0;
        for (int i = 0; i < defaultEnemyIds.length; i++) {
            if (defaultEnemyIds[i] > 0) {
                enemyIds[count++] = defaultEnemyIds[i];
            }
        }
        int[] ids = enemyIds;
        enemyIds = new int[count];
        System.arraycopy(ids, 0, enemyIds, 0, count);
    }

    /**
     * Loading runs one step per call until loadStage becomes 1; after that the phase picks the
     * logic. Phases 4, 6 and 7 have no logic here; paint and tickWait drive them.
     */
    public final void update() {
        if (loadStage == 0) {
            loadImages();
            return;
        }
        switch (phase) {
            case 1:
                tickTurnBars();
                break;
            case 2:
                updateEnemyAction();
                break;
            case 3:
                updateAttack();
                break;
            case 8:
                active = false;
                visible = false;
                // Sent once: the note screen's answer sets the next phase (1, 3 or 7).
                phase = 0;
                if (exitRequested) {
                    BeginMidlet.getInstance().handleEvent(1901, 1601, 1, null);
                    break;
                }
                BeginMidlet.getInstance().handleEvent(1901, 1601, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * Loads in steps, one per call: images (0), party and weapon sprites (1), enemies and
     * background (2), turn counters (3), portraits (4), menu sprites (5). Steps 6 to 9 do nothing,
     * and step 10 finishes. Step 1 must come before steps 2 to 4, which read turnOrder. An
     * exception skips the increment, so the failed step runs again on the next call.
     */
    public void loadImages() {
        try {
            if (this.loadStep == 0) {
                this.delNumImage = SpriteLoader.loadImage(this.delNumImage, "/battle/ui/delnum.png");
                this.doubleImage = SpriteLoader.loadImage(this.doubleImage, "/battle/ui/double.png");
                this.addNumImage = SpriteLoader.loadImage(this.addNumImage, "/battle/ui/addnum.png");
                ShopMenu.panelTile = SpriteLoader.loadImage(ShopMenu.panelTile, "/ui/mainBlock2.png");
                this.headImage = SpriteLoader.loadImage(this.headImage, "/battle/ui/head.png");
                this.missImage = SpriteLoader.loadImage(this.missImage, "/battle/ui/miss.png");
            } else if (this.loadStep == 1) {
                this.loadBattleSprites();
            } else if (this.loadStep == 2) {
                this.loadEnemyGroup();
                this.backgroundImage = SpriteLoader.loadImage(this.backgroundImage, "/battle/ui/bg" + backgroundId + ".png");
                ShopMenu.statusImage = SpriteLoader.loadImage(ShopMenu.statusImage, "/ui/status.png");
                ShopMenu.strengthImage = SpriteLoader.loadImage(ShopMenu.strengthImage, "/ui/strength.png");
                this.panelImage = SpriteLoader.loadImage(this.panelImage, "/battle/ui/sxPanel.png");
                ShopMenu.spImage = SpriteLoader.loadImage(ShopMenu.spImage, "/ui/SP.png");
            } else if (this.loadStep == 3) {
                this.playerTicks = new int[this.turnOrder.length];
                this.playerBars = new int[this.turnOrder.length];
            } else if (this.loadStep == 4) {
                this.heroImages = new Image[this.turnOrder.length];
                for (int i = 0; i < this.heroImages.length; i++) {
                    this.heroImages[i] = SpriteLoader.loadImage(this.heroImages[i], "/battle/ui/zhujue" + i + ".png");
                }
                this.emptySlotImage = SpriteLoader.loadImage(this.emptySlotImage, "/battle/ui/wuren.png");
            } else if (this.loadStep == 5) {
                // The menu and focus sprites survive releaseResources. jiuSprite and the arrow are
                // disposed there and set to null, so they load again for each battle.
                if (this.battleMenuSprite == null) {
                    this.battleMenuSprite = SpriteLoader.loadSprite("/battle/ui/battleMenu.sprite", "/battle/ui/battleMenu.png");
                }
                if (this.focusSprite == null) {
                    this.focusSprite = SpriteLoader.loadSprite("/battle/ui/focusImg.sprite", "/battle/ui/focusImg.png");
                }
                if (this.jiuSprite == null) {
                    this.jiuSprite = SpriteLoader.loadSprite("/battle/ui/jiu.sprite", "/battle/ui/jiu.png");
                }
                this.arrowSprite = SpriteLoader.loadSprite("/battle/ui/jiantou.sprite", "/battle/ui/jiantou.png");
            } else if (this.loadStep == 10) {
                this.loadStage = 1;
            }
            ++this.loadStep;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same event as leaveBattle. Escape sends it with argument 1 instead of 0.
     */
    private void exitToMap() {
        BeginMidlet.getInstance().handleEvent(1201, 0, 0, null);
    }

    /**
     * Runs the chosen command. Tank entries check the weapon slot (and main-gun ammo) and show a
     * popup when something is missing; otherwise they set the weapon, effect, attack action and
     * start point, then start the attack or open a list. On-foot entries attack, roll an escape,
     * open items or board. Entry 5 is handled after either menu.
     */
    private void handleMenuConfirm() {
        if (actorKind == 0) {
            int unused = 0;
            int tank = turnOrder[actorIndex][1];
            BattleEffect[] weapons = playerTanks[tank].getWeapons();
            switch (menuIndex) {
                case 0:
                    if (weapons[0] == null) {
                        popupTimer = 8;
                        popupText = "无主炮";
                        return;
                    }
                    if (playerTanks[turnOrder[actorIndex][1]].getWeapons()[0].getStats()[1] <= 0) {
                        popupTimer = 8;
                        popupText = "没有弹药";
                        return;
                    }
                    currentWeapon = weapons[0];
                    // The main gun always fires effect 2: three impacts jittered by up to 5
                    // pixels.
                    currentWeapon.setEffectValue(2);
                    tankEffect = currentWeapon.getEffectValue();
                    weaponSlot = 0;
                    attackType = 1;
                    // The flash offset depends on the slot the tank stands in, matching slotXs and
                    // slotYs.
                    switch (actorIndex) {
                        case 0:
                            effectX = playerTanks[tank].posX - 28;
                            effectY = playerTanks[tank].posY - 12;
                            break;
                        case 1:
                            effectX = playerTanks[tank].posX - 26;
                            effectY = playerTanks[tank].posY - 2;
                            break;
                        case 2:
                            effectX = playerTanks[tank].posX - 20;
                            effectY = playerTanks[tank].posY + 2;
                            break;
                        default:
                            break;
                    }
                    fireMode = 0;
                    stageMode = 1;
                    startWeaponAttack();
                    break;
                case 1:
                    if (dismountAllowed) {
                        switchVehicle();
                        break;
                    }
                    popupTimer = 8;
                    popupText = "不可进行乘降";
                    break;
                case 2:
                    if (weapons[1] == null) {
                        popupTimer = 8;
                        popupText = "无副炮";
                        return;
                    }
                    currentWeapon = weapons[1];
                    tankEffect = currentWeapon.getEffectValue();
                    weaponSlot = 1;
                    attackType = 2;
                    switch (actorIndex) {
                        case 0:
                            effectX = playerTanks[tank].posX - 35;
                            effectY = playerTanks[tank].posY - 25;
                            break;
                        case 1:
                            effectX = playerTanks[tank].posX - 28;
                            effectY = playerTanks[tank].posY - 14;
                            break;
                        case 2:
                            effectX = playerTanks[tank].posX - 30;
                            effectY = playerTanks[tank].posY - 8;
                            break;
                        default:
                            break;
                    }
                    fireMode = 1;
                    stageMode = 1;
                    startWeaponAttack();
                    break;
                case 3:
                    if (weapons[2] == null) {
                        popupTimer = 8;
                        popupText = "无导弹发射架";
                        return;
                    }
                    currentWeapon = weapons[2];
                    tankEffect = currentWeapon.getEffectValue();
                    weaponSlot = 2;
                    attackType = 3;
                    // The launcher waits for an ammo choice; handleMissileMenuInput then sets its
                    // effect and starts the attack.
                    fireMode = 2;
                    stageMode = 0;
                    menuMode = 2;
                    loadMissileItems();
                    break;
                case 4:
                    loadUsableItems();
                    break;
                default:
                    break;
            }
        } else {
            BattleEffect[] slots = playerSoldiers[turnOrder[actorIndex][1]].getWeapons();
            effectX = playerSoldiers[turnOrder[actorIndex][1]].posX - 23;
            effectY = playerSoldiers[turnOrder[actorIndex][1]].posY - 7;
            switch (menuIndex) {
                case 0:
                    if (slots[0] == null) {
                        popupTimer = 8;
                        popupText = "没有装备武器";
                        return;
                    }
                    currentWeapon = slots[0];
                    weaponSlot = 0;
                    // startWeaponAttack runs before stageMode, memberEffect and targetSide are
                    // set. They are read only later, when updateShotEffect reaches frame 2 of the
                    // weapon sprite.
                    attackType = 1;
                    startWeaponAttack();
                    stageMode = 1;
                    memberEffect = 24;
                    targetSide = 1;
                    break;
                case 1:
                    if (escapeAllowed) {
                        // Escape succeeds when random(0, 100) is 50 or more; a failure ends the
                        // turn.
                        if (Drawing.random(0, 100) >= 50) {
                            BeginMidlet.getInstance().handleEvent(1201, 1, 0, null);
                            break;
                        }
                        popupTimer = 8;
                        popupText = "逃跑失败";
                        endTurn();
                        break;
                    }
                    popupTimer = 8;
                    popupText = "不可进行逃跑";
                    break;
                case 2:
                    attackType = 2;
                    loadUsableItems();
                    break;
                case 3:
                    switchVehicle();
                    break;
                default:
                    break;
            }
        }
        // Entry 5 is in neither switch. With smsEnabled it sets phase 8 together with
        // exitRequested, so update sends the event with argument 1.
        if (menuIndex == 5) {
            if (smsEnabled) {
                phase = 8;
                exitRequested = true;
            } else {
                popupTimer = 8;
                popupText = "该剧情不能使用究级功能";
            }
        }
    }

    /**
     * Cursor moves are handled first; then the confirm mask 131136 runs the entry under the cursor
     * in the same call.
     */
    private void handlePlayerInput() {
        switch (actorKind) {
            case 0:
                handleDirectionInput();
                break;
            case 1:
                handleSoldierMenuInput();
                break;
            default:
                break;
        }
        if (KeyState.consumePressed(131136)) {
            handleMenuConfirm();
        }
    }

    /**
     * Paints a black screen while loading. After that it draws the field (units and enemies), the
     * phase overlay, the status bar and, on top, any popup. frameCounter counts paints and drives
     * the shake parity.
     */
    public void paint(Graphics graphics) {
        if (loadStage == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            return;
        }
        frameCounter++;
        if (showHud) {
            drawBattleField(graphics);
        }
        switch (phase) {
            case 2:
                drawAttackPhase(graphics);
                break;
            case 3:
                drawCommandPhase(graphics);
                break;
            case 4:
                drawActorPhase(graphics);
                break;
            case 6:
                drawResultList(graphics);
                break;
            case 7:
                drawLostScreen(graphics);
                break;
            default:
                break;
        }
        if (showHud) {
            drawStatusBar(graphics);
        }
        if (popupTimer > 0) {
            drawPopup(graphics);
        }
    }

    /**
     * menuMode picks what the finished animation applies to enemies: weapons (0, 2), items (4) or
     * the bomb (5).
     */
    private void applyTargetsEffect() {
        switch (menuMode) {
            case 0:
            case 2:
                applyAttack();
                break;
            case 4:
                applyItemToEnemies();
                break;
            case 5:
                applyBombHit();
                break;
            default:
                break;
        }
    }

    // the bomb deals each living enemy its full hp plus its defense
    private void applyBombHit() {
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].dead) {
                // Example: hp 50 and defense 20 apply 70 at accuracy 0.
                enemies[i].applyHit(enemies[i].hp + enemies[i].defense, 0, false);
            }
        }
    }

    /**
     * Applies the actor's attack once its animation ends. Status 6 gives a coin flip that turns
     * the attack on a random ally; with no ally available it falls back to enemies. Launcher shots
     * use up the chosen ammo, and main-gun shots use one round. The target shape then decides
     * between single, all and group hits.
     */
    private void applyAttack() {
        int unused = 0;
        targetChoice = 0;
        switch (turnOrder[actorIndex][0]) {
            case 0:
                if (playerTanks[turnOrder[actorIndex][1]].hasStatus(6)) {
                    // Tanks flip with random(0, 10) % 2 and members with random(0, 100) % 2; even
                    // values keep the enemy side.
                    if (Drawing.random(0, 10) % 2 == 0) {
                        targetChoice = 0;
                    } else {
                        targetChoice = 1;
                    }
                }
                if (fireMode == 2) {
                    // Uses the launcher ammo entry at the list position from the tank inventory.
                    // The entry leaves the list when the use call returns false.
                    consumeItem(itemCursor + itemScroll, 0);
                    break;
                }
                if (fireMode == 0) {
                    int unusedAmmo = 0;
                    // Main-gun ammo is element 1 of the array getStats returns; it is lowered only
                    // while above 0.
                    if (playerTanks[turnOrder[actorIndex][1]].getWeapons()[0].getStats()[1] > 0) {
                        playerTanks[turnOrder[actorIndex][1]].getWeapons()[0].getStats()[1]--;
                    }
                }
                break;
            case 1:
                if (playerSoldiers[turnOrder[actorIndex][1]].hasStatus(6)) {
                    if (Drawing.random(0, 100) % 2 == 0) {
                        targetChoice = 0;
                        break;
                    }
                    targetChoice = 1;
                }
                break;
            default:
                break;
        }
        int ally = 0;
        if (targetChoice == 1) {
            ally = pickRandomTarget(actorIndex);
            if (ally == -1) {
                targetChoice = 0;
            }
        }
        switch (targetMode) {
            case 0:
                switch (targetChoice) {
                    case 0:
                        if (!enemies[targetIndex].dead) {
                            applyAttackToEnemy(turnOrder[actorIndex][0], turnOrder[actorIndex][1], enemies[targetIndex]);
                        }
                        break;
                    case 1:
                        applyAttackTo(turnOrder[actorIndex][0], turnOrder[actorIndex][1], turnOrder[ally][0], turnOrder[ally][1]);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (targetChoice) {
                    case 0:
                        for (int i = 0; i < enemies.length; i++) {
                            if (!enemies[i].dead) {
                                applyAttackToEnemy(turnOrder[actorIndex][0], turnOrder[actorIndex][1], enemies[i]);
                            }
                        }
                        break;
                    case 1:
                        // All-target hits on the party spare the actor; group hits on the party
                        // take only slots of the actor's own kind.
                        for (int i = 0; i < turnOrder.length; i++) {
                            if (i != actorIndex) {
                                applyAttackTo(turnOrder[actorIndex][0], turnOrder[actorIndex][1], turnOrder[i][0], turnOrder[i][1]);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (targetChoice) {
                    case 0: {
                        // Group mode hits every living enemy that shares the cursor enemy's group.
                        int group = enemies[targetIndex].group;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == group && !enemies[i].dead) {
                                applyAttackToEnemy(turnOrder[actorIndex][0], turnOrder[actorIndex][1], enemies[i]);
                            }
                        }
                        break;
                    }
                    case 1:
                        for (int i = 0; i < turnOrder.length; i++) {
                            if (i != actorIndex && turnOrder[actorIndex][0] == turnOrder[i][0]) {
                                applyAttackTo(turnOrder[actorIndex][0], turnOrder[actorIndex][1], turnOrder[i][0], turnOrder[i][1]);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called each update of a party attack. When the timing sprite is on its last frame and the
     * wobble has settled to 0, the effect is applied, the turn ends, sprites are refreshed,
     * victory is checked and phase 4 shows the numbers. Otherwise the shots keep moving.
     */
    private final void updateAttackAnimation() {
        if (unitSprites[spriteSlot].getFrame() >= unitSprites[spriteSlot].getFrameCount() - 1 && shakeOffset <= 0) {
            if (targetsEnemies) {
                applyTargetsEffect();
            } else {
                applyItemToParty();
            }
            // endTurn needs phase 3 to reset the actor's ticks, so it runs before checkVictory can
            // change phase.
            endTurn();
            refreshUnitSprites();
            checkVictory();
            savedPhase = phase;
            phase = 4;
        } else {
            updateShotEffectAll();
        }
    }

    /**
     * Runs start-of-turn effects for the actor; false means the turn is lost.
     */
    private boolean tickActorStatus() {
        switch (turnOrder[actorIndex][0]) {
            case 0:
                return playerTanks[turnOrder[actorIndex][1]].update();
            case 1:
                return playerSoldiers[turnOrder[actorIndex][1]].applyTurnEffects();
            default:
                return false;
        }
    }

    /**
     * Applies the selected item to the cursor enemy, to every living enemy, or to the cursor's
     * group, then uses one from the member inventory.
     */
    private void applyItemToEnemies() {
        switch (targetMode) {
            case 0:
                applyItemToEnemy(enemies[targetIndex]);
                break;
            case 1:
                for (int i = 0; i < enemies.length; i++) {
                    if (!enemies[i].dead) {
                        applyItemToEnemy(enemies[i]);
                    }
                }
                break;
            case 2: {
                int group = enemies[targetIndex].group;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i].group == group) {
                        applyItemToEnemy(enemies[i]);
                    }
                }
                break;
            }
            default:
                break;
        }
        consumeUsableItem(itemCursor + itemScroll, 1);
    }

    /**
     * A tank target receives the item through applyToTank and uses the tank inventory. Member
     * targets take type 0 and 1 items through applyEffect and type 3 items through applyStatus,
     * using the member inventory. Other types apply nothing and are not used up.
     */
    private void applyItemToParty() {
        switch (turnOrder[targetIndex][0]) {
            case 0:
                ItemData.applyToTank(playerTanks[turnOrder[targetIndex][1]], usableItems[itemCursor + itemScroll]);
                consumeUsableItem(itemCursor + itemScroll, 0);
                break;
            case 1:
                switch (usableItems[itemCursor + itemScroll].type) {
                    case 0:
                    case 1:
                        ItemData.applyEffect(playerSoldiers[turnOrder[targetIndex][1]], usableItems[itemCursor + itemScroll]);
                        consumeUsableItem(itemCursor + itemScroll, 1);
                        return;
                    case 3:
                        ItemData.applyStatus(playerSoldiers[turnOrder[targetIndex][1]], usableItems[itemCursor + itemScroll]);
                        consumeUsableItem(itemCursor + itemScroll, 1);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Drives the timing sprite of a party attack. On frame 2 for members, or frame 1 for tanks, it
     * launches the volley for memberEffect or tankEffect. At the last frame it adds 2 to
     * shakeOffset and returns the sprite to action 0; after that the sprite is hidden. While shots
     * fly each one is moved; when they are done the wobble resets.
     */
    private void updateShotEffect() {
        if (unitSprites[spriteSlot].getFrame() < unitSprites[spriteSlot].getFrameCount() - 1) {
            unitSprites[spriteSlot].advance();
            if (turnOrder[actorIndex][0] == 1 && unitSprites[spriteSlot].getFrame() == 2) {
                animPos = 0;
                startShotSequence(memberEffect, -1, stageMode, true);
                moveActive = true;
                drawShots = true;
                shotInFlight = true;
            } else if (turnOrder[actorIndex][0] == 0 && unitSprites[spriteSlot].getFrame() == 1) {
                // Tank volleys always use targetSide 1.
                targetSide = 1;
                moveActive = true;
                animPos = 0;
                startShotSequence(tankEffect, -1, stageMode, true);
                drawShots = true;
                shotInFlight = true;
            }
            if (unitSprites[spriteSlot].getFrame() == unitSprites[spriteSlot].getFrameCount() - 1) {
                // The 2 added here keeps updateAttackAnimation waiting until the volley code sets
                // shakeOffset back to 0.
                shakeOffset += 2;
                if (turnOrder[actorIndex][0] == 1) {
                    unitSprites[spriteSlot].setAction(0);
                    refreshUnitSprites();
                    moveActive = false;
                } else if (turnOrder[actorIndex][0] == 0) {
                    unitSprites[spriteSlot].setAction(0);
                }
            }
        } else {
            unitSprites[spriteSlot].setVisible(false);
        }
        if (shotInFlight && turnOrder[actorIndex][0] == 0) {
            if (memberEffect != 18 && tankEffect != 17 && hitPending) {
                if (frameCounter % 2 == 0) {
                    shakeOffset = 1;
                } else {
                    shakeOffset = 3;
                }
            }
            if (hitPending) {
                if (frameCounter % 2 == 0) {
                    shakeOffset = 1;
                } else {
                    shakeOffset = 3;
                }
            }
            for (int i = 0; i < activeShots; i++) {
                updateShot(i, 0);
            }
        } else if (!shotInFlight && moveActive && turnOrder[actorIndex][0] == 0) {
            shakeOffset = 0;
            showAttack = true;
            drawShots = false;
        }
        if (shotInFlight && turnOrder[actorIndex][0] == 1) {
            if (memberEffect != 18 && tankEffect != 17 && hitPending) {
                if (frameCounter % 2 == 0) {
                    shakeOffset = 1;
                } else {
                    shakeOffset = 3;
                }
            }
            for (int i = 0; i < activeShots; i++) {
                updateShot(i, 0);
            }
        } else if (!moveActive && turnOrder[actorIndex][0] == 1) {
            shakeOffset = 0;
            showAttack = false;
            drawShots = false;
        }
    }

    /**
     * Waits for attackActive, which startAttackAnimation and advanceUnitSprite set.
     */
    private void updateShotEffectAll() {
        if (!attackActive) {
            return;
        }
        updateShotEffect();
    }

    /**
     * Melee enemies go through advanceState, so they first step beside the target.
     */
    private void updateEnemyAttack() {
        if (enemies[actorIndex].isMelee()) {
            advanceState();
        } else {
            updateAnimation();
        }
    }

    /**
     * Uses one unit from the entry's inventory slot. A false result from the use call removes the
     * entry, so the list keeps matching the inventory.
     */
    private void consumeItem(int index, int kind) {
        boolean kept = false;
        switch (kind) {
            case 0:
                kept = Avatar.useTankItem(itemSlots[index]);
                break;
            case 1:
                kept = Avatar.useMemberItem(itemSlots[index]);
                break;
            default:
                break;
        }
        if (!kept) {
            removeItem(index);
        }
    }

    /**
     * Same rule as consumeItem, applied to the usable-item list.
     */
    private void consumeUsableItem(int index, int kind) {
        boolean kept = false;
        switch (kind) {
            case 0:
                kept = Avatar.useTankItem(usableSlots[index]);
                break;
            case 1:
                kept = Avatar.useMemberItem(usableSlots[index]);
                break;
            default:
                break;
        }
        if (!kept) {
            removeUsableItem(index);
        }
    }

    /**
     * Frees the battle: disposes sprites and enemies, clears per-battle arrays, strips battle
     * flags from each unit and drops the shared unit arrays. loadStep 0 prepares the next loading
     * run. The menu and focus sprites and the shot position arrays are kept.
     */
    public void releaseResources() {
        this.textScrollX = (short)(GameView.screenWidth >> 1);
        this.backgroundImage = null;
        this.arrowSprite.dispose();
        this.arrowSprite = null;
        this.playerTicks = null;
        this.playerBars = null;
        this.enemyTicks = null;
        this.enemyBars = null;
        this.loadStep = 0;
        this.jiuSprite.dispose();
        this.jiuSprite = null;
        this.usableItems = null;
        this.usableSlots = null;
        this.enemyIds = null;
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].dispose();
                this.enemies[i] = null;
            }
            this.enemies = null;
        }
        if (this.unitSprites != null) {
            for (int i = 0; i < this.unitSprites.length; i++) {
                if (this.unitSprites[i] != null) {
                    this.unitSprites[i].dispose();
                    this.unitSprites[i] = null;
                }
            }
            this.unitSprites = null;
        }
        if (this.shotSprites != null) {
            for (int i = 0; i < this.shotSprites.length; i++) {
                if (this.shotSprites[i] != null) {
                    this.shotSprites[i].dispose();
                    this.shotSprites[i] = null;
                }
            }
            this.shotSprites = null;
        }
        // Flags are cleared through turnOrder, so this loop must run before turnOrder is set to
        // null below.
        for (int i = 0; i < this.turnOrder.length; i++) {
            switch (this.turnOrder[i][0]) {
                case 0:
                    this.clearAvatarFlags(this.playerTanks[this.turnOrder[i][1]]);
                    break;
                case 1:
                    this.clearAvatarFlags(this.playerSoldiers[this.turnOrder[i][1]]);
                    break;
                default:
                    break;
            }
        }
        this.messages = null;
        this.playerSoldiers = null;
        this.playerTanks = null;
        this.turnOrder = null;
        this.effects.removeAllElements();
        if (this.explosionSprite != null) {
            this.explosionSprite.dispose();
            this.explosionSprite = null;
        }
    }

    /**
     * Resets each unit's sprite action after a turn: 4 when dead, otherwise 0. The low-health test
     * (below 40% of maximum, e.g. under 100 of 250) also picks action 0.
     */
    private void refreshUnitSprites() {
        int unused = 0;
        for (int i = 0; i < this.turnOrder.length; i++) {
            switch (this.turnOrder[i][0]) {
                case 0: {
                    int sprite = this.playerTanks[this.turnOrder[i][1]].spriteIndex;
                    if (this.playerTanks[this.turnOrder[i][1]].dead) {
                        this.unitSprites[sprite].setAction(4);
                        break;
                    }
                    if (this.playerTanks[this.turnOrder[i][1]].health < this.playerTanks[this.turnOrder[i][1]].maxHealth * 40 / 100) {
                        this.unitSprites[sprite].setAction(0);
                        break;
                    }
                    this.unitSprites[sprite].setAction(0);
                    break;
                }
                case 1: {
                    int sprite = this.playerSoldiers[this.turnOrder[i][1]].spriteIndex;
                    if (this.playerSoldiers[this.turnOrder[i][1]].dead) {
                        this.unitSprites[sprite].setAction(4);
                        break;
                    }
                    if (this.playerSoldiers[this.turnOrder[i][1]].hp < this.playerSoldiers[this.turnOrder[i][1]].maxHp * 40 / 100) {
                        this.unitSprites[sprite].setAction(0);
                        break;
                    }
                    this.unitSprites[sprite].setAction(0);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Resets the actor's tick counter on the side that phase names (2 enemy, 3 party), then
     * returns to phase 1 and stops the shake. It must run while phase still names the acting side.
     */
    private final void endTurn() {
        switch (this.phase) {
            case 2:
                this.enemyTicks[this.actorIndex] = 0;
                break;
            case 3:
                this.playerTicks[this.actorIndex] = 0;
                break;
            default:
                break;
        }
        this.phase = 1;
        this.shaking = false;
    }

    /**
     * The acting slot's sprite plays its attack once and holds on the last frame; reaching frame 2
     * switches on the attack drawing. Every other sprite loops.
     */
    private void advanceUnitSprite(int sprite, int slot) {
        if (sceneState == 4 && actorIndex == slot && phase == 3) {
            if (unitSprites[sprite].getFrame() < unitSprites[sprite].getFrameCount() - 1) {
                unitSprites[sprite].advance();
                if (unitSprites[sprite].getFrame() == 2) {
                    showAttack = true;
                    attackActive = true;
                    moveActive = true;
                }
            }
        } else {
            unitSprites[sprite].advance();
        }
    }

    /**
     * A tank's attack on an enemy also passes its driver, playerSoldiers at the driver index.
     */
    private void applyAttackToEnemy(int kind, int unit, Target enemy) {
        switch (kind) {
            case 0:
                playerTanks[unit].attackTarget(weaponSlot, enemy, playerSoldiers[playerTanks[unit].getDriverIndex()]);
                break;
            case 1:
                playerSoldiers[unit].attackUnit(enemy);
                break;
            default:
                break;
        }
    }

    /**
     * Friendly-fire hit between party units, chosen by kind. Dead targets are skipped, and the hit
     * target is marked targeted so its popup shows.
     */
    private void applyAttackTo(int kind, int unit, int targetKind, int target) {
        switch (kind) {
            case 0:
                switch (targetKind) {
                    case 0:
                        if (!playerTanks[target].dead) {
                            playerTanks[unit].attackTank(weaponSlot, playerTanks[target]);
                            playerTanks[target].targeted = true;
                        }
                        break;
                    case 1:
                        if (!playerSoldiers[target].dead) {
                            playerTanks[unit].attackSoldier(weaponSlot, playerSoldiers[target]);
                            playerSoldiers[target].targeted = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (targetKind) {
                    case 0:
                        if (!playerTanks[target].dead) {
                            playerSoldiers[unit].attackTank(playerTanks[target]);
                            playerTanks[target].targeted = true;
                        }
                        break;
                    case 1:
                        if (!playerSoldiers[target].dead) {
                            playerSoldiers[unit].attackSoldier(playerSoldiers[target]);
                            playerSoldiers[target].targeted = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes key presses by sceneState; the animation states take no input.
     */
    private void handleSceneInput() {
        switch (sceneState) {
            case 0:
                handlePlayerInput();
                break;
            case 2:
                handleItemMenuInput();
                break;
            case 3:
                handleTargetSelection();
                break;
            case 6:
                handleMissileMenuInput();
                break;
            default:
                break;
        }
    }

    /**
     * On-foot cursor: 0 above, 1 below, 2 left, 3 right, and 5, the special entry, above 0. Down
     * goes from 5 to 0 and otherwise to 1. Up goes from 0 to 5 and otherwise to 0. Left and right
     * switch between the side entries and 0.
     */
    private void handleSoldierMenuInput() {
        if (KeyState.consumePressed(16896)) {
            switch (menuIndex) {
                case 5:
                    menuIndex = 0;
                    break;
                default:
                    menuIndex = 1;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(8200)) {
            switch (menuIndex) {
                case 0:
                    menuIndex = 5;
                    break;
                default:
                    menuIndex = 0;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(32800)) {
            switch (menuIndex) {
                case 3:
                    menuIndex = 0;
                    break;
                default:
                    menuIndex = 2;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        } else if (KeyState.consumePressed(65664)) {
            switch (menuIndex) {
                case 2:
                    menuIndex = 0;
                    break;
                default:
                    menuIndex = 3;
                    break;
            }
            textScrollX = (short)(GameView.screenWidth >> 1);
        }
    }

    /**
     * Phase 3 logic: only the attack state (4) and the bomb state (5) animate.
     */
    private final void updateAttack() {
        switch (sceneState) {
            case 4:
                updateAttackAnimation();
                break;
            case 5:
                updateBomb();
                break;
            default:
                break;
        }
    }

    /**
     * Bomb sequence. The first sprite starts the shake on frame 4, spawns a copy at mid-width and
     * five eighths down on frame 5, and another at a quarter width and six eighths down on frame
     * 8. Sprites hide at their last frame. Once the newest sprite ends, the list is cleared,
     * menuMode 5 applies the bomb damage, and the turn ends as in updateAttackAnimation.
     */
    public void updateBomb() {
        if (effectSprites.size() >= 1) {
            Sprite bomb = (Sprite) effectSprites.elementAt(0);
            if (bomb.getFrame() == 4) {
                hitPending = true;
                shaking = true;
            } else if (bomb.getFrame() == 5) {
                Sprite copy = new Sprite(bomb);
                copy.setPosition(GameView.screenWidth >> 1, GameView.screenHeight * 5 / 8);
                copy.setAction(0);
                copy.setFrame(0);
                effectSprites.addElement(copy);
            } else if (bomb.getFrame() == 8) {
                Sprite copy = new Sprite(bomb);
                copy.setPosition(GameView.screenWidth * 1 / 4, GameView.screenHeight * 6 / 8);
                copy.setAction(0);
                copy.setFrame(0);
                effectSprites.addElement(copy);
            }
        }
        for (int i = 0; i < effectSprites.size(); i++) {
            Sprite sprite = (Sprite) effectSprites.elementAt(i);
            if (sprite.getFrame() == sprite.getFrameCount() - 1) {
                sprite.setVisible(false);
            }
        }
        // The newest sprite is the last to finish, so it times the whole sequence.
        Sprite last = (Sprite) effectSprites.elementAt(effectSprites.size() - 1);
        if (last != null && last.getFrame() < last.getFrameCount() - 1) {
            if (hitPending) {
                if (frameCounter % 2 == 0) {
                    shakeOffset = 1;
                } else {
                    shakeOffset = 3;
                }
            }
            for (int i = 0; i < effectSprites.size(); i++) {
                Sprite sprite = (Sprite) effectSprites.elementAt(i);
                if (sprite.getFrame() < sprite.getFrameCount() - 1) {
                    sprite.advance();
                }
            }
        } else {
            effectSprites.removeAllElements();
            if (targetsEnemies) {
                applyTargetsEffect();
            } else {
                applyItemToParty();
            }
            endTurn();
            refreshUnitSprites();
            checkVictory();
            savedPhase = phase;
            phase = 4;
        }
    }

    /**
     * Launcher effects 12, 13, 15 and 16 use the launcher sprite at a per-tank offset above the
     * tank; other effects use the weapon's sprite 8 pixels left and 31 above. The offset is chosen
     * by the tank's index in playerTanks, not by its slot.
     */
    public final void placeAttacker() {
        int tank = turnOrder[actorIndex][1];
        switch (currentWeapon.getEffectValue()) {
            case 12:
            case 13:
            case 15:
            case 16:
                spriteSlot = launcherSpriteIndex;
                switch (tank) {
                    case 0:
                        effectX = playerTanks[tank].posX - 2;
                        effectY = playerTanks[tank].posY - 50;
                        break;
                    case 1:
                        effectX = playerTanks[tank].posX + 12;
                        effectY = playerTanks[tank].posY - 50;
                        break;
                    case 2:
                        effectX = playerTanks[tank].posX + 10;
                        effectY = playerTanks[tank].posY - 55;
                        break;
                    default:
                        break;
                }
                break;
            default:
                spriteSlot = currentWeapon.spriteIndex;
                switch (tank) {
                    case 0:
                        effectX = playerTanks[tank].posX - 8;
                        effectY = playerTanks[tank].posY - 31;
                        break;
                    case 1:
                        effectX = playerTanks[tank].posX - 8;
                        effectY = playerTanks[tank].posY - 31;
                        break;
                    case 2:
                        effectX = playerTanks[tank].posX - 8;
                        effectY = playerTanks[tank].posY - 31;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    // configures the shot sprites for an effect; shot -1 sets up every shot
    private final void startShotSequence(int effect, int shot, int mode, boolean resetHits) {
        int anim = 0;
        int offsetX = 0;
        int offsetY = 0;
        int chained = 0;
        // Party-side volleys always use mode 1 (impact in place), with stageMode 1 and one hold
        // frame, whatever the effect.
        if (targetSide == 0) {
            switch (effect) {
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 20:
                case 21:
                case 23:
                    holdFrames = 1;
                    mode = 1;
                    stageMode = 1;
                    break;
                default:
                    holdFrames = 1;
                    mode = 1;
                    stageMode = 1;
                    break;
            }
        }
        // Each effect sets its shot count, pacing and placement. Fields a case does not assign
        // keep their last values, such as yOffset from effect 5 or spreadX from an earlier effect.
        switch (effect) {
            case 1:
                shotType = 0;
                shotKind = 2;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = true;
                holdFrames = 1;
                anim = 0;
                break;
            case 2:
                shotType = 0;
                shotKind = 3;
                activeShots = 3;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = false;
                spreadX = 5;
                spreadY = 5;
                anim = 0;
                break;
            case 3:
                shotType = 0;
                shotKind = 3;
                activeShots = 5;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                spreadX = 10;
                spreadY = 15;
                anim = 0;
                break;
            case 4:
                shotType = 0;
                shotKind = 3;
                activeShots = 6;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                spreadX = 10;
                spreadY = 15;
                anim = 3;
                break;
            case 5:
                shotType = 0;
                shotKind = 0;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                yOffset = -15;
                anim = 6;
                break;
            case 6:
                shotType = 0;
                shotKind = 3;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                spreadX = 20;
                spreadY = 20;
                anim = 7;
                break;
            case 7:
                shotType = 0;
                shotKind = 3;
                activeShots = 6;
                stepLimit = 2;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = true;
                shaking = false;
                spreadX = 20;
                spreadY = 5;
                anim = 1;
                break;
            case 8:
                shotType = 0;
                shotKind = 4;
                activeShots = 6;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = true;
                spreadX = 20;
                spreadY = 5;
                anim = 1;
                break;
            case 9:
                shotType = 0;
                shotKind = 2;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = true;
                anim = 0;
                break;
            case 10:
                // Effects 10 to 16, 19 and 25 to 31 have a travel setup (mode 0: shots fly in from
                // above or from the actor) and a separate impact setup (mode 1). updateShot
                // switches a shot from the first to the second when it arrives.
                if (mode == 0) {
                    shotType = 1;
                    shotKind = 2;
                    activeShots = 6;
                    yLimit = 10;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 20;
                    aimSpreadY = 15;
                    stepX = 0;
                    stepY = 8;
                    offsetX = 0;
                    offsetY = 4;
                    anim = 5;
                    break;
                }
                if (mode == 1) {
                    shotType = 1;
                    shotKind = 3;
                    activeShots = 6;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = true;
                    flatShot = true;
                    shaking = true;
                    anim = 6;
                }
                break;
            case 11:
                if (mode == 0) {
                    shotType = 1;
                    shotKind = 2;
                    activeShots = 6;
                    yLimit = 10;
                    shotLimit = 2;
                    holdFrames = 2;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 40;
                    aimSpreadY = 10;
                    stepX = 0;
                    stepY = 8;
                    offsetX = 0;
                    offsetY = 4;
                    anim = 2;
                    break;
                }
                if (mode == 1) {
                    shotType = 1;
                    shotKind = 1;
                    activeShots = 6;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = true;
                    flatShot = true;
                    shaking = true;
                    anim = 3;
                }
                break;
            case 12:
                if (mode == 0) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 4;
                    yLimit = 10;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    stepX = -6;
                    stepY = 8;
                    holdFrames = 2;
                    offsetX = 3;
                    offsetY = 4;
                    anim = 9;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 4;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = true;
                    flatShot = true;
                    spreadX = 25;
                    spreadY = 15;
                    shaking = true;
                    anim = 8;
                }
                break;
            case 13:
                if (mode == 0) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 4;
                    yLimit = 20;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 20;
                    spreadY = 5;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    stepX = -6;
                    stepY = 8;
                    holdFrames = 2;
                    offsetX = 3;
                    offsetY = 4;
                    anim = 9;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 6;
                    stepLimit = 2;
                    shotLimit = 2;
                    multiShot = true;
                    flatShot = true;
                    spreadX = 25;
                    spreadY = 15;
                    shaking = true;
                    anim = 11;
                }
                break;
            case 14:
                if (mode == 0) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 6;
                    yLimit = 20;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    stepX = -6;
                    stepY = 8;
                    holdFrames = 2;
                    offsetX = 3;
                    offsetY = 4;
                    anim = 9;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 6;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = true;
                    flatShot = true;
                    spreadX = 25;
                    spreadY = 15;
                    shaking = true;
                    anim = 8;
                }
                break;
            case 15:
                if (mode == 0) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 6;
                    yLimit = 20;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    stepX = -6;
                    stepY = 8;
                    holdFrames = 2;
                    offsetX = 3;
                    offsetY = 4;
                    anim = 14;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 6;
                    stepLimit = 2;
                    shotLimit = 2;
                    multiShot = true;
                    flatShot = true;
                    spreadX = 25;
                    spreadY = 15;
                    shaking = true;
                    anim = 12;
                }
                break;
            case 16:
                if (mode == 0) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 4;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 10;
                    aimSpreadX = 10;
                    aimSpreadY = 15;
                    stepX = -6;
                    stepY = 8;
                    holdFrames = 2;
                    offsetX = -3;
                    offsetY = 4;
                    anim = 9;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 4;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = true;
                    flatShot = false;
                    spreadX = 20;
                    spreadY = 15;
                    shaking = true;
                    anim = 0;
                }
                break;
            case 17:
                // Effects 17 and 18 always play as a single impact and cancel the wobble.
                mode = 1;
                shotKind = 1;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                multiShot = false;
                flatShot = false;
                hitPending = false;
                spreadX = 0;
                spreadY = 0;
                anim = 22;
                break;
            case 18:
                mode = 1;
                shotKind = 1;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                multiShot = false;
                flatShot = false;
                hitPending = false;
                spreadX = 0;
                spreadY = 0;
                anim = 19;
                break;
            case 19:
                if (mode == 0) {
                    shotType = 3;
                    shotKind = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 2;
                    activeShots = 1;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = false;
                    spreadX = 0;
                    spreadY = 0;
                    anim = 0;
                }
                break;
            case 20:
                shotType = 0;
                shotKind = 3;
                activeShots = 2;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                spreadX = 10;
                spreadY = 5;
                anim = 15;
                break;
            case 21:
                shotType = 0;
                shotKind = 4;
                activeShots = 6;
                stepLimit = 2;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = true;
                spreadX = 20;
                spreadY = 5;
                anim = 18;
                break;
            case 22:
            case 24:
                shotType = 0;
                shotKind = 3;
                activeShots = 2;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                flatShot = true;
                spreadX = 2;
                spreadY = 5;
                anim = 15;
                break;
            case 23:
                shotType = 0;
                shotKind = 3;
                activeShots = 1;
                stepLimit = 1;
                shotLimit = 1;
                holdFrames = 1;
                multiShot = false;
                spreadX = 25;
                spreadY = 15;
                anim = 15;
                break;
            case 25:
                if (mode == 0) {
                    shotType = 3;
                    shotKind = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotType = 2;
                    shotKind = 3;
                    activeShots = 5;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = false;
                    spreadX = 20;
                    spreadY = 8;
                    anim = 3;
                    // In mode 1, effects 25 to 30 reconfigure every shot and place each one
                    // individually, even when called for a single shot.
                    shot = -1;
                    chained = 1;
                }
                break;
            case 26:
                if (mode == 0) {
                    shotType = 3;
                    shotKind = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotKind = 3;
                    activeShots = 3;
                    stepLimit = 2;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = false;
                    spreadX = 20;
                    spreadY = 10;
                    anim = 21;
                    shot = -1;
                    chained = 1;
                }
                break;
            case 27:
                if (mode == 0) {
                    shotType = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotKind = 3;
                    activeShots = 2;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = false;
                    spreadX = 20;
                    spreadY = 10;
                    anim = 12;
                    shot = -1;
                    chained = 1;
                }
                break;
            case 28:
                if (mode == 0) {
                    shotType = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotKind = 4;
                    activeShots = 6;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = true;
                    spreadX = 20;
                    spreadY = 10;
                    anim = 11;
                    shot = -1;
                    chained = 1;
                }
                break;
            case 29:
                if (mode == 0) {
                    shotType = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = false;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotKind = 3;
                    activeShots = 5;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = true;
                    spreadX = 20;
                    spreadY = 10;
                    anim = 0;
                    shot = -1;
                    chained = 1;
                }
                break;
            case 30:
                if (mode == 0) {
                    shotType = 3;
                    activeShots = 1;
                    yLimit = 50;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = true;
                    spreadX = 40;
                    spreadY = 20;
                    aimSpreadX = 10;
                    aimSpreadY = 10;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 0;
                    anim = 20;
                    break;
                }
                if (mode == 1) {
                    shotKind = 3;
                    activeShots = 6;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = true;
                    spreadX = 20;
                    spreadY = 10;
                    anim = 0;
                    shot = -1;
                    chained = 1;
                }
                break;
            case 31:
                if (mode == 0) {
                    shotType = 4;
                    activeShots = 1;
                    yLimit = 20;
                    shotLimit = 1;
                    holdFrames = 1;
                    multiShot = false;
                    spreadX = 0;
                    spreadY = 0;
                    aimSpreadX = 0;
                    aimSpreadY = 0;
                    stepX = 0;
                    stepY = 3;
                    holdFrames = 1;
                    offsetX = 0;
                    offsetY = 2;
                    anim = 24;
                    break;
                }
                if (mode == 1) {
                    shotKind = 3;
                    activeShots = 1;
                    stepLimit = 1;
                    shotLimit = 1;
                    multiShot = false;
                    flatShot = false;
                    spreadX = 0;
                    spreadY = 0;
                    anim = 23;
                }
                break;
            case 32:
                shotKind = 4;
                activeShots = 4;
                stepLimit = 2;
                shotLimit = 2;
                multiShot = false;
                flatShot = true;
                spreadX = 10;
                spreadY = 5;
                anim = 11;
                break;
            case 33:
                shotType = 4;
                shotKind = 3;
                activeShots = 6;
                stepLimit = 1;
                shotLimit = 1;
                multiShot = false;
                flatShot = true;
                spreadX = 25;
                spreadY = 15;
                anim = 8;
                break;
            default:
                break;
        }
        // Effects 19 and 25 to 30 count a travelling shot as arrived when it rises to its target
        // (dirY -1); all other effects when it falls to it.
        if (effect != 19 && effect != 28 && effect != 26 && effect != 27 && effect != 25 && effect != 30 && effect != 29) {
            dirX = -1;
            dirY = 1;
        } else {
            dirX = -1;
            dirY = -1;
        }
        // Caps the count at the six shot sprites; an effect asking for more still uses six.
        if (activeShots > maxShotSlots) {
            activeShots = maxShotSlots;
        }
        // shot -1 rewinds and hides every shot of the volley. With resetHits false, hit counts are
        // kept, so a finished shot stays hidden when it replays.
        if (shot == -1) {
            for (int i = 0; i < activeShots; i++) {
                shotSprites[i].setAction(anim);
                shotSprites[i].setFrame(0);
                shotSprites[i].setVisible(false);
                if (resetHits) {
                    shotHits[i] = 0;
                }
                shotState[i] = mode;
                shotOffsetX[i] = offsetX;
                shotOffsetY[i] = offsetY;
                shotCycles[i] = 0;
                if (chained != 0) {
                    setShotSprite(i, mode, 0);
                }
            }
            // Non-chained volleys are placed together by resetShots, using stageMode.
            if (chained == 0) {
                resetShots();
            }
        } else {
            shotSprites[shot].setAction(anim);
            shotSprites[shot].setFrame(0);
            shotSprites[shot].setVisible(false);
            if (resetHits) {
                shotHits[shot] = 0;
            }
            shotState[shot] = mode;
            shotOffsetX[shot] = offsetX;
            shotOffsetY[shot] = offsetY;
            setShotSprite(shot, mode, 0);
        }
        // Keeps the next-shot threshold inside the animation. Example: stepLimit 2 with a
        // one-frame animation becomes 0.
        if (stepLimit > shotSprites[0].getFrameCount()) {
            stepLimit = shotSprites[0].getFrameCount() - 1;
        }
    }

    /**
     * Places every shot of the volley with the current stageMode.
     */
    private void resetShots() {
        for (int i = 0; activeShots != -1 && i < activeShots; i++) {
            setShotSprite(i, stageMode, 0);
        }
    }

    /**
     * Places one shot. The base point is the target's spot: an enemy or party slot for targetSide
     * 1, a party slot for targetSide 0. It uses the cursor target in phase 3, the enemy's chosen
     * target in phase 2, or shot i's own slot for multi-shot volleys. Mode 0 sets a start point
     * and a flight target by shotType; mode 1 sets an impact point by shotKind.
     */
    private final void setShotSprite(int shot, int mode, int unusedParam) {
        int x = 0;
        int y = 0;
        int unused = 0;
        int spread = 0;
        int shift = 0;
        int target = 0;
        if (3 == phase) {
            target = targetIndex;
        } else if (2 == phase) {
            target = selectedTarget;
        }
        if (targetSide == 1) {
            int slot = !multiShot ? target : shot;
            if (targetsEnemies) {
                // The modulo wraps slot numbers past the layout: in a two-enemy layout, shot 4 of
                // a multi-shot volley lands on spot 0.
                x = enemyXs[slot % enemyXs.length];
                y = enemyYs[slot % enemyYs.length];
            } else {
                x = slotXs[slot % slotXs.length];
                y = slotYs[slot % slotXs.length];
            }
            // spread fans shots out: 20 - 8 × shot on the enemy side (shot 3 gives -4) and -15 + 8
            // × shot on the party side. shift moves party-side points 5 pixels left.
            spread = 20 - shot * 8;
            shift = 0;
        } else if (targetSide == 0) {
            int slot = !multiShot ? target : shot;
            x = slotXs[slot % slotXs.length];
            y = slotYs[slot % slotXs.length];
            spread = -15 + shot * 8;
            shift = -5;
        }
        if (mode == 0) {
            switch (shotType) {
                case 0:
                    shotSprites[shot].setX(x);
                    shotSprites[shot].setY(y + yOffset);
                    break;
                // Type 1 drops from just above the top: x is jittered by spreadX, y is -10 ±
                // spreadY, and the shot flies straight down to the spot's y.
                case 1:
                    shotSprites[shot].setX(x + Drawing.random(-spreadX, spreadX));
                    shotSprites[shot].setY(-10 + Drawing.random(-spreadY, spreadY));
                    shotTargetX[shot] = shotSprites[shot].getX();
                    shotTargetY[shot] = y;
                    break;
                // Type 2 starts at the top, with x at half the screen height ± spreadX, and aims
                // at the spot jittered by aimSpreadX and aimSpreadY.
                case 2:
                    shotSprites[shot].setX((GameView.screenHeight >> 1) + Drawing.random(-spreadX, spreadX));
                    shotSprites[shot].setY(0);
                    shotTargetX[shot] = x + Drawing.random(-aimSpreadX, aimSpreadX);
                    shotTargetY[shot] = y + Drawing.random(-aimSpreadY, aimSpreadY);
                    break;
                // Type 3 starts 20 pixels left of and 30 above the actor's slot and aims at the
                // spot. It also resets the offsets and steps that updateShot moves it with.
                case 3: {
                    shotSprites[shot].setX(slotXs[actorIndex] - 20);
                    shotSprites[shot].setY(slotYs[actorIndex] - 30);
                    shotTargetX[shot] = x;
                    shotTargetY[shot] = y;
                    int dx = shotTargetX[shot] - shotSprites[shot].getX();
                    int dy = shotTargetY[shot] - shotSprites[shot].getY();
                    Math.abs(dx);
                    Math.abs(dy);
                    shotOffsetX[shot] = -15;
                    shotOffsetY[shot] = -30;
                    stepX = -1;
                    stepY = 10;
                    dirY = 1;
                    dirX = -1;
                    break;
                }
                // Type 4 falls from the top of the cursor's party slot down to that slot.
                case 4:
                    shotSprites[shot].setX(slotXs[targetIndex]);
                    shotSprites[shot].setY(0);
                    shotTargetX[shot] = slotXs[targetIndex];
                    shotTargetY[shot] = slotYs[targetIndex];
                    break;
                default:
                    break;
            }
        } else if (mode == 1) {
            switch (shotKind) {
                case 0:
                    shotSprites[shot].setX(x);
                    shotSprites[shot].setY(y + yOffset);
                    break;
                case 1:
                    shotSprites[shot].setX(shift + x);
                    shotSprites[shot].setY(y);
                    break;
                case 2:
                    shotSprites[shot].setX(shift + x);
                    shotSprites[shot].setY(y);
                    break;
                case 3:
                    shotSprites[shot].setX(shift + x + Drawing.random(-spreadX, spreadX));
                    shotSprites[shot].setY(y + Drawing.random(-spreadY, spreadY));
                    break;
                // Kind 4 adds the fan spread on top of the random jitter.
                case 4:
                    shotSprites[shot].setX(shift + spread + x + Drawing.random(-spreadX, spreadX));
                    shotSprites[shot].setY(y + Drawing.random(-spreadY, spreadY));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the actor between tank and foot. The MapScene link call reports success, and the slot
     * row is reloaded from MapScene.teamSlots. The old unit sprite's index is reused for the new
     * unit's battle sprite, so the slot keeps its place in unitSprites. The menu resets to entry 0
     * and a popup confirms. A failed boarding shows a popup; a failed dismount shows none.
     */
    private void switchVehicle() {
        int unused = 0;
        int unit = turnOrder[actorIndex][1];
        switch (turnOrder[actorIndex][0]) {
            case 0: {
                int sprite = playerTanks[unit].spriteIndex;
                boolean left = MapScene.linkTankToSoldier(unit, playerTanks[unit].getDriverIndex(), actorIndex);
                turnOrder[actorIndex] = MapScene.teamSlots[actorIndex];
                if (left) {
                    unitSprites[sprite].dispose();
                    unitSprites[sprite] = null;
                    int member = turnOrder[actorIndex][1];
                    Sprite memberSprite = SpriteLoader.loadSprite(Actor.soldierBattleSprites[this.playerSoldiers[member].typeIndex],
                            Actor.soldierBattleImages[this.playerSoldiers[member].typeIndex]);
                    unitSprites[sprite] = memberSprite;
                    this.playerSoldiers[member].spriteIndex = sprite;
                    actorKind = 1;
                    menuIndex = 0;
                    popupTimer = 8;
                    popupText = "换乘成功";
                }
                break;
            }
            case 1: {
                int sprite = this.playerSoldiers[unit].spriteIndex;
                boolean boarded = MapScene.linkSoldierToTank(unit, actorIndex);
                turnOrder[actorIndex] = MapScene.teamSlots[actorIndex];
                if (boarded) {
                    unitSprites[sprite].dispose();
                    unitSprites[sprite] = null;
                    int tank = turnOrder[actorIndex][1];
                    Sprite tankSprite = SpriteLoader.loadSprite(Actor.tankBattleSprites[playerTanks[tank].typeIndex],
                            Actor.tankBattleImages[playerTanks[tank].typeIndex]);
                    unitSprites[sprite] = tankSprite;
                    playerTanks[tank].spriteIndex = sprite;
                    actorKind = 0;
                    menuIndex = 0;
                    popupTimer = 8;
                    popupText = "换乘成功";
                    break;
                }
                popupTimer = 8;
                popupText = "无战车不可乘降";
                break;
            }
            default:
                break;
        }
        refreshUnitSprites();
    }

    /**
     * Only members deal item damage: the item's value plus the enemy's defense, at the member's
     * accuracy, as applyBombHit does. Example: value 40 against defense 15 applies 55. A tank
     * actor applies nothing.
     */
    private void applyItemToEnemy(Target enemy) {
        switch (usableItems[itemCursor + itemScroll].effectType) {
            default:
                switch (turnOrder[actorIndex][0]) {
                    case 1:
                        enemy.applyHit(usableItems[itemCursor + itemScroll].value + enemy.defense,
                                playerSoldiers[turnOrder[actorIndex][1]].getAccuracy(), false);
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Usable-item list with the same cursor and scroll rules as the ammo list; each move also
     * restarts the description scroll.
     */
    private void handleItemMenuInput() {
        if (KeyState.consumePressed(524288)) {
            sceneState = 0;
            showHud = true;
        }
        if (usableItems == null) {
            KeyState.pressedKeys = 0;
            return;
        }
        if (KeyState.consumePressed(16896)) {
            if (visibleRows < usableItems.length) {
                if (itemCursor < visibleRows - 1) {
                    itemCursor++;
                    textScrollX = (short)(GameView.screenWidth >> 1);
                } else if (itemScroll < usableItems.length - visibleRows) {
                    itemScroll++;
                    textScrollX = (short)(GameView.screenWidth >> 1);
                }
            } else if (itemCursor < usableItems.length - 1) {
                itemCursor++;
                textScrollX = (short)(GameView.screenWidth >> 1);
            }
        } else if (KeyState.consumePressed(8200)) {
            if (itemCursor > 0) {
                itemCursor--;
                textScrollX = (short)(GameView.screenWidth >> 1);
            } else if (itemScroll > 0) {
                itemScroll--;
                textScrollX = (short)(GameView.screenWidth >> 1);
            }
        } else if (KeyState.consumePressed(131136)) {
            // On confirm, the item's allTargets value becomes the target shape. Category 3 items
            // go to enemies; all others go to the party with the weapon sprite hidden. With
            // several candidates the cursor opens; otherwise the item is used at once on the first
            // living target.
            targetMode = usableItems[itemCursor + itemScroll].allTargets;
            if (usableItems[itemCursor + itemScroll].category == 3) {
                targetsEnemies = true;
            } else {
                drawPlayerShot = false;
                targetsEnemies = false;
            }
            menuMode = 4;
            if (targetMode != 1 && !hasSingleTarget()) {
                memberEffect = usableItems[itemCursor + itemScroll].id;
                sceneState = 3;
                targetIndex = findFirstActiveTarget();
            } else {
                if (actorKind == 0) {
                    tankEffect = usableItems[itemCursor + itemScroll].id;
                    stageMode = 0;
                } else {
                    memberEffect = usableItems[itemCursor + itemScroll].id;
                }
                targetIndex = findFirstActiveTarget();
                startAttackAnimation();
            }
        }
    }

    /**
     * Runs when leaving the battle. Dead members are removed from the map scene; living ones get
     * their walking sprite back, loaded once if missing, and face their stored direction.
     */
    public void restoreSoldierSprites() {
        int count = turnOrder.length;
        for (int i = 0; i < count; i++) {
            switch (turnOrder[i][0]) {
                case 1: {
                    int member = turnOrder[i][1];
                    if (playerSoldiers[member].dead) {
                        MapScene.current.removeSoldier(member);
                        break;
                    }
                    int direction = playerSoldiers[member].getDirection();
                    int type = playerSoldiers[member].typeIndex;
                    Sprite walk = playerSoldiers[member].getWalkSprite();
                    if (walk == null) {
                        playerSoldiers[member].setWalkSprite(SpriteLoader.loadSprite(Actor.soldierSprites[type], Actor.soldierImages[type]));
                        walk = playerSoldiers[member].getWalkSprite();
                    }
                    playerSoldiers[member].setSprite(walk);
                    playerSoldiers[member].sprite.setAction(direction);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Advances one shot by one update. The effect re-sent on each state change is shotsLeft for
     * party-side volleys, and the actor's tank or member effect otherwise.
     */
    private final void updateShot(int shot, int unusedParam) {
        int effect = 0;
        if (targetSide == 0) {
            effect = shotsLeft;
        } else if (targetSide == 1) {
            if (actorKind == 0) {
                effect = tankEffect;
            } else {
                effect = memberEffect;
            }
        }
        // Travelling: shot 0 moves at once. Shot i waits until the previous shot is in impact, has
        // passed yLimit, or has hit, so the volley comes in as a stream.
        if (shotState[shot] == 0) {
            if (shot == 0) {
                if (shotHits[0] < shotLimit) {
                    shotSprites[shot].setPosition(shotOffsetX[shot], shotOffsetY[shot]);
                    shotOffsetX[shot] += stepX;
                    shotOffsetY[shot] += stepY;
                    shotSprites[shot].setVisible(true);
                } else {
                    shotSprites[shot].setVisible(false);
                }
            } else if (shotState[shot - 1] == 1 || shotSprites[shot - 1].getY() >= yLimit || shotHits[shot - 1] > 0) {
                if (shotHits[shot] < shotLimit) {
                    shotSprites[shot].setPosition(shotOffsetX[shot], shotOffsetY[shot]);
                    shotOffsetX[shot] += stepX;
                    shotOffsetY[shot] += stepY;
                    shotSprites[shot].setVisible(true);
                } else {
                    shotSprites[shot].setVisible(false);
                }
            }
            int reachedX = 0;
            int reachedY = 0;
            // Arrival on x, with dirX below 0: at or left of the target, or within 10 pixels of
            // the left edge. On y: at or below the target, or 10 pixels above the background's
            // bottom, when falling; at or above it when rising. Both together switch the shot to
            // impact.
            if (dirX >= 0 && shotSprites[shot].getX() >= shotTargetX[shot] || dirX < 0 && shotSprites[shot].getX() <= 10
                    || dirX < 0 && shotSprites[shot].getX() <= shotTargetX[shot]) {
                reachedX = 1;
            }
            if (dirY >= 0 && shotSprites[shot].getY() >= shotTargetY[shot]
                    || dirY >= 0 && shotSprites[shot].getY() >= backgroundImage.getHeight() - 10
                    || dirY < 0 && shotSprites[shot].getY() <= shotTargetY[shot]) {
                reachedY = 1;
            }
            if (reachedX != 0 && reachedY != 0) {
                startShotSequence(effect, shot, 1, true);
            }
        } else if (shotState[shot] == 1) {
            // Impact: shot 0 plays at once. Shot i waits until the previous one is travelling, is
            // past frame stepLimit, or has hit. Each played frame raises hitPending, except when a
            // tank uses an item (fireMode 3).
            if (shot == 0) {
                if (shotHits[0] < shotLimit) {
                    shotSprites[shot].advance();
                    shotSprites[shot].setVisible(true);
                    if (fireMode != 3 || turnOrder[actorIndex][0] != 0) {
                        shaking = false;
                        hitPending = true;
                    }
                } else {
                    shotSprites[shot].setVisible(false);
                }
            } else if (shotState[shot - 1] == 0 || shotSprites[shot - 1].getFrame() >= stepLimit || shotHits[shot - 1] > 0) {
                if (shotHits[shot] < shotLimit) {
                    shotSprites[shot].advance();
                    shotSprites[shot].setVisible(true);
                    if (fireMode != 3 || turnOrder[actorIndex][0] != 0) {
                        shaking = false;
                        hitPending = true;
                    }
                } else {
                    shotSprites[shot].setVisible(false);
                }
            }
            // An impact loop ends on the last frame. The volley ends when the last shot has
            // shotLimit hits and holdFrames cycles. Example: effect 2 has three shots, limit 1 and
            // hold 1, so each shot plays once; shots 0 and 1 restart with their hit kept and stay
            // hidden, and the volley ends when shot 2 finishes.
            if (shotSprites[shot].getFrame() >= shotSprites[shot].getFrameCount() - 1) {
                shotHits[shot]++;
                shotCycles[shot]++;
                if (shotHits[shot] >= shotLimit && shot == activeShots - 1 && shotCycles[shot] >= holdFrames) {
                    shotSprites[shot].setFrame(shotSprites[shot].getFrameCount() - 1);
                    shotInFlight = false;
                    shaking = false;
                    hitPending = false;
                }
                if (shotInFlight) {
                    // stageMode 0 sends a shot back to travel while its cycles are below
                    // holdFrames; stageMode 1 replays the impact without clearing hits.
                    if (stageMode == 0) {
                        if (shotCycles[shot] < holdFrames) {
                            shotSprites[shot].setFrame(0);
                            startShotSequence(effect, shot, 0, true);
                        }
                    } else if (stageMode == 1) {
                        shotSprites[shot].setFrame(0);
                        startShotSequence(effect, shot, 1, false);
                    }
                }
            }
        }
    }

    /**
     * Victory exit; it sends the same event as exitToMap.
     */
    private void leaveBattle() {
        BeginMidlet.getInstance().handleEvent(1201, 0, 0, null);
    }

    /**
     * Enters phase 3. With useBomb it skips the menu: an all-target bomb (menuMode 5) starts with
     * one explosion at a quarter of the width and mid-height, and updateBomb plays it in
     * sceneState 5.
     */
    public void startCommand(boolean useBomb) {
        phase = 3;
        exitRequested = false;
        if (useBomb) {
            targetMode = 1;
            menuMode = 5;
            explosionSprite = SpriteLoader.loadSprite("/battle/role/zhadan.sprite", "/battle/role/zhadan.png");
            explosionSprite.setAction(0);
            explosionSprite.setFrame(0);
            explosionSprite.setPosition(GameView.screenWidth * 1 / 4, GameView.screenHeight * 4 / 8);
            explosionSprite.setVisible(true);
            effectSprites = new Vector();
            effectSprites.addElement(explosionSprite);
            sceneState = 5;
            targetsEnemies = true;
        }
    }
}

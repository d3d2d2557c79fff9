/*
 * Starts the application and acts as its central dispatcher. The constructor sets global flags,
 * registers this object and several helpers with the script manager under names such as "main",
 * "temp", "note", "map" and "event", starts the canvas thread and opens the logo screen. Screens
 * report back through handleEvent with a numeric code, and each branch swaps actors on the
 * GameView. Scripts call callApi by name. A call that must wait for the player pauses its script,
 * keeps it in a static field, and the matching event resumes it. Screens live in static fields
 * that are created lazily, shared across calls and set to null when discarded.
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.NoteMenu;
import unnamed.ApiArgs;
import unnamed.BattleScreen;
import unnamed.SaveManager;
import unnamed.Actor;
import unnamed.Log;
import unnamed.SpriteLoader;
import unnamed.ActionListener;
import unnamed.BaseCanvas;
import unnamed.TextDialog;
import unnamed.ShopMenu;
import unnamed.ChoiceScreen;
import unnamed.Soldier;
import unnamed.ScreenWipe;
import unnamed.ScriptManager;
import unnamed.Avatar;
import unnamed.BattleEffect;
import unnamed.Drawing;
import unnamed.KeyState;
import unnamed.MainMenuScreen;
import unnamed.GameView;
import unnamed.BoxLabelStore;
import unnamed.TextBubble;
import unnamed.Fonts;
import unnamed.StartScreen;
import unnamed.ScriptCallback;
import unnamed.ScriptManager2;
import unnamed.MapScene;
import unnamed.AdvicePanel;
import unnamed.Item;

/**
 * Serves two listener roles: the screens given this object report through handleEvent, and scripts
 * that address the "main" registration arrive in callApi.
 */
public class BeginMidlet extends MIDlet implements ActionListener, ScriptCallback {
    public static BeginMidlet instance;
    public static GameView canvas ;
    /**
     * Only this class can assign appState and nothing here does, so it stays 1 and the checks in
     * startApp and exitGame always pass.
     */
    private static int appState = 1;
    public static boolean emulator = false;
    public static boolean debugMode = false;

    /**
     * Built in the constructor and registered as "note". The 1901 branch rebuilds it only if it
     * has become null.
     */
    public static NoteMenu smsScreen = null;
    private static AdvicePanel adviceScreen;
    private static StartScreen logoScreen;
    private static MainMenuScreen menuScreen;
    public static MapScene mapScreen;
    private static ChoiceScreen choiceScreen;
    private static ScriptManager scriptManager;
    public static BattleScreen battleScreen;
    private static ScreenWipe effectScreen;
    public static ShopMenu shopScreen ;

    /**
     * Registered as "temp". clearScriptCache and bindScript empty ScriptManager2.scriptStack,
     * which is static and separate from this instance.
     */
    private static ScriptManager2 tempStore;


    /**
     * Holds the script paused by "advice", "adviceAt" or "say". The 1301 branch resumes it but
     * does not clear it, so a later 1301 resumes the same script again.
     */
    public static ApiArgs adviceScript;

    private static BoxLabelStore eventManager;
    /**
     * Takes par2 of the last 1401 event and is returned by "getSelect". It is 0 until the first
     * choice is made.
     */
    private static int selectIndex;
    /**
     * Set by "toSelect" and cleared after the 1401 branch resumes it, so each choice resumes its
     * script at most once.
     */
    private static ApiArgs selectScript;
    public static ApiArgs effectScript;
    /**
     * Both codes are rewritten at the end of every handleEvent call. The 1201 branch reads
     * currentCode to learn which screen the map is coming back from, such as battle, shop or note
     * menu.
     */
    public int currentCode;
    public int previousCode;

    /**
     * Holds the script paused by "enterBattle" or "enterBattleBy". The 1201 branch resumes it
     * after the battle, and menu choice 0 unbinds it before a new chapter. It is never reset to
     * null here.
     */
    ApiArgs pendingScript;

    /**
     * Set when the map returns from a battle and read by the "isWin" script call.
     */
    public boolean battleWon = false;
    public static TextDialog dialog;

    /**
     * Stages are compared only with stageReady, by menu choice 0. enterChapter puts stage back to
     * stageNone.
     */
    public static byte stageNone = 0;
    public static byte stageOne = 1;
    public static byte stageTwo = 2;
    public static byte stageReady = 3;
    public static int stage = stageNone;
    public static boolean isStarting = false;

    public static String playerName;
    public static ApiArgs cueScript;
    public static TextBubble cueBubble;
    /**
     * Step counter for advanceLoad. It is incremented on every call and never reset in this class.
     */
    public static short loadStep = 0;

    public static void reloadScripts() {
        scriptManager.reload();
    }

    /**
     * Log.enabled is copied after SpriteLoader.logEnabled has been set, so logging ends up
     * enabled.
     */
    public final void initGlobals() {
        Log.version = "0.76";
        KeyState.loadKeyCodes();
        SpriteLoader.startupFlag = true;
        SpriteLoader.logEnabled = true;
        SpriteLoader.extraFlag = true;
        SpriteLoader.smsEnabled = true;
        Log.enabled = SpriteLoader.logEnabled;
    }


    /**
     * Order matters here. instance is set first so getInstance works during construction.
     * scriptManager must exist before initEvents, because initEvents registers the map and event
     * objects with it. canvas is static and is built only when null, so a second construction
     * reuses the running canvas thread.
     */
    public BeginMidlet() {
        instance = this;
        initGlobals();

        scriptManager = ScriptManager.getInstance();
        scriptManager.register(this, "main");

        tempStore = new ScriptManager2();
        scriptManager.register(tempStore, "temp");

        initEvents();
        smsScreen = new NoteMenu();
        smsScreen.bindListener(this);
        scriptManager.register(smsScreen, "note");

        // Runs after the script registrations. If the emulator class is found, exitGame is called
        // at this point in construction.
        detectEmulator();

        if (canvas == null) {
            canvas = new GameView();
            canvas.startThread();
        }

        // The cue bubble reports 1751, which resumes the script paused by "toCue".
        cueBubble = new TextBubble();
        cueBubble.setEventId(1751);
        cueBubble.setListener(this);

        SpriteLoader.init();

        shopScreen = new ShopMenu();
        shopScreen.setListener(this);
        shopScreen.loadImages();

        SaveManager.loadBuyRecord();
        initMenu();
        initScreenStart();
    }

    /**
     * The menu is built only once, configured from "/mainMenu.s", and reports 1101. The 1101 and
     * advanceLoad paths dispose of it and set it to null, and showMenu rebuilds it through this
     * method.
     */
    public void initMenu() {
        if (menuScreen == null) {
            menuScreen = new MainMenuScreen();
            menuScreen.setEventId(1101);
            menuScreen.setListener(this);
            menuScreen.initialize("/mainMenu.s");
        }
    }


    /**
     * Reloads the actor registry on every call. The map scene is created here only if none exists,
     * while enterChapter replaces it afterward. The event store is always replaced, and the old
     * one is reset first.
     */
    public void initEvents() {

        BoxLabelStore.clearActors();
        BoxLabelStore.loadActor("/regActor.s");

        if (mapScreen == null) {
            mapScreen = new MapScene();
            scriptManager.register(mapScreen, "map");
        }

        if (eventManager != null) {
            eventManager.resetState();
        }

        eventManager = new BoxLabelStore();
        scriptManager.register(eventManager, "event");

    }

    /**
     * A ScreenWipe is reused while one exists. The 1501 and 1002 branches set it to null, so the
     * next effect after a wipe has finished gets a fresh one that reports 1501.
     */
    public void showEffect(int type, int gridType, int speed) {
        if (effectScreen == null) {
            effectScreen = new ScreenWipe();
            effectScreen.setEventId(1501);
            effectScreen.setListener(this);
        }

        effectScreen.setup(type, gridType, speed);
        GameView.prepareScreen();
        GameView.moveActorToFront(effectScreen);
    }

    public void showChoice(String choices, boolean clear) {
        if (choiceScreen == null) {
            choiceScreen = new ChoiceScreen();
            choiceScreen.setEventId(1401);
            choiceScreen.setListener(this);
        }
        // clearOnClose is set on every call, so a choice screen reused from an earlier call takes
        // the new value.
        choiceScreen.clearOnClose = clear;
        String[] items = Drawing.split(choices, ',');
        // Each item is drawLength×fontHeight plus one fontHeight wide and 4/3 of a fontHeight
        // tall. For example, with fontHeight 12 and Drawing.maxLength returning 4, the item is 60
        // by 16.
        choiceScreen.setItemSize(Drawing.maxLength(items) * GameView.fontHeight + GameView.fontHeight, GameView.fontHeight * 4 / 3);
        // Centres the whole list. On a 240×320 screen with three 60×16 items, x = (240−60)/2 = 90
        // and y = (320−48)/2 = 136.
        choiceScreen.setPosition((GameView.screenWidth - choiceScreen.itemWidth) / 2, (GameView.screenHeight - choiceScreen.itemHeight * items.length) / 2);
        choiceScreen.setItems(items);
        choiceScreen.anchor = 8;
        GameView.moveActorToFront(choiceScreen);
    }

    /**
     * The start screen is created once, but "/logo.s" is reopened on every call. The 1002 branch
     * disposes of the screen and sets it to null.
     */
    public void initScreenStart() {
        if (logoScreen == null) {
            logoScreen = new StartScreen();
            logoScreen.setListener(this);
        }
        logoScreen.openScript("/logo.s");
    }

    /**
     * Keys stay off after this call. Callers that need input, such as the 1501 branch and
     * advanceLoad, set keyEnabled to true after showMap returns.
     */
    public void showMap() {
        mapScreen.setEventId(1201);
        mapScreen.setListener(this);
        mapScreen.keyEnabled = false;
        MapScene.refreshNpcArray();
        GameView.moveActorToFront(mapScreen);
    }

    public void showMenu(int menuIndex) {
        if (menuScreen == null) {
            initMenu();
        }
        menuScreen.setSelectIndex(menuIndex);
        GameView.moveActorToFront(menuScreen);
    }

    public void showAdvice(String text) {
        if (adviceScreen == null) {
            adviceScreen = new AdvicePanel();
            // The frame image is made only when the panel is first created, at 3/4 of the screen
            // width and 1/4 of its height. Later calls keep that size even though setBounds below
            // may differ.
            adviceScreen.setFrame(SpriteLoader.boxFrame.createBlankImage(GameView.screenWidth * 3 / 4, GameView.screenHeight * 1 / 4));
            adviceScreen.setEventId(1301);
            adviceScreen.setListener(this);
        }
        // The panel is three text lines tall and sits 8 pixels above the bottom edge. For example,
        // on a 240×320 screen with a small-font height of 12, the height is 15×3+4 = 49, x = 30−8
        // = 22, y = 320−49−8 = 263 and the width is 180−16 = 164.
        adviceScreen.setBounds(GameView.screenWidth * 1 / 8 - 8, GameView.screenHeight - ((Fonts.smallFont.getHeight() + 3) * 3 + 4) - 8, GameView.screenWidth * 3 / 4 - 16, (Fonts.smallFont.getHeight() + 3) * 3 + 4);
        adviceScreen.setText(text);
        adviceScreen.anchor = 8;
        // Every new text starts at its first line.
        adviceScreen.scrollLine = 0;
        GameView.moveActorToFront(adviceScreen);
    }

    protected void startApp() {
        if (appState == 1) {
            // The canvas is shown only from here, so it appears on the first start and again after
            // each resume.
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        // Clears the pressed-key state when the app is paused, so presses made before the pause
        // are not read afterward.
        KeyState.resetPressed();
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static final BeginMidlet getInstance() {
        return instance;
    }

    /**
     * Yields the canvas thread before destroying the app. Any exception from destroyApp is logged
     * and printed, not rethrown.
     */
    public void exitGame() {
        if (appState == 1) {
            canvas.yieldThread();
        }

        try {
            destroyApp(true);
        } catch (Exception e) {
            Log.write("BeginMidlet destroyApp wrong");
            e.printStackTrace();
        }
    }

    /**
     * The code names the screen that sent the event, and par1 and par2 carry its details. Except
     * for the early return in the 1701 branch, every path ends by shifting currentCode into
     * previousCode and storing the code being handled.
     */
    public void handleEvent(int code, int par1, int par2, String text) {
        // Code 1002 returns to the main menu. It removes the shop, disposes of the logo, clears
        // the map's scene and party, and releases any wipe overlay. Then showMenu selects entry
        // par1.
        if (code == 1002) {
            if (shopScreen != null) {
                GameView.removeActor(shopScreen);
            }
            if (logoScreen != null) {
                GameView.removeActor(logoScreen);
                logoScreen.dispose();
                logoScreen = null;
            }

            if (mapScreen != null) {
                MapScene.clearAll();
                MapScene.clearParty();
                GameView.removeActor(mapScreen);
                // Clears the loading flag together with the map teardown, so the menu is not drawn
                // as still loading.
                GameView.loading = false;
            }

            if (effectScreen != null) {
                GameView.removeActor(effectScreen);
                effectScreen.releaseOverlay();
                effectScreen = null;
            }

            GameView.prepareScreen();
            showMenu(par1);
        } else if (code == 1101) {
            switch (par1) {
                case 0:
                    // stageReady means a new game can start. The old battle script is unbound, the
                    // menu is disposed of, and the first chapter script runs.
                    if (stage == stageReady) {
                        unbindScript(pendingScript);
                        GameView.removeActor(menuScreen);
                        menuScreen.dispose();
                        menuScreen = null;
                        enterChapter("/begin.s");
                    } else {
                        // The name dialog opens only while dialog is null, so repeated presses do
                        // not stack dialogs. enterChapter sets it back to null.
                        if (dialog == null) {
                            dialog = new TextDialog("请输入3个字主角名称:", "汤姆", 4);
                            dialog.show();
                        }
                    }
                    break;
                case 1:
                    GameView.removeActor(menuScreen);
                    shopScreen.loadImages();
                    // Opens the shop in mode 6 with loadOnly set. This nested call records 1701 as
                    // its own code, and then this outer call overwrites currentCode with 1101 when
                    // it finishes.
                    handleEvent(1701, 6, 1, null);
                    mapScreen.keyEnabled = false;
                    break;
                default:
                    break;
            }
        } else if (code == 1301) {
            if (adviceScript != null) {
                adviceScript.setRunning(true);
            }
            GameView.removeActor(adviceScreen);


            // While an advice message is still unfinished, only its flag is cleared and the
            // speaker keeps its look. Otherwise the speaker's look is reset and both flags are
            // cleared.
            if (adviceScreen.isAdvice && !adviceScreen.finished) {
                adviceScreen.isAdvice = false;
            } else {
                // Speaker ids pick the actor table. 1–99 is an NPC found by id, 100–119 is a
                // soldier, and 120 or more is a tank. For example, 105 goes through
                // Actor.soldierIndex(105) and 130 through Actor.tankIndex(130). Zero or a negative
                // id resets nothing.
                if (adviceScreen.speakerId > 0) {
                    if (adviceScreen.speakerId < 100) {
                        MapScene.findNpcById(adviceScreen.speakerId).setLook(null);
                    } else if (adviceScreen.speakerId < 120) {
                        MapScene.soldiers[Actor.soldierIndex(adviceScreen.speakerId)].setLook(null);
                    } else {
                        MapScene.tanks[Actor.tankIndex(adviceScreen.speakerId)].setLook(null);
                    }
                }
                adviceScreen.finished = false;
                adviceScreen.isAdvice = false;

            }
        } else if (code == 1401) {
            GameView.removeActor(choiceScreen);
            // par2 of the choice event carries the selected item's index.
            selectIndex = par2;
            if (selectScript != null) {
                selectScript.setRunning(true);
                selectScript = null;
            }
        } else if (code == 1501) {
            if (effectScript != null) {
                effectScript.setRunning(true);
                effectScript = null;
            }

            // Wipe types 2 and 4 end by showing the map with keys enabled. Other types only resume
            // the script and drop the wipe.
            if (par1 == 2 || par1 == 4) {
                effectScreen.releaseOverlay();
                GameView.removeActor(effectScreen);
                showMap();
                mapScreen.keyEnabled = true;
            }
            effectScreen = null;
            // Must run after the wipe has been set to null. The code recorded at the end then
            // becomes the event id of the actor now in front, not 1501.
            code = GameView.firstActor().eventId;
        } else if (code == 1601) {
            // 1601 with par1 1901 means the note screen is returning to an existing battle. par2
            // picks the outcome: 1 resets the tanks and sets phase 1, 0 sets phase 7, and 2 or 3
            // start the bomb command (startCommand) with true or false.
            if (par1 == 1901) {
                GameView.removeActor(smsScreen);
                if (par2 == 1) {
                    battleScreen.resetTanks();
                    battleScreen.phase = 1;
                } else if (par2 == 0) {
                    battleScreen.phase = 7;
                } else if (par2 == 2) {
                    battleScreen.startCommand(true);
                } else if (par2 == 3) {
                    battleScreen.startCommand(false);
                }
                battleScreen.active = true;
                battleScreen.visible = true;
            } else {
                if (battleScreen == null) {
                    battleScreen = new BattleScreen();
                    battleScreen.setListener(this);
                }
                // Every new battle is reset, including a BattleScreen kept from an earlier fight.
                battleScreen.resetBattle();
                if (mapScreen != null) {
                    mapScreen.active = false;
                    mapScreen.keyEnabled = false;
                    mapScreen.visible = false;
                }
                // The map's music is saved before the fight music starts, and the 1201 branch
                // plays it again.
                GameView.mapMusic = GameView.currentMusic;
                GameView.playMusic("/music/fight.mid");
                GameView.moveActorToFront(battleScreen);
            }
        } else if (code == 1801) {
            GameView.loadSlot = par1;
        } else if (code == 1201) {
            if (currentCode == 1601) {
                // Phase 6 is read as a win; this must be read before restoreUnits and
                // restoreAfterBattle run below, since those may change the phase.
                battleWon = battleScreen.phase == 6;
                // A lost battle started through "enterBattle" (reviveOnLoss 1) with par1 0 runs
                // the revive script before the map comes back.
                if (!battleWon && BattleScreen.reviveOnLoss == 1 && par1 == 0) {
                    SpriteLoader.loadScript("/map/shinei/boshi/fuhuo.s", this).invoke("main");
                }

                // The battle actor is removed and the map is brought back before
                // restoreAfterBattle runs.
                battleScreen.restoreUnits();
                GameView.removeActor(battleScreen);
                if (GameView.mapMusic != null) {
                    GameView.playMusic(GameView.mapMusic);
                }
                mapScreen.active = true;
                mapScreen.visible = true;
                mapScreen.keyEnabled = true;

                battleScreen.restoreAfterBattle();

                // The shield is refreshed only when the note menu's shield value is 1 and the
                // map's shield is off.
                if (NoteMenu.shield == 1 && !MapScene.shieldOn) {
                    MapScene.refreshShield();
                }

                if (pendingScript != null) {
                    pendingScript.setRunning(true);
                }
            } else if (currentCode == 1701) {
                GameView.removeActor(shopScreen);
                mapScreen.keyEnabled = true;
                mapScreen.active = true;
                mapScreen.visible = true;
            } else if (currentCode == 1901) {
                GameView.removeActor(smsScreen);
                mapScreen.keyEnabled = true;
                mapScreen.active = true;
                mapScreen.visible = true;
            }
        } else if (code == 1701) {
            // Code 1701 with par1 1901 and par2 0 means the note menu is closing back into the
            // shop. If the shop is still on the view, it is reactivated. The codes are recorded
            // here because this path returns early.
            if (par1 == 1901 && par2 == 0) {
                GameView.removeActor(smsScreen);
                if (GameView.actors.contains(shopScreen)) {
                    shopScreen.loadImages();
                    shopScreen.active = true;
                    shopScreen.visible = true;
                    shopScreen.dirty = true;
                    shopScreen.keyEnabled = true;
                    // the menu's bar page draws over the map, which repaints once over the note menu
                    mapScreen.visible = true;
                }
                previousCode = currentCode;
                currentCode = code;
                return;
            }
            if (shopScreen == null) {
                shopScreen = new ShopMenu();
                shopScreen.setListener(this);
            }
            // Resets the shop, hides the map, then brings the shop to front. par1 is the shop
            // mode, and only modes 6 and 5 reopen a page here.
            shopScreen.resetGameState();
            mapScreen.active = false;
            mapScreen.visible = false;
            GameView.moveActorToFront(shopScreen);
            shopScreen.currentMode = par1;
            if (par1 == 6) {
                shopScreen.reset();
                shopScreen.open(6, true);
            } else if (par1 == 5) {
                shopScreen.reset();
                shopScreen.open(5, false);
            }
            // par2 1 turns on loadOnly. Other values leave loadOnly unchanged.
            if (par2 == 1) {
                shopScreen.loadOnly = true;
            }
        } else if (code == 1901) {
            if (smsScreen == null) {
                smsScreen = new NoteMenu();
                smsScreen.bindListener(this);
            }
            smsScreen.initResources();

            // The caller picks the note page. par1 1601 with par2 0 shows page mode 10, par1 1601
            // with par2 1 shows mode 8, and par1 1701 shows mode 6. par1 5 only reloads resources.
            // Any other value opens the SMS menu and hides the map.
            if (par1 == 1601 && par2 == 0) {
                smsScreen.showPage((short)1,(byte)10);
            } else if (par1 == 1601 && par2 == 1) {
                smsScreen.showPage((short)1,(byte)8);
            } else if (par1 == 1701) {
                smsScreen.showPage((short)1,(byte)6);
            } else if (par1 != 5) {
                smsScreen.openSmsMenu();
                mapScreen.active = false;
                mapScreen.visible = false;
            }
        } else if (code == 1751) {
            // Resumes the script paused by "toCue" once, then removes the bubble.
            if (cueScript != null) {
                cueScript.setRunning(true);
                cueScript = null;
            }
            GameView.removeActor(cueBubble);
        }
        previousCode = currentCode;
        currentCode = code;
    }

    /**
     * Starts a chapter from a fresh map. It clears the shields and frame counters, rebuilds the
     * event store and the party, and swaps a new MapScene in under the "map" registration. Only
     * then does it run the chapter script's "main", so the script sees the new scene.
     */
    public void enterChapter(String path) {
        if (MapScene.shields != null) {
            MapScene.shields.removeAllElements();
            MapScene.shieldOn = true;
        }
        GameView.frameCount = 0;
        GameView.totalTicks = 0;
        onNewGameStart();

        initEvents();
        MapScene.clearParty();
        scriptManager.unregister("map");
        mapScreen = null;

        mapScreen = new MapScene();
        mapScreen.initScene(true);
        scriptManager.register(mapScreen, "map");
        GameView.moveActorToFront(mapScreen);

        onNewGameEnd();
        ApiArgs script = SpriteLoader.loadScript("" + path, this);
        if (script != null) {
            script.invoke("main");
        }
        // A later menu choice 0 can open the name dialog again, and the stage goes back to
        // stageNone.
        dialog = null;
        stage = stageNone;
    }

    private void onNewGameStart() {
    }

    private void onNewGameEnd() {
    }

    /**
     * Loading errors are logged and printed, and null is returned in their place, so callers must
     * check for null.
     */
    public static ApiArgs loadScript(String path, ScriptCallback callback) {
        ApiArgs script = null;
        try {
            script = scriptManager.load(path, callback);
        } catch (Exception e) {
            Log.write("载入脚本错误:" + path);
            e.printStackTrace();
        }
        return script;
    }

    /**
     * Dispatches on the call name. Arguments are read in order with nextString, nextInt and
     * nextBool, and results go back through returnInt or returnBool. Unknown names do nothing.
     */
    public void callApi(ApiArgs args, String apiName) {
        System.out.println("main callApi:" + apiName);

        if (apiName.equals("appendMission")) {
            String first = args.nextString();
            String second = args.nextString();
            // The two strings are passed in reverse order: the second string read comes before the
            // first. "updataMission" below does the same.
            shopScreen.addEntry(args.nextInt(), second, first);
        } else if (apiName.equals("updataMission")) {

            String first = args.nextString();
            String second = args.nextString();
            shopScreen.updateEntry(args.nextInt(), second, first);
        } else if (apiName.equals("delMission")) {
            shopScreen.removeEntryById(args.nextInt());
        } else if (apiName.equals("addMoney")) {
            int num = args.nextInt();
            Avatar.money = Avatar.money + num;
            // Caps the balance at 9999999. For example, 9999990 + 20 = 10000010, which is stored
            // as 9999999.
            if (Avatar.money > 9999999) {
                Avatar.money = 9999999;
            }
        } else if (apiName.equals("getMoney")) {
            System.out.println(Avatar.money);
            args.returnInt(Avatar.money);
        } else if (apiName.equals("minusMoney")) {
            int num = args.nextInt();
            Avatar.money = Avatar.money - num;
            // Floors the balance at 0. For example, 50 − 80 = −30, which is stored as 0.
            if (Avatar.money < 0) {
                Avatar.money = 0;
            }
        } else if (apiName.equals("getMoneyNum")) {
            args.returnInt(Avatar.money);
        } else if (apiName.equals("setWordsColor")) {
            adviceScreen.wordColor = args.nextInt();
            adviceScreen.backColor = args.nextInt();
        } else if (apiName.equals("adviceAt")) {
            // The script is paused before the panel opens, and the 1301 event resumes it when the
            // player closes the panel.
            adviceScript = args;
            adviceScript.setRunning(false);
            int x = args.nextInt();
            String text = args.nextString();
            int style = args.nextInt();
            adviceScreen.pointerX = x;
            adviceScreen.pointerY = 0;
            adviceScreen.isAdvice = true;
            adviceScreen.style = style;
            showAdvice(text);
        } else if (apiName.equals("advice")) {
            adviceScript = args;
            adviceScript.setRunning(false);
            String text = args.nextString();
            adviceScreen.isAdvice = true;
            adviceScreen.style = 1;

            showAdvice(text);
        } else if (apiName.equals("say")) {
            adviceScript = args;
            adviceScript.setRunning(false);
            String text = args.nextString();
            // The second argument is read only to consume it, and its value is dropped.
            args.nextInt();
            adviceScreen.isAdvice = false;
            showAdvice(text);
        } else if (apiName.equals("return")) {
            if (mapScreen != null) {
                mapScreen.restoreModeState();
            }
        } else if (apiName.equals("showMap")) {
            showMap();
        } else if (apiName.equals("toSelect")) {
            selectScript = args;
            selectScript.setRunning(false);
            showChoice(args.nextString(), false);
        } else if (apiName.equals("getSelect")) {
            System.out.println("selectIndex =" + selectIndex);
            args.returnInt(selectIndex);
        } else if (apiName.equals("toEffect")) {
            // When an overlay image already exists, effect 7 returns before pausing the script, so
            // the script runs straight on.
            int num = args.nextInt();
            if (ScreenWipe.overlayImage != null) {
                if (num == 7) {
                    return;
                }
            }
            effectScript = args;

            effectScript.setRunning(false);
            ScreenWipe.parentScreen = mapScreen;

            GameView.loading = false;
            // The same number is used as both the wipe type and the grid type.
            showEffect(num, num, 16000);
        } else if (apiName.equals("toBlack")) {
            // Stores the argument, then calls ScreenWipe's static releaseOverlay.
            ScreenWipe.overlayReady = args.nextBool();
            ScreenWipe.releaseOverlay();
        } else if (apiName.equals("toPlayEffect")) {
            // accepted, nothing to do
        } else if (apiName.equals("saveRMS")) {
            // accepted, nothing to do
        } else if (apiName.equals("loadRMS")) {
            // accepted, nothing to do
        } else if (apiName.equals("clearScript")) {
            clearScriptCache(args);
        } else if (apiName.equals("sendSms")) {
            // initGlobals sets smsEnabled to true. When it is false, "getSmsState" returns no
            // value at all.
            if (SpriteLoader.smsEnabled) {
                String number = args.nextString();
                String text = args.nextString();
                smsScreen.sendSms(number, text);
            }
        } else if (apiName.equals("getSmsState")) {
            if (SpriteLoader.smsEnabled) {
                args.returnInt(smsScreen.getState());
            }
        } else if (apiName.equals("enterBattle")) {
            // "enterBattle" uses fixed settings: revive on loss, random layout 0, and escape
            // allowed.
            BattleScreen.reviveOnLoss = 1;
            BattleScreen.randomLayout = true;
            BattleScreen.layoutId = 0;
            BattleScreen.escapeAllowed = true;
            handleEvent(1601, 0, 0, null);
            // The script is paused after the battle has been set up, and the 1201 branch resumes
            // it when the map returns.
            args.setRunning(false);
            pendingScript = args;
        } else if (apiName.equals("setBlowArea")) {
            // Each bound is cast to short, so only the low 16 bits of each int are kept.
            mapScreen.boundLeft = (short) args.nextInt();
            mapScreen.boundTop = (short) args.nextInt();
            mapScreen.boundRight = (short) args.nextInt();
            mapScreen.boundBottom = (short) args.nextInt();
            mapScreen.triggerMap = args.nextString();
            mapScreen.loadSparkSprite();
        } else if (apiName.equals("enterBattleBy")) {
            // The first value is stored in reviveOnLoss. When that value is 1, a loss with par1 0
            // triggers the revive script in the 1201 branch.
            BattleScreen.reviveOnLoss = args.nextInt();
            BattleScreen.randomLayout = args.nextInt() != 0;
            BattleScreen.backgroundId = String.valueOf(args.nextInt());
            BattleScreen.dismountAllowed = args.nextBool();
            BattleScreen.smsEnabled = args.nextBool();
            BattleScreen.escapeAllowed = false;

            // Enemy ids are read into the array from its end. With length 3 and ids a, b, c read
            // in that order, the array becomes {c, b, a}.
            int length = args.nextInt();
            BattleScreen.layoutId = 1;
            BattleScreen.defaultEnemyIds = null;
            BattleScreen.defaultEnemyIds = new int[length];
            for (int i = length - 1; i >= 0; i--) {
                BattleScreen.defaultEnemyIds[i] = args.nextInt();
            }

            handleEvent(1601, 0, 0, null);
            args.setRunning(false);
            pendingScript = args;
        } else if (apiName.equals("isWin")) {
            args.returnBool(battleWon);
        } else if (apiName.equals("toCue")) {
            int fadeDelay = args.nextInt();

            int seconds = args.nextInt();
            showCue(args.nextString(), seconds, fadeDelay);
            args.setRunning(false);
            cueScript = args;
        } else if (apiName.equals("reLivePlayer")) {
            // teamSlots[i][0] is 1 for a soldier and 0 for a tank, and [1] is the index into that
            // actor table. Only dead soldiers are revived here, and each one reloads the sprite
            // and images for its index and goes back to its default action.
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (MapScene.teamSlots[i][0] == 1) {
                    Soldier soldier = MapScene.soldiers[MapScene.teamSlots[i][1]];
                    if (soldier.dead) {
                        int id = MapScene.teamSlots[i][1];
                        soldier.revive();
                        soldier.setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[id], Actor.soldierImages[id]));
                        soldier.setAction(soldier.defaultState());
                    }
                }
            }
        } else if (apiName.equals("reLiveSinglePlayer")) {
            // num is a team slot index. The slot's kind is not checked before it is used as a
            // soldier index.
            int num = args.nextInt();
            Soldier soldier = MapScene.soldiers[MapScene.teamSlots[num][1]];
            if (soldier.dead) {
                int id = MapScene.teamSlots[num][1];
                soldier.revive();
                soldier.setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[id], Actor.soldierImages[id]));
                soldier.setAction(soldier.defaultState());
            }
        } else if (apiName.equals("killSoldier")) {
            // Every soldier on the team whose typeId matches is killed and removed from the
            // current scene, not just the first one.
            int id = args.nextInt();
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (MapScene.teamSlots[i][0] == 1) {
                    if (MapScene.soldiers[MapScene.teamSlots[i][1]].typeId == id) {
                        MapScene.soldiers[MapScene.teamSlots[i][1]].kill();
                        MapScene.current.removeSoldier(MapScene.teamSlots[i][1]);
                    }
                }
            }
        } else if (apiName.equals("isDriveTK")) {
            // Returns true as soon as any team slot holds a tank.
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (MapScene.teamSlots[i][0] == 0) {
                    args.returnBool(true);
                    return;
                }
            }
            args.returnBool(false);
        } else if (apiName.equals("repairAllTK")) {
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (MapScene.teamSlots[i][0] == 0) {
                    mapScreen.tanks[MapScene.teamSlots[i][1]].revive();
                }
            }
            MapScene.refreshNpcArray();
        } else if (apiName.equals("operateHP")) {
            // Mode 0 changes each soldier's HP by count. Any other mode resets HP, and count is
            // read but not used.
            int mode = args.nextInt();
            int count = args.nextInt();
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (MapScene.teamSlots[i][0] == 1) {
                    if (mode == 0) {
                        MapScene.soldiers[MapScene.teamSlots[i][1]].changeHp(count);
                    } else {
                        MapScene.soldiers[MapScene.teamSlots[i][1]].resetHp();
                    }
                }
            }
        } else if (apiName.equals("getCostMoney")) {
            // teamId 1 sums heal costs over soldier slots, and 0 sums repair costs over tank
            // slots. Any other value returns 0.
            int teamId = args.nextInt();
            int sum = 0;
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                if (teamId == 1 && MapScene.teamSlots[i][0] == 1) {
                    sum += MapScene.soldiers[MapScene.teamSlots[i][1]].getHealCost();
                } else if (teamId == 0 && MapScene.teamSlots[i][0] == 0) {
                    sum += MapScene.tanks[MapScene.teamSlots[i][1]].getRepairCost();
                }
            }
            args.returnInt(sum);

        } else if (apiName.equals("getState")) {
            // "getState" gives the same result as "getCostMoney" and reads the same argument.
            callApi(args, "getCostMoney");
        } else if (apiName.equals("getTeamDeadNum")) {
            // Counts dead soldiers and dead tanks alike. Slots of any other kind are skipped.
            byte num = 0;
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                switch (MapScene.teamSlots[i][0]) {
                    case 1:
                        if (MapScene.soldiers[MapScene.teamSlots[i][1]].dead) {
                            num++;
                        }
                        break;
                    case 0:
                        if (MapScene.tanks[MapScene.teamSlots[i][1]].dead) {
                            num++;
                        }
                        break;

                }
            }
            args.returnInt(num);
        } else if (apiName.equals("getTeamNum")) {
            // Every soldier slot counts, but a tank counts only if it is alive and has a driver,
            // meaning getDriverIndex is not −1.
            byte num = 0;
            for (int i = 0; i < MapScene.teamSlots.length; i++) {
                switch (MapScene.teamSlots[i][0]) {
                    case 1:
                        num++;
                        break;
                    case 0:
                        if (!MapScene.tanks[MapScene.teamSlots[i][1]].dead && MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex() != -1) {
                            num++;
                        }
                        break;
                }
            }
            args.returnInt(num);
        } else if (apiName.equals("whiteScreen")) {
            // Restarts the white fade from 0 for the given number of frames, cast to short.
            GameView.fadeActive = true;
            GameView.fadeCounter = 0;
            GameView.fadeLength = (short) args.nextInt();
        } else if (apiName.equals("bIsScreenVibrate")) {
            GameView.shaking = true;
            GameView.shakeLength = (short) args.nextInt();
        } else if (apiName.equals("playMusic")) {
            GameView.playMusic(args.nextString());
        } else if (apiName.equals("stopMusic")) {
            GameView.stopMusic();
        } else if (apiName.equals("wearEquipment")) {
            // Reads the object type, the equipment id and the unit's typeId. Type 1 uses the
            // player item bag and type 3 the tank bag. Any other type leaves items null, and
            // nothing is equipped.
            int objType = args.nextInt();
            int id = args.nextInt();
            int actorId = args.nextInt();

            Item[] items = null;
            BattleEffect equipment = null;
            Avatar unit = null;
            boolean isPlayer = false;

            if (objType == 1) {
                items = Avatar.items;
                isPlayer = true;
            } else if (objType == 3) {
                items = Avatar.tankItems;
                isPlayer = false;
            }
            // The object type also chooses the search: 1 looks among soldiers and 3 among tanks.
            // Only the first matching equipment piece of that bag is equipped.
            unit = findUnit(objType, actorId);

            if (items != null && unit != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        // An item must be of the same kind as objType before it is cast to
                        // BattleEffect and its id compared.
                        if (items[i].kind == objType) {
                            equipment = (BattleEffect) items[i];
                            if (equipment.id == id) {
                                Avatar.equip(equipment, true, isPlayer, unit, -1);
                                return;
                            }
                        }
                    }
                }
            }
        } else if (apiName.equals("uninstallEquipment")) {
            int objType = args.nextInt();
            Avatar unit = null;
            boolean isPlayer = false;

            // Type 0 empties one slot on one unit. Type 1 strips all equipment from every team
            // member, including the driver of each tank.
            switch (objType) {
                case 0:
                    int slot = args.nextInt();
                    int unitType = args.nextInt();
                    int typeId = args.nextInt();

                    unit = findUnit(unitType, typeId);

                    // For unit types other than 1 and 3, findUnit returns null and isPlayer stays
                    // false, and both go to Avatar.equip unchanged.
                    if (unitType == 1) {
                        isPlayer = true;
                    } else if (unitType == 3) {
                        isPlayer = false;
                    }

                    Avatar.equip(null, true, isPlayer, unit, slot);

                    break;
                case 1:
                    for (int i = 0; i < MapScene.teamSlots.length; i++) {
                        switch (MapScene.teamSlots[i][0]) {
                            case 0:
                                Avatar.equip(null, true, false, MapScene.tanks[MapScene.teamSlots[i][1]], -1);
                                int driver = MapScene.tanks[MapScene.teamSlots[i][1]].getDriverIndex();
                                if (driver != -1) {
                                    Avatar.equip(null, true, false, MapScene.soldiers[driver], -1);
                                }
                                break;
                            case 1:
                                Avatar.equip(null, true, true, MapScene.soldiers[MapScene.teamSlots[i][1]], -1);
                                break;
                        }
                    }
                    break;
            }
        } else if (apiName.equals("toGameMenu")) {
            // Plays the title music, then runs the 1002 teardown with menu entry 0 selected.
            GameView.playMusic(GameView.titleMusic);
            handleEvent(1002, 0, 0, null);
        } else if (apiName.equals("getModel")) {
            args.returnInt(20);
        }

    }

    /**
     * Returns null when there is no match, when the type is neither 1 nor 3, or when the array is
     * null. The first unit whose typeId matches wins.
     */
    private Avatar findUnit(int unitType, int typeId) {
        Avatar unit = null;
        if (unitType == 1) {
            for (int i = 0; mapScreen.soldiers != null && i < mapScreen.soldiers.length; i++) {
                if (mapScreen.soldiers[i].typeId == typeId) {
                    unit = mapScreen.soldiers[i];
                    break;
                }
            }
        } else if (unitType == 3) {
            for (int i = 0; mapScreen.tanks != null && i < mapScreen.tanks.length; i++) {
                if (mapScreen.tanks[i].typeId == typeId) {
                    unit = mapScreen.tanks[i];
                    break;
                }
            }
        }
        return unit;
    }

    /**
     * "toCue" gives the key delay (ms) first and the display time (seconds) second; it passes them
     * here in the other order, the seconds second and the delay third.
     */
    public static void showCue(String message, int seconds, int fadeDelay) {
        cueBubble.show(message, seconds, fadeDelay);
        cueBubble.displayMode = 1;
        cueBubble.setBackground(SpriteLoader.boxFrame);
        GameView.moveActorToFront(cueBubble);
    }

    /**
     * Empties the script stack and unloads every program and script slot. When exclude is given,
     * the program slot and the script slot that exclude occupies are kept. For example, if exclude
     * is in program slot 2, every program slot except 2 is set to null.
     */
    public static void clearScriptCache(ApiArgs exclude) {
        ScriptManager2.scriptStack.removeAllElements();

        int i, len;
        if (exclude == null) {
            len = ScriptManager.programSlots.length;
            for (i = 0; i < len; i++) {
                ScriptManager.programLoaded[i] = false;
                ScriptManager.programSlots[i] = null;
            }
            len = ScriptManager.scriptSlots.length;
            for (i = 0; i < len; i++) {
                ScriptManager.scriptLoaded[i] = false;
                ScriptManager.scriptSlots[i] = null;
            }

        } else {
            len = ScriptManager.programSlots.length;
            for (i = 0; i < len; i++) {
                if (exclude.programSlot() != i) {
                    ScriptManager.programLoaded[i] = false;
                    ScriptManager.programSlots[i] = null;
                }
            }
            len = ScriptManager.scriptSlots.length;
            for (i = 0; i < len; i++) {
                if (exclude.scriptSlot() != i) {
                    ScriptManager.scriptLoaded[i] = false;
                    ScriptManager.scriptSlots[i] = null;
                }
            }

        }
    }

    /**
     * The script stack is emptied before the null check, so it is cleared even when args is null.
     */
    public static void bindScript(ApiArgs args) {
        ScriptManager2.scriptStack.removeAllElements();
        if (args == null) return;
        ScriptManager.bind(args);
    }

    public static void unbindScript(ApiArgs args) {
        if (args == null) return;
        ScriptManager.unbind(args);
    }

    /**
     * Each call does one step and then advances loadStep. Only steps 0, 4, 6, 8 and 12 do work;
     * the others just advance. Step 0 stops early, without unloading, when shopScreen is null.
     */
    public static void advanceLoad(int slot) {
        switch (loadStep) {
            case 0:
                if (shopScreen == null) {
                    break;
                }
                GameView.removeActor(shopScreen);
                scriptManager.unregister("map");
                MapScene.clearAll();
                break;
            case 4:
                mapScreen = null;
                mapScreen = new MapScene();
                scriptManager.register(mapScreen, "map");
                break;
            case 6:
                effectScreen.releaseOverlay();
                break;
            case 8:
                mapScreen.initScene(true);
                mapScreen.onEnter();
                break;
            case 12:

                // The save record name is "game" followed by the slot, so slot 2 reads "game2".
                // The play time for the same slot is read right after.
                SaveManager saveManager = new SaveManager();
                saveManager.loadGame("game" + slot);
                instance.showMap();
                GameView.totalTicks = SaveManager.loadTime((byte) slot);
                mapScreen.keyEnabled = true;
                mapScreen.active = true;
                mapScreen.visible = true;
                BaseCanvas.gameState = 1;
                shopScreen.loadOnly = true;
                if (true) {
                    shopScreen.loadOnly = false;
                }

                // The menu is disposed of once the game is loaded, and showMenu will rebuild it
                // through initMenu if needed.
                if (menuScreen != null) {
                    menuScreen.dispose();
                    menuScreen = null;
                }

                MapScene.shieldOn = true;
                GameView.frameCount = 0;
                break;
        }
        loadStep++;
    }

    /**
     * Looks for the emulator class by name. If it loads, both flags are set and exitGame runs. If
     * loading throws, the exception is ignored and the flags stay false.
     */
    private void detectEmulator() {
        try {
            Class.forName("emulator.Emulator");
            emulator = true;
            debugMode = true;
            exitGame();
        } catch (Exception ex) {
        }
    }
}

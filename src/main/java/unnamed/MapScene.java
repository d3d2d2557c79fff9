/*
 * Runs the world-map screen of a tile-based game. It holds the loaded tile map, the NPCs, boxes,
 * enemies, arrows and the party of soldiers and tanks, and it serves the script API. Each frame,
 * tickWait reads keys or steps the player toward its target tile, update moves the camera, the
 * followers and the free actors, and paint draws the map, which calls back renderLayers for the
 * y-sorted draw list. Almost all state is static and shared with scripts, menus and save code.
 * teamSlots maps each team position to an index in tanks or soldiers, and actors is a flat draw
 * list that refreshNpcArray must rebuild after any of its source lists change. Most methods
 * dereference map and many dereference teamSlots, so a map must be loaded and a team built before
 * movement or team calls run.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stores its per-map state in static fields, so other classes reach it through the class; current
 * is set to the most recently constructed instance. The callbacks it offers are render,
 * createScene, evaluate, callApi and onResult.
 */
public class MapScene extends BaseCanvas implements Renderer, SceneHost, Evaluator, ScriptCallback
{
    /**
     * The loaded tile map. Nearly every method reads its size or view, so loadMapFile must run
     * before movement, camera or drawing code.
     */
    public static StatsBlock map;
    /**
     * Set by the constructor so static helpers and script calls such as removeTeam and addTeam can
     * reach instance methods.
     */
    public static MapScene current;
    /**
     * Camera scroll speed in thousandths of a pixel per frame: clampCamera divides by 1000, so
     * 8000 moves the view at most 8 pixels per frame on each axis.
     */
    public static int cameraSpeedX = 8000;
    public static int cameraSpeedY = 8000;
    /**
     * Flat draw list rebuilt by refreshNpcArray in the order effects, boxes, enemies, soldiers,
     * tanks. It is re-sorted by y on every actor pass of renderLayers.
     */
    public static Actor2[] actors;
    /**
     * Set during renderLayers for an actor that must be drawn above the whole map. paint draws it
     * after map.paint and then clears it, so it has to be set again on each frame.
     */
    public static Actor2 overlayActor;
    public static Avatar player;
    /**
     * NPCs, kept as Effect objects and searched by id. Boxes, enemies, arrows and targets have
     * their own lists below, and only the first three of these lists reach the actors draw list.
     */
    private static Vector effects = new Vector();
    private static Vector boxes = new Vector();
    private static Vector enemyList = new Vector();
    private static Vector arrowList = new Vector();
    private static Vector targetList = new Vector();
    public static Vector shields;
    /**
     * Tanks and soldiers are indexed by the numbers stored in teamSlots, by a tank's driver index
     * and by a soldier's driven tank. Removing an entry therefore needs the renumbering done in
     * removeTank and removeSoldier.
     */
    public static Tank[] tanks;
    public static Soldier[] soldiers;
    /**
     * Counts of soldiers and tanks created through appendActor and appendTkActor. initScene uses
     * them to size fresh arrays.
     */
    public static int soldierCount = 0;
    public static int tankCount = 0;
    // each slot holds {0 = tank / 1 = soldier, index into that array}
    public static int[][] teamSlots;
    /**
     * Player state read by tickWait: 1 is idle and reads keys, 2 steps the player toward its
     * target tile, and 0 (set by saveModeState) does neither while a script runs.
     */
    public static int mode;
    /**
     * 0 leaves the view where it is. 1 follows a team member, 2 follows an effect and 3 walks the
     * waypoint queue, all in updateCamera.
     */
    private static int cameraMode;
    private static Effect followTarget;
    /**
     * When true, updateCamera drops followTarget as soon as the view is centred on it.
     */
    private boolean dropTargetOnArrival;
    /**
     * Script paused with setRunning(false) until the camera arrives. updateCamera resumes it and
     * clears the field.
     */
    public static ApiArgs viewCallback;
    /**
     * Team position followed by cameraMode 1. It must be a valid index into teamSlots whenever
     * that mode is active.
     */
    public static int viewMemberIndex = 0;
    /**
     * Script of the tile the player last stepped onto. It is unbound before the next tile's script
     * loads.
     */
    private static ApiArgs activeScript;
    /**
     * Script of the last box touched. It is unbound before the next one loads, and boxIndex and
     * boxId record which box it was.
     */
    private static ApiArgs boxScript;
    private static int boxIndex;
    /**
     * Values stashed by saveModeState and put back by restoreModeState. A second save before a
     * restore overwrites them with the zeros of the first save.
     */
    private static int savedMode;
    private static int savedCameraMode;
    public static Image mapBackground;
    private static Image boxImage;
    /**
     * Id of the box whose script is running, returned to scripts by getBoxId.
     */
    private static int boxId;
    /**
     * Image cache keyed by resource name. getImage fills it and clearMap empties it on each map
     * change.
     */
    private static Vector imageCache = new Vector();
    /**
     * Gates handleKeys in mode 1. Scripts set it through setControl, and update mirrors it into
     * savedControl for saves.
     */
    private static boolean controlEnabled;
    /**
     * Set when a look sprite is given to an NPC. drawLooks keeps drawing NPC looks while it is set
     * and clears it once none remain.
     */
    public static boolean effectsDirty;
    /**
     * Script tiles added at run time by scripts. They are checked after the map's own tile scripts
     * in enterMapTile and hasTileObject.
     */
    private static Vector scriptTiles = new Vector();
    private static SceneFactory sceneFactory;
    /**
     * With 2, a blocked move calls stepForward to touch what is in the way. With 1, stepForward
     * runs only on its own key in handleKeys.
     */
    private static int stepMode = 2;
    /**
     * Ring buffer of camera waypoints for cameraMode 3; pathHead and pathTail only grow and are
     * reduced modulo 20, so more than 20 unread points overwrite the oldest.
     */
    private int[][] pathQueue;
    private int pathHead;
    private int pathTail;
    public static int playerSpeedX = 4000;
    public static int playerSpeedY = 4000;
    /**
     * Kind and index of a disabled tank found where the player stopped. onResult adds it to the
     * team when the tow prompt is accepted.
     */
    private int pendingKind;
    private int pendingIndex;
    /**
     * Column 1 of the enemy layout table. checkEncounter compares each entry with map.name, so
     * only maps listed here have random battles.
     */
    private String[] enemyLayout;
    /**
     * Set when the player stops on a lone disabled tank. While it is set, tickWait does nothing
     * else and paint drives the tow prompt.
     */
    private boolean towPending;
    public static String currentMapName;
    /**
     * Rows of {team position, member kind, member index} kept by removeTeam, so that addTeam can
     * put the same member back at that position.
     */
    public static int[][] savedTeams;
    /**
     * Frames left for the map-name banner. paint counts it down once per frame.
     */
    public int mapNameTicks = 0;
    public String mapName;
    public static ShieldEffect shieldEffect;
    public static Image shieldImage;
    public static Sprite shieldSprite;
    /**
     * Completed tile steps since the last battle or map load. It feeds the random encounter test.
     */
    private static int stepCounter = 0;
    /**
     * firstStep and lastStep let checkEncounter act once per new step. The first call only records
     * the current count.
     */
    private boolean firstStep = true;
    private int lastStep;
    /**
     * Map on which the spark hazard is active. The player is on the hazard while standing inside
     * the bound rectangle on that map.
     */
    public String triggerMap;
    public boolean onTrigger = false;
    /**
     * Tile rectangle of the spark hazard. The corners may be given in either order because every
     * use takes the min and max.
     */
    public short boundLeft;
    public short boundTop;
    public short boundRight;
    public short boundBottom;
    public Image sparkImage;
    public Sprite sparkSprite;
    /**
     * sparkTick counts updateSparks calls, and a spark is spawned whenever it is a multiple of
     * sparkInterval. sparkHpChange is applied to each member hit.
     */
    public byte sparkTick = 0;
    public byte sparkInterval = 2;
    public Vector sparks = new Vector();
    public short sparkHpChange = -10;
    /**
     * Flips on each press of the ride key to choose which member kind handleKeys passes to
     * ShopMenu.toggleRide.
     */
    private boolean modeToggle = true;
    /**
     * towPromptDue with towPromptTicks delays the tow choice dialog by a few painted frames after
     * the player stops.
     */
    private boolean towPromptDue = false;
    private byte towPromptTicks = 0;
    /**
     * View position (pixels) and player control as a saved game keeps them (SaveManager);
     * update() keeps them current and refreshMap() puts them back after a load.
     */
    public static int cameraX;
    public static int cameraY;
    public static boolean savedControl;
    /**
     * encounterEnabled is set by the touchEnemy API. encounterReady is cleared by a touch and set
     * again after the next clean step, so a touch does not start a battle.
     */
    public static boolean encounterEnabled = true;
    /**
     * Random battles need this to be true, and shields are drawn only while it is false.
     */
    public static boolean shieldOn = true;
    public static boolean encounterReady = true;
    /**
     * Step count at which a random battle may start. It begins at 99 and is rerolled on every
     * sixth step.
     */
    int encounterStep = 99;
    public static boolean pendingFlag = false;
    /**
     * When set, the next update stacks every member onto the one ahead of it and relinks the team.
     */
    public static boolean needsRelink = false;
    /**
     * While true, update skips updateFollowers, so followers hold still.
     */
    public boolean stopOnTeam = false;
    /** Set by the game menu while the note screen stands over it, cleared when a shop opens. */
    public boolean paused;
    /**
     * Blast animations from setBlast. hasBlast lets drawBlasts skip the list while it is empty.
     */
    public static Vector blasts = new Vector();
    public static boolean hasBlast = false;
    /**
     * hurtActive and the rectangle below describe a damage zone from setHurtRegion. hurtArmed is
     * set by a move key and cleared by stopPlayer, so only a move that really starts can hurt.
     */
    public static boolean hurtActive;
    // Load phase of the screen (0 loading, 1 after 20 frames) and the frames counted for it.
    int loadPhase;
    int frameCount;
    public static boolean hurtArmed;
    public static int hurtDamage;
    public static int hurtLeft;
    public static int hurtTop;
    public static int hurtRight;
    public static int hurtBottom;
    /**
     * The position of a name in this array is the map id returned by getMapId, and -1 means the
     * name is not listed.
     */
    String[] mapIds = {"ankena", "naji", "mingduo", "kalande", "andawu", "najidawu", "mingduodw", "kalandw", "najiacun", "shmcun", "shmxw"};
    
    public MapScene()
    {
        // Published before anything else so static code can reach this screen while the rest of
        // the constructor runs.
        current = this;

        // A newly built object always has a null enemyLayout, so this runs on each construction.
        // The table itself is opened once and shared through BattleScreen.
        if (enemyLayout == null)
        {
            if (BattleScreen.enemyLayoutDb == null)
                try
                {
                    BattleScreen.enemyLayoutDb = DataFile.open("/data/EnemyLayout.db");
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }

            // Takes the map-name column used by checkEncounter.
            enemyLayout = (String[])BattleScreen.enemyLayoutDb.getColumn(1);
        }
    }

    public void initScene(boolean activate)
    {
        // Activating makes the screen visible, lets it take keys and restarts its load phase,
        // which advanceCounter moves on after 20 frames.
        if (activate)
        {
            loadPhase = 0;
            visible = true;
            keyEnabled = true;
            active = true;
        }

        cameraMode = 0;

        // Replaces any existing array with an empty one of the counted size. The members must then
        // be created or restored by the caller.
        if (soldierCount > 0)
            soldiers = new Soldier[soldierCount];

        if (tankCount > 0)
            tanks = new Tank[tankCount];

        // The waypoint ring is recreated but pathHead and pathTail keep their values. Only their
        // difference and their value modulo 20 are ever used.
        pathQueue = new int[20][2];
        // The team is emptied. Code that reads teamSlots, such as moveFreeActors, needs the team
        // rebuilt before it runs again.
        teamSlots = null;
    }

    private void addPathPoint(int tileX, int tileY)
    {
        // The slot is pathTail modulo 20. For example the 22nd point, with pathTail 21, goes into
        // row 1.
        pathQueue[pathTail % pathQueue.length][0] = tileX;
        pathQueue[pathTail % pathQueue.length][1] = tileY;
        pathTail++;
    }

    private int[] pollRoutePoint()
    {
        int point[] = null;

        // An empty queue has pathHead equal to pathTail. The row returned is the queue's own
        // array, so it is only good until the ring wraps over it.
        if (pathHead < pathTail)
        {
            point = pathQueue[pathHead % pathQueue.length];
            pathHead++;
        }

        return point;
    }

    private int[] peekRoutePoint()
    {
        // Same lookup as pollRoutePoint without consuming the point. updateCamera peeks until the
        // view arrives and then polls.
        if (pathHead < pathTail)
            return pathQueue[pathHead % pathQueue.length];
        else
            return null;
    }

    public void addScriptTile(ScriptTile tile)
    {
        scriptTiles.addElement(tile);
    }

    public void removeScriptTile(String scriptName)
    {
        // Walks backward so removing an entry does not skip the next one. Every tile with that
        // script name is removed.
        for (int i1 = scriptTiles.size() - 1; i1 >= 0; i1--)
            if (((ScriptTile) scriptTiles.elementAt(i1)).scriptName.equals(scriptName))
                scriptTiles.removeElementAt(i1);
    }

    /**
     * With dropOnArrival the camera lets go of the target once it is centred on it. It is used for
     * temporary point targets made by setViewToNpc.
     */
    public void setFollowTarget(Effect actor, boolean dropOnArrival)
    {
        followTarget = actor;
        this.dropTargetOnArrival = dropOnArrival;
    }

    public static void addImageEntry(ImageEntry entry)
    {
        imageCache.addElement(entry);
    }

    public static void removeImageEntry(Image image)
    {
        // Compares by image identity rather than by name and removes only the first match.
        int count = imageCache.size();

        for (int j1 = 0; j1 < count; j1++)
            if (((ImageEntry) imageCache.elementAt(j1)).image == image)
            {
                imageCache.removeElementAt(j1);
                return;
            }

    }

    public Image getImage(String name)
    {
        System.out.println((new StringBuffer()).append("imageName =").append(name).toString());

        // A cache hit returns the stored image. On a miss, the image is loaded once under its name
        // and cached, so later calls with the same name share one Image.
        if (hasImage(name))
        {
            for (int i1 = imageCache.size() - 1; i1 >= 0; i1--)
            {
                ImageEntry entry = (ImageEntry) imageCache.elementAt(i1);

                if (entry.name.equals(name))
                    return entry.image;
            }

            Log.write((new StringBuffer()).append("getNpcImage wrong:").append(name).toString());
            return null;
        }
        else
        {
            ImageEntry newEntry = new ImageEntry();
            newEntry.name = name;
            // Passes the still-null image field to SpriteLoader.loadImage and keeps what it
            // returns.
            newEntry.image = SpriteLoader.loadImage(newEntry.image, name);
            addImageEntry(newEntry);
            return newEntry.image;
        }
    }

    public static boolean hasImage(String name)
    {
        for (int i1 = imageCache.size() - 1; i1 >= 0; i1--)
            if (((ImageEntry) imageCache.elementAt(i1)).name.equals(name))
                return true;

        return false;
    }

    public void restoreModeState()
    {
        // Puts back what saveModeState stashed. It is meant to run in pairs with saveModeState
        // after a touch, box or tile script ends.
        mode = savedMode;
        cameraMode = savedCameraMode;
    }

    public static void saveModeState()
    {
        // Zeroing mode and cameraMode stops tickWait and updateCamera from acting while a script
        // owns the scene.
        savedMode = mode;
        mode = 0;
        savedCameraMode = cameraMode;
        cameraMode = 0;
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

    public static void setCameraMode(int newCameraMode)
    {
        cameraMode = newCameraMode;
    }

    public static void addEffect(Effect actor)
    {
        // The draw list is rebuilt on every add so the new NPC is drawn and sorted from the next
        // frame.
        effects.addElement(actor);
        refreshNpcArray();
    }

    public static void removeEffect(int id)
    {
        // Removes every NPC with that id, walking backward so removals do not skip entries. The
        // draw list is not rebuilt here, so callers follow with refreshNpcArray, as delNpc does.
        for (int j1 = effects.size() - 1; j1 >= 0; j1--)
            if (((Effect) effects.elementAt(j1)).getId() == id)
                effects.removeElementAt(j1);

    }

    public static Effect findNpcById(int id)
    {
        // Scans from the newest entry, so with duplicate ids the last one added is returned. null
        // means no NPC has that id.
        for (int j1 = effects.size() - 1; j1 >= 0; j1--)
        {
            Effect actor = (Effect) effects.elementAt(j1);

            if (actor.getId() == id)
                return actor;
        }

        return null;
    }

    public static void addBox(BoxTrigger box)
    {
        boxes.addElement(box);
        refreshNpcArray();
    }

    public static void addEnemy(EnemyNpc enemy)
    {
        enemyList.addElement(enemy);
        refreshNpcArray();
    }

    public static void addArrow(Arrow arrow)
    {
        // Arrows and targets stay out of the actors draw list. drawArrows and drawTargets draw
        // them on their own passes.
        arrowList.addElement(arrow);
    }

    public static void addTarget(Arrow arrow)
    {
        targetList.addElement(arrow);
    }

    public static void addShield(ShieldEffect shield)
    {
        // shields is null until refreshShield first creates it, so this needs refreshShield to
        // have run.
        shields.addElement(shield);
    }

    public static void setPlayer(Avatar avatar)
    {
        player = avatar;
    }

    public static void placeActor(Effect actor, int tileX, int tileY)
    {
        // A null actor means the player. The player is left unplaced when none has been set.
        if (actor == null)
        {
            if (player != null)
            {
                player.setTile(tileX, tileY);
                player.setTargetTile(tileX, tileY);
                // Positions anchor at the bottom centre of a 16-pixel tile. For example tile (3,2)
                // gives pixel (56,48).
                player.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
            }
        }
        else
        {
            actor.setTile(tileX, tileY);
            actor.setTargetTile(tileX, tileY);
            actor.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
        }
    }

    public static int getPlayerX()
    {
        // Returns the tile, not the pixel. The other statics that read player, such as getPlayerY,
        // also need a player to have been set.
        return player.getTileX();
    }

    public static int getPlayerY()
    {
        return player.getTileY();
    }

    /**
     * Must be called after any change to effects, boxes, enemies, soldiers or tanks, because
     * renderLayers draws only this array. Example with 3 effects, 1 box, 0 enemies, 2 soldiers and
     * 1 tank: effects take 0 to 2, the box 3, soldiers 4 and 5, and the tank 6.
     */
    public static void refreshNpcArray()
    {
        int base = 0;
        int numEffects = effects.size();
        int numBoxes = boxes.size();
        int numEnemies = enemyList.size();
        int numSoldiers = 0;
        int numTanks = 0;

        if (soldiers != null)
            numSoldiers = soldiers.length;

        if (tanks != null)
            numTanks = tanks.length;

        // base is always 0; it leaves a zero-length leading section in the layout.
        actors = new Actor2[base + numEffects + numBoxes + numEnemies + numSoldiers + numTanks];

        int k2;

        for (k2 = 0; k2 < numEffects; k2++)
            actors[k2 + base] = (Actor2) effects.elementAt(k2);

        for (k2 = 0; k2 < numBoxes; k2++)
            actors[k2 + base + numEffects] = (Actor2) boxes.elementAt(k2);

        for (k2 = 0; k2 < numEnemies; k2++)
            actors[k2 + base + numEffects + numBoxes] = (Actor2) enemyList.elementAt(k2);

        // Tanks are placed after the soldier section even though this loop runs first.
        for (k2 = 0; k2 < numTanks; k2++)
            actors[k2 + base + numEffects + numBoxes + numEnemies + numSoldiers] = tanks[k2];

        for (k2 = 0; k2 < numSoldiers; k2++)
            actors[k2 + base + numEffects + numBoxes + numEnemies] = soldiers[k2];
    }

    public static void placeNpcAt(int id, int tileX, int tileY)
    {
        // The id must exist; there is no null check before the calls below.
        Effect actor = findNpcById(id);
        actor.setTile(tileX, tileY);
        actor.setTargetTile(tileX, tileY);
        actor.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
    }

    public void loadMapFile(String mapFile)
    {
        System.out.println((new StringBuffer()).append("initBGX :").append(mapFile).toString());

        // The old map is released and StatsBlock.current cleared before the new one is loaded.
        if (map != null)
        {
            map.release();
            StatsBlock.current = null;
            map = null;
        }

        // This screen is passed twice, as the map's renderer and as its scene host, so the map
        // calls back render and createScene while it loads and draws.
        map = SpriteLoader.loadMap(mapFile, this, this);
        map.setViewSize(GameView.screenWidth, GameView.screenHeight);
        // Rebuilt now so the draw list matches whatever objects the map's scene creation added.
        refreshNpcArray();
        // Every map starts its step count afresh, which delays the first random battle on it.
        stepCounter = 0;
    }

    public void paint(Graphics g)
    {
        // map.paint draws the tiles and calls render back, which fills actors and may set
        // overlayActor.
        if (map != null)
            map.paint(g);

        if (overlayActor != null)
        {
            // Drawn after the whole map so it stays above every tile layer. It is then cleared, so
            // renderLayers has to choose it again next frame.
            overlayActor.draw(g, overlayActor.getX() - map.getViewX(), overlayActor.getY() - map.getViewY());
            overlayActor = null;
        }

        if (towPending)
            drawTowPrompt(g);

        if (mapNameTicks > 0)
        {
            // The banner spans the screen width minus 20 pixels on each side and sits 5 pixels
            // from the top, with room for one line of the small font.
            int margin = 20;
            SpriteLoader.boxFrame.drawBlock(g, margin, 5, GameView.screenWidth - margin * 2, Fonts.smallFont.getHeight() + 6);
            g.setColor(16776960);
            g.drawString(mapName, GameView.screenWidth / 2, 10, 17);
            mapNameTicks--;
        }

        // Sparks are shown only on the hazard map. Each one is drawn, then dropped once finished
        // or advanced one frame.
        if (triggerMap != null && map.name.equals(triggerMap))
        {
            for (int i1 = sparks.size() - 1; i1 >= 0; i1--)
            {
                Sprite spark = (Sprite) sparks.elementAt(i1);
                spark.drawAt(g, spark.getX() - map.getViewX(), spark.getY() - map.getViewY());

                if (spark.isFinished())
                    sparks.removeElementAt(i1);
                else
                    spark.advance();
            }
        }
    }

    private void drawTowPrompt(Graphics g)
    {
        // towPromptTicks++ > 2 is first true on the fourth painted frame after the stop (ticks 0,
        // 1, 2 fail), so the dialog opens a few frames after the player settles.
        if (towPromptDue && towPromptTicks++ > 2)
        {
            // The player's answer comes back through onResult, which also turns keys back on.
            BeginMidlet.getInstance().showChoice("\u7275\u5f15,\u4e0d\u7275\u5f15", true);
            keyEnabled = false;
            towPromptDue = false;
            towPromptTicks = 0;
        }
    }

    public void drawArrows(Graphics g)
    {
        for (int i1 = arrowList.size() - 1; i1 >= 0; i1--)
        {
            Arrow arrow = (Arrow) arrowList.elementAt(i1);

            // Arrows outside the view are neither drawn nor animated, so their animation pauses
            // while off screen.
            if (!isOffScreen(arrow.getX(), arrow.getY()))
            {
                arrow.animate();
                arrow.draw(g, arrow.getX() - map.getViewX(), arrow.getY() - map.getViewY());
            }
        }
    }

    public void drawTargets(Graphics g)
    {
        for (int i1 = targetList.size() - 1; i1 >= 0; i1--)
        {
            Arrow arrow = (Arrow) targetList.elementAt(i1);

            if (!isOffScreen(arrow.getX(), arrow.getY()))
            {
                arrow.animate();
                arrow.draw(g, arrow.getX() - map.getViewX(), arrow.getY() - map.getViewY());
            }
        }
    }

    public void drawShields(Graphics g)
    {
        if (shields == null)
            return;

        for (int i1 = shields.size() - 1; i1 >= 0; i1--)
        {
            ShieldEffect shield = (ShieldEffect) shields.elementAt(i1);
            // The shield is moved onto its owner every frame, even off screen. Only visible owners
            // inside the view get drawn and animated.
            shield.setPosition(shield.getOwner().getX(), shield.getOwner().getY());

            if (!isOffScreen(shield.getX(), shield.getY()) && shield.getOwner().visible)
            {
                shield.draw(g, shield.getX() - map.getViewX(), shield.getY() - map.getViewY());
                shield.animate();
            }
        }
    }

    public boolean isOffScreen(int x, int y)
    {
        // Positions anchor at an actor's bottom centre, so the test allows 16 extra pixels to the
        // right and 32 below. With viewX 100 and a 240-pixel screen, x from 100 to 356 counts as
        // on screen.
        if (x < map.getViewX() || x > map.getViewX() + GameView.screenWidth + 16 || y < map.getViewY() || y > map.getViewY() + GameView.screenHeight + 32)
            return true;
        else
            return false;
    }

    public void update()
    {
        // Order per frame: camera, followers, free actors, optional relink, map animation, player
        // animation, then the hazard test.
        updateCamera();

        if (!stopOnTeam)
            updateFollowers();

        moveFreeActors();

        // Relinking stacks every member onto the one before it and queues fresh paths, for example
        // after a script has moved the team.
        if (needsRelink)
        {
            linkTeamPositions();
            linkTeam();
            needsRelink = false;
        }

        if (map != null)
        {
            map.update();
            // Copied every frame so a save taken at any moment holds the current view and control
            // state.
            cameraX = map.getViewX();
            cameraY = map.getViewY();
            savedControl = controlEnabled;
        }

        if (player != null)
            player.animate();

        if (triggerMap != null && map.name.equals(triggerMap))
        {
            int tileX = getPlayerX();
            int tileY = getPlayerY();

            // min and max make the rectangle work with corners in either order. For example
            // boundLeft 10 and boundRight 4 cover tiles x 4 to 10.
            if (tileX <= Math.max(boundLeft, boundRight) && tileX >= Math.min(boundLeft, boundRight) && tileY <= Math.max(boundTop, boundBottom) && tileY >= Math.min(boundTop, boundBottom))
                onTrigger = true;
            else
                onTrigger = false;
        }

        if (onTrigger)
            updateSparks();
    }

    private void updateSparks()
    {
        for (int i1 = 0; i1 < sparks.size(); i1++)
        {
            Sprite spark = (Sprite) sparks.elementAt(i1);

            // Only sparks at action 2 or below hurt. A spark on the player's tile hits every team
            // member on each frame it stays there.
            if (spark.getAction() <= 2)
            {
                short tileX = spark.getTileX();
                short tileY = spark.getTileY();

                if (tileX == getPlayerX() && tileY == getPlayerY())
                    for (int j1 = 0; j1 < teamSlots.length; j1++)
                        switch (teamSlots[j1][0])
                        {
                            case 0:
                                tanks[teamSlots[j1][1]].changeHealth(sparkHpChange);
                                break;

                            case 1:
                                soldiers[teamSlots[j1][1]].changeHp(sparkHpChange);
                                break;
                        }
            }
        }

        // A new spark appears every sparkInterval calls. With interval 2, one is added on every
        // second frame at a random tile of the bound rectangle.
        if (++sparkTick % sparkInterval == 0)
        {
            int tileX;

            if (boundLeft <= boundRight)
                tileX = Drawing.random(boundLeft, boundRight);
            else
                tileX = Drawing.random(boundRight, boundLeft);

            int tileY;

            if (boundTop <= boundBottom)
                tileY = Drawing.random(boundTop, boundBottom);
            else
                tileY = Drawing.random(boundBottom, boundTop);

            Sprite newSpark = new Sprite(sparkSprite);
            newSpark.setTile((short)tileX, (short)tileY);
            // Same bottom-centre placement as other actors, so sparks line up with the tile grid.
            newSpark.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
            newSpark.setAction(0);
            sparks.addElement(newSpark);

            // Resetting after 100 keeps the byte counter well below its 127 limit. With interval
            // 2, it resets when it reaches 102.
            if (sparkTick > 100)
                sparkTick = 0;
        }
    }

    /**
     * Moves the camera one step per frame according to cameraMode: 1 follows a team member, 2
     * follows an effect, 3 walks the waypoint queue. When the camera arrives it releases a waiting
     * script callback through viewCallback.
     */
    public void updateCamera()
    {
        if (cameraMode == 1)
        {
            // Checks player but reads teamSlots and the member at viewMemberIndex; teamSlots must be
            // non-null here.
            if (player == null)
                return;

            int targetX = 0;
            int targetY = 0;
            // The member may be a tank or a soldier, so its pixel position is read from the
            // matching array.
            int memberKind = teamSlots[viewMemberIndex][0];
            int memberIndex = teamSlots[viewMemberIndex][1];

            if (memberKind == 0)
            {
                targetX = tanks[memberIndex].getX();
                targetY = tanks[memberIndex].getY();
            }
            else if (memberKind == 1)
            {
                targetX = soldiers[memberIndex].getX();
                targetY = soldiers[memberIndex].getY();
            }

            // Dead zone around the screen centre. Horizontally the view moves only when targetX is
            // at or left of viewX + width/2 - 8, or at or right of viewX + width/2 + 24;
            // vertically the bounds are 24 pixels either side of the centre.
            if (targetX <= map.getViewX() + GameView.screenWidth / 2 + 8 - 16 || targetX >= map.getViewX() + GameView.screenWidth / 2 + 8 + 16 || targetY <= map.getViewY() + GameView.screenHeight / 2 - 16 - 8 || targetY >= map.getViewY() + GameView.screenHeight / 2 + 16 + 8)
            {
                // clampCamera scrolls one step toward the goal as a side effect and returns the
                // clamped goal used for the arrival test.
                int[] goal = clampCamera(targetX - GameView.screenWidth / 2, targetY - GameView.screenHeight / 2);
                int goalX = goal[0];
                int goalY = goal[1];
                // When the map is narrower or shorter than the screen, clampCamera's upper bound
                // is negative, so the goal is raised to 0 here before it is compared with the
                // view.
                goalX = Math.max(goalX, 0);
                goalY = Math.max(goalY, 0);

                if (map.getViewX() == goalX && map.getViewY() == goalY && viewCallback != null)
                {
                    viewCallback.setRunning(true);
                    viewCallback = null;
                }
            }
            else if (viewCallback != null)
            {
                viewCallback.setRunning(true);
                viewCallback = null;
            }
        }
        else if (cameraMode == 2)
        {
            if (followTarget == null)
                return;

            int targetX = followTarget.getX();
            int targetY = followTarget.getY();
            int goal[] = clampCamera(targetX - GameView.screenWidth / 2, targetY - GameView.screenHeight / 2);
            int goalX = goal[0];
            int goalY = goal[1];

            // Arrival means the view equals the clamped goal. A target near the map edge is
            // reached once the view stops at that edge.
            if (map.getViewX() == goalX && map.getViewY() == goalY)
            {
                if (viewCallback != null)
                {
                    viewCallback.setRunning(true);
                    viewCallback = null;
                }

                if (dropTargetOnArrival)
                    followTarget = null;
            }
        }
        else if (cameraMode == 3)
        {
            // Each waypoint is a view top-left corner in tiles, as setFocusToSite stores it. The
            // point stays queued until reachedTarget accepts it.
            int point[] = peekRoutePoint();

            if (point != null)
            {
                int x = point[0] * 16;
                int y = point[1] * 16;
                // The returned goal is ignored here. clampCamera is called for its scrolling step.
                clampCamera(x, y);

                if (reachedTarget(x, y, point))
                    pollRoutePoint();
            }
            else
            {
                // An empty queue ends the pan: the indices restart at 0, the camera stops, and a
                // script waiting on focus is released through ApiArgs.waitingFocus.
                setCameraMode(0);
                pathHead = 0;
                pathTail = 0;
                ApiArgs.waitingFocus = false;
            }
        }
    }

    private boolean reachedTarget(int x, int y, int point[])
    {
        if (map.getViewX() == x)
        {
            // A waypoint also counts as reached when the view cannot move further toward it. With
            // 30 rows and a 160-pixel view (10 tiles), point y 25 gives 25 + 10 >= 30, so it
            // passes once x matches even though y never does.
            if (map.getViewY() == y || point[1] + map.getViewHeight() / 16 >= map.getRows() || point[0] < 0)
                return true;
        }
        else if (map.getViewY() == y && (point[0] + map.getViewWidth() / 16 >= map.getColumns() || point[1] < 0))
            return true;

        return false;
    }

    private int[] clampCamera(int x, int y)
    {
        int goal[] = new int[2];
        // The goal is kept inside the map: 0 to columns*16 - screenWidth. With 40 columns and a
        // 240-pixel screen, x is capped at 400.
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        x = Math.min(x, map.getColumns() * 16 - GameView.screenWidth);
        y = Math.min(y, map.getRows() * 16 - GameView.screenHeight);

        // Each axis moves by at most the speed divided by 1000 and never past the goal. At 8000
        // and 5 pixels away, the step is 5.
        if (map.getViewY() < y)
            map.scroll(0, Math.min(cameraSpeedY / 1000, y - map.getViewY()));
        else if (map.getViewY() > y)
            map.scroll(0, Math.max(-cameraSpeedY / 1000, y - map.getViewY()));

        if (map.getViewX() < x)
            map.scroll(Math.min(cameraSpeedX / 1000, x - map.getViewX()), 0);
        else if (map.getViewX() > x)
            map.scroll(Math.max(-cameraSpeedX / 1000, x - map.getViewX()), 0);

        goal[0] = x;
        goal[1] = y;
        return goal;
    }

    public void moveLeft()
    {
        // The tile to the left of the player's current tile.
        int tileX = player.getTileX() - 1;
        int tileY = player.getTileY();

        // A free tile becomes the target and mode 2 makes tickWait walk the player there.
        if (isWalkable(tileX, tileY))
        {
            player.setTargetTile(tileX, tileY);
            player.setAction(5);
            setMode(2);
        }
        else if (isFreeOfNpc(tileX, tileY) && isFreeOfBox(tileX, tileY))
            if (isWalkable(tileX, tileY + 1) && isWalkable(tileX + 1, tileY + 1))
                moveDown();
            else if (isWalkable(tileX, tileY - 1) && isWalkable(tileX + 1, tileY - 1))
                moveUp();
            else
            {
                // No slide possible: face left, stop, and with stepMode 2 touch whatever is in the
                // way.
                player.setAction(5);
                stopPlayer();

                if (stepMode == 2)
                    stepForward();
            }
        else
        {
            player.setAction(5);
            stopPlayer();

            if (stepMode == 2)
                stepForward();
        }
    }

    /**
     * Mirror of moveLeft toward higher x (action 7), checking the corner tiles on the x-1 side.
     */
    public void moveRight()
    {
        int tileX = player.getTileX() + 1;
        int tileY = player.getTileY();

        if (isWalkable(tileX, tileY))
        {
            player.setTargetTile(tileX, tileY);
            player.setAction(7);
            setMode(2);
        }
        else if (isFreeOfNpc(tileX, tileY) && isFreeOfBox(tileX, tileY))
            if (isWalkable(tileX, tileY + 1) && isWalkable(tileX - 1, tileY + 1))
                moveDown();
            else if (isWalkable(tileX, tileY - 1) && isWalkable(tileX - 1, tileY - 1))
                moveUp();
            else
            {
                player.setAction(7);
                stopPlayer();

                if (stepMode == 2)
                    stepForward();
            }
        else
        {
            player.setAction(7);
            stopPlayer();

            if (stepMode == 2)
                stepForward();
        }
    }

    public void moveUp()
    {
        int tileX = player.getTileX();
        int tileY = player.getTileY() - 1;

        if (isWalkable(tileX, tileY))
        {
            player.setTargetTile(tileX, tileY);
            player.setAction(6);
            setMode(2);
        }
        else if (isFreeOfNpc(tileX, tileY) && isFreeOfBox(tileX, tileY))
            if (isWalkable(tileX - 1, tileY) && isWalkable(tileX - 1, tileY + 1))
                moveLeft();
            else if (isWalkable(tileX + 1, tileY) && isWalkable(tileX + 1, tileY + 1))
                moveRight();
            else
            {
                player.setAction(6);
                stopPlayer();

                if (stepMode == 2)
                    stepForward();
            }
        else
        {
            player.setAction(6);
            stopPlayer();

            if (stepMode == 2)
                stepForward();
        }
    }

    public void moveDown()
    {
        int tileX = player.getTileX();
        int tileY = player.getTileY() + 1;

        if (isWalkable(tileX, tileY))
        {
            player.setTargetTile(tileX, tileY);
            player.setAction(4);
            setMode(2);
        }
        else if (isFreeOfNpc(tileX, tileY) && isFreeOfBox(tileX, tileY))
            if (isWalkable(tileX - 1, tileY) && isWalkable(tileX - 1, tileY - 1))
                moveLeft();
            else if (isWalkable(tileX + 1, tileY) && isWalkable(tileX + 1, tileY - 1))
                moveRight();
            else
            {
                player.setAction(4);
                stopPlayer();

                if (stepMode == 2)
                    stepForward();
            }
        else
        {
            player.setAction(4);
            stopPlayer();

            if (stepMode == 2)
                stepForward();
        }
    }

    public void stopPlayer()
    {
        player.stop();
        // Clearing hurtArmed here means a move that fails does not trigger the hurt zone in the
        // check that handleKeys runs right after.
        hurtArmed = false;
    }

    public static boolean isWalkable(int tileX, int tileY)
    {
        // Tiles outside the map are blocked for every move type.
        if (tileX < 0 || tileX >= map.getColumns() || tileY < 0 || tileY >= map.getRows())
            return false;

        // A flying player (moveType 1) ignores terrain, boxes and NPCs; only the map bounds stop
        // it.
        if (player.moveType == 1)
            return true;

        if (!isTileClear(tileX, tileY))
            return false;

        if (!isFreeOfBox(tileX, tileY))
            return false;

        if (!isFreeOfNpc(tileX, tileY))
            return false;
        else
            return true;
    }

    public static boolean isFreeOfNpc(int tileX, int tileY)
    {
        // Only NPCs in effects block. Enemies and team members do not.
        for (int k1 = effects.size() - 1; k1 >= 0; k1--)
        {
            Effect actor = (Effect) effects.elementAt(k1);

            if (actor.getTileX() == tileX && actor.getTileY() == tileY)
                return false;
        }

        return true;
    }

    public static boolean isFreeOfBox(int tileX, int tileY)
    {
        for (int k1 = boxes.size() - 1; k1 >= 0; k1--)
        {
            BoxTrigger box = (BoxTrigger) boxes.elementAt(k1);

            if (box.getTileX() == tileX && box.getTileY() == tileY)
                return false;
        }

        return true;
    }

    public static boolean isTileClear(int tileX, int tileY)
    {
        // Out-of-map tiles count as blocked, the same as in isWalkable.
        if (tileX < 0 || tileX >= map.getColumns() || tileY < 0 || tileY >= map.getRows())
            return false;

        int layerCount = map.getLayerCount();

        for (int layer = 0; layer < layerCount; layer++)
        {
            // Every layer must allow passing. An empty cell on a layer is skipped, so a tile with
            // no cell on any layer is clear.
            AnimationTile tile = map.getTile(layer, tileX, tileY);

            if (tile == null)
                continue;

            int type = tile.getType();

            if (!tile.isPassable() || !isPassableType(type))
                return false;

            // When height blocking is on, any tile with a height above 0 blocks.
            if (SpriteLoader.heightBlocking && tile.getHeight() > 0)
                return false;
        }

        return true;
    }

    private static boolean isPassableType(int type)
    {
        // Type 0 is open to every member. Any other type must suit every team member, checked one
        // slot at a time.
        if (type == 0)
            return true;

        if (teamSlots != null)
        {
            for (int j1 = 0; j1 < teamSlots.length; j1++)
                switch (teamSlots[j1][0])
                {
                    case 0:
                        // A towing tank can only enter type 3.
                        if (tanks[teamSlots[j1][1]].towState == 1 && type != 3)
                            return false;

                        // A tank that is not towing passes only type 2. On any other type it
                        // blocks and shows an advice message fixed at the top of the screen
                        // without a portrait.
                        if (type != 2 && tanks[teamSlots[j1][1]].towState != 1)
                        {
                            AdvicePanel.posY = 50;
                            AdvicePanel.posX = 0;
                            AdvicePanel.fixedPosition = true;
                            AdvicePanel.portrait = 0;
                            BeginMidlet.getInstance().showAdvice("\u8bf7\u65ad\u5f00\u7275\u5f15\u6216\u4e0b\u5766\u514b\u624d\u80fd\u901a\u884c");
                            return false;
                        }

                        break;

                    case 1:
                        if (soldiers[teamSlots[j1][1]].towState == 1 && type != 3)
                            return false;

                        // A soldier that is not towing passes only type 1. So on a mixed team,
                        // types 1 and 2 each block someone.
                        if (type != 1 && soldiers[teamSlots[j1][1]].towState != 1)
                            return false;

                        break;
                }
        }

        return true;
    }

    public void toFly()
    {
        if (player.moveType != 1)
        {
            // moveType 1 makes isWalkable skip collisions. The sprite swap keeps the facing the
            // player had.
            player.moveType = 1;
            int direction = player.getDirection();
            Image image = BeginMidlet.mapScreen.getImage("/role/fly.png");
            player.setSprite(SpriteLoader.createSprite("/role/fly.sprite", image));
            player.sprite.setAction(direction);
        }
    }

    public static void downSoldier(int index)
    {
        // The dead sprite is loaded on first use and kept on the soldier, then shown with the
        // soldier's current facing.
        int direction = soldiers[index].getDirection();
        soldiers[index].sprite.setAction(direction);
        Sprite deadSprite = soldiers[index].getDeadSprite();

        if (deadSprite == null)
        {
            soldiers[index].setDeadSprite(SpriteLoader.loadSprite("/role/actorDead.sprite", "/role/actorDead.png"));
            deadSprite = soldiers[index].getDeadSprite();
        }

        soldiers[index].setSprite(deadSprite);
        soldiers[index].sprite.setAction(direction);
    }

    public void toLand()
    {
        if (player.moveType != 0)
        {
            // Back to walking (moveType 0), with the walking sprite and the same facing.
            player.moveType = 0;
            int direction = player.getDirection();
            Image image = BeginMidlet.mapScreen.getImage("/role/actor1.png");
            player.setSprite(SpriteLoader.createSprite("/role/actor1.sprite", image));
            player.sprite.setAction(direction);
        }
    }

    public void handleKeys()
    {
        if (player == null)
            return;

        // Keys are tested in a fixed priority order and at most one branch acts per call. Each
        // move also needs no locked tank weapon, as tested by noLockedWeapon.
        if (KeyState.isPressed(32800) && noLockedWeapon())
        {
            // hurtArmed is set first and cleared again if the move fails, so checkHurtRegion on
            // the new target tile only hurts when a step really starts.
            hurtArmed = true;
            moveLeft();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(65664) && noLockedWeapon())
        {
            hurtArmed = true;
            moveRight();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(8200) && noLockedWeapon())
        {
            hurtArmed = true;
            moveUp();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(16896) && noLockedWeapon())
        {
            hurtArmed = true;
            moveDown();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(2048));
        else if (KeyState.isPressed(1024))
        {
            // The shield key works only when shields are enabled in the note menu. Turning
            // shieldOn off builds fresh shields, which renderLayers then draws.
            if (NoteMenu.shield == 1)
            {
                shieldOn = !shieldOn;

                if (!shieldOn)
                    refreshShield();
            }
        }
        else if (KeyState.isPressed(4096));
        else if (KeyState.consumePressed(0x40000))
            BeginMidlet.getInstance().handleEvent(1701, 0, 0, null);
        else if (KeyState.isPressed(0x80000))
            BeginMidlet.getInstance().handleEvent(1901, 0, 0, null);
        else if (KeyState.isPressed(256))
        {
            // Opens the menu with argument 5, hides the map and resets the mission list to its
            // first page of 3 rows.
            BeginMidlet.getInstance().handleEvent(1701, 5, 0, null);
            ((MapScene) BeginMidlet.mapScreen).visible = false;
            ShopMenu.missionCursor = 0;
            ShopMenu.missionTop = 0;
            ShopMenu.missionRows = 3;
            ShopMenu.dirtyFlag = true;
        }
        else if (KeyState.isPressed(4))
        {
            // Toggles the member kind between tanks (0) and soldiers (1) and calls refreshSlot on
            // each member of that kind.
            modeToggle = !modeToggle;
            int memberKind;

            if (modeToggle)
                memberKind = 0;
            else
                memberKind = 1;

            for (int j1 = 0; j1 < teamSlots.length; j1++)
                if (teamSlots[j1][0] == memberKind)
                    ShopMenu.toggleRide(teamSlots[j1][0], teamSlots[j1][1], j1);

            // The ride change can swap which actor a slot holds, so visible shields are rebuilt
            // for the new owners.
            if (NoteMenu.shield == 1 && !shieldOn)
                refreshShield();
        }
        else if (isAtTarget(player))
        {
            // No key is held and the player stands on its target tile, so the player and every
            // follower from slot 1 are stopped.
            stopPlayer();

            for (int k1 = 1; k1 < teamSlots.length; k1++)
                switch (teamSlots[k1][0])
                {
                    case 0:
                        tanks[teamSlots[k1][1]].stop();
                        break;

                    case 1:
                        soldiers[teamSlots[k1][1]].stop();
                        break;
                }
        }

        // In stepMode 1, touching NPCs and boxes happens only on this key rather than when walking
        // into them.
        if (KeyState.isPressed(0x20040) && stepMode == 1)
            stepForward();
    }

    public static void refreshShield()
    {
        try
        {
            // The shield image and sprite template load once and are reused by every later
            // rebuild.
            if (shieldImage == null)
                shieldImage = Image.createImage("/role/shield.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }

        if (shieldSprite == null)
            shieldSprite = SpriteLoader.createSprite("/role/shield.sprite", shieldImage);

        // The old shields are dropped and a new list is built with one shield per team member, in
        // slot order.
        if (shields != null)
            shields.removeAllElements();

        shields = new Vector();

        for (int i1 = 0; i1 < teamSlots.length; i1++)
            switch (teamSlots[i1][0])
            {
                case 0:
                    shieldEffect = new ShieldEffect();
                    shieldEffect.setOwner(tanks[teamSlots[i1][1]]);
                    shieldEffect.setSprite(new Sprite(shieldSprite));
                    shieldEffect.setPosition(tanks[teamSlots[i1][1]].getX(), tanks[teamSlots[i1][1]].getY());
                    shieldEffect.setAction(0);
                    addShield(shieldEffect);
                    // The template is advanced after each shield is built from it.
                    shieldSprite.advance();
                    break;

                case 1:
                    shieldEffect = new ShieldEffect();
                    shieldEffect.setOwner(soldiers[teamSlots[i1][1]]);
                    shieldEffect.setSprite(new Sprite(shieldSprite));
                    shieldEffect.setPosition(soldiers[teamSlots[i1][1]].getX(), soldiers[teamSlots[i1][1]].getY());
                    shieldEffect.setAction(0);
                    addShield(shieldEffect);
                    shieldSprite.advance();
                    break;
            }
    }

    public void upDateShield()
    {
        if (NoteMenu.shield == 1)
            refreshShield();
    }

    public static void unpackCars()
    {
        if (tanks != null)
        {
            int driver = 0;

            for (int j1 = 0; j1 < teamSlots.length; j1++)
            {
                // Only tank slots whose tank exists and is enabled are considered, and each needs
                // an enabled driver to get out.
                if (teamSlots[j1][0] != 0 || tanks[teamSlots[j1][1]] == null || tanks[teamSlots[j1][1]].disabled)
                    continue;

                driver = tanks[teamSlots[j1][1]].getDriverIndex();

                if (driver == -1 || soldiers[driver] == null || soldiers[driver].disabled)
                    continue;

                // The driver takes over the slot and the tank is parked where it stands.
                linkTankToSoldier(teamSlots[j1][1], driver, j1);
            }
        }

        // The members behind the slots changed, so visible shields are rebuilt for the new owners.
        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Dismounts the tank at that team position if it has an enabled driver. It does nothing when
     * that slot holds a soldier.
     */
    public static void downCar(int position)
    {
        int slot = position;
        int driver = 0;

        if (tanks != null)
        {
            if (teamSlots[slot][0] != 0)
                return;

            if (tanks[teamSlots[slot][1]] != null)
            {
                driver = tanks[teamSlots[slot][1]].getDriverIndex();

                if (driver != -1 && soldiers[driver] != null && !soldiers[driver].disabled)
                    linkTankToSoldier(teamSlots[slot][1], driver, slot);
            }
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    public static void cutTow()
    {
        // Walks backward so shrinking teamSlots does not disturb slots not yet visited.
        for (int i1 = teamSlots.length - 1; i1 >= 0; i1--)
        {
            int memberKind = teamSlots[i1][0];
            int index = teamSlots[i1][1];

            // Only driverless tanks in the team are cut loose. Tanks with a driver and soldiers
            // stay, so [soldier, driverless tank, driven tank] becomes [soldier, driven tank].
            if (memberKind != 0 || tanks[index].getDriverIndex() != -1)
                continue;

            tanks[index].inTeam = false;
            tanks[index].following = false;
            tanks[index].stop();
            // The tank is snapped to its target pixel and tile so it parks on a whole tile rather
            // than partway through a step.
            tanks[index].setPosition(tanks[index].getTargetX(), tanks[index].getTargetY());
            tanks[index].setTile(tanks[index].getTargetTileX(), tanks[index].getTargetTileY());
            int oldSlots[][] = teamSlots;
            teamSlots = null;
            teamSlots = new int[oldSlots.length - 1][2];

            // Cutting the last slot is a plain shorten. A middle slot copies the part before it
            // and the part after it.
            if (i1 == oldSlots.length - 1)
            {
                System.arraycopy(oldSlots, 0, teamSlots, 0, oldSlots.length - 1);
                continue;
            }

            System.arraycopy(oldSlots, 0, teamSlots, 0, i1);
            System.arraycopy(oldSlots, i1 + 1, teamSlots, i1, (oldSlots.length - 1) - i1);
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Moves driver soldierIndex out of tank tankIndex into team slot position. The soldier takes
     * over the tank's position, target, speed, buff, stats and map so the switch is seamless, and
     * the tank is parked where it stands. Soldier 0 is the player character, so the player
     * reference follows it.
     */
    public static boolean linkTankToSoldier(int tankIndex, int soldierIndex, int position)
    {
        if (tankIndex == -1 || soldierIndex == -1)
            return false;

        tanks[tankIndex].setDriverIndex(-1);
        soldiers[soldierIndex].visible = true;
        soldiers[soldierIndex].setPosition(tanks[tankIndex].getX(), tanks[tankIndex].getY());
        // Inverts the bottom-centre formula. A tank at pixel (56,48) puts the soldier on tile
        // ((56-8)/16, 48/16-1) = (3,2).
        soldiers[soldierIndex].setTile((tanks[tankIndex].getX() - 8) / 16, tanks[tankIndex].getY() / 16 - 1);
        soldiers[soldierIndex].setDrivenTank(-1);
        soldiers[soldierIndex].setAttributes(tanks[tankIndex].getAttributes(), tanks[tankIndex].level, tanks[tankIndex].experience);
        soldiers[soldierIndex].setTargetPosition(tanks[tankIndex].getTargetX(), tanks[tankIndex].getTargetY());
        soldiers[soldierIndex].setTargetTile(tanks[tankIndex].getTargetTileX(), tanks[tankIndex].getTargetTileY());
        soldiers[soldierIndex].setSpeed(tanks[tankIndex].getSpeedX(), tanks[tankIndex].getSpeedY());
        soldiers[soldierIndex].buffId = tanks[tankIndex].buffId;
        soldiers[soldierIndex].buffTime = tanks[tankIndex].buffTime;
        soldiers[soldierIndex].following = true;
        tanks[tankIndex].following = false;
        tanks[tankIndex].inTeam = false;
        // The slot now names the soldier, and the tank drops out of the team and stops following.
        teamSlots[position][0] = 1;
        teamSlots[position][1] = soldierIndex;
        soldiers[soldierIndex].mapName = tanks[tankIndex].mapName;
        tanks[tankIndex].setTargetPosition(tanks[tankIndex].getX(), tanks[tankIndex].getY());
        tanks[tankIndex].setTargetTile(tanks[tankIndex].getTileX(), tanks[tankIndex].getTileY());
        soldiers[soldierIndex].setAction(tanks[tankIndex].getDirection());
        tanks[tankIndex].stop();

        // actorAt(1, soldierIndex) is the soldier itself.
        if (soldierIndex == 0)
            player = actorAt(1, soldierIndex);

        return true;
    }

    /**
     * Boards the tank under the soldier at that team position. It needs a visible, enabled soldier.
     */
    public static void upCar(int position)
    {
        int slot = position;

        if (soldiers != null)
        {
            if (teamSlots[slot][0] != 1)
                return;

            if (soldiers[teamSlots[slot][1]] != null && soldiers[teamSlots[slot][1]].visible && !soldiers[teamSlots[slot][1]].disabled)
                linkSoldierToTank(teamSlots[slot][1], slot);
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Puts soldier soldierIndex into an empty tank on its exact pixel and map. The soldier is hidden
     * and the tank takes slot position and the soldier's motion state. It returns false when no
     * tank is there.
     */
    public static boolean linkSoldierToTank(int soldierIndex, int position)
    {
        // The tank must stand on the soldier's exact pixel, be on this map and have no driver, as
        // findTankAt checks.
        int tankIndex = findTankAt(soldiers[soldierIndex].getX(), soldiers[soldierIndex].getY());

        if (tankIndex != -1 && tanks[tankIndex] != null && !tanks[tankIndex].disabled)
        {
            tanks[tankIndex].setDriverIndex(soldierIndex);
            soldiers[soldierIndex].setDrivenTank(tankIndex);
            tanks[tankIndex].setAttributes(soldiers[soldierIndex].getAttributes(), soldiers[soldierIndex].level, soldiers[soldierIndex].experience);
            tanks[tankIndex].setTargetPosition(soldiers[soldierIndex].getTargetX(), soldiers[soldierIndex].getTargetY());
            tanks[tankIndex].setTargetTile(soldiers[soldierIndex].getTargetTileX(), soldiers[soldierIndex].getTargetTileY());
            tanks[tankIndex].setSpeed(soldiers[soldierIndex].getSpeedX(), soldiers[soldierIndex].getSpeedY());
            tanks[tankIndex].buffId = soldiers[soldierIndex].buffId;
            tanks[tankIndex].buffTime = soldiers[soldierIndex].buffTime;
            tanks[tankIndex].following = true;
            tanks[tankIndex].inTeam = true;
            soldiers[soldierIndex].inTeam = true;
            soldiers[soldierIndex].visible = false;
            soldiers[soldierIndex].following = false;
            tanks[tankIndex].mapName = map.name;
            teamSlots[position][0] = 0;
            teamSlots[position][1] = tankIndex;

            // Soldier 0 driving means the tank is now the player.
            if (soldierIndex == 0)
                player = actorAt(0, tankIndex);

            return true;
        }
        else
        {
            return false;
        }
    }

    public static int findTankAt(int x, int y)
    {
        for (int k1 = 0; tanks != null && k1 < tanks.length; k1++)
            if (tanks[k1] != null)
            {
                int tankX = tanks[k1].getX();
                int tankY = tanks[k1].getY();

                // Needs an exact pixel match on the current map and no driver. Whether the tank is
                // disabled is left to the caller.
                if (tanks[k1].mapName.equals(map.name) && x == tankX && y == tankY && tanks[k1].getDriverIndex() == -1)
                    return k1;
            }

        return -1;
    }

    /**
     * Touches the box or NPC on the tile the player faces, boxes first. Direction 3 is +x, 0 is
     * +y, 2 is -y, 1 is -x. It is skipped while towing. A touch suppresses the encounter check for
     * the next step and uses up the key, so the key does not also close the first dialog.
     */
    public void stepForward()
    {
        // A towing player touches nothing.
        if (player.towState == 1)
        {
            return;
        }
        else
        {
            int direction = player.getDirection();
            int tileX;
            int tileY;

            switch (direction)
            {
                case 3:
                    tileX = player.getTileX() + 1;
                    tileY = player.getTileY();
                    break;

                case 0:
                    tileX = player.getTileX();
                    tileY = player.getTileY() + 1;
                    break;

                case 2:
                    tileX = player.getTileX();
                    tileY = player.getTileY() - 1;
                    break;

                case 1:
                    tileX = player.getTileX() - 1;
                    tileY = player.getTileY();
                    break;

                default:
                    return;
            }

            // A box on the faced tile is tried before any NPC.
            if (!isFreeOfBox(tileX, tileY))
            {
                triggerBoxAt(tileX, tileY);
                encounterReady = false;
                KeyState.latchPressed();
            }
            else if (!isFreeOfNpc(tileX, tileY))
            {
                hitNpcAt(tileX, tileY, direction);
                encounterReady = false;
                KeyState.latchPressed();
            }

            return;
        }
    }

    public void hitNpcAt(int tileX, int tileY, int direction)
    {
        for (int l1 = effects.size() - 1; l1 >= 0; l1--)
        {
            Effect actor = (Effect) effects.elementAt(l1);

            if (actor.getTileX() == tileX && actor.getTileY() == tileY)
            {
                // Movement and camera are frozen for the touch script. The facing direction is
                // stored statically so the script can read which side it was touched from.
                saveModeState();
                Effect.setTouchDirection(direction);
                actor.runScript("touch");
                return;
            }
        }
    }

    public void triggerBoxAt(int tileX, int tileY)
    {
        for (int k1 = boxes.size() - 1; k1 >= 0; k1--)
        {
            BoxTrigger box = (BoxTrigger) boxes.elementAt(k1);

            if (box.getTileX() == tileX && box.getTileY() == tileY)
            {
                // An opened box does nothing, so opening it again needs closeBox first.
                if (BoxLabelStore.isBoxOpen(box.getId()))
                    return;

                // Only one box script is bound at a time; the previous one is unbound before the
                // new one loads.
                if (boxScript != null)
                    BeginMidlet.unbindScript(boxScript);

                boxScript = SpriteLoader.loadScript(box.getScriptName(), this);

                if (boxScript != null)
                {
                    // boxIndex and boxId are recorded before the script runs so it can ask for the
                    // box through getBoxId.
                    boxIndex = k1;
                    saveModeState();
                    boxId = box.getId();
                    boxScript.invoke("main");
                }

                return;
            }
        }
    }

    public void updatePlayerMotion()
    {
        boolean xArrived = false;
        boolean yArrived = false;

        // Each axis moves by speed/1000 pixels without passing the target. At 4000, x 40 toward 48
        // goes 44 then 48, so a tile takes 4 frames.
        if (player.getX() < player.getTargetX())
        {
            int x = Math.min(player.getX() + player.getSpeedX() / 1000, player.getTargetX());
            player.setPosition(x, player.getY());
        }
        else if (player.getX() > player.getTargetX())
        {
            int x = Math.max(player.getX() - player.getSpeedX() / 1000, player.getTargetX());
            player.setPosition(x, player.getY());
        }
        else
        {
            xArrived = true;
        }

        if (player.getY() < player.getTargetY())
        {
            int y = Math.min(player.getTargetY(), player.getY() + player.getSpeedY() / 1000);
            player.setPosition(player.getX(), y);
        }
        else if (player.getY() > player.getTargetY())
        {
            int y = Math.max(player.getTargetY(), player.getY() - player.getSpeedY() / 1000);
            player.setPosition(player.getX(), y);
        }
        else
        {
            yArrived = true;
        }

        if (isAtTarget(player))
        {
            // A disabled tank standing free at the player's new spot raises the tow prompt. Its
            // kind and index wait for onResult.
            int match[] = findMatchingTank(player.getTargetX(), player.getY());

            if (match != null)
            {
                towPending = true;
                towPromptDue = true;
                towPromptTicks = 0;
                pendingKind = match[0];
                pendingIndex = match[1];
            }

            // One more completed step for the encounter counter, then the arrival is handled.
            stepCounter++;
            finishMove();
        }
    }

    private boolean isAtTarget(Avatar avatar)
    {
        if (avatar.getX() == avatar.getTargetX() && avatar.getY() == avatar.getTargetY())
            return true;
        else
            return false;
    }

    private int[] findMatchingTank(int x, int y)
    {
        int match[] = null;

        if (tanks != null)
            for (int k1 = 0; k1 < tanks.length; k1++)
                if (tanks[k1] != null && tanks[k1].mapName.equals(map.name) && tanks[k1].getX() == x && tanks[k1].getY() == y && tanks[k1].disabled && !tanks[k1].inTeam)
                {
                    match = new int[2];
                    match[0] = 0;
                    match[1] = k1;
                }

        return match;
    }

    /**
     * Same stepping as the player, for a follower or a free actor, also setting the walking
     * animation per axis. On arrival a follower takes its next queued tile and passes the tile it
     * just left to the member behind it, which makes the team snake along. position is its team
     * position; teamSlots.length means it is not in the team.
     */
    public void updateActorMove(Avatar actor, int position)
    {
        boolean xArrived = false;
        boolean yArrived = false;

        if (actor.getX() < actor.getTargetX())
        {
            // Actions 7 and 5 face +x and -x, and 4 and 6 face +y and -y. y is handled last, so a
            // diagonal move shows the vertical walk.
            int x = Math.min(actor.getX() + actor.getSpeedX() / 1000, actor.getTargetX());
            actor.setPosition(x, actor.getY());
            actor.setAction(7);
        }
        else if (actor.getX() > actor.getTargetX())
        {
            int x = Math.max(actor.getX() - actor.getSpeedX() / 1000, actor.getTargetX());
            actor.setPosition(x, actor.getY());
            actor.setAction(5);
        }
        else
        {
            xArrived = true;
        }

        if (actor.getY() < actor.getTargetY())
        {
            int y = Math.min(actor.getTargetY(), actor.getY() + actor.getSpeedY() / 1000);
            actor.setPosition(actor.getX(), y);
            actor.setAction(4);
        }
        else if (actor.getY() > actor.getTargetY())
        {
            int y = Math.max(actor.getTargetY(), actor.getY() - actor.getSpeedY() / 1000);
            actor.setPosition(actor.getX(), y);
            actor.setAction(6);
        }
        else
        {
            yArrived = true;
        }

        if (isAtTarget(actor))
        {
            // Snapped onto the target so the next step starts on an exact tile.
            actor.setPosition(actor.getTargetX(), actor.getTargetY());
            actor.setTile(actor.getTargetTileX(), actor.getTargetTileY());

            if (actor.following)
            {
                // leftX and leftY are the tile just reached, which this member now leaves for its
                // next queued tile.
                int leftX = actor.getTargetTileX();
                int leftY = actor.getTargetTileY();
                int next[] = actor.popPath();

                if (next != null)
                {
                    actor.setTargetTile(next[0], next[1]);

                    // The last member passes its tile to nobody. A free actor gets position
                    // teamSlots.length, so it never passes one.
                    if (position < teamSlots.length - 1)
                        actorAt(teamSlots[position + 1][0], teamSlots[position + 1][1]).pushPath(leftX, leftY);
                }
            }
            else
            {
                // A free actor stops once it arrives.
                actor.stop();
            }
        }
    }

    public void enterMapTile(int tileX, int tileY)
    {
        // The previous tile script is unbound before a new one may load.
        if (activeScript != null)
        {
            BeginMidlet.unbindScript(activeScript);
            activeScript = null;
        }

        // The map's own tile script wins over script tiles added at run time.
        ScriptTile tileScript = map.getScriptAt(tileX, tileY);

        if (tileScript != null)
            activeScript = SpriteLoader.loadScript(tileScript.getScript(), this);

        if (activeScript != null)
        {
            saveModeState();
            // The screen overlay is rebuilt before the script starts.
            ScreenWipe.releaseOverlay();
            ScreenWipe.initOverlay();
            activeScript.invoke("main");
        }
        else
        {
            // Runtime script tiles are checked only when the map has no script there or its script
            // did not load. The newest matching tile runs.
            for (int k1 = scriptTiles.size() - 1; k1 >= 0; k1--)
            {
                ScriptTile tile = (ScriptTile) scriptTiles.elementAt(k1);

                if (tile.x == tileX && tile.y == tileY)
                {
                    activeScript = SpriteLoader.loadScript(tile.scriptName, this);

                    if (activeScript != null)
                    {
                        saveModeState();
                        ScreenWipe.releaseOverlay();
                        ScreenWipe.initOverlay();
                        activeScript.invoke("main");
                    }

                    return;
                }
            }
        }
    }

    public boolean hasTileObject(int tileX, int tileY)
    {
        // Same lookup order as enterMapTile: the map's scripts first, then runtime script tiles.
        if (map.getScriptAt(tileX, tileY) != null)
            return true;

        for (int k1 = scriptTiles.size() - 1; k1 >= 0; k1--)
        {
            ScriptTile tile = (ScriptTile) scriptTiles.elementAt(k1);

            if (tile.x == tileX && tile.y == tileY)
                return true;
        }

        return false;
    }

    public static void alignFollowers()
    {
        // Needs teamSlots non-null. With one member there is nobody to follow.
        if (teamSlots.length <= 1)
            return;

        Avatar leader = null;
        Avatar second = null;
        leader = actorAt(teamSlots[0][0], teamSlots[0][1]);
        second = actorAt(teamSlots[1][0], teamSlots[1][1]);

        // Only the second member is fed the leader's new tile. Members further back get theirs
        // passed down through updateActorMove.
        if (second != null && leader != null)
            second.pushPath(leader.getTargetTileX(), leader.getTargetTileY());
    }

    public void finishMove()
    {
        // Snaps the player onto the target tile before the team and tile checks read it.
        player.setPosition(player.getTargetX(), player.getTargetY());
        player.setTile(player.getTargetTileX(), player.getTargetTileY());
        alignFollowers();
        setMode(1);

        // A tile script takes priority over the random battle test on the same step.
        if (hasTileObject(player.getTileX(), player.getTileY()))
        {
            stopPlayer();
            enterMapTile(player.getTargetTileX(), player.getTargetTileY());
            return;
        }

        if (checkEncounter())
        {
            stopPlayer();
            return;
        }
        else
        {
            // A clean step re-arms the encounter check. handleKeys runs in the same frame so a
            // held direction continues without a one-frame pause.
            encounterReady = true;
            handleKeys();
            return;
        }
    }

    private void linkTeamPositions2()
    {
    }

    public void onResult(int choice)
    {
        // Choice 0 accepts the tow: the tank joins at the end of the team and the draw list and
        // shields are refreshed.
        if (choice == 0)
        {
            addTeamSlot(pendingKind, pendingIndex);
            refreshNpcArray();

            if (NoteMenu.shield == 1 && !shieldOn)
                refreshShield();
        }

        // Ends the prompt whatever the answer, and gives the keys back that drawTowPrompt took.
        towPending = false;
        keyEnabled = true;
    }

    private boolean noLockedWeapon()
    {
        if (teamSlots != null)
        {
            BattleEffect equipment[] = null;

            for (int i1 = 0; i1 < teamSlots.length; i1++)
                if (teamSlots[i1][0] == 0)
                {
                    equipment = tanks[teamSlots[i1][1]].getWeapons();

                    // A tank whose weapon in slot 3 is in state 2 stops the whole team from
                    // moving.
                    if (equipment[3] != null && equipment[3].state == 2)
                        return false;
                }
        }

        return true;
    }

    public void tickWait()
    {
        // While the tow question is open, neither key handling nor stepping runs.
        if (towPending)
        {
            linkTeamPositions2();
            return;
        }
        switch (mode)
        {
        case 1:
            // In idle mode, keys are read only while scripts have given the player control.
            if (controlEnabled)
                handleKeys();
            break;
        
        case 2:
            updatePlayerMotion();
            break;
        }
    }

    private boolean checkEncounter()
    {
        // No test while inactive or without the layout table, and only on maps listed in it.
        if (!active || enemyLayout == null)
            return false;

        for (int i1 = 0; i1 < enemyLayout.length; i1++)
        {
            if (!map.name.equals(enemyLayout[i1]))
                continue;

            if (firstStep)
            {
                lastStep = stepCounter;
                firstStep = false;
            }

            // Acts once per new step: lastStep catches up and the test runs.
            if (stepCounter != lastStep)
            {
                lastStep = stepCounter;

                // Every sixth step draws a new threshold from Drawing.random(6, 50). At step 12,
                // for example, a new draw happens and the test below uses it at once.
                if (stepCounter % 6 == 0)
                    encounterStep = Drawing.random(6, 50);

                // A battle starts when the counter reaches the threshold after more than 6 steps,
                // or in any case at 36 steps. It also needs shieldOn, a clean last step and
                // encounters enabled.
                if (shieldOn && encounterReady && encounterEnabled &&
                        (stepCounter >= encounterStep && stepCounter > 6 || stepCounter >= 36))
                {
                    // Battle settings for a random encounter: revive on loss, escape and dismount
                    // allowed, random layout and layout 0. The count then restarts from 0.
                    BattleScreen.reviveOnLoss = 1;
                    BattleScreen.escapeAllowed = true;
                    BattleScreen.dismountAllowed = true;
                    BattleScreen.randomLayout = true;
                    BattleScreen.smsEnabled = true;
                    BattleScreen.layoutId = 0;
                    stepCounter = 0;
                    BeginMidlet.getInstance().handleEvent(1601, 0, 0, null);
                    return true;
                }
            }
        }

        return false;
    }

    public void updateFollowers()
    {
        // Starts at slot 1 because the leader is moved by updatePlayerMotion. Only members that
        // are moving are stepped.
        for (int i1 = 1; teamSlots != null && i1 < teamSlots.length; i1++)
        {
            int memberKind = teamSlots[i1][0];
            int index = teamSlots[i1][1];

            switch (memberKind)
            {
                case 0:
                    if (tanks[index] != null && tanks[index].isMoving())
                        updateActorMove(tanks[index], i1);
                    break;

                case 1:
                    if (soldiers[index] != null && soldiers[index].isMoving())
                        updateActorMove(soldiers[index], i1);
                    break;
            }
        }
    }

    private void moveFreeActors()
    {
        int i1 = 0;

        // Members not following, such as parked tanks or actors on script routes, get
        // teamSlots.length as their position, which marks them as outside the team. teamSlots must
        // be non-null here.
        for (i1 = 0; tanks != null && i1 < tanks.length; i1++)
            if (tanks[i1] != null && !tanks[i1].following)
                updateActorMove(tanks[i1], teamSlots.length);

        for (i1 = 0; soldiers != null && i1 < soldiers.length; i1++)
            if (soldiers[i1] != null && !soldiers[i1].following)
                updateActorMove(soldiers[i1], teamSlots.length);
    }

    public void linkTeam()
    {
        Avatar follower = null;
        Avatar leader = null;

        for (int j12 = 1; teamSlots != null && j12 < teamSlots.length; j12++)
        {
            // Each adjacent pair is linked front to back. Slot 0 is made the player, and every
            // linked member is marked following.
            leader = actorAt(teamSlots[j12 - 1][0], teamSlots[j12 - 1][1]);

            if (j12 - 1 == 0)
                player = leader;

            follower = actorAt(teamSlots[j12][0], teamSlots[j12][1]);
            chaseLeader(follower, leader);
            follower.following = true;
            leader.following = true;
        }
    }

    private static Avatar actorAt(int memberKind, int index)
    {
        Avatar actor;

        switch (memberKind)
        {
            // Kind 1 is a soldier and 0 a tank; any other kind gives null.
            default:
                actor = null;
                break;

            case 1:
                actor = soldiers[index];
                break;

            case 0:
                actor = tanks[index];
                break;
        }

        return actor;
    }

    private void chaseLeader(Avatar follower, Avatar leader)
    {
        // The queue is rebuilt as a straight line of tiles along one axis only. From (2,5) toward
        // (5,7), x differs, so (3,5), (4,5), (5,5) are queued and the y gap is left alone.
        follower.clearPath();

        if (follower.getTileX() != leader.getTileX())
        {
            if (follower.getTileX() < leader.getTileX())
            {
                for (int k1 = follower.getTileX() + 1; k1 <= leader.getTileX(); k1++)
                    follower.pushPath(k1, follower.getTileY());
            }
            else
            {
                for (int l1 = follower.getTileX() - 1; l1 >= leader.getTileX(); l1--)
                    follower.pushPath(l1, follower.getTileY());
            }
        }
        else if (follower.getTileY() != leader.getTileY())
        {
            if (follower.getTileY() < leader.getTileY())
            {
                for (int i2 = follower.getTileY() + 1; i2 <= leader.getTileY(); i2++)
                    follower.pushPath(follower.getTileX(), i2);
            }
            else
            {
                for (int j2 = follower.getTileY() - 1; j2 >= leader.getTileY(); j2--)
                    follower.pushPath(follower.getTileX(), j2);
            }
        }
        else if (follower.getTileY() == leader.getTileY() && follower.getTileX() == leader.getTileX())
            follower.pushPath(follower.getTileX(), follower.getTileY());

        // Follower and leader get the same speed so the spacing holds while they walk.
        follower.setSpeed(playerSpeedX, playerSpeedY);
        leader.setSpeed(playerSpeedX, playerSpeedY);
        int next[] = follower.popPath();

        if (next != null)
            follower.setTargetTile(next[0], next[1]);
    }

    public void render(Graphics g, int i1, int j1, int k1, StatsBlock mapBlock)
    {
        renderLayers(g, i1, j1, k1, mapBlock);
    }

    public void renderLayers(Graphics g, int i1, int j1, int k1, StatsBlock mapBlock)
    {
        // Codes from the map renderer. The all -1 pass draws looks, blasts and targets above the
        // scene; the listed combinations draw arrows, the sorted actors and shields.
        if (i1 == -1 && j1 == -1 && k1 == -1)
        {
            drawLooks(g);
            drawBlasts(g);
            drawTargets(g);
        }
        else if (i1 == 1 && k1 > 0 || i1 == 1 && k1 == -1 && j1 <= 0 || i1 == 100 && j1 == 100 && k1 == 100)
        {
            drawArrows(g);

            if (actors != null)
            {
                // Sorted by y through evaluate with key 0, so actors lower on screen draw later
                // and overlap those above them.
                Drawing.sort(actors, 0, actors.length - 1, false, 0, this);
                int count = actors.length;

                for (int i2 = 0; i2 < count; i2++)
                {
                    // A tank on another map stays in the array but is not drawn.
                    if (actors[i2] == null || !actors[i2].visible || actors[i2] instanceof Tank && !((Tank) actors[i2]).mapName.equals(mapBlock.name))
                        continue;

                    // Animation advances before the screen test, so off-screen actors keep
                    // animating.
                    actors[i2].animate();

                    if (isOffScreen(actors[i2].getX(), actors[i2].getY()))
                        continue;

                    // These two ids on these two maps are deferred to overlayActor so paint draws
                    // them above the whole map.
                    if (actors[i2].getId() == 90 && mapBlock.name.equals("ankena") || actors[i2].getId() == 40 && mapBlock.name.equals("lvguan"))
                        overlayActor = actors[i2];
                    else
                        actors[i2].draw(g, actors[i2].getX() - mapBlock.getViewX(), actors[i2].getY() - mapBlock.getViewY());
                }
            }

            if (!shieldOn)
                drawShields(g);
        }
    }

    /**
     * Draws blasts and drops those that turned invisible.
     */
    public void drawBlasts(Graphics g)
    {
        if (!hasBlast)
            return;

        for (int i1 = blasts.size() - 1; i1 >= 0; i1--)
        {
            Arrow arrow = (Arrow) blasts.elementAt(i1);
            arrow.draw(g, arrow.getX() - map.getViewX(), arrow.getY() - map.getViewY());

            if (!arrow.visible)
            {
                blasts.removeElement(arrow);
            }

            arrow.animate();
        }

        // With the list empty, later frames skip the loop until setBlast adds one.
        if (blasts.size() == 0)
            hasBlast = false;
    }

    public void drawLooks(Graphics g)
    {
        int count;

        if (soldiers != null)
        {
            count = soldiers.length;

            // Team members' looks are drawn every frame. NPC looks below are drawn only while
            // effectsDirty is set.
            for (int i2 = 0; i2 < count; i2++)
                if (soldiers[i2].lookSprite != null)
                    soldiers[i2].drawLook(g, soldiers[i2].getX() - map.getViewX(), soldiers[i2].getY() - map.getViewY());
        }

        if (tanks != null)
        {
            count = tanks.length;

            for (int j2 = 0; j2 < count; j2++)
                if (tanks[j2].lookSprite != null)
                    tanks[j2].drawLook(g, tanks[j2].getX() - map.getViewX(), tanks[j2].getY() - map.getViewY());
        }

        if (!effectsDirty)
            return;

        int effectCount = effects.size();
        boolean noLookLeft = true;

        for (int j1 = effectCount - 1; j1 >= 0; j1--)
        {
            Effect actor = (Effect) effects.elementAt(j1);

            if (actor.lookSprite != null)
            {
                actor.drawLook(g, actor.getX() - map.getViewX(), actor.getY() - map.getViewY());
                noLookLeft = false;
            }
        }

        // Once no NPC carries a look, the flag drops and later frames skip the NPC scan.
        if (noLookLeft == true)
            effectsDirty = false;
    }

    public boolean createScene(int type, int unused, int x, int y, String name, int dir)
    {
        // The factory is made on first use and shared. The result is reported as true whatever the
        // factory does.
        if (sceneFactory == null)
            sceneFactory = new SceneFactory();

        sceneFactory.createScene(type, unused, x, y, name, dir);
        return true;
    }

    private void syncActorPos(int index, int memberKind, int tileX, int tileY)
    {
        switch (memberKind)
        {
            default:
                break;

            case 0:
                if (soldiers.length > index && soldiers[index] != null)
                {
                    soldiers[index].setTile(tileX, tileY);
                    soldiers[index].setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                }

                break;

            case 1:
                if (tanks.length > index && tanks[index] != null)
                    if (tanks[index].mapName.equals(map.name))
                    {
                        tanks[index].setTile(tileX, tileY);
                        tanks[index].setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    }

                break;
        }
    }

    private void scrollTo(int x, int y)
    {
        // Sets the view in pixels, with no clamping here, and does nothing before a map exists.
        if (map != null)
            map.setView(x, y);
    }

    public void addTeamSlot(int memberKind, int index)
    {
        // The first member makes a one-row table. Later members grow it by one at the end, so
        // [A,B] plus C gives [A,B,C].
        if (teamSlots == null)
        {
            teamSlots = new int[1][2];
            teamSlots[0][0] = memberKind;
            teamSlots[0][1] = index;
        }
        else
        {
            int oldSlots[][] = teamSlots;
            teamSlots = new int[oldSlots.length + 1][2];
            System.arraycopy(oldSlots, 0, teamSlots, 0, oldSlots.length);
            teamSlots[oldSlots.length][0] = memberKind;
            teamSlots[oldSlots.length][1] = index;
        }

        switch (memberKind)
        {
            default:
                break;

            case 0:
                tanks[index].inTeam = true;
                break;

            case 1:
                soldiers[index].inTeam = true;
                break;
        }

        // Followers get fresh paths toward the member ahead, now including the new one.
        linkTeam();
    }

    /**
     * Inserts a member at that team position; positions beyond the end append. It marks the member
     * as following on this map, and inserting at 0 makes it the player.
     */
    public void insertTeamSlot(int memberKind, int position, int index)
    {
        int oldSlots[][] = teamSlots;

        if (teamSlots == null)
        {
            teamSlots = new int[1][2];
            teamSlots[0][0] = memberKind;
            teamSlots[0][1] = index;
        }
        else
        {
            teamSlots = new int[oldSlots.length + 1][2];

            // Position 0 shifts every old slot right by one. Inserting at 1 into [A,B,C] gives
            // [A,new,B,C].
            if (position == 0)
            {
                System.arraycopy(oldSlots, 0, teamSlots, 1, oldSlots.length);
            }
            else if (position > 0 && position < oldSlots.length)
            {
                System.arraycopy(oldSlots, 0, teamSlots, 0, position);
                System.arraycopy(oldSlots, position, teamSlots, position + 1, oldSlots.length - position);
            }
            else
            {
                System.arraycopy(oldSlots, 0, teamSlots, 0, oldSlots.length);
            }

            // When position is past the end, the new array only has room for one more slot, so this
            // write needs position <= old length.
            teamSlots[position][0] = memberKind;
            teamSlots[position][1] = index;
        }

        switch (memberKind)
        {
            default:
                break;

            case 0:
                tanks[index].inTeam = true;
                tanks[index].following = true;
                tanks[index].mapName = map.name;
                break;

            case 1:
                soldiers[index].inTeam = true;
                soldiers[index].following = true;
                soldiers[index].mapName = map.name;
                break;
        }

        if (position == 0)
            player = actorAt(memberKind, index);

        linkTeam();
    }

    /**
     * Removes that team position and clears its following flag. The new slot 0 becomes the player;
     * a team left empty keeps the old player until a member is inserted again.
     */
    public void removeTeamSlot(int position)
    {
        // The removed member stops following, so moveFreeActors takes it over from then on.
        switch (teamSlots[position][0])
        {
            default:
                break;

            case 0:
                tanks[teamSlots[position][1]].following = false;
                break;

            case 1:
                soldiers[teamSlots[position][1]].following = false;
                break;
        }

        int oldSlots[][] = teamSlots;

        // Removing the front of a longer team shifts everyone forward. The new slot 0 becomes the
        // player below.
        if (position == 0 && teamSlots.length >= 2)
        {
            teamSlots = new int[oldSlots.length - 1][2];
            System.arraycopy(oldSlots, 1, teamSlots, 0, oldSlots.length - 1);
        }
        else if (position == teamSlots.length - 1)
        {
            // Removing the only member leaves teamSlots null, and every reader must then cope with
            // no team.
            if (position == 0)
            {
                teamSlots = null;
            }
            else
            {
                teamSlots = new int[oldSlots.length - 1][2];
                System.arraycopy(oldSlots, 0, teamSlots, 0, oldSlots.length - 1);
            }
        }
        else
        {
            // A middle slot copies the part before it and the part after it. Removing 1 from
            // [A,B,C] gives [A,C].
            teamSlots = new int[oldSlots.length - 1][2];
            System.arraycopy(oldSlots, 0, teamSlots, 0, position);
            System.arraycopy(oldSlots, position + 1, teamSlots, position, (oldSlots.length - 1) - position);
        }

        if (teamSlots != null)
            player = actorAt(teamSlots[0][0], teamSlots[0][1]);
    }

    /**
     * Script entry point: method names the operation and args supplies the parameters in order. Some
     * operations block the script with setReady(false) until a later event releases it.
     */
    public void callApi(ApiArgs args, String method)
    {
        // Each branch reads its arguments in the order shown. Many read y before x, so scripts
        // must push them in that order.
        System.out.println((new StringBuffer()).append("mapDraw callApi:").append(method).toString());

        if (method.equals("upCar"))
            upCar(args.nextInt());
        else if (method.equals("openSysMenu"))
            BeginMidlet.getInstance().handleEvent(1701, 0, 0, null);
        else if (method.equals("downCar"))
            downCar(args.nextInt());
        else if (method.equals("downAllCar"))
            unpackCars();
        else if (method.equals("isUpCar"))
        {
            // A position of 0 or more reports whether that slot holds a tank. A negative position
            // scans the whole team and reports true only when every slot is a tank, for example
            // false for [tank, tank, soldier].
            int position = args.nextInt();
            boolean result = false;

            if (position >= 0)
            {
                if (teamSlots[position][0] == 0)
                    result = true;
            }
            else
            {
                for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
                {
                    int memberKind = teamSlots[k1][0];

                    if (memberKind == 0)
                    {
                        result = true;
                        continue;
                    }

                    if (memberKind != 1)
                        continue;

                    result = false;
                    break;
                }
            }

            args.returnBool(result);
        }
        else if (method.equals("getNpcNum"))
        {
            int id = args.nextInt();

            if (id < 100)
            {
                // Returns the NPC's tile x.
                Effect actor = findNpcById(id);
                args.returnInt(actor.getTileX());
            }
        }
        else if (method.equals("getNpcPosition"))
        {
            int id = args.nextInt();

            // Ids below 100 are NPCs, 100 to 119 are soldiers and higher ones are tanks. A soldier
            // driving a tank reports the tank's facing.
            if (id < 100)
            {
                Effect npc = findNpcById(id);
                args.returnInt(npc.getFacingIndex());
            }
            else if (id < 120)
            {
                int index = Actor.soldierIndex(id);
                byte facing;

                if (soldiers[index].getDrivenTank() != -1)
                    facing = tanks[soldiers[index].getDrivenTank()].getFacingIndex();
                else
                    facing = soldiers[index].getFacingIndex();

                args.returnInt(facing);
            }
            else
            {
                int index = Actor.tankIndex(id);
                args.returnInt(tanks[index].getFacingIndex());
            }
        }
        else if (method.equals("getActorX"))
        {
            int id = args.nextInt();

            if (id >= 100)
            {
                if (id < 120)
                {
                    int index = Actor.soldierIndex(id);
                    int tileX = 0;

                    // A following soldier reports its own tile. Otherwise the tank it drives is
                    // used. Pixel 56 divided by 16 gives tile 3, the +8 centring dropped.
                    if (soldiers[index].following)
                        tileX = soldiers[index].getX() / 16;
                    else
                        tileX = tanks[soldiers[index].getDrivenTank()].getX() / 16;

                    args.returnInt(tileX);
                }
                else
                {
                    int index = Actor.tankIndex(id);
                    int tileX = 0;

                    if (tanks[index].following)
                        tileX = tanks[index].getX() / 16;
                    else
                        tileX = soldiers[tanks[index].getDriverIndex()].getX() / 16;

                    args.returnInt(tileX);
                }
            }
        }
        else if (method.equals("getPlayerX"))
        {
            // Tile from pixel: x/16, and y/16-1 below, the inverse of the bottom-centre placement.
            // Pixel y 48 gives tile row 2.
            args.returnInt(player.getX() / 16);
        }
        else if (method.equals("getPlayerY"))
        {
            args.returnInt(player.getY() / 16 - 1);
        }
        else if (method.equals("getNpcX"))
        {
            int id = args.nextInt();

            if (id < 100)
            {
                Effect npc = findNpcById(id);
                args.returnInt(npc.getTileX());
            }
        }
        else if (method.equals("getNpcY"))
        {
            int id = args.nextInt();

            if (id < 100)
            {
                Effect npc = findNpcById(id);
                args.returnInt(npc.getTileY());
            }
        }
        else if (method.equals("getActorY"))
        {
            int id = args.nextInt();

            if (id >= 100)
            {
                if (id < 120)
                {
                    int index = Actor.soldierIndex(id);
                    int tileY = 0;

                    if (soldiers[index].following)
                        tileY = soldiers[index].getY() / 16 - 1;
                    else
                        tileY = tanks[soldiers[index].getDrivenTank()].getY() / 16 - 1;

                    args.returnInt(tileY);
                }
                else
                {
                    int index = Actor.tankIndex(id);
                    int tileY = 0;

                    if (tanks[index].following)
                        tileY = tanks[index].getY() / 16 - 1;
                    else
                        tileY = soldiers[tanks[index].getDriverIndex()].getY() / 16 - 1;

                    args.returnInt(tileY);
                }
            }
        }
        else if (method.equals("linkTeamPos"))
        {
            // Stacks the team onto the member ahead and then queues fresh paths, the same work
            // update does when needsRelink is set.
            linkTeamPositions();
            linkTeam();
        }
        else if (method.equals("getMapID"))
            args.returnInt(getMapId(map.name));
        else if (method.equals("existNpc"))
        {
            // Kind 0 looks for a category-0 NPC with that type id in the draw list. Kinds 1 and 2
            // only check the static soldier and tank id tables.
            int typeId = args.nextInt();
            int npcKind = args.nextInt();
            boolean found = false;
            int j4;

            switch (npcKind)
            {
                case 0:
                    for (j4 = 0; j4 < actors.length; j4++)
                    {
                        if(((Effect)actors[j4]).typeId != typeId || ((Effect)actors[j4]).category != 0)
                            continue;

                        found = true;
                        break;
                    }

                    break;

                case 1:
                    for (j4 = 0; j4 < Actor.soldierIds.length; j4++)
                    {
                        if(typeId != Actor.soldierIds[j4])
                            continue;

                        found = true;
                        break;
                    }

                    break;

                case 2:
                    for (j4 = 0; j4 < Actor.tankIds.length; j4++)
                    {
                        if(typeId != Actor.tankIds[j4])
                            continue;

                        found = true;
                        break;
                    }

                    break;
            }

            args.returnBool(found);
        }
        else if (method.equals("sayAt"))
        {
            // Fixes the dialog box at the top-left and at the speaker, then runs the normal say
            // branch with the same arguments.
            AdvicePanel.fixedPosition = true;
            AdvicePanel.atSpeaker = true;
            AdvicePanel.posY = 0;
            AdvicePanel.posX = 0;
            callApi(args, "say");
        }
        else if (method.equals("say"))
        {
            // Arguments: portrait, look type, text, speaker id. Speaker ids of 100 and up are
            // soldiers.
            AdvicePanel.portrait = args.nextInt();
            int lookType = args.nextInt();
            String text = args.nextString();
            int speakerId = args.nextInt();
            AdvicePanel.speakerId = speakerId;

            if (speakerId >= 100)
            {
                int index = Actor.soldierIndex(speakerId);

                if (index != -1 && lookType > -1)
                {
                    effectsDirty = true;

                    // A soldier driving a tank gets the look on the tank, and the speaker becomes
                    // the tank's type id.
                    if (soldiers[index].getDrivenTank() == -1)
                    {
                        soldiers[index].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        soldiers[index].setLookType(lookType);
                    }
                    else
                    {
                        effectsDirty = true;
                        AdvicePanel.speakerId = tanks[soldiers[index].getDrivenTank()].typeId;
                        tanks[soldiers[index].getDrivenTank()].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        tanks[soldiers[index].getDrivenTank()].setLookType(lookType);
                    }
                }

                // The script is parked in BeginMidlet.adviceScript and paused until the dialog
                // ends.
                BeginMidlet.adviceScript = args;
                BeginMidlet.adviceScript.setRunning(false);
                BeginMidlet.getInstance().showAdvice(text);
            }
            else
            {
                // An NPC look is set only for a positive speaker id and a look type of 0 or more.
                // An unknown NPC id logs and returns before any dialog opens.
                if (speakerId > 0 && lookType > -1)
                {
                    Effect npc = findNpcById(speakerId);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcLook id wrong:").append(speakerId).toString());
                        return;
                    }

                    effectsDirty = true;
                    npc.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                    npc.setLookType(lookType);
                }

                AdvicePanel.fixedPosition = false;
                BeginMidlet.adviceScript = args;
                BeginMidlet.adviceScript.setRunning(false);
                BeginMidlet.getInstance().showAdvice(text);
            }
        }
        else if (!method.equals("delTeam"))
        {
            if (method.equals("delNpc"))
            {
                int id = args.nextInt();
                int npcKind = args.nextInt();
                int k4 = 0;

                switch (npcKind)
                {
                    // Kind 0 removes NPCs by id. Kinds 1 and 2 remove the first soldier or tank
                    // whose type id matches, and the draw list is rebuilt each time.
                    case 0:
                        removeEffect(id);
                        refreshNpcArray();
                        break;

                    case 1:
                        for (k4 = 0; k4 < soldiers.length; k4++)
                        {
                            if(id != soldiers[k4].getTypeId())
                                continue;

                            removeSoldier(k4);
                            refreshNpcArray();
                            break;
                        }

                        break;

                    case 2:
                        for (k4 = 0; k4 < tanks.length; k4++)
                        {
                            if(id != tanks[k4].getTypeId())
                                continue;

                            removeTank(k4);
                            refreshNpcArray();
                            break;
                        }

                        break;
                }
            }
            else if (method.equals("hideNpc"))
            {
                boolean hide = args.nextBool();
                int typeId = args.nextInt();
                int npcKind = args.nextInt();
                int l4 = 0;

                switch (npcKind)
                {
                    // Shows or hides the first category-0 NPC with that type id.
                    case 0:
                        int count = effects.size();
                        int j6 = 0;

                        while(j6 < count)
                        {
                            Effect npc = (Effect) effects.elementAt(j6);

                            if(npc.typeId != typeId || npc.category != 0)
                            {
                                j6++;
                                continue;
                            }

                            npc.visible = !hide;
                            break;
                        }

                        break;

                    case 1:
                        l4 = 0;

                        // non-short-circuit test: it throws when teamSlots is null
                        while (teamSlots != null & l4 < teamSlots.length)
                        {
                            switch (teamSlots[l4][0])
                            {
                                case 0:
                                    if (tanks[teamSlots[l4][1]].getDriverIndex() != -1)
                                    {
                                        if (soldiers[tanks[teamSlots[l4][1]].getDriverIndex()].getTypeId() == typeId)
                                            tanks[teamSlots[l4][1]].visible = !hide;

                                        break;
                                    }

                                    // A tank slot with no driver is set whatever typeId is.
                                    tanks[teamSlots[l4][1]].visible = !hide;
                                    break;

                                case 1:
                                    if (soldiers[teamSlots[l4][1]].getTypeId() == typeId)
                                        soldiers[teamSlots[l4][1]].visible = !hide;
                                    break;
                            }

                            l4++;
                        }

                        break;

                    case 2:
                        // Kind 2 toggles only the first tank with that type id.
                        for (l4 = 0; tanks != null && l4 < tanks.length; l4++)
                        {
                            if(tanks[l4].getTypeId() != typeId)
                                continue;

                            tanks[l4].visible = !hide;
                            break;
                        }

                        break;
                }
            }
            else if (method.equals("getGoodsNum"))
            {
                int id = args.nextInt();
                int itemKind = args.nextInt();
                int count = 0;

                switch (itemKind)
                {
                    // Kinds 0 and 1 count the member bag; kinds 2 and 3 count the tank bag.
                    case 0:
                    case 1:
                        count = Avatar.countItems(id);
                        break;

                    case 2:
                    case 3:
                        count = Avatar.countTankItems(id);
                        break;
                }

                args.returnInt(count);
            }
            else if (method.equals("addGoods"))
            {
                // Arguments: count, id, kind. Kinds 0 and 2 load an ItemData, and kinds 1 and 3
                // load an equipment item.
                int count = args.nextInt();
                int id = args.nextInt();
                int itemKind = args.nextInt();

                switch (itemKind)
                {
                    case 0:
                    case 2:
                        ItemData item = new ItemData(id);
                        item.kind = itemKind;
                        item.load();

                        // Adds count copies of one shared item object rather than count new objects.
                        for (int l6 = 0; l6 < count; l6++)
                            Avatar.addItem(item);

                        break;

                    case 1:
                    case 3:
                        BattleEffect equipmentItem = new BattleEffect(id);
                        equipmentItem.kind = itemKind;
                        equipmentItem.load();

                        for (int i7 = 0; i7 < count; i7++)
                            Avatar.addItem(equipmentItem);

                        break;
                }
            }
            else if (method.equals("delGoods"))
            {
                int count = args.nextInt();
                int id = args.nextInt();
                int itemKind = args.nextInt();
                int stack = -1;

                switch (itemKind)
                {
                    case 0:
                    case 1:
                        for (int i8 = 0; i8 < Avatar.items.length; i8++)
                        {
                            // Picks the last stack of that id holding at least count and removes count
                            // from it.
                            if (Avatar.items[i8] == null || Avatar.items[i8].id != id || Avatar.itemCounts[i8] < count)
                                continue;

                            stack = i8;
                        }

                        if (stack != -1)
                        {
                            // Uses the item at most count times and stops early when a use reports
                            // failure.
                            for (int k7 = 0; k7 < count && Avatar.useMemberItem(stack); k7++)
                                ;
                        }

                        break;

                    case 2:
                    case 3:
                        for (int i9 = 0; i9 < Avatar.tankItems.length; i9++)
                        {
                            if (Avatar.tankItems[i9] == null || Avatar.tankItems[i9].id != id || Avatar.tankItemCounts[i9] < count)
                                continue;

                            stack = i9;
                        }

                        if (stack != -1)
                        {
                            for (int l7 = 0; l7 < count && Avatar.useTankItem(stack); l7++)
                                ;
                        }

                        break;
                }
            }
            else if (method.equals("clearGoods"))
            {
                // The bag is emptied and replaced by fresh 45-slot arrays for member items and
                // tank items.
                Avatar.itemTotal = 0;
                Avatar.tankItemTotal = 0;
                Avatar.items = null;
                Avatar.itemCounts = null;
                Avatar.tankItems = null;
                Avatar.tankItemCounts = null;
                Avatar.items = new Item[45];
                Avatar.itemCounts = new int[45];
                Avatar.tankItems = new Item[45];
                Avatar.tankItemCounts = new int[45];
            }
            else if (method.equals("showMapName"))
            {
                // The banner shows for that many painted frames.
                mapNameTicks = args.nextInt();
                mapName = args.nextString();
            }
            else if (!method.equals("transfer"))
            {
                if (method.equals("appendTkActor"))
                {
                    // Arguments: y, x, database id. The db id is mapped to its row in the tank
                    // tables.
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    int dbId = args.nextInt();
                    // The count rises first, so the new tank's own index is tankCount - 1.
                    tankCount++;
                    int typeIndex = indexOf(dbId, Actor.tankIds);

                    if (tanks == null)
                    {
                        tanks = new Tank[tankCount];
                        tanks[0] = new Tank(1);
                        tanks[0].setIdentity(0, 2);
                        tanks[0].setDbId(Actor.tankIds[typeIndex]);
                        tanks[0].loadLoadout();
                        tanks[0].setSprite(SpriteLoader.loadSprite(Actor.tankSprites[typeIndex], Actor.tankImages[typeIndex]));
                        tanks[0].mapName = map.name;
                        // Bottom-centre placement; 16 / 2 is the half-tile offset of 8.
                        int pixelX = tileX * 16 + 16 / 2;
                        tanks[0].setPosition(pixelX, (tileY + 1) * 16);
                        tanks[0].setTargetTile(tileX, tileY);
                        tanks[0].typeIndex = typeIndex;
                        refreshNpcArray();
                    }
                    else
                    {
                        Tank newTank = new Tank(1);
                        newTank.setIdentity(tankCount - 1, 2);
                        newTank.setDbId(Actor.tankIds[typeIndex]);
                        newTank.loadLoadout();
                        newTank.setSprite(SpriteLoader.loadSprite(Actor.tankSprites[typeIndex], Actor.tankImages[typeIndex]));
                        newTank.mapName = map.name;
                        int pixelX = tileX * 16 + 16 / 2;
                        newTank.setPosition(pixelX, (tileY + 1) * 16);
                        newTank.typeIndex = typeIndex;
                        newTank.setTargetTile(tileX, tileY);
                        Tank oldTanks[] = tanks;
                        // The array grows by one and the new tank goes at the end, so existing
                        // tank indices stay valid.
                        tanks = new Tank[oldTanks.length + 1];
                        System.arraycopy(oldTanks, 0, tanks, 0, oldTanks.length);
                        tanks[oldTanks.length] = null;
                        tanks[oldTanks.length] = newTank;
                        refreshNpcArray();
                    }
                }
                else if (method.equals("moveDrTKTo"))
                    callApi(args, "moveTKTo");
                else if (method.equals("moveTKTo"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String targetMap = args.nextString();

                    // Lines up every non-following tank in a row on map targetMap, one tile apart in x
                    // starting at tileX.
                    for (int j8 = 0; j8 < tanks.length; j8++)
                    {
                        if (tanks[j8].following)
                            continue;

                        tanks[j8].mapName = targetMap;
                        tanks[j8].setTile(tileX + j8, tileY);
                        // x uses the array index, so a following tank in between leaves a one-tile
                        // gap. With tileX 10, tanks 0 and 2 land on 10 and 12.
                        int pixelX = tileX * 16 + 16 / 2 + j8 * 16;
                        tanks[j8].setPosition(pixelX, (tileY + 1) * 16);
                        tanks[j8].setTargetTile(tileX + j8, tileY);
                    }
                }
                else if (method.equals("resetNpcArray"))
                    refreshNpcArray();
                else if (method.equals("removeTeam"))
                {
                    int position = args.nextInt();

                    // A record already kept for this position is reused: its kind and index are
                    // overwritten and the member leaves the team.
                    for (int k7 = 0; savedTeams != null && k7 < savedTeams.length; k7++)
                    {
                        if(savedTeams[k7][0] != position)
                            continue;

                        savedTeams[k7][1] = teamSlots[position][0];
                        savedTeams[k7][2] = teamSlots[position][1];
                        current.removeTeamSlot(position);

                        if (NoteMenu.shield == 1 && !shieldOn)
                            refreshShield();

                        return;
                    }

                    // Otherwise the table grows by one row holding position, kind and index before
                    // the member is removed.
                    if (savedTeams == null)
                    {
                        savedTeams = new int[1][3];
                    }
                    else
                    {
                        int oldRecords[][] = savedTeams;
                        savedTeams = new int[oldRecords.length + 1][3];
                        System.arraycopy(oldRecords, 0, savedTeams, 0, oldRecords.length);
                    }

                    savedTeams[savedTeams.length - 1][0] = position;
                    savedTeams[savedTeams.length - 1][1] = teamSlots[position][0];
                    savedTeams[savedTeams.length - 1][2] = teamSlots[position][1];
                    current.removeTeamSlot(position);

                    if (NoteMenu.shield == 1 && !shieldOn)
                        refreshShield();
                }
                else if (method.equals("addTeam"))
                {
                    int position = args.nextInt();

                    // Every record with that position is put back at it. savedTeams must already
                    // exist.
                    for (int l7 = 0; l7 < savedTeams.length; l7++)
                        if (position == savedTeams[l7][0])
                            current.insertTeamSlot(savedTeams[l7][1], position, savedTeams[l7][2]);

                    if (NoteMenu.shield == 1 && !shieldOn)
                        refreshShield();
                }
                else if (method.equals("appendActor"))
                {
                    int dbId = args.nextInt();
                    soldierCount++;
                    int typeIndex = indexOf(dbId, Actor.soldierIds);

                    // The first soldier becomes team slot 0 and the player, and takes the player's
                    // name when one is set.
                    if (soldiers == null)
                    {
                        soldiers = new Soldier[soldierCount];
                        soldiers[0] = new Soldier(Actor.soldierIds[typeIndex]);
                        soldiers[0].setIdentity(0, 1);
                        soldiers[0].setDbId(Actor.soldierIds[typeIndex]);
                        soldiers[0].load();
                        soldiers[0].setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[typeIndex], Actor.soldierImages[typeIndex]));
                        soldiers[0].following = true;
                        soldiers[0].mapName = map.name;
                        soldiers[0].typeIndex = typeIndex;

                        if (BeginMidlet.playerName != null)
                            soldiers[0].name = BeginMidlet.playerName.toString();

                        current.addTeamSlot(1, 0);
                        setPlayer(soldiers[0]);
                        refreshNpcArray();
                    }
                    else
                    {
                        // Later soldiers go at the array end and join at the end of the team. Each
                        // is placed on the pixel and tile of the soldier before it, then the team
                        // is relinked.
                        Soldier soldier = new Soldier(Actor.soldierIds[typeIndex]);
                        soldier.setIdentity(soldierCount - 1, 1);
                        soldier.setDbId(Actor.soldierIds[typeIndex]);
                        soldier.load();
                        soldier.setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[typeIndex], Actor.soldierImages[typeIndex]));
                        soldier.mapName = map.name;
                        Soldier oldSoldiers[] = soldiers;
                        soldiers = new Soldier[oldSoldiers.length + 1];
                        System.arraycopy(oldSoldiers, 0, soldiers, 0, oldSoldiers.length);
                        soldiers[oldSoldiers.length] = null;
                        soldiers[oldSoldiers.length] = soldier;
                        current.addTeamSlot(1, soldier.getId());
                        soldiers[soldierCount - 1].following = true;
                        soldiers[soldierCount - 1].setPosition(soldiers[soldierCount - 2].getX(), soldiers[soldierCount - 2].getY());
                        soldiers[soldierCount - 1].setTile(soldiers[soldierCount - 2].getTileX(), soldiers[soldierCount - 2].getTileY());
                        soldiers[soldierCount - 1].typeIndex = typeIndex;
                        refreshNpcArray();
                        linkTeam();
                    }
                }
                else if (method.equals("resumeRoleHP"))
                    resumeHp();
                else if (method.equals("resumeTankSX"))
                    resumeTankSx(args.nextInt());
                else if (method.equals("addArrow"))
                {
                    // Arguments: action, y, x. The arrow is bottom-centre placed on that tile.
                    int action = args.nextInt();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    Arrow arrow = new Arrow();
                    arrow.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    arrow.setSprite(SpriteLoader.loadSprite("/role/arrow.sprite", "/role/arrow.png"));
                    arrow.setAction(action);
                    addArrow(arrow);
                }
                else if (method.equals("addTarget"))
                {
                    // power is kept on the target so delTarget can find it later.
                    int power = args.nextInt();
                    int action = args.nextInt();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    Arrow target = new Arrow(power);
                    target.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    target.setSprite(SpriteLoader.loadSprite("/role/renwubiaoshi.sprite", "/role/renwubiaoshi.png"));
                    target.setAction(action);
                    addTarget(target);
                }
                else if (method.equals("delTarget"))
                {
                    int power = args.nextInt();

                    // Only the first target with that power is removed.
                    for (int l8 = 0; l8 < targetList.size(); l8++)
                    {
                        if (((Arrow) targetList.elementAt(l8)).power != power)
                            continue;

                        targetList.removeElementAt(l8);
                        return;
                    }
                }
                else if (method.equals("setFocusToSite"))
                {
                    setCameraMode(3);
                    // Centre tile of the current view. The shift from it to the requested tile is
                    // applied to the view's top-left tile.
                    int centreX = (map.getViewX() + (GameView.screenWidth >> 1)) / 16;
                    int centreY = (map.getViewY() + (GameView.screenHeight >> 1)) / 16;
                    boolean wait = args.nextBool();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();

                    if (wait)
                        ApiArgs.waitingFocus = true;

                    int dx = tileX - centreX;
                    int dy = tileY - centreY;
                    int viewTileX = map.getViewX() / 16 + dx;
                    int viewTileY = map.getViewY() / 16 + dy;

                    // The new top-left is clamped so the view stays inside the map. Example: view
                    // at pixel (160,0) on a 240x320 screen has centre tile (17,10); for target
                    // tile (25,12) the top-left becomes tile (18,2), and with 40 columns 18 + 15
                    // fits.
                    if (viewTileX < 0)
                        viewTileX = 0;
                    else if (viewTileX + map.getViewWidth() / 16 > map.getColumns())
                        viewTileX = map.getColumns() - map.getViewWidth() / 16;

                    if (viewTileY < 0)
                        viewTileY = 0;
                    else if (viewTileY + map.getViewHeight() / 16 > map.getRows())
                        viewTileY = map.getRows() - map.getViewHeight() / 16;

                    // Queued for cameraMode 3, which updateCamera walks until empty. When wait is
                    // set, the script is held through ApiArgs.waitingFocus until then.
                    addPathPoint(viewTileX, viewTileY);
                }
                else if (method.equals("setWindowPosition"))
                {
                    // Reads y first, then x, both in pixels.
                    int y = args.nextInt();
                    scrollTo(args.nextInt(), y);
                }
                else if (method.equals("addBox"))
                {
                    // Arguments: y, x, script name, id. A box already opened starts on action 1,
                    // otherwise on action 0.
                    boxImage = getImage("/role/box.png");
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String scriptName = args.nextString();
                    int id = args.nextInt();
                    BoxTrigger box = new BoxTrigger(id);
                    box.setTile(tileX, tileY);
                    box.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    box.setSprite(SpriteLoader.createSprite("/role/box.sprite", boxImage));
                    box.setScriptName((new StringBuffer()).append("").append(scriptName).toString());

                    if (BoxLabelStore.isBoxOpen(id))
                        box.setAction(1);
                    else
                        box.setAction(0);

                    addBox(box);
                }
                else if (method.equals("openBox"))
                {
                    int id = args.nextInt();
                    // The open state is stored in BoxLabelStore first, so it holds even when no
                    // box with that id is on this map, which only logs.
                    BoxLabelStore.openBox(id);

                    for (int k10 = boxes.size() - 1; k10 >= 0; k10--)
                    {
                        BoxTrigger box = (BoxTrigger) boxes.elementAt(k10);

                        if (box.getId() != id)
                            continue;

                        box.setAction(1);
                        return;
                    }

                    Log.write((new StringBuffer()).append("openBox :").append(id).append("\u6ca1\u6709\u627e\u5230").toString());
                }
                else if (method.equals("closeBox"))
                {
                    int id = args.nextInt();
                    BoxLabelStore.closeBox(id);

                    for (int k11 = boxes.size() - 1; k11 >= 0; k11--)
                    {
                        BoxTrigger box = (BoxTrigger) boxes.elementAt(k11);

                        if (box.getId() != id)
                            continue;

                        box.setAction(0);
                        return;
                    }

                    Log.write((new StringBuffer()).append("openBox :").append(id).append("\u6ca1\u6709\u627e\u5230").toString());
                }
                else if (method.equals("setMapView"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    // Centres the view on tile (tileX,tileY). Only y is clamped to the bottom edge and
                    // x is not clamped.
                    int viewX = 16 * tileX + 8 - GameView.screenWidth / 2;
                    // With tile y 20 on a 320-pixel screen, 16*20 + 8 - 160 = 168, lowered if the
                    // map ends sooner.
                    int viewY = Math.min(16 * tileY + 8 - GameView.screenHeight / 2, map.getRows() * 16 - GameView.screenHeight);
                    map.setView(viewX, viewY);
                    // StatsBlock.refresh follows the jump, and the camera stops following
                    // anything.
                    StatsBlock.refresh(map);
                    setCameraMode(0);
                }
                else if (method.equals("addNpc"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String scriptName = args.nextString();
                    int id = args.nextInt();
                    // The calling script is paused and handed to the NPC. This branch does not put
                    // the NPC in effects.
                    args.setRunning(false);
                    Effect npc = new Effect();
                    npc.setIdentity(id, 0);
                    npc.setTile(tileX, tileY);
                    npc.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    npc.setCaller(args);
                    npc.setScript(SpriteLoader.loadScript((new StringBuffer()).append("").append(scriptName).toString(), npc));
                    npc.runScript("main");
                }
                else if (method.equals("addEnemy"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String scriptName = args.nextString();
                    int id = args.nextInt();
                    // The spawn tile is also kept as its home tile. The enemy's listener script is
                    // started with main.
                    EnemyNpc enemy = new EnemyNpc();
                    enemy.setNpcId(id);
                    enemy.setTile(tileX, tileY);
                    enemy.setHomeTile(tileX, tileY);
                    enemy.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    enemy.setListener(SpriteLoader.loadScript((new StringBuffer()).append("").append(scriptName).toString(), enemy));
                    enemy.sendEvent("main");
                }
                else if (method.equals("delEnemy"))
                {
                    int id = args.nextInt();
                    int count = enemyList.size();

                    // Removes only the first enemy with that id and rebuilds the draw list.
                    for (int i13 = 0; i13 < count; i13++)
                    {
                        if (((EnemyNpc) enemyList.elementAt(i13)).getId() != id)
                            continue;

                        enemyList.removeElementAt(i13);
                        refreshNpcArray();
                        return;
                    }
                }
                else if (method.equals("getBoxId"))
                    args.returnInt(boxId);
                else if (method.equals("setViewToNpc"))
                {
                    boolean wait = args.nextBool();
                    boolean dropOnArrival = false;
                    int id = args.nextInt();
                    Effect target;

                    // Id -1 reads a tile and builds a throwaway point target, dropped once the
                    // view centres on it. An unknown NPC id logs and leaves the camera as it was.
                    if (id == -1)
                    {
                        int tileY = args.nextInt();
                        int tileX = args.nextInt();
                        target = new Effect();
                        target.setTile(tileX, tileY);
                        target.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                        dropOnArrival = true;
                    }
                    else
                    {
                        target = findNpcById(id);

                        if (target == null)
                        {
                            Log.write((new StringBuffer()).append("setViewToNpc id \u9519\u8bef\uff1a").append(id).toString());
                            return;
                        }

                        dropOnArrival = false;
                    }

                    setFollowTarget(target, dropOnArrival);
                    setCameraMode(2);

                    // With wait, the script stays paused until updateCamera reports arrival.
                    if (wait)
                    {
                        viewCallback = args;
                        viewCallback.setRunning(false);
                    }
                    else
                    {
                        viewCallback = null;
                    }
                }
                else if (method.equals("setViewToActor"))
                {
                    int position = args.nextInt();
                    // Follows that team position with no waiting.
                    setCameraMode(1);
                    viewMemberIndex = position;
                }
                else if (method.equals("setViewToPlayer"))
                {
                    boolean wait = args.nextBool();
                    setCameraMode(1);
                    viewMemberIndex = 0;

                    if (wait)
                    {
                        viewCallback = args;
                        viewCallback.setRunning(false);
                    }
                    else
                    {
                        viewCallback = null;
                    }
                }
                else if (method.equals("setActorAction"))
                {
                    int position = args.nextInt();

                    // Positions outside the team only log. The remaining arguments are handed on
                    // to the member's setAction.
                    if (position >= 0 && position < teamSlots.length)
                    {
                        int index = teamSlots[position][1];

                        if (teamSlots[position][0] == 0)
                            tanks[index].handleApi(args, "setAction");
                        else if (teamSlots[position][0] == 1)
                            soldiers[index].handleApi(args, "setAction");
                    }
                    else
                    {
                        Log.write((new StringBuffer()).append("setActorAction index1 :").append(position).toString());
                        Log.write((new StringBuffer()).append("setActorAction wrong:").append(position).toString());
                    }
                }
                else if (method.equals("setNpcAction"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpc id :").append(id).toString());
                        Log.write((new StringBuffer()).append("setNpcAction wrong:").append(id).toString());
                        return;
                    }

                    npc.handleApi(args, "setAction");
                }
                else if (method.equals("setNpcRoute"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcRoute wrong:").append(id).toString());
                        return;
                    }

                    npc.handleApi(args, "setRoute");
                }
                else if (method.equals("setControl"))
                {
                    // false takes control away. true gives it back, puts the player in idle mode
                    // and makes the camera follow slot 0.
                    if (!args.nextBool())
                    {
                        controlEnabled = false;
                    }
                    else
                    {
                        controlEnabled = true;
                        setMode(1);
                        cameraMode = 1;
                        viewMemberIndex = 0;
                    }
                }
                else if (method.equals("loadMap"))
                {
                    currentMapName = args.nextString();

                    // With flat paths on, a leading /map is cut, so /map/town becomes /town.
                    if (Settings.flatPaths)
                        if (currentMapName.startsWith("/map"))
                            currentMapName = currentMapName.substring(4, currentMapName.length());

                    // Objects of the old map are cleared before the new map loads and rebuilds
                    // them.
                    clearMap();
                    loadMapFile((new StringBuffer()).append("").append(currentMapName).toString());

                    // Every team member moves to the new map, so tanks in the team keep being
                    // drawn.
                    if (teamSlots != null)
                    {
                        int count = teamSlots.length;

                        for (int l13 = 0; l13 < count; l13++)
                        {
                            int memberKind = teamSlots[l13][0];
                            int index = teamSlots[l13][1];

                            switch (memberKind)
                            {
                                case 0:
                                    tanks[index].mapName = map.name;
                                    break;

                                case 1:
                                    soldiers[index].mapName = map.name;
                                    break;
                            }
                        }
                    }

                    // The screen stays hidden until setMapShow.
                    visible = false;
                }
                else if (method.equals("setMapShow"))
                {
                    visible = true;
                    active = true;
                }
                else if (method.equals("setNpcTo"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    placeNpcAt(args.nextInt(), tileX, tileY);
                }
                else if (method.equals("setActorTo"))
                {
                    // Arguments: y, x, team position. A position past the team end is ignored.
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    int position = args.nextInt();

                    if (position >= teamSlots.length)
                        return;

                    switch (teamSlots[position][0])
                    {
                        case 0:
                            tanks[teamSlots[position][1]].placeAt(tileX, tileY);
                            break;

                        case 1:
                            soldiers[teamSlots[position][1]].placeAt(tileX, tileY);
                            break;
                    }
                }
                else if (method.equals("setPlayerTo"))
                {
                    int tileY = args.nextInt();
                    // Arguments: y, then x read inline, and the player is placed there.
                    placeActor(null, args.nextInt(), tileY);
                }
                else if (method.equals("setRoleTo"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    int memberKind = args.nextInt();
                    int index = args.nextInt();
                    syncActorPos(index, memberKind, tileX, tileY);
                }
                else if (method.equals("setPlayerAction"))
                {
                    int action = args.nextInt();
                    player.setAction(action);
                }
                else if (method.equals("toFly"))
                    toFly();
                else if (method.equals("toLand"))
                    toLand();
                else if (method.equals("setActorRoute"))
                {
                    int position = args.nextInt();
                    boolean wait = args.nextBool();
                    String route = args.nextString();

                    if (position >= 0 && position < teamSlots.length)
                    {
                        int slot = position;

                        if (teamSlots[slot][0] == 0)
                            tanks[teamSlots[slot][1]].setRoute(wait, route, args);
                        else if (teamSlots[slot][0] == 1)
                        {
                            // The player walks scripted routes at half the normal speed.
                            if (position == 0)
                                player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

                            soldiers[teamSlots[slot][1]].setRoute(wait, route, args);
                        }
                    }
                    else
                    {
                        Log.write((new StringBuffer()).append("setActorAction index1 :").append(position).toString());
                        Log.write((new StringBuffer()).append("setActorAction wrong:").append(position).toString());
                    }
                }
                else if (method.equals("setTKRoute"))
                {
                    int id = args.nextInt();
                    boolean wait = args.nextBool();
                    String route = args.nextString();
                    // The id is turned into a tank index.
                    tanks[Actor.tankIndex(id)].setRoute(wait, route, args);
                }
                else if (method.equals("setPlayerRoute"))
                    player.handleApi(args, "setRoute");
                else if (method.equals("moveTeamTo"))
                {
                    // Scripted team moves run at half speed. With 4000, that is 2 pixels per
                    // frame.
                    player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);
                    int routeMode = args.nextInt();
                    boolean wait = args.nextBool();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    int dx = player.getTileX() - tileX;
                    int dy = player.getTileY() - tileY;
                    String yStep = "";
                    // dx is player minus target, so a positive value heads left. From tile (10,4)
                    // to (7,6), dx is 3 and dy is -2, giving the route L3D2.
                    String xStep = dx != 0 ? dx <= 0 ? "R" : "L" : "";
                    yStep = dy != 0 ? dy <= 0 ? "D" : "U" : "";
                    String route;

                    if (dx != 0 && dy != 0)
                        route = (new StringBuffer()).append(xStep).append(Math.abs(dx)).append(yStep).append(Math.abs(dy)).toString();
                    else if (dx != 0)
                        route = (new StringBuffer()).append(xStep).append(Math.abs(dx)).toString();
                    else
                        route = (new StringBuffer()).append(yStep).append(Math.abs(dy)).toString();

                    // With no distance to cover, the route is empty and nothing moves.
                    if (route != null && route != "")
                        routeTeam(wait, route, routeMode, args);
                }
                else if (method.equals("setTeamRouteBy"))
                {
                    int routeMode = args.nextInt();
                    // routeMode -1 in setTeamRoute leaves each member's route mode unchanged.
                    routeTeam(args.nextBool(), args.nextString(), routeMode, args);
                }
                else if (method.equals("setTeamRoute"))
                    routeTeam(args.nextBool(), args.nextString(), -1, args);
                else if (method.equals("setNpcLook"))
                {
                    int lookType = args.nextInt();
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcLook id wrong:").append(id).toString());
                        return;
                    }

                    // Setting the flag makes drawLooks draw NPC looks again.
                    effectsDirty = true;
                    npc.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                    npc.setLookType(lookType);
                }
                else if (method.equals("closeNpcLook"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("closeNpcLook id wrong:").append(id).toString());
                        return;
                    }

                    npc.setLook(null);
                }
                else if (method.equals("setPlayerLook"))
                {
                    int lookType = args.nextInt();

                    if (player != null)
                    {
                        player.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        player.setLookType(lookType);
                    }
                }
                else if (method.equals("setActorLook"))
                {
                    int lookType = args.nextInt();
                    int position = args.nextInt();
                    int index = teamSlots[position][1];

                    // The index is checked against the array of that slot's kind before the look
                    // is set.
                    if (index >= 0 && index < (teamSlots[position][0] == 0 ? tanks.length : soldiers.length))
                    {
                        if (teamSlots[position][0] == 0)
                        {
                            tanks[index].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                            tanks[index].setLookType(lookType);
                        }
                        else if (teamSlots[position][0] == 1)
                        {
                            soldiers[index].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                            soldiers[index].setLookType(lookType);
                        }
                    }
                }
                else if (method.equals("closePlayerLook"))
                {
                    if (player != null)
                        player.setLook(null);
                }
                else if (method.equals("closeActorLook"))
                {
                    int position = args.nextInt();
                    int index = teamSlots[position][1];

                    if (index >= 0 && index < (teamSlots[position][0] == 0 ? tanks.length : soldiers.length))
                        if (teamSlots[position][0] == 0)
                            tanks[index].setLook(null);
                        else if (teamSlots[position][0] == 1)
                            soldiers[index].setLook(null);
                }
                else if (method.equals("addScriptTile"))
                {
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String scriptName = args.nextString();
                    // Arguments: y, x, script name. The tile joins the runtime list checked by
                    // enterMapTile.
                    addScriptTile(new ScriptTile((new StringBuffer()).append("").append(scriptName).toString(), tileX, tileY));
                }
                else if (method.equals("delectScriptTile"))
                {
                    String scriptName = args.nextString();
                    removeScriptTile((new StringBuffer()).append("").append(scriptName).toString());
                }
                else if (method.equals("hideEnemy"))
                    hideEnemies();
                else if (method.equals("showEnemy"))
                    refreshNpcArray();
                else if (method.equals("moveNpcTo"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("moveNpcTo id wrong:").append(id).toString());
                        return;
                    }

                    npc.handleApi(args, "moveTo");
                }
                else if (method.equals("movePlayerTo"))
                {
                    player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);
                    player.handleApi(args, "moveTo");
                }
                else if (method.equals("moveActorTo"))
                {
                    int routeMode = args.nextInt();
                    boolean wait = args.nextBool();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    int position = args.nextInt();

                    // Slot 0 walks at half speed.
                    if (position == 0)
                        player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

                    if (teamSlots[position][0] == 0)
                        tanks[teamSlots[position][1]].moveTo(tileX, tileY, wait, routeMode, args);
                    else if (teamSlots[position][0] == 1)
                        soldiers[teamSlots[position][1]].moveTo(tileX, tileY, wait, routeMode, args);
                }
                else if (method.equals("setActorDispose"))
                {
                    // Arguments: modes for second, third and leader, then the y and x offsets for
                    // each, then their team positions. The leader moves from its own tile by its
                    // offset.
                    int secondMode = args.nextInt();
                    int thirdMode = args.nextInt();
                    int leaderMode = args.nextInt();
                    int secondDy = args.nextInt();
                    int secondDx = args.nextInt();
                    int thirdDy = args.nextInt();
                    int thirdDx = args.nextInt();
                    int leaderDy = args.nextInt();
                    int leaderDx = args.nextInt();
                    int second = args.nextInt();
                    int third = args.nextInt();
                    int leader = args.nextInt();
                    int leaderIndex = teamSlots[leader][1];
                    int destX = 0;
                    int destY = 0;

                    if (teamSlots[leader][0] == 0)
                    {
                        destX = tanks[leaderIndex].getTileX() + leaderDx;
                        destY = tanks[leaderIndex].getTileY() + leaderDy;
                        tanks[leaderIndex].moveTo(destX, destY, false, leaderMode, args);
                    }
                    else if (teamSlots[leader][0] == 1)
                    {
                        destX = soldiers[leaderIndex].getTileX() + leaderDx;
                        destY = soldiers[leaderIndex].getTileY() + leaderDy;
                        soldiers[leaderIndex].moveTo(destX, destY, false, leaderMode, args);
                    }

                    // The second and third destinations are offsets from the leader's destination.
                    // Only the first of them present is told to wait, so the script resumes once
                    // on that member.
                    boolean wait = true;

                    if (second >= 0 && second < teamSlots.length)
                    {
                        int secondX = destX + secondDx;
                        int secondY = destY + secondDy;
                        int secondIndex = teamSlots[second][1];

                        if (teamSlots[second][0] == 0)
                            tanks[secondIndex].moveTo(secondX, secondY, wait, secondMode, args);
                        else if (teamSlots[second][0] == 1)
                            soldiers[secondIndex].moveTo(secondX, secondY, wait, secondMode, args);

                        wait = false;
                    }

                    if (third >= 0 && third < teamSlots.length)
                    {
                        int thirdX = destX + thirdDx;
                        int thirdY = destY + thirdDy;
                        int thirdIndex = teamSlots[third][1];

                        if (teamSlots[third][0] == 0)
                            tanks[thirdIndex].moveTo(thirdX, thirdY, wait, thirdMode, args);
                        else if (teamSlots[third][0] == 1)
                            soldiers[thirdIndex].moveTo(thirdX, thirdY, wait, thirdMode, args);
                    }
                }
                else if (method.equals("setNpcSpeed"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcSpeed id wrong:").append(id).toString());
                        return;
                    }

                    npc.handleApi(args, "setSpeed");
                }
                else if (method.equals("setNpcMove"))
                {
                    int id = args.nextInt();
                    Effect npc = findNpcById(id);

                    if (npc == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcSpeed id wrong:").append(id).toString());
                        return;
                    }

                    npc.handleApi(args, "setMove");
                }
                else if (method.equals("setPlayerSpeed"))
                {
                    // Arguments: y then x. Followers from slot 1 and then the player get the new
                    // speed. 8000 makes a tile take 2 frames.
                    int speedY = args.nextInt();
                    playerSpeedX = args.nextInt();
                    playerSpeedY = speedY;
                    int i18 = 0;
                    i18 = 1;

                    while (teamSlots != null && i18 < teamSlots.length)
                    {
                        int memberKind = teamSlots[i18][0];

                        switch (memberKind)
                        {
                            case 0:
                                tanks[teamSlots[i18][1]].setSpeed(playerSpeedX, playerSpeedY);
                                break;

                            case 1:
                                soldiers[teamSlots[i18][1]].setSpeed(playerSpeedX, playerSpeedY);
                                break;
                        }

                        i18++;
                    }

                    player.setSpeed(playerSpeedX, playerSpeedY);
                }
                else if (method.equals("setCameraSpeed"))
                {
                    // Arguments: y then x, in thousandths of a pixel per frame.
                    int speedY = args.nextInt();
                    cameraSpeedX = args.nextInt();
                    cameraSpeedY = speedY;
                }
                else if (method.equals("onTeam"))
                    linkTeam();
                else if (method.equals("stopOnTeam"))
                {
                    // true freezes followers, since update then skips updateFollowers.
                    stopOnTeam = args.nextBool();
                }
                else if (method.equals("clearMemory"))
                {
                    // Drops cached scripts and every map object, then flags the view that memory
                    // was cleared.
                    BeginMidlet.clearScriptCache(args);
                    clearAll();
                    System.out.println("11111111111");
                    GameView.memoryCleared = true;
                }
                else if (method.equals("isHasSpace"))
                {
                    int itemKind = args.nextInt();
                    args.returnBool(Avatar.hasSpace(itemKind));
                }
                else if (method.equals("enterShop"))
                {
                    // Arguments: kind, argument, shop id. saleGoods opens shop -100 instead.
                    int shopKind = args.nextInt();
                    int shopArg = args.nextInt();
                    int shopId = args.nextInt();
                    BeginMidlet.shopScreen.open(shopId, shopArg, shopKind);
                }
                else if (method.equals("saleGoods"))
                {
                    BeginMidlet.shopScreen.open(-100, 0, 0);
                }
                else if (method.equals("setHurtRegion"))
                {
                    // Arguments: damage, bottom, right, top, left, inclusive tile bounds checked
                    // by checkHurtRegion.
                    hurtDamage = args.nextInt();
                    hurtBottom = args.nextInt();
                    hurtRight = args.nextInt();
                    hurtTop = args.nextInt();
                    hurtLeft = args.nextInt();
                    hurtActive = true;
                }
                else if (method.equals("setBlast"))
                {
                    // Arguments: play time, y, x, image, sprite. The blast joins the list that
                    // drawBlasts plays.
                    int playTime = args.nextInt();
                    int tileY = args.nextInt();
                    int tileX = args.nextInt();
                    String imageName = args.nextString();
                    String spriteName = args.nextString();
                    Arrow blast = new Arrow();
                    blast.setSprite(SpriteLoader.createSprite(spriteName, BeginMidlet.mapScreen.getImage(imageName)));
                    blast.setTile(tileX, tileY);
                    blast.setPosition(tileX * 16 + 8, (tileY + 1) * 16);
                    blast.playTime = playTime;
                    hasBlast = true;
                    blasts.addElement(blast);
                }
                else if (method.equals("isEquipment"))
                {
                    boolean ofTanks = args.nextBool();
                    String equipmentName = args.nextString();
                    int typeId = args.nextInt();
                    equipmentName = equipmentName.trim();

                    if (ofTanks)
                    {
                        if (tanks != null)
                        {
                            // Searches members by db id and equipment name, after trimming both.
                            // Tanks are searched when ofTanks is true, soldiers otherwise.
                            for (int l27 = 0; l27 < tanks.length; l27++)
                            {
                                if (tanks[l27].typeId != typeId)
                                    continue;

                                BattleEffect equipment[] = tanks[l27].getWeapons();

                                for (int k24 = 0; k24 < equipment.length; k24++)
                                    if (equipment[k24] != null && equipment[k24].name.trim().equals(equipmentName))
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                            }
                        }
                    }
                    else if (soldiers != null)
                        for (int i28 = 0; i28 < soldiers.length; i28++)
                            if (soldiers[i28].typeId == typeId)
                            {
                                BattleEffect equipment[] = soldiers[i28].getWeapons();

                                for (int i25 = 0; i25 < equipment.length; i25++)
                                    if (equipment[i25] != null && equipment[i25].name.trim().equals(equipmentName))
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                            }

                    args.returnBool(false);
                }
                else if (method.equals("getEquipmentLv"))
                {
                    // Returns the level of the first matching item. Without a match, a boolean
                    // false is returned.
                    boolean ofTanks = args.nextBool();
                    String equipmentName = args.nextString();
                    int typeId = args.nextInt();
                    equipmentName = equipmentName.trim();

                    if (ofTanks)
                    {
                        if (tanks != null)
                        {
                            for (int j28 = 0; j28 < tanks.length; j28++)
                            {
                                if (tanks[j28].typeId != typeId)
                                    continue;

                                BattleEffect equipment[] = tanks[j28].getWeapons();

                                for (int j25 = 0; j25 < equipment.length; j25++)
                                {
                                    if(equipment[j25] == null)
                                        continue;

                                    if(!equipment[j25].name.trim().equals(equipmentName))
                                        continue;

                                    args.returnInt(equipment[j25].level);
                                    return;
                                }
                            }
                        }
                    }
                    else if (soldiers != null)
                        for (int k28 = 0; k28 < soldiers.length; k28++)
                            if (soldiers[k28].typeId == typeId)
                            {
                                BattleEffect equipment[] = soldiers[k28].getWeapons();

                                for (int k25 = 0; k25 < equipment.length; k25++)
                                {
                                    if (equipment[k25] != null)
                                    {
                                        if (!equipment[k25].name.trim().equals(equipmentName))
                                            continue;

                                        args.returnInt(equipment[k25].level);
                                        return;
                                    }
                                }
                            }

                    args.returnBool(false);
                }
                else if(method.equals("isHaveEquip"))
                {
                    boolean ofTanks = args.nextBool();
                    int equipType = args.nextInt();
                    int l28;

                    if (ofTanks)
                    {
                        if (tanks != null)
                            for (l28 = 0; l28 < tanks.length; l28++)
                            {
                                BattleEffect equipment[] = tanks[l28].getWeapons();

                                // For tanks, types 8, 7, 6 and 5 test equipment slots 3, 2, 1 and
                                // 0. True is returned as soon as any tank has that slot filled.
                                switch (equipType)
                                {
                                    default:
                                        break;

                                    case 8:
                                        if (equipment[3] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 7:
                                        if (equipment[2] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 6:
                                        if (equipment[1] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 5:
                                        if (equipment[0] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;
                                }
                            }

                    }
                    else if (soldiers != null)
                        for (int i29 = 0; i29 < soldiers.length; i29++)
                        {
                            BattleEffect equipment[] = soldiers[i29].getWeapons();

                            // For soldiers, types 1, 3 and 4 test slots 0, 1 and 2.
                            switch (equipType)
                            {
                                case 1:
                                    if (equipment[0] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;

                                default:
                                    break;

                                case 3:
                                    if (equipment[1] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;

                                case 4:
                                    if (equipment[2] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;
                            }
                        }

                    args.returnBool(false);
                }
                else if (method.equals("getPlaneEnterX"))
                {
                    // First tile column past the right edge plus one. With viewX 160 and a
                    // 240-pixel screen, that is 10 + 15 + 1 = 26.
                    args.returnInt(map.getViewX() / 16 + GameView.screenWidth / 16 + 1);
                }
                else if (method.equals("getPlaneEnterXStr"))
                {
                    int edgeMode = args.nextInt();
                    int playerX = player.getTileX();
                    int distance = 0;
                    String route = "";
                    int chunks = 0;
                    int rest = 0;
                    int i31 = 0;

                    // Mode 0 measures from the player to that column, any other mode from the left
                    // edge to the player.
                    if (edgeMode == 0)
                        distance = map.getViewX() / 16 + GameView.screenWidth / 16 + 1 - playerX;
                    else
                        distance = playerX - map.getViewX() / 16;

                    // Split into chunks of 9: 20 tiles gives L9L9L2, and 9 tiles gives L9L0.
                    for (chunks = distance / 9; i31 < chunks; i31++)
                        route = (new StringBuffer()).append(route).append("L9").toString();

                    rest = distance % 9;
                    route = (new StringBuffer()).append(route).append("L").append(rest).toString();
                    args.returnString(route);
                }
                else if (method.equals("getPlaneEnterY"))
                {
                    args.returnInt(map.getViewY() / 16 + GameView.screenHeight / 16 + 1);
                }
                else if (method.equals("getPlaneEnterYStr"))
                {
                    int edgeMode = args.nextInt();
                    int playerY = player.getTileY();
                    int distance = 0;
                    String route = "";
                    int chunks = 0;
                    int rest = 0;
                    int j31 = 0;

                    // Same as the x form, using the bottom edge and U codes.
                    if (edgeMode == 0)
                        distance = map.getViewY() / 16 + GameView.screenHeight / 16 + 1 - playerY;
                    else
                        distance = playerY - map.getViewY() / 16;

                    for (chunks = distance / 9; j31 < chunks; j31++)
                        route = (new StringBuffer()).append(route).append("U9").toString();

                    rest = distance % 9;
                    route = (new StringBuffer()).append(route).append("U").append(rest).toString();
                    args.returnString(route);
                }
                else if (method.equals("hideAllActor"))
                {
                    // true hides every team member, false shows them all again.
                    if (args.nextBool())
                    {
                        for (int j25 = 0; j25 < teamSlots.length; j25++)
                        {
                            switch (teamSlots[j25][0])
                            {
                                case 0:
                                    tanks[teamSlots[j25][1]].visible = false;
                                    break;

                                case 1:
                                    soldiers[teamSlots[j25][1]].visible = false;
                                    break;
                            }
                        }
                    }
                    else
                    {
                        for (int k25 = 0; k25 < teamSlots.length; k25++)
                        {
                            switch (teamSlots[k25][0])
                            {
                                case 0:
                                    tanks[teamSlots[k25][1]].visible = true;
                                    break;

                                case 1:
                                    soldiers[teamSlots[k25][1]].visible = true;
                                    break;
                            }
                        }
                    }
                }
                else if (method.equals("getIsMove"))
                {
                    int action = args.nextInt();
                    int typeId = args.nextInt();

                    // Every category-0 NPC of that type takes the action, is marked finishing and
                    // gets the script as its listener. The script is then paused.
                    for (int j29 = 0; j29 < effects.size(); j29++)
                    {
                        Effect npc = (Effect) effects.elementAt(j29);

                        if (npc.typeId != typeId || npc.category != 0)
                            continue;

                        npc.setAction(action);
                        npc.finishing = true;
                        npc.sceneListener = args;
                    }

                    args.setRunning(false);
                }
                else if (method.equals("cutTow"))
                {
                    cutTow();
                }
                else if (method.equals("upDateShield"))
                {
                    upDateShield();
                }
                else if (method.equals("alterShield"))
                {
                    // false also rebuilds the shields so they show at once.
                    shieldOn = args.nextBool();

                    if (!shieldOn)
                        refreshShield();

                    return;
                }
                else if (method.equals("getMoveTKCost"))
                {
                    int count = 0;

                    // 200 for each tank not following the team. Three parked tanks cost 600.
                    for (int k29 = 0; k29 < tanks.length; k29++)
                        if (!tanks[k29].following)
                            count++;

                    args.returnInt(count * 200);
                }
                else if (method.equals("touchEnemy"))
                {
                    encounterEnabled = args.nextBool();
                }
                else if (method.equals("isHaveGoods"))
                {
                    // True as soon as either bag holds an item or any team member has anything
                    // equipped.
                    if (Avatar.items != null)
                    {
                        for (int k26 = 0; k26 < Avatar.items.length; k26++)
                            if (Avatar.items[k26] != null)
                            {
                                args.returnBool(true);
                                return;
                            }

                        if (Avatar.tankItems != null)
                        {
                            for (int l29 = 0; l29 < Avatar.tankItems.length; l29++)
                                if (Avatar.tankItems[l29] != null)
                                {
                                    args.returnBool(true);
                                    return;
                                }

                        }

                        for (int i30 = 0; i30 < teamSlots.length; i30++)
                        {
                            Avatar avatar = null;
                            BattleEffect equipment[] = null;

                            if (teamSlots[i30][0] == 0)
                                avatar = tanks[teamSlots[i30][1]];
                            else
                                avatar = soldiers[teamSlots[i30][1]];

                            equipment = avatar.getWeapons();

                            for (int l31 = 0; equipment != null && l31 < equipment.length; l31++)
                                if (equipment[l31] != null)
                                {
                                    args.returnBool(true);
                                    return;
                                }

                        }

                        args.returnBool(false);
                    }
                }
                else if (method.equals("isMaxLv"))
                {
                    // Reports whether any equipped item is still below level 9.
                    args.returnBool(hasEquipmentBelowMaxLevel());
                }
                else if (method.equals("updateLv"))
                {
                    short level = (short) args.nextInt();
                    updateLevel(level);
                    return;
                }
                else if (method.equals("clearBgBuff"))
                {
                    ScreenWipe.releaseOverlay();
                }
                else if (method.equals("createBgBuff"))
                {
                    ScreenWipe.releaseOverlay();
                    ScreenWipe.initOverlay();
                }
            }
        }
    }

    private int indexOf(int id, int ids[])
    {
        // Returns the array position of the id, or -1 after printing the id.
        for (int j1 = 0; j1 < ids.length; j1++)
        {
            if (id == ids[j1])
                return j1;
        }

        System.out.println((new StringBuffer()).append("\u6ca1\u6709\u627e\u5230\u8be5dbid=").append(id).toString());
        return -1;
    }

    public static void checkHurtRegion(int tileX, int tileY)
    {
        // Tiles outside the map never hurt.
        if (tileX < 0 || tileX >= map.getColumns() || tileY < 0 || tileY >= map.getRows())
            return;

        // The region counts as set when its right or bottom edge is non-zero, and it needs both a
        // started move and an active region.
        if (hurtRight != 0 || hurtBottom != 0)
            if (hurtArmed && hurtActive)
            {
                // Bounds are inclusive. With left 2, right 5, top 1 and bottom 3, tile (5,3) is
                // hit and the team loses hurtDamage.
                if (tileX < hurtLeft || tileX > hurtRight || tileY < hurtTop || tileY > hurtBottom)
                    return;
                else
                    applyHurt(-hurtDamage);

                return;
            }
    }

    /**
     * Adds amount to armor or hp, clamped to 0..max, for every member except slot 0.
     */
    public static void applyHurt(int amount)
    {
        // Starts at slot 1, so the leader is never changed.
        for (int j1 = 1; teamSlots != null && j1 < teamSlots.length; j1++)
        {
            int index = teamSlots[j1][1];

            switch (teamSlots[j1][0])
            {
                case 0:
                    tanks[index].health = tanks[index].health + amount;

                    if (tanks[index].health > tanks[index].maxHealth)
                        tanks[index].health = tanks[index].maxHealth;

                    if (tanks[index].health < 0)
                        tanks[index].health = 0;

                    break;

                case 1:
                    soldiers[index].hp = soldiers[index].hp + amount;

                    if (soldiers[index].hp > soldiers[index].maxHp)
                        soldiers[index].hp = soldiers[index].maxHp;

                    if (soldiers[index].hp < 0)
                        soldiers[index].hp = 0;

                    break;
            }
        }
    }

    public void hideEnemies()
    {
        int base = 0;
        int i2 = 0;
        int numEffects = effects.size();
        int numBoxes = boxes.size();
        // Enemies are left out while the layout of the other sections matches refreshNpcArray.
        int numEnemies = 0;
        int numSoldiers = 0;
        int numTanks = 0;

        if (soldiers != null)
            numSoldiers = soldiers.length;

        if (tanks != null)
            numTanks = tanks.length;

        actors = new Actor2[base + numEffects + numBoxes + numEnemies + numSoldiers + numTanks];

        for (i2 = 0; i2 < numEffects; i2++)
            actors[i2 + base] = (Actor2) effects.elementAt(i2);

        for (i2 = 0; i2 < numBoxes; i2++)
            actors[i2 + base + numEffects] = (Actor2) boxes.elementAt(i2);

        for (i2 = 0; i2 < numEnemies; i2++)
            actors[i2 + base + numEffects + numBoxes] = (Actor2) enemyList.elementAt(i2);

        for (i2 = 0; i2 < numSoldiers; i2++)
            actors[i2 + base + numEffects + numBoxes + numEnemies] = soldiers[i2];

        for (i2 = 0; i2 < numTanks; i2++)
            actors[i2 + base + numEffects + numBoxes + numEnemies + numSoldiers] = tanks[i2];

    }

    /**
     * Sort comparator for the draw list: key 0 orders by y, and invert reverses the order. Equal
     * y returns 0.
     */
    public int evaluate(Object left, Object right, int key, boolean invert)
    {
        if (key == 0)
        {
            Actor2 first = (Actor2) left;
            Actor2 second = (Actor2) right;

            if (first.getY() < second.getY())
            {
                if (invert)
                    return 1;
                else
                    return -1;
            }

            if (first.getY() > second.getY())
            {
                if (invert)
                    return -1;
                else
                    return 1;
            }
        }

        return 0;
    }

    public static void clearMap()
    {
        // The image and sprite caches are emptied so the next map loads its own resources.
        imageCache.removeAllElements();

        if (SpriteLoader.spriteCache != null)
            SpriteLoader.spriteCache.clear();

        effects.removeAllElements();
        arrowList.removeAllElements();
        targetList.removeAllElements();
        boxes.removeAllElements();
        enemyList.removeAllElements();
        scriptTiles.removeAllElements();

        if (actors != null)
        {
            for (int i1 = 0; i1 < actors.length; i1++)
                actors[i1] = null;

            actors = null;
        }

        // A hurt zone and any bound tile or box script do not carry over to the next map.
        hurtActive = false;
        activeScript = null;
        boxScript = null;
    }

    /**
     * Full teardown of the map and its objects. The party and the bag are left to clearParty.
     */
    public static void clearAll()
    {
        mode = 0;

        // The map is released before the reference is dropped.
        if (map != null)
            map.release();

        map = null;
        actors = null;
        clearMap();
        followTarget = null;
        mapBackground = null;
        boxImage = null;
    }

    public static void clearParty()
    {
        if (teamSlots != null)
        {
            for (int i1 = 0; i1 < teamSlots.length; i1++)
                teamSlots[i1] = null;
        }

        teamSlots = null;

        if (soldiers != null)
        {
            for (int j1 = 0; j1 < soldiers.length; j1++)
                soldiers[j1] = null;
        }

        soldiers = null;

        if (tanks != null)
        {
            for (int k1 = 0; k1 < tanks.length; k1++)
                tanks[k1] = null;
        }

        tanks = null;
        soldierCount = 0;
        tankCount = 0;
        // The party, the bag and the money are all reset.
        Avatar.resetBag();
        Avatar.money = 0;
    }

    public void onEnter()
    {
    }

    /**
     * After a saved game is loaded: puts the view and player control back and rebuilds the draw
     * list.
     */
    public void refreshMap()
    {
        // The view saved as cameraX and cameraY is put back, along with control and, when control
        // was on, idle mode with the camera following slot 0.
        if (map != null)
            map.setView(cameraX, cameraY);

        controlEnabled = savedControl;

        if (savedControl)
        {
            setMode(1);
            cameraMode = 1;
        }

        refreshNpcArray();
    }

    public void advanceCounter()
    {
        // loadPhase becomes 1 on the call where frameCount is already 20, that is the 21st call
        // since it was last 0.
        if (frameCount != 1 && frameCount != 2 && frameCount != 3 && frameCount >= 20)
            loadPhase = 1;

        frameCount++;
    }

    /**
     * Refills hp for every member; a tank slot refills its driver, if it has one.
     */
    public void resumeHp()
    {
        int i1 = 0;

        for (i1 = 0; i1 < teamSlots.length; i1++)
        {
            int index = teamSlots[i1][1];

            switch (teamSlots[i1][0])
            {
                case 0:
                    // The tank's own health is not touched here.
                    if (tanks[index].getDriverIndex() != -1)
                        soldiers[tanks[index].getDriverIndex()].hp = soldiers[tanks[index].getDriverIndex()].maxHp;
                    break;

                case 1:
                    soldiers[index].hp = soldiers[index].maxHp;
                    break;
            }
        }
    }

    public void resumeTankSx(int state)
    {
        BattleEffect equipment[] = null;
        int j1 = 0;

        for (j1 = 0; j1 < teamSlots.length; j1++)
        {
            switch (teamSlots[j1][0])
            {
                case 0:
                    // Sets the state of every equipped item on every tank in the team.
                    equipment = tanks[teamSlots[j1][1]].getWeapons();

                    for (int l1 = 0; l1 < equipment.length; l1++)
                        if (equipment[l1] != null)
                            equipment[l1].setState(state);

                    break;
            }
        }
    }

    /**
     * Drops the team slot of the member of kind memberKind (0 tank, 1 soldier) at index, if it has
     * one, and moves the later members of that kind down by one, as their array loses that member.
     */
    private void dropFromTeam(int memberKind, int index)
    {
        for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
            if (teamSlots[k1][0] == memberKind && teamSlots[k1][1] == index)
            {
                removeTeamSlot(k1);
                break;
            }

        for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
            if (teamSlots[k1][0] == memberKind && teamSlots[k1][1] > index)
                teamSlots[k1][1]--;
    }

    /**
     * Releases the tank's script and resources and compacts the array. The tank's team slot is
     * dropped and the later tanks' team slots move down by one.
     */
    private void removeTank(int index)
    {
        dropFromTeam(0, index);

        Tank oldTanks[] = tanks;
        ScriptManager.unbind(tanks[index].getScript());
        tanks[index].dispose();
        tanks[index] = null;

        // tankCount stops at 0 even if it was already 0.
        if (tankCount > 0)
            tankCount--;

        if (oldTanks.length == 1)
        {
            tanks = null;
        }
        else
        {
            tanks = new Tank[oldTanks.length - 1];

            // Removing the first or last tank is one copy; a middle one copies the part before it
            // and the part after it.
            if (index == 0)
            {
                System.arraycopy(oldTanks, 1, tanks, 0, oldTanks.length - 1);
            }
            else if (index == oldTanks.length - 1)
            {
                System.arraycopy(oldTanks, 0, tanks, 0, oldTanks.length - 1);
            }
            else
            {
                System.arraycopy(oldTanks, 0, tanks, 0, index);
                System.arraycopy(oldTanks, index + 1, tanks, index, (oldTanks.length - index) - 1);
            }
        }
    }

    /**
     * Compacts the soldier array. The soldier's team slot is dropped, a tank it drives is left
     * without a driver, and the later soldiers' team slots and tank drivers move down by one.
     */
    public void removeSoldier(int index)
    {
        dropFromTeam(1, index);

        // Tank driver indices are renumbered in step with the array: the removed soldier's tank
        // loses its driver, and later drivers move down by one.
        for (int j1 = 0; tanks != null && j1 < tanks.length; j1++)
            if (tanks[j1].getDriverIndex() == index)
                tanks[j1].setDriverIndex(-1);
            else if (tanks[j1].getDriverIndex() > index)
                tanks[j1].setDriverIndex(tanks[j1].getDriverIndex() - 1);

        if (soldiers.length <= 1)
        {
            soldiers = null;
        }
        else
        {
            Soldier oldSoldiers[] = soldiers;
            soldiers = new Soldier[oldSoldiers.length - 1];

            if (index == 0)
            {
                // Indices shifted, so when slot 0 is a soldier the player reference is taken from
                // the compacted array again.
                System.arraycopy(oldSoldiers, 1, soldiers, 0, oldSoldiers.length - 1);

                if (teamSlots[0][0] == 1)
                    setPlayer(soldiers[teamSlots[0][1]]);
            }
            else if (index == oldSoldiers.length - 1)
            {
                System.arraycopy(oldSoldiers, 0, soldiers, 0, oldSoldiers.length - 1);
            }
            else
            {
                System.arraycopy(oldSoldiers, 0, soldiers, 0, index);
                System.arraycopy(oldSoldiers, index + 1, soldiers, index, (oldSoldiers.length - index) - 1);

                if (teamSlots[0][0] == 1)
                    setPlayer(soldiers[teamSlots[0][1]]);
            }

            if (soldierCount > 0)
                soldierCount--;
        }
    }

    public int getMapId(String name)
    {
        int id = -1;
        int count = mapIds.length;

        // Position in mapIds, or -1 for a name not listed.
        for (int k1 = 0; k1 < count; k1++)
        {
            if (!name.equals(mapIds[k1]))
                continue;

            id = k1;
            break;
        }

        return id;
    }

    public void linkTeamPositions()
    {
        if (teamSlots == null || teamSlots.length <= 1)
            return;

        int memberKind = 0;
        int prevKind = 0;
        int k1 = 0;

        // Each member from slot 1 is put on the pixel, tile and step of the member ahead. Linking
        // [A,B,C] stacks B on A and then C on B, so all end on A's spot.
        for (k1 = 1; teamSlots != null && k1 < teamSlots.length; k1++)
        {
            memberKind = teamSlots[k1][0];
            prevKind = teamSlots[k1 - 1][0];
            int index = teamSlots[k1][1];
            int prevIndex = teamSlots[k1 - 1][1];
            Effect previous;

            if (prevKind == 0)
                previous = tanks[prevIndex];
            else
                previous = soldiers[prevIndex];

            switch (memberKind)
            {
                default:
                    break;

                case 0:
                    tanks[index].setPosition(previous.getX(), previous.getY());
                    tanks[index].setTile(previous.getTileX(), previous.getTileY());
                    tanks[index].setTile(previous.getTileX(), previous.getTileY());
                    tanks[index].stepX = previous.stepX;
                    tanks[index].stepY = previous.stepY;
                    break;

                case 1:
                    soldiers[index].setPosition(previous.getX(), previous.getY());
                    soldiers[index].setTile(previous.getTileX(), previous.getTileY());
                    soldiers[index].stepX = previous.stepX;
                    soldiers[index].stepY = previous.stepY;
                    break;
            }
        }
    }

    /**
     * One-step route code from (fromX,fromY) toward (toX,toY), x taking priority. Equal points give
     * "".
     */
    public final String stepCode(int fromX, int fromY, int toX, int toY)
    {
        int dx = 0;
        int dy = 0;
        dx = toX - fromX;
        dy = toY - fromY;

        if (dx != 0)
        {
            if (dx > 0)
                return "R1";
            else
                return "L1";
        }

        if (dy != 0)
        {
            if (dy > 0)
                return "D1";
            else
                return "U1";
        }
        else
        {
            return "";
        }
    }

    public final String shrinkRoute(String route)
    {
        System.out.println((new StringBuffer()).append(" oldS   ").append(route).toString());
        StringBuffer stringbuffer = new StringBuffer(route);
        int length = route.length();
        int count = 0;

        if (length < 2)
            return "";

        // Only the last character is read as the step count. R3U2 becomes R3U1, R3U1 becomes R3,
        // and a lone U1 gives the empty string.
        count = Integer.valueOf(String.valueOf(stringbuffer.charAt(length - 1))).intValue();

        if (count > 1)
            return (new StringBuffer()).append(stringbuffer.deleteCharAt(stringbuffer.length() - 1)).append(String.valueOf(count - 1)).toString();

        if (route.length() > 2)
        {
            stringbuffer.setLength(length - 2);
            return stringbuffer.toString();
        }
        else
        {
            return "";
        }
    }

    public void routeTeam(boolean wait, String route, int routeMode, ApiArgs args)
    {
        String routes[] = new String[teamSlots.length];
        // The leader follows the full route and paces the team at half speed.
        routes[0] = route;
        int prevX = 0;
        int prevY = 0;
        int count = teamSlots.length;
        int tileX = 0;
        int tileY = 0;
        int prevLength = 0;
        player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

        for (int l2 = 0; l2 < count; l2++)
        {
            boolean memberWait = wait;

            if (teamSlots[l2][0] == 0)
            {
                tileX = tanks[teamSlots[l2][1]].getTileX();
                tileY = tanks[teamSlots[l2][1]].getTileY();

                if (l2 != 0)
                {
                    String step = "";

                    // When the route ahead is longer than one code, the member first steps toward
                    // where the member ahead stood, then follows that route minus its last step.
                    // For a leader at (5,5) with R3U2 and a follower at (4,5), the follower gets
                    // R1R3U1.
                    if (routes[l2 - 1].length() > 2)
                        step = stepCode(tileX, tileY, prevX, prevY);

                    routes[l2] = (new StringBuffer()).append(step).append(shrinkRoute(routes[l2 - 1])).toString();
                }

                if (routes[l2] != null && routes[l2] != "")
                {
                    // Only the leader carries the script, so the script resumes through the
                    // leader's route alone.
                    tanks[teamSlots[l2][1]].setRoute(memberWait, routes[l2], l2 != 0 ? null : args);

                    if (routeMode != -1)
                        tanks[teamSlots[l2][1]].routeMode = routeMode;

                    // The position passed back is updated only when a route was set.
                    prevX = tileX;
                    prevY = tileY;
                }
            }
            else if (teamSlots[l2][0] == 1)
            {
                tileX = soldiers[teamSlots[l2][1]].getTileX();
                tileY = soldiers[teamSlots[l2][1]].getTileY();

                if (l2 != 0)
                {
                    prevLength = routes[l2 - 1].length();
                    String step = "";

                    if (routes[l2 - 1].length() > 2)
                        step = stepCode(tileX, tileY, prevX, prevY);

                    routes[l2] = (new StringBuffer()).append(step).append(shrinkRoute(routes[l2 - 1])).toString();
                    System.out.println((new StringBuffer()).append("11 =").append(prevLength <= 2 ? "" : stepCode(tileX, tileY, prevX, prevY)).toString());
                }

                if (routes[l2] != null && routes[l2] != "")
                {
                    soldiers[teamSlots[l2][1]].setRoute(memberWait, routes[l2], l2 != 0 ? null : args);

                    if (routeMode != -1)
                        soldiers[teamSlots[l2][1]].routeMode = routeMode;

                    prevX = tileX;
                    prevY = tileY;
                }
            }
        }
    }
    
    public void loadSparkSprite()
    {
        // Loads the spark image and sprite used by updateSparks.
        sparkImage = SpriteLoader.loadImage(sparkImage, "/role/bz.png");
        sparkSprite = SpriteLoader.createSprite("/role/bz.sprite", sparkImage);
    }

    public boolean hasEquipmentBelowMaxLevel()
    {
        // True as soon as a team member, or the driver inside a team tank, has an item below level
        // 9.
        for (int i1 = 0; i1 < teamSlots.length; i1++)
            switch (teamSlots[i1][0])
            {
                case 0:
                    BattleEffect tankEquipment[] = tanks[teamSlots[i1][1]].getWeapons();

                    for (int j1 = 0; j1 < tankEquipment.length; j1++)
                        if (tankEquipment[j1] != null && tankEquipment[j1].level != 9)
                            return true;

                    int driver = tanks[teamSlots[i1][1]].getDriverIndex();

                    if (driver != -1)
                    {
                        BattleEffect driverEquipment[] = soldiers[driver].getWeapons();

                        for (int l1 = 0; l1 < driverEquipment.length; l1++)
                            if (driverEquipment[l1] != null && driverEquipment[l1].level != 9)
                                return true;
                    }

                    break;

                case 1:
                    BattleEffect soldierEquipment[] = soldiers[teamSlots[i1][1]].getWeapons();

                    for (int i2 = 0; i2 < soldierEquipment.length; i2++)
                        if (soldierEquipment[i2] != null && soldierEquipment[i2].level != 9)
                            return true;

                    break;
            }

        return false;
    }

    public void updateLevel(short level)
    {
        for (int i1 = 0; i1 < teamSlots.length; i1++)
            switch (teamSlots[i1][0])
            {
                case 0:
                    // A tank's items are raised, then those of its driver if it has one.
                    applyLevel(tanks[teamSlots[i1][1]].getWeapons(), false, level, tanks[teamSlots[i1][1]]);
                    int driver = tanks[teamSlots[i1][1]].getDriverIndex();

                    if (driver != -1)
                        applyLevel(soldiers[driver].getWeapons(), true, level, soldiers[driver]);

                    break;

                case 1:
                    applyLevel(soldiers[teamSlots[i1][1]].getWeapons(), true, level, soldiers[teamSlots[i1][1]]);
                    break;
            }
    }

    /**
     * Raises every item below level 9 by the given amount, copies the result and pushes the copy
     * to the bag or equipment records. The item then has the plain level delta set through
     * setUpgrade(false, ...).
     */
    private void applyLevel(BattleEffect equipment[], boolean human, short level, Avatar avatar)
    {
        for (int i1 = 0; equipment != null && i1 < equipment.length; i1++)
        {
            if (equipment[i1] == null || equipment[i1].level >= 9)
                continue;

            equipment[i1].setUpgrade(true, (short)(equipment[i1].level + level));
            BattleEffect item = new BattleEffect();
            equipment[i1].copyTo(item);
            equipment[i1].setUpgrade(false, level);
            Avatar.equip(item, false, human, avatar, -1);
        }
    }

}

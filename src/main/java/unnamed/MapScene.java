package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map-screen scene that owns the tile map, the party (tanks and soldiers linked through
 * teamSlots), NPC effects, boxes, arrows and camera, and answers script calls by name in callApi.
 * Most state is static, so only one live instance is expected, and the constructor publishes
 * itself as current.
 */
public class MapScene extends BaseCanvas implements Renderer, SceneHost, Evaluator, ScriptCallback
{
    public static StatsBlock map;
    public static MapScene current;
    /**
     * Camera and player speeds are kept in thousandths of a pixel per tick; movement code divides
     * by 1000, so 8000 means 8 pixels per update.
     */
    public static int cameraSpeedX = 8000;
    public static int cameraSpeedY = 8000;
    /**
     * Draw list rebuilt by refreshNpcArray from effects, boxes, enemies, soldiers and tanks; it
     * must be rebuilt after any of those collections change or the new object is never drawn or
     * sorted.
     */
    public static Actor2[] actors;
    public static Actor2 overlayActor;
    public static Avatar player;
    private static Vector effects = new Vector();
    private static Vector boxes = new Vector();
    private static Vector enemyList = new Vector();
    private static Vector arrowList = new Vector();
    private static Vector targetList = new Vector();
    public static Vector shields;
    public static Tank[] tanks;
    public static Soldier[] soldiers;
    public static int soldierCount = 0;
    public static int tankCount = 0;
    // each slot holds {0 = tank / 1 = soldier, index into that array}
    public static int[][] teamSlots;
    public static int mode;
    private static int moveMode;
    private static Effect followTarget;
    private boolean snapToFollow;
    public static ApiArgs viewCallback;
    public static int viewNpcIndex = 0;
    private static ApiArgs activeScript;
    private static ApiArgs boxScript;
    private static int boxIndex;
    private static int savedMode;
    private static int savedMoveMode;
    public static Image mapBackground;
    private static Image boxImage;
    private static int boxId;
    private static Vector imageCache = new Vector();
    private static boolean controlEnabled;
    public static boolean effectsDirty;
    private static Vector scriptTiles = new Vector();
    private static SceneFactory sceneFactory;
    /**
     * Value 2 makes a blocked move also step forward into the blocked tile to touch an NPC or box;
     * value 1 waits for a separate confirm key.
     */
    private static int stepMode = 2;
    /**
     * Ring buffer of camera waypoints for moveMode 3; pathHead and pathTail only grow and are
     * reduced modulo 20, so more than 20 unread points overwrite the oldest.
     */
    private int[][] pathQueue;
    private int pathHead;
    private int pathTail;
    public static int playerSpeedX = 4000;
    public static int playerSpeedY = 4000;
    private int pendingX;
    private int pendingY;
    private String[] enemyLayout;
    private boolean slidePending;
    public static String currentMapName;
    public static int[][] savedTeams;
    public int mapNameTicks = 0;
    public String mapName;
    public static ShieldEffect shieldEffect;
    public static Image shieldImage;
    public static Sprite shieldSprite;
    private static int stepCounter = 0;
    private boolean firstStep = true;
    private int lastStep;
    public String triggerMap;
    public boolean onTrigger = false;
    public short boundLeft;
    public short boundTop;
    public short boundRight;
    public short boundBottom;
    public Image bzImage;
    public Sprite bzSprite;
    public byte sparkTick = 0;
    public byte sparkInterval = 2;
    public Vector sparks = new Vector();
    /**
     * Signed amount added to every member's armor or hp each time a spark lands on the player's
     * tile; the default of -10 drains them.
     */
    public short waitValue = -10;
    private boolean modeToggle = true;
    private boolean slideActive = false;
    private byte slideTick = 0;
    /**
     * View position (pixels) and player control as a saved game keeps them (SaveManager);
     * update() keeps them current and refreshMap() puts them back after a load.
     */
    public static int cameraX;
    public static int cameraY;
    public static boolean mapFlag;
    public static boolean encounterEnabled = true;
    public static boolean shieldOn = true;
    public static boolean encounterReady = true;
    /**
     * Step count at which a random encounter may fire; 99 keeps the first encounter from coming
     * before the forced limit of 36 steps.
     */
    int encounterStep = 99;
    public static boolean pendingFlag = false;
    public static boolean needsReload = false;
    public boolean stopOnTeam = false;
    /** Set by the game menu while the note screen stands over it, cleared when a shop opens. */
    public boolean paused;
    public static Vector blasts = new Vector();
    public static boolean hasBlast = false;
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
    String[] mapIds = {"ankena", "naji", "mingduo", "kalande", "andawu", "najidawu", "mingduodw", "kalandw", "najiacun", "shmcun", "shmxw"};
    
    /**
     * Loads the enemy layout table once and shares it through BattleScreen. If loading fails the
     * table stays null and the get below throws.
     */
    public MapScene()
    {
        current = this;

        if (enemyLayout == null)
        {
            if (BattleScreen.enemyLayoutDb == null)
                try
                {
                    BattleScreen.enemyLayoutDb = DataFile.open("/data/EnemyLayout.db");
                }
                catch (Exception exception1)
                {
                    exception1.printStackTrace();
                }

            enemyLayout = (String[])BattleScreen.enemyLayoutDb.getColumn(1);
        }
    }

    /**
     * Resets movement state for a new session. The soldier and tank arrays are reallocated empty
     * at the saved counts, so existing members are dropped and must be re-added before use.
     */
    public void initScene(boolean flag)
    {
        if (flag)
        {
            loadPhase = 0;
            visible = true;
            keyEnabled = true;
            active = true;
        }

        moveMode = 0;

        if (soldierCount > 0)
            soldiers = new Soldier[soldierCount];

        if (tankCount > 0)
            tanks = new Tank[tankCount];

        // Fresh 20-slot waypoint ring; the head and tail counters are not reset here.
        pathQueue = new int[20][2];
        teamSlots = (int[][])null;
    }

    /**
     * Appends a camera waypoint in tile units; the slot wraps at the buffer length.
     */
    private void addPathPoint(int i, int j)
    {
        pathQueue[pathTail % pathQueue.length][0] = i;
        pathQueue[pathTail % pathQueue.length][1] = j;
        pathTail++;
    }

    /**
     * Removes and returns the oldest waypoint, or null when the queue is empty. The returned array
     * is the buffer slot itself and is reused on wrap.
     */
    private int[] pollRoutePoint()
    {
        int ai[] = null;

        if (pathHead < pathTail)
        {
            ai = pathQueue[pathHead % pathQueue.length];
            pathHead++;
        }

        return ai;
    }

    private int[] peekRoutePoint()
    {
        if (pathHead < pathTail)
            return pathQueue[pathHead % pathQueue.length];
        else
            return null;
    }

    public void addScriptTile(ScriptTile tile)
    {
        scriptTiles.addElement(tile);
    }

    /**
     * Walks backward so removal does not skip the next element, and removes every tile with that
     * script name.
     */
    public void removeScriptTile(String s1)
    {
        for (int i1 = scriptTiles.size() - 1; i1 >= 0; i1--)
            if (((ScriptTile) scriptTiles.elementAt(i1)).scriptName.equals(s1))
                scriptTiles.removeElementAt(i1);
    }

    /**
     * The flag makes the camera let go of the target once it is centred on it. It is used for
     * temporary point targets made by setViewToNpc.
     */
    public void setFollowTarget(Effect actor, boolean flag)
    {
        followTarget = actor;
        this.snapToFollow = flag;
    }

    public static void addImageEntry(ImageEntry entry)
    {
        imageCache.addElement(entry);
    }

    /**
     * Matches by object identity, not by name, and removes only the first match.
     */
    public static void removeImageEntry(Image image)
    {
        int i1 = imageCache.size();

        for (int j1 = 0; j1 < i1; j1++)
            if (((ImageEntry) imageCache.elementAt(j1)).image == image)
            {
                imageCache.removeElementAt(j1);
                return;
            }

    }

    /**
     * Returns a cached image by name, loading and caching it on the first request. The cache is
     * cleared by clearMap, so images are loaded per map.
     */
    public Image getImage(String s1)
    {
        System.out.println((new StringBuffer()).append("imageName =").append(s1).toString());

        if (hasImage(s1))
        {
            for (int i1 = imageCache.size() - 1; i1 >= 0; i1--)
            {
                ImageEntry entry = (ImageEntry) imageCache.elementAt(i1);

                if (entry.name.equals(s1))
                    return entry.image;
            }

            // hasImage said the name is present but the scan found nothing; this path is only
            // reached if the cache changed in between.
            Log.write((new StringBuffer()).append("getNpcImage wrong:").append(s1).toString());
            return null;
        }
        else
        {
            ImageEntry entry1 = new ImageEntry();
            entry1.name = s1;
            entry1.image = SpriteLoader.loadImage(entry1.image, s1);
            addImageEntry(entry1);
            return entry1.image;
        }
    }

    public static boolean hasImage(String s1)
    {
        for (int i1 = imageCache.size() - 1; i1 >= 0; i1--)
            if (((ImageEntry) imageCache.elementAt(i1)).name.equals(s1))
                return true;

        return false;
    }

    public void restoreModeState()
    {
        mode = savedMode;
        moveMode = savedMoveMode;
    }

    /**
     * Saves and zeroes both modes before a script runs, so the player and camera freeze until
     * restoreModeState puts them back.
     */
    public static void saveModeState()
    {
        savedMode = mode;
        mode = 0;
        savedMoveMode = moveMode;
        moveMode = 0;
    }

    public static void setMode(int i1)
    {
        mode = i1;
    }

    public static void setMoveMode(int i1)
    {
        moveMode = i1;
    }

    /**
     * Every add rebuilds the whole actor array, which costs O(n) for each insertion.
     */
    public static void addEffect(Effect actor)
    {
        effects.addElement(actor);
        refreshNpcArray();
    }

    /**
     * Removes all effects with that id, scanning backward so indices stay valid. It does not
     * rebuild the actor array; callers call refreshNpcArray themselves.
     */
    public static void removeEffect(int i1)
    {
        for (int j1 = effects.size() - 1; j1 >= 0; j1--)
            if (((Effect) effects.elementAt(j1)).getId() == i1)
                effects.removeElementAt(j1);

    }

    public static Effect findNpcById(int i1)
    {
        for (int j1 = effects.size() - 1; j1 >= 0; j1--)
        {
            Effect actor = (Effect) effects.elementAt(j1);

            if (actor.getId() == i1)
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
        arrowList.addElement(arrow);
    }

    public static void addTarget(Arrow arrow)
    {
        targetList.addElement(arrow);
    }

    public static void addShield(ShieldEffect shield)
    {
        shields.addElement(shield);
    }

    public static void setPlayer(Avatar avatar)
    {
        player = avatar;
    }

    /**
     * Snaps an actor, or the player when actor is null, to a tile. Pixel position is
     * bottom-centre: tile (3,5) gives x = 3*16+8 = 56 and y = 6*16 = 96.
     */
    public static void placeActor(Effect actor, int i1, int j1)
    {
        if (actor == null)
        {
            if (player != null)
            {
                player.setTile(i1, j1);
                player.setTargetTile(i1, j1);
                player.setPosition(i1 * 16 + 8, (j1 + 1) * 16);
            }
        }
        else
        {
            actor.setTile(i1, j1);
            actor.setTargetTile(i1, j1);
            actor.setPosition(i1 * 16 + 8, (j1 + 1) * 16);
        }
    }

    public static int getPlayerX()
    {
        return player.getTileX();
    }

    public static int getPlayerY()
    {
        return player.getTileY();
    }

    /**
     * Rebuilds the draw array in a fixed layout: effects, boxes, enemies, then soldiers, then
     * tanks. Tanks are written after the soldier block, at offset effects+boxes+enemies+soldiers.
     */
    public static void refreshNpcArray()
    {
        int i1 = 0;
        int j1 = effects.size();
        int k1 = boxes.size();
        int l1 = enemyList.size();
        int i2 = 0;
        int j2 = 0;

        if (soldiers != null)
            i2 = soldiers.length;

        if (tanks != null)
            j2 = tanks.length;

        // i1 is always 0; it leaves a zero-length leading section in the layout.
        actors = new Actor2[i1 + j1 + k1 + l1 + i2 + j2];

        int k2;

        for (k2 = 0; k2 < j1; k2++)
            actors[k2 + i1] = (Actor2) effects.elementAt(k2);

        for (k2 = 0; k2 < k1; k2++)
            actors[k2 + i1 + j1] = (Actor2) boxes.elementAt(k2);

        for (k2 = 0; k2 < l1; k2++)
            actors[k2 + i1 + j1 + k1] = (Actor2) enemyList.elementAt(k2);

        for (k2 = 0; k2 < j2; k2++)
            actors[k2 + i1 + j1 + k1 + l1 + i2] = tanks[k2];

        for (k2 = 0; k2 < i2; k2++)
            actors[k2 + i1 + j1 + k1 + l1] = soldiers[k2];
    }

    /**
     * Like placeActor for an NPC found by id. It throws if no NPC has that id.
     */
    public static void placeNpcAt(int i1, int j1, int k1)
    {
        Effect actor = findNpcById(i1);
        actor.setTile(j1, k1);
        actor.setTargetTile(j1, k1);
        actor.setPosition(j1 * 16 + 8, (k1 + 1) * 16);
    }

    /**
     * Releases the old map before loading the new one, so both are never held at once. It also
     * resets the encounter step counter.
     */
    public void loadMapFile(String s1)
    {
        System.out.println((new StringBuffer()).append("initBGX :").append(s1).toString());

        if (map != null)
        {
            map.release();
            StatsBlock.current = null;
            map = null;
        }

        map = SpriteLoader.loadMap(s1, this, this);
        // The view must be sized before the first paint or scroll clamps use wrong bounds.
        map.setViewSize(GameView.screenWidth, GameView.screenHeight);
        refreshNpcArray();
        stepCounter = 0;
    }

    /**
     * Draws the map, then the one deferred overlay actor on top, then the towing prompt, the
     * map-name banner and the trigger-zone sparks.
     */
    public void paint(Graphics g)
    {
        if (map != null)
            map.paint(g);

        if (overlayActor != null)
        {
            // overlayActor is set during the layer pass in renderLayers and drawn here so it
            // appears above all map layers. It is cleared so it draws for one frame only.
            overlayActor.draw(g, overlayActor.getX() - map.getViewX(), overlayActor.getY() - map.getViewY());
            overlayActor = null;
        }

        if (slidePending)
            drawPendingSlide(g);

        if (mapNameTicks > 0)
        {
            // Banner spans the screen minus 20 pixels on each side. The colour 16776960 is
            // 0xFFFF00, yellow, and anchor 17 is HCENTER|TOP.
            int margin = 20;
            SpriteLoader.boxFrame.drawBlock(g, margin, 5, GameView.screenWidth - margin * 2, Fonts.smallFont.getHeight() + 6);
            g.setColor(16776960);
            g.drawString(mapName, GameView.screenWidth / 2, 10, 17);
            // Counts down once per paint, so mapNameTicks is a frame count.
            mapNameTicks--;
        }

        // Spark sprites are drawn only while the current map is the trigger map. Finished sprites
        // are dropped backward so indices stay valid.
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

    /**
     * Waits about three paints after the player lands next to a disabled tank, then shows the
     * towing choice. Input stays off until onResult answers the choice.
     */
    private void drawPendingSlide(Graphics g)
    {
        if (slideActive && slideTick++ > 2)
        {
            BeginMidlet.getInstance().showChoice("\u7275\u5f15,\u4e0d\u7275\u5f15", true);
            keyEnabled = false;
            slideActive = false;
            slideTick = 0;
        }
    }

    public void drawArrows(Graphics g)
    {
        for (int i1 = arrowList.size() - 1; i1 >= 0; i1--)
        {
            Arrow arrow = (Arrow) arrowList.elementAt(i1);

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
            shield.setPosition(shield.getOwner().getX(), shield.getOwner().getY());

            if (!isOffScreen(shield.getX(), shield.getY()) && shield.getOwner().visible)
            {
                shield.draw(g, shield.getX() - map.getViewX(), shield.getY() - map.getViewY());
                shield.animate();
            }
        }
    }

    /**
     * Visible test with a margin of 16 pixels right and 32 pixels below. Positions are
     * bottom-centre anchored, so sprites partly on the bottom or right edge still count as
     * visible.
     */
    public boolean isOffScreen(int i1, int j1)
    {
        if (i1 < map.getViewX() || i1 > map.getViewX() + GameView.screenWidth + 16 || j1 < map.getViewY() || j1 > map.getViewY() + GameView.screenHeight + 32)
            return true;
        else
            return false;
    }

    /**
     * Per-frame order: camera first, then followers, then unteamed actors, then a pending team
     * re-link, then map animation, then the trigger-zone check.
     */
    public void update()
    {
        updateCamera();

        if (!stopOnTeam)
            updateNpcs();

        syncNpcPositions();

        // Re-link set by other code. Positions are snapped before the paths are rebuilt so
        // followers start from the leader's tile.
        if (needsReload)
        {
            linkTeamPositions();
            linkTeam();
            needsReload = false;
        }

        if (map != null)
        {
            map.update();
            cameraX = map.getViewX();
            cameraY = map.getViewY();
            mapFlag = controlEnabled;
        }

        if (player != null)
            player.animate();

        if (triggerMap != null && map.name.equals(triggerMap))
        {
            int i1 = getPlayerX();
            int j1 = getPlayerY();

            // The bounds may be stored in either order, so min and max are taken on each axis
            // before testing the player's tile.
            if (i1 <= Math.max(boundLeft, boundRight) && i1 >= Math.min(boundLeft, boundRight) && j1 <= Math.max(boundTop, boundBottom) && j1 >= Math.min(boundTop, boundBottom))
                onTrigger = true;
            else
                onTrigger = false;
        }

        if (onTrigger)
            updateSparks();
    }

    /**
     * Damages or heals the whole party when a new spark lands on the player's tile, and spawns a
     * new spark every sparkInterval ticks somewhere inside the bounds.
     */
    private void updateSparks()
    {
        for (int i1 = 0; i1 < sparks.size(); i1++)
        {
            Sprite spark = (Sprite) sparks.elementAt(i1);

            // Actions 0 to 2 are the early frames; a spark only hits during those frames. It hits
            // on every tick it stays there.
            if (spark.getAction() <= 2)
            {
                short tileX = spark.getTileX();
                short tileY = spark.getTileY();

                if (tileX == getPlayerX() && tileY == getPlayerY())
                    for (int j1 = 0; j1 < teamSlots.length; j1++)
                        switch (teamSlots[j1][0])
                        {
                            case 0:
                                tanks[teamSlots[j1][1]].changeHealth(waitValue);
                                break;

                            case 1:
                                soldiers[teamSlots[j1][1]].changeHp(waitValue);
                                break;
                        }
            }
        }

        // sparkTick is a byte, so it is reset after 100 to stay below 127 and avoid going
        // negative, which would break the modulo test.
        if (++sparkTick % sparkInterval == 0)
        {
            int i1;

            if (boundLeft <= boundRight)
                i1 = Drawing.random(boundLeft, boundRight);
            else
                i1 = Drawing.random(boundRight, boundLeft);

            int j1;

            if (boundTop <= boundBottom)
                j1 = Drawing.random(boundTop, boundBottom);
            else
                j1 = Drawing.random(boundBottom, boundTop);

            Sprite spark1 = new Sprite(bzSprite);
            spark1.setTile((short)i1, (short)j1);
            spark1.setPosition(i1 * 16 + 8, (j1 + 1) * 16);
            spark1.setAction(0);
            sparks.addElement(spark1);

            if (sparkTick > 100)
                sparkTick = 0;
        }
    }

    /**
     * Moves the camera one step per frame according to moveMode: 1 follows a team member, 2
     * follows an effect, 3 walks the waypoint queue. When the camera arrives it releases a waiting
     * script callback through viewCallback.
     */
    public void updateCamera()
    {
        if (moveMode == 1)
        {
            // Checks player but reads teamSlots and the member at viewNpcIndex; teamSlots must be
            // non-null here.
            if (player == null)
                return;

            int i1 = 0;
            int j1 = 0;
            int k1 = teamSlots[viewNpcIndex][0];
            int l1 = teamSlots[viewNpcIndex][1];

            if (k1 == 0)
            {
                i1 = tanks[l1].getX();
                j1 = tanks[l1].getY();
            }
            else if (k1 == 1)
            {
                i1 = soldiers[l1].getX();
                j1 = soldiers[l1].getY();
            }

            // Dead zone of ±16 pixels horizontally and ±24 pixels vertically around screen centre,
            // with an 8 pixel x bias for the bottom-centre anchor. Inside it the camera stays put
            // and a waiting script is released at once.
            if (i1 <= map.getViewX() + GameView.screenWidth / 2 + 8 - 16 || i1 >= map.getViewX() + GameView.screenWidth / 2 + 8 + 16 || j1 <= map.getViewY() + GameView.screenHeight / 2 - 16 - 8 || j1 >= map.getViewY() + GameView.screenHeight / 2 + 16 + 8)
            {
                // clampCamera both scrolls one step and returns the clamped goal. The goal is
                // compared with the view after scrolling to see whether the camera arrived.
                int[] ai = clampCamera(i1 - GameView.screenWidth / 2, j1 - GameView.screenHeight / 2);
                int i2 = ai[0];
                int j2 = ai[1];
                i2 = Math.max(i2, 0);
                j2 = Math.max(j2, 0);

                if (map.getViewX() == i2 && map.getViewY() == j2 && viewCallback != null)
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
        else if (moveMode == 2)
        {
            if (followTarget == null)
                return;

            int k1 = followTarget.getX();
            int l1 = followTarget.getY();
            int ai1[] = clampCamera(k1 - GameView.screenWidth / 2, l1 - GameView.screenHeight / 2);
            int j2 = ai1[0];
            int k2 = ai1[1];

            if (map.getViewX() == j2 && map.getViewY() == k2)
            {
                if (viewCallback != null)
                {
                    viewCallback.setRunning(true);
                    viewCallback = null;
                }

                // A one-shot target is dropped on arrival so the camera stops following it.
                if (snapToFollow)
                    followTarget = null;
            }
        }
        else if (moveMode == 3)
        {
            int ai2[] = peekRoutePoint();

            if (ai2 != null)
            {
                // Waypoints are tile coordinates of the view's top-left corner and are converted
                // to pixels here.
                int l2 = ai2[0] * 16;
                int i3 = ai2[1] * 16;
                clampCamera(l2, i3);

                if (reachedTarget(l2, i3, ai2))
                    pollRoutePoint();
            }
            else
            {
                // Queue drained: the camera mode goes back to idle, the counters are reset so the
                // ring restarts at slot 0, and waiting scripts are released.
                setMoveMode(0);
                pathHead = 0;
                pathTail = 0;
                ApiArgs.waitingFocus = false;
            }
        }
    }

    /**
     * Treats a waypoint as reached when both axes match, or when one axis matches and the other
     * cannot move further because the map edge stops it or the index is negative. Without this the
     * camera would wait forever at a map edge.
     */
    private boolean reachedTarget(int i1, int j1, int ai1[])
    {
        if (map.getViewX() == i1)
        {
            if (map.getViewY() == j1 || ai1[1] + map.getViewHeight() / 16 >= map.getRows() || ai1[0] < 0)
                return true;
        }
        else if (map.getViewY() == j1 && (ai1[0] + map.getViewWidth() / 16 >= map.getColumns() || ai1[1] < 0))
            return true;

        return false;
    }

    /**
     * Clamps a goal to the map, then scrolls at most cameraSpeed/1000 pixels per axis this frame.
     * For a 240-wide screen on 30 columns the x limit is 30*16-240 = 240. Maps smaller than the
     * screen give a negative upper limit, which wins over the 0 floor.
     */
    private int[] clampCamera(int i1, int j1)
    {
        int ai[] = new int[2];
        i1 = Math.max(i1, 0);
        j1 = Math.max(j1, 0);
        i1 = Math.min(i1, map.getColumns() * 16 - GameView.screenWidth);
        j1 = Math.min(j1, map.getRows() * 16 - GameView.screenHeight);

        if (map.getViewY() < j1)
            map.scroll(0, Math.min(cameraSpeedY / 1000, j1 - map.getViewY()));
        else if (map.getViewY() > j1)
            map.scroll(0, Math.max(-cameraSpeedY / 1000, j1 - map.getViewY()));

        if (map.getViewX() < i1)
            map.scroll(Math.min(cameraSpeedX / 1000, i1 - map.getViewX()), 0);
        else if (map.getViewX() > i1)
            map.scroll(Math.max(-cameraSpeedX / 1000, i1 - map.getViewX()), 0);

        ai[0] = i1;
        ai[1] = j1;
        return ai;
    }

    /**
     * Moves one tile toward lower x (action 5). If blocked by terrain only, it tries to slide
     * around a one-tile corner by turning along y. A blocked move stops the player and, in step
     * mode 2, touches what is ahead.
     */
    public void moveUp()
    {
        int i1 = player.getTileX() - 1;
        int j1 = player.getTileY();

        if (isWalkable(i1, j1))
        {
            player.setTargetTile(i1, j1);
            player.setAction(5);
            setMode(2);
        }
        else if (isFreeOfNpc(i1, j1) && isFreeOfBox(i1, j1))
            if (isWalkable(i1, j1 + 1) && isWalkable(i1 + 1, j1 + 1))
                moveRight();
            else if (isWalkable(i1, j1 - 1) && isWalkable(i1 + 1, j1 - 1))
                moveDown2();
            else
            {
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
     * Mirror of moveUp toward higher x (action 7), checking the corner tiles on the x-1 side.
     */
    public void moveDown()
    {
        int i1 = player.getTileX() + 1;
        int j1 = player.getTileY();

        if (isWalkable(i1, j1))
        {
            player.setTargetTile(i1, j1);
            player.setAction(7);
            setMode(2);
        }
        else if (isFreeOfNpc(i1, j1) && isFreeOfBox(i1, j1))
            if (isWalkable(i1, j1 + 1) && isWalkable(i1 - 1, j1 + 1))
                moveRight();
            else if (isWalkable(i1, j1 - 1) && isWalkable(i1 - 1, j1 - 1))
                moveDown2();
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

    /**
     * Moves one tile toward lower y (action 6). If blocked by terrain, it sidesteps along x when
     * the diagonal is open.
     */
    public void moveDown2()
    {
        int i1 = player.getTileX();
        int j1 = player.getTileY() - 1;

        if (isWalkable(i1, j1))
        {
            player.setTargetTile(i1, j1);
            player.setAction(6);
            setMode(2);
        }
        else if (isFreeOfNpc(i1, j1) && isFreeOfBox(i1, j1))
            if (isWalkable(i1 - 1, j1) && isWalkable(i1 - 1, j1 + 1))
                moveUp();
            else if (isWalkable(i1 + 1, j1) && isWalkable(i1 + 1, j1 + 1))
                moveDown();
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

    /**
     * Moves one tile toward higher y (action 4). Corner sliding falls back to the x moves, which
     * can recurse back into this method.
     */
    public void moveRight()
    {
        int i1 = player.getTileX();
        int j1 = player.getTileY() + 1;

        if (isWalkable(i1, j1))
        {
            player.setTargetTile(i1, j1);
            player.setAction(4);
            setMode(2);
        }
        else if (isFreeOfNpc(i1, j1) && isFreeOfBox(i1, j1))
            if (isWalkable(i1 - 1, j1) && isWalkable(i1 - 1, j1 - 1))
                moveUp();
            else if (isWalkable(i1 + 1, j1) && isWalkable(i1 + 1, j1 - 1))
                moveDown();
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
        hurtArmed = false;
    }

    /**
     * In-bounds, and either flying (moveType 1, which ignores everything) or terrain, box and NPC
     * all clear. Enemies and party members never block.
     */
    public static boolean isWalkable(int i1, int j1)
    {
        if (i1 < 0 || i1 >= map.getColumns() || j1 < 0 || j1 >= map.getRows())
            return false;

        if (player.moveType == 1)
            return true;

        if (!isTileClear(i1, j1))
            return false;

        if (!isFreeOfBox(i1, j1))
            return false;

        if (!isFreeOfNpc(i1, j1))
            return false;
        else
            return true;
    }

    public static boolean isFreeOfNpc(int i1, int j1)
    {
        for (int k1 = effects.size() - 1; k1 >= 0; k1--)
        {
            Effect actor = (Effect) effects.elementAt(k1);

            if (actor.getTileX() == i1 && actor.getTileY() == j1)
                return false;
        }

        return true;
    }

    public static boolean isFreeOfBox(int i1, int j1)
    {
        for (int k1 = boxes.size() - 1; k1 >= 0; k1--)
        {
            BoxTrigger box = (BoxTrigger) boxes.elementAt(k1);

            if (box.getTileX() == i1 && box.getTileY() == j1)
                return false;
        }

        return true;
    }

    /**
     * Every non-null layer at the tile must be passable and have a type the party can enter. With
     * heightBlocking on, any tile with positive height also blocks.
     */
    public static boolean isTileClear(int i1, int j1)
    {
        if (i1 < 0 || i1 >= map.getColumns() || j1 < 0 || j1 >= map.getRows())
            return false;

        int k1 = map.getLayerCount();

        for (int l1 = 0; l1 < k1; l1++)
        {
            AnimationTile tile = map.getTile(l1, i1, j1);

            if (tile == null)
                continue;

            int i2 = tile.getType();

            if (!tile.isPassable() || !isPassableType(i2))
                return false;

            if (SpriteLoader.heightBlocking && tile.getHeight() > 0)
                return false;
        }

        return true;
    }

    /**
     * Type 0 is open to all. Otherwise every party member must accept the type: tanks need type 2,
     * soldiers need type 1, and a towing member (towState 1) is limited to type 3. The tank
     * rejection also shows a message box, so this test has a side effect each time it fails.
     */
    private static boolean isPassableType(int i1)
    {
        if (i1 == 0)
            return true;

        if (teamSlots != null)
        {
            for (int j1 = 0; j1 < teamSlots.length; j1++)
                switch (teamSlots[j1][0])
                {
                    case 0:
                        // A towing tank can only enter type 3.
                        if (tanks[teamSlots[j1][1]].towState == 1 && i1 != 3)
                            return false;

                        if (i1 != 2 && tanks[teamSlots[j1][1]].towState != 1)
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
                        if (soldiers[teamSlots[j1][1]].towState == 1 && i1 != 3)
                            return false;

                        if (i1 != 1 && soldiers[teamSlots[j1][1]].towState != 1)
                            return false;

                        break;
                }
        }

        return true;
    }

    /**
     * Switches the player to the flying sprite and keeps the facing direction. Flying makes
     * isWalkable accept any in-bounds tile.
     */
    public void toFly()
    {
        if (player.moveType != 1)
        {
            player.moveType = 1;
            int i1 = player.getDirection();
            Image image = BeginMidlet.mapScreen.getImage("/role/fly.png");
            player.setSprite(SpriteLoader.createSprite("/role/fly.sprite", image));
            player.sprite.setAction(i1);
        }
    }

    /**
     * Swaps a soldier to the shared dead sprite and keeps its direction. The dead sprite is loaded
     * lazily on the first downing.
     */
    public static void downSoldier(int i1)
    {
        int j1 = soldiers[i1].getDirection();
        soldiers[i1].sprite.setAction(j1);
        Sprite deadSprite = soldiers[i1].getDeadSprite();

        if (deadSprite == null)
        {
            soldiers[i1].setDeadSprite(SpriteLoader.loadSprite("/role/actorDead.sprite", "/role/actorDead.png"));
            deadSprite = soldiers[i1].getDeadSprite();
        }

        soldiers[i1].setSprite(deadSprite);
        soldiers[i1].sprite.setAction(j1);
    }

    /**
     * Reverse of toFly: restores the walking sprite and ground collision.
     */
    public void toLand()
    {
        if (player.moveType != 0)
        {
            player.moveType = 0;
            int i1 = player.getDirection();
            Image image = BeginMidlet.mapScreen.getImage("/role/actor1.png");
            player.setSprite(SpriteLoader.createSprite("/role/actor1.sprite", image));
            player.sprite.setAction(i1);
        }
    }

    /**
     * Reads input when the player is idle. A held direction key starts a move unless a tank has a
     * locked weapon, then checks the hurt region at the new target tile. Other keys are
     * edge-triggered actions. With no key, the party is stopped.
     */
    public void handleKeys()
    {
        if (player == null)
            return;

        // Each constant is a mask combining a direction key with its keypad-digit alias.
        if (KeyState.isPressed(32800) && noLockedWeapon())
        {
            hurtArmed = true;
            moveUp();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(65664) && noLockedWeapon())
        {
            hurtArmed = true;
            moveDown();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(8200) && noLockedWeapon())
        {
            hurtArmed = true;
            moveDown2();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(16896) && noLockedWeapon())
        {
            hurtArmed = true;
            moveRight();
            checkHurtRegion(player.getTargetTileX(), player.getTargetTileY());
        }
        else if (KeyState.isPressed(2048));
        else if (KeyState.isPressed(1024))
        {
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
            BeginMidlet.getInstance().handleEvent(1701, 5, 0, null);
            ((MapScene) BeginMidlet.mapScreen).visible = false;
            ShopMenu shopMenu = BeginMidlet.missionScreen;
            ShopMenu.missionCursor = 0;
            shopMenu = BeginMidlet.missionScreen;
            ShopMenu.missionTop = 0;
            shopMenu = BeginMidlet.missionScreen;
            ShopMenu.missionRows = 3;
            shopMenu = BeginMidlet.missionScreen;
            ShopMenu.dirtyFlag = true;
        }
        else if (KeyState.isPressed(4))
        {
            // Toggles the member kind between tanks (0) and soldiers (1) and calls toggleMember on
            // each member of that kind.
            modeToggle = !modeToggle;
            int i1;

            if (modeToggle)
                i1 = 0;
            else
                i1 = 1;

            for (int j1 = 0; j1 < teamSlots.length; j1++)
                if (teamSlots[j1][0] == i1)
                    ShopMenu.toggleRide(teamSlots[j1][0], teamSlots[j1][1], j1);

            if (NoteMenu.shield == 1 && !shieldOn)
                refreshShield();
        }
        else if (isAtTarget(player))
        {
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

        // In step mode 1 the confirm key is what touches the tile ahead.
        if (KeyState.isPressed(0x20040) && stepMode == 1)
            stepForward();
    }

    /**
     * Rebuilds one shield per team member from a shared template sprite. The template is advanced
     * after each copy, so the copies start on staggered frames.
     */
    public static void refreshShield()
    {
        try
        {
            if (shieldImage == null)
                shieldImage = Image.createImage("/role/shield.png");
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }

        if (shieldSprite == null)
            shieldSprite = SpriteLoader.createSprite("/role/shield.sprite", shieldImage);

        if (shields != null)
            shields.removeAllElements();

        // Replaced rather than reused; holders of the old Vector keep a list that is now empty.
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

    /**
     * Dismounts every team tank that has a live, enabled driver. Each such slot becomes a soldier
     * slot at the same party position.
     */
    public static void unpackCars()
    {
        if (tanks != null)
        {
            int i1 = 0;

            for (int j1 = 0; j1 < teamSlots.length; j1++)
            {
                if (teamSlots[j1][0] != 0 || tanks[teamSlots[j1][1]] == null || tanks[teamSlots[j1][1]].disabled)
                    continue;

                i1 = tanks[teamSlots[j1][1]].getLockedIndex();

                if (i1 == -1 || soldiers[i1] == null || soldiers[i1].disabled)
                    continue;

                linkTankToSoldier(teamSlots[j1][1], i1, j1);
            }
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Dismounts the tank at team position i1 if it has an enabled driver. It does nothing when
     * that slot holds a soldier.
     */
    public static void downCar(int i1)
    {
        int j1 = i1;
        int k1 = 0;

        if (tanks != null)
        {
            if (teamSlots[j1][0] != 0)
                return;

            if (tanks[teamSlots[j1][1]] != null)
            {
                k1 = tanks[teamSlots[j1][1]].getLockedIndex();

                if (k1 != -1 && soldiers[k1] != null && !soldiers[k1].disabled)
                    linkTankToSoldier(teamSlots[j1][1], k1, j1);
            }
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Drops towed tanks (tank slots with no driver) from the team. They are left on their target
     * tile. Walking backward keeps the remaining indices valid while the array shrinks.
     */
    public static void cutTow()
    {
        for (int i1 = teamSlots.length - 1; i1 >= 0; i1--)
        {
            int j1 = teamSlots[i1][0];
            int k1 = teamSlots[i1][1];

            if (j1 != 0 || tanks[k1].getLockedIndex() != -1)
                continue;

            tanks[k1].inTeam = false;
            tanks[k1].following = false;
            tanks[k1].stop();
            tanks[k1].setPosition(tanks[k1].getTargetX(), tanks[k1].getTargetY());
            tanks[k1].setTile(tanks[k1].getTargetTileX(), tanks[k1].getTargetTileY());
            int ai[][] = teamSlots;
            teamSlots = (int[][])null;
            teamSlots = new int[ai.length - 1][2];

            // Removing the last slot just copies the prefix.
            if (i1 == ai.length - 1)
            {
                System.arraycopy(ai, 0, teamSlots, 0, ai.length - 1);
                continue;
            }

            System.arraycopy(ai, 0, teamSlots, 0, i1);
            System.arraycopy(ai, i1 + 1, teamSlots, i1, (ai.length - 1) - i1);
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Moves driver j1 out of tank i1 into team slot k1. The soldier takes over the tank's
     * position, target, speed, buff, stats and map so the switch is seamless, and the tank is
     * parked where it stands. Soldier 0 is the player character, so the player reference follows
     * it.
     */
    public static boolean linkTankToSoldier(int i1, int j1, int k1)
    {
        if (i1 == -1 || j1 == -1)
            return false;

        tanks[i1].setLockedIndex(-1);
        soldiers[j1].visible = true;
        soldiers[j1].setPosition(tanks[i1].getX(), tanks[i1].getY());
        // Converts the tank's bottom-centre pixel back to a tile: x (56-8)/16 = 3, y 96/16-1 = 5.
        soldiers[j1].setTile((tanks[i1].getX() - 8) / 16, tanks[i1].getY() / 16 - 1);
        soldiers[j1].setTarget(-1);
        soldiers[j1].setAttributes(tanks[i1].getAttributes(), tanks[i1].level, tanks[i1].experience);
        soldiers[j1].setTargetPosition(tanks[i1].getTargetX(), tanks[i1].getTargetY());
        soldiers[j1].setTargetTile(tanks[i1].getTargetTileX(), tanks[i1].getTargetTileY());
        soldiers[j1].setSpeed(tanks[i1].getSpeedX(), tanks[i1].getSpeedY());
        soldiers[j1].buffId = tanks[i1].buffId;
        soldiers[j1].buffTime = tanks[i1].buffTime;
        soldiers[j1].following = true;
        tanks[i1].following = false;
        tanks[i1].inTeam = false;
        teamSlots[k1][0] = 1;
        teamSlots[k1][1] = j1;
        soldiers[j1].mapName = tanks[i1].mapName;
        tanks[i1].setTargetPosition(tanks[i1].getX(), tanks[i1].getY());
        tanks[i1].setTargetTile(tanks[i1].getTileX(), tanks[i1].getTileY());
        soldiers[j1].setAction(tanks[i1].getDirection());
        tanks[i1].stop();

        if (j1 == 0)
            player = actorAt(1, j1);

        return true;
    }

    /**
     * Boards the tank under the soldier at team position i1. It needs a visible, enabled soldier.
     */
    public static void upCar(int i1)
    {
        int j1 = i1;

        if (soldiers != null)
        {
            if (teamSlots[j1][0] != 1)
                return;

            if (soldiers[teamSlots[j1][1]] != null && soldiers[teamSlots[j1][1]].visible && !soldiers[teamSlots[j1][1]].disabled)
                linkSoldierToTank(teamSlots[j1][1], j1);
        }

        if (NoteMenu.shield == 1 && !shieldOn)
            refreshShield();
    }

    /**
     * Puts soldier i1 into an empty tank on its exact pixel and map. The soldier is hidden and the
     * tank takes slot j1 and the soldier's motion state. It returns false when no tank is there.
     */
    public static boolean linkSoldierToTank(int i1, int j1)
    {
        int k1 = findTankAt(soldiers[i1].getX(), soldiers[i1].getY());

        if (k1 != -1 && tanks[k1] != null && !tanks[k1].disabled)
        {
            tanks[k1].setLockedIndex(i1);
            soldiers[i1].setTarget(k1);
            tanks[k1].setAttributes(soldiers[i1].getAttributes(), soldiers[i1].level, soldiers[i1].experience);
            tanks[k1].setTargetPosition(soldiers[i1].getTargetX(), soldiers[i1].getTargetY());
            tanks[k1].setTargetTile(soldiers[i1].getTargetTileX(), soldiers[i1].getTargetTileY());
            tanks[k1].setSpeed(soldiers[i1].getSpeedX(), soldiers[i1].getSpeedY());
            tanks[k1].buffId = soldiers[i1].buffId;
            tanks[k1].buffTime = soldiers[i1].buffTime;
            tanks[k1].following = true;
            tanks[k1].inTeam = true;
            soldiers[i1].inTeam = true;
            soldiers[i1].visible = false;
            soldiers[i1].following = false;
            tanks[k1].mapName = map.name;
            teamSlots[j1][0] = 0;
            teamSlots[j1][1] = k1;

            if (i1 == 0)
                player = actorAt(0, k1);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Finds a driverless tank exactly at the pixel position on the current map, or returns -1.
     */
    public static int findTankAt(int i1, int j1)
    {
        for (int k1 = 0; tanks != null && k1 < tanks.length; k1++)
            if (tanks[k1] != null)
            {
                int l1 = tanks[k1].getX();
                int i2 = tanks[k1].getY();

                if (tanks[k1].mapName.equals(map.name) && i1 == l1 && j1 == i2 && tanks[k1].getLockedIndex() == -1)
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
        if (player.towState == 1)
        {
            return;
        }
        else
        {
            int i1 = player.getDirection();
            int j1;
            int k1;

            switch (i1)
            {
                case 3:
                    j1 = player.getTileX() + 1;
                    k1 = player.getTileY();
                    break;

                case 0:
                    j1 = player.getTileX();
                    k1 = player.getTileY() + 1;
                    break;

                case 2:
                    j1 = player.getTileX();
                    k1 = player.getTileY() - 1;
                    break;

                case 1:
                    j1 = player.getTileX() - 1;
                    k1 = player.getTileY();
                    break;

                default:
                    return;
            }

            if (!isFreeOfBox(j1, k1))
            {
                triggerBoxAt(j1, k1);
                encounterReady = false;
                KeyState.latchPressed();
            }
            else if (!isFreeOfNpc(j1, k1))
            {
                hitNpcAt(j1, k1, i1);
                encounterReady = false;
                KeyState.latchPressed();
            }

            return;
        }
    }

    /**
     * Runs the touch script of the first NPC found on the tile. Mode is frozen first so the player
     * cannot move while the script runs.
     */
    public void hitNpcAt(int i1, int j1, int k1)
    {
        for (int l1 = effects.size() - 1; l1 >= 0; l1--)
        {
            Effect actor = (Effect) effects.elementAt(l1);

            if (actor.getTileX() == i1 && actor.getTileY() == j1)
            {
                saveModeState();
                Effect.setTouchDirection(k1);
                actor.runScript("touch");
                return;
            }
        }
    }

    /**
     * Runs a box's script unless the box is already opened. A still-running previous box script is
     * stopped first, so only one box script runs at a time.
     */
    public void triggerBoxAt(int i1, int j1)
    {
        for (int k1 = boxes.size() - 1; k1 >= 0; k1--)
        {
            BoxTrigger box = (BoxTrigger) boxes.elementAt(k1);

            if (box.getTileX() == i1 && box.getTileY() == j1)
            {
                if (BoxLabelStore.isBoxOpen(box.getId()))
                    return;

                if (boxScript != null)
                    BeginMidlet.unbindScript(boxScript);

                boxScript = SpriteLoader.loadScript(box.getScriptName(), this);

                if (boxScript != null)
                {
                    boxIndex = k1;
                    saveModeState();
                    boxId = box.getId();
                    boxScript.invoke("main");
                }

                return;
            }
        }
    }

    /**
     * Steps the player toward its target by at most speed/1000 pixels per axis, clamped so it
     * never overshoots. On arrival it checks for a disabled tank on the same spot to offer towing,
     * counts the step and finishes the move.
     */
    public void updatePlayerMotion()
    {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;

        if (player.getX() < player.getTargetX())
        {
            int i1 = Math.min(player.getX() + player.getSpeedX() / 1000, player.getTargetX());
            player.setPosition(i1, player.getY());
        }
        else if (player.getX() > player.getTargetX())
        {
            int j1 = Math.max(player.getX() - player.getSpeedX() / 1000, player.getTargetX());
            player.setPosition(j1, player.getY());
        }
        else
        {
            flag1 = true;
        }

        if (player.getY() < player.getTargetY())
        {
            int k1 = Math.min(player.getTargetY(), player.getY() + player.getSpeedY() / 1000);
            player.setPosition(player.getX(), k1);
        }
        else if (player.getY() > player.getTargetY())
        {
            int l1 = Math.max(player.getTargetY(), player.getY() - player.getSpeedY() / 1000);
            player.setPosition(player.getX(), l1);
        }
        else
        {
            flag3 = true;
        }

        if (isAtTarget(player))
        {
            // x is taken from the target and y from the current position; on arrival the two are
            // equal.
            int ai[] = findMatchingTank(player.getTargetX(), player.getY());

            if (ai != null)
            {
                slidePending = true;
                slideActive = true;
                slideTick = 0;
                pendingX = ai[0];
                pendingY = ai[1];
            }

            stepCounter++;
            finishMove();
        }
    }

    private boolean isAtTarget(Avatar player1)
    {
        if (player1.getX() == player1.getTargetX() && player1.getY() == player1.getTargetY())
            return true;
        else
            return false;
    }

    private int[] findMatchingTank(int i1, int j1)
    {
        int ai[] = null;

        if (tanks != null)
            for (int k1 = 0; k1 < tanks.length; k1++)
                if (tanks[k1] != null && tanks[k1].mapName.equals(map.name) && tanks[k1].getX() == i1 && tanks[k1].getY() == j1 && tanks[k1].disabled && !tanks[k1].inTeam)
                {
                    ai = new int[2];
                    ai[0] = 0;
                    ai[1] = k1;
                }

        return ai;
    }

    /**
     * Same stepping as the player, for a follower or a free actor, also setting the walking
     * animation per axis. On arrival a follower takes its next queued tile and passes the tile it
     * just left to the member behind it, which makes the team snake along. i1 is its team
     * position; teamSlots.length means it is not in the team.
     */
    public void updateActorMove(Avatar actor, int i1)
    {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;

        if (actor.getX() < actor.getTargetX())
        {
            int j1 = Math.min(actor.getX() + actor.getSpeedX() / 1000, actor.getTargetX());
            actor.setPosition(j1, actor.getY());
            actor.setAction(7);
        }
        else if (actor.getX() > actor.getTargetX())
        {
            int k1 = Math.max(actor.getX() - actor.getSpeedX() / 1000, actor.getTargetX());
            actor.setPosition(k1, actor.getY());
            actor.setAction(5);
        }
        else
        {
            flag1 = true;
        }

        if (actor.getY() < actor.getTargetY())
        {
            int l1 = Math.min(actor.getTargetY(), actor.getY() + actor.getSpeedY() / 1000);
            actor.setPosition(actor.getX(), l1);
            actor.setAction(4);
        }
        else if (actor.getY() > actor.getTargetY())
        {
            int i2 = Math.max(actor.getTargetY(), actor.getY() - actor.getSpeedY() / 1000);
            actor.setPosition(actor.getX(), i2);
            actor.setAction(6);
        }
        else
        {
            flag3 = true;
        }

        if (isAtTarget(actor))
        {
            actor.setPosition(actor.getTargetX(), actor.getTargetY());
            actor.setTile(actor.getTargetTileX(), actor.getTargetTileY());

            if (actor.following)
            {
                int j2 = actor.getTargetTileX();
                int k2 = actor.getTargetTileY();
                int ai[] = actor.popPath();

                if (ai != null)
                {
                    actor.setTargetTile(ai[0], ai[1]);

                    if (i1 < teamSlots.length - 1)
                        actorAt(teamSlots[i1 + 1][0], teamSlots[i1 + 1][1]).pushPath(j2, k2);
                }
            }
            else
            {
                actor.stop();
            }
        }
    }

    /**
     * Runs the script for the tile the player stepped on. A map-defined script wins over added
     * script tiles. The previous tile script is stopped first, and the screen buffer is reset
     * before the script runs.
     */
    public void enterMapTile(int i1, int j1)
    {
        if (activeScript != null)
        {
            BeginMidlet.unbindScript(activeScript);
            activeScript = null;
        }

        ScriptTile tileScript = map.getScriptAt(i1, j1);

        if (tileScript != null)
            activeScript = SpriteLoader.loadScript(tileScript.getScript(), this);

        if (activeScript != null)
        {
            saveModeState();
            ScreenWipe.releaseOverlay();
            ScreenWipe.initOverlay();
            activeScript.invoke("main");
        }
        else
        {
            for (int k1 = scriptTiles.size() - 1; k1 >= 0; k1--)
            {
                ScriptTile tile = (ScriptTile) scriptTiles.elementAt(k1);

                if (tile.x == i1 && tile.y == j1)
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

    public boolean hasTileObject(int i1, int j1)
    {
        if (map.getScriptAt(i1, j1) != null)
            return true;

        for (int k1 = scriptTiles.size() - 1; k1 >= 0; k1--)
        {
            ScriptTile tile = (ScriptTile) scriptTiles.elementAt(k1);

            if (tile.x == i1 && tile.y == j1)
                return true;
        }

        return false;
    }

    /**
     * Gives the second member the tile the leader is heading to, so followers keep moving on each
     * step.
     */
    public static void alignFollowers()
    {
        if (teamSlots.length <= 1)
            return;

        Avatar actor = null;
        Avatar actor1 = null;
        actor = actorAt(teamSlots[0][0], teamSlots[0][1]);
        actor1 = actorAt(teamSlots[1][0], teamSlots[1][1]);

        if (actor1 != null && actor != null)
            actor1.pushPath(actor.getTargetTileX(), actor.getTargetTileY());
    }

    /**
     * Snaps the player onto the target tile and goes back to input mode. Tile scripts win over
     * encounters, and a started encounter stops the player. With neither, keys are read again at
     * once so held keys move the player without a pause.
     */
    public void finishMove()
    {
        player.setPosition(player.getTargetX(), player.getTargetY());
        player.setTile(player.getTargetTileX(), player.getTargetTileY());
        alignFollowers();
        setMode(1);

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
            encounterReady = true;
            handleKeys();
            return;
        }
    }

    private void linkTeamPositions2()
    {
    }

    /**
     * Answer to the towing choice: 0 means yes and adds the tank found in updatePlayerMotion to
     * the team. Either answer turns input back on.
     */
    public void onResult(int i1)
    {
        if (i1 == 0)
        {
            addTeamSlot(pendingX, pendingY);
            refreshNpcArray();

            if (NoteMenu.shield == 1 && !shieldOn)
                refreshShield();
        }

        slidePending = false;
        keyEnabled = true;
    }

    /**
     * Returns false when any team tank has equipment slot 3 in state 2; movement is blocked then.
     */
    private boolean noLockedWeapon()
    {
        if (teamSlots != null)
        {
            BattleEffect equipment[] = null;

            for (int i1 = 0; i1 < teamSlots.length; i1++)
                if (teamSlots[i1][0] == 0)
                {
                    equipment = tanks[teamSlots[i1][1]].getWeapons();

                    if (equipment[3] != null && equipment[3].state == 2)
                        return false;
                }
        }

        return true;
    }

    /**
     * Per-frame dispatch: mode 1 reads keys, mode 2 animates the step. Everything waits while the
     * towing prompt is pending.
     */
    public void tickWait()
    {
        if (slidePending)
        {
            linkTeamPositions2();
            return;
        }
        switch (mode)
        {
        case 1:
            if (controlEnabled)
                handleKeys();
            break;
        
        case 2:
            updatePlayerMotion();
            break;
        }
    }

    /**
     * Counts steps on maps listed in the enemy layout. It rerolls the threshold to 6..50 every
     * sixth step. A battle fires once past the threshold after step 6, or always by step 36, and
     * only while shieldOn, encounterReady and encounterEnabled all hold.
     */
    private boolean checkEncounter()
    {
        if (!active || enemyLayout == null)
            return false;

        for (int i1 = 0; i1 < enemyLayout.length; i1++)
        {
            if (!map.name.equals(enemyLayout[i1]))
                continue;

            // firstStep and lastStep make the check run once per new step, even when the map name
            // appears more than once in the table.
            if (firstStep)
            {
                lastStep = stepCounter;
                firstStep = false;
            }

            if (stepCounter != lastStep)
            {
                lastStep = stepCounter;

                if (stepCounter % 6 == 0)
                    encounterStep = Drawing.random(6, 50);

                if (shieldOn && encounterReady && encounterEnabled &&
                        (stepCounter >= encounterStep && stepCounter > 6 || stepCounter >= 36))
                {
                    BattleScreen.bonusCount = 1;
                    BattleScreen.escapeAllowed = true;
                    BattleScreen.autoBattle = true;
                    BattleScreen.randomLayout = true;
                    BattleScreen.smsEnabled = true;
                    BattleScreen.layoutId = 0;
                    // Resets the counter so the next battle needs a fresh walk.
                    stepCounter = 0;
                    BeginMidlet.getInstance().handleEvent(1601, 0, 0, null);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Advances followers (team slots from 1 on) that are moving. The player in slot 0 is moved by
     * updatePlayerMotion instead.
     */
    public void updateNpcs()
    {
        for (int i1 = 1; teamSlots != null && i1 < teamSlots.length; i1++)
        {
            int j1 = teamSlots[i1][0];
            int k1 = teamSlots[i1][1];

            switch (j1)
            {
                case 0:
                    if (tanks[k1] != null && tanks[k1].isMoving())
                        updateActorMove(tanks[k1], i1);
                    break;

                case 1:
                    if (soldiers[k1] != null && soldiers[k1].isMoving())
                        updateActorMove(soldiers[k1], i1);
                    break;
            }
        }
    }

    /**
     * Moves actors that are not following the team, such as parked tanks or scripted walkers.
     * Passing teamSlots.length marks them as having no follower to feed.
     */
    private void syncNpcPositions()
    {
        int i1 = 0;

        for (i1 = 0; tanks != null && i1 < tanks.length; i1++)
            if (tanks[i1] != null && !tanks[i1].following)
                updateActorMove(tanks[i1], teamSlots.length);

        for (i1 = 0; soldiers != null && i1 < soldiers.length; i1++)
            if (soldiers[i1] != null && !soldiers[i1].following)
                updateActorMove(soldiers[i1], teamSlots.length);
    }

    /**
     * Makes each member chase the one before it along a straight path. Slot 0's actor becomes the
     * player, and every member gets the following flag.
     */
    public void linkTeam()
    {
        Avatar actor = null;
        Avatar actor1 = null;

        for (int j12 = 1; teamSlots != null && j12 < teamSlots.length; j12++)
        {
            actor1 = actorAt(teamSlots[j12 - 1][0], teamSlots[j12 - 1][1]);

            if (j12 - 1 == 0)
                player = actor1;

            actor = actorAt(teamSlots[j12][0], teamSlots[j12][1]);
            chaseLeader(actor, actor1);
            actor.following = true;
            actor1.following = true;
        }
    }

    /**
     * Type 0 returns a tank, type 1 a soldier, and any other type null. The index is not
     * range-checked.
     */
    private static Avatar actorAt(int i1, int j1)
    {
        Avatar actor;

        switch (i1)
        {
            default:
                actor = null;
                break;

            case 1:
                actor = soldiers[j1];
                break;

            case 0:
                actor = tanks[j1];
                break;
        }

        return actor;
    }

    /**
     * Rebuilds the follower's path toward the leader along one axis only: x first, y if x already
     * matches. Leader and follower both get the team speed.
     */
    private void chaseLeader(Avatar actor, Avatar actor1)
    {
        int i1 = 0;
        actor.clearPath();

        if (actor.getTileX() != actor1.getTileX())
        {
            if (actor.getTileX() < actor1.getTileX())
            {
                for (int k1 = actor.getTileX() + 1; k1 <= actor1.getTileX(); k1++)
                    actor.pushPath(k1, actor.getTileY());
            }
            else
            {
                for (int l1 = actor.getTileX() - 1; l1 >= actor1.getTileX(); l1--)
                    actor.pushPath(l1, actor.getTileY());
            }
        }
        else if (actor.getTileY() != actor1.getTileY())
        {
            if (actor.getTileY() < actor1.getTileY())
            {
                for (int i2 = actor.getTileY() + 1; i2 <= actor1.getTileY(); i2++)
                    actor.pushPath(actor.getTileX(), i2);
            }
            else
            {
                for (int j2 = actor.getTileY() - 1; j2 >= actor1.getTileY(); j2--)
                    actor.pushPath(actor.getTileX(), j2);
            }
        }
        else if (actor.getTileY() == actor1.getTileY() && actor.getTileX() == actor1.getTileX())
            actor.pushPath(actor.getTileX(), actor.getTileY());

        actor.setSpeed(playerSpeedX, playerSpeedY);
        actor1.setSpeed(playerSpeedX, playerSpeedY);
        int ai[] = actor.popPath();

        if (ai != null)
            actor.setTargetTile(ai[0], ai[1]);
    }

    public void render(Graphics g, int i1, int j1, int k1, StatsBlock mapBlock)
    {
        renderLayers(g, i1, j1, k1, mapBlock);
    }

    /**
     * Callback from the map painter for each layer. (-1,-1,-1) is the pass for look bubbles,
     * blasts and targets. The other matching passes draw arrows, then actors sorted by y so lower
     * actors cover higher ones, then shields.
     */
    public void renderLayers(Graphics g, int i1, int j1, int k1, StatsBlock mapBlock)
    {
        if (i1 == -1 && j1 == -1 && k1 == -1)
        {
            drawSoldiersAndTanks(g);
            drawBlasts(g);
            drawTargets(g);
        }
        else if (i1 == 1 && k1 > 0 || i1 == 1 && k1 == -1 && j1 <= 0 || i1 == 100 && j1 == 100 && k1 == 100)
        {
            drawArrows(g);

            if (actors != null)
            {
                Drawing.sort(actors, 0, actors.length - 1, false, 0, this);
                int l1 = actors.length;

                for (int i2 = 0; i2 < l1; i2++)
                {
                    // Tanks left on other maps stay in the array but are hidden here.
                    if (actors[i2] == null || !actors[i2].visible || actors[i2] instanceof Tank && !((Tank) actors[i2]).mapName.equals(mapBlock.name))
                        continue;

                    actors[i2].animate();

                    if (isOffScreen(actors[i2].getX(), actors[i2].getY()))
                        continue;

                    // These two ids on these two maps are deferred to paint() so they draw above
                    // the map layers.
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

        if (blasts.size() == 0)
            hasBlast = false;
    }

    /**
     * Draws speech-look bubbles. NPC bubbles are drawn only while effectsDirty is set, and the
     * flag is cleared once no NPC has a bubble left.
     */
    public void drawSoldiersAndTanks(Graphics g)
    {
        int i1;

        if (soldiers != null)
        {
            i1 = soldiers.length;

            for (int i2 = 0; i2 < i1; i2++)
                if (soldiers[i2].lookSprite != null)
                    soldiers[i2].drawLook(g, soldiers[i2].getX() - map.getViewX(), soldiers[i2].getY() - map.getViewY());
        }

        if (tanks != null)
        {
            i1 = tanks.length;

            for (int j2 = 0; j2 < i1; j2++)
                if (tanks[j2].lookSprite != null)
                    tanks[j2].drawLook(g, tanks[j2].getX() - map.getViewX(), tanks[j2].getY() - map.getViewY());
        }

        if (!effectsDirty)
            return;

        int k1 = effects.size();
        boolean flag = true;

        for (int j1 = k1 - 1; j1 >= 0; j1--)
        {
            Effect actor = (Effect) effects.elementAt(j1);

            if (actor.lookSprite != null)
            {
                actor.drawLook(g, actor.getX() - map.getViewX(), actor.getY() - map.getViewY());
                flag = false;
            }
        }

        if (flag == true)
            effectsDirty = false;
    }

    public boolean createScene(int i1, int j1, int k1, int l1, String s1, int i2)
    {
        if (sceneFactory == null)
            sceneFactory = new SceneFactory();

        sceneFactory.createScene(i1, j1, k1, l1, s1, i2);
        return true;
    }

    /**
     * Places a party member by index. Kind 0 means soldier and 1 means tank here, the reverse of
     * teamSlots. Tanks move only when they are on the current map.
     */
    private void syncActorPos(int i1, int j1, int k1, int l1)
    {
        switch (j1)
        {
            default:
                break;

            case 0:
                if (soldiers.length > i1 && soldiers[i1] != null)
                {
                    soldiers[i1].setTile(k1, l1);
                    soldiers[i1].setPosition(k1 * 16 + 8, (l1 + 1) * 16);
                }

                break;

            case 1:
                if (tanks.length > i1 && tanks[i1] != null)
                    if (tanks[i1].mapName.equals(map.name))
                    {
                        tanks[i1].setTile(k1, l1);
                        tanks[i1].setPosition(k1 * 16 + 8, (l1 + 1) * 16);
                    }

                break;
        }
    }

    private void scrollTo(int i1, int j1)
    {
        if (map != null)
            map.setView(i1, j1);
    }

    /**
     * Appends a member to the team, marks it in-team and re-links the followers.
     */
    public void addTeamSlot(int i1, int j1)
    {
        if (teamSlots == null)
        {
            teamSlots = new int[1][2];
            teamSlots[0][0] = i1;
            teamSlots[0][1] = j1;
        }
        else
        {
            int ai[][] = teamSlots;
            teamSlots = new int[ai.length + 1][2];
            System.arraycopy(ai, 0, teamSlots, 0, ai.length);
            teamSlots[ai.length][0] = i1;
            teamSlots[ai.length][1] = j1;
        }

        switch (i1)
        {
            default:
                break;

            case 0:
                tanks[j1].inTeam = true;
                break;

            case 1:
                soldiers[j1].inTeam = true;
                break;
        }

        linkTeam();
    }

    /**
     * Inserts a member at team position j1; positions beyond the end append. It marks the member
     * as following on this map, and inserting at 0 makes it the player.
     */
    public void insertTeamSlot(int i1, int j1, int k1)
    {
        int ai[][] = teamSlots;

        if (teamSlots == null)
        {
            teamSlots = new int[1][2];
            teamSlots[0][0] = i1;
            teamSlots[0][1] = k1;
        }
        else
        {
            teamSlots = new int[ai.length + 1][2];

            if (j1 == 0)
            {
                System.arraycopy(ai, 0, teamSlots, 1, ai.length);
            }
            else if (j1 > 0 && j1 < ai.length)
            {
                System.arraycopy(ai, 0, teamSlots, 0, j1);
                System.arraycopy(ai, j1, teamSlots, j1 + 1, ai.length - j1);
            }
            else
            {
                System.arraycopy(ai, 0, teamSlots, 0, ai.length);
            }

            // When j1 is past the end, the new array only has room for one more slot, so this
            // write needs j1 <= old length.
            teamSlots[j1][0] = i1;
            teamSlots[j1][1] = k1;
        }

        switch (i1)
        {
            default:
                break;

            case 0:
                tanks[k1].inTeam = true;
                tanks[k1].following = true;
                tanks[k1].mapName = map.name;
                break;

            case 1:
                soldiers[k1].inTeam = true;
                soldiers[k1].following = true;
                soldiers[k1].mapName = map.name;
                break;
        }

        if (j1 == 0)
            player = actorAt(i1, k1);

        linkTeam();
    }

    /**
     * Removes team position i1 and clears its following flag. The new slot 0 becomes the player;
     * a team left empty keeps the old player until a member is inserted again.
     */
    public void removeTeamSlot(int i1)
    {
        switch (teamSlots[i1][0])
        {
            default:
                break;

            case 0:
                tanks[teamSlots[i1][1]].following = false;
                break;

            case 1:
                soldiers[teamSlots[i1][1]].following = false;
                break;
        }

        int ai[][] = teamSlots;

        if (i1 == 0 && teamSlots.length >= 2)
        {
            teamSlots = new int[ai.length - 1][2];
            System.arraycopy(ai, 1, teamSlots, 0, ai.length - 1);
        }
        else if (i1 == teamSlots.length - 1)
        {
            if (i1 == 0)
            {
                teamSlots = (int[][])null;
            }
            else
            {
                teamSlots = new int[ai.length - 1][2];
                System.arraycopy(ai, 0, teamSlots, 0, ai.length - 1);
            }
        }
        else
        {
            teamSlots = new int[ai.length - 1][2];
            System.arraycopy(ai, 0, teamSlots, 0, i1);
            System.arraycopy(ai, i1 + 1, teamSlots, i1, (ai.length - 1) - i1);
        }

        if (teamSlots != null)
            player = actorAt(teamSlots[0][0], teamSlots[0][1]);
    }

    /**
     * Script entry point: s1 names the operation and args supplies the parameters in order. Some
     * operations block the script with setReady(false) until a later event releases it.
     */
    public void callApi(ApiArgs args, String s1)
    {
        System.out.println((new StringBuffer()).append("mapDraw callApi:").append(s1).toString());

        if (s1.equals("upCar"))
            upCar(args.nextInt());
        else if (s1.equals("openSysMenu"))
            BeginMidlet.getInstance().handleEvent(1701, 0, 0, null);
        else if (s1.equals("downCar"))
            downCar(args.nextInt());
        else if (s1.equals("downAllCar"))
            unpackCars();
        else if (s1.equals("isUpCar"))
        {
            int i1 = args.nextInt();
            boolean flag = false;

            // With an index, tells whether that slot is a tank. With -1, it is true only if no
            // soldier slot follows the last tank seen, so a soldier in the last position makes it
            // false.
            if (i1 >= 0)
            {
                int index = teamSlots[i1][1];

                if (teamSlots[i1][0] == 0)
                    flag = true;
            }
            else
            {
                for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
                {
                    int j1 = teamSlots[k1][0];
                    int index1 = teamSlots[k1][1];

                    if (j1 == 0)
                    {
                        flag = true;
                        continue;
                    }

                    if (j1 != 1)
                        continue;

                    flag = false;
                    break;
                }
            }

            args.returnBool(flag);
        }
        else if (s1.equals("getNpcNum"))
        {
            int j1 = args.nextInt();

            if (j1 < 100)
            {
                Effect actor = findNpcById(j1);
                args.returnInt(actor.getTileX());
            }
        }
        else if (s1.equals("getNpcPosition"))
        {
            int k1 = args.nextInt();

            if (k1 < 100)
            {
                Effect actor1 = findNpcById(k1);
                args.returnInt(actor1.getFacingIndex());
            }
            else if (k1 < 120)
            {
                // Ids 100 to 119 name soldiers and 120 and above name tanks. A soldier in a tank
                // reports the tank's position.
                int l1 = Actor.soldierIndex(k1);
                byte byte1;

                if (soldiers[l1].getTarget() != -1)
                    byte1 = tanks[soldiers[l1].getTarget()].getFacingIndex();
                else
                    byte1 = soldiers[l1].getFacingIndex();

                args.returnInt(byte1);
            }
            else
            {
                int i2 = Actor.tankIndex(k1);
                args.returnInt(tanks[i2].getFacingIndex());
            }
        }
        else if (s1.equals("getActorX"))
        {
            int l1 = args.nextInt();

            if (l1 >= 100)
            {
                if (l1 < 120)
                {
                    int i2 = Actor.soldierIndex(l1);
                    int l2 = 0;

                    // Following soldiers are on foot and report their own pixel, otherwise their
                    // tank's. Tile x is the pixel divided by 16.
                    if (soldiers[i2].following)
                        l2 = soldiers[i2].getX() / 16;
                    else
                        l2 = tanks[soldiers[i2].getTarget()].getX() / 16;

                    args.returnInt(l2);
                }
                else
                {
                    int j2 = Actor.tankIndex(l1);
                    int i3 = 0;

                    if (tanks[j2].following)
                        i3 = tanks[j2].getX() / 16;
                    else
                        i3 = soldiers[tanks[j2].getLockedIndex()].getX() / 16;

                    args.returnInt(i3);
                }
            }
        }
        else if (s1.equals("getPlayerX"))
        {
            int i1 = 0;
            args.returnInt(player.getX() / 16);
        }
        else if (s1.equals("getPlayerY"))
        {
            int j1 = 0;
            // Converts the bottom-centre pixel y to a tile row: 96/16-1 = 5.
            args.returnInt(player.getY() / 16 - 1);
        }
        else if (s1.equals("getNpcX"))
        {
            int k1 = args.nextInt();

            if (k1 < 100)
            {
                Effect actor2 = findNpcById(k1);
                args.returnInt(actor2.getTileX());
            }
        }
        else if (s1.equals("getNpcY"))
        {
            int l1 = args.nextInt();

            if (l1 < 100)
            {
                Effect actor3 = findNpcById(l1);
                args.returnInt(actor3.getTileY());
            }
        }
        else if (s1.equals("getActorY"))
        {
            int i2 = args.nextInt();

            if (i2 >= 100)
            {
                if (i2 < 120)
                {
                    int j2 = Actor.soldierIndex(i2);
                    int i3 = 0;

                    if (soldiers[j2].following)
                        i3 = soldiers[j2].getY() / 16 - 1;
                    else
                        i3 = tanks[soldiers[j2].getTarget()].getY() / 16 - 1;

                    args.returnInt(i3);
                }
                else
                {
                    int k2 = Actor.tankIndex(i2);
                    int j3 = 0;

                    if (tanks[k2].following)
                        j3 = tanks[k2].getY() / 16 - 1;
                    else
                        j3 = soldiers[tanks[k2].getLockedIndex()].getY() / 16 - 1;

                    args.returnInt(j3);
                }
            }
        }
        else if (s1.equals("linkTeamPos"))
        {
            linkTeamPositions();
            linkTeam();
        }
        else if (s1.equals("getMapID"))
            args.returnInt(getMapId(map.name));
        else if (s1.equals("existNpc"))
        {
            int l2 = args.nextInt();
            int j3 = args.nextInt();
            boolean flag1 = false;
            int j4;

            switch (j3)
            {
                case 0:
                    for (j4 = 0; j4 < actors.length; j4++)
                    {
                        if(((Effect)actors[j4]).typeId != l2 || ((Effect)actors[j4]).category != 0)
                            continue;

                        flag1 = true;
                        break;
                    }

                    break;

                case 1:
                    for (j4 = 0; j4 < Actor.soldierIds.length; j4++)
                    {
                        if(l2 != Actor.soldierIds[j4])
                            continue;

                        flag1 = true;
                        break;
                    }

                    break;

                case 2:
                    for (j4 = 0; j4 < Actor.tankIds.length; j4++)
                    {
                        if(l2 != Actor.tankIds[j4])
                            continue;

                        flag1 = true;
                        break;
                    }

                    break;
            }

            args.returnBool(flag1);
        }
        else if (s1.equals("sayAt"))
        {
            AdvicePanel.fixedPosition = true;
            AdvicePanel.atSpeaker = true;
            AdvicePanel.posY = 0;
            AdvicePanel.posX = 0;
            callApi(args, "say");
        }
        else if (s1.equals("say"))
        {
            AdvicePanel.portrait = args.nextInt();
            int l2 = args.nextInt();
            String s2 = args.nextString();
            int k3 = args.nextInt();
            AdvicePanel.speakerId = k3;

            // Speaker ids of 100 and above are party soldiers. A mounted soldier's bubble goes on
            // its tank, and the speaker id is switched to the tank. The dialog script waits until
            // the message closes.
            if (k3 >= 100)
            {
                int k4 = -1;
                int l4 = Actor.soldierIndex(k3);

                if (l4 != -1 && l2 > -1)
                {
                    effectsDirty = true;

                    if (soldiers[l4].getTarget() == -1)
                    {
                        soldiers[l4].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        soldiers[l4].setLookType(l2);
                    }
                    else
                    {
                        effectsDirty = true;
                        AdvicePanel.speakerId = tanks[soldiers[l4].getTarget()].typeId;
                        tanks[soldiers[l4].getTarget()].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        tanks[soldiers[l4].getTarget()].setLookType(l2);
                    }
                }

                BeginMidlet.getInstance();
                BeginMidlet.adviceScript = args;
                BeginMidlet.getInstance();
                BeginMidlet.adviceScript.setRunning(false);
                BeginMidlet.getInstance().showAdvice(s2);
            }
            else
            {
                if (k3 > 0 && l2 > -1)
                {
                    Effect actor4 = findNpcById(k3);

                    if (actor4 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcLook id wrong:").append(k3).toString());
                        return;
                    }

                    effectsDirty = true;
                    actor4.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                    actor4.setLookType(l2);
                }

                AdvicePanel.fixedPosition = false;
                BeginMidlet.getInstance();
                BeginMidlet.adviceScript = args;
                BeginMidlet.getInstance();
                BeginMidlet.adviceScript.setRunning(false);
                BeginMidlet.getInstance().showAdvice(s2);
            }
        }
        else if (!s1.equals("delTeam"))
        {
            if (s1.equals("delNpc"))
            {
                int i3 = args.nextInt();
                int l3 = args.nextInt();
                int k4 = 0;

                switch (l3)
                {
                    case 0:
                        removeEffect(i3);
                        refreshNpcArray();
                        break;

                    case 1:
                        // Deletes the first soldier or tank with that type id and rebuilds the
                        // draw array.
                        for (k4 = 0; k4 < soldiers.length; k4++)
                        {
                            if(i3 != soldiers[k4].getTypeId())
                                continue;

                            removeSoldier(k4);
                            refreshNpcArray();
                            break;
                        }

                        break;

                    case 2:
                        for (k4 = 0; k4 < tanks.length; k4++)
                        {
                            if(i3 != tanks[k4].getTypeId())
                                continue;

                            removeTank(k4);
                            refreshNpcArray();
                            break;
                        }

                        break;
                }
            }
            else if (s1.equals("hideNpc"))
            {
                boolean flag2 = args.nextBool();
                int j3 = args.nextInt();
                int i4 = args.nextInt();
                int l4 = 0;

                switch (i4)
                {
                    case 0:
                        int l5 = effects.size();
                        int j6 = 0;

                        while(j6 < l5)
                        {
                            Effect actor5 = (Effect) effects.elementAt(j6);

                            if(actor5.typeId != j3 || actor5.category != 0)
                            {
                                j6++;
                                continue;
                            }

                            actor5.visible = !flag2;
                            break;
                        }

                        break;

                    case 1:
                        l4 = 0;

                        // non-short-circuit test, as in the shipped game
                        while (teamSlots != null & l4 < teamSlots.length)
                        {
                            switch (teamSlots[l4][0])
                            {
                                case 0:
                                    // A tank with a driver is hidden only if the driver matches. A
                                    // driverless tank slot is always changed, whatever its type
                                    // id.
                                    if (tanks[teamSlots[l4][1]].getLockedIndex() != -1)
                                    {
                                        if (soldiers[tanks[teamSlots[l4][1]].getLockedIndex()].getTypeId() == j3)
                                            tanks[teamSlots[l4][1]].visible = !flag2;

                                        break;
                                    }

                                    tanks[teamSlots[l4][1]].visible = !flag2;
                                    break;

                                case 1:
                                    if (soldiers[teamSlots[l4][1]].getTypeId() == j3)
                                        soldiers[teamSlots[l4][1]].visible = !flag2;
                                    break;
                            }

                            l4++;
                        }

                        break;

                    case 2:
                        for (l4 = 0; tanks != null && l4 < tanks.length; l4++)
                        {
                            if(tanks[l4].getTypeId() != j3)
                                continue;

                            tanks[l4].visible = !flag2;
                            break;
                        }

                        break;
                }
            }
            else if (s1.equals("getGoodsNum"))
            {
                int j4 = args.nextInt();
                int i5 = args.nextInt();
                int i6 = 0;

                switch (i5)
                {
                    case 0:
                    case 1:
                        i6 = Avatar.countItems(j4);
                        break;

                    case 2:
                    case 3:
                        i6 = Avatar.countEquipment(j4);
                        break;
                }

                args.returnInt(i6);
            }
            else if (s1.equals("addGoods"))
            {
                int k5 = args.nextInt();
                int j5 = args.nextInt();
                int k6 = args.nextInt();

                switch (k6)
                {
                    case 0:
                    case 2:
                        ItemData item = new ItemData(j5);
                        item.kind = k6;
                        item.load();

                        // Adds k5 copies of one shared item object rather than k5 new objects.
                        for (int l6 = 0; l6 < k5; l6++)
                            Avatar.addItem(item);

                        break;

                    case 1:
                    case 3:
                        BattleEffect equipmentItem = new BattleEffect(j5);
                        equipmentItem.kind = k6;
                        equipmentItem.load();

                        for (int i7 = 0; i7 < k5; i7++)
                            Avatar.addItem(equipmentItem);

                        break;
                }
            }
            else if (s1.equals("delGoods"))
            {
                int l5 = args.nextInt();
                int k5 = args.nextInt();
                int l6 = args.nextInt();
                int j7 = -1;

                switch (l6)
                {
                    case 0:
                    case 1:
                        for (int i8 = 0; i8 < Avatar.items.length; i8++)
                        {
                            // Picks the last stack of that id holding at least l5 and removes l5
                            // from it.
                            if (Avatar.items[i8] == null || Avatar.items[i8].id != k5 || Avatar.itemCounts[i8] < l5)
                                continue;

                            j7 = i8;
                        }

                        if (j7 != -1)
                        {
                            for (int k7 = 0; k7 < l5 && Avatar.useMemberItem(j7); k7++)
                                ;
                        }

                        break;

                    case 2:
                    case 3:
                        for (int i9 = 0; i9 < Avatar.tankItems.length; i9++)
                        {
                            if (Avatar.tankItems[i9] == null || Avatar.tankItems[i9].id != k5 || Avatar.tankItemCounts[i9] < l5)
                                continue;

                            j7 = i9;
                        }

                        if (j7 != -1)
                        {
                            for (int l7 = 0; l7 < l5 && Avatar.useTankItem(j7); l7++)
                                ;
                        }

                        break;
                }
            }
            else if (s1.equals("clearGoods"))
            {
                Avatar.itemTotal = 0;
                Avatar.tankItemTotal = 0;
                Avatar.items = null;
                Avatar.itemCounts = null;
                Avatar.tankItems = null;
                Avatar.tankItemCounts = null;
                // Bag capacity is 45 slots for items and 45 for equipment.
                Avatar.items = new Item[45];
                Avatar.itemCounts = new int[45];
                Avatar.tankItems = new Item[45];
                Avatar.tankItemCounts = new int[45];
            }
            else if (s1.equals("showMapName"))
            {
                mapNameTicks = args.nextInt();
                mapName = args.nextString();
            }
            else if (!s1.equals("transfer"))
            {
                if (s1.equals("appendTkActor"))
                {
                    int i6 = args.nextInt();
                    int i7 = args.nextInt();
                    int i8 = args.nextInt();
                    int i9 = 0;
                    // The count is raised before indexOf; an unknown db id gives -1 and then the
                    // lookup throws with the count already raised.
                    tankCount++;
                    int k9 = indexOf(i8, Actor.tankIds);

                    if (tanks == null)
                    {
                        tanks = new Tank[tankCount];
                        tanks[0] = new Tank(1);
                        tanks[0].setIdentity(0, 2);
                        tanks[0].setDbId(Actor.tankIds[k9]);
                        tanks[0].loadLoadout();
                        tanks[0].setSprite(SpriteLoader.loadSprite(Actor.tankSprites[k9], Actor.tankImages[k9]));
                        tanks[0].mapName = map.name;
                        Tank tank1 = tanks[0];
                        // 16 / 2 is the half-tile offset that puts the tank at bottom-centre.
                        int j8 = i7 * 16 + 16 / 2;
                        tank1.setPosition(j8, (i6 + 1) * 16);
                        tanks[0].setTargetTile(i7, i6);
                        tanks[0].typeIndex = k9;
                        refreshNpcArray();
                    }
                    else
                    {
                        Tank newTank = new Tank(1);
                        newTank.setIdentity(tankCount - 1, 2);
                        newTank.setDbId(Actor.tankIds[k9]);
                        newTank.loadLoadout();
                        newTank.setSprite(SpriteLoader.loadSprite(Actor.tankSprites[k9], Actor.tankImages[k9]));
                        newTank.mapName = map.name;
                        int l9 = i7 * 16 + 16 / 2;
                        newTank.setPosition(l9, (i6 + 1) * 16);
                        newTank.typeIndex = k9;
                        newTank.setTargetTile(i7, i6);
                        Tank oldTanks[] = tanks;
                        tanks = new Tank[oldTanks.length + 1];
                        System.arraycopy(oldTanks, 0, tanks, 0, oldTanks.length);
                        tanks[oldTanks.length] = null;
                        tanks[oldTanks.length] = newTank;
                        refreshNpcArray();
                    }
                }
                else if (s1.equals("moveDrTKTo"))
                    callApi(args, "moveTKTo");
                else if (s1.equals("moveTKTo"))
                {
                    int j6 = args.nextInt();
                    int j7 = args.nextInt();
                    String s3 = args.nextString();

                    // Lines up every non-following tank in a row on map s3, one tile apart in x
                    // starting at j7.
                    for (int j8 = 0; j8 < tanks.length; j8++)
                    {
                        if (tanks[j8].following)
                            continue;

                        tanks[j8].mapName = s3;
                        tanks[j8].setTile(j7 + j8, j6);
                        Tank tank2 = tanks[j8];
                        int i9 = j7 * 16 + 16 / 2 + j8 * 16;
                        tank2.setPosition(i9, (j6 + 1) * 16);
                        tanks[j8].setTargetTile(j7 + j8, j6);
                    }
                }
                else if (s1.equals("resetNpcArray"))
                    refreshNpcArray();
                else if (s1.equals("removeTeam"))
                {
                    int k6 = args.nextInt();

                    // Parks a team member so addTeam can restore it. An existing record for the
                    // same position is overwritten; otherwise a new record {position, kind, index}
                    // is appended.
                    for (int k7 = 0; savedTeams != null && k7 < savedTeams.length; k7++)
                    {
                        if(savedTeams[k7][0] != k6)
                            continue;

                        savedTeams[k7][1] = teamSlots[k6][0];
                        savedTeams[k7][2] = teamSlots[k6][1];
                        current.removeTeamSlot(k6);

                        if (NoteMenu.shield == 1 && !shieldOn)
                            refreshShield();

                        return;
                    }

                    if (savedTeams == null)
                    {
                        savedTeams = new int[1][3];
                    }
                    else
                    {
                        int ai1[][] = savedTeams;
                        savedTeams = new int[ai1.length + 1][3];
                        System.arraycopy(ai1, 0, savedTeams, 0, ai1.length);
                    }

                    savedTeams[savedTeams.length - 1][0] = k6;
                    savedTeams[savedTeams.length - 1][1] = teamSlots[k6][0];
                    savedTeams[savedTeams.length - 1][2] = teamSlots[k6][1];
                    current.removeTeamSlot(k6);

                    if (NoteMenu.shield == 1 && !shieldOn)
                        refreshShield();
                }
                else if (s1.equals("addTeam"))
                {
                    int l6 = args.nextInt();

                    // Restores every parked member whose recorded position matches. Records are
                    // kept, so a second addTeam inserts them again.
                    for (int l7 = 0; l7 < savedTeams.length; l7++)
                        if (l6 == savedTeams[l7][0])
                            current.insertTeamSlot(savedTeams[l7][1], l6, savedTeams[l7][2]);

                    if (NoteMenu.shield == 1 && !shieldOn)
                        refreshShield();
                }
                else if (s1.equals("appendActor"))
                {
                    int i7 = args.nextInt();
                    int i8 = 0;
                    soldierCount++;
                    int k8 = indexOf(i7, Actor.soldierIds);

                    // The first soldier created becomes the player and the team leader. Later ones
                    // join at the end of the team, standing on the previous soldier's spot.
                    if (soldiers == null)
                    {
                        soldiers = new Soldier[soldierCount];
                        soldiers[0] = new Soldier(Actor.soldierIds[k8]);
                        soldiers[0].setIdentity(0, 1);
                        soldiers[0].setDbId(Actor.soldierIds[k8]);
                        soldiers[0].load();
                        soldiers[0].setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[k8], Actor.soldierImages[k8]));
                        soldiers[0].following = true;
                        soldiers[0].mapName = map.name;
                        soldiers[0].typeIndex = k8;

                        if (BeginMidlet.lastMessage != null)
                            soldiers[0].name = BeginMidlet.lastMessage.toString();

                        current.addTeamSlot(1, 0);
                        setPlayer(soldiers[0]);
                        refreshNpcArray();
                    }
                    else
                    {
                        Soldier soldier = new Soldier(Actor.soldierIds[k8]);
                        soldier.setIdentity(soldierCount - 1, 1);
                        soldier.setDbId(Actor.soldierIds[k8]);
                        soldier.load();
                        soldier.setSprite(SpriteLoader.loadSprite(Actor.soldierSprites[k8], Actor.soldierImages[k8]));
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
                        soldiers[soldierCount - 1].typeIndex = k8;
                        refreshNpcArray();
                        linkTeam();
                    }
                }
                else if (s1.equals("resumeRoleHP"))
                    resumeHp();
                else if (s1.equals("resumeTankSX"))
                    resumeTankSx(args.nextInt());
                else if (s1.equals("addArrow"))
                {
                    int j7 = args.nextInt();
                    int j8 = args.nextInt();
                    int i9 = args.nextInt();
                    Arrow arrow = new Arrow();
                    arrow.setPosition(i9 * 16 + 8, (j8 + 1) * 16);
                    arrow.setSprite(SpriteLoader.loadSprite("/role/arrow.sprite", "/role/arrow.png"));
                    arrow.setAction(j7);
                    addArrow(arrow);
                }
                else if (s1.equals("addTarget"))
                {
                    int k7 = args.nextInt();
                    int k8 = args.nextInt();
                    int j9 = args.nextInt();
                    int l9 = args.nextInt();
                    Arrow target = new Arrow(k7);
                    target.setPosition(l9 * 16 + 8, (j9 + 1) * 16);
                    target.setSprite(SpriteLoader.loadSprite("/role/renwubiaoshi.sprite", "/role/renwubiaoshi.png"));
                    target.setAction(k8);
                    addTarget(target);
                }
                else if (s1.equals("delTarget"))
                {
                    int l7 = args.nextInt();

                    for (int l8 = 0; l8 < targetList.size(); l8++)
                    {
                        if (((Arrow) targetList.elementAt(l8)).power != l7)
                            continue;

                        targetList.removeElementAt(l8);
                        return;
                    }
                }
                else if (s1.equals("setFocusToSite"))
                {
                    setMoveMode(3);
                    // Converts the wanted centre tile into the view's top-left tile, clamped so
                    // the view stays inside the map, and queues it. For a 240x320 screen with the
                    // view at 0,0 the centre tile is (7,10).
                    int i8 = (map.getViewX() + (GameView.screenWidth >> 1)) / 16;
                    int k9 = (map.getViewY() + (GameView.screenHeight >> 1)) / 16;
                    boolean flag3 = args.nextBool();
                    int j10 = args.nextInt();
                    int l10 = args.nextInt();

                    if (flag3)
                        ApiArgs.waitingFocus = true;

                    int j11 = l10 - i8;
                    int k12 = j10 - k9;
                    int l13 = map.getViewX() / 16 + j11;
                    int j15 = map.getViewY() / 16 + k12;

                    if (l13 < 0)
                        l13 = 0;
                    else if (l13 + map.getViewWidth() / 16 > map.getColumns())
                        l13 = map.getColumns() - map.getViewWidth() / 16;

                    if (j15 < 0)
                        j15 = 0;
                    else if (j15 + map.getViewHeight() / 16 > map.getRows())
                        j15 = map.getRows() - map.getViewHeight() / 16;

                    addPathPoint(l13, j15);
                }
                else if (s1.equals("setWindowPosition"))
                {
                    int k8 = args.nextInt();
                    scrollTo(args.nextInt(), k8);
                }
                else if (s1.equals("addBox"))
                {
                    boxImage = getImage("/role/box.png");
                    int j8 = args.nextInt();
                    int i10 = args.nextInt();
                    String s4 = args.nextString();
                    int k11 = args.nextInt();
                    BoxTrigger box = new BoxTrigger(k11);
                    box.setTile(i10, j8);
                    box.setPosition(i10 * 16 + 8, (j8 + 1) * 16);
                    box.setSprite(SpriteLoader.createSprite("/role/box.sprite", boxImage));
                    box.setScriptName((new StringBuffer()).append("").append(s4).toString());

                    if (BoxLabelStore.isBoxOpen(k11))
                        box.setAction(1);
                    else
                        box.setAction(0);

                    addBox(box);
                }
                else if (s1.equals("openBox"))
                {
                    int k9 = args.nextInt();
                    BoxLabelStore.openBox(k9);

                    for (int k10 = boxes.size() - 1; k10 >= 0; k10--)
                    {
                        BoxTrigger box1 = (BoxTrigger) boxes.elementAt(k10);

                        if (box1.getId() != k9)
                            continue;

                        box1.setAction(1);
                        return;
                    }

                    Log.write((new StringBuffer()).append("openBox :").append(k9).append("\u6ca1\u6709\u627e\u5230").toString());
                }
                else if (s1.equals("closeBox"))
                {
                    int l9 = args.nextInt();
                    BoxLabelStore.closeBox(l9);

                    for (int k11 = boxes.size() - 1; k11 >= 0; k11--)
                    {
                        BoxTrigger box2 = (BoxTrigger) boxes.elementAt(k11);

                        if (box2.getId() != l9)
                            continue;

                        box2.setAction(0);
                        return;
                    }

                    Log.write((new StringBuffer()).append("openBox :").append(l9).append("\u6ca1\u6709\u627e\u5230").toString());
                }
                else if (s1.equals("setMapView"))
                {
                    int l9 = args.nextInt();
                    int k10 = args.nextInt();
                    // Centres the view on tile (k10,l9). Only y is clamped to the bottom edge, and
                    // x is not clamped.
                    int i11 = 16 * k10 + 8 - GameView.screenWidth / 2;
                    int l11 = Math.min(16 * l9 + 8 - GameView.screenHeight / 2, map.getRows() * 16 - GameView.screenHeight);
                    map.setView(i11, l11);
                    StatsBlock.refresh(map);
                    setMoveMode(0);
                }
                else if (s1.equals("addNpc"))
                {
                    int l10 = args.nextInt();
                    int l12 = args.nextInt();
                    String s5 = args.nextString();
                    int j13 = args.nextInt();
                    // The calling script waits until the new NPC releases it through setCaller.
                    args.setRunning(false);
                    Effect actor6 = new Effect();
                    actor6.setIdentity(j13, 0);
                    actor6.setTile(l12, l10);
                    actor6.setPosition(l12 * 16 + 8, (l10 + 1) * 16);
                    actor6.setCaller(args);
                    actor6.setScript(SpriteLoader.loadScript((new StringBuffer()).append("").append(s5).toString(), actor6));
                    actor6.runScript("main");
                }
                else if (s1.equals("addEnemy"))
                {
                    int k10 = args.nextInt();
                    int j12 = args.nextInt();
                    String s6 = args.nextString();
                    int k13 = args.nextInt();
                    EnemyNpc enemy = new EnemyNpc();
                    enemy.setNpcId(k13);
                    enemy.setTile(j12, k10);
                    enemy.setHomeTile(j12, k10);
                    enemy.setPosition(j12 * 16 + 8, (k10 + 1) * 16);
                    enemy.setListener(SpriteLoader.loadScript((new StringBuffer()).append("").append(s6).toString(), enemy));
                    enemy.sendEvent("main");
                }
                else if (s1.equals("delEnemy"))
                {
                    int i11 = args.nextInt();
                    int l12 = enemyList.size();

                    for (int i13 = 0; i13 < l12; i13++)
                    {
                        if (((EnemyNpc) enemyList.elementAt(i13)).getId() != i11)
                            continue;

                        enemyList.removeElementAt(i13);
                        refreshNpcArray();
                        return;
                    }
                }
                else if (s1.equals("getBoxId"))
                    args.returnInt(boxId);
                else if (s1.equals("setViewToNpc"))
                {
                    boolean flag4 = args.nextBool();
                    boolean flag5 = false;
                    int i12 = args.nextInt();
                    Effect actor7;

                    if (i12 == -1)
                    {
                        int j13 = args.nextInt();
                        int i14 = args.nextInt();
                        actor7 = new Effect();
                        actor7.setTile(i14, j13);
                        actor7.setPosition(i14 * 16 + 8, (j13 + 1) * 16);
                        flag5 = true;
                    }
                    else
                    {
                        actor7 = findNpcById(i12);

                        if (actor7 == null)
                        {
                            Log.write((new StringBuffer()).append("setViewToNpc id \u9519\u8bef\uff1a").append(i12).toString());
                            return;
                        }

                        flag5 = false;
                    }

                    setFollowTarget(actor7, flag5);
                    setMoveMode(2);

                    if (flag4)
                    {
                        viewCallback = args;
                        viewCallback.setRunning(false);
                    }
                    else
                    {
                        viewCallback = null;
                    }
                }
                else if (s1.equals("setViewToActor"))
                {
                    int j11 = args.nextInt();
                    setMoveMode(1);
                    viewNpcIndex = j11;
                }
                else if (s1.equals("setViewToPlayer"))
                {
                    boolean flag6 = args.nextBool();
                    setMoveMode(1);
                    viewNpcIndex = 0;

                    if (flag6)
                    {
                        viewCallback = args;
                        viewCallback.setRunning(false);
                    }
                    else
                    {
                        viewCallback = null;
                    }
                }
                else if (s1.equals("setActorAction"))
                {
                    int k11 = args.nextInt();

                    if (k11 >= 0 && k11 < teamSlots.length)
                    {
                        int j14 = teamSlots[k11][1];

                        if (teamSlots[k11][0] == 0)
                            tanks[j14].handleApi(args, "setAction");
                        else if (teamSlots[k11][0] == 1)
                            soldiers[j14].handleApi(args, "setAction");
                    }
                    else
                    {
                        Log.write((new StringBuffer()).append("setActorAction index1 :").append(k11).toString());
                        Log.write((new StringBuffer()).append("setActorAction wrong:").append(k11).toString());
                    }
                }
                else if (s1.equals("setNpcAction"))
                {
                    int l11 = args.nextInt();
                    Effect actor9 = findNpcById(l11);

                    if (actor9 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpc id :").append(l11).toString());
                        Log.write((new StringBuffer()).append("setNpcAction wrong:").append(l11).toString());
                        return;
                    }

                    actor9.handleApi(args, "setAction");
                }
                else if (s1.equals("setNpcRoute"))
                {
                    int i12 = args.nextInt();
                    Effect actor10 = findNpcById(i12);

                    if (actor10 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcRoute wrong:").append(i12).toString());
                        return;
                    }

                    actor10.handleApi(args, "setRoute");
                }
                else if (s1.equals("setControl"))
                {
                    if (!args.nextBool())
                    {
                        controlEnabled = false;
                    }
                    else
                    {
                        controlEnabled = true;
                        setMode(1);
                        moveMode = 1;
                        viewNpcIndex = 0;
                    }
                }
                else if (s1.equals("loadMap"))
                {
                    currentMapName = args.nextString();

                    // With flat resource paths, a leading "/map" is removed from the name.
                    if (Settings.flatPaths)
                        if (currentMapName.startsWith("/map"))
                            currentMapName = currentMapName.substring(4, currentMapName.length());

                    // Drops the old map's objects before loading, then moves the whole team onto
                    // the new map name. The map stays hidden until setMapShow.
                    clearMap();
                    loadMapFile((new StringBuffer()).append("").append(currentMapName).toString());

                    if (teamSlots != null)
                    {
                        int i13 = teamSlots.length;

                        for (int l13 = 0; l13 < i13; l13++)
                        {
                            int k14 = teamSlots[l13][0];
                            int i16 = teamSlots[l13][1];

                            switch (k14)
                            {
                                case 0:
                                    tanks[i16].mapName = map.name;
                                    break;

                                case 1:
                                    soldiers[i16].mapName = map.name;
                                    break;
                            }
                        }
                    }

                    visible = false;
                }
                else if (s1.equals("setMapShow"))
                {
                    visible = true;
                    active = true;
                }
                else if (s1.equals("setNpcTo"))
                {
                    int i13 = args.nextInt();
                    int l14 = args.nextInt();
                    placeNpcAt(args.nextInt(), l14, i13);
                }
                else if (s1.equals("setActorTo"))
                {
                    int j13 = args.nextInt();
                    int i15 = args.nextInt();
                    int i17 = args.nextInt();

                    if (i17 >= teamSlots.length)
                        return;

                    switch (teamSlots[i17][0])
                    {
                        case 0:
                            tanks[teamSlots[i17][1]].placeAt(i15, j13);
                            break;

                        case 1:
                            soldiers[teamSlots[i17][1]].placeAt(i15, j13);
                            break;
                    }
                }
                else if (s1.equals("setPlayerTo"))
                {
                    int j13 = args.nextInt();
                    placeActor(null, args.nextInt(), j13);
                }
                else if (s1.equals("setRoleTo"))
                {
                    int k13 = args.nextInt();
                    int k15 = args.nextInt();
                    int j17 = args.nextInt();
                    int l18 = args.nextInt();
                    syncActorPos(l18, j17, k15, k13);
                }
                else if (s1.equals("setPlayerAction"))
                {
                    int i14 = args.nextInt();
                    player.setAction(i14);
                }
                else if (s1.equals("toFly"))
                    toFly();
                else if (s1.equals("toLand"))
                    toLand();
                else if (s1.equals("setActorRoute"))
                {
                    int l14 = args.nextInt();
                    boolean flag7 = args.nextBool();
                    String s7 = args.nextString();

                    if (l14 >= 0 && l14 < teamSlots.length)
                    {
                        int i15 = l14;

                        if (teamSlots[i15][0] == 0)
                            tanks[teamSlots[i15][1]].setRoute(flag7, s7, args);
                        else if (teamSlots[i15][0] == 1)
                        {
                            // The leader walks at half the team speed during a scripted route.
                            if (l14 == 0)
                                player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

                            soldiers[teamSlots[i15][1]].setRoute(flag7, s7, args);
                        }
                    }
                    else
                    {
                        Log.write((new StringBuffer()).append("setActorAction index1 :").append(l14).toString());
                        Log.write((new StringBuffer()).append("setActorAction wrong:").append(l14).toString());
                    }
                }
                else if (s1.equals("setTKRoute"))
                {
                    int i15 = args.nextInt();
                    boolean flag8 = args.nextBool();
                    String s8 = args.nextString();
                    tanks[Actor.tankIndex(i15)].setRoute(flag8, s8, args);
                }
                else if (s1.equals("setPlayerRoute"))
                    player.handleApi(args, "setRoute");
                else if (s1.equals("moveTeamTo"))
                {
                    player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);
                    int j15 = args.nextInt();
                    boolean flag9 = args.nextBool();
                    int k16 = args.nextInt();
                    int i18 = args.nextInt();
                    int i19 = player.getTileX() - i18;
                    int j19 = player.getTileY() - k16;
                    String s10 = "";
                    // Builds a route string from the player's offset: L or R with the x distance,
                    // then U or D with the y distance. For example an offset of (-3,2) gives
                    // "R3U2".
                    String s11 = i19 != 0 ? i19 <= 0 ? "R" : "L" : "";
                    s10 = j19 != 0 ? j19 <= 0 ? "D" : "U" : "";
                    String s12;

                    if (i19 != 0 && j19 != 0)
                        s12 = (new StringBuffer()).append(s11).append(Math.abs(i19)).append(s10).append(Math.abs(j19)).toString();
                    else if (i19 != 0)
                        s12 = (new StringBuffer()).append(s11).append(Math.abs(i19)).toString();
                    else
                        s12 = (new StringBuffer()).append(s10).append(Math.abs(j19)).toString();

                    // The != "" test compares references, so an empty string built by StringBuffer
                    // still passes it.
                    if (s12 != null && s12 != "")
                        routeTeam(flag9, s12, j15, args);
                }
                else if (s1.equals("setTeamRouteBy"))
                {
                    int k15 = args.nextInt();
                    routeTeam(args.nextBool(), args.nextString(), k15, args);
                }
                else if (s1.equals("setTeamRoute"))
                    routeTeam(args.nextBool(), args.nextString(), -1, args);
                else if (s1.equals("setNpcLook"))
                {
                    int l15 = args.nextInt();
                    int k18 = args.nextInt();
                    Effect actor11 = findNpcById(k18);

                    if (actor11 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcLook id wrong:").append(k18).toString());
                        return;
                    }

                    effectsDirty = true;
                    actor11.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                    actor11.setLookType(l15);
                }
                else if (s1.equals("closeNpcLook"))
                {
                    int i16 = args.nextInt();
                    Effect actor12 = findNpcById(i16);

                    if (actor12 == null)
                    {
                        Log.write((new StringBuffer()).append("closeNpcLook id wrong:").append(i16).toString());
                        return;
                    }

                    actor12.setLook((Sprite) null);
                }
                else if (s1.equals("setPlayerLook"))
                {
                    int i16 = args.nextInt();

                    if (player != null)
                    {
                        player.setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                        player.setLookType(i16);
                    }
                }
                else if (s1.equals("setActorLook"))
                {
                    int l16 = args.nextInt();
                    int j18 = args.nextInt();
                    int l19 = teamSlots[j18][1];

                    if (l19 >= 0 && l19 < (teamSlots[j18][0] == 0 ? tanks.length : soldiers.length))
                    {
                        if (teamSlots[j18][0] == 0)
                        {
                            tanks[l19].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                            tanks[l19].setLookType(l16);
                        }
                        else if (teamSlots[j18][0] == 1)
                        {
                            soldiers[l19].setLook(SpriteLoader.loadSprite("/role/look.sprite", "/role/look.png"));
                            soldiers[l19].setLookType(l16);
                        }
                    }
                }
                else if (s1.equals("closePlayerLook"))
                {
                    if (player != null)
                        player.setLook((Sprite) null);
                }
                else if (s1.equals("closeActorLook"))
                {
                    int k16 = args.nextInt();
                    int k18 = teamSlots[k16][1];

                    if (k18 >= 0 && k18 < (teamSlots[k16][0] == 0 ? tanks.length : soldiers.length))
                        if (teamSlots[k16][0] == 0)
                            tanks[k18].setLook((Sprite) null);
                        else if (teamSlots[k16][0] == 1)
                            soldiers[k18].setLook((Sprite) null);
                }
                else if (s1.equals("addScriptTile"))
                {
                    int l16 = args.nextInt();
                    int l18 = args.nextInt();
                    String s13 = args.nextString();
                    addScriptTile(new ScriptTile((new StringBuffer()).append("").append(s13).toString(), l18, l16));
                }
                else if (s1.equals("delectScriptTile"))
                {
                    String s14 = args.nextString();
                    removeScriptTile((new StringBuffer()).append("").append(s14).toString());
                }
                else if (s1.equals("hideEnemy"))
                    hideEnemies();
                else if (s1.equals("showEnemy"))
                    refreshNpcArray();
                else if (s1.equals("moveNpcTo"))
                {
                    int i17 = args.nextInt();
                    Effect actor13 = findNpcById(i17);

                    if (actor13 == null)
                    {
                        Log.write((new StringBuffer()).append("moveNpcTo id wrong:").append(i17).toString());
                        return;
                    }

                    actor13.handleApi(args, "moveTo");
                }
                else if (s1.equals("movePlayerTo"))
                {
                    player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);
                    player.handleApi(args, "moveTo");
                }
                else if (s1.equals("moveActorTo"))
                {
                    int j17 = args.nextInt();
                    boolean flag10 = args.nextBool();
                    int j16 = args.nextInt();
                    int k17 = args.nextInt();
                    int l17 = args.nextInt();

                    // The leader moves at half speed for scripted moves.
                    if (l17 == 0)
                        player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

                    if (teamSlots[l17][0] == 0)
                        tanks[teamSlots[l17][1]].moveTo(k17, j16, flag10, j17, args);
                    else if (teamSlots[l17][0] == 1)
                        soldiers[teamSlots[l17][1]].moveTo(k17, j16, flag10, j17, args);
                }
                else if (s1.equals("setActorDispose"))
                {
                    int l17 = args.nextInt();
                    // Moves a leader member by an offset, then two other members relative to the
                    // leader's destination. Only the first of those two passes true as the wait
                    // flag.
                    int j18 = args.nextInt();
                    int i19 = args.nextInt();
                    int k19 = args.nextInt();
                    int l20 = args.nextInt();
                    int j22 = args.nextInt();
                    int l22 = args.nextInt();
                    int i23 = args.nextInt();
                    int j23 = args.nextInt();
                    int k23 = args.nextInt();
                    int j24 = args.nextInt();
                    int k25 = args.nextInt();
                    int l25 = teamSlots[k25][1];
                    int k24 = 0;
                    int l24 = 0;

                    if (teamSlots[k25][0] == 0)
                    {
                        k24 = tanks[l25].getTileX() + j23;
                        l24 = tanks[l25].getTileY() + i23;
                        tanks[l25].moveTo(k24, l24, false, i19, args);
                    }
                    else if (teamSlots[k25][0] == 1)
                    {
                        k24 = soldiers[l25].getTileX() + j23;
                        l24 = soldiers[l25].getTileY() + i23;
                        soldiers[l25].moveTo(k24, l24, false, i19, args);
                    }

                    boolean flag12 = true;

                    if (k23 >= 0 && k23 < teamSlots.length)
                    {
                        int j25 = k24 + l20;
                        int i26 = l24 + k19;
                        int k26 = teamSlots[k23][1];

                        if (teamSlots[k23][0] == 0)
                            tanks[k26].moveTo(j25, i26, flag12, l17, args);
                        else if (teamSlots[k23][0] == 1)
                            soldiers[k26].moveTo(j25, i26, flag12, l17, args);

                        flag12 = false;
                    }

                    if (j24 >= 0 && j24 < teamSlots.length)
                    {
                        int k27 = k24 + l22;
                        int j26 = l24 + j22;
                        int l26 = teamSlots[j24][1];

                        if (teamSlots[j24][0] == 0)
                            tanks[l26].moveTo(k27, j26, flag12, j18, args);
                        else if (teamSlots[j24][0] == 1)
                            soldiers[l26].moveTo(k27, j26, flag12, j18, args);
                    }
                }
                else if (s1.equals("setNpcSpeed"))
                {
                    int k17 = args.nextInt();
                    Effect actor14 = findNpcById(k17);

                    if (actor14 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcSpeed id wrong:").append(k17).toString());
                        return;
                    }

                    actor14.handleApi(args, "setSpeed");
                }
                else if (s1.equals("setNpcMove"))
                {
                    int l17 = args.nextInt();
                    Effect actor15 = findNpcById(l17);

                    if (actor15 == null)
                    {
                        Log.write((new StringBuffer()).append("setNpcSpeed id wrong:").append(l17).toString());
                        return;
                    }

                    actor15.handleApi(args, "setMove");
                }
                else if (s1.equals("setPlayerSpeed"))
                {
                    // Arguments come in y then x order. The new speed is applied to all followers
                    // and the player.
                    int k17 = args.nextInt();
                    playerSpeedX = args.nextInt();
                    playerSpeedY = k17;
                    int i18 = 0;
                    int i19 = 0;
                    i18 = 1;

                    while (teamSlots != null && i18 < teamSlots.length)
                    {
                        int j19 = teamSlots[i18][0];
                        int k20 = teamSlots[i18][1];

                        switch (j19)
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
                else if (s1.equals("setCameraSpeed"))
                {
                    int j18 = args.nextInt();
                    cameraSpeedX = args.nextInt();
                    cameraSpeedY = j18;
                }
                else if (s1.equals("onTeam"))
                    linkTeam();
                else if (s1.equals("stopOnTeam"))
                {
                    stopOnTeam = args.nextBool();
                }
                else if (s1.equals("clearMemory"))
                {
                    BeginMidlet.clearScriptCache(args);
                    clearAll();
                    // Fixed console marker line printed after clearing memory.
                    System.out.println("11111111111");
                    GameView.memoryCleared = true;
                }
                else if (s1.equals("isHasSpace"))
                {
                    int l18 = args.nextInt();
                    boolean flag14 = Avatar.hasSpace(l18);
                    args.returnBool(flag14);
                }
                else if (s1.equals("enterShop"))
                {
                    int j20 = args.nextInt();
                    int k22 = args.nextInt();
                    int i24 = args.nextInt();
                    BeginMidlet.missionScreen.open(i24, k22, j20);
                }
                else if (s1.equals("saleGoods"))
                {
                    BeginMidlet.missionScreen.open(-100, 0, 0);
                }
                else if (s1.equals("setHurtRegion"))
                {
                    // The region is read as damage, bottom, right, top, left. Steps into it cost
                    // party members the damage while hurtArmed is set.
                    hurtDamage = args.nextInt();
                    hurtBottom = args.nextInt();
                    hurtRight = args.nextInt();
                    hurtTop = args.nextInt();
                    hurtLeft = args.nextInt();
                    hurtActive = true;
                }
                else if (s1.equals("setBlast"))
                {
                    int j21 = args.nextInt();
                    int i25 = args.nextInt();
                    int l25 = args.nextInt();
                    String s15 = args.nextString();
                    String s16 = args.nextString();
                    Arrow blast = new Arrow();
                    blast.setSprite(SpriteLoader.createSprite(s16, BeginMidlet.mapScreen.getImage(s15)));
                    blast.setTile(l25, i25);
                    blast.setPosition(l25 * 16 + 8, (i25 + 1) * 16);
                    blast.playTime = j21;
                    hasBlast = true;
                    blasts.addElement(blast);
                }
                else if (s1.equals("isEquipment"))
                {
                    boolean flag15 = args.nextBool();
                    String s17 = args.nextString();
                    int j23 = args.nextInt();
                    s17 = s17.trim();

                    if (flag15)
                    {
                        if (tanks != null)
                        {
                            // Searches members by db id and equipment name, after trimming both.
                            // Tanks are searched when the flag is true, soldiers otherwise.
                            for (int l27 = 0; l27 < tanks.length; l27++)
                            {
                                if (tanks[l27].typeId != j23)
                                    continue;

                                BattleEffect equipment[] = tanks[l27].getWeapons();

                                for (int k24 = 0; k24 < equipment.length; k24++)
                                    if (equipment[k24] != null && equipment[k24].name.trim().equals(s17))
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                            }
                        }
                    }
                    else if (soldiers != null)
                        for (int i28 = 0; i28 < soldiers.length; i28++)
                            if (soldiers[i28].typeId == j23)
                            {
                                BattleEffect equipment1[] = soldiers[i28].getWeapons();

                                for (int i25 = 0; i25 < equipment1.length; i25++)
                                    if (equipment1[i25] != null && equipment1[i25].name.trim().equals(s17))
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                            }

                    args.returnBool(false);
                }
                else if (s1.equals("getEquipmentLv"))
                {
                    boolean flag16 = args.nextBool();
                    String s18 = args.nextString();
                    int k23 = args.nextInt();
                    s18 = s18.trim();

                    if (flag16)
                    {
                        if (tanks != null)
                        {
                            for (int j28 = 0; j28 < tanks.length; j28++)
                            {
                                if (tanks[j28].typeId != k23)
                                    continue;

                                BattleEffect equipment2[] = tanks[j28].getWeapons();

                                for (int j25 = 0; j25 < equipment2.length; j25++)
                                {
                                    if(equipment2[j25] == null)
                                        continue;

                                    if(!equipment2[j25].name.trim().equals(s18))
                                        continue;

                                    args.returnInt(equipment2[j25].level);
                                    return;
                                }
                            }
                        }
                    }
                    else if (soldiers != null)
                        for (int k28 = 0; k28 < soldiers.length; k28++)
                            if (soldiers[k28].typeId == k23)
                            {
                                BattleEffect equipment3[] = soldiers[k28].getWeapons();

                                for (int k25 = 0; k25 < equipment3.length; k25++)
                                {
                                    if (equipment3[k25] != null)
                                    {
                                        if (!equipment3[k25].name.trim().equals(s18))
                                            continue;

                                        args.returnInt(equipment3[k25].level);
                                        return;
                                    }
                                }
                            }

                    // No match returns a bool from a function that otherwise returns an int.
                    args.returnBool(false);
                }
                else if(s1.equals("isHaveEquip"))
                {
                    boolean flag17 = args.nextBool();
                    int l23 = args.nextInt();
                    int l28;

                    if (flag17)
                    {
                        if (tanks != null)
                            for (l28 = 0; l28 < tanks.length; l28++)
                            {
                                BattleEffect equipment4[] = tanks[l28].getWeapons();

                                switch (l23)
                                {
                                    default:
                                        break;

                                    case 8:
                                        if (equipment4[3] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 7:
                                        if (equipment4[2] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 6:
                                        if (equipment4[1] != null)
                                        {
                                            args.returnBool(true);
                                            return;
                                        }
                                        break;

                                    case 5:
                                        if (equipment4[0] != null)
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
                            BattleEffect equipment5[] = soldiers[i29].getWeapons();

                            switch (l23)
                            {
                                case 1:
                                    if (equipment5[0] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;

                                default:
                                    break;

                                case 3:
                                    if (equipment5[1] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;

                                case 4:
                                    if (equipment5[2] != null)
                                    {
                                        args.returnBool(true);
                                        return;
                                    }
                                    break;
                            }
                        }

                    args.returnBool(false);
                }
                else if (s1.equals("getPlaneEnterX"))
                {
                    args.returnInt(map.getViewX() / 16 + GameView.screenWidth / 16 + 1);
                }
                else if (s1.equals("getPlaneEnterXStr"))
                {
                    int l24 = args.nextInt();
                    int l26 = player.getTileX();
                    int j27 = 0;
                    String s19 = "";
                    int l29 = 0;
                    int j30 = 0;
                    int i31 = 0;

                    // Builds an x route in 9-tile chunks, because route segments use a single
                    // digit. 20 tiles gives "L9L9L2". Mode 0 measures from past the right screen
                    // edge and anything else from the left edge.
                    if (l24 == 0)
                        j27 = map.getViewX() / 16 + GameView.screenWidth / 16 + 1 - l26;
                    else
                        j27 = l26 - map.getViewX() / 16;

                    for (l29 = j27 / 9; i31 < l29; i31++)
                        s19 = (new StringBuffer()).append(s19).append("L9").toString();

                    j30 = j27 % 9;
                    s19 = (new StringBuffer()).append(s19).append("L").append(j30).toString();
                    args.returnString(s19);
                }
                else if (s1.equals("getPlaneEnterY"))
                {
                    args.returnInt(map.getViewY() / 16 + GameView.screenHeight / 16 + 1);
                }
                else if (s1.equals("getPlaneEnterYStr"))
                {
                    int i25 = args.nextInt();
                    int i27 = player.getTileY();
                    int k27 = 0;
                    String s21 = "";
                    int k30 = 0;
                    int l30 = 0;
                    int j31 = 0;

                    if (i25 == 0)
                        k27 = map.getViewY() / 16 + GameView.screenHeight / 16 + 1 - i27;
                    else
                        k27 = i27 - map.getViewY() / 16;

                    for (k30 = k27 / 9; j31 < k30; j31++)
                        s21 = (new StringBuffer()).append(s21).append("U9").toString();

                    l30 = k27 % 9;
                    s21 = (new StringBuffer()).append(s21).append("U").append(l30).toString();
                    args.returnString(s21);
                }
                else if (s1.equals("hideAllActor"))
                {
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
                else if (s1.equals("getIsMove"))
                {
                    int i25 = args.nextInt();
                    int k28 = args.nextInt();

                    for (int j29 = 0; j29 < effects.size(); j29++)
                    {
                        Effect actor16 = (Effect) effects.elementAt(j29);

                        if (actor16.typeId != k28 || actor16.category != 0)
                            continue;

                        actor16.setAction(i25);
                        actor16.finishing = true;
                        actor16.sceneListener = args;
                    }

                    args.setRunning(false);
                }
                else if (s1.equals("cutTow"))
                {
                    cutTow();
                }
                else if (s1.equals("upDateShield"))
                {
                    upDateShield();
                }
                else if (s1.equals("alterShield"))
                {
                    shieldOn = args.nextBool();

                    if (!shieldOn)
                        refreshShield();

                    return;
                }
                else if (s1.equals("getMoveTKCost"))
                {
                    int j26 = 0;

                    for (int k29 = 0; k29 < tanks.length; k29++)
                        if (!tanks[k29].following)
                            j26++;

                    // Fee of 200 per tank that is not in the team.
                    args.returnInt(j26 * 200);
                }
                else if (s1.equals("touchEnemy"))
                {
                    encounterEnabled = args.nextBool();
                }
                else if (s1.equals("isHaveGoods"))
                {
                    // True if the bag holds any item or equipment, or any team member has
                    // equipment. Nothing is returned when the item array is null.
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
                            BattleEffect equipment6[] = null;

                            if (teamSlots[i30][0] == 0)
                                avatar = tanks[teamSlots[i30][1]];
                            else
                                avatar = soldiers[teamSlots[i30][1]];

                            equipment6 = avatar.getWeapons();

                            for (int l31 = 0; equipment6 != null && l31 < equipment6.length; l31++)
                                if (equipment6[l31] != null)
                                {
                                    args.returnBool(true);
                                    return;
                                }

                        }

                        args.returnBool(false);
                    }
                }
                else if (s1.equals("isMaxLv"))
                {
                    args.returnBool(isMaxLv());
                }
                else if (s1.equals("updateLv"))
                {
                    short level = (short) args.nextInt();
                    updateLevel(level);
                    return;
                }
                else if (s1.equals("clearBgBuff"))
                {
                    ScreenWipe.releaseOverlay();
                }
                else if (s1.equals("createBgBuff"))
                {
                    ScreenWipe.releaseOverlay();
                    ScreenWipe.initOverlay();
                }
            }
        }
    }

    /**
     * Linear search for a db id; it logs and returns -1 when missing.
     */
    private int indexOf(int i1, int ai1[])
    {
        for (int j1 = 0; j1 < ai1.length; j1++)
        {
            if (i1 == ai1[j1])
                return j1;
        }

        System.out.println((new StringBuffer()).append("\u6ca1\u6709\u627e\u5230\u8be5dbid=").append(i1).toString());
        return -1;
    }

    /**
     * Applies the hurt damage when an armed move targets a tile inside the inclusive region. A
     * region with right and bottom both 0 counts as unset.
     */
    public static void checkHurtRegion(int i1, int j1)
    {
        if (i1 < 0 || i1 >= map.getColumns() || j1 < 0 || j1 >= map.getRows())
            return;

        if (hurtRight != 0 || hurtBottom != 0)
            if (hurtArmed && hurtActive)
            {
                if (i1 < hurtLeft || i1 > hurtRight || j1 < hurtTop || j1 > hurtBottom)
                    return;
                else
                    applyHurt(-hurtDamage);

                return;
            }
    }

    /**
     * Adds i1 to armor or hp, clamped to 0..max, for every member except slot 0.
     */
    public static void applyHurt(int i1)
    {
        for (int j1 = 1; teamSlots != null && j1 < teamSlots.length; j1++)
        {
            int k1 = teamSlots[j1][1];

            switch (teamSlots[j1][0])
            {
                case 0:
                    tanks[k1].health = tanks[k1].health + i1;

                    if (tanks[k1].health > tanks[k1].maxHealth)
                        tanks[k1].health = tanks[k1].maxHealth;

                    if (tanks[k1].health < 0)
                        tanks[k1].health = 0;

                    break;

                case 1:
                    soldiers[k1].hp = soldiers[k1].hp + i1;

                    if (soldiers[k1].hp > soldiers[k1].maxHp)
                        soldiers[k1].hp = soldiers[k1].maxHp;

                    if (soldiers[k1].hp < 0)
                        soldiers[k1].hp = 0;

                    break;
            }
        }
    }

    /**
     * Rebuilds the draw array with the enemy count forced to 0, so enemies vanish without being
     * removed. Soldiers come before tanks in this layout.
     */
    public void hideEnemies()
    {
        int i1 = 0;
        int i2 = 0;
        int j2 = effects.size();
        int k2 = boxes.size();
        int k1 = 0;
        int l2 = 0;
        int i3 = 0;

        if (soldiers != null)
            l2 = soldiers.length;

        if (tanks != null)
            i3 = tanks.length;

        actors = new Actor2[i1 + j2 + k2 + k1 + l2 + i3];

        for (i2 = 0; i2 < j2; i2++)
            actors[i2 + i1] = (Actor2) effects.elementAt(i2);

        for (i2 = 0; i2 < k2; i2++)
            actors[i2 + i1 + j2] = (Actor2) boxes.elementAt(i2);

        for (i2 = 0; i2 < k1; i2++)
            actors[i2 + i1 + j2 + k2] = (Actor2) enemyList.elementAt(i2);

        for (i2 = 0; i2 < l2; i2++)
            actors[i2 + i1 + j2 + k2 + k1] = soldiers[i2];

        for (i2 = 0; i2 < i3; i2++)
            actors[i2 + i1 + j2 + k2 + k1 + l2] = tanks[i2];

    }

    /**
     * Sort comparator for the draw list: key 0 orders by y, and the flag reverses the order. Equal
     * y returns 0.
     */
    public int evaluate(Object obj, Object obj1, int i1, boolean flag)
    {
        if (i1 == 0)
        {
            Actor2 first = (Actor2) obj;
            Actor2 second = (Actor2) obj1;
            second.getY();

            if (first.getY() < second.getY())
            {
                if (flag)
                    return 1;
                else
                    return -1;
            }

            if (first.getY() > second.getY())
            {
                if (flag)
                    return -1;
                else
                    return 1;
            }
        }

        return 0;
    }

    /**
     * Drops everything owned by the current map: caches, NPCs, markers, boxes, enemies and script
     * tiles. The party arrays are kept.
     */
    public static void clearMap()
    {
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

        hurtActive = false;
        activeScript = null;
        boxScript = null;
    }

    /**
     * Full teardown of the map and its objects. The party and the bag are left to clearTiles.
     */
    public static void clearAll()
    {
        mode = 0;

        if (map != null)
            map.release();

        map = null;
        actors = null;
        clearMap();
        followTarget = null;
        mapBackground = null;
        boxImage = null;
    }

    /**
     * Clears the party, its counts, the bag and the money.
     */
    public static void clearTiles()
    {
        if (teamSlots != null)
        {
            for (int i1 = 0; i1 < teamSlots.length; i1++)
                teamSlots[i1] = null;
        }

        teamSlots = (int[][])null;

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
        if (map != null)
            map.setView(cameraX, cameraY);

        controlEnabled = mapFlag;

        if (mapFlag)
        {
            setMode(1);
            moveMode = 1;
        }

        refreshNpcArray();
    }

    /**
     * Moves to load phase 1 once 20 frames have passed.
     */
    public void advanceCounter()
    {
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
            int j1 = teamSlots[i1][1];

            switch (teamSlots[i1][0])
            {
                case 0:
                    if (tanks[j1].getLockedIndex() != -1)
                        soldiers[tanks[j1].getLockedIndex()].hp = soldiers[tanks[j1].getLockedIndex()].maxHp;
                    break;

                case 1:
                    soldiers[j1].hp = soldiers[j1].maxHp;
                    break;
            }
        }
    }

    public void resumeTankSx(int i1)
    {
        BattleEffect equipment[] = null;
        int j1 = 0;

        for (j1 = 0; j1 < teamSlots.length; j1++)
        {
            int k1 = teamSlots[j1][1];

            switch (teamSlots[j1][0])
            {
                case 0:
                    equipment = tanks[teamSlots[j1][1]].getWeapons();

                    for (int l1 = 0; l1 < equipment.length; l1++)
                        if (equipment[l1] != null)
                            equipment[l1].setAttribute(i1);

                    break;
            }
        }
    }

    /**
     * Drops the team slot of member j1 of kind i1 (0 tank, 1 soldier), if it has one, and moves
     * the later members of that kind down by one, as their array loses member j1.
     */
    private void dropFromTeam(int i1, int j1)
    {
        for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
            if (teamSlots[k1][0] == i1 && teamSlots[k1][1] == j1)
            {
                removeTeamSlot(k1);
                break;
            }

        for (int k1 = 0; teamSlots != null && k1 < teamSlots.length; k1++)
            if (teamSlots[k1][0] == i1 && teamSlots[k1][1] > j1)
                teamSlots[k1][1]--;
    }

    /**
     * Releases the tank's script and resources and compacts the array. The tank's team slot is
     * dropped and the later tanks' team slots move down by one.
     */
    private void removeTank(int i1)
    {
        dropFromTeam(0, i1);

        Tank oldTanks[] = tanks;
        ScriptManager.unbind(tanks[i1].getScript());
        tanks[i1].dispose();
        tanks[i1] = null;

        if (tankCount > 0)
            tankCount--;

        if (oldTanks.length == 1)
        {
            tanks = null;
        }
        else
        {
            tanks = new Tank[oldTanks.length - 1];

            if (i1 == 0)
            {
                System.arraycopy(oldTanks, 1, tanks, 0, oldTanks.length - 1);
            }
            else if (i1 == oldTanks.length - 1)
            {
                System.arraycopy(oldTanks, 0, tanks, 0, oldTanks.length - 1);
            }
            else
            {
                System.arraycopy(oldTanks, 0, tanks, 0, i1);
                System.arraycopy(oldTanks, i1 + 1, tanks, i1, (oldTanks.length - i1) - 1);
            }
        }
    }

    /**
     * Compacts the soldier array. The soldier's team slot is dropped, a tank it drives is left
     * without a driver, and the later soldiers' team slots and tank drivers move down by one.
     */
    public void removeSoldier(int i1)
    {
        dropFromTeam(1, i1);

        for (int j1 = 0; tanks != null && j1 < tanks.length; j1++)
            if (tanks[j1].getLockedIndex() == i1)
                tanks[j1].setLockedIndex(-1);
            else if (tanks[j1].getLockedIndex() > i1)
                tanks[j1].setLockedIndex(tanks[j1].getLockedIndex() - 1);

        if (soldiers.length <= 1)
        {
            soldiers = null;
        }
        else
        {
            Soldier oldSoldiers[] = soldiers;
            soldiers = new Soldier[oldSoldiers.length - 1];

            if (i1 == 0)
            {
                System.arraycopy(oldSoldiers, 1, soldiers, 0, oldSoldiers.length - 1);

                if (teamSlots[0][0] == 1)
                    setPlayer(soldiers[teamSlots[0][1]]);
            }
            else if (i1 == oldSoldiers.length - 1)
            {
                System.arraycopy(oldSoldiers, 0, soldiers, 0, oldSoldiers.length - 1);
            }
            else
            {
                System.arraycopy(oldSoldiers, 0, soldiers, 0, i1);
                System.arraycopy(oldSoldiers, i1 + 1, soldiers, i1, (oldSoldiers.length - i1) - 1);

                if (teamSlots[0][0] == 1)
                    setPlayer(soldiers[teamSlots[0][1]]);
            }

            if (soldierCount > 0)
                soldierCount--;
        }
    }

    /**
     * Index in mapIds, or -1 if the name is not listed.
     */
    public int getMapId(String s1)
    {
        int i1 = -1;
        int j1 = mapIds.length;

        for (int k1 = 0; k1 < j1; k1++)
        {
            if (!s1.equals(mapIds[k1]))
                continue;

            i1 = k1;
            break;
        }

        return i1;
    }

    /**
     * Stacks each member onto the previous member's position and step, so the whole team starts at
     * the leader's spot.
     */
    public void linkTeamPositions()
    {
        if (teamSlots == null || teamSlots.length <= 1)
            return;

        int i1 = 0;
        int j1 = 0;
        int k1 = 0;

        for (k1 = 1; teamSlots != null && k1 < teamSlots.length; k1++)
        {
            i1 = teamSlots[k1][0];
            j1 = teamSlots[k1 - 1][0];
            int l1 = teamSlots[k1][1];
            int i2 = teamSlots[k1 - 1][1];
            Effect actor1;

            if (j1 == 0)
                actor1 = tanks[i2];
            else
                actor1 = soldiers[i2];

            switch (i1)
            {
                default:
                    break;

                case 0:
                    tanks[l1].setPosition(actor1.getX(), actor1.getY());
                    tanks[l1].setTile(actor1.getTileX(), actor1.getTileY());
                    tanks[l1].setTile(actor1.getTileX(), actor1.getTileY());
                    tanks[l1].stepX = actor1.stepX;
                    tanks[l1].stepY = actor1.stepY;
                    break;

                case 1:
                    soldiers[l1].setPosition(actor1.getX(), actor1.getY());
                    soldiers[l1].setTile(actor1.getTileX(), actor1.getTileY());
                    soldiers[l1].stepX = actor1.stepX;
                    soldiers[l1].stepY = actor1.stepY;
                    break;
            }
        }
    }

    /**
     * One-step route code from (i1,j1) toward (k1,l1), with x taking priority. Equal points give
     * "".
     */
    public final String stepCode(int i1, int j1, int k1, int l1)
    {
        int i2 = 0;
        int j2 = 0;
        i2 = k1 - i1;
        j2 = l1 - j1;

        if (i2 != 0)
        {
            if (i2 > 0)
                return "R1";
            else
                return "L1";
        }

        if (j2 != 0)
        {
            if (j2 > 0)
                return "D1";
            else
                return "U1";
        }
        else
        {
            return "";
        }
    }

    /**
     * Shortens a route by one step. The last character is taken as a single digit: "R3U2" becomes
     * "R3U1", and "R3U1" becomes "R3". A string shorter than 2 gives "".
     */
    public final String shrinkRoute(String s1)
    {
        System.out.println((new StringBuffer()).append(" oldS   ").append(s1).toString());
        StringBuffer stringbuffer = new StringBuffer(s1);
        int i1 = s1.length();
        int j1 = 0;

        if (i1 < 2)
            return "";

        j1 = Integer.valueOf(String.valueOf(stringbuffer.charAt(i1 - 1))).intValue();

        if (j1 > 1)
            return (new StringBuffer()).append(stringbuffer.deleteCharAt(stringbuffer.length() - 1)).append(String.valueOf(j1 - 1)).toString();

        if (s1.length() > 2)
        {
            stringbuffer.setLength(i1 - 2);
            return stringbuffer.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Gives each member the leader's route delayed by one step. The step toward the previous
     * member's tile is put in front and the last step is dropped, so members walk in single file.
     * Only the leader gets the script callback.
     */
    public void routeTeam(boolean flag, String s1, int i1, ApiArgs args)
    {
        String as[] = new String[teamSlots.length];
        as[0] = s1;
        int j1 = 0;
        int k1 = 0;
        int l1 = teamSlots.length;
        int i2 = 0;
        int j2 = 0;
        int k2 = 0;
        player.setSpeed(playerSpeedX / 2, playerSpeedY / 2);

        for (int l2 = 0; l2 < l1; l2++)
        {
            boolean flag1 = flag;

            if (teamSlots[l2][0] == 0)
            {
                i2 = tanks[teamSlots[l2][1]].getTileX();
                j2 = tanks[teamSlots[l2][1]].getTileY();

                if (l2 != 0)
                {
                    String s2 = "";

                    if (as[l2 - 1].length() > 2)
                        s2 = stepCode(i2, j2, j1, k1);

                    as[l2] = (new StringBuffer()).append(s2).append(shrinkRoute(as[l2 - 1])).toString();
                }

                if (as[l2] != null && as[l2] != "")
                {
                    tanks[teamSlots[l2][1]].setRoute(flag1, as[l2], l2 != 0 ? null : args);

                    if (i1 != -1)
                        tanks[teamSlots[l2][1]].routeMode = i1;

                    j1 = i2;
                    k1 = j2;
                }
            }
            else if (teamSlots[l2][0] == 1)
            {
                i2 = soldiers[teamSlots[l2][1]].getTileX();
                j2 = soldiers[teamSlots[l2][1]].getTileY();

                if (l2 != 0)
                {
                    k2 = as[l2 - 1].length();
                    String s3 = "";

                    if (as[l2 - 1].length() > 2)
                        s3 = stepCode(i2, j2, j1, k1);

                    as[l2] = (new StringBuffer()).append(s3).append(shrinkRoute(as[l2 - 1])).toString();
                    System.out.println((new StringBuffer()).append("11 =").append(k2 <= 2 ? "" : stepCode(i2, j2, j1, k1)).toString());
                }

                if (as[l2] != null && as[l2] != "")
                {
                    soldiers[teamSlots[l2][1]].setRoute(flag1, as[l2], l2 != 0 ? null : args);

                    if (i1 != -1)
                        soldiers[teamSlots[l2][1]].routeMode = i1;

                    j1 = i2;
                    k1 = j2;
                }
            }
        }
    }
    
    public void loadSparkSprite()
    {
        bzImage = SpriteLoader.loadImage(bzImage, "/role/bz.png");
        bzSprite = SpriteLoader.createSprite("/role/bz.sprite", bzImage);
    }

    /**
     * Returns true when any equipped item is below level 9, so it means "not all at max".
     */
    public boolean isMaxLv()
    {
        for (int i1 = 0; i1 < teamSlots.length; i1++)
            switch (teamSlots[i1][0])
            {
                case 0:
                    BattleEffect equipment[] = tanks[teamSlots[i1][1]].getWeapons();

                    for (int j1 = 0; j1 < equipment.length; j1++)
                        if (equipment[j1] != null && equipment[j1].level != 9)
                            return true;

                    int k1 = tanks[teamSlots[i1][1]].getLockedIndex();

                    if (k1 != -1)
                    {
                        BattleEffect equipment1[] = soldiers[k1].getWeapons();

                        for (int l1 = 0; l1 < equipment1.length; l1++)
                            if (equipment1[l1] != null && equipment1[l1].level != 9)
                                return true;
                    }

                    break;

                case 1:
                    BattleEffect equipment2[] = soldiers[teamSlots[i1][1]].getWeapons();

                    for (int i2 = 0; i2 < equipment2.length; i2++)
                        if (equipment2[i2] != null && equipment2[i2].level != 9)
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
                    applyLevel(tanks[teamSlots[i1][1]].getWeapons(), false, level, tanks[teamSlots[i1][1]]);
                    int j1 = tanks[teamSlots[i1][1]].getLockedIndex();

                    if (j1 != -1)
                        applyLevel(soldiers[j1].getWeapons(), true, level, soldiers[j1]);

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
    private void applyLevel(BattleEffect equipment[], boolean flag, short level, Avatar avatar)
    {
        for (int i1 = 0; equipment != null && i1 < equipment.length; i1++)
        {
            if (equipment[i1] == null || equipment[i1].level >= 9)
                continue;

            equipment[i1].setUpgrade(true, (short)(equipment[i1].level + level));
            BattleEffect item = new BattleEffect();
            equipment[i1].copyTo(item);
            equipment[i1].setUpgrade(false, level);
            Avatar.equip(item, false, flag, avatar, -1);
        }
    }

}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map unit that can walk tile by tile: an NPC with its own script (category 0), and the base of
 * the party units (Avatar). It keeps a target tile and pixel, a speed in thousandths of a pixel
 * per tick, a queue of tiles still to walk, and an optional "look" bubble drawn above it.
 * Routes are strings of steps, a letter and a count each: "R3U2" walks 3 tiles right, then 2 up
 * (L left, R right, U up, D down).
 *
 * Script API of its own script: getId (returns its id), addToMap (puts it on the map and lets the
 * script that created it go on), initKSpriteX(image path, sprite path), getTouchDir (the
 * direction the player faced when touching it), and setAction, setSpeed, setMove, setRoute,
 * moveTo with the arguments handleApi reads.
 */
public class Effect extends Actor2 implements ScriptCallback {

    /** Number of effects made so far. */
    public static int effectCount;
    /** Direction the player faced when it last touched an NPC. */
    public static int touchDirection;

    /** Id the scripts use for it: the NPC id, or the db id of a soldier or tank. */
    public int typeId;
    /** 0 NPC, 1 soldier, 2 tank. */
    public int category;
    public Sprite lookSprite;
    public int lookType;
    /** Tile step of the current move, -1, 0 or 1 on each axis. */
    public int stepX;
    public int stepY;
    /** Action taken when a route ends; -1 keeps the last one. */
    public int routeMode = -1;

    protected int targetX;
    protected int targetY;
    protected int targetTileX;
    protected int targetTileY;
    protected int speedX = 4000;
    protected int speedY = 4000;
    private Vector path = new Vector();
    private boolean routing;
    private ApiArgs routeCaller;
    private ApiArgs script;
    private ApiArgs caller;
    private boolean animating = true;
    private int frameDelay;
    private long nextFrameTime;

    public Effect() {
        // Every constructor call is counted, subclasses included.
        effectCount++;
    }

    public static void setTouchDirection(int direction) {
        touchDirection = direction;
    }

    public void setIdentity(int id, int category) {
        entityId = id;
        // typeId starts equal to the id; setDbId later changes only typeId.
        typeId = id;
        this.category = category;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setDbId(int id) {
        typeId = id;
    }

    /** Script that created it; addToMap lets it go on. */
    public void setCaller(ApiArgs caller) {
        this.caller = caller;
    }

    public void setScript(ApiArgs script) {
        this.script = script;
    }

    public ApiArgs getScript() {
        return script;
    }

    public void runScript(String entry) {
        if (script != null) {
            script.invoke(entry);
        }
    }

    /** Frames advance at most once every delay milliseconds (0: every tick), starting after first ms. */
    public void setTiming(int delay, int first) {
        frameDelay = delay;
        nextFrameTime = Drawing.now() + first;
    }

    public void setLook(Sprite look) {
        lookSprite = look;
    }

    public void setLookType(int type) {
        lookType = type;
        if (lookSprite != null) {
            lookSprite.setAction(type);
        }
    }

    public void drawLook(Graphics g, int x, int y) {
        // lookSprite must be set before this is called.
        lookSprite.drawAt(g, x, y);
        lookSprite.advance();
    }

    public void setSpeed(int x, int y) {
        speedX = x;
        speedY = y;
    }

    public int getSpeedX() {
        return speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    /** Shows sprite; its file name is kept for the save (Actor2.writeState). */
    public void setSprite(Sprite sprite) {
        super.setSprite(sprite);
        // spriteName is never null after this call; a missing sprite or name stores "".
        spriteName = sprite == null || sprite.getName() == null ? "" : sprite.getName();
    }

    /** Stands it on tile (x, y): its target becomes that tile too. */
    public void setTile(int x, int y) {
        super.setTile(x, y);
        targetTileX = x;
        targetTileY = y;
        // The target pixel is copied from the current pixel, so atTarget holds and no walk is left
        // pending.
        targetX = pixelX;
        targetY = pixelY;
    }

    public void setTargetTile(int x, int y) {
        // The step is only the sign of the difference on each axis, not its length.
        stepX = x > tileX ? 1 : x < tileX ? -1 : 0;
        stepY = y > tileY ? 1 : y < tileY ? -1 : 0;
        targetTileX = x;
        targetTileY = y;
        // A tile's anchor pixel is its horizontal centre and bottom edge: tile (2, 3) gives (40,
        // 64).
        targetX = x * 16 + 8;
        targetY = (y + 1) * 16;
    }

    public void setTargetPosition(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public int getTargetX() {
        return targetX;
    }

    public int getTargetY() {
        return targetY;
    }

    public int getTargetTileX() {
        return targetTileX;
    }

    public int getTargetTileY() {
        return targetTileY;
    }

    /** Snaps it onto tile (x, y), standing. */
    public void placeAt(int x, int y) {
        setTile(x, y);
        // With the same tile given twice, the step is 0 on both axes.
        setTargetTile(x, y);
        setPosition(x * 16 + 8, (y + 1) * 16);
    }

    /** Not yet on its target pixel, or tiles still queued (a follower at rest with a tile to go). */
    public boolean isMoving() {
        return !atTarget() || !path.isEmpty();
    }

    private boolean atTarget() {
        return pixelX == targetX && pixelY == targetY;
    }

    public void pushPath(int x, int y) {
        path.addElement(new int[] {x, y});
    }

    /** The next tile to walk to, or null when the queue is empty (which ends a route). */
    public int[] popPath() {
        if (path.isEmpty()) {
            // An empty queue ends the route here, which also wakes a script waiting on it.
            endRoute();
            return null;
        }
        int[] tile = (int[]) path.elementAt(0);
        path.removeElementAt(0);
        return tile;
    }

    public void clearPath() {
        path.removeAllElements();
    }

    /** Arrived or halted: walks on to the next queued tile, else stands facing the same way. */
    public void stop() {
        if (routing) {
            int[] next = popPath();
            if (next != null) {
                setTargetTile(next[0], next[1]);
                return;
            }
        }
        face(getFacingIndex());
    }

    private void face(int action) {
        if (sprite != null) {
            setAction(action);
        }
    }

    private void endRoute() {
        if (!routing) {
            return;
        }
        routing = false;
        // routeMode is not reset when a route ends, so it also applies to later routes until it is
        // changed.
        if (routeMode >= 0) {
            face(routeMode);
        }
        if (routeCaller != null) {
            // routeCaller is cleared before the script resumes, so that script is woken only once.
            ApiArgs waiting = routeCaller;
            routeCaller = null;
            waiting.setRunning(true);
        }
    }

    /**
     * Walks the route from the tile it is heading to. With wait, args (the calling script) is
     * paused until the route ends.
     */
    public void setRoute(boolean wait, String route, ApiArgs args) {
        clearPath();
        // Steps count from the tile being headed to, so a route set in the middle of a step starts
        // where that step ends.
        int x = targetTileX;
        int y = targetTileY;
        int i = 0;
        while (i < route.length()) {
            char dir = route.charAt(i++);
            int count = 0;
            // Counts may have several digits: "R12" is 12 tiles. A letter with no digits adds no
            // tiles. A letter other than L, R, U or D pushes the same tile count times.
            while (i < route.length() && route.charAt(i) >= '0' && route.charAt(i) <= '9') {
                count = count * 10 + route.charAt(i++) - '0';
            }
            for (int k = 0; k < count; k++) {
                x += dir == 'R' ? 1 : dir == 'L' ? -1 : 0;
                y += dir == 'D' ? 1 : dir == 'U' ? -1 : 0;
                pushPath(x, y);
            }
        }
        routing = true;
        routeCaller = null;
        if (wait && args != null) {
            routeCaller = args;
            args.setRunning(false);
        }
        // When it is standing still, nothing else would call stop, so the first tile is popped
        // here. An empty route ends at once and resumes a waiting caller.
        if (atTarget()) {
            stop();
        }
    }

    /** Walks to tile (x, y), x first; mode is the action taken on arrival (-1 keeps it). */
    public void moveTo(int x, int y, boolean wait, int mode, ApiArgs args) {
        int dx = x - targetTileX;
        int dy = y - targetTileY;
        // dx 3, dy -2 gives "R3U2": x first, then y.
        String route = (dx > 0 ? "R" + dx : dx < 0 ? "L" + -dx : "") + (dy > 0 ? "D" + dy : dy < 0 ? "U" + -dy : "");
        if (mode != -1) {
            routeMode = mode;
        }
        setRoute(wait, route, args);
    }

    /**
     * Sub-commands the map runs on it after reading their leading arguments: setAction(action),
     * setSpeed(y speed, x speed), setMove(animating), setRoute(wait, route),
     * moveTo(mode, wait, y, x).
     */
    public void handleApi(ApiArgs args, String name) {
        if (name.equals("setAction")) {
            setAction(args.nextInt());
        } else if (name.equals("setSpeed")) {
            // The script gives the y speed first; it is held while x is read.
            int y = args.nextInt();
            setSpeed(args.nextInt(), y);
        } else if (name.equals("setMove")) {
            animating = args.nextBool();
        } else if (name.equals("setRoute")) {
            boolean wait = args.nextBool();
            setRoute(wait, args.nextString(), args);
        } else if (name.equals("moveTo")) {
            int mode = args.nextInt();
            boolean wait = args.nextBool();
            int y = args.nextInt();
            // x is read last, after mode, wait and y.
            moveTo(args.nextInt(), y, wait, mode, args);
        }
    }

    public void callApi(ApiArgs args, String name) {
        if (name.equals("getId")) {
            args.returnInt(getId());
        } else if (name.equals("addToMap")) {
            // The creating script resumes only after this is on the map.
            MapScene.addEffect(this);
            if (caller != null) {
                caller.setRunning(true);
                caller = null;
            }
        } else if (name.equals("initKSpriteX")) {
            String image = args.nextString();
            setSprite(SpriteLoader.loadSprite(args.nextString(), image));
        } else if (name.equals("getTouchDir")) {
            args.returnInt(touchDirection);
        } else {
            handleApi(args, name);
        }
    }

    /**
     * Per tick: a scripted walk of an NPC or of the player moves it toward its target (the map
     * moves the other party units itself), then the sprite advances.
     */
    public void animate() {
        if (routing && (category == 0 || this == MapScene.player)) {
            walk();
        }
        // Walking goes on while animation is off; only the frames stop.
        if (!animating) {
            return;
        }
        if (frameDelay > 0) {
            long now = Drawing.now();
            if (now < nextFrameTime) {
                return;
            }
            // The next time counts from now rather than from the old deadline, so a late tick does
            // not produce a burst of frames.
            nextFrameTime = now + frameDelay;
        }
        super.animate();
    }

    private void walk() {
        int x = pixelX;
        int y = pixelY;
        // x is finished before y, so every step goes horizontally first.
        if (x != targetX) {
            // Speed is in thousandths of a pixel and only whole pixels move: 4000 moves 4 pixels
            // per tick, and under 1000 moves none. min and max stop exactly on the target.
            x = x < targetX ? Math.min(targetX, x + speedX / 1000) : Math.max(targetX, x - speedX / 1000);
            // Moving right takes action 7 and left 5. Below, down takes 4 and up 6.
            face(x < targetX ? 7 : 5);
        } else if (y != targetY) {
            y = y < targetY ? Math.min(targetY, y + speedY / 1000) : Math.max(targetY, y - speedY / 1000);
            face(y < targetY ? 4 : 6);
        }
        setPosition(x, y);
        if (atTarget()) {
            // On arrival, setTile makes the target this tile and pixel again, and then stop takes
            // the next queued tile.
            setTile(targetTileX, targetTileY);
            stop();
        }
    }
}

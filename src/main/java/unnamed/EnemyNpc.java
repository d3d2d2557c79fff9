/*
 * An enemy that runs a three-state machine each animate tick. JUDGING picks the next tile: it
 * chases the player when the player is within two tiles and not busy, and otherwise takes a random
 * step inside the 3x3 box around home. APPROACHING slides the pixel position toward that tile;
 * touching the player saves the map mode state, switches to WAITING and sends "touch" to the
 * script listener. WAITING hides the enemy for 200 ticks, then puts it back at home. The enemy
 * also answers script calls for its id, for adding itself to the map and for loading its sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EnemyNpc extends Actor2 implements ScriptCallback {

  private int npcId;
  private ApiArgs listener;
  private int state;
  /**
   * Speeds are in thousandths of a pixel per tick, and each step moves speed/1000 whole pixels:
   * 2000 moves 2 pixels and 4000 moves 4, while anything below 1000 moves nothing.
   */
  private int moveSpeedX = 2000;
  private int moveSpeedY = 2000;
  
	public int homeX;
	public int homeY;
	public int waitTimer;
  private int targetX;
  private int targetY;
  private int destTileX;
  private int destTileY;
  
  public EnemyNpc() {
  }
  
  public void setMoveSpeed(int speedX, int speedY) {
    this.moveSpeedX = speedX;
    this.moveSpeedY = speedY;
  }
  
  // 怪物的id
  public void setNpcId(int id) {
    npcId = id;
  }
  
  /**
   * Scripts and the map see npcId here, not the inherited entityId.
   */
  public int getId() {
    return npcId;
  }

  public void setTile(int x, int y) {
    super.setTile(x, y);
  }

  public void setHomeTile(int x, int y) {
    homeX = x;
    homeY = y;
  }
  
  public void animate() {
    super.animate();
    switch (state) {
    case JUDGING:
      think();
      break;
    case APPROACHING:
      approachTarget();
      break;
    case WAITING:
      waitAndReturn();
      break;
    }
  }
  
  public void think() {
    if (MapScene.mode == 0 || MapScene.player == null)
      return;

    // 判断玩家是否在附近
    if (Math.abs(tileX - MapScene.player.tileX) <= 2 &&
        Math.abs(tileY - MapScene.player.tileY) <= 2 && 
        MapScene.player.busy == 0) {
      // Each axis steps one tile toward the player, and the Y test runs last, so on a diagonal the
      // facing comes from Y. For example, with the player one tile right and one below, the enemy
      // moves diagonally and faces 4.
      int nextTileX = tileX;
      int nextTileY = tileY;
      int targetDir = getDirection();
      if (tileX < MapScene.player.tileX) {
        nextTileX++;
        targetDir = 7;
      } else if (tileX > MapScene.player.tileX) {
        nextTileX--;
        targetDir = 5;
      }
      if (tileY < MapScene.player.tileY) {
        nextTileY++;
        targetDir = 4;
      } else if (tileY > MapScene.player.tileY) {
        nextTileY--;
        targetDir = 6;
      }
      // Chasing checks only walkability, not the home box, so a chase can lead away from home.
      if (MapScene.isWalkable(nextTileX, nextTileY)) {
        setAction(targetDir);
        setMoveSpeed(4000, 4000);
        setDestTile(nextTileX, nextTileY);
        // The target is the tile's horizontal centre and bottom edge in map tile units; with
        // tileWidth 16, tile 3 gives x 56.
        setTarget(nextTileX * MapScene.map.tileWidth +
            MapScene.map.tileWidth / 2, 
            (nextTileY + 1) * MapScene.map.tileHeight);
        state = APPROACHING;
      }
    } else {
      // The directions 4 to 7 map to down, left, up and right; any other value is logged and
      // leaves the tile at (0,0) for the canMoveTo test.
      int randDir = Drawing.random(4, 7);
      int nextTileX = 0;
      int nextTileY = 0;
      switch (randDir) {
      case 4:
        nextTileX = tileX;
        nextTileY = tileY + 1;
        break;
      case 5:
        nextTileX = tileX - 1;
        nextTileY = tileY;
        break;
      case 6:
        nextTileX = tileX;
        nextTileY = tileY - 1;
        break;
      case 7:
        nextTileX = tileX + 1;
        nextTileY = tileY;
        break;
      default:
        Log.write("enemy judgelogic dir wrong:" + randDir);
        break;
      }
      if (canMoveTo(nextTileX, nextTileY)) {
        setAction(randDir);
        setMoveSpeed(2000, 2000);
        setDestTile(nextTileX, nextTileY);
        setTarget(nextTileX * MapScene.map.tileWidth +
            MapScene.map.tileWidth / 2, (nextTileY + 1) *
            MapScene.map.tileHeight);
        state = APPROACHING;
      }
    }
  }
  
	/**
	 * Allowed tiles must be walkable and within one tile of home on both axes. With home (5,5),
	 * (6,4) passes and (7,5) fails.
	 */
	public boolean canMoveTo(final int x, final int y) {
		return MapScene.isWalkable(x, y)
				&& ((x <= homeX + 1) && (x >= homeX - 1)
						&& (y <= homeY + 1) && (y >= homeY - 1));
	}
  
  public void setDestTile(int x, int y) {
    this.destTileX = x;
    this.destTileY = y;
  }
  
  public void setTarget(final int x, final int y) {
    this.targetX = x;
    this.targetY = y;
  }
  
  public void approachTarget() {
    if (MapScene.mode == 0 || MapScene.player == null)
      return;

    // Each axis moves independently and is clamped to the target, so the position never overshoots
    // and arrival is an exact match.
    if (pixelX < targetX) {
      pixelX = Math.min(pixelX + moveSpeedX / 1000, targetX);
    } else if (pixelX > targetX) {
      pixelX = Math.max(pixelX - moveSpeedX / 1000, targetX);
    }

    if (pixelY < targetY) {
      pixelY = Math.min(targetY, pixelY + moveSpeedY / 1000);
    } else if (pixelY > targetY) {
      pixelY = Math.max(targetY, pixelY - moveSpeedY / 1000);
    }

    // setTile also recomputes pixels from a fixed 16 pixel tile size, so arrival snaps to that
    // grid, not to the map's tile size.
    if (pixelX == targetX && pixelY == targetY) {
      setTile(destTileX, destTileY);
      state = JUDGING;
    }

    // The touch test runs every approach tick, even on the tick of arrival: it needs the player
    // within half a tile on both axes and not busy.
    if (
        Math.abs(
                pixelX - MapScene.player.getX()
                ) <= MapScene.map.tileWidth / 2 && 
        Math.abs(
                pixelY - MapScene.player.getY()
                ) <= MapScene.map.tileHeight / 2 &&
        MapScene.player.busy == 0) {
      
      MapScene.saveModeState();
      startWaiting();
        
      sendEvent("touch");
    }
  }
  
  public void startWaiting() {
    // While WAITING, draw skips this enemy, so it stays hidden for the 200 ticks.
    waitTimer = 200;
    state = WAITING;
  }

  public void waitAndReturn() {
    waitTimer--;
    if (waitTimer < 1) {
      state = JUDGING;
      // setTile sets pixels for a 16 pixel tile; setPosition then replaces them using the map's
      // tile size.
      setTile(homeX, homeY);
      setPosition(homeX * MapScene.map.tileWidth +
          MapScene.map.tileWidth / 2, (homeY + 1) *
          MapScene.map.tileHeight);
    }
  }
  
  public void setListener(ApiArgs listener) {
    this.listener = listener;
  }

  public void sendEvent(String event) {
    if (listener != null) {
      listener.invoke(event);
    }
  }

  public void draw(Graphics g, int x, int y) {
    if (state == WAITING)
      return;
    
    super.draw(g, x, y);
  }

  public void callApi(ApiArgs args, String method) {
    System.out.println("EnemyNpc callApi:" + method);
    if (method.equals("getId")) {
      args.returnInt(npcId);
    } else if (method.equals("addToMap")) {
      MapScene.addEnemy(this);
    } else if (method.equals("initKSpriteX")) {
      // The image path comes first in the arguments, but loadSprite receives the sprite path
      // first.
      String imagePath = args.nextString();
      setSprite(SpriteLoader.loadSprite(args.nextString(), imagePath));
    }
  }

  /**
   * state starts at 0, so a new enemy begins in JUDGING.
   */
  final static int JUDGING = 0;
  final static int APPROACHING = 1;
  final static int WAITING = 2;

}

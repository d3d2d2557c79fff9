package unnamed;

/**
 * One tile kind of a loaded map (StatsBlock): the pictures it shows in turn, its terrain type,
 * whether it can be walked on and its height. Every map cell holding the same tile number shares
 * one AnimationTile, so an animated tile changes everywhere at once.
 */
public class AnimationTile {

  /** Picture indices in the map's tile image; more than one makes the tile animate. */
  int[] frames;
  int frame;
  int type;
  /**
   * A tile can be walked on unless it is set otherwise.
   */
  boolean passable = true;
  int height;

  public AnimationTile(int picture) {
    frames = new int[] {picture};
  }

  /**
   * 0 = open to all, 1 = soldiers only, 2 = tanks only, 3 = for a towing member.
   */
  public int getType() {
    return type;
  }

  public boolean isPassable() {
    return passable;
  }

  public int getHeight() {
    return height;
  }

  /** The picture index shown now. */
  public int getPicture() {
    return frames[frame];
  }

  /** Moves on to the next picture. */
  public void nextFrame() {
    // Wraps to the first picture; a tile with one picture always stays on 0.
    frame = (frame + 1) % frames.length;
  }
}

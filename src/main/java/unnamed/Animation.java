package unnamed;

/**
 * One animation of a SpriteSheet: the frames it shows in turn, how long each stays and how often
 * it plays. The frames are the listed frame numbers, or, with none listed, start to end. Each
 * frame stays speed * 10 milliseconds; loops 0 plays forever, n plays n times and then stays on
 * the last frame. trans is the drawing transform the sheet data gives the animation.
 */
public class Animation {
    int[] frames;
    int speed;
    int trans;
    int loops;
    int position;
    int played;
    /**
     * -1 until a first time is set.
     */
    long nextTime = -1L;

    public Animation(int start, int end, int speed, int trans, int loops, int[] frames) {
        if (frames == null) {
            // Without a frame list the range runs either way: start 5, end 2 gives 5, 4, 3, 2.
            frames = new int[Math.abs(end - start) + 1];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = start <= end ? start + i : start - i;
            }
        }
        this.frames = frames;
        this.speed = speed;
        this.trans = trans;
        this.loops = loops;
    }

    /** 1 while the animation still runs, 0 once its loops are played. */
    public int isActive() {
        return loops == 0 || played < loops ? 1 : 0;
    }

    public void setPosition(int position) {
        this.position = position;
        // Only a rewind to the first frame restarts the loop count; other positions keep it.
        if (position == 0) {
            played = 0;
        }
    }

    public void advance() {
        position++;
        if (position >= frames.length) {
            played++;
            // After the last loop it holds the last frame; further calls keep counting played but
            // stay there.
            position = isActive() != 0 ? 0 : frames.length - 1;
        }
    }

    public int getFrame() {
        return frames[position];
    }

    public int getDelay() {
        return speed * 10;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }
}

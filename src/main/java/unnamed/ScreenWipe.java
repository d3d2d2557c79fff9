package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen wipe/transition effect. Supports open, close, expand, and
 * contract animations at variable speed, reporting completion to an
 * ActionListener.
 */
public class ScreenWipe extends BaseCanvas {
    public int state;
    /** Wipe animation mode (0-3), chosen by the wipe type passed to setup */
    public byte mode;
    /** Animation speed (defaults to 8000) */
    public int speed;
    /** Current wipe width (used for grow/shrink) */
    private int curWidth;
    /** Current wipe height (used for grow/shrink) */
    private int curHeight;
    /** Static snapshot image drawn by the grid wipe */
    public static Image overlayImage;
    /** Wipe grid state for animation mode 3 */
    private short[][] grid;
    private short cellSize;
    private short cellHeight;
    private short cols;
    private short rows;
    private short cursorX;
    private short cursorY;
    /** Set once a grid wipe has completed */
    boolean finished;
    /** Parent screen reference for grid-mode painting */
    public static BaseCanvas parentScreen;
    public static boolean overlayReady;

    /**
     * An odd type opens from size 0 (state 1) and an even type closes from full screen (state 2). Pairs
     * 1-2, 3-4, 5-6 and 7-8 choose modes 0-3.
     */
    public void setup(final int type, final int gridType, final int speed) {
        if (type % 2 != 0) {
            this.state = 1;
            this.curWidth = 0;
            this.curHeight = 0;
        }
        else if (type % 2 == 0) {
            this.state = 2;
            this.curWidth = GameView.screenWidth;
            this.curHeight = GameView.screenHeight;
        }
        switch (type) {
            case 1:
            case 2: {
                this.mode = 0;
                break;
            }
            case 3:
            case 4: {
                this.mode = 1;
                break;
            }
            case 5:
            case 6: {
                this.mode = 2;
                break;
            }
            case 7:
            case 8: {
                this.mode = 3;
                this.cellSize = 20;
                this.cellHeight = 20;
                // Grid cells cover one quadrant, which paint mirrors into all four, rounded up.
                // Example: with a 240 px width and 20 px cells there are 12 cells, giving 6
                // columns.
                final int halves = 2;
                this.finished = false;
                this.cols = (short)(GameView.screenWidth / this.cellSize / halves);
                if (GameView.screenWidth / this.cellSize % halves != 0) {
                    ++this.cols;
                }
                this.rows = (short)(GameView.screenHeight / this.cellSize / halves);
                if (GameView.screenHeight / this.cellSize % halves != 0) {
                    ++this.rows;
                }
                this.grid = new short[this.cols][this.rows];
                // Grid mode uses gridType instead: 8 shrinks from cellSize+4, and 7 grows from -4. The
                // margin of 4 gives two extra steps of 2 before the end test fires.
                if (gridType == 8) {
                    this.state = 4;
                    this.cursorX = this.cols;
                    this.cursorY = this.rows;
                    for (int i = 0; i < this.grid.length; ++i) {
                        for (int j = 0; j < this.grid[i].length; ++j) {
                            this.grid[i][j] = (short)(this.cellSize + 4);
                        }
                    }
                    break;
                }
                if (gridType == 7) {
                    this.state = 3;
                    this.cursorY = 0;
                    this.cursorX = 0;
                    for (int k = 0; k < this.grid.length; ++k) {
                        for (int l = 0; l < this.grid[k].length; ++l) {
                            this.grid[k][l] = -4;
                        }
                    }
                    break;
                }
                break;
            }
        }
        this.speed = speed;
    }

    public ScreenWipe() {
        this.speed = 8000;
        this.finished = false;
        super.kind = 1;
    }

    @Override
    public void paint(final Graphics screenGraphics) {
        screenGraphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        screenGraphics.setColor(0);
        if (this.mode == 0) {
            screenGraphics.fillRect(0, 0, this.curWidth, GameView.screenHeight);
        }
        else if (this.mode == 1) {
            // Mode 1 closes in from both sides, and mode 2 closes in from all four corners.
            screenGraphics.fillRect(0, 0, this.curWidth / 2, GameView.screenHeight);
            screenGraphics.fillRect(GameView.screenWidth - this.curWidth / 2, 0, GameView.screenWidth / 2, GameView.screenHeight);
        }
        else if (this.mode == 2) {
            screenGraphics.fillRect(0, 0, this.curWidth / 2, this.curHeight / 2);
            screenGraphics.fillRect(GameView.screenWidth - this.curWidth / 2, 0, this.curWidth / 2, this.curHeight / 2);
            screenGraphics.fillRect(0, GameView.screenHeight - this.curHeight / 2, this.curWidth / 2, this.curHeight / 2);
            screenGraphics.fillRect(GameView.screenWidth - this.curWidth / 2, GameView.screenHeight - this.curHeight / 2, this.curWidth / 2, this.curHeight / 2);
        }
        else if (this.mode == 3) {
            if (ScreenWipe.parentScreen != null) {
                ScreenWipe.parentScreen.paint(screenGraphics);
            }
            // Each cell is drawn in four mirrored corners as a square of its grid value. Where the snapshot exists,
            // it shows through; otherwise the cell is filled black.
            for (int i = this.cols - 1; i >= 0; --i) {
                for (int j = this.rows - 1; j >= 0; --j) {
                    final int side = this.grid[i][j];
                    if (ScreenWipe.overlayImage != null) {
                        screenGraphics.setClip(this.cellSize * i, this.cellHeight * j, side, side);
                        screenGraphics.drawImage(ScreenWipe.overlayImage, 0, 0, 0);
                        screenGraphics.setClip(GameView.screenWidth - this.cellSize * (i + 1) + (this.cellSize - side), this.cellHeight * j, side, side);
                        screenGraphics.drawImage(ScreenWipe.overlayImage, 0, 0, 0);
                        screenGraphics.setClip(this.cellSize * i, GameView.screenHeight - this.cellHeight * (j + 1) + (this.cellHeight - side), side, side);
                        screenGraphics.drawImage(ScreenWipe.overlayImage, 0, 0, 0);
                        screenGraphics.setClip(GameView.screenWidth - this.cellSize * (i + 1) + (this.cellSize - side), GameView.screenHeight - this.cellHeight * (j + 1) + (this.cellHeight - side), side, side);
                        screenGraphics.drawImage(ScreenWipe.overlayImage, 0, 0, 0);
                    }
                    else {
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(this.cellSize * i, this.cellHeight * j, side, side);
                        screenGraphics.fillRect(GameView.screenWidth - this.cellSize * (i + 1) + (this.cellSize - side), this.cellHeight * j, side, side);
                        screenGraphics.fillRect(this.cellSize * i, GameView.screenHeight - this.cellHeight * (j + 1) + (this.cellHeight - side), side, side);
                        screenGraphics.fillRect(GameView.screenWidth - this.cellSize * (i + 1) + (this.cellSize - side), GameView.screenHeight - this.cellHeight * (j + 1) + (this.cellHeight - side), side, side);
                    }
                }
            }
        }
    }

    @Override
    public void update() {
        switch (this.state) {
            case 1: {
                this.openStep();
                break;
            }
            case 2: {
                this.closeStep();
                break;
            }
            case 3: {
                this.growGrid();
                break;
            }
            case 4: {
                this.shrinkGrid();
                break;
            }
        }
    }

    @Override
    public void tickWait() {
    }

    /**
     * State 2: contract/close (curWidth/Height decrease to 0). On reaching 0,
     * reports eventId to the listener.
     */
    public void closeStep() {
        // Completion is tested before stepping, so the callback fires on the frame after size
        // reaches 0. Each frame moves speed/1000 px, 8 px at the default speed.
        if (this.curWidth == 0 && this.curHeight == 0) {
            this.listener.handleEvent(this.eventId, this.state, 0, null);
            this.state = 0;
        }
        this.curWidth = Math.max(0, this.curWidth - this.speed / 1000);
        this.curHeight = Math.max(0, this.curHeight - this.speed / 1000);
    }

    /**
     * State 1: expand/open (curWidth/Height increase to full screen). On reaching
     * full size, reports eventId to the listener.
     */
    public void openStep() {
        if (this.curWidth == GameView.screenWidth && this.curHeight == GameView.screenHeight) {
            this.listener.handleEvent(this.eventId, this.state, 0, null);
            this.state = 0;
        }
        this.curWidth = Math.min(this.curWidth + this.speed / 1000, GameView.screenWidth);
        this.curHeight = Math.min(this.curHeight + this.speed / 1000, GameView.screenHeight);
    }

    /**
     * State 4: shrinking grid. Decrements cursor positions and shrinks each cell.
     * On completion, sets finished=true and reports eventId to the listener.
     */
    public void shrinkGrid() {
        // The cursor sweeps from the far corner toward 0,0, and each cell it covers shrinks by 2
        // per frame.
        if (this.cursorX > 0) {
            --this.cursorX;
        }
        if (this.cursorY > 0) {
            --this.cursorY;
        }
        // The wipe ends when cell 0,0 is empty. That cell is reached last, so every other cell has
        // already shrunk by then.
        if (this.grid[0][0] <= 0) {
            this.listener.handleEvent(this.eventId, this.state, 0, null);
            this.state = 0;
            this.finished = true;
        }
        for (int i = this.cols - 1; i >= this.cursorX; --i) {
            for (int j = this.rows - 1; j >= this.cursorY; --j) {
                if (i < this.grid.length && j < this.grid[i].length && this.grid[i][j] > 0) {
                    --this.grid[i][j];
                    --this.grid[i][j];
                }
            }
        }
    }

    /**
     * State 3: growing grid. Increments cursor positions and expands each cell
     * toward cellSize. On completion, sets finished=true and reports
     * eventId to the listener.
     */
    public void growGrid() {
        // The end test checks the far cell, which the cursor reaches last.
        if (this.grid[this.cols - 1][this.rows - 1] >= this.cellSize) {
            this.listener.handleEvent(this.eventId, this.state, 0, null);
            this.state = 0;
            this.finished = true;
        }
        if (this.cursorX < this.cols - 1) {
            ++this.cursorX;
        }
        if (this.cursorY < this.rows - 1) {
            ++this.cursorY;
        }
        for (int i = 0; i <= this.cursorX; ++i) {
            for (int j = 0; j <= this.cursorY; ++j) {
                if (i < this.grid.length && j < this.grid[i].length && this.grid[i][j] < this.cellSize) {
                    ++this.grid[i][j];
                    ++this.grid[i][j];
                }
            }
        }
    }

    public void stop() {
    }

    /**
     * Capture the current MapScene into a 240x320 overlay image.
     */
    public static void initOverlay() {
        if (ScreenWipe.overlayImage == null) {
            // The size is fixed at 240x320 whatever the screen size. The second createImage turns
            // the snapshot into an immutable copy. Nothing is captured again until releaseOverlay
            // clears the image.
            ScreenWipe.overlayImage = Image.createImage(240, 320);
            final Graphics graphics = ScreenWipe.overlayImage.getGraphics();
            MapScene.current.paint(graphics);
            ScreenWipe.overlayImage = Image.createImage(ScreenWipe.overlayImage);
        }
    }

    /**
     * Release the static overlay image.
     */
    public static void releaseOverlay() {
        ScreenWipe.overlayImage = null;
    }
}

/*
 * Full-screen MIDP canvas that runs the game loop on its own thread. Each frame it updates the
 * screens held in the static actors vector, repaints them, sleeps to about 63 ms per frame and
 * services queued music requests. The screen at index 0 gets tickWait calls in game state 1 and is
 * painted last. paint also applies a screen shake, a white fade that hides all screens, a loading
 * bar and a loading label. Key events are folded into KeyState.pressedKeys as bits.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameView extends Canvas implements Runnable {
    public static String titleMusic;
    public static String currentMusic;
    public static String mapMusic;
    public static byte musicDelay;
    private static long frameTime;
    private static long sleepTime;
    public static final Font smallFont;
    public static final int fontHeight;
    public static Graphics currentGraphics;
    private static Thread gameThread;
    /**
     * While set, paint fills the screen white and skips every screen until fadeCounter reaches
     * fadeLength.
     */
    public static boolean fadeActive;
    public static short fadeCounter;
    public static short fadeLength;
    public static short shakeLength;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Each painted frame shifts drawing by (2, -2) or (-2, 2) in turn until shakeCounter reaches
     * shakeLength.
     */
    public static boolean shaking;
    public static short shakeCounter;
    public static GameView instance;
    /**
     * BaseCanvas screens; index 0 is the front one.
     */
    public static Vector actors;
    public static long frameCount;
    public static long totalTicks;
    public static boolean openUrl;
    public static boolean loading;
    public static boolean musicPending;
    /**
     * Frames waited so far for a pending track.
     */
    private int musicTicks;
    private static boolean musicStopPending;
    public static boolean musicEnabled;
    public static int loadSlot;
    public static boolean memoryCleared;

    
    public GameView() {
        this.musicTicks = 0;
        this.setFullScreenMode(true);
        GameView.actors = new Vector();
        GameView.instance = this;
    }
    
    public void enterFullScreen() {
        this.setFullScreenMode(true);
    }
    
    /**
     * Starts the frame loop in run on a new thread.
     */
    public void startThread() {
        (GameView.gameThread = new Thread(this)).start();
    }
    
    protected void paint(final Graphics graphics) {
        graphics.setFont(Fonts.smallFont);
        GameView.currentGraphics = graphics;
        // This second setFont replaces the Fonts.smallFont set just above, so drawing uses
        // GameView.smallFont.
        graphics.setFont(GameView.smallFont);
        if (GameView.shaking) {
            final int offset = (GameView.shakeCounter % 2 == 0) ? 2 : -2;
            graphics.translate(offset, -offset);
            ++GameView.shakeCounter;
            if (GameView.shakeCounter >= GameView.shakeLength) {
                GameView.shakeCounter = 0;
                GameView.shaking = false;
            }
        }
        if (GameView.fadeActive) {
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            ++GameView.fadeCounter;
            if (GameView.fadeCounter >= GameView.fadeLength) {
                GameView.fadeCounter = 0;
                final short fadeLength = 0;
                GameView.fadeCounter = fadeLength;
                GameView.fadeLength = fadeLength;
                GameView.fadeActive = false;
            }
        }
        else {
            // Game state 3 shows the load bar, whose fill is loadStep * (screenWidth - 4) / 10
            // wide. So loadStep 5 on a 240-pixel screen gives 118 pixels, and 10 gives 236.
            if (BaseCanvas.gameState == 3) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
                graphics.setColor(13041663);
                graphics.fillRect(0, 98, GameView.screenWidth, 10);
                graphics.setColor(5550042);
                graphics.fillRect(0, 100, BeginMidlet.loadStep * (GameView.screenWidth - 4) / 10, 6);
            }
            // drawn back to front so that the screen at index 0 ends up on top
            for (int i = GameView.actors.size() - 1; i >= 0; --i) {
                final BaseCanvas screen = (BaseCanvas)GameView.actors.elementAt(i);
                if (screen.visible) {
                    screen.paint(graphics);
                }
            }
        }
        if (GameView.loading) {
            // The frame is 20 pixels wider than the label and centred; anchor 17 is HCENTER | TOP,
            // so the label is centred on x.
            ShopMenu.drawFrame(graphics, (GameView.screenWidth - Fonts.smallFont.stringWidth("加载中...") - 20 >> 1), GameView.screenHeight * 8 / 10 - 5, Fonts.smallFont.stringWidth("加载中...") + 20, Fonts.smallFont.getHeight() + 10);
            graphics.setColor(16247817);
            graphics.drawString("加载中...", GameView.screenWidth >> 1, GameView.screenHeight * 8 / 10, 17);
        }
    }
    
    /**
     * Only queues the request; the loop plays it later, after musicDelay frames.
     */
    public static void playMusic(final String path) {
        GameView.currentMusic = path;
        GameView.musicPending = true;
    }
    
    public static void stopMusic() {
        GameView.musicStopPending = true;
    }
    
    /**
     * Frames run while debugMode is unset. The loop exits only once both debugMode and emulator
     * are set; while debugMode alone is set, no frames run. On exit it may open pendingUrl, then
     * it exits the game.
     */
    public void run() {
        while (!BeginMidlet.emulator) {
            while (!BeginMidlet.debugMode) {
                final long frameStart = System.currentTimeMillis();
                this.updateActors();
                this.repaint();
                this.serviceRepaints();
                ++GameView.frameCount;
                GameView.frameTime = System.currentTimeMillis() - frameStart;
                // The sleep is 63 - frameTime - 2 ms, so a 20 ms frame sleeps 41 ms, and a 62 ms
                // frame gives -1, which is clamped to 0.
                if (GameView.frameTime < 63L) {
                    try {
                        GameView.sleepTime = 63L - GameView.frameTime - 2L;
                        if (GameView.sleepTime < 0L) {
                            GameView.sleepTime = 0L;
                        }
                        Thread.sleep(GameView.sleepTime);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                if (GameView.musicEnabled) {
                    if (GameView.musicPending) {
                        // Music is stopped on the first waiting frame, and the new track starts
                        // musicDelay frames later; the delay then resets to 2.
                        if (this.musicTicks == 0) {
                            MusicPlayer.stop();
                        }
                        // With musicDelay 2, musicTicks is compared at 0, 1 and 2, so the track
                        // starts on the third pending frame.
                        if (this.musicTicks++ >= GameView.musicDelay) {
                            MusicPlayer.play(GameView.currentMusic, -1);
                            GameView.musicPending = false;
                            this.musicTicks = 0;
                            GameView.musicDelay = 2;
                        }
                    }
                    // A stop request stops music only while musicEnabled is set; otherwise the flag
                    // stays set until it is.
                    if (GameView.musicStopPending) {
                        MusicPlayer.stop();
                        GameView.musicStopPending = false;
                    }
                }
            }
        }
        if (GameView.openUrl) {
            try {
                System.out.println("         MainMenuDraw.url");
                BeginMidlet.getInstance().platformRequest(MainMenuScreen.pendingUrl);
            }
            catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        BeginMidlet.instance.exitGame();
    }
    
    /**
     * Clears bit 0, then sets the bit of the highest keyCodes index above 0 that matches the raw
     * key code or its game action, so a match at index 3 sets bit 8. Index 0 is never matched.
     */
    public void keyPressed(final int keyCode) {
        KeyState.pressedKeys &= ~1;
        for (int i = KeyState.keyCodes.length - 1; i > 0; --i) {
            if (KeyState.keyCodes[i] == this.getGameAction(keyCode) || KeyState.keyCodes[i] == keyCode) {
                KeyState.pressedKeys |= 1 << i;
                break;
            }
        }
    }
    
    /**
     * Mirror of keyPressed: sets bit 0 and clears the matching key's bit.
     */
    protected void keyReleased(final int keyCode) {
        KeyState.pressedKeys |= 1;
        for (int i = KeyState.keyCodes.length - 1; i > 0; --i) {
            if (KeyState.keyCodes[i] == keyCode || KeyState.keyCodes[i] == this.getGameAction(keyCode)) {
                KeyState.pressedKeys &= ~(1 << i);
                break;
            }
        }
    }
    
    /**
     * Reloads scripts and, in state 3, advances loading of loadSlot. It then walks actors from the
     * back, so the front screen at index 0 is handled last. An exception from one screen is
     * printed and does not stop the others.
     */
    public void updateActors() {
        BeginMidlet.reloadScripts();
        if (BaseCanvas.gameState == 3) {
            BeginMidlet.advanceLoad(GameView.loadSlot);
        }
        for (int index = GameView.actors.size() - 1; index >= 0; --index) {
            final BaseCanvas actor = (BaseCanvas)GameView.actors.elementAt(index);
            if (index == 0 && actor.active && BaseCanvas.gameState == 1) {
                try {
                    actor.tickWait();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // An actor its own tickWait took off the list (a menu closing) is not updated after.
            if (actor.needsUpdate && GameView.actors.contains(actor)) {
                try {
                    actor.update();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public static void removeActor(final BaseCanvas baseScreen) {
        GameView.actors.removeElement(baseScreen);
    }
    
    /**
     * Replaces actors with a new empty Vector, dropping every screen.
     */
    public static void prepareScreen() {
        GameView.actors = null;
        GameView.actors = new Vector();
    }
    
    /**
     * Returns null when no screen is listed.
     */
    public static BaseCanvas firstActor() {
        BaseCanvas baseScreen = null;
        if (GameView.actors.size() > 0) {
            baseScreen = (BaseCanvas)GameView.actors.elementAt(0);
        }
        return baseScreen;
    }
    
    /**
     * Removing first keeps the screen listed once; at index 0 it gets input and is painted on top.
     */
    public static void moveActorToFront(final BaseCanvas baseScreen) {
        if (GameView.actors.contains(baseScreen)) {
            GameView.actors.removeElement(baseScreen);
        }
        GameView.actors.insertElementAt(baseScreen, 0);
    }
    
    protected void hideNotify() {
        KeyState.resetPressed();
    }
    
    protected void showNotify() {
    }
    
    public void yieldThread() {
        Thread.yield();
    }
    
    // static initializer
    static {
        // Defaults: a 240 by 320 screen, music disabled and a music delay of 2 frames.
        GameView.currentMusic = null;
        GameView.musicDelay = 2;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = smallFont.getHeight();
        GameView.fadeActive = false;
        GameView.screenWidth = 240;
        GameView.screenHeight = 320;
        GameView.openUrl = false;
        GameView.loading = false;
        GameView.musicPending = false;
        GameView.musicStopPending = false;
        GameView.musicEnabled = false;
    }
}

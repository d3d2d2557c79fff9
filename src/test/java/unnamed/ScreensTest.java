package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Screens report to BeginMidlet, which brings the right screen to the front. The MIDlet's own
 * game thread reads the keys, so a key is held until the thread has seen it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
    static BeginMidlet midlet;
    /**
     * -1 until the choice script reports a row.
     */
    static int picked = -1;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        midlet = new BeginMidlet();
        Phone.start(midlet);
    }

    /** Ends the game thread the way the game quits, so later tests start a fresh one. */
    @AfterClass
    public static void quit() throws Exception {
        Phone.stopGameThread();
    }

    /**
     * Held 250 ms so the game thread reads it before the release.
     */
    static void press(int keyCode) throws InterruptedException {
        BeginMidlet.canvas.keyPressed(keyCode);
        Thread.sleep(250);
        BeginMidlet.canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    @Test
    public void aLogoAnswerBringsTheMenuToTheFront() throws Exception {
        assertTrue(GameView.firstActor() instanceof StartScreen);
        // The right soft key answers "no music"; the logo script then reports 1002.
        for (int i = 0; i < 30 && !(GameView.firstActor() instanceof MainMenuScreen); i++) {
            // At most 30 presses; the menu must be in front after them.
            press(-7);
        }
        assertTrue(GameView.firstActor() instanceof MainMenuScreen);
    }

    @Test
    public void bChoiceGivesThePickedRowToTheWaitingScript() throws Exception {
        // With the screens cleared, nothing is left in front once the choice closes (checked
        // below).
        GameView.prepareScreen();
        ApiArgs script = SpriteLoader.loadScript("/choiceTest.s", new ScriptCallback() {
            public void callApi(ApiArgs args, String method) {
                picked = args.nextInt();
            }
        });
        script.invoke("main");
        assertTrue(GameView.firstActor() instanceof ChoiceScreen);
        // One key moves from row 0 to row 1; fire then reports 1.
        press(-2);
        press(-5);
        assertEquals(1, picked);
        assertNull(GameView.firstActor());
    }

    @Test
    public void cTypedNameBecomesThePlayerNameAndStartsTheGame() throws Exception {
        midlet.handleEvent(1101, 0, 0, null);
        TextDialog dialog = BeginMidlet.dialog;
        assertNotNull(dialog);
        dialog.setString("Ann");
        dialog.commandAction(dialog.ok, dialog);
        assertEquals("Ann", BeginMidlet.playerName);
        // /begin.s opens the chapter with a wipe in front of the map
        assertTrue(GameView.firstActor() instanceof MapScene || GameView.firstActor() instanceof ScreenWipe);
    }

    @Test
    public void dLogoScriptGoesOnPastAnImageThatFailsToLoad() throws Exception {
        StartScreen screen = new StartScreen();
        // The script goes on when an image fails to load, and the screen stays in front.
        screen.openScript("/logoFail.s");
        assertSame(screen, GameView.firstActor());
        // Removed so later tests do not find it in front.
        GameView.removeActor(screen);
    }
}

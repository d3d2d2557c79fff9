package unnamed;

import static org.junit.Assert.*;

import basic.BeginMidlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The logo's music prompt and the main menu's help and about entries (/logo.s, /mainMenu.s). */
public class MainMenuTest {
    static BeginMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Phone.init();
        midlet = new BeginMidlet();
        // Unlike EventsTest, the MIDlet's own game thread runs here, so presses go through the
        // canvas and are read by that thread.
        Phone.start(midlet);
    }

    @AfterClass
    public static void quit() throws Exception {
        // Stops that thread so later test classes start a fresh one.
        ScreensTest.quit();
    }

    /**
     * Presses the key at most 30 times until the main menu is in front, then gives the thread 300
     * ms to settle.
     */
    static void answer(int key) throws Exception {
        for (int i = 0; i < 30 && !(GameView.firstActor() instanceof MainMenuScreen); i++) {
            ScreensTest.press(key);
        }
        Thread.sleep(300);
    }

    @Test
    public void musicPromptAndMenuPages() throws Exception {
        // -7 answers "no music": music stays off and no track is set.
        answer(-7);
        assertFalse(GameView.musicEnabled);
        assertNull(MusicPlayer.currentTrack);

        // Any key opens the entries; help is entry 2, about entry 3; back returns to the entries.
        ScreensTest.press(-5);
        ScreensTest.press(-4);
        ScreensTest.press(-4);
        ScreensTest.press(-5);
        assertEquals("\u64cd\u4f5c\u8bf4\u660e", TextLayout.lines[0]);
        ScreensTest.press(-7);
        ScreensTest.press(-4);
        ScreensTest.press(-5);
        assertEquals("\u5173\u4e8e", TextLayout.lines[0]);
        ScreensTest.press(-7);

        // Back to the logo, waiting up to 2 s for it to be in front before answering again.
        midlet.initScreenStart();
        for (int i = 0; i < 20 && !(GameView.firstActor() instanceof StartScreen); i++) {
            Thread.sleep(100);
        }
        // -6 is the other answer: music on and the title track playing.
        answer(-6);
        assertTrue(GameView.musicEnabled);
        assertEquals("/music/title.mid", MusicPlayer.currentTrack);

        // a wrap that leaves one character for the last line keeps it
        new TextLayout().layoutText("Paid: 200", Fonts.smallFont.stringWidth("Paid: 20\u6211"), 100, 0, 0);
        assertEquals("0", TextLayout.lines[1]);
    }
}

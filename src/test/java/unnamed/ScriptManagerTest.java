/*
 * Runs one loaded script through the engine's pause and resume cycle and records what it passes
 * out. Two callbacks, local for "add" and the registered probe, append to the shared notes vector,
 * and each assert checks that vector. A call halts the script by clearing the running flag on its
 * ApiArgs. The script moves on only after setRunning(true) and a later reload(). System.out is
 * swapped for a buffer so that the logged text can be searched after it is restored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

/** The script engine runs /script/engine.s (test resources) and its sub-script. */
public class ScriptManagerTest {

    /**
     * Filled in the order the script makes probe calls. Vector.toString joins the entries with ",
     * ", so the entries "5,文字,true" and "five" print as "[5,文字,true, five]".
     */
    private final Vector notes = new Vector();
    /**
     * Holds the ApiArgs given to the probe's "pause" call, so that the test can resume that script
     * later.
     */
    private ApiArgs paused;

    private final ScriptCallback local = new ScriptCallback() {
        public void callApi(ApiArgs api, String method) {
            if (method.equals("add")) {
                // Reads two ints in call order and returns their sum to the script. Any other
                // method name is ignored.
                api.returnInt(api.nextInt() + api.nextInt());
            }
        }
    };

    private final ScriptCallback probe = new ScriptCallback() {
        public void callApi(ApiArgs api, String method) {
            if (method.equals("three")) {
                notes.addElement(api.nextInt() + "," + api.nextString() + "," + api.nextBool());
            } else if (method.equals("note")) {
                notes.addElement(api.nextString());
            } else if (method.equals("pause")) {
                paused = api;
                // Clearing the flag halts the script after this call; nothing resumes it until
                // setRunning(true) and a reload.
                api.setRunning(false);
            }
        }
    };

    private String notes() {
        return notes.toString();
    }

    @Test
    public void runsWaitsAndReturnsFromSubScript() throws Exception {
        // Enables the engine's log output so the redirected System.out captures it.
        Log.enabled = true;
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            ScriptManager manager = ScriptManager.getInstance();
            manager.register(probe, "probe");
            manager.register(new ScriptManager2(), "temp");
            final ApiArgs script = manager.load("/script/engine.s", local);
            script.invoke("main");
            assertEquals("[5,文字,true, five]", notes());

            // The script is still waiting, so a reload adds nothing.
            manager.reload();
            assertEquals("[5,文字,true, five]", notes());

            // Supplies 42 as the pending call's result and resumes the script from another thread.
            // The notes change only at the next reload on this thread, which adds "42" and "sub".
            Thread other = new Thread() {
                public void run() {
                    script.returnInt(42);
                    script.setRunning(true);
                }
            };
            other.start();
            other.join();
            manager.reload();
            assertEquals("[5,文字,true, five, 42, sub]", notes());
            // The probe's pause has halted the script again, so this reload adds nothing.
            manager.reload();
            assertEquals("[5,文字,true, five, 42, sub]", notes());

            paused.setRunning(true);
            // Both reloads are needed before "back" and "end" have both appeared.
            manager.reload();
            manager.reload();
            assertEquals("[5,文字,true, five, 42, sub, back, end]", notes());

            // A script path that cannot be loaded gives null, and the path is logged.
            assertNull(manager.load("/script/none.s", local));
        } finally {
            // Restored in finally so that a failed assert does not leave System.out redirected.
            System.setOut(out);
        }
        String text = log.toString("UTF-8");
        assertTrue(text, text.indexOf("nobody.call") >= 0);
        assertTrue(text, text.indexOf("/script/none.s") >= 0);
    }
}

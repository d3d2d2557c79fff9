package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: the emulator's core without a window, so MIDP classes, images and RMS work. */
public class Phone {
    /**
     * The emulator core is set up once per JVM; later calls only make a new MIDlet current.
     */
    private static boolean ready;

    /** Starts the core once per JVM and makes a plain MIDlet current, for resource reading. */
    public static synchronized void init() {
        if (!ready) {
            EmulatorContext ctx = new EmulatorContext() {
                final DisplayComponent dc = new NoUiDisplayComponent();
                final InputMethod im = new J2SEInputMethod();
                final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                final FontManager fm = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                // Resources are read through the current MIDlet's class, which is why init()
                // always makes one current.
                public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
                public boolean platformRequest(String u) { return false; }
            };
            Common common = new Common(ctx);
            List p = new ArrayList();
            // Record stores are kept in memory, so saves do not outlast the JVM.
            p.add("--rms");
            p.add("memory");
            common.initParams(p, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            ready = true;
        }
        // The thread's context is cleared so the MIDlet built next becomes the current one.
        MIDletBridge.setThreadMIDletContext(null);
        new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean b) { }
        };
    }

    /**
     * Ends the MIDlet's game thread the way the game quits (GameView's loop stops while both
     * flags are set), so a test can drive the frames itself or start a fresh MIDlet later.
     */
    public static void stopGameThread() throws InterruptedException {
        // The game loop stops while both flags are set; 300 ms gives the thread time to see them
        // before they are cleared again for the rest of the run.
        basic.BeginMidlet.emulator = basic.BeginMidlet.debugMode = true;
        Thread.sleep(300);
        basic.BeginMidlet.emulator = basic.BeginMidlet.debugMode = false;
        // The old canvas is dropped so nothing drives it after its thread ends.
        basic.BeginMidlet.canvas = null;
    }

    /** Starts a MIDlet constructed after init(). */
    public static void start(MIDlet m) throws MIDletStateChangeException {
        MIDletBridge.getMIDletAccess(m).startApp();
    }
}

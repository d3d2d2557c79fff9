/*
 * Drives the SMS purchase page of NoteMenu twice against the switchable paid answer of SmsSender.
 * An unpaid send leaves the shield at zero and the page open (mode 1); a paid one sets the shield
 * and returns mode to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import phone.SmsSender;

/** The shield offer of /smsmenu.s, bought through the SMS stand-in: unpaid, then paid. */
public class NoteMenuTest {

    private final ActionListener sink = new ActionListener() {
        public void handleEvent(int code, int par1, int par2, String text) {
        }
    };

    /** Confirms the page's purchase and plays the script on to its end, as the frames would. */
    private void buy(NoteMenu menu) throws Exception {
        menu.smsMenu.invoke("sms");
        // The timeout keeps a send that never finishes from hanging the test; the reloads around
        // the ticks let the waiting script resume.
        menu.worker.join(5000);
        ScriptManager.getInstance().reload();
        for (int i = 0; i < 60; i++) {
            menu.tickWait();
        }
        ScriptManager.getInstance().reload();
    }

    @Test
    public void shieldIsGrantedOnlyWhenPaid() throws Exception {
        Phone.init();
        GameView.prepareScreen();
        NoteMenu.shield = 0;
        NoteMenu.noteNum = 0;
        NoteMenu menu = new NoteMenu();
        menu.bindListener(sink);
        menu.initResources();
        menu.openSmsMenu();
        menu.showPage((short) 1, (byte) 2);
        assertEquals(1, menu.mode);

        buy(menu);
        assertEquals(1, menu.getState());
        assertEquals(0, NoteMenu.shield);
        assertEquals(1, menu.mode);

        SmsSender.answerPaid(true);
        try {
            buy(menu);
        } finally {
            SmsSender.answerPaid(false);
        }
        assertEquals(2, menu.getState());
        assertEquals(1, NoteMenu.shield);
        assertEquals(0, menu.mode);
        // These statics outlive this test in the JVM, so they go back to zero.
        NoteMenu.shield = 0;
        NoteMenu.noteSettings[2] = 0;
    }
}

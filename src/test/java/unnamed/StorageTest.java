/*
 * Checks that RecordStoreStream returns written values in write order, and that SpriteSheet loads
 * and steps its animation. Writing opens with mode 6 and reading with mode 1, each after
 * Phone.init().
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StorageTest {
    @Test
    public void recordStoreStreamReadsBackWhatWasWritten() throws Exception {
        Phone.init();
        RecordStoreStream out = new RecordStoreStream();
        // Deleting first keeps records from an earlier run out of the read-back.
        RecordStoreStream.delete("t");
        assertTrue(out.open("t", 6));
        out.writeInt(-7);
        out.writeUTF("\u6c64\u59c6");
        out.writeBoolean(true);
        out.writeLong(1L << 40);
        out.close();
        RecordStoreStream in = new RecordStoreStream();
        assertTrue(in.open("t", 1));
        assertEquals(-7, in.readInt());
        assertEquals("\u6c64\u59c6", in.readUTF());
        assertTrue(in.readBoolean());
        assertEquals(1L << 40, in.readLong());
        in.close();
        // Opening a store that does not exist returns false instead of throwing.
        assertFalse(in.open("missing", 1));

        // A write the record store refuses is reported by flush and close.
        assertTrue(out.open("t", 6));
        out.writeInt(1);
        // Closing the underlying store under the open stream makes the buffered write fail, so
        // flush and close both return false. Reopening afterwards still works.
        out.recordStore.closeRecordStore();
        assertFalse(out.flush());
        assertFalse(out.close());
        assertTrue(out.open("t", 6));
        assertTrue(out.close());
    }

    @Test
    public void spriteSheetLoadsItsAnimationAndPlaysItsLoops() {
        Phone.init();
        SpriteSheet sheet = SpriteSheet.load("/sheet");
        assertNotNull(sheet);
        assertNull(SpriteSheet.load("/none"));
        sheet.updateAnimations();
        // The first update moves animation 0 to frame 1, and the second returns it to 0.
        assertEquals(1, sheet.frameIndices[0]);
        sheet.updateAnimations();
        assertEquals(0, sheet.frameIndices[0]);
        sheet.updateAnimations();
        // After its loop the frame stays at 0 and isActive() reports 0.
        assertEquals(0, sheet.frameIndices[0]);
        assertEquals(0, sheet.getAnimation(0).isActive());
    }
}

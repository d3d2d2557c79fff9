package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class DrawingTest {
    @Test
    public void readsNumbersInBothByteOrdersAndStrings() throws Exception {
        InputStream in = new ByteArrayInputStream(new byte[] { 0x12, 0x34, 0x56, 0x78, 0x78, 0x56, 0x34, 0x12,
                0x02, 0x01, 0, 3, (byte) 0xe6, (byte) 0xb1, (byte) 0xa4 });
        assertEquals(0x12345678, Drawing.readNumber(in, 0));
        assertEquals(0x12345678, Drawing.readNumber(in, 1));
        assertEquals(0x0102, Drawing.readWord(in, 1));
        assertEquals("\u6c64", Drawing.readString(in, 0));
        try {
            Drawing.readByteValue(in);
            fail("read past the end");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void randomStaysWithinBothEndsInEitherOrder() {
        boolean low = false, high = false;
        for (int i = 0; i < 500; i++) {
            int r = Drawing.random(5, 2);
            assertTrue(r >= 2 && r <= 5);
            low |= r == 2;
            high |= r == 5;
        }
        assertTrue(low && high);
    }

    @Test
    public void splitKeepsEmptyParts() {
        String[] parts = Drawing.split("a,,b", ',');
        assertArrayEquals(new String[] { "a", "", "b" }, parts);
        assertEquals(1, Drawing.maxLength(parts));
    }

    @Test
    public void sortIsStableAndPutsEmptyPlacesLast() {
        Evaluator byValue = new Evaluator() {
            public int evaluate(Object l, Object r, int key, boolean invert) {
                int d = ((int[]) l)[0] - ((int[]) r)[0];
                return invert ? -d : d;
            }
        };
        int[] a = { 2, 0 }, b = { 1, 1 }, c = { 2, 2 };
        Object[] items = { a, null, b, c };
        Drawing.sort(items, 0, 3, false, 0, byValue);
        assertArrayEquals(new Object[] { b, a, c, null }, items);
    }
}

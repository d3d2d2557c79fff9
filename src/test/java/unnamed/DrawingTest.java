/*
 * Checks the Drawing helpers and the text code of TextLayout and TextBubble. The reading test
 * walks one byte stream, so each assertion depends on the bytes the earlier reads consumed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest {
    @Test
    public void readsNumbersInBothByteOrdersAndStrings() throws Exception {
        // The first four bytes read in order 0 and the next four in order 1 both give 0x12345678;
        // 02 01 in order 1 gives 0x0102; then 0, 3 and three UTF-8 bytes make one string, emptying
        // the stream.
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
            // The bounds are given high end first; 500 draws must stay in 2..5 and hit both ends.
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
        // a and c tie on value 2, so stability keeps a before c, and the null place goes last.
        Drawing.sort(items, 0, 3, false, 0, byValue);
        assertArrayEquals(new Object[] { b, a, c, null }, items);
    }

    @Test
    public void layoutTakesSixColouredSpansInARowAndTwoBreaksInARow() {
        Phone.init();
        String text = "";
        for (int i = 0; i < 6; i++) {
            text += "<red>a</>";
        }
        // Six one-letter coloured spans share one line, and the double break leaves no empty line.
        new TextLayout().layoutText(text + "/n/nb", 200, 100, 0, 0);
        assertArrayEquals(new String[] { "aaaaaa", "b" }, TextLayout.lines);
    }

    /** The bubble's black box reaches below the lowest white text pixel, and the text its last line. */
    @Test
    public void bubbleBoxHoldsEveryLineItDraws() {
        Phone.init();
        // 106 "m" wrap to five lines in the widened bubble
        String[] texts = { "a/nb/nc", "a/n/nb", new String(new char[106]).replace('\0', 'm') };
        int[] lines = { 3, 3, 5 };
        TextBubble bubble = new TextBubble();
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setFont(GameView.smallFont);
        int[] row = new int[240];
        for (int t = 0; t < texts.length; t++) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, 240, 320);
            bubble.show(texts[t], 0, 0);
            bubble.paint(g);
            int box = 0, text = 0;
            // Keeps the lowest row with a black pixel (the box) and the lowest with a white one
            // (text); the red background matches neither.
            for (int y = 0; y < 320; y++) {
                image.getRGB(row, 0, 240, 0, y, 240, 1);
                for (int x = 0; x < 240; x++) {
                    box = (row[x] & 0xffffff) == 0 ? y : box;
                    text = (row[x] & 0xffffff) == 0xffffff ? y : text;
                }
            }
            assertEquals(lines[t], bubble.lineCount);
            assertTrue(text <= box);
            // Lines start fontHeight + 1 apart from bubble.top, so white below the last line's
            // start shows the last line was drawn.
            assertTrue(text > bubble.top + (bubble.lineCount - 1) * (GameView.fontHeight + 1));
        }
    }
}

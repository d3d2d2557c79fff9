package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers shared by the whole game: readers of the binary resource files, random numbers,
 * text splitting, the clock, and small drawing helpers.
 *
 * The binary readers take a byte order where they read more than one byte: 0 is high byte first,
 * 1 is low byte first. A string is a two-byte length in that order followed by that many bytes of
 * UTF-8.
 */
public class Drawing {
    private static final Random rnd = new Random();

    public static int readByteValue(InputStream in) throws IOException {
        int b = in.read();
        // End of stream throws instead of giving -1, which would otherwise be shifted into the
        // value.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /** Reads size bytes, high byte first, as one unsigned value. */
    public static int readValue(InputStream in, int size) throws IOException {
        int v = 0;
        for (int i = 0; i < size; i++) {
            // High byte first: the bytes 0x12, 0x34 give 0x1234. Four bytes can give a negative
            // int.
            v = v << 8 | readByteValue(in);
        }
        return v;
    }

    private static int readOrdered(InputStream in, int size, int order) throws IOException {
        if (order == 0) {
            return readValue(in, size);
        }
        int v = 0;
        for (int i = 0; i < size; i++) {
            // Low byte first: byte i lands at bit 8 * i, so 0x34, 0x12 give 0x1234.
            v |= readByteValue(in) << (8 * i);
        }
        return v;
    }

    /** A four-byte int in the given byte order. */
    public static int readNumber(InputStream in, int order) throws IOException {
        return readOrdered(in, 4, order);
    }

    /** A two-byte unsigned value in the given byte order. */
    public static int readWord(InputStream in, int order) throws IOException {
        return readOrdered(in, 2, order);
    }

    public static String readString(InputStream in, int order) throws IOException {
        // The length is one word, so a string holds at most 65535 bytes.
        byte[] data = new byte[readWord(in, order)];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) readByteValue(in);
        }
        return new String(data, "UTF-8");
    }

    /** A random number from the smaller to the larger of a and b, both included. */
    public static int random(int a, int b) {
        int lo = Math.min(a, b);
        // The shift clears the sign bit, so the remainder is never negative. random(5, 2) gives
        // one of 2, 3, 4 or 5.
        return lo + (rnd.nextInt() >>> 1) % (Math.max(a, b) - lo + 1);
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + 1;
        }
        // The part after the last separator is always added, so "a||b" gives three parts and text
        // with no separator gives itself as one part.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The length of the longest text, in characters. */
    public static int maxLength(String[] texts) {
        int max = 0;
        for (int i = 0; i < texts.length; i++) {
            max = Math.max(max, texts[i].length());
        }
        return max;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Draws the w by h region at (sx, sy) of image with its top left corner at (x, y). */
    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h) {
        // Nothing is drawn for a zero or negative width or height.
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the digits of value from a strip of the ten digits 0 to 9, each digitWidth wide, and
     * gives the width drawn. The strip the caller chose already tells a gain from a loss, so
     * positive changes nothing drawn.
     */
    public static int drawNumber(Graphics g, Image digits, int value, int x, int y, int digitWidth, boolean positive) {
        // The sign is dropped: -42 draws 4 and 2 and returns 2 * digitWidth.
        String text = String.valueOf(Math.abs(value));
        for (int i = 0; i < text.length(); i++) {
            // Digit d is cut from x offset d * digitWidth of the strip.
            drawRegion(g, digits, x + i * digitWidth, y, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, digits.getHeight());
        }
        return text.length() * digitWidth;
    }

    /**
     * Sorts items lo to hi (both included) in place, keeping the order of equal ones, by the
     * evaluator's answer for key and invert (below zero: the first goes before the second).
     * Empty places go to the end.
     */
    public static void sort(Object[] items, int lo, int hi, boolean invert, int key, Evaluator evaluator) {
        for (int i = lo + 1; i <= hi; i++) {
            Object item = items[i];
            int j = i - 1;
            // Insertion sort. The strict > 0 stops at an equal item, which keeps equal items in
            // order. A null slot ahead is shifted past, and a null item never moves forward.
            while (j >= lo && item != null && (items[j] == null || evaluator.evaluate(items[j], item, key, invert) > 0)) {
                items[j + 1] = items[j];
                j--;
            }
            items[j + 1] = item;
        }
    }
}

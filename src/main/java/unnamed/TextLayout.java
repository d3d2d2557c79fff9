/*
 * Turns a message string into wrapped display lines and draws one page of them. layoutText removes
 * colour tags while recording where they were, replaces placeholder characters, splits on "/n" and
 * wraps each segment by pixel width through wrapLines. The result goes into the static lines
 * array, which every instance shares. drawText and getLineCount read that array, so layoutText
 * must run first.
 */
package unnamed;

import basic.BeginMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextLayout {

    /**
     * Width of one full-width glyph plus one pixel; layoutText divides the usable width by it to
     * get charsPerLine.
     */
    public static final int kanjiWidth = Fonts.smallFont.stringWidth("我") + 1;
    /**
     * Vertical step between drawn lines, in pixels.
     */
    public static final int lineSpacing = GameView.fontHeight + 3;
    private int linesPerPage;
    /**
     * Static, so laying out text in one instance replaces the lines of every other instance.
     */
    public static String[] lines;
    
    protected int charsPerLine = 0;
    public int textColor = 3729433;
    protected byte spanCount = 0;
    protected byte tagStart = 0;
    protected byte tagEnd = 0;
    /**
     * Five colour span slots: start offsets, end offsets and the colour parsed for each span.
     */
    protected byte[] colorTagStarts = new byte[5];
    protected byte[] colorTagEnds = new byte[5];
    protected int[] colorValues = new int[5];
    protected boolean wrapped = false;
    protected boolean colorActive = false;

    public void setColor(int color) {
        this.textColor = color;
    }

    /**
     * Returns the number of lines per page, at least 1. Tags: <name> opens a colour, and a closing
     * tag ends it and moves to the next colour slot. '#', '@' and '$' are replaced with
     * playerName, mana and gold. The two-character sequence "/n" splits lines.
     */
    public int layoutText(String input, int availableWidth, int pageHeight, int mana, int gold) {
        lines = null;
        StringBuffer buffer = new StringBuffer(input);
        // For example, a width of 124 with a kanjiWidth of 12 gives (124 - 4) / 12 = 10.
        this.charsPerLine = (availableWidth - 4) / kanjiWidth;
        this.spanCount = 0;
        for (int i = 0; i < this.colorTagStarts.length; i++) {
            this.colorTagStarts[i] = 0;
            this.colorTagEnds[i] = 0;
        }
        int i = 0;
        // 0 outside a colour span and 1 after an opening tag, so the next '<' is checked as a
        // closing tag.
        int inTag = 0;
        Vector lineSegments = new Vector();
        for (i = 0; i < buffer.length(); i++) {
            if (buffer.charAt(i) == '<') {
                String tagContent = null;
                if (inTag == 0) {
                    if ((tagContent = findTagEnd(buffer, i + 1, true)) != null) {
                        inTag = 1;
                        // Adds two for the angle brackets, so "<red>" removes 5 characters.
                        int tagLength = tagContent.length() + 2;
                        for (int j = 0; j < tagLength; j++) {
                            buffer.deleteCharAt(i);
                        }
                        this.tagStart = (byte) i;
                        this.colorActive = true;
                        // Only five colour slots exist, so spans after the fifth are not kept.
                        // Positions are cast to byte, so offsets above 127 wrap around.
                        if (this.spanCount < this.colorTagStarts.length) {
                            this.colorTagStarts[this.spanCount] = (byte) i;
                            this.colorValues[this.spanCount] = parseColor(tagContent);
                        }
                        // the character that followed the tag is read next
                        i--;
                    }
                } else if ((tagContent = findTagEnd(buffer, i + 1, false)) != null) {
                    inTag = 0;
                    int tagLength = tagContent.length() + 2;
                    for (int j = 0; j < tagLength; j++) {
                        buffer.deleteCharAt(i);
                    }
                    this.tagEnd = (byte) i;
                    if (this.spanCount < this.colorTagEnds.length) {
                        this.colorTagEnds[this.spanCount] = (byte) i;
                    }
                    // The slot index advances only when a span is closed.
                    this.spanCount++;
                    i--;
                }
            } else if (buffer.charAt(i) == '#') {
                buffer.deleteCharAt(i);
                // The inserted name is skipped, so a marker typed into the name stays as it is.
                buffer.insert(i, BeginMidlet.playerName);
                i += String.valueOf(BeginMidlet.playerName).length() - 1;
            } else if (buffer.charAt(i) == '@') {
                buffer.deleteCharAt(i);
                buffer.insert(i, mana);
            } else if (buffer.charAt(i) == '$') {
                buffer.deleteCharAt(i);
                buffer.insert(i, gold);
            }
        }
        int lineStart = 0;
        // Stops one short of the end so that charAt(j + 1) stays in range.
        for (int j = 0; j < buffer.length() - 1; j++) {
            if (buffer.charAt(j) == '/' && buffer.charAt(j + 1) == 'n') {
                lineSegments.addElement(buffer.toString().substring(lineStart, j));
                buffer.delete(j, j + 2);
                // Because the "/n" was deleted, j now indexes the first character of the next
                // segment, which is checked next.
                lineStart = j--;
            }
        }
        lineSegments.addElement(buffer.toString().substring(lineStart, buffer.length()));
        Vector wrappedLines = wrapLines(availableWidth, lineSegments);
        int totalLines = wrappedLines.size();
        lines = new String[totalLines];
        for (int k = 0; k < totalLines; k++) {
            lines[k] = (String) wrappedLines.elementAt(k);
        }
        // For example, a pageHeight of 80 with a lineSpacing of 15 gives 5. A page shorter than
        // one line still gets 1.
        this.linesPerPage = pageHeight / lineSpacing;
        this.linesPerPage = Math.max(this.linesPerPage, 1);
        return this.linesPerPage;
    }

    /**
     * A piece grows one character at a time while the width left over is still more than one
     * full-width glyph. The line is cut once less than that would remain.
     */
    private Vector wrapLines(int availableWidth, Vector lineSegments) {
        Vector wrappedLines = new Vector();
        int lineStart = 0;
        int charIndex = 0;
        for (int i = 0; i < lineSegments.size(); i++) {
            String line = (String) lineSegments.elementAt(i);
            for (charIndex = 0; charIndex < line.length(); charIndex++) {
                // The inner loop adds the final piece itself before the break; a final piece of one
                // character, left by a line break, is added at that break. Empty segments add no line.
                while (availableWidth - Fonts.smallFont.stringWidth(line.substring(lineStart, charIndex)) > Fonts.smallFont.stringWidth("我")) {
                    charIndex++;
                    if (charIndex >= line.length()) {
                        wrappedLines.addElement(line.substring(lineStart, charIndex));
                        break;
                    }
                }
                if (charIndex < line.length()) {
                    wrappedLines.addElement(line.substring(lineStart, charIndex));
                    lineStart = charIndex;
                    if (charIndex == line.length() - 1) {
                        wrappedLines.addElement(line.substring(lineStart));
                    }
                    continue;
                }
                break;
            }
            charIndex = 0;
            lineStart = 0;
        }
        return wrappedLines;
    }

    public int getLineCount() {
        return lines.length;
    }

    /**
     * Searches at most ten characters from startPos for '>'. An opening tag returns the text
     * before the first '>'. A closing tag needs '/' right before '>', so in "ab</>" with startPos
     * 3 it returns "/", and layoutText deletes 1 + 2 = 3 characters. "</red>" returns null because
     * 'd' comes before '>'.
     */
    private String findTagEnd(StringBuffer buffer, int startPos, boolean isOpeningTag) {
        for (int i = startPos; i < Math.min(startPos + 10, buffer.length()); i++) {
            if (buffer.charAt(i) == '>') {
                if (isOpeningTag) {
                    return buffer.toString().substring(startPos, i);
                }
                if (buffer.charAt(i - 1) == '/') {
                    return buffer.toString().substring(startPos, i);
                }
            }
        }
        return null;
    }

    /**
     * Any name other than the four listed gets the final fallback value.
     */
    private int parseColor(String colorName) {
        if (colorName.equals("red")) {
            return 16711680;
        }
        if (colorName.equals("yellow")) {
            return 16776960;
        }
        if (colorName.equals("blue")) {
            return 255;
        }
        if (colorName.equals("black")) {
            return 0;
        }
        return 16777215;
    }

    /**
     * Draws lines from startLine up to linesPerPage lines or the end of lines, each 7 pixels in
     * from x and y and stepped by lineSpacing. Anchor 20 is Graphics.TOP | Graphics.LEFT. Every
     * line uses the single textColor.
     */
    public void drawText(Graphics g, int x, int y, int startLine) {
        g.setColor(this.textColor);
        int endLine = Math.min(startLine + this.linesPerPage, lines.length);
        this.spanCount = 0;
        for (int i = startLine; i < endLine; i++) {
            int lineX = x + 7;
            int lineY = y + 7 + (i - startLine) * lineSpacing;
            g.drawString(lines[i], lineX, lineY, 20);
        }
    }
}

/*
 * Sizes and draws a centred text bubble. show measures the text with GameView.smallFont to pick
 * one of three boxes: a single-line box hugging the text, a box 46 pixels narrower than the screen
 * for up to three lines, or a box 8 pixels narrower for more. It then centres the box vertically.
 * paint draws the box and calls drawWrappedText, which breaks lines on "/n" and on width the same
 * way show counted them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Centred text box closed by a key press after fadeDelay ms, or on its own after displayTime ms;
 * both ways report the screen's eventId to its listener.
 */
public class TextBubble extends BaseCanvas
{
    /**
     * Optional; when null, paint fills the box black.
     */
    ScreenUtil background;
    String text;
    private char[] chars;
    boolean showing;
    int top;
    int left;
    private int lineHeight;
    int lineCount;
    private int width;
    private int padX;
    private int padY;
    /**
     * Left inset of the text in pixels: 5 for a single-line box, 0 otherwise.
     */
    private int textOffset;
    private int charCount;
    int color;
    long startTime;
    /**
     * Auto-close time in ms; 0 disables it.
     */
    int displayTime;
    /**
     * Milliseconds before a key press may close the bubble.
     */
    int fadeDelay;
    public int displayMode;
    
    /**
     * On a 240-pixel-wide screen the defaults are width 194 and left (46 - 4) / 2 = 21.
     */
    public TextBubble() {
        this.width = GameView.screenWidth - 46;
        this.padX = 2;
        this.padY = 2;
        this.textOffset = 0;
        this.top = GameView.screenHeight / 2 - 24;
        this.left = (46 - this.padX * 2) / 2;
        this.color = 16777215;
        this.showing = false;
    }
    
    public void setBackground(final ScreenUtil background) {
        this.background = background;
    }
    
    /**
     * seconds 0 means only a key closes the bubble.
     */
    public void show(final String text, final int seconds, final int fadeDelay) {
        this.showing = true;
        this.text = text;
        this.width = GameView.screenWidth - 46;
        this.textOffset = 0;
        this.startTime = System.currentTimeMillis();
        this.displayTime = seconds * 1000;
        this.fadeDelay = fadeDelay;
        this.chars = text.toCharArray();
        this.lineCount = 1;
        this.charCount = this.chars.length;
        this.lineHeight = GameView.fontHeight + 1;
        // Text that fits on one line, with no "/n" break, shrinks the box to the text width plus 5
        // pixels each side, and centres it.
        if (this.width > GameView.smallFont.charsWidth(this.chars, 0, this.chars.length) && text.lastIndexOf("/n", this.charCount - 3) < 0) {
            // lastIndexOf searches back from charCount - 3, so, like the loops below, it ignores a
            // "/n" in the last two characters. Text 100 pixels wide gives width 110 and left (240
            // - 114) / 2 = 63.
            this.textOffset = 5;
            this.width = GameView.smallFont.charsWidth(this.chars, 0, this.chars.length) + this.textOffset * 2;
            this.left = (GameView.screenWidth - (this.width + this.padX * 2)) / 2;
        }
        else {
            int lineWidth = 0;
            for (int i = 0; i < this.charCount; ++i) {
                // This counts "/n" breaks and wrap points the same way drawWrappedText breaks
                // lines, so the box height matches the text drawn.
                while (i < this.charCount - 2 && this.chars[i] == '/' && this.chars[i + 1] == 'n') {
                    ++this.lineCount;
                    lineWidth = 0;
                    i += 2;
                }
                if ((lineWidth += GameView.smallFont.charWidth(this.chars[i])) >= this.width) {
                    ++this.lineCount;
                    lineWidth = GameView.smallFont.charWidth(this.chars[i]);
                }
            }
            if (this.lineCount <= 3) {
                // Resets left, since an earlier single-line show may have moved it.
                this.left = (46 - this.padX * 2) / 2;
            }
            else {
                // more than three lines: widen the bubble and count the lines again
                this.left = (8 - this.padX * 2) / 2;
                // On a 240-pixel screen the wide box is 232 wide at left 2.
                this.width = GameView.screenWidth - 8;
                this.lineCount = 1;
                lineWidth = 0;
                for (int j = 0; j < this.charCount; ++j) {
                    while (j < this.charCount - 2 && this.chars[j] == '/' && this.chars[j + 1] == 'n') {
                        ++this.lineCount;
                        lineWidth = 0;
                        j += 2;
                    }
                    if ((lineWidth += GameView.smallFont.charWidth(this.chars[j])) >= this.width) {
                        ++this.lineCount;
                        lineWidth = GameView.smallFont.charWidth(this.chars[j]);
                    }
                }
            }
        }
        // With a 13-pixel font, lineHeight is 14, and three lines make a 46-pixel box, so top =
        // 160 - 23 = 137 on a 320-pixel screen.
        this.top = GameView.screenHeight / 2 - (this.lineHeight * this.lineCount + this.padY * 2) / 2;
    }
    
    @Override
    public void tickWait() {
        if (this.showing) {
            // The key is checked only after fadeDelay has passed; before that the short-circuit
            // skips latchPressed.
            if (System.currentTimeMillis() - this.startTime <= this.fadeDelay || !KeyState.latchPressed()) {
                return;
            }
            // showing is cleared before notifying, so the listener is called once per show.
            this.showing = false;
            if (this.listener != null) {
                this.listener.handleEvent(this.eventId, 0, 0, "");
            }
        }
    }
    
    @Override
    public void paint(final Graphics graphics) {
        if (this.showing) {
            if (this.background != null) {
                this.background.drawBlock(graphics, this.left, this.top, this.width + this.padX * 2, this.lineHeight * this.lineCount + this.padY * 2);
            }
            else {
                graphics.setColor(0);
                graphics.fillRect(this.left, this.top, this.width + this.padX * 2, this.lineHeight * this.lineCount + this.padY * 2);
            }
            graphics.setColor(this.color);
            drawWrappedText(graphics, this.text, this.left + this.padX + this.textOffset, this.top + this.padY, this.width, 0);
        }
    }
    
    @Override
    public void update() {
        // Times out regardless of keys; displayTime 0 never times out here.
        if (this.showing && this.displayTime != 0 && System.currentTimeMillis() - this.startTime > this.displayTime) {
            this.showing = false;
            if (this.listener != null) {
                this.listener.handleEvent(this.eventId, 0, 0, "");
            }
        }
    }
    
    public void onShow() {
    }
    
    /**
     * Draws s wrapped at width maxWidth from (x, y) with the given anchor; each line is one font height
     * plus 1 pixel below the last.
     */
    public static final void drawWrappedText(final Graphics graphics, final String s, final int x, final int y, final int maxWidth, final int anchor) {
        final int length = s.length();
        final int lineStep = GameView.fontHeight + 1;
        int lineWidth = 0;
        int lineStart = 0;
        int offsetY = 0;
        for (int i = 0; i < length; ++i) {
            // "/n" in the text marks a forced line break
            while (i < length - 2 && s.substring(i, i + 2).equals("/n")) {
                graphics.drawSubstring(s, lineStart, i - lineStart, x, y + offsetY, anchor);
                i += 2;
                lineStart = i;
                offsetY += lineStep;
                lineWidth = 0;
            }
            // Width is summed per character; the character that reaches maxWidth starts the next
            // line instead of ending this one.
            lineWidth += GameView.smallFont.stringWidth(s.substring(i, i + 1));
            if (lineWidth >= maxWidth) {
                graphics.drawSubstring(s, lineStart, i - lineStart, x, y + offsetY, anchor);
                lineStart = i;
                offsetY += lineStep;
                lineWidth = GameView.smallFont.stringWidth(s.substring(i, i + 1));
            }
            // The last character flushes the rest of the line; an empty string draws nothing.
            if (i == length - 1) {
                graphics.drawSubstring(s, lineStart, i - lineStart + 1, x, y + offsetY, anchor);
            }
        }
        // Resets the clip to the full screen after drawing.
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }
}

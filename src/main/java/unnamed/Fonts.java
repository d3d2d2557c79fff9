/*
 * Shares one small, plain system font; its height is used to lay out text.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

}

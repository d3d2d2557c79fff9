package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenUtil
{
	/**
	 * path is not used; it always reloads "/ui/block4.png".
	 */
	public void reloadBackground(String path)
	{
		ShopMenu.block4Image = SpriteLoader.loadImage(ShopMenu.block4Image, "/ui/block4.png");
	}

	/** Creates an image of the given size with a block frame drawn over it */
	public Image createBlankImage(int width, int height)
	{
		// Image.createImage makes a mutable image, which is required for getGraphics.
		Image img = Image.createImage(width, height);

		Graphics graphics = img.getGraphics();
		drawBlock(graphics, 0, 0, width, height);

		return img;
	}
	
	/** Draws a block frame in the given bounds */
	public void drawBlock(Graphics g, int x, int y, int width, int height)
	{
		ShopMenu.drawFrame(g, x, y, width, height);
	}
}

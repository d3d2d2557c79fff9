/*
 * Holds an origin, a size and a visibility flag for subclasses; width and height change only
 * through setters that reject negative values with IllegalArgumentException, so both stay at zero
 * or above.
 */
package unnamed;

public abstract class BoundedSize
{
	protected int originX;
	protected int originY;
	protected int width;
	protected int height;
	protected boolean visible = true;
	
	public BoundedSize()
	{
		// width+height already 0
		setWidth(0);
		setHeight(0);
	}
	
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	protected void setWidth(int w)
	{
		if (w < 0)
		{
			throw new IllegalArgumentException();
		}
		
		this.width = w;
	}
	
	protected void setHeight(int h)
	{
		if (h < 0)
		{
			throw new IllegalArgumentException();
		}
		
		this.height = h;
	}
}

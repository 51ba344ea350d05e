/**
 * Grows a box to enclose each rectangle passed to include and sets dirty; mins start at
 * Integer.MAX_VALUE and maxes at MIN_VALUE, so the first include sets all four.
 */
public final class Bounds
{
	int minX;
	int minY;
	int maxX;
	int maxY;
	
	boolean dirty;
	
	public Bounds()
	{
		this.minX = Integer.MAX_VALUE;
		this.minY = Integer.MAX_VALUE;
		this.maxX = Integer.MIN_VALUE;
		this.maxY = Integer.MIN_VALUE;
	}
	
	public final void include(int x, int y, int width, int height)
	{
		if(x < this.minX) this.minX = x;
		if(y < this.minY) this.minY = y;
		if(x + width > this.maxX) this.maxX = x + width;
		if(y + height > this.maxY) this.maxY = y + height;
		
		this.dirty = true;
	}
}

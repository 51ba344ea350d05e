/**
 * Accumulates the smallest rectangle enclosing every rectangle passed to include: minimums start
 * at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE so the first call sets all four, and
 * hasBounds stays false until then.
 */
public final class BoundsTracker
{
    int minX;
    int minY;
    int maxX;
    int maxY;
    boolean hasBounds;
    
    public BoundsTracker() {
        super();
        this.minX = Integer.MAX_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.maxX = Integer.MIN_VALUE;
        this.maxY = Integer.MIN_VALUE;
    }
    
    public final void include(final int x, final int y, final int width, final int height) {
        if (x < this.minX) {
            this.minX = x;
        }
        if (y < this.minY) {
            this.minY = y;
        }
        if (x + width > this.maxX) {
            this.maxX = x + width;
        }
        if (y + height > this.maxY) {
            this.maxY = y + height;
        }
        this.hasBounds = true;
    }
}

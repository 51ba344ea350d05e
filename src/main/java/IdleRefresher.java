/**
 * <p>This class shall be used as an idle task refresher processor:
 * it runs the UI animations of the current canvas.
 */
public final class IdleRefresher extends Thread {
    /**
     * Periodically updates the current canvas and repaints its dirty region.
     */
    public final void run() {
        long millis = 100L;

        GameCanvas canvas;

        // UI screen bounds update.
        Bounds bounds = new Bounds();

        while (true) {
            try {
                Thread.sleep(millis);

                if (((canvas = App.current) == null) ||
                        !canvas.isShown()) {
                    millis = 300L;

                    continue;
                }

                long now = System.currentTimeMillis();

                // no updates after three minutes without input
                if ((now - canvas.lastInputTime) >= 180000L) {
                    continue;
                }

                canvas.update(now, bounds);

                if (bounds.dirty) {
                    int x = (bounds.minX == Integer.MAX_VALUE) ? 0 : bounds.minX;
                    int y = (bounds.minY == Integer.MAX_VALUE) ? 0 : bounds.minY;
                    int w = (bounds.maxX == Integer.MIN_VALUE) ? 0
                                                               : (bounds.maxX -
                        bounds.minX);
                    int h = (bounds.maxY == Integer.MIN_VALUE) ? 0
                                                               : (bounds.maxY -
                        bounds.minY);

                    canvas.repaintRegion(x, y, w, h);

                    bounds.minX = Integer.MAX_VALUE;
                    bounds.minY = Integer.MAX_VALUE;
                    bounds.maxX = Integer.MIN_VALUE;
                    bounds.maxY = Integer.MIN_VALUE;
                    bounds.dirty = false;

                    millis = 100L;
                }
            } catch (InterruptedException ie) {
            } catch (Throwable t) {
            }
        }
    }
}

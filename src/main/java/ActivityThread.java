/**
 * Runs endlessly as a refresh loop. It polls the current screen, lets it update against one reused
 * BoundsTracker, and repaints only the rectangle the tracker gathered. The delay becomes 300 ms
 * while no screen is shown and returns to 100 ms only after a repaint.
 */
public final class ActivityThread extends Thread {

    public final void run() {
        long delay = 100;
        final BoundsTracker tracker = new BoundsTracker();
        long now, shownFor;
        Screen s;
        while (true) {
            try {
                Thread.sleep(delay);
                s = Resources.currentScreen;
                // When nothing is shown, don't check too often.
                if (s == null || !s.isShown()) {
                    delay = 300;
                    continue;
                }
                now = System.currentTimeMillis();
                // Longer than 3 minutes ago?
                shownFor = now - s.shownAt;

                // A screen shown for 180000 ms (three minutes) or longer is skipped, and the delay
                // keeps its current value.
                if (shownFor >= 180000L) {
                    continue;
                }

                s.update(now, tracker);

                if (tracker.hasBounds) {
                    // A sentinel still at its extreme means that axis got no coordinate, so 0 is
                    // passed. Width is maxX minus minX, e.g. 10 to 40 gives 30.
                    s.repaintRegion(
                            tracker.minX == Integer.MAX_VALUE ? 0 : tracker.minX,
                            tracker.minY == Integer.MAX_VALUE ? 0 : tracker.minY,
                            tracker.maxX == Integer.MIN_VALUE ? 0 : tracker.maxX - tracker.minX,
                            tracker.maxY == Integer.MIN_VALUE ? 0 : tracker.maxY - tracker.minY
                    );
                    // Restoring the sentinels makes the next update start from an empty rectangle
                    // instead of growing the old one.
                    tracker.minX = Integer.MAX_VALUE;
                    tracker.minY = Integer.MAX_VALUE;
                    tracker.maxX = Integer.MIN_VALUE;
                    tracker.maxY = Integer.MIN_VALUE;
                    tracker.hasBounds = false;
                    delay = 100;
                }
            } catch (InterruptedException e) {
            } catch (Throwable e) {
                // Keep the thread running whatever happens
            }
        }
    }
}

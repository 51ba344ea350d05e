// Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils (not on MicroEmulator's class
// path). Only getDirectGraphics, whose DirectGraphics draws for real on the MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new MidpDirectGraphics(g);
    }

    /** DirectGraphics on top of a MIDP 2.0 Graphics. */
    private static final class MidpDirectGraphics implements DirectGraphics {
        private final Graphics g;

        MidpDirectGraphics(Graphics g) {
            this.g = g;
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            int alpha = argbColor >>> 24;
            if (alpha == 0 || nPoints < 3) {
                return;
            }
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                minX = Math.min(minX, xPoints[xOffset + i]);
                maxX = Math.max(maxX, xPoints[xOffset + i]);
                minY = Math.min(minY, yPoints[yOffset + i]);
                maxY = Math.max(maxY, yPoints[yOffset + i]);
            }
            if (alpha < 255 && isRectangle(xPoints, xOffset, yPoints, yOffset, nPoints, minX, minY, maxX, maxY)) {
                // Translucent rectangle: drawn as an RGB image with alpha, which blends (MicroEmulator's
                // drawRGB replaces the pixels, so the dimmed screen came out black).
                int x0 = Math.max(minX, g.getClipX());
                int y0 = Math.max(minY, g.getClipY());
                int x1 = Math.min(maxX, g.getClipX() + g.getClipWidth());
                int y1 = Math.min(maxY, g.getClipY() + g.getClipHeight());
                if (x1 <= x0 || y1 <= y0) {
                    return;
                }
                int[] row = new int[x1 - x0];
                for (int i = 0; i < row.length; i++) {
                    row[i] = argbColor;
                }
                Image line = Image.createRGBImage(row, row.length, 1, true);
                for (int y = y0; y < y1; y++) {
                    g.drawImage(line, x0, y, Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
            // Other shapes: a triangle fan in the RGB part (alpha cannot be blended by fillTriangle).
            int saved = g.getColor();
            g.setColor(argbColor & 0xFFFFFF);
            int ax = xPoints[xOffset], ay = yPoints[yOffset];
            for (int i = 1; i + 1 < nPoints; i++) {
                g.fillTriangle(ax, ay, xPoints[xOffset + i], yPoints[yOffset + i],
                        xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
            }
            g.setColor(saved);
        }

        private static boolean isRectangle(int[] xs, int xOff, int[] ys, int yOff, int n,
                int minX, int minY, int maxX, int maxY) {
            if (n != 4) {
                return false;
            }
            for (int i = 0; i < 4; i++) {
                int x = xs[xOff + i], y = ys[yOff + i];
                if ((x != minX && x != maxX) || (y != minY && y != maxY)) {
                    return false;
                }
                int nx = xs[xOff + (i + 1) % 4], ny = ys[yOff + (i + 1) % 4];
                if (nx != x && ny != y) {
                    return false;
                }
            }
            return true;
        }
    }
}

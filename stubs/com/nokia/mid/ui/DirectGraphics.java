// Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics (not on MicroEmulator's
// class path). Only the member the main version calls: fillPolygon with an ARGB colour.
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Fills the polygon given by nPoints points, starting at xPoints[xOffset] and yPoints[yOffset],
     * with argbColor (the top byte is the alpha). The Graphics colour is left as it was.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}

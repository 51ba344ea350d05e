/*
 * Fills the paint rectangle with a solid colour by drawing a four-point polygon through Nokia's
 * DirectGraphics. The point arrays are transient and are rebuilt lazily on the first paint after
 * construction or loading. Only the colour is persisted, after the superclass state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FilledPolygon extends RenderItem {
   private int fillColor;
   private transient int[] xPoints;
   private transient int[] yPoints;

   public FilledPolygon(int color) {
      this.fillColor = color;
   }

   /**
    * The corners run top-left, top-right, bottom-right, bottom-left. For x=10 and width=20, the x
    * values are 10, 30, 30, 10.
    */
   public final void paint(int x, int y, int width, int height, Graphics g) {
      DirectGraphics directg = DirectUtils.getDirectGraphics(g);
      if (this.xPoints == null || this.yPoints == null) {
         this.xPoints = new int[4];
         // Integer.MIN_VALUE guarantees that the change checks below differ, so the first paint
         // always fills in the corners.
         this.xPoints[0] = Integer.MIN_VALUE;
         this.yPoints = new int[4];
         this.yPoints[0] = Integer.MIN_VALUE;
      }

      // Only the left and right edges are compared, which is enough because every x point is
      // derived from them.
      if (this.xPoints[0] != x || this.xPoints[1] != x + width) {
         this.xPoints[0] = x;
         this.xPoints[1] = x + width;
         this.xPoints[2] = x + width;
         this.xPoints[3] = x;
      }

      if (this.yPoints[0] != y || this.yPoints[2] != y + height) {
         this.yPoints[0] = y;
         this.yPoints[1] = y;
         this.yPoints[2] = y + height;
         this.yPoints[3] = y + height;
      }

      // DirectGraphics takes the colour as an ARGB value, so the stored int's top byte is used as
      // alpha.
      directg.fillPolygon(this.xPoints, 0, this.yPoints, 0, 4, this.fillColor);
   }

   public final void reset() {
   }

   public  FilledPolygon() {
       super();
   }

   @Override
   public final void loadState(DataInputStream input) throws IOException {
      super.loadState(input);
      this.fillColor = input.readInt();
   }

   @Override
   public final void saveState(DataOutputStream output) throws IOException {
      super.saveState(output);
      output.writeInt(this.fillColor);
   }
}

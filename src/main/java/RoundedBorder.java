/*
 * Draws a rectangle outline with rounded corners, repeated inward once per pixel of thickness. The
 * colour and arc sizes are persisted after the superclass state, in the order arc height, arc
 * width, colour, which loadState must mirror.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RoundedBorder extends Border {
   private int color;
   private int arcWidth;
   private int arcHeight;

   public RoundedBorder(int color, int thickness) {
      this.color = color;
      this.thickness = thickness;
      // Both arc sizes default to 10 pixels.
      this.arcHeight = 10;
      this.arcWidth = 10;
   }

   public final void paint(int x, int y, int width, int height, Graphics g) {
      g.setColor(this.color);
      // drawRoundRect covers width+1 by height+1 pixels, so shrinking by one keeps the outline
      // inside the given area.
      --width;
      --height;
      g.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
      if (this.thickness > 1) {
         // Each inner pass insets by i on every side. For thickness 3 on 100×50 at the origin, the
         // rectangles are (0,0,99,49), (2,2,95,45) and (1,1,97,47).
         for(int i = this.thickness - 1; i > 0; --i) {
            g.drawRoundRect(x + i, y + i, width - (i << 1), height - (i << 1), this.arcWidth, this.arcHeight);
         }
      }

   }

   public  RoundedBorder() {
       super();
   }

   @Override
   public final void loadState(DataInputStream input) throws IOException {
      super.loadState(input);
      this.arcHeight = input.readInt();
      this.arcWidth = input.readInt();
      this.color = input.readInt();
   }

   @Override
   public final void saveState(DataOutputStream output) throws IOException {
      super.saveState(output);
      output.writeInt(this.arcHeight);
      output.writeInt(this.arcWidth);
      output.writeInt(this.color);
   }
}

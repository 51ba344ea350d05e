/*
 * Holds a colour that is either a literal value or a system colour index resolved through the
 * application's Display at read time. The state is persisted as the int value followed by the
 * system flag, and loadState must read in that same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;

public final class ColorRef implements Persistable {
   private int colorValue;
   /**
    * Only loadState can set this to true; the constructor always clears it.
    */
   private boolean systemColor;
   transient Integer cachedColor;

   public ColorRef(int color) {
      this.colorValue = color;
      this.systemColor = false;
   }

   /**
    * A system colour index of -1 is returned as -1 without a lookup. Any other system index needs
    * App.display to be set first.
    */
   public final int getColor() {
      if (!systemColor) {
         return colorValue;
      } else if (colorValue == -1) {
         return -1;
      } else {
         Display display = App.display;
         if (display == null) {
            throw new IllegalStateException();
         } else {
            return display.getColor(this.colorValue);
         }
      }
   }

   /**
    * Falls back to Object.toString when the colour cannot be resolved because no Display is set
    * yet.
    */
   public final String toString() {
      try {
         return Integer.toHexString(this.getColor());
      } catch (IllegalStateException e) {
         return super.toString();
      }
   }

   public  ColorRef() {
       super();
   }

   @Override
   public final void loadState(DataInputStream input) throws IOException {
      this.colorValue = input.readInt();
      this.systemColor = input.readBoolean();
   }

   @Override
   public final void saveState(DataOutputStream output) throws IOException {
      output.writeInt(this.colorValue);
      output.writeBoolean(this.systemColor);
   }
}

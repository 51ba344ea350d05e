import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScrollingMenu extends GridLayout {
    /**
     * Paints the items like the base class, but first shifts them so that the
     * focused item is centered in the visible area.
     *
     */
    protected final void paintItems(Container menu, Item2[] items, int firstVisible, int startX, int startY, int totalWidth, int bound, int availRows, int startColumn, int endColumn, Graphics g) {
        if (this.focusedItem != null) {
            int width = menu.viewHeight ;
            int start = this.focusedItem.y + menu.getOffsetY() ;
            int tw = ((Item2)this.focusedItem).height ;
            int empty = (width - tw) >> 1  ;
            if (width != -1 && this.focusedItem.y > empty && this.focusedItem.y + (tw >> 1) < this.height - empty) {
                startX += empty - start ;
            }
        }
        super.paintItems(menu, items, firstVisible, startX, startY, totalWidth, bound, availRows, startColumn, endColumn, g);
    }

    public final void loadState(DataInputStream stream) throws IOException {
        super.loadState(stream);
    }

    public final void saveState(DataOutputStream stream) throws IOException {
        super.saveState(stream);
    }
}

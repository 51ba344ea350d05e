/*
 * Paints a grid menu so that the focused item sits centred in the menu's visible area. Saving and
 * loading state are left to the base grid layout.
 */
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
    protected final void paintItems(Container menu, Widget[] items, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        if (this.focusedItem != null) {
            int viewHeight = menu.viewHeight ;
            int start = this.focusedItem.y + menu.getOffsetY() ;
            int tw = this.focusedItem.height ;
            // Half the view height left over around the focused item; for example, a view of 100
            // and an item of 20 give 40.
            int empty = (viewHeight - tw) >> 1  ;
            // Shift only when the view height is known (not -1) and the item is far enough from
            // both the top and the bottom of the content.
            if (viewHeight != -1 && this.focusedItem.y > empty && this.focusedItem.y + (tw >> 1) < this.height - empty) {
                // Moves everything so that the focused item's top, after the menu's offset, lands
                // at that margin.
                y += empty - start ;
            }
        }
        super.paintItems(menu, items, x, y, left, right, clipX, clipY, clipWidth, clipHeight, g);
    }

    public final void loadState(DataInputStream stream) throws IOException {
        super.loadState(stream);
    }

    public final void saveState(DataOutputStream stream) throws IOException {
        super.saveState(stream);
    }
}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This GridLayout arranges items in horizontal rows. If an item does not fit on a line, 
 * a new row is created. Any number of items can be placed on a row.
 */
public final class RowLayout extends GridLayout {

    private ChildList rows;

    private ChildList currentRow;

    private int rowWidth;

    private int rowHeight;

    private int anchorX = -1;

    private int totalHeight;

    private boolean rightAligned;

    /**
     * Does the actual layout for all the child items. Children are inserted, from top to bottom, into 
     * rows. If a child can't fit in the currentRow, a new row is created. If a child can't fit 
     * into an existing row (no enough space on the right), a new row is created.
     */
    protected final void measure(Widget item, int firstWidth, int maxWidth) {
        Container owner = (Container) item;
        this.owner = owner;
        Widget[] children = owner.getChildren();
        wrapAround = owner.wrapFocus;
        if ((item.parent instanceof Container) && ((Container) item.parent).getChildren().length > 1) {
            wrapAround = false;
        }
        rowHeight = 0;
        rowWidth = 0;
        width = 0;
        height = 0;
        currentRow = new ChildList();
        rows = new ChildList();

        int flags;
        boolean hasSelectable = false;
        totalHeight = 0;
        for (int i = 0; i < children.length; i++) {
            Widget child = children[i];
            boolean grow = false;
            flags = child.flags;

            grow = (flags & 0x800) == 0x800;
            if (grow) {
                //reset the grow flag since it is needed only once, but re-layout will be called everytime the item
                //is selected/unselected below.
                child.flags = flags & ~0x800;
            }
            child.measureWidth(firstWidth, maxWidth);
            // Focuses the first selectable child if requested.
            if (focusFirst && child.focusMode != 0) {
                setFocus(i, child);
                focusFirst = false;
            }
            int childWidth = child.measureWidth(firstWidth, maxWidth);
            int childHeight = child.measureHeight(firstWidth, maxWidth);

            if (grow) {
                //restore the grow flag.
                child.flags = flags;
            }
            // Flush the current row if a break was requested.
            if ((flags & 0x100) == 0x100 || 
                    (rowWidth + columnSpacing) + childWidth > maxWidth) {
                flushRow(maxWidth, flags);
            }
            // Adds the child's width to the row.
            rowWidth += childWidth;
            // If the row is empty, the child started it - even if if goes over
            // the maxWidth.
            if (currentRow.size == 0) {
                rowHeight = childHeight;

            } else {
                if (rowHeight < childHeight) {
                    rowHeight = childHeight;
                }
                rowWidth += columnSpacing;
            }

            currentRow.add(child);

            // Flush the row if an end break was requested.
            if ((flags & 0x200) == 0x200 || 
                    grow) {
                flushRow(maxWidth, flags);
            }
            if (child.focusMode != 0) {
                hasSelectable = true;
            }
        }
        flushRow(maxWidth, 0);
        if (hasSelectable) {
            focusState = 3;
        } else {
            focusState = 0;
        }
        if (((item.flags & 2) == 2) 
                && ((item.flags & 0x800) == 0x800)) {
            rightAligned = true;
        } else {
            rightAligned = false;
        }
    }

    private void flushRow(int maxWidth, int flags) {
        if (currentRow.size == 0) {
            return;
        }
        int extraWidth = maxWidth - ((currentRow.size - 1) * columnSpacing);
        // Computes the y-offset of all children in the row.
        int rowOffsetY = totalHeight;
        totalHeight += rowHeight + rowSpacing;
        int offsetX = 0;
        int i;
        for (i = 0; i < currentRow.size; i++) {
            Widget child = (Widget) currentRow.get(i);
            child.y = rowOffsetY;
            child.x = offsetX;
            // A child that grows horizontally is laid out again with the width left in the row.
            if (0x800 == (child.flags & 0x800)) {
                int availableWidth = (maxWidth - rowWidth) + child.width;
                child.relayout(availableWidth, availableWidth);
                offsetX += child.width;
            } else {
                offsetX += child.width;
            }
            extraWidth -= child.width;
        }
        currentRow.get(0);
        int extraX = 0;
        switch (flags & 3) {
        case 3:
            extraX = extraWidth >> 1;
            break;

        case 2:
            extraX = extraWidth;
            break;
        }

        for (i = 0; i < currentRow.size; i++) {
            Widget child = (Widget) currentRow.get(i);
            child.x = extraX;
            extraX += child.width + columnSpacing;
            if (0x2000 == (flags & 0x2000)) {
                child.y = height;
                if (0x2000 != (flags & 0x2000)) {
                	switch(0x30 & flags){
                	case 0x20:
                		child.y += (rowHeight - child.height);
                		break;
                	case 0x30:
                		child.y += ((rowHeight - child.height) >> 1);
					      break;
            		}
                }
            }
        }

        if (rows.size == 0) {
            height += rowHeight;
        } else {
            height += rowSpacing + rowHeight;
        }
        // Keeps the width of the widest row.
        if (rowWidth > width) {
            width = rowWidth;
        }
        rows.add(currentRow);
        rowHeight = 0;
        rowWidth = 0;
        currentRow = new ChildList();
    }

    /**
     * Paints all the children in this layout. Children on each row are painted, from left to
     * right. Rows are painted from top to bottom.
     */
    protected final void paint(int rx, int ry, int left, int right, Graphics graphics) {
        if (rightAligned) {
            rx = right - width;
        }
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();

        for (int j = 0; j < rows.size; j++) {
            ChildList row = (ChildList) rows.get(j);

            for (int i = 0; i < row.size; i++) {
                Widget child = (Widget) row.get(i);
                int x = rx + child.x;
                int y = ry + child.y;

                if (child.width != 0) {
                    paintItem(child, j, x, y, Math.max(left, x), Math.min(right, x + child.width), cx, cy, cw, ch, graphics);
                }
            }
        }
    }

    /**
     * Gets the item to focus after the key event (code). Moving down or right returns null
     * when the new item would lie below the owner screen's content height.
     */
    protected final Widget findNextItem(int keyCode, int gameAction) {
        if (noRowWrap) {
            return super.findNextItem(keyCode, gameAction);
        }
        int x = 0;
        if (rows.size == 0) {
            return null;
        }
        Widget[] children = owner.getChildren();
        if (focusIndex >= children.length || focusIndex == -1) {
            // If there is no current focus, finds and focus first selectable child.
            for (int i = 0; i < children.length; i++) {
                if (children[i].focusMode != 0) {
                    focusItem(i, children[i], gameAction);
                    return children[i];
                }
            }
            return null;
        }

        // get child with current focus
        Widget current = children[focusIndex];

        // look for the row of current focused child.
        int rowIndex = 0;
        for (int j = 0; j < rows.size; j++) {
            ChildList row = (ChildList) rows.get(j);

            for (int columnIndex = 0; columnIndex < row.size; columnIndex++) {
                Widget child = (Widget) row.get(columnIndex);
                if (child == current) {
                    rowIndex = j;
                    // get the mid point of the current child
                    x = child.x;
                    x += (child.width >> 1);
                    // ends the row search
                    j = 10000;
                    break;
                }
            }
        }

        Widget item = null;
        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            if (anchorX == -1) {
                anchorX = x;
            }

            for (; rowIndex > 0;) {
                rowIndex--;
                item = findClosestItem((ChildList) rows.get(rowIndex), anchorX);
                if (item != null) {
                    break;
                }
            }
        } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            if (anchorX == -1) {
                anchorX = x;
            }

            for (; rowIndex < rows.size - 1;) {
                rowIndex++;
                item = findClosestItem((ChildList) rows.get(rowIndex), anchorX);
                if (item != null) {
                    break;
                }
            }
        } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            anchorX = -1;
            item = nextFocusable(children, true, 1, false);
        } else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            anchorX = -1;
            item = nextFocusable(children, false, 1, false);
        }
        
        if (item != null) {
            GameCanvas scr;
            if ((scr = getOwnerPanel()) != null) {
                if (current != null) {
                    if ((gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) && (item.y - current.y + ((current.y + owner.getOffsetY()))) > scr
                            .getContentHeight()) {
                        return null;
                    }
                }
            }

            for (int i = 0; i < children.length; i++) {
                if (children[i] == item) {
                    focusItem(i, item, gameAction);
                    return item;
                }
            }
            return item;
        }

        if (focusIndex >= children.length) {
            // If there is no current focus, finds and focus first selectable child.
            for (int i = 0; i < children.length; i++) {
                Widget child = children[i];
                if (child.focusMode != 0) {
                    focusItem(i, child, gameAction);
                    return child;
                }
            }
        }
        return item;
    }

    /**
     * Given an X coordinate, finds the selectable item of the row whose mid point
     * is closest to it.
     * 
     * @param row the row
     * @param x the x
     * 
     * @return the closest item, or null if the row has no selectable item
     */
    private static Widget findClosestItem(ChildList row, int x) {
        int minDist = 60000;

        Widget res = null;
        for (int i = 0; i < row.size; i++) {
            Widget child = (Widget) row.get(i);
            if (child.focusMode != 0) {
                int dist = x - (child.x + (child.width >> 1));
                if (dist < 0) {
                    dist = -dist;
                }
                if (dist < minDist) {
                    res = child;
                    minDist = dist;
                }
            }
        }
        return res;
    }

    /**
     * Restores the layout state.
     * 
     * @param in the in
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        this.rows = (ChildList) ObjectSerializer.readObject(in);
        totalHeight = in.readInt();
        currentRow = (ChildList) ObjectSerializer.readObject(in);
        this.anchorX = in.readInt();
        this.rightAligned = in.readBoolean();
        this.rowHeight = in.readInt();
        this.rowWidth = in.readInt();
    }

    /**
     * Saves the layout state.
     * 
     * @param out the out
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        ObjectSerializer.writeObject(rows, out);
        out.writeInt(totalHeight);
        ObjectSerializer.writeObject(currentRow, out);
        out.writeInt(anchorX);
        out.writeBoolean(rightAligned);
        out.writeInt(rowHeight);
        out.writeInt(rowWidth);
    }
}

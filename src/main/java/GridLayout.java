/*
 * Positions a container's children either as a grid with a fixed number of columns or as a single
 * vertical column, paints them, and moves focus between them on directional keys. measure must run
 * before paint and navigation: it takes the owner, focus index and focused child from the
 * container, fills columnWidths and rowHeights, sets each child's x and y and this layout's width
 * and height, and sets gridMode and multiRow, which decide which keys findNextItem handles.
 * readAttributes chooses the column count and layoutType that measure reads. Targets found by
 * navigation are focused through the owner's moveFocus, and saveState and loadState write and read
 * the non-transient fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridLayout extends Layout {
    protected boolean enabledFlag = true;
    protected boolean detached;
    protected boolean focusFirst;
    /**
     * Index of the focused child among the owner's children, or -1 when none is focused.
     */
    protected int focusIndex = -1;
    /**
     * Copied from the owner in measure; painted last and used as the reference point for the
     * scroll check in navigate.
     */
    protected transient Widget focusedItem;
    /**
     * Set to 3 by measure when any child has a non-zero focusMode, otherwise 0.
     */
    protected int focusState;
    /**
     * 0 lays children out in one column; with a column count, readAttributes picks 1 for equal
     * widths, 2 for widths sized to content and 3 for widths listed in the attribute.
     */
    private int layoutType = 0;
    /**
     * Whether focus may wrap from one end to the other; measure takes it from the container's
     * wrapFocus and clears it when an ancestor container holds more than one child.
     */
    protected boolean wrapAround = true;
    /**
     * Per-column widths in pixels; parsed by readAttributes for type 3, otherwise rebuilt on each
     * grid measure.
     */
    private int[] columnWidths;
    /**
     * Height of each grid row, indexed by row number.
     */
    private int[] rowHeights;
    // When set, up/down step to the neighbouring item instead of a whole row.
    protected boolean noRowWrap;
    /**
     * True when the last measure used the grid branch; only then do left and right keys move
     * focus.
     */
    private boolean gridMode = true;
    private int columns;
    /**
     * Allows up and down keys to move focus; always true for the single column, and true in the
     * grid only with more than one row.
     */
    private boolean multiRow = true;
    private int extraState;
    protected transient Container owner;
    private boolean limitedScroll = true;
    /**
     * Number of rows found by the last grid measure; navigate uses it to detect the bottom row.
     */
    private int rowCount;

    protected GridLayout() {
    }

    /**
     * Fills in positions and sizes for the owner's children. The grid branch measures each child
     * in its cell, records row heights and, for auto widths, redistributes the width afterwards;
     * every other case stacks children top to bottom at x 0 using firstWidth and maxWidth.
     */
    protected void measure(final Widget widget, final int firstWidth, final int maxWidth) {
        final Container container = (Container)widget;
        this.focusIndex = container.focusIndex;
        this.focusedItem = container.focusedItem;
        this.wrapAround = container.wrapFocus;
        // Walks up the ancestors; the first ancestor container with more than one child turns
        // wrapping off and ends the walk.
        for (Widget parent = container.parent; this.wrapAround && parent != null; parent = parent.parent) {
            if (parent instanceof Container && ((Container)parent).getCount() > 1) {
                this.wrapAround = false;
                break;
            }
        }
        this.owner = container;
        final Widget[] children = container.getChildren();
        // The grid needs a column layout type, more than one child and more than one column;
        // anything else falls through to the single column code at the end.
        if (this.layoutType != 0 && children.length > 1 && this.columns > 1) {
            this.gridMode = true;
            final boolean autoWidths = this.layoutType == 2;
            // Type 3 keeps the widths parsed from the attribute; the other types start from a
            // computed width per column.
            if (this.layoutType != 3) {
                int columnWidth;
                if (autoWidths) {
                    // For auto widths each column first gets the whole row minus spacing so
                    // children report unconstrained sizes; otherwise the row is split evenly, e.g.
                    // maxWidth 200, 3 columns and spacing 4 give 192 or 64 per column.
                    columnWidth = maxWidth - (this.columns - 1) * this.columnSpacing;
                }
                else {
                    columnWidth = (maxWidth - (this.columns - 1) * this.columnSpacing) / this.columns;
                }
                this.columnWidths = new int[this.columns];
                for (int col = 0; col < this.columns; ++col) {
                    this.columnWidths[col] = columnWidth;
                }
            }
            // Capacity for the full rows plus one partial row.
            final ChildList heights = new ChildList(children.length / this.columns + 1, (byte)0);
            int rowHeight = 0;
            int column = 0;
            int[] preferredWidths = null;
            if (autoWidths) {
                preferredWidths = new int[this.columns];
            }
            int maxCellWidth = 0;
            int y = 0;
            boolean hasFocusable = false;
            int x = 0;
            for (int index = 0; index < children.length; ++index) {
                final Widget child = children[index];
                int cellWidth = this.columnWidths[column];
                int span = child.colSpan;
                // attribute 106 gives the column span until the child has been laid out
                Integer spanAttribute;
                if (!child.valid && child.style != null && (spanAttribute = child.style.getInteger(106)) != null) {
                    span = spanAttribute;
                }
                // A span is clipped to the columns left in the row: with 4 columns, a child at
                // column 2 asking for 3 gets 2.
                if (span > 1) {
                    final int remaining = this.columns - column;
                    if (span > remaining) {
                        span = remaining;
                    }
                    if (!autoWidths) {
                        // A span that reaches the row's end takes everything from its start to
                        // maxWidth, absorbing the division remainder: maxWidth 201, 3 columns and
                        // spacing 4 give 64 per column, and a child at column 1 spanning the rest
                        // gets 201 - 68 = 133 instead of 64 + 4 + 64 = 132.
                        if (span == remaining) {
                            int used = 0;
                            for (int before = 0; before < column; ++before) {
                                used += this.columnSpacing + this.columnWidths[before];
                            }
                            cellWidth = maxWidth - used;
                        }
                        else {
                            for (int next = column + 1; next < column + span; ++next) {
                                cellWidth += this.columnSpacing + this.columnWidths[next];
                            }
                        }
                    }
                }
                final int childWidth = child.measureWidth(cellWidth, cellWidth);
                final int childHeight = child.measureHeight(cellWidth, cellWidth);
                if (child.focusMode != 0) {
                    hasFocusable = true;
                }
                if (childHeight > rowHeight) {
                    rowHeight = childHeight;
                }
                // Only single-column children feed the preferred column widths and the widest
                // cell, so a spanning child does not widen one column.
                if (span == 1) {
                    if (autoWidths && childWidth > preferredWidths[column]) {
                        preferredWidths[column] = childWidth;
                    }
                    if (childWidth > maxCellWidth) {
                        maxCellWidth = childWidth;
                    }
                }
                if (child.colSpan != span) {
                    child.colSpan = span;
                    child.valid = false;
                }
                column += span;
                child.x = x;
                child.y = y;
                // This x is provisional; final x positions are recomputed from columnWidths once
                // the widths are settled.
                x += cellWidth;
                if (column == this.columns) {
                    column = 0;
                    x = 0;
                    heights.add(new Integer(rowHeight));
                    // Row spacing is added only below rows with non-zero height, so empty rows
                    // take no space.
                    y += rowHeight + ((rowHeight != 0) ? this.rowSpacing : 0);
                    rowHeight = 0;
                }
            }
            if (hasFocusable) {
                this.focusState = 3;
            }
            else {
                this.focusState = 0;
            }
            // A partial last row still counts as a row, and no spacing follows it.
            if (column != 0) {
                heights.add(new Integer(rowHeight));
                y += rowHeight;
            }
            this.rowCount = heights.size;
            this.rowHeights = new int[this.rowCount];
            for (int row = 0; row < this.rowCount; ++row) {
                this.rowHeights[row] = (Integer)heights.get(row);
            }
            if (autoWidths) {
                final int available = maxWidth - (this.columns - 1) * this.columnSpacing;
                final int equalWidth = available / this.columns;
                int narrowTotal = 0;
                int wideColumns = this.columns;
                int total = 0;
                for (int col = 0; col < preferredWidths.length; ++col) {
                    final int preferred = preferredWidths[col];
                    // Columns whose preferred width fits within an equal share are narrow and keep
                    // that width; the rest are wide.
                    if (preferred <= equalWidth) {
                        narrowTotal += preferred;
                        --wideColumns;
                    }
                    total += preferred;
                }
                if (total <= available) {
                    // everything fits: share the spare width among empty columns
                    int emptyColumns = 0;
                    for (int col = 0; col < preferredWidths.length; ++col) {
                        if (preferredWidths[col] == 0) {
                            ++emptyColumns;
                        }
                    }
                    // Spare width is split among columns with no single-span content, the last of
                    // them taking the remainder: 10 spare pixels over 3 such columns give 3, 3 and
                    // 4. Without such columns the spare width stays unused.
                    if (emptyColumns > 0) {
                        int spare = available - total;
                        for (int col = 0; col < preferredWidths.length; ++col) {
                            if (preferredWidths[col] == 0) {
                                int share;
                                if (emptyColumns == 1) {
                                    share = spare;
                                }
                                else {
                                    share = spare / emptyColumns;
                                }
                                preferredWidths[col] = share;
                                --emptyColumns;
                                spare -= share;
                            }
                        }
                    }
                    this.columnWidths = preferredWidths;
                }
                else {
                    // too wide: narrow columns keep their width, wide ones share the rest
                    final int wideWidth = (available - narrowTotal) / wideColumns;
                    final int[] widths = new int[this.columns];
                    y = 0;
                    int col = 0;
                    int row = 0;
                    int currentRowHeight = 0;
                    for (int index = 0; index < children.length; ++index) {
                        final Widget child = children[index];
                        int childWidth = child.width;
                        int childHeight = child.height;
                        final int preferred = preferredWidths[col];
                        // Spanning children keep their earlier measurement and set no column
                        // width.
                        if (child.colSpan == 1) {
                            if (preferred <= equalWidth) {
                                widths[col] = preferredWidths[col];
                            }
                            else {
                                // Children of wide columns that exceed the shared width are
                                // measured again at that width, which can make them taller, so row
                                // heights and y positions are rebuilt in this pass.
                                if (childWidth > wideWidth) {
                                    childWidth = child.measureWidth(wideWidth, wideWidth);
                                    childHeight = child.measureHeight(wideWidth, wideWidth);
                                }
                                // A wide column ends up as wide as its widest child after
                                // re-measuring, which may be less than wideWidth.
                                if (childWidth > widths[col]) {
                                    widths[col] = childWidth;
                                }
                            }
                        }
                        col += child.colSpan;
                        if (childHeight > currentRowHeight) {
                            currentRowHeight = childHeight;
                        }
                        child.y = y;
                        if (col == this.columns) {
                            col = 0;
                            this.rowHeights[row] = currentRowHeight;
                            y += currentRowHeight + ((currentRowHeight != 0) ? this.rowSpacing : 0);
                            currentRowHeight = 0;
                            ++row;
                        }
                    }
                    if (col != 0) {
                        this.rowHeights[row] = currentRowHeight;
                        y += currentRowHeight;
                    }
                    this.columnWidths = widths;
                }
            }
            else if (this.layoutType == 1 && (this.flags & 0x800) != 0x800) {
                for (int col = 0; col < this.columnWidths.length; ++col) {
                    this.columnWidths[col] = maxCellWidth;
                }
            }
            // Final x positions: each child starts where the previous cell ended, a cell covering
            // its spanned columns plus one spacing each.
            int cellX = 0;
            int cell = 0;
            for (int index = 0; index < children.length; ++index) {
                final Widget child = children[index];
                child.x = cellX;
                for (int next = cell; next < cell + child.colSpan; ++next) {
                    cellX += this.columnWidths[next] + this.columnSpacing;
                }
                if ((cell += child.colSpan) == this.columns) {
                    cell = 0;
                    cellX = 0;
                }
            }
            // The total includes one spacing per column, including one after the last column.
            int totalWidth = 0;
            for (int col = 0; col < this.columnWidths.length; ++col) {
                totalWidth += this.columnWidths[col] + this.columnSpacing;
            }
            // Up and down navigation in the grid needs more than one row.
            this.multiRow = this.rowCount > 1;
            this.width = totalWidth;
            this.height = y;
            return;
        }
        this.gridMode = false;
        this.multiRow = true;
        // With bit 0x400 set on the owner, the focused child's width is left out of the scan and
        // measured separately below.
        final boolean focusOnTop = (this.owner.flags & 0x400) == 0x400;
        int maxChildWidth = 0;
        int y = 0;
        boolean hasFocusable = false;
        for (int index = 0; index < children.length; ++index) {
            final Widget child = children[index];
            int childWidth = child.measureWidth(firstWidth, maxWidth);
            final int childHeight = child.measureHeight(firstWidth, maxWidth);
            if (child.focusMode != 0) {
                hasFocusable = true;
            }
            if (focusOnTop && index == this.focusIndex) {
                childWidth = 0;
            }
            if (childWidth > maxChildWidth) {
                maxChildWidth = childWidth;
            }
            child.y = y;
            child.x = 0;
            y += childHeight + ((childHeight != 0) ? this.rowSpacing : 0);
        }
        if (hasFocusable) {
            this.focusState = 3;
            // The focused child is measured at maxWidth with autoSize switched off, then marked
            // invalid again with autoSize restored; the container's minWidth, when non-zero, is a
            // lower bound only in this case.
            if (focusOnTop && this.focusedItem != null) {
                final Widget focusedItem = this.focusedItem;
                focusedItem.valid = false;
                final boolean autoSize = focusedItem.autoSize;
                int focusedWidth;
                if (autoSize) {
                    focusedItem.autoSize = false;
                    focusedWidth = focusedItem.measureWidth(maxWidth, maxWidth);
                    focusedItem.valid = false;
                    focusedItem.autoSize = true;
                }
                else {
                    focusedWidth = focusedItem.width;
                }
                if (focusedWidth > maxChildWidth) {
                    maxChildWidth = focusedWidth;
                }
                if (container.minWidth != 0 && maxChildWidth < container.minWidth) {
                    maxChildWidth = container.minWidth;
                }
            }
        }
        else {
            this.focusState = 0;
        }
        this.height = y;
        this.width = maxChildWidth;
    }

    protected void paint(final int x, final int y, final int left, final int right, final Graphics graphics) {
        final Widget[] children = this.owner.getChildren();
        this.paintItems(this.owner, children, x, y, left, right, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), graphics);
    }

    protected void paintItems(final Container container, final Widget[] children, final int x, final int y, final int left, final int right, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final Graphics graphics) {
        int focusLeft = left;
        int focusRight = right;
        // In the grid each cell's left and right bounds come from its column widths and spacing;
        // they are passed to the child, or remembered for the focused index, which is skipped
        // here.
        if (this.layoutType != 0 && children.length != 1 && this.columns > 1) {
            int column = 0;
            for (int index = 0; index < children.length; ++index) {
                final Widget child = children[index];
                final int childX = x + child.x;
                final int childY = y + child.y;
                int cellWidth = this.columnWidths[column];
                if (child.colSpan > 1) {
                    for (int next = column + 1; next < column + child.colSpan; ++next) {
                        cellWidth += this.columnWidths[next] + this.columnSpacing;
                    }
                }
                final int cellLeft = childX;
                final int cellRight = childX + cellWidth;
                if (index == this.focusIndex) {
                    focusLeft = cellLeft;
                    focusRight = cellRight;
                }
                else {
                    this.paintItem(child, index, childX, childY, cellLeft, cellRight, clipX, clipY, clipWidth, clipHeight, graphics);
                }
                if ((column += child.colSpan) == this.columns) {
                    column = 0;
                }
            }
        }
        else {
            // In the single column every child gets the full left and right bounds.
            for (int index = 0; index < children.length; ++index) {
                if (index != this.focusIndex) {
                    final Widget child = children[index];
                    this.paintItem(child, index, x + child.x, y + child.y, left, right, clipX, clipY, clipWidth, clipHeight, graphics);
                }
            }
        }
        // the focused child is painted last so it stays on top
        if (this.focusedItem != null) {
            // Uses the cell bounds recorded in the grid loop, or the full left and right when no
            // grid cell matched the focus index.
            this.paintItem(this.focusedItem, this.focusIndex, x + this.focusedItem.x, y + this.focusedItem.y, focusLeft, focusRight, clipX, clipY, clipWidth, clipHeight, graphics);
        }
    }

    protected void paintItem(final Widget child, final int index, final int x, final int y, final int left, final int right, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final Graphics graphics) {
        // A child is painted when it meets the clip rectangle horizontally and either its own
        // height or its overflow area, present unless overflowX is -9999, meets it vertically.
        if ((y < clipY + clipHeight && y + child.height > clipY || child.overflowX != -9999 && y + child.overflowY < clipY + clipHeight && y + child.overflowY + child.overflowHeight > clipY)
                && x < clipX + clipWidth && x + child.width > clipX) {
            child.paint2(x, y, left, right, graphics);
        }
    }

    protected Widget findNextItem(final int keyCode, final int action) {
        final Widget[] children = this.owner.getChildren();
        // Right moves forward only in grid mode and down only with multiple rows; the numeric keys
        // 6 and 8 are excluded even when they map to those actions, so they get null.
        if ((this.gridMode && action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) || (this.multiRow && action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            if (!this.noRowWrap && action == Canvas.DOWN && this.layoutType != 0) {
                // Down in a grid covers columns - 1 cells before the normal forward search, so
                // with 3 columns focus moves one row down; noRowWrap or layout type 0 leave the
                // step at 0 and focus moves to the next focusable child.
                return this.navigate(true, this.columns - 1, children);
            }
            return this.navigate(true, 0, children);
        }
        if ((this.gridMode && action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) || (this.multiRow && action == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
            if (!this.noRowWrap && action == Canvas.UP && this.layoutType != 0) {
                // Up mirrors down with a negative step.
                return this.navigate(false, -(this.columns - 1), children);
            }
            return this.navigate(false, 0, children);
        }
        return null;
    }

    /**
     * Returns the child focus moved to, after focusing it, or null when there is none. A non-zero
     * step first walks index over the cells of a row, then a one-by-one search finds the next
     * focusable child.
     */
    private Widget navigate(final boolean forward, final int step, final Widget[] children) {
        boolean wrap = this.wrapAround;
        // Without wrapping, a row step from the bottom row returns null; the row comes from the
        // spans before the focused child, e.g. 3 columns, 2 rows and spans totalling 4 give row 4
        // / 3 = 1, the last.
        if (!wrap && forward && step != 0) {
            final int current = this.focusIndex;
            boolean lastRow;
            if (this.layoutType != 0 && this.owner.getCount() > 1) {
                int cells = 0;
                for (int i = 0; i < current; ++i) {
                    cells += this.owner.getItem(i).colSpan;
                }
                lastRow = cells / this.columns == this.rowCount - 1;
            }
            else {
                lastRow = current == this.owner.getCount() - 1;
            }
            if (lastRow) {
                return null;
            }
        }
        int index = this.focusIndex;
        if (index != -1 && step != 0) {
            int cells = 0;
            // target is the number of cells to cover, the focused one included. With 3 columns,
            // spans of 1 and focus 0, step 2 walks index to 2 and the search below lands on 3, one
            // row down; step -2 from 4 walks to 2 and lands on 1.
            final int target = Math.abs(step) + 1;
            Widget child = children[index];
            while (true) {
                if (cells <= target && (cells += child.colSpan) < target) {
                    if (forward) {
                        ++index;
                        if (index == children.length - 1) {
                            if (!wrap) {
                                return null;
                            }
                            index = children.length - 2;
                        }
                        else {
                            if (index < children.length) {
                                child = children[index];
                                continue;
                            }
                            if (!wrap) {
                                return null;
                            }
                            index = children.length - 1;
                        }
                    }
                    else {
                        if (--index >= 0) {
                            child = children[index];
                            continue;
                        }
                        index = 1;
                    }
                }
                // When the walk stops on a spanning child, index moves back one step so the search
                // below lands on that child rather than past it.
                if (cells >= target && child.colSpan != 1 && index != this.focusIndex) {
                    if (forward) {
                        if (--index < 0) {
                            index = children.length + index;
                        }
                        break;
                    }
                    index = (index + 1) % children.length;
                }
                break;
            }
        }
        Widget next = null;
        // Steps one child at a time to the next child with a non-zero focusMode; wrapping past
        // either end is allowed once, and without it the loop stops, leaving next null or on a
        // child that cannot take focus, hence the focusMode test below.
        do {
            if (forward) {
                ++index;
                if (index >= children.length) {
                    if (!wrap) {
                        break;
                    }
                    wrap = false;
                    index = 0;
                }
            }
            else if (--index < 0) {
                if (!wrap) {
                    break;
                }
                wrap = false;
                index = children.length - 1;
            }
        } while ((next = children[index]).focusMode == 0);
        if (next != null && next.focusMode != 0 && next != this.focusedItem) {
            final GameCanvas ownerPanel = this.owner.getCanvas();
            final Widget focusedItem = this.focusedItem;
            // A forward move is refused when the target starts below the canvas content height:
            // the sum reduces to next.y plus the owner's offset, e.g. next.y 300 and offset -50
            // against contentHeight 240 give 250 > 240.
            if (ownerPanel != null && focusedItem != null && index > this.focusIndex && next.y - focusedItem.y + (focusedItem.y + this.owner.getOffsetY()) > ownerPanel.contentHeight) {
                return null;
            }
            this.focusChild(index, next);
            return next;
        }
        return null;
    }

    protected final void focusChild(final int index, final Widget child) {
        int direction;
        // The direction passed on is DOWN for a higher index, UP for a lower one and 0 for the
        // same child.
        if (this.focusIndex < index) {
            direction = Canvas.DOWN;
        }
        else if (this.focusIndex == index) {
            direction = 0;
        }
        else {
            direction = Canvas.UP;
        }
        this.focusItem(index, child, direction);
    }

    protected final void focusItem(final int index, final Widget child, final int direction) {
        this.owner.moveFocus(index, child, direction);
    }

    protected void readAttributes(final ComponentData attributes) {
        super.readAttributes(attributes);
        // A column count switches to the grid with auto widths (type 2). Attribute 5 then picks
        // equal widths with "equal", keeps type 2 with "normal" or a list of the wrong length, and
        // uses the listed pixels when there is one number per column, e.g. "50,30,20" for 3
        // columns; a non-numeric entry makes Integer.parseInt throw NumberFormatException.
        final Integer columnCount = attributes.getInteger(4);
        if (columnCount != null) {
            this.columns = columnCount;
            this.layoutType = 2;
            final String widths = attributes.getString(5);
            if (widths != null) {
                if ("equal".equals(widths)) {
                    this.layoutType = 1;
                }
                else if (!"normal".equals(widths)) {
                    final String[] parts = TextUtils.split(widths, ',');
                    if (parts.length != this.columns) {
                        this.layoutType = 2;
                    }
                    else {
                        this.layoutType = 3;
                        this.columnWidths = new int[this.columns];
                        for (int n = 0; n < parts.length; ++n) {
                            this.columnWidths[n] = Integer.parseInt(parts[n]);
                        }
                        this.layoutType = 3;
                    }
                }
            }
        }
        // Attribute 308, when present, sets noRowWrap; otherwise the current value stays.
        final Boolean noWrap = attributes.getBoolean(308);
        if (noWrap != null) {
            this.noRowWrap = noWrap;
        }
    }

    /**
     * Scans from focusIndex in the given direction to the first child with a non-zero focusMode,
     * stores its index in focusIndex and returns it; reaching either end returns null and leaves
     * focusIndex unchanged.
     */
    protected final Widget nextFocusable(final Widget[] children, final boolean forward, final int count, final boolean cyclic) {
        int i = this.focusIndex;
        Widget child;
        do {
            if (forward) {
                if (++i >= children.length) {
                    return null;
                }
            }
            else if (--i < 0) {
                return null;
            }
            child = children[i];
        } while (child.focusMode == 0);
        this.focusIndex = i;
        return child;
    }

    public void deactivate() {
        // The flag is set before the superclass runs its own deactivation.
        this.detached = true;
        super.deactivate();
    }

    protected final GameCanvas getOwnerPanel() {
        return this.owner.getCanvas();
    }

    /**
     * findNextItem moves focus when it finds a target, so this check also performs the move.
     */
    public final boolean hasNavigationTarget(final int keyCode, final int action) {
        return this.findNextItem(keyCode, action) != null;
    }

    protected final boolean isContainer(final Widget item) {
        return item instanceof Container;
    }

    public final void setFocus(final int focusIndex, final Widget focusedItem) {
        this.focusIndex = focusIndex;
        this.focusedItem = focusedItem;
    }

    /**
     * Reads the fields in the exact order saveState writes them, after the superclass state; each
     * array is a presence flag, a length and that many ints. owner and focusedItem are transient
     * and are set again by measure.
     */
    public void loadState(final DataInputStream dataInputStream) throws IOException {
        super.loadState(dataInputStream);
        this.wrapAround = dataInputStream.readBoolean();
        this.enabledFlag = dataInputStream.readBoolean();
        this.limitedScroll = dataInputStream.readBoolean();
        this.focusState = dataInputStream.readInt();
        this.layoutType = dataInputStream.readInt();
        if (dataInputStream.readBoolean()) {
            final int length = dataInputStream.readInt();
            this.columnWidths = new int[length];
            for (int i = 0; i < length; ++i) {
                this.columnWidths[i] = dataInputStream.readInt();
            }
        }
        this.focusFirst = dataInputStream.readBoolean();
        this.focusIndex = dataInputStream.readInt();
        this.gridMode = dataInputStream.readBoolean();
        this.noRowWrap = dataInputStream.readBoolean();
        this.multiRow = dataInputStream.readBoolean();
        this.columns = dataInputStream.readInt();
        this.rowCount = dataInputStream.readInt();
        this.detached = dataInputStream.readBoolean();
        if (dataInputStream.readBoolean()) {
            final int length = dataInputStream.readInt();
            this.rowHeights = new int[length];
            for (int j = 0; j < length; ++j) {
                this.rowHeights[j] = dataInputStream.readInt();
            }
        }
        this.extraState = dataInputStream.readInt();
    }

    public void saveState(final DataOutputStream dataOutputStream) throws IOException {
        super.saveState(dataOutputStream);
        dataOutputStream.writeBoolean(this.wrapAround);
        dataOutputStream.writeBoolean(this.enabledFlag);
        dataOutputStream.writeBoolean(this.limitedScroll);
        dataOutputStream.writeInt(this.focusState);
        dataOutputStream.writeInt(this.layoutType);
        // A null array is written as a single false, and loadState then leaves its field as it
        // was.
        if (this.columnWidths != null) {
            dataOutputStream.writeBoolean(true);
            final int length = this.columnWidths.length;
            dataOutputStream.writeInt(length);
            for (int i = 0; i < length; ++i) {
                dataOutputStream.writeInt(this.columnWidths[i]);
            }
        }
        else {
            dataOutputStream.writeBoolean(false);
        }
        dataOutputStream.writeBoolean(this.focusFirst);
        dataOutputStream.writeInt(this.focusIndex);
        dataOutputStream.writeBoolean(this.gridMode);
        dataOutputStream.writeBoolean(this.noRowWrap);
        dataOutputStream.writeBoolean(this.multiRow);
        dataOutputStream.writeInt(this.columns);
        dataOutputStream.writeInt(this.rowCount);
        dataOutputStream.writeBoolean(this.detached);
        if (this.rowHeights != null) {
            dataOutputStream.writeBoolean(true);
            final int length = this.rowHeights.length;
            dataOutputStream.writeInt(length);
            for (int j = 0; j < length; ++j) {
                dataOutputStream.writeInt(this.rowHeights[j]);
            }
        }
        else {
            dataOutputStream.writeBoolean(false);
        }
        dataOutputStream.writeInt(this.extraState);
    }

}

/*
 * A horizontal strip of tab labels with left and right arrows. Each tab is an ImageItem placed
 * side by side. Layout positions the tabs and computes a horizontal offset that keeps the selected
 * tab between the arrows. Paint draws the arrows, clips to the space between them and draws the
 * tabs shifted by that offset. Style swaps mark the selected tab, with a separate style while the
 * bar has focus. Left and right keys only record nextIndex, and selectTab applies a selection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabBar extends Widget {

    private final ChildList items;

    private ComponentData normalStyle;

    private ComponentData focusedStyle;

    private ComponentData unselectedStyle;

    private ComponentData currentStyle;

    private int selected;

    private int offset;

    /**
     * Replaced by an arrow image's height when the style supplies one.
     */
    private int arrowSize = 10;

    private int gap = 2;

    private int tabColor = 0xFFFFFF;

    private Image leftArrow;

    private Image rightArrow;

    private int arrowOffsetY;

    private int arrowOffsetX;

    boolean wrap;

    private int nextIndex;

    public TabBar(String[] tabs, Image[] icons, ComponentData style) {
        super(null, 0, 2, style);
        // Without icons every tab gets a null image, so each ImageItem shows its text.
        Image[] im = icons != null ? icons : new Image[tabs.length];
        normalStyle = App.selectedTabStyle;
        focusedStyle = App.selectedTabStyle;
        unselectedStyle = App.tabStyle;
        items = new ChildList(tabs.length, (byte) 0);

        for (int i = 0; i < im.length; i++) {
            String text = tabs[i];
            Image icon = im[i];
            ImageItem item = new ImageItem(icon, text, unselectedStyle, (byte) 0);
            item.parent = this;
            items.add(item);
        }

        currentStyle = normalStyle;
        ((ImageItem) items.get(0)).style = currentStyle;
    }

    public final void selectTab(int idx) {
        ((ImageItem) items.get(selected)).loadStyle(unselectedStyle);
        selected = idx;
        ((ImageItem) items.get(idx)).loadStyle(currentStyle);
        relayout(width, width);
    }

    protected final ComponentData focus(ComponentData style, int direction) {
        currentStyle = focusedStyle;
        ((ImageItem) items.get(selected)).loadStyle(focusedStyle);
        return super.focus(style, direction);
    }

    protected final void unfocus(ComponentData previous) {
        currentStyle = normalStyle;
        ((ImageItem) items.get(selected)).loadStyle(normalStyle);
        super.unfocus(previous);
    }

    protected final void layout(int firstWidth, int maxWidth) {
        // E.g. with arrowSize 10 and gap 2, each arrow takes 14 px.
        int arrowWidth = arrowSize + 2 * gap;
        int maxHeight = arrowWidth;
        // right edge that the selected tab has to stay within
        int right = maxWidth - arrowWidth;
        int childWidth;
        int pos;
        int selectWidth = 0;
        int left = 0;

        // Without wrap, a middle tab shows both arrows and tabs start after two arrow widths;
        // otherwise they start after one.
        if (!wrap && selected != 0 && selected != items.size - 1) {
            childWidth = maxWidth - (arrowWidth << 1);
            pos = arrowWidth << 1;
        } else {
            // On the last tab without wrap no right arrow is drawn, so the selected tab may reach
            // the full width.
            if (selected != 0 && !wrap) {
                right = maxWidth;
            }
            childWidth = maxWidth - arrowWidth;
            pos = arrowWidth;
        }
        for (int i = 0; i < items.size; i++) {
            ImageItem child = (ImageItem) items.get(i);
            // The bar is as tall as its tallest tab, and never shorter than one arrow width.
            int h = child.measureHeight(firstWidth, childWidth);
            if (h > maxHeight)
                maxHeight = h;
            if (i == selected) {
                left = pos;
                selectWidth = child.width;
            }
            child.x = pos;
            pos += child.width;
        }
        contentHeight = maxHeight;
        contentWidth = pos;
        // The first tab resets the offset to 0. A tab left of the arrow space is shifted right,
        // and one past the right edge is shifted left. E.g. without wrap, with arrowWidth 14, left
        // 200, width 60 and right 226, the offset becomes 226 - 60 - 186 = -20.
        if (selected == 0) {
            offset = 0;
        }else if (offset + left < arrowWidth) {
            offset = arrowWidth - left;
        }else if (offset + left + selectWidth > right) {
            if (wrap) {
                offset = right - selectWidth - left;
            } else {
                offset = right - selectWidth - (left - arrowWidth);
            }
        }
    }

    protected final void paint(int x, int y, int left, int right, Graphics g) {
        g.setColor(tabColor);
        // Arrows are centered vertically within the content height.
        int yPos = y + (contentHeight - arrowSize) / 2;
        int anchor = x;

        // The left arrow shows when wrapping or when a tab comes before the selected one. Only
        // with wrap does the tabs' start point move past the arrow; otherwise tabs are drawn from
        // the original x plus offset, and the clip hides what lies under the arrow.
        if (wrap || selected > 0) {
            int xPos = x + gap;
            if (leftArrow != null)
                g.drawImage(leftArrow, xPos + arrowOffsetX, yPos + arrowOffsetY, Graphics.TOP | Graphics.LEFT);
            else
                g.fillTriangle(xPos, yPos + (arrowSize >> 1) - 1, xPos + arrowSize, yPos, xPos + arrowSize, yPos + arrowSize);
            x = xPos + (arrowSize + gap);
            if (wrap)
                anchor = x;
        }

        if (wrap || selected < items.size - 1) {
            int xPos = right - (arrowSize + gap);
            if (rightArrow != null)
                g.drawImage(rightArrow, xPos + arrowOffsetX, yPos + arrowOffsetY, Graphics.TOP | Graphics.LEFT);
            else
                g.fillTriangle(xPos, yPos, xPos, yPos + arrowSize, xPos + arrowSize, yPos + arrowSize / 2 - 1);
            right = xPos - gap;
        }

        // This gives back y, since yPos added the same centering amount.
        int newY = yPos - (contentHeight - arrowSize) / 2;
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // Tabs are clipped to the space between the arrows; the saved clip is restored afterwards.
        g.setClip(x, newY, right - x, oldH);
        x = anchor + offset;

        for (int i = 0; i < items.size; i++) {
            ImageItem item = (ImageItem) items.get(i);
            // Tabs are aligned to the bottom of the bar.
            int tabY = newY + (contentHeight - item.height);
            item.paint2(x, tabY, left, right, g);
            x += item.width;
        }

        g.setClip(oldX, oldY, oldW, oldH);
    }

    protected final String getTypeName() {
        return "tabbar";
    }

    public final void loadStyle(ComponentData p) {
        super.loadStyle(p);
        // A failed load leaves the arrow null, so a triangle is drawn instead; each successful
        // load sets arrowSize to its height, and the right arrow wins if both load.
        String path = p.getString(155);
        if (path != null) {
            try {
                leftArrow = App.loadImage(path, false);
                arrowSize = leftArrow.getHeight();
            } catch (IOException ex) {
            }
        }
        path = p.getString(156);
        if (path != null) {
            try {
                rightArrow = App.loadImage(path, false);
                arrowSize = rightArrow.getHeight();
            } catch (IOException ex) {
            }
        }
        Integer y = p.getInteger(157);
        if (y != null)
            arrowOffsetY = y.intValue();
        Integer x = p.getInteger(157);
        if (x != null)
            arrowOffsetX = x.intValue();
        Boolean wb = p.getBoolean(158);
        if (wb != null)
            wrap = wb.booleanValue();
    }

    protected final boolean handleKey(int keyCode, int action) {
        // With wrap, left and right always take the key and cycle; e.g. right on the last of 3
        // tabs gives nextIndex 0.
        if (wrap) {
            if (action == Canvas.RIGHT) {
                nextIndex = selected + 1;
                if (nextIndex >= items.size)
                    nextIndex = 0;
                return true;
            }
            if (action == Canvas.LEFT) {
                nextIndex = selected - 1;
                if (nextIndex < 0)
                    nextIndex = items.size - 1;
                return true;
            }
        }
        // Without wrap, a key that points past either end goes to the base handler.
        if (action == Canvas.RIGHT && selected < items.size - 1) {
            nextIndex = selected + 1;
            return true;
        } else if (action == Canvas.LEFT && selected > 0) {
            nextIndex = selected - 1;
            return true;
        } else {
            return super.handleKey(keyCode, action);
        }
    }
}

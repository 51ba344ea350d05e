package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Utility class for printing text on screen.
 */
public abstract class TextRenderer implements Persistent {

    /**
     * The parent style. Gives the font to use.
     */
    protected transient Style parentNode;
    
    /**
     * Rendering flag, persisted with the renderer.
     */
    protected boolean centered;

    /**
     * Parent setter.
     * @param style the style node
     */
    public void setParent(Style style) {
        parentNode = style;
    }

    /**
     * Convenience method for wrapping text.
     * 
     * @param text text to wrap
     * @param textItem rich text if any
     * @param font current font
     * @param width line width to reach
     * @param maxLines maximu number of lines to allow
     * @return lines that were created to wrap original text/rich text
     */
    public String[] wrap(String text, int textItem, Font font, int width, int maxLines) {
        // The base renderer ignores textItem and wraps plain text only.
        return TextUtil.wrap(text, font, width, maxLines, Integer.MAX_VALUE);
    }

    /**
     * Display a list of lines at a given position.
     * @param lines lines to show
     * @param textItem rich text (if any)
     * @param x x offset of all lines
     * @param y y offset of beginning of text
     * @param leftBound left bound when justifying
     * @param rightBound right bound when justifying 
     * @param dy height of a line
     * @param dx width of a character
     * @param direction text direction
     * @param graphics graphics to draw on
     */
    public void drawLines(String[] lines, int textItem, int x,
            int y, int leftBound, int rightBound, int dy, int dx, int direction,
            Graphics graphics) {

        boolean justifyRight = false;
        boolean justifyCenter = false;
        int centerX = 0;

        // The low two bits of direction select the alignment: 3 centers, 2 aligns right, anything
        // else aligns left. Example: leftBound 10 and rightBound 110 give centerX 60.
        if ((direction & 3) == 3) {
            justifyCenter = true;
            centerX = leftBound + (rightBound - leftBound) / 2;
        } else if ((direction & 3) == 2) {
            justifyRight = true;
        }

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];

            int anchor, drawX;

            if (justifyRight) {
                anchor = Graphics.RIGHT | Graphics.TOP;
                drawX = rightBound;
            } else if (justifyCenter) {
                anchor = Graphics.HCENTER | Graphics.TOP;
                drawX = centerX;
            } else {
                anchor = Graphics.LEFT | Graphics.TOP;
                drawX = x;
            }

            // Every anchor includes TOP, so y is the top of the line, and each line is dy below
            // the previous one.
            this.drawString(line, drawX, y, anchor, graphics);

            // Only the first line starts at x; left-aligned lines after it restart at leftBound,
            // while right and centered lines use the bounds.
            x = leftBound;
            y += dy;
        }
    }

    /**
     * Abstract method for drawing a string.
     * @param str text to show
     * @param x x
     * @param y y
     * @param direction text direction
     * @param graphics graphics to use
     */
    public abstract void drawString(String str, int x, int y, int direction, Graphics graphics);

    /**
     * Gets the width this text renderer would take for a given string.
     * 
     * @param text
     * @return width
     */
    public int getStringWidth(String text) {
        return getFont().stringWidth(text);
    }
    
    /**
     * Gets the height of a line in the current font.
     * @return line height
     */
    public int getLineHeight() {
        return getFont().getHeight();
    }

    /**
     * Gets the font that should be used for display
     * @return font
     */
    protected final Font getFont() {
        // The device default font is used when there is no parent style or it has no font.
        if (parentNode != null && parentNode.getFont() != null) {
            return parentNode.getFont();
        }
        return Font.getDefaultFont();
    }

    /**
     * Gets the maximum width over all lines.
     * Used once {@link #wrap(String, int, Font, int, int)} has been called.
     * 
     * @param richText
     * @param lines
     * @return width
     */
    public int getMaxWidth(Element richText, String[] lines) {
        // An empty array gives a width of 0; richText is not used here.
        int maxWidth = 0;
        int width;
        for (int i = 0; i < lines.length; i++) {
            width = this.getStringWidth(lines[i]);
            
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /** 
     * Loads serialized version of object.
     */
    public void load(DataInputStream ds) throws IOException {
        // load reads exactly what save writes, and subclasses append their fields after the super
        // call, so both orders must stay in step.
        centered = ds.readBoolean();
    }

    /* 
     * Saves serialized version of object.
     */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeBoolean(centered);
    }
}

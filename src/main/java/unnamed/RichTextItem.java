package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Renderer that parses markup into styled words laid out by a TextLayout; it uses the plain base
 * behaviour until a layout exists.
 */
public final class RichTextItem extends TextRenderer {

    /** A formatted block of laid out paragraph words. */
    private TextLayout layout;

    /** Laid out paragraph words. */
    private transient Element[] words;

    /**
     * Constructs a rich text item for display.
     */
    public RichTextItem() {
        // Rich text items are centered by default; the flag is persisted by the base class.
        centered = true;
    }

    /**
     * Displays the rich text item
     * 
     * @param lines text split into lines.
     * @param richText rich text to display
     * @param xOff vertical offset
     * @param yOff horizontal offset
     * @param left left boudary if any
     * @param right right boundary if any
     * @param dy line height
     * @param dx char width
     * @param direction ...
     * @param graphics graphics to draw on
     */
    public final void drawLines(String[] lines, int richText, int xOff,
            int yOff, int left, int right, int dy, int dx, int direction,
            Graphics graphics) {

        // With no layout (wrap not yet run, or the markup could not be read), plain line rendering
        // is used.
        if (layout == null) {
            super.drawLines(lines, richText, xOff, yOff, left, right, dy, dx,
                    direction, graphics);
            return;
        }

        // Same alignment bits as the base class. Centering shifts by half the free space: left 0,
        // right 200 and a layout width of 120 add 40; right alignment adds 80.
        if ((direction & 3) == 3) {
            xOff += (right - left - layout.getWidth()) / 2;
        } else if ((direction & 3) == 2) {
            xOff += right - left - layout.getWidth();
        }

        // Display the text.
        layout.paint(this.words, xOff, yOff, left, right, graphics);
    }

    /**
     * Convenience method for wrapping text.
     * 
     * @param text string to wrap
     * @param richText rich text if any
     * @param font current font
     * @param width line width to reach
     * @param maxLines number of lines to allow
     * @return wrapped lines
     */
    public final String[] wrap(String text, int richText, Font font, int width,
            int maxLines) {
        ObjectList paragraph = new ObjectList();

        /*
         * Work on a copy of the parent style, without its layout flags and
         * decorations.
         */
        Style style = this.parentNode.copy();
        style.detach(); 
        style.flags &= ~0x3c00;
        style.background = null;
        style.border = null;

        MarkupParser parser;
        try {
            parser = new MarkupParser(new TextReader(text));
            parser.relaxed = true; 
            parseMarkup(parser, style,
                    paragraph);
        } catch (IOException e) {
            // On a read error the layout of an earlier text is dropped and the plain wrap result
            // is returned.
            this.layout = null;
            return super.wrap(text, richText, font, width, maxLines);
        }

        /*
         * Now that all words have been collected, lay them out.
         */
        Element[] words = (Element[]) paragraph.toArray(new Element[paragraph.size]);
        
        for (int i=0; i<words.length; i++) {
            Element word = words[i];
            // Each word is sized against the full width before the paragraph layout places them.
            word.layout(width, width, -1);
        }
        
        /*
         * Get formated layout for rich text display.
         */
        TextLayout layout = new TextLayout();
        layout.layout(words, width, -1);
        
        // Save these temporary data.
        this.words = words;
        this.layout = layout;
        
        // The real content lives in layout and words; callers always get a single empty line.
        return new String[] { "" };
    }

    /**
     * Extracts words from the marked-up segment recursively. Each time a word
     * is found, it is added with the collected style information.
     * @param parser markup parser
     * @param style current style
     * @param words words holder
     */
    private void parseMarkup(MarkupParser parser, Style style, ObjectList words) {
        // 1: end of document
        while (parser.next() != 1) {
            int typeFlag = parser.eventType; 

            // Event codes: 1 end of document, 2 start tag, 3 end tag, 4 text. Each start tag
            // recurses, and the nested call returns on its end tag, so nesting depth equals
            // recursion depth.
            if (typeFlag == 2) {
                // Start tag
                String tag = parser.name.toLowerCase();  
                
                int styleFlags = -1;
                
                // Only b and i change the font style; any tag can switch the style through class
                // or id.
                if ("b".equals(tag)) {
                        styleFlags = Font.STYLE_BOLD;
                } else if ("i".equals(tag)) {
                        styleFlags = Font.STYLE_ITALIC;
                }  
                
                // Get the tag style name.
                String styleName = parser.getAttribute("class");
                // class takes precedence over id.
                if (styleName == null) {
                        styleName = parser.getAttribute("id");
                }
                
                // If one was refered, load it
                Style tmpStyle = null;
                if (styleName != null) {
                        // Get the alternate style.
                        tmpStyle = Styles.byName(styleName);
                }
                
                // Otherwise, inherit style.
                if (tmpStyle == null) {
                        // An unknown style name falls back to the inherited style.
                        tmpStyle = style;
                }
                
                // Apply the bold or italic flag on a copy of this style.
                if (styleFlags != -1) {
                        // The copy keeps the shared named or inherited style unchanged. Nested
                        // flags are ORed: b inside i gives STYLE_BOLD | STYLE_ITALIC = 3.
                        tmpStyle = tmpStyle.copy();
                        Integer fontStyle = tmpStyle.getProperty(-14);
                        // With no existing font style property, the tag's flag is used alone.
                        tmpStyle.setFontStyle(fontStyle == null ? new Integer(styleFlags)
                                : new Integer(fontStyle.intValue() | styleFlags));
                }
                
                // Add all children.
                parseMarkup(parser, tmpStyle, words);
                continue;
            }

            if (typeFlag == 4) {
                // Text
                addWords(parser.getText(), style, words);
                continue;
            }

            if (typeFlag == 3) {
                // End tag closes the current element.
                return;
            }
        }
    }
    
    private static void addWords(String text, Style style, ObjectList words) {

        // Distinguate words using spaces.
        String[] split = TextUtil.split(text, ' ');
        // Each space-separated piece becomes one word carrying the current style.
        String word;
        
        for (int i=0; i<split.length; i++) {
            word = split[i];
            
            // Add the word with current style.
            words.add(new Word(word, style));
        }
    }
    
    /**
     * Draws a plain string.
     * 
     * @param str text to show
     * @param x x
     * @param y y
     * @param direction text direction
     * @param graphics graphics to use
     */
    public final void drawString(String str, int x, int y, int direction,
            Graphics graphics) {
        graphics.drawString(str, x, y, direction);
    }

    /**
     * Parent setter.
     * @param style the style node
     */
    public final void setParent(Style style) {
        super.setParent(style);
    }

    /**
     * Gets height of a line.
     * 
     * @return line height
     */
    public final int getLineHeight() {
        if (layout == null) {
            return super.getLineHeight();
        }
        // Once laid out, the whole item counts as one line as tall as the layout.
        return layout.getHeight();
    }

    /**
     * Gets the width this item takes to display.
     * @param text associated text (used to compute width if necessary)
     * @return width
     */
    public final int getStringWidth(String text) {
        if (layout == null) {
            /*
             * Compute the layout first.
             */
            this.wrap(text, 0, this.getFont(), Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        // Markup that cannot be read leaves no layout: the plain width.
        return layout == null ? super.getStringWidth(text) : layout.getWidth();
    }

    /**
     * Gets the maximum width over all lines.
     * 
     * @param richText unused
     * @param lines lines to display
     * @return width
     */
    public final int getMaxWidth(Element richText, String[] lines) {
        if (layout == null) {
            return super.getMaxWidth(richText, lines);
        }
        return layout.getWidth();
    }

    /* (non-Javadoc)
     * @see unnamed.TextRenderer#load(java.io.DataInputStream)
     */
    public final void load(DataInputStream ds) throws IOException {
        super.load(ds);
        
        // words is transient and is not written; only the flag and the layout are persisted.
        layout = (TextLayout) Serializer.read(ds);
    }
    
    /* (non-Javadoc)
     * @see unnamed.TextRenderer#save(java.io.DataOutputStream)
     */
    public final void save(DataOutputStream dos) throws IOException {
        super.save(dos);
        
        Serializer.write(layout, dos);
    }
}

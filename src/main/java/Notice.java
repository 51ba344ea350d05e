import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text display item with line wrapping support
 */
public class Notice extends Widget {

	String text;
	protected String[] lines;
	private int color;
	protected Font font;
	private boolean singleLine;
	private boolean truncated;
	private int paddingX;
	private int paddingY;

	/**
	 * The byte is ignored; the string becomes the text, with no label.
	 */
	public Notice(String text, byte ignored){
		this(text);
	}
	
	public Notice(String label, String text, ComponentData style) {
		this(label, text, 0, style);
	}

	private Notice(String text) {
		this(null, text, 0, null);
	}

	/**
	 * The second argument is stored as the displayed text; the first and the int go to Widget.
	 */
	public Notice(String label, String text, int appearance, ComponentData style) {
		super(label, 0, appearance, style);

		this.text = text;
	}

	/**
	 * Loads display attributes from element properties
	 */
	public final void applyStyle(ComponentData props, boolean direct) {
		super.applyStyle(props, direct);
	}

	/**
	 * Sets the text content and triggers re-layout. Handles null text cases and initiates layout
	 * recalculation.
	 */
	public final void setText(String text_) {
		this.text = text_;

        // Only null text clears lines. Other text keeps the old lines until layout runs again,
        // and paint needs lines for any non-null text.
        if (text_==null) this.lines=null;
		
        this.invalidate();		
	}

	/**
	 * Resolves once and caches in font: the style's font, else the platform default.
	 */
	private Font resolveFont() {
		if (this.font == null) {
			if (this.style != null) {
				this.font = this.style.font;
			}
			if (this.font == null) {
				this.font = Font.getDefaultFont();
			}
		}
		return this.font;
	}

	/**
	 * Paints the text content with proper alignment and clipping. Handles both horizontal centering
	 * and right justification.
	 */
	public void paint(int x, int y, int left, int right, Graphics graphics) {
		
		if (this.text == null) return;
		
		int savedClipX = 0;
		int savedClipY = 0;
		int savedClipW = 0; 
		int savedClipH = 0;   
		// A truncated single line is clipped to its content box, with x and y as its
		// top-left corner. The caller's clip is saved here and restored after drawing.
		if (this.singleLine && this.truncated) {
			savedClipX = graphics.getClipX();
			savedClipY = graphics.getClipY();
			savedClipW = graphics.getClipWidth();
			savedClipH = graphics.getClipHeight();

			graphics.clipRect(x, y, this.contentWidth, this.contentHeight);
		}
		int yOffset = y + this.paddingY;

		graphics.setFont(this.font);
		graphics.setColor(this.color);

		Object xLeft = null;
		int rowHeight = this.resolveFont().getHeight()+lineSpacing;
		int centerX = 0;
		if (centered) {
			// The centre is the midpoint between left and right, shifted by paddingX. Example:
			// left 10, right 110 and padding 4 give 64.
			centerX = (left + (right - left) / 2) + this.paddingX;
		}
		int lineX = x + this.paddingX;
		int nextLineX= left+this.paddingX;
		int rightX= right+this.paddingX;
		
		for (int j = 0; j < this.lines.length; j++) {
			String str = this.lines[j];
			int strX = lineX;
			int strY = yOffset;
			int drawMode;
			if (rightAligned) {
				strX=rightX;
				drawMode = Graphics.TOP | Graphics.RIGHT;
			} else if (centered) {
				strX = centerX;
				drawMode = Graphics.TOP | Graphics.HCENTER;
			} else {
				drawMode = Graphics.TOP | Graphics.LEFT;
			}

			// Truncated text is always left-aligned so its start stays inside the clip.
			if (this.truncated) {
				drawMode = Graphics.TOP | Graphics.LEFT;
				strX = lineX;
			}

			graphics.drawString(str, strX, strY, drawMode);

			yOffset += rowHeight;
			// Only the first line starts at x plus paddingX; later lines start at left plus
			// paddingX.
			lineX = nextLineX;
		}
		if (this.singleLine && this.truncated) {
			graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		}
	}
	
	/**
	 * Returns the text width using the current font for measurement.
	 */
	private int measureWidth(String str) {
		return this.resolveFont().stringWidth(str);
	}
	
	/**
	 * Layout text content during size calculation phase. Handles word wrapping and text truncation
	 * based on available width.
	 */
	protected void layout(int firstWidth, int maxWidth) {
	    
	    String displayText;
	    
	    if (this.text != null && this.font == null) {
	        font = Font.getDefaultFont();
	    }
	    
	    if (this.text == null) {
	        contentHeight = 0;
	        contentWidth = 0;
	        this.lines = null;
	        return;
	    }
	    
	    if (singleLine) {
	        this.lines= new String[] {this.text};
	        int textWidth = this.measureWidth(this.text);
	        // maxWidth is the width limit for a single line and for wrapped lines
	        // after the first. Example: text 150 wide with maxWidth 100 is truncated and
	        // contentWidth becomes 100.
	        if (textWidth > maxWidth) {
	            this.truncated = true;
	            contentWidth = maxWidth;
	        } else {
	            this.truncated = false;
	            contentWidth = textWidth;
	        }
	        displayText = null;
	        contentHeight = this.resolveFont().getHeight();
	        
	    } else {
	        String[] lines;
	        String textToWrap = text;
	        
	        int wrapWidth = firstWidth;
	        
	        // Without a positive width for the first and the other lines the text is kept as one unwrapped line.
	        if (wrapWidth <= 0 || maxWidth <= 0) {
	            lines = new String[] {textToWrap};
	        } else {
	            int lineStart = 0;
	            ChildList itemList = new ChildList();
	            Font labelFont = font;
	            
	            char[] charArray = textToWrap.toCharArray();
	            boolean hasLineBreaks = textToWrap.indexOf('\n') != -1;
	            
	            if (!hasLineBreaks && labelFont.stringWidth(textToWrap) <= wrapWidth) {
	                lines = new String[] {textToWrap};
	            } else {
	                if (!hasLineBreaks) {
	                    TextUtils.wrapText(textToWrap, labelFont, wrapWidth, maxWidth, itemList);
	                } else {
	                    char currentChar = ' ';
	                    int lineCount = 0;
	                    
	                    for (int i = 0; i < charArray.length; i++) {
	                        currentChar = charArray[i];
	                        // A CR LF pair ends one line; the increment below skips the LF.
	                        boolean isCarriageReturnNewline = (currentChar == '\r' && i < charArray.length - 1 
	                            && charArray[i + 1] == '\n');
	                        
	                        if (currentChar == '\n' || i == charArray.length - 1 || isCarriageReturnNewline) {
	                            lineCount++;
	                            String lineText = null;
	                            
	                            if (i == charArray.length - 1) {
	                                // The last character belongs to the final line, so it is
	                                // included.
	                                lineText = new String(charArray, lineStart, i + 1 - lineStart);
	                            } else {
	                                lineText = new String(charArray, lineStart, i - lineStart);
	                            }
	                            
	                            if (labelFont.stringWidth(lineText) <= wrapWidth) {
	                                itemList.add(lineText);
	                            } else {
	                                TextUtils.wrapText(lineText, labelFont, wrapWidth, maxWidth, itemList);
	                            }
	                            
	                            if (isCarriageReturnNewline) i++;
	                            lineStart = i + 1;
	                            // lines after the first use the second width
	                            wrapWidth = maxWidth;
	                        }
	                    }
	                    
	                    // Text ending in a newline after more than one line gets a trailing empty
	                    // line.
	                    if (lineCount > 1 && (currentChar == '\n' || currentChar == '\n')) {
	                        itemList.add("");
	                    }
	                }
	                
	                lines = (String[]) itemList.toArray(new String[itemList.size]);
	            }
	        }
	        
	        int lineHeight = this.resolveFont().getHeight()+lineSpacing;
	        // Spacing falls only between lines. Example: three lines of font height 12 with
	        // spacing 2 give 3 * 14 - 2 = 40.
	        contentHeight = lineHeight * lines.length - lineSpacing;
	        int maxLineWidth = 0;
	        
	        for (int i = 0; i < lines.length; i++) {
	            int lineWidth = this.measureWidth(lines[i]);
	            if (lineWidth > maxLineWidth) {
	                maxLineWidth = lineWidth;
	            }
	        }
	        
	        contentWidth = maxLineWidth;
	        this.lines = lines;
	    }
	}
	
	/**
	 * Loads text styling attributes from properties containers.
	 * Configures colors, fonts, padding, and text behavior settings.
	 */
	public void loadStyle(ComponentData props) {
		super.loadStyle(props);
		
		this.color = props.getTextColor();
		
		this.font = props.font;
		
		java.lang.Integer intAttr;

		// An absent property keeps the current padding or line mode.
		if( (intAttr=props.getInteger(83))!=null){
			this.paddingX=intAttr;
		}

		if( (intAttr=props.getInteger(84))!=null){
			this.paddingY=intAttr;
		}
		
		java.lang.Boolean boolAttr;

		if( (boolAttr=props.getBoolean(150))!=null){
			// The property is inverted: true leaves the label multi-line, false makes it
			// single-line.
			this.singleLine=!boolAttr;
		}
		
		if( (boolAttr=props.getBoolean(253))!=null){
			boolAttr.booleanValue();
		}
	}
	
	protected String getTypeName() {
		if (this.itemType==2) return "button";
		if (this.itemType==1) return "a";
		return "p";	
	}
	
	public void refresh(){
		super.invalidate();
    }    
}

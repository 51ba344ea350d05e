/*
 * Paints a vertical colour gradient, one horizontal line per row. The gradient covers either the
 * whole height or a band given by start and end offsets, in pixels or as a percent of height. The
 * colour table is computed once per height and reused until the height changes. loadState and
 * saveState persist every field and must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GradientFill extends RenderItem {
	
	private int startColor;
	private int endColor;
	private int strokeStyle;
	private int startOffset;
	private int endOffset;
	private boolean usePercent;
	private int[] colorCache;
	private int cachedHeight;
	private int fillStart;
	private int fillEnd;
	
	public GradientFill(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.strokeStyle = Graphics.SOLID;
		this.startOffset = 0;
		this.endOffset = 0;
		this.usePercent = false;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		int max = width - 1;
		g.setStrokeStyle(strokeStyle);
		int localStart = fillStart;
		int localEnd = fillEnd;
		// The band is recomputed only when no table exists or the height differs; otherwise the
		// band stored in fillStart and fillEnd is reused.
		if (colorCache == null || cachedHeight != height) {
			int range = height;
			if (startOffset != endOffset) {
				range = endOffset - startOffset;
				if (usePercent) {
					// For example, offsets of 20 and 60 percent on a height of 50 give a band from
					// row 10 up to row 30, with a range of 20.
					fillStart = (startOffset * height) / 100;
					fillEnd = (endOffset * height) / 100;
					range = fillEnd - fillStart;
				} else {
					fillStart = startOffset;
					fillEnd = endOffset;
				}
				localStart = fillStart;
				localEnd = fillEnd;
			} else {
				// With equal offsets the band ends at the full height, and the range is the height
				// itself.
				fillEnd = height;
				localEnd = height;
			}
			colorCache = GradientPalette.createGradient(startColor, endColor, range);
			cachedHeight = height;
		}
		// Rows above the band keep startColor. Rows below it keep the last band colour, since
		// setColor is not called again there; in the example, rows 30 to 49 reuse colorCache[19].
		g.setColor(startColor);
		for (int i = 0; i < height; ++i) {
			if (i >= localStart && i < localEnd) {
				g.setColor(colorCache[i - localStart]);
			}
			g.drawLine(x, y, x + max, y);
			++y;
		}
		g.setStrokeStyle(Graphics.SOLID);
	}
	
	public GradientFill() {
	}

	public final void loadState(DataInputStream input) throws IOException {
		super.loadState(input);
		endColor = input.readInt();
		endOffset = input.readInt();
		fillEnd = input.readInt();
		if (input.readBoolean()) {
			int cacheSize = input.readInt();
			colorCache = new int[cacheSize];
			for (int i = 0; i < cacheSize; ++i) {
				colorCache[i] = input.readInt();
			}
		}
		usePercent = input.readBoolean();
		cachedHeight = input.readInt();
		startOffset = input.readInt();
		fillStart = input.readInt();
		strokeStyle = input.readInt();
		startColor = input.readInt();
	}

	public final void saveState(DataOutputStream output) throws IOException {
		super.saveState(output);
		output.writeInt(endColor);
		output.writeInt(endOffset);
		output.writeInt(fillEnd);
		if (colorCache == null) {
			output.writeBoolean(false);
		} else {
			output.writeBoolean(true);
			int cacheSize = colorCache.length;
			output.writeInt(cacheSize);
			for (int i = 0; i < cacheSize; ++i) {
				output.writeInt(colorCache[i]);
			}
		}
		output.writeBoolean(usePercent);
		output.writeInt(cachedHeight);
		output.writeInt(startOffset);
		output.writeInt(fillStart);
		output.writeInt(strokeStyle);
		output.writeInt(startColor);
	}
}

/*
 * Table layout that shifts painting so a focused item sits in the middle of the view, except near
 * the top or bottom of the content; state persistence is left to the superclass.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ScrollingList extends TableLayout {

	@Override
	protected final void paintRows(ItemContainer itemcontainer, Item aitem[], int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		int offset;
		if (focusedItem != null) {
			int height = itemcontainer.getViewHeight();//视窗实际高度
			offset = focusedItem.pos + itemcontainer.getOffset();
			// Subtraction binds before the shift, so j = (height - span) / 2; with a view height
			// of 200 and a span of 40, j is 80, and y shifts by 80 - offset so the item's top
			// lands 80 pixels down.
			int j = height - ((Item) focusedItem).span >> 1;
			// Centring happens only if the item is more than j from the top and its middle lies
			// more than j before the end of the content.
			if (height != -1 && focusedItem.pos > j
					&& focusedItem.pos + (((Item) focusedItem).span >> 1) < contentHeight - j) {
				// 将该项移到视窗中央
				y += j - offset;
			}
		}

		super.paintRows(itemcontainer, aitem, x, y, left, right,
				clipX, clipY, clipWidth, clipHeight, g);
	}

	@Override
	public final void readState(DataInputStream datainputstream)
			throws IOException {
		super.readState(datainputstream);
	}

	@Override
	public final void writeState(DataOutputStream dataoutputstream)
			throws IOException {
		super.writeState(dataoutputstream);
	}
}

/*
 * Draws an optional image inside a given box, loading it from its path on the first paint and
 * keeping it until reset clears it. Each paint may first fill the box with a background colour. It
 * then turns the alignment flags into an anchor point inside the box and passes that point to
 * drawImage. saveState and loadState stream every field after the superclass state, in one fixed
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends RenderItem {
	private Image image;
	private int bgColor;
	private boolean loaded;
	private String imagePath;
	private int alignment;
	private boolean centered;
	private int offsetX;
	private int offsetY;

	public ImageWidget(final String imagePath, final int alignment, final int offsetX,
			final int offsetY) {
		// -1 means no background; paint skips the fill for it.
		bgColor = -1;
		this.imagePath = imagePath;
		this.alignment = alignment;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Only the exact HCENTER|VCENTER pair takes the centered path in paint; other combinations
		// are resolved flag by flag.
		this.centered = alignment == (Graphics.HCENTER | Graphics.VCENTER);
		this.loaded = false;
	}

	public final void paint(final int x, final int y, final int width, final int height,
			final Graphics g) {
		if (!this.loaded) {
			try {
				this.image = App.loadImage(this.imagePath, false);
			}
			catch (IOException e) {
			}

			// Set even when loading failed, so a missing image is tried once and then draws
			// nothing until reset.
			loaded = true;
		}
		if (bgColor != -1) {
			g.setColor(this.bgColor);
			g.fillRect(x, y, width, height);
		}
		int drawX = x + offsetX;
		int drawY = y + offsetY;

		if (image != null) {
			if (this.centered) {
				drawX += width / 2;
				drawY += height / 2;
				g.drawImage(this.image, drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
			}
			else {
				// The anchor moves to the matching edge or middle of the box so drawImage lines
				// the image up with it; e.g. RIGHT|BOTTOM in a 100x40 box at (0,0) with no offsets
				// anchors at (100,40), which puts the image in the bottom-right corner.
				if ((this.alignment & Graphics.HCENTER)
						== Graphics.HCENTER) {
					drawX += width / 2;
				}
				else if ((this.alignment & Graphics.RIGHT)
						== Graphics.RIGHT) {
					drawX += width;
				}
				if ((this.alignment & Graphics.VCENTER)
						== Graphics.VCENTER) {
					drawY += height / 2;
				}
				else if ((this.alignment & Graphics.BOTTOM)
						== Graphics.BOTTOM) {
					drawY += height;
				}
				g.drawImage(this.image, drawX, drawY, this.alignment);
			}
		}
	}

	public final void reset() {
		if (this.imagePath != null) {
			this.loaded = false;
			this.image = null;
		}
	}

	/**
	 * Fields keep Java defaults until loadState sets them, so bgColor is 0 rather than -1 here and
	 * paint would fill the box.
	 */
	public ImageWidget() {
		super();
	}

	public final void loadState(final DataInputStream aInput) throws IOException {
		super.loadState(aInput);

		// Reads must follow exactly the order in which saveState writes.
		this.alignment = aInput.readInt();
		this.bgColor = aInput.readInt();
		this.centered = aInput.readBoolean();
		this.image = (Image) ObjectSerializer.readObject(aInput);
		this.imagePath = (String) ObjectSerializer.readObject(aInput);
		this.loaded = aInput.readBoolean();
		this.offsetX = aInput.readInt();
		this.offsetY = aInput.readInt();
	}

	public final void saveState(final DataOutputStream aOutput) throws IOException {
		super.saveState(aOutput);

		aOutput.writeInt(this.alignment);
		aOutput.writeInt(this.bgColor);
		aOutput.writeBoolean(this.centered);
		ObjectSerializer.writeObject(this.image, aOutput);
		ObjectSerializer.writeObject(this.imagePath, aOutput);
		aOutput.writeBoolean(this.loaded);
		aOutput.writeInt(this.offsetX);
		aOutput.writeInt(this.offsetY);
	}
}

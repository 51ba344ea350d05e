/*
 * Item that shows an image or, when there is no image, one line of text in the style's color and
 * font. layout sizes it to the image or to the string's width. An image wider than the space
 * offered is cut to that width, and the excess becomes a horizontal scroll range. paint clips to
 * the item's width and offsets the image by scrollX. handleKey moves the offset 10 pixels at a
 * time within that range. A fixed height, when set, replaces the measured height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends Item
{
	private Image image;

	private String text;

	private int textColor;

	private Font font;

	private int fixedHeight;

	private int scrollX;

	private int overflow;

	public ImageTextItem(Image image)
	{
		this(image, null, null);
	}

	public ImageTextItem(Image image, String text, ElementProperties style,
			byte flags)
	{
		this(image, text, style);
	}

	private ImageTextItem(Image image, String text, ElementProperties style)
	{
		super(null, 0, 0, style);
		// -1 means no fixed height, so layout keeps the measured height.
		this.fixedHeight = -1;
		this.image = image;
		this.text = text;
	}

	public final void paint(int x, int y, int clipWidth, int right,
			Graphics g)
	{
		if (this.image != null)
		{
			int clipX = 0;
			int clipY = 0;
			int savedClipWidth = 0;
			int savedClipHeight = 0;
			// The clip is narrowed to the item width only when the image overflows, and it is
			// restored after drawing.
			if (this.overflow != 0)
			{
				clipX = g.getClipX();
				clipY = g.getClipY();
				savedClipWidth = g.getClipWidth();
				savedClipHeight = g.getClipHeight();
				g.clipRect(x, clipY, this.width, savedClipHeight);
			}
			// scrollX stays between -overflow and 0, so adding it shifts the image left to reveal
			// its right part.
			final int drawX = x
					+ this.scrollX;
			if (this.aligned)
			{
				if (this.centered)
				{
					// The x passed is the midpoint between drawX and right: drawX 10 and right 110
					// give 60.
					g.drawImage(this.image, drawX + (right - drawX) / 2, y, 17);
				} else if (this.rightAligned)
				{
					g.drawImage(this.image, right, y, 24);
				} else
				{
					g.drawImage(this.image, drawX, y, 20);
				}
			} else
			{
				g.drawImage(this.image, drawX, y, 20);
			}
			if (this.overflow != 0)
			{
				g.setClip(clipX, clipY, savedClipWidth, savedClipHeight);
			}
		} else if (this.text != null)
		{
			g.setColor(this.textColor);
			g.setFont(this.font);
			g.drawString(this.text, x, y, 20);
		}
	}

	protected final void layout(int height, int width)
	{
		this.overflow = 0;
		if (this.image != null)
		{
			this.height = this.image.getHeight();
			this.width = this.image.getWidth();
			// An image 300 wide with 240 available gives overflow 60 and width 240.
			if (this.width > width)
			{
				this.overflow = this.width - width;
				this.width = width;
				this.overflowMode = 3;
			}
		} else if (this.text != null)
		{
			// The default font is used when the style supplied none, so text can always be
			// measured.
			if (this.font == null)
			{
				this.font = Font.getDefaultFont();
			}
			this.height = this.font.getHeight();
			this.width = this.font.stringWidth(this.text);
		} else
		{
			this.height = 0;
			this.width = 0;
		}
		if (this.fixedHeight != -1)
		{
			this.height = this.fixedHeight;
		}
	}

	protected final String getStyleName()
	{
		return "img";
	}

	public final void readStyle(ElementProperties style)
	{
		super.readStyle(style);
		this.textColor = style.getDimension();
		this.font = style.font;
	}

	/**
	 * With overflow 25, repeated presses of action 5 give scrollX -10, -20 and then -25. Action 2
	 * brings it back to -15, -5 and 0. Other keys, and presses at a limit, go to the base class.
	 */
	protected final boolean handleKey(int keyCode, int gameAction)
	{
		if (this.overflow != 0)
		{
			if (gameAction == 5 && keyCode != 54
					&& this.scrollX + this.overflow > 0)
			{
				int scrollX;
				if ((scrollX = this.scrollX - 10) + this.overflow < 0)
				{
					scrollX = -this.overflow;
				}
				this.scrollX = scrollX;
				return true;
			}
			if (gameAction == 2 && keyCode != 52 && this.scrollX < 0)
			{
				int scrollX;
				if ((scrollX = this.scrollX + 10) > 0)
				{
					scrollX = 0;
				}
				this.scrollX = scrollX;
				return true;
			}
		}
		return super.handleKey(keyCode, gameAction);
	}
}

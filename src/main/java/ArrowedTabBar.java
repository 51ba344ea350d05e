import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// en fait c'est PagedLayout qui fournit les éléments suivants ou précédents 
// dans le sens de la lecture
public final class ArrowedTabBar extends ArrowNavigator
{

	protected final void paintItem(Item item, int width, int paramX, int paramY, int x1, int y1, int x2, int y2, int offsetX, int offsetY, Graphics g)
	{
		final PagedLayout container = (PagedLayout) this.container;
		// width is compared with the first and last item index; arrows appear only beside those
		// items.
		if ((width == 0 || width == container.getItemCount() - 1) && container.getRowCount() >= 1)
		{
			final int centerY = paramY + item.slotHeight / 2;
			// Each arrow shows only when a row exists in its direction, 3 px outside the slot and
			// centred on it.
			if (width == 0 && this.leftArrow != null && container.hasPreviousRow())
			{
				final int y = centerY - this.leftArrow.getHeight() / 2;
				g.drawImage(this.leftArrow, paramX - 3, y, 20);
			} else if (width != 0 && this.rightArrow != null && container.hasNextRow())
			{
				final int y = centerY - this.rightArrow.getHeight() / 2;
				g.drawImage(this.rightArrow, paramX + item.slotWidth + 3, y, 20);
			}
		}
		super.paintItem(item, width, paramX, paramY, x1, y1, x2, y2, offsetX, offsetY, g);
	}

	protected final Item leftTarget()
	{
		// From the first item, left shows the previous row and focuses its last item, or returns
		// the edge item if none; elsewhere null.
		if (this.focusIndex == 0)
		{
			final PagedLayout container;
			if (!(container = (PagedLayout) this.container).hasPreviousRow())
			{
				return container.getEdgeItem();
			}
			container.previousRow();
			return this.selectItem(this.container.getItemCount() - 1);
		}
		return null;
	}

	protected final Item rightTarget()
	{
		// Mirrors leftTarget: the next row is shown with focus on its first item.
		if (this.focusIndex == this.container.getItemCount() - 1)
		{
			final PagedLayout container;
			if (!(container = (PagedLayout) this.container).hasNextRow())
			{
				return container.getEdgeItem();
			}
			container.nextRow();
			return this.selectItem(0);
		}
		return null;
	}

	protected final Item downTarget()
	{
		// Vertical moves are not handled here.
		return null;
	}

	protected final Item upTarget()
	{
		return null;
	}

	public final void readState(DataInputStream din) throws IOException
	{
		super.readState(din);
	}

	public final void writeState(DataOutputStream dout) throws IOException
	{
		super.writeState(dout);
	}
}

/*
 * Paints arrow images beside the first and last items of the current row and turns left/right
 * presses at those ends into row changes of the owning PagedLayout. When the focus is on the first
 * or last item and another row exists, the container moves to that row and the item at the
 * opposite end gets the focus. With no row left, the container's edge item is returned. Up and
 * down give no target, and state is saved and restored by the base class alone.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// en fait c'est PagedLayout qui fournit les éléments suivants ou précédents 
// dans le sens de la lecture
public final class ArrowedTabBar extends ArrowNavigator
{

	/**
	 * The arrow is drawn before the item itself, so the item paints over any overlap with its
	 * slot.
	 */
	protected final void paintItem(Item item, int index, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g)
	{
		final PagedLayout container = (PagedLayout) this.container;
		// index is compared with the first and last item index; arrows appear only beside those
		// items.
		if ((index == 0 || index == container.getItemCount() - 1) && container.getRowCount() >= 1)
		{
			final int centerY = y + item.slotHeight / 2;
			if (index == 0 && this.leftArrow != null && container.hasPreviousRow())
			{
				// Centers the arrow on the slot: y 100 and slotHeight 20 give centerY 110, and an
				// arrow 8 high is drawn at 106.
				final int arrowY = centerY - this.leftArrow.getHeight() / 2;
				g.drawImage(this.leftArrow, x - 3, arrowY, Graphics.TOP | Graphics.LEFT);
			} else if (index != 0 && this.rightArrow != null && container.hasNextRow())
			{
				final int arrowY = centerY - this.rightArrow.getHeight() / 2;
				g.drawImage(this.rightArrow, x + item.slotWidth + 3, arrowY, Graphics.TOP | Graphics.LEFT);
			}
		}
		super.paintItem(item, index, x, y, left, right, clipX, clipY, clipWidth, clipHeight, g);
	}

	/**
	 * Acts only when the first item has the focus; any other focus index returns null.
	 */
	protected final Item leftTarget()
	{
		if (this.focusIndex == 0)
		{
			final PagedLayout container;
			if (!(container = (PagedLayout) this.container).hasPreviousRow())
			{
				return container.getEdgeItem();
			}
			// The item count is read after previousRow, so the last index belongs to the newly
			// shown row.
			container.previousRow();
			return this.selectItem(this.container.getItemCount() - 1);
		}
		return null;
	}

	protected final Item rightTarget()
	{
		if (this.focusIndex == this.container.getItemCount() - 1)
		{
			final PagedLayout container;
			if (!(container = (PagedLayout) this.container).hasNextRow())
			{
				return container.getEdgeItem();
			}
			// Moving to the next row puts the focus on its first item, index 0.
			container.nextRow();
			return this.selectItem(0);
		}
		return null;
	}

	protected final Item downTarget()
	{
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

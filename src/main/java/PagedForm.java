import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class PagedForm extends GridLayout{
	protected Image leftArrow=arrowImages[0];
	protected Image rightArrow=arrowImages[1];
	private static Image[] arrowImages = new Image[2];
	static {
		    arrowImages[0] = Util.loadImage("/arrowLeft.png");
		 	arrowImages[1] = Util.loadImage("/arrowRight.png");
	 }
	
	
	protected final Widget findNextItem(int keyCode, int gameAction) {
        Widget item = null;
        GameCanvas panel = getOwnerPanel();
        boolean onLinkScreen = panel instanceof LinkScreen;
        if (onLinkScreen && ((LinkScreen) panel).isBusy()) {
            return focusedItem;
        }
        switch (gameAction) {
        case Canvas.UP:
            item = getPreviousPage();
            break;
        case Canvas.LEFT:
        	if((item=getFirstItem())==null)
        		item = super.findNextItem(keyCode, gameAction);
            break;
        case Canvas.RIGHT:
        	if((item=getLastItem())==null)
        		item = super.findNextItem(keyCode, gameAction);
            break;
        case Canvas.DOWN:
            item = getNextPage();
            break;
        default:
            item = super.findNextItem(keyCode, gameAction);
        }
        // Tells the screen which cell of the page holds the focus.
        if (onLinkScreen) {
            if (focusIndex == -1) {
                focusIndex = 0;
            }
            ((LinkScreen) panel).state = focusIndex >= 6 ? focusIndex - 6 : focusIndex;
        }
        return item;
    }
	
	/**
     * Selects the {@link Widget} at the supplied index. The search item is
     * focused.
     * 
     * @param index the index
     * @return the selected item2
     */
    protected final Widget selectItem(int index) {
        Widget selected = owner.getItem(index);
        focusChild(index, selected);
        setFocus(index,selected);
        return selected;
    }
    /**
     * Returns the focused item when the focus is on the last item or at index 3.
     * @return the focused item, or null
     */
    protected Widget getLastItem() {
        if (focusIndex == owner.getCount() - 1 || focusIndex == 3) {
            return focusedItem;
        } else {
            return null;
        }
    }
    /**
     * Returns the focused item when the focus is at index 0 or 6.
     * @return the focused item, or null
     */
    protected Widget getFirstItem() {
        if (focusIndex == 0 || focusIndex == 6) {
            return focusedItem;
        } else {
            return null;
        }
    }
    /**
     * Callback to navigate to the next page.
     * 
     * @return the next page
     */
    protected abstract Widget getNextPage();
    /**
     * Callback to navigate to the previous page.
     * 
     * @return the previous page
     */
    protected abstract Widget getPreviousPage();
    
    /**
     * Loads the persisted state of this object.
     * 
     * @param in the in
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        leftArrow= (Image) ObjectSerializer.readObject(in);
        rightArrow= (Image) ObjectSerializer.readObject(in);
    }

    /**
     * Saves the state of this object with persistent properties.
     * 
     * @param out the out
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        ObjectSerializer.writeObject(leftArrow,out);
        ObjectSerializer.writeObject(rightArrow,out);
    }
}

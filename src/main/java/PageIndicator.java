/*
 * Draws a row of page dots centred in its area, using one image for the current page and another
 * for every other page. Dots appear only when both images exist, the current screen is an unlocked
 * LinkScreen and there are at least two pages. The page count and current index come from the app
 * model on each paint. Images load lazily from their paths on first paint, and an optional
 * background fill is drawn first. All fields are saved and restored in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageIndicator extends RenderItem {
	
	private Image activeDot;
	private Image inactiveDot;
    private int background;
    private boolean loaded;
    private String activePath;
    private String inactivePath;
    private int spacing;

	/**
	 * A background of -1 means no fill; spacing is the distance in pixels between dot centres.
	 */
	public PageIndicator(String activePath,String inactivePath){
		this.background=-1;
		this.activePath =activePath;
		this.inactivePath =inactivePath;
		loaded = false;
		spacing = 16;
	}
	
	public final void paint(int x,int y,int w,int h,Graphics g){
		// Loads both images once; a failed load leaves that image null, and since loaded is set
		// anyway, the load is not retried and no dots are drawn.
		if(!loaded){
			try {
				activeDot=App.loadImage(activePath, false);
			} catch (IOException e) {
			}try {
				inactiveDot=App.loadImage(inactivePath,false);
			} catch (IOException e) {
			}
			loaded =true;
		}
		if(background!=-1){
			g.setColor(background);
            g.fillRect(x,y,w,h);
		}
		Displayable current;
		if(inactiveDot!=null && activeDot!=null && (current = JumpPage.display.getCurrent()) instanceof LinkScreen){
			// A locked screen gets only the background fill.
			if(((LinkScreen)current).isLocked()){
				return;
			}
			int count = JumpPage.getAppModel().getSlotTable().getBottomMenu().getPageCount();
			
			int currentIndex = JumpPage.getAppModel().getMainScreen().getBottomMenuList().getPageIndex();
			if(count>1){
				// Centres the dot row: with x=0, w=100, count=3 and spacing=16,
				// firstX=(100-32)/2=34, so the dots are centred at 34, 50 and 66.
				int firstX =x + (w - ((count - 1)*spacing)) / 2;
				for (int i = 0; i < count; i++) {
					if (i == currentIndex) {
						g.drawImage(activeDot, firstX + i * spacing, y + h / 2,Graphics.HCENTER|Graphics.VCENTER);
					} else {
						g.drawImage(inactiveDot, firstX + i * spacing, y + h / 2,Graphics.HCENTER|Graphics.VCENTER);
					}
				}
			}
			
		}
	}

    public PageIndicator(){
    	
    }
    
    
    /**
	 * Loads the persisted state of this object.
	 * 
	 * @param in the in
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void loadState(DataInputStream in) throws IOException {
        // Reads fields in exactly the order saveState writes them; a restored loaded flag of true
        // keeps paint from reloading the images.
        super.loadState(in);
        this.background=in.readInt();
        this.inactivePath=(String) ObjectSerializer.readObject(in);
        this.activePath=(String) ObjectSerializer.readObject(in);
        this.inactiveDot=(Image) ObjectSerializer.readObject(in);
        this.activeDot=(Image) ObjectSerializer.readObject(in);
        this.loaded=in.readBoolean();
        this.spacing=in.readInt();
	}
	/**
	 * Saves the state of this object with persistent properties.
	 * 
	 * @param out the out
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public final void saveState(DataOutputStream out) throws IOException {
		// Field order here must match loadState.
		super.saveState(out);
		out.writeInt(background);
		ObjectSerializer.writeObject(inactivePath,out);
		ObjectSerializer.writeObject(activePath,out);
		ObjectSerializer.writeObject(inactiveDot,out);
		ObjectSerializer.writeObject(activeDot,out);
		out.writeBoolean(loaded);
		out.writeInt(spacing);
	}

}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RoundedPanel extends RenderItem {
    private int fillColor;
    private int arcWidth;
    private int arcHeight;
    private int borderColor;

    public RoundedPanel(int fillColor, int borderColor)
    {
        this.fillColor = fillColor;
        this.arcWidth = 8;
        this.arcHeight = 8;
        this.borderColor = borderColor;
        this.thickness = 1;
    }
    
    public final void paint(int x,int y,int w,int h,Graphics g)
    {
        
        // draw the filled rounded rectangle
        
        g.setColor(fillColor);
        g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
        
        w--;
        h--;
        
        g.setColor(borderColor);
        g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
        if (thickness > 1) {
            
            for (int i = (thickness - 1);i > 0;i--) {
                g.drawRoundRect(x+i,y+i,w-(i << 1),h-(i << 1),arcWidth,arcHeight);
            }
        }
        
        // draw the box below the rounded area (to prevent rounding in the bottom)
        
        g.setColor(fillColor);
        
        int y2 = y+h/2;
        
        // hack to have the fill rect go one down if h is odd
        
        if ((h&1) == 1) {
            y2++;
        }
        
        int h2 = h/2;
        g.fillRect(x+thickness,y2,w-2*thickness+1,h2+1);
        
        g.setColor(borderColor);
        
        g.drawLine(x,y2,x,y2+h2);
        g.drawLine(x+w,y2,x+w,y2+h2);
        g.drawLine(x,y2+h2,x+w,y2+h2);
        
        if (thickness > 1) {
            
            for (int i = (thickness - 1);i > 0;i--) {
                g.drawLine(x+i,y2,x+i,y2+h2);
                g.drawLine(x+w-i,y2,x+w-i,y2+h2);
                g.drawLine(x,y2+h2-i,x+w,y2+h2-i);
            }
        }
   }



    public RoundedPanel() {
    }

    /**
     * Loads the persisted state of this object.
     * 
     * @param in the in
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        this.arcHeight = in.readInt();
        this.arcWidth = in.readInt();
        this.borderColor = in.readInt();
        this.fillColor = in.readInt();
    }

    /**
     * Saves the state of this object with persistent properties.
     * 
     * @param out the out
     * 
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        out.writeInt(this.arcHeight);
        out.writeInt(this.arcWidth);
        out.writeInt(this.borderColor);
        out.writeInt(this.fillColor);
    }
  
}

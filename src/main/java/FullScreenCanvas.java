/*
 * Canvas base that switches to full-screen mode when constructed and again on each showNotify; its
 * key, size and hide callbacks do nothing, paint draws nothing, and run only requests garbage
 * collection.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class FullScreenCanvas extends Canvas implements Runnable
{
	public FullScreenCanvas()
	{
		setFullScreenMode(true);
	}
	
	public void showNotify()
	{
		setFullScreenMode(true);
	}
	
	public void sizeChanged(int width, int height) {}
	public void keyRepeated(int keyCode) {}
	public void keyReleased(int keyCode) {}
	public void hideNotify() {}
	public void keyPressed(int keyCode) {}
	public void run()
	{
		try
		{
			System.gc();
		}
		catch(Exception exc) {}
	}
	
	public final void paint(Graphics graphics)
	{
	}
}

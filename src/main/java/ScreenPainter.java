import javax.microedition.lcdui.Graphics;

/**
 * <code>ScreenPainter</code> holds a static item that is used to paint the
 * current screen.
 */
public final class ScreenPainter
{
  public static Widget current = new IconItem(null, null, App.defaultStyle, (byte)0);
  private static boolean enabled = true;
  
  private ScreenPainter()
  {
  }//ScreenPainter
  
  /**
   * Returns true if the painter is currently enabled, false otherwise.
   * @return true if the painter is enabled, false otherwise.
   */
  public static final boolean isEnabled()
  {
    return enabled;
  }//isEnabled
  
  /**
   * Sets the current screen that will be painted.
   * @param a_canvas The canvas screen to paint.
   */
  public static final void setScreen(final GameCanvas a_canvas)
  {
    current.owner = a_canvas;
  }//setScreen
  
  /**
   * Paints the current item if the painter is enabled.
   * @param a_g The graphics to paint on.
   * @param a_right The right bound passed to the item's paint method.
   */
  public static final void paint(final Graphics a_g, final int a_right)
  {
    if(!enabled)
    {
      return;
    }//endif
    
    current.paint2(0, 0, 0, a_right, a_g);
  }//paint
  
}//ScreenPainter

import javax.microedition.lcdui.Graphics;

/**
 * The MainScreenHolder class controls the all-screens display. It is conceived as a
 * singleton class and contains the holder screen, which is set here.
 */
public final class MainScreenHolder  {

    /**
     * The singleton view holding the main screen (and other screens)
     */
    public static ViewItem rootView =
    	new IconField(null,null,Resources.rootIcon,(byte)0);

    /** Flag to disable main screen drawing */ 
    private static boolean enabled = true;
    
    private MainScreenHolder() { }

    /**
     * Checks if main screen rendering is enabled.
     * 
     * @return true if the main screen is currently enabled, false otherwise
     */
    public static boolean isEnabled() {
    	return enabled;
    }
    
    /**
     * Sets the root screen for the main screen holder.
     * 
     * @param screen the screen to display as the root screen
     */
    public static void setRootScreen(AppScreen screen) {
		// All screens share the single root view; this only swaps the screen it holds, and the
		// next paint renders it.
		MainScreenHolder.rootView.screen = screen;
	}

    /**
     * Paints the main screen holder and its root screen.
     * 
     * @param graphics the graphics object to paint with
     * @param viewHeight the height of the viewable area
     */
    public static void paint(Graphics graphics, int viewHeight) {
    	// When disabled, paint returns before render, so nothing is drawn for this frame.
    	if (!enabled) return;
    	
		rootView.render(0, 0, 0, viewHeight, graphics);		
    }
		
}

package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Tutorial screen.
 */
public final class TutorialScreen extends ItemPanel {

    /**
     * Index returned by addItem() for the displayed page; -1 until the first page is shown.
     */
    private int currentPage = -1;
    /** Five key action. */
    public static final MenuCommand keyFive = new MenuCommand("", 1, 0);

    /** Two key action. */
    public static final MenuCommand keyTwo = new MenuCommand("", 1, 0);

    /** Right key action. */
    public static final MenuCommand keyRight = new MenuCommand("", 1, 0);

    /** Left key action. */
    public static final MenuCommand keyLeft = new MenuCommand("", 1, 0);

    /** Fire key action. */
    public static final MenuCommand keyFire = new MenuCommand("", 1, 0);

    /**
     * Default constructor.
     */
    public TutorialScreen() {
        this(null);
    }

    /**
     * Accessor.
     * 
     * @param parent the parent of this panel.
     */
    public TutorialScreen(Widget parent) {
        super(parent);
		
        // Shows the first page.
        setPage(1);
    }

    /**
     * Loads a tutorial page image.
     * 
     * @return the page or null on error.
     */
    private static Picture loadTutorialPage(int index) {
        Picture page = null;
        // The index is appended without padding, e.g. 3 gives "/tutorialPage03.png" and 12 gives
        // "/tutorialPage012.png".
        StringBuffer name = new StringBuffer("/tutorialPage0").append(index).append(".png");

        try {
            final Image image = Image.createImage(name.toString());
            page = new Picture(image, Styles.PAGE_STYLE, (byte) 0);
        } catch (IOException ioe) {
            // A missing image gives null, which setPage() still passes to addItem().
            page = null;
        }

        return page;
    }

    /**
     * Shows the given tutorial page in place of the current one.
     */
    public final void setPage(int id) {
        // Removes the shown page first, so the panel holds one tutorial page at a time.
        if(currentPage != -1) {
           removeItem(currentPage);
        }
        currentPage = addItem(loadTutorialPage(id));
    }
    
    /**
     * Handles event on specified keys.
     * 
     * @param key the key on which the event occured.
     */
    protected final boolean handleKey(int event, int key) {

        // Key action.
        boolean handled = super.handleKey(event, key);

        // Left and right are tested first. Keys 2, 5, 1 and 6 are kept out of the select test so
        // that 2 and 5 reach their own branches, and key 8 always fires. The result of
        // super.handleKey() stands only when no branch matches.
        if (isLeftKey(event, key)) {
            // Sends the action event.
            handled = fireCommand(keyLeft);
        } else if (isRightKey(event, key)) {
            // Sends the action event.
            handled = fireCommand(keyRight);
        } else if ((key != 2 && key != 5 && key != 1 && key != 6 && Panel.isSelectKey(event, key)) || key == 8) {
            handled = fireCommand(keyFire);
        } else if (key == 2){   
            // Sends the action event.
            handled = fireCommand(keyTwo);        
        } else if (key == 5){   
            // Sends the action event.
            handled = fireCommand(keyFive);        
        }
        return handled;
    }

    /**
     * Configures the content.
     */
    protected final void configure(PanelConfig config) {

        // Applies to Super class.
        super.configure(config);
        // Starts with no focused item.
        config.setFocusIndex(-1);
    }
}

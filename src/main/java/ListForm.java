import javax.microedition.lcdui.Command;

/**
 * This GameCanvas displays a list with a shared select command.
 */
public final class ListForm extends GameCanvas {
    
    /** The select command shared by all instances of ListForm. */
    public static final Command SELECT_COMMAND = new Command("S\u00e9lectionner", Command.ITEM, 3);

    public ListForm(){
    	super(null, null);
    }

    /**
     * Removes the command.
     */
    public final void removeCommand(Command cmd)
    {
        super.removeCommand(cmd);
    }

   

    /**
     * {@inheritDoc} Returns <i>"list"</i> as a default title.
     * @see GameCanvas#getDefaultTitle()
     */
    protected final String getDefaultTitle() {
        return "list";
    }
}

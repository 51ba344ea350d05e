import javax.microedition.lcdui.Command;

/**
 * The <code>CommandUtils</code> class is used to perform some utility 
 * operations with {@link GameCanvas} commands and items.
 */
public final class CommandUtils
{
	/**
	 * Private constructor due to the fact that the class is completely 
	 * static.
	 */
	private CommandUtils()
	{
	}//CommandUtils

    /**
     * Sets the index for a given check or radio item group. If the group is
     * not pressed and belongs to a canvas, the canvas selects the group first.
     * @param a_group The group that changed to a new index.
     * @param a_index The item value index to activate.
     */
    public static void selectIndex(final CheckChoiceGroup a_group, final int a_index)
    {
        final GameCanvas cs;
        if(!a_group.pressed && 
            (cs = a_group.getCanvas()) != null)
        {
            cs.selectItem(a_group);
        }//endif
        
        a_group.setSelectedIndex(a_index, true);
    }//selectIndex
  
    /**
     * Activates or deactivates a given item.
     * @param a_item The item to activate or deactivate.
     * @param a_activate true to set mode 3 (focused), false to set mode 0.
     */
    public static void setSelected(final Widget a_item, final boolean a_activate)
    {
        if(a_activate)
        {
            a_item.setMode(3);
        }
        else
        {
            a_item.setMode(0);
        }//endif
    }//setSelected
    
    /**
     * Sets the selected state for a given command and given state to 
     * paint the command.
     * @param a_canvas The canvas containing the command.
     * @param a_cmd The command to represent with the given state.
     * @param a_selected true if the command should be painted with selected 
     * state, false if it should be painted as unselected.
     */
    public static void setCommandState(final GameCanvas a_canvas, final Command a_cmd, final boolean a_selected)
    {
        final CommandBar cb = a_canvas.commandBar;
        setSelected(a_cmd == cb.leftCommand ? cb.leftItem : a_cmd == cb.rightCommand ? cb.rightItem : (CommandEntry)cb.itemMap.get(a_cmd), a_selected);
    }//setCommandState
}//CommandUtils

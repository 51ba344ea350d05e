/*
 * Holds ChoiceItem children in exclusive (radio) or multiple (checkbox) mode. insertItem keeps
 * selectedIndex on the one selected item in exclusive mode. In multiple mode it gives each item a
 * Mark or Unmark select command that matches its state. Key releases, number keys and commands all
 * change selection through setSelectedIndex and then call notifyChange. Commands this group does
 * not handle go to parentGroup, which is captured from the previous commandBinder when a select
 * command is installed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A group of checkbox/radio button controls.
 */
public class CheckChoiceGroup extends Container implements CommandBinder {
	/**
	 * Shared by all instances. In multiple mode an unselected item shows Mark and a selected one
	 * shows Unmark.
	 */
	private static Command markCommand = new Command("Mark", Command.ITEM, 9);
	private static Command unmarkCommand = new Command("Unmark", Command.ITEM, 10);
	
	/**
	 * True only for Choice.MULTIPLE, and set once in the constructor.
	 */
	private boolean markMode;
	private int choiceType;
	/**
	 * The last command given to setSelectCommand. handleCommand treats it like a select command.
	 */
	private Command customCommand;
	/**
	 * Receives any command that handleCommand does not recognise.
	 */
	private CommandBinder parentGroup;
	
	/**
	 * Creates a new {@code CheckChoiceGroup} object.
	 * 
	 * @param label the label for this group
	 * @param choiceType the type of group (1 for exclusive, 2 for multiple)
	 * @param style the style to apply
	 */
	public CheckChoiceGroup(String label, int choiceType, ComponentData style) {
		this(label, choiceType, new String[0], style);
	}
	
	private CheckChoiceGroup(String label, int choiceType, String[] labels, ComponentData style) {
		this(label, choiceType, createItems(labels, null, choiceType, style), style);
	}
	
	private CheckChoiceGroup(String label, int choiceType, ChoiceItem[] items, ComponentData style) {
		super(label, false, style, -1);
		
		// Only EXCLUSIVE and MULTIPLE are accepted. Any other type, such as IMPLICIT, throws
		// IllegalArgumentException.
		switch(choiceType) {
		case Choice.EXCLUSIVE:
			break;
		case Choice.MULTIPLE:
			markMode = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		this.choiceType = choiceType;
		
		if(items != null) {
			for(int i=0; i<items.length; i++) {
				insertItem(items[i], null);
			}
		}
	}
	
	private static ChoiceItem[] createItems(String[] stringElements, Image[] imageElements,int choiceType, ComponentData style) {
		ChoiceItem[] items = new ChoiceItem[stringElements.length];
		for(int i=0; i<stringElements.length; i++) {
			items[i] = new ChoiceItem(stringElements[i], null, choiceType, style);
		}
		return items;
	}
	
	public final int appendItem(String label, final ComponentData style) {
		return insertItem(new ChoiceItem(label, null, choiceType, style), style);
	}
	
	/**
	 * Adds a choice item to this group's internal list of choice items.
	 * 
	 * @param item the new item
	 * @return the index of the new element
	 */
	public final int append(ChoiceItem item) {
		return insertItem(item, null);
	}
	
	private int insertItem(ChoiceItem item, ComponentData style) {
		// The item is added first, so its index is the last child slot; the third item added gets
		// index 2.
		add(item);
		
		if(style != null) {
			item.loadStyle(style);
		}
		
		final int index = children.size - 1;
		
		// A pre-selected item added in exclusive mode deselects the previous selection, so at most
		// one item stays selected.
		if(choiceType == Choice.EXCLUSIVE && item.selected) {
			if(selectedIndex != -1) {
				((ChoiceItem) getItem(selectedIndex)).setSelected(false);
			}
			selectedIndex = index;
		}
		
		if(markMode) {
			setItemSelected(item, item.selected);
			item.setGroup(this);
		}
		
		return index;
	}
	
	/**
	 * Clears the list.
	 */
	public final void clearSelection() {
		clear();
		// clear removes every child, so the old index would point past the list.
		selectedIndex = -1;
	}
	
	/**
	 * Sets the state of an item.
	 * 
	 * @param itemIndex the index of the item
	 * @param selected the new state
	 */
	public final void setSelectedIndex(int itemIndex, boolean selected) {
		// Multiple mode applies the flag directly. Exclusive mode ignores a deselect request, so
		// the selection changes only when another item is selected.
		if(markMode) {
			ChoiceItem item = (ChoiceItem) children.get(itemIndex);
			setItemSelected(item, selected);
		} else {
			if(!selected) {
				return;
			}
			
			if(selectedIndex != -1) {
				ChoiceItem previous = (ChoiceItem) children.get(selectedIndex);
				previous.setSelected(false);
			}
			
			// An index of -1 clears the selection without selecting anything.
			if(itemIndex != -1) {
				ChoiceItem item = (ChoiceItem) children.get(itemIndex);
				item.setSelected(true);
				
				if(visible) {
					// While the layout is invalid, the focus move is recorded in pendingUpdate and
					// pendingIndex instead of being done now.
					if(!valid) {
						pendingUpdate = true;
						pendingIndex = itemIndex;
					} else {
						moveFocus(itemIndex, item, 0);
					}
				}
			}
			
			selectedIndex = itemIndex;
		}
		
		// The group is invalidated and relaid out only once; if it is already invalid, a relayout
		// is pending.
		if(valid) {
			valid = false;
			requestRelayout();
		}
	}
	
	protected final String getTypeName() {
		return "choicegroup";
	}

	protected boolean handleKey(int keyCode, int action) {
		if(children.size == 0) {
			return super.handleKey(keyCode, action);
		}
		
		// Computed before super.handleKey, which may consume the key itself.
		boolean fire = GameCanvas.isSelectKey(keyCode, action);
		
		boolean result = super.handleKey(keyCode, action);
		
		if(!result) {
			ChoiceItem item = (ChoiceItem) focusedItem;
			if(fire && item != null) {
				item.activate();
				result = true;
			} else if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
				// number keys select the matching item directly
				int index = keyCode - Canvas.KEY_NUM1;
				// KEY_NUM3 gives index 2, which is used only if that child exists and its
				// focusMode is not 0.
				if(index < children.size && ((ChoiceItem) children.get(index)).focusMode != 0) {
					setSelectedIndex(index, true);
					notifyChange();
					activate();
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Besides the flag, this swaps the item's select command in multiple mode so that it always
	 * offers the opposite action.
	 */
	private void setItemSelected(ChoiceItem item, boolean selected) {
		item.setSelected(selected);
		
		if(markMode) {
			if(selected) {
				item.removeCommand(markCommand);
				item.setSelectCommand(unmarkCommand);
			} else {
				item.removeCommand(unmarkCommand);
				item.setSelectCommand(markCommand);
			}
		}
	}

	protected final boolean handleKeyRelease(int keyCode, int action) {
		if(GameCanvas.isSelectKey(keyCode, action)) {
			ChoiceItem item;
			if((item = (ChoiceItem) focusedItem) != null) {
				// Captured before any change, so notifyChange fires only when the item was
				// unselected; unmarking in multiple mode sends no change.
				boolean wasSelected = item.selected;
				
				if(markMode) {
					setItemSelected(item, !wasSelected);
				} else {
					if(!wasSelected) {
						setSelectedIndex(focusIndex, true);
					}
				}
				
				if(!wasSelected && choiceType != Choice.IMPLICIT) {
					notifyChange();
				}
				
				if(item.pressed) {
					item.dismiss();
				}
				
				// Releasing on an already selected item returns false and leaves the key
				// unconsumed.
				if(wasSelected){
					return false;
				}
			}
			
			return true;
		}
		return super.handleKeyRelease(keyCode, action);
	}

	/**
	 * The group's current default command is removed before cmd is added: Mark in multiple mode,
	 * or SELECT_COMMAND and any earlier custom command otherwise.
	 */
	public final void setSelectCommand(Command cmd) {
		if(choiceType == Choice.MULTIPLE) {
			removeCommand(markCommand);
		} else {
			removeCommand(ListForm.SELECT_COMMAND);
			if(customCommand != null) {
				removeCommand(customCommand);
			}
		}
		
		// The original binder is kept only the first time, before this group makes itself the
		// binder, so unhandled commands can still reach it.
		if(parentGroup == null && commandBinder != this) {
			parentGroup = commandBinder;
		}
		
		addCommand(cmd);
		customCommand = cmd;
		
		selectCommand = cmd;
		commandBinder = this;
	}
	
	public final void applyStyle(ComponentData style, boolean direct) {
		super.applyStyle(style, direct);

		if(choiceType != Choice.MULTIPLE) {
			// An exclusive group with no default command gets SELECT_COMMAND.
			if(choiceType == Choice.EXCLUSIVE && defaultCommand == null) {
				addCommand(ListForm.SELECT_COMMAND);
			}
		}
		commandBinder = this;
	}
	
	public final void onCommand(Command cmd, Widget item) {
		if(item == this) {
			handleCommand(cmd);
		}
	}
	
	protected final boolean handleCommand(Command cmd) {
		// Select, Mark and the custom command all select the focused item. They do nothing if no
		// item has focus.
		if(cmd == ListForm.SELECT_COMMAND || cmd == markCommand || cmd == customCommand) {
			if(focusIndex != -1) {
				setSelectedIndex(focusIndex, true);

				if(choiceType != Choice.IMPLICIT) {
					notifyChange();
				}
				
				return true;
			}
		} else {
			// Unmark deselects the focused item, which only has an effect in multiple mode.
			if(cmd == unmarkCommand) {
				if(focusIndex != -1) {
					setSelectedIndex(focusIndex, false);

					if(choiceType != Choice.IMPLICIT) {
						notifyChange();
					}
					
					return true;
				}
			} else {
				// Any other command is forwarded to the parent and counted as handled.
				if(parentGroup != null) {
					parentGroup.onCommand(cmd, this);
					return true;
				}
			}
		}
		return super.handleCommand(cmd);
	}

	/**
	 * Sets the parent group item.
	 * 
	 * @param parent the parent group
	 */
	public final void setParentGroup(CommandBinder parent) {
		parentGroup = parent;
	}	
}

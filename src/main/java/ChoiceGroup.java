/*
 * Holds a list of OptionItem entries that allow either one selection (exclusive) or many (checkbox
 * mode, for MULTIPLE). Insertion, key presses, digit shortcuts and commands all end in setSelected
 * or applyElementState. In checkbox mode each entry's default command is Mark or Unmark, matching
 * its state. The group installs itself as its own command binder, handles its select and mark
 * commands, and passes other commands to a saved listener.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroup extends ItemContainer implements CommandBinder {
	/**
	 * Shared by every group; a checkbox entry carries exactly one of these two as its default
	 * command, depending on whether it is selected.
	 */
	private static Command markCommand = new Command("Mark", 8, 9);
	private static Command unmarkCommand = new Command("Unmark", 8, 10);
	
	/**
	 * Used only in exclusive mode; -1 means nothing is selected.
	 */
	private int selectedIndex = -1;	
	private boolean checkboxMode;//是否小框方式显示
	private int choiceType;
	private Command selectCommand;
	private CommandBinder listener;
	
	/**
	 * Only EXCLUSIVE and MULTIPLE are accepted; any other type throws IllegalArgumentException
	 * before any item is inserted.
	 */
	private ChoiceGroup(String label, int choiceType, OptionItem[] items, ElementProperties attr) {
		super(label, false, attr, -1);
		
		switch (choiceType) {
		case Choice.EXCLUSIVE:
			break;
		case Choice.MULTIPLE:
			checkboxMode = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		this.choiceType = choiceType;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
                insertElement(items[i], null);
			}
        }
	}
	
	private ChoiceGroup(String label, int choiceType, String[] items, ElementProperties attr) {
		this(label, choiceType, createElements(items, null, choiceType, attr), attr);

	}
	
	/**
	 * Builds one OptionItem per label with the group's choice type and attributes; items must be
	 * non-null, since its length is read directly.
	 */
	private static OptionItem[] createElements(String[] items, Image[] images, int choiceType, ElementProperties attr) {		
		OptionItem[] elements = new OptionItem[items.length];		
		for (int i = 0; i < items.length; i++) {
			elements[i] = new OptionItem(items[i], null, choiceType, attr);
		}
		return elements;
	}

	public ChoiceGroup(String label, int choiceType, ElementProperties attr) {
		this(label, choiceType, new String[0], attr);
	}
	
	public final int appendString(String label, ElementProperties attr) {
		return insertElement(new OptionItem(label, null, choiceType, attr), attr);
	}
	
	public final int append(OptionItem element) {
		return insertElement(element, null);
	}

	/**
	 * The new index is count - 1 after addItem, so the element must have been appended at the end;
	 * with 3 existing items it gets index 3. In exclusive mode a pre-selected element deselects
	 * the previous selection, so the last pre-selected item inserted wins.
	 */
	private int insertElement(OptionItem element, ElementProperties attr) {
		int index;
	    addItem(element);
	    if (attr != null) {
	    	element.loadAttributes(attr);
	    }
	    index = (items.count - 1);
	    if (choiceType == Choice.EXCLUSIVE) {//这种方式即仅能选择一项，即选择项之间是互斥的		
	    	if ( element.selected != false ) {
				if (selectedIndex != -1) {
					((OptionItem)(getItem(selectedIndex))).setSelected(false);
				}
				selectedIndex = index;//记住被选中项
			}
		}
	    
	    // Syncs the Mark or Unmark command with the element's state and makes the group the
	    // element's listener.
	    if (checkboxMode == true) {//小方框的情形
	    	applyElementState(element, element.selected);
	    	element.setListener(this);
	    }	    
		return index;//返回的是刚添加的项在容器中的索引	
	}
	
	public final void resetSelection() {
		clearAll();
		selectedIndex = -1;//意味着没有被选择	
	}	
	
	/**
	 * In checkbox mode the entry simply takes the given state. In exclusive mode state false is
	 * ignored, and the early return also skips the relayout below. True deselects the old entry
	 * and selects the new one, and index -1 clears the selection.
	 */
	public final void setSelected(int index, boolean state) {
		if (checkboxMode != false) {
			applyElementState((OptionItem) items.get(index), state);
		} else {
			if (state == false) {
				return;
			}
			if (selectedIndex != -1) {
				((OptionItem) items.get(selectedIndex)).setSelected(false);
			}
			if (index != -1) {
				OptionItem item = (OptionItem) items.get(index);
				item.setSelected(true);
				// Scroll immediately if layout is current; otherwise remember the index so the
				// scroll can happen after layout.
				if (shown != false) {
					if (needsLayout == false) {
						scrollToItem(index, item, 0);
					} else {
						// 布局完成后再滚动到该项
						pendingScroll = true;
						pendingScrollIndex = index;
					}
				}
			}
			selectedIndex = index;
		}
		if ( needsLayout != false ) {
			needsLayout = false;
			relayout();
		}
	}
			
	@Override
	protected final String getTypeName() {		
		return "choicegroup";
	}

	@Override
	protected boolean handleKey(int offset, int keyCode) {
		boolean result;
		boolean select;
		
		if (items.count == 0) {
			return super.handleKey(offset, keyCode);
		}

		// Computed before super.handleKey, so it reflects the key as received.
		select = Screen.isSelect(offset, keyCode);

		if ((result = super.handleKey(offset, keyCode)) == false) {
			OptionItem option = (OptionItem) focused;
			if ((select != false) && (option != null)) {
				option.select();
				return true;
			} else {
				// Offsets 49..57 are the digit keys 1 to 9, mapped to indexes 0..8; for example,
				// offset 51 selects index 2 if that entry exists and its mode is nonzero.
				if (offset >= 49 && offset <= 57) {
					int index = offset - 49;           
			        if ((index < items.count) && (((OptionItem)items.get(index)).mode != 0))
			        {			            
			            setSelected(index, true);
			            refresh();
			            select();
			            return true;
			        }
			    }
			}		
		}
		
		return result;
	}
	
	//小方框的情形
	private void applyElementState(OptionItem item, boolean state) {
		// The selected state is set in both modes, but the command swap happens only in checkbox
		// mode: removing the opposite command leaves one of Mark or Unmark on the item.
		item.setSelected(state);
		if (checkboxMode != false) {
			if (state != false) {
				item.removeCommand(markCommand);
				item.setDefaultCommand(unmarkCommand);
			} else {
				item.removeCommand(unmarkCommand);
				item.setDefaultCommand(markCommand);
			}			
		}		
	}
	
	@Override
	protected final boolean handlePress(int offset, int keyCode) {
		// Select toggles the focused entry in checkbox mode and selects it in exclusive mode; the
		// press is consumed even when nothing has focus.
		if (Screen.isSelect(offset, keyCode)) {
			OptionItem item = (OptionItem)focused;
			if (item != null) {
				if (checkboxMode != false) {
					applyElementState(item, !( item.selected ));
				} else {
					setSelected(focusIndex, true);
				}
				if (choiceType != Choice.IMPLICIT) {
					refresh();
				}
				if (item.pending != false) {
					item.fire();
				}
			}
			
			return true;
		}
		
		return super.handlePress(offset, keyCode);
	}

	@Override
	public final void setDefaultCommand(Command command) {
		// Removes whichever select or mark command is currently attached, so only the new command
		// remains as the group's select command.
		if (choiceType == Choice.MULTIPLE) {
			removeCommand(markCommand);
		} else {
			removeCommand(SelectList.selectCommand);			
			if (selectCommand != null) {
				removeCommand(selectCommand);
			}
		}
		
		// The first binder in place other than this group is kept as listener so unhandled commands
		// still reach it; later calls keep that one. This group then becomes the binder so its
		// commands come through onCommand.
		if (listener == null && commandBinder != this) {
			listener = commandBinder;
		}
		addCommand(command);		
		selectCommand = command;
		defaultCommand = command;
		commandBinder = this;
	}

	@Override
	public final void setStyle(ElementProperties attr, boolean flag) {
		super.setStyle(attr, flag);
		// The test reduces to EXCLUSIVE with no command slot; only then is the shared select
		// command added.
		if (choiceType != Choice.MULTIPLE && choiceType == Choice.EXCLUSIVE && commandSlot == null) {
			addCommand(SelectList.selectCommand);
		}
		commandBinder = this;
	}	
	
	public final void onCommand(Command command, Item item) {
		// Only commands raised for this group itself are handled; commands raised for other items
		// are ignored.
		if (item == this) {
			handleCommand(command);
		}
	}

	@Override
	protected final boolean handleCommand(Command command) {
		// Select, Mark and a custom select command all select the focused entry. Unmark asks to
		// deselect, which exclusive mode ignores. Other commands go to the listener and count as
		// handled. With no focus, or no listener, the command falls through to super.
		if (command == SelectList.selectCommand  || 
				command == markCommand ||
				command == selectCommand) {
			//在ChoiceGroup中，选择和标记有相同作用
			if (focusIndex != -1) {
				setSelected(focusIndex, true);
				if (choiceType != Choice.IMPLICIT) {
					refresh();
				}
				return true;
			}
		} else if (command == unmarkCommand) {
			if (focusIndex != -1) {
				setSelected(focusIndex, false);
				if (choiceType != Choice.IMPLICIT) {
                    refresh();
				}
				return true;
			}			
		} else if (listener != null) {
			listener.onCommand(command, this);
			return true;
		}
		return super.handleCommand(command);
	}

	public final void setListener(CommandBinder commandbinder) {
		// Replaces any listener captured by setDefaultCommand.
		listener = commandbinder;
	}
}

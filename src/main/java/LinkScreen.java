public final class LinkScreen extends Form
{
	private AppMenuController listener;
	private ItemList list;
	private CheckChoiceGroup choices;
	private ToolbarList textBox;
	private Notice notice;
	private CheckChoiceGroup current;
	private int focusIndex = -1;
	private int selection = -1;
	
	private static final int EVENT_MOVE_BEGIN = 0;
	private static final int EVENT_CHANGE_PAGE = 1;
	private static final int EVENT_MOVE_END = 2;
	
	public static final int STATE_INITIALIZED = 0;
	
	int state;
	
/**
* Construit et lance l'initialisation de l'interface.
*
* @param listener		Gestionnaire des évents
* @param style			Données de style
*/
	public LinkScreen(AppMenuController listener, ComponentData style)
	{
		super(null, style, (byte)0);
		
		this.listener = listener;
		this.setCommandListener(listener);
		this.animator = listener;
		this.state = STATE_INITIALIZED;
		this.rebuild(-1, null);
	}
	
	private void setNotice(String text)
	{
		notice.setText(text != null ? text : "");
		notice.refresh();
	}
	
	public final Item getSelectedLink()
	{
		Item2 item;
		if((item = this.getCurrentItem()) instanceof CheckChoiceGroup)
		{
			return (Item)((CheckChoiceGroup)item).getSelectedItem();
		}
		return null;
	}
	
	public final Item2 getFocusedItem()
	{
		if(this.focusIndex == -1)
		{
			this.focusIndex = this.getSelectedIndex();
		}
		
		int index;
		if((index = this.focusIndex) >= 0 && index <= this.getItemCount() - 1)
		{
			return this.getItem(index);
		}
		return null;
	}
	
	protected final boolean handleKeyPress(int code, int action)
	{
		// touches numériques '0' à '9' ignorées
		if(code >= 48 && code <= 57)
		{
			return true;
		}
		
		this.focusIndex = this.getSelectedIndex();
		
		if(this.isBusy())
		{
			this.handleAction(action);
			return true;
		}

		boolean result = super.handleKeyPress(code, action);
		this.handleSoftKey(action);
		
		return result;
	}
	
	protected final boolean handleKeyHold(int code, int action)
	{
		// touches numériques '0' à '9' ignorées
		if(code >= 48 && code <= 57)
		{
			return true;
		}

		this.focusIndex = this.getSelectedIndex();
		
		if(this.isBusy())
		{
			this.handleAction(action);
			return true;
		}

		boolean result = super.handleKeyHold(code, action);
		this.handleSoftKey(action);
		
		return result;
	}

	/**
	 * Met à jour les commandes, opérations à réaliser si une touche de déplacement est pressée,
	 * à la fois pour un appui court ou long. 
	 */
	private void handleSoftKey(int action)
	{
		switch(action)
		{
			case 1:
			case 2:
			case 5:
			case 6:
			{
				Item item;
				if((item = this.getSelectedLink()) == null)
				{
					CheckChoiceGroup array = null;
					if((array = (CheckChoiceGroup)this.getCurrentItem()) != null && (action = array.selectedIndex) >= 0)
					{
						item = (Item)array.getItem(action);
					}
				}
				if(item != null)
				{
					this.showDescription(item);
					this.updateCommands(item);
					this.addNavigationCommands();
				}
			}
		}
	}
	
	/**
	 * Pendant un déplacement, transmet au contrôleur l'item visé
	 * par la touche de direction.
	 */
	private void handleAction(int action)
	{
		Item item = null;
		PagedWidget pageBox = null;

		pageBox = (PagedWidget)this.getCurrentItem();
		switch(action)
		{
			case 1: item = pageBox.getFocusedItem(); break;
			case 2: item = pageBox.findPreviousFocusable(); break;
			case 5: item = pageBox.findNextFocusable(); break;
			case 6: item = pageBox.findFocusedFallback(); break;
		}

		if(item != null) this.listener.storeEntry(item);
	}
	
	private CheckChoiceGroup getGroup(int groupIndex)
	{
		if (groupIndex == EVENT_MOVE_BEGIN) return this.list;
		else if (groupIndex == EVENT_CHANGE_PAGE) return this.textBox;
		else if (groupIndex == EVENT_MOVE_END) return this.choices;
		return null;
	}
	
	/**
	 * Identifie le groupe de sélection courant.
	 */
	public final int getCurrentGroupIndex()
	{
		Item2 item;
		if((item = this.getCurrentItem()) == this.list)
		{
			return EVENT_MOVE_BEGIN;
		}
		else if(item == this.textBox)
		{
			return EVENT_CHANGE_PAGE;
		}	
		else if(item == this.choices)
		{
			return EVENT_MOVE_END;
		}	
		return -1;
	}
	
	/**
	 * Initialise les composants et reconstruit les menus.
	 */
	public final void rebuild(int groupIndex, Item selected)
	{
		int groupIndex2 = -1;
		Item selected2 = null;
		int selection2 = -1;
		int page = 0;
		int groupIndex3 = 0;
		int offset3 = 0;
		
		if((this.current = (CheckChoiceGroup)this.getCurrentItem()) != null)
		{
			groupIndex2 = this.getCurrentGroupIndex();
			selected2 = (Item)this.current.getSelectedItem();
			selection2 = this.current.selectedIndex;
			if(this.current instanceof PagedWidget)
				page = ((PagedWidget)this.current).getPageIndex();
		}
		
		if(this.list != null)
		{
			groupIndex3 = this.list.getPageIndex();
		}
		
		if(this.textBox != null)
		{
			offset3 = this.textBox.getPageIndex();
		}
		this.clear();
		
		if(groupIndex == EVENT_MOVE_BEGIN || groupIndex == -1)
		{
			this.list = null;
		}
		if(groupIndex == EVENT_MOVE_END || groupIndex == -1)
		{
			this.choices = null;
		}
		if(groupIndex == EVENT_CHANGE_PAGE || groupIndex == -1)
		{
			this.textBox = null;
		}
		
		if(this.list == null)
		{
			this.list = new ItemList("", this.listener.getSlotTable().getTopPage(), App.topRowStyle);
		}
		this.addItem(this.list);
		
		if(this.notice == null)
		{
			this.notice = new Notice("", "", App.descriptionStyle);
			this.notice.refresh();
		}
		this.addItem(this.notice);
		
		this.addItem(this.getTextBox());
		
		if(this.choices == null)
		{
			this.choices = new CheckChoiceGroup("", 1, App.actionsStyle);
			this.choices.append((ChoiceItem)this.listener.getSlotTable().getEditorial().getCurrent());
		}
		this.addItem(this.choices);
		
		
		this.list.selectPage(groupIndex3);
		this.textBox.selectPage(offset3);
		
		// recherche le lien à mettre en marqué
		if(this.current == null)
		{
			this.current = this.getGroup(EVENT_MOVE_BEGIN);
			this.selection = 0;
		}
		else
		{
			this.current = this.getGroup(groupIndex2);
			this.selection = this.current.indexOf(selected != null ? selected : selected2);
			
			// changement de page ou suppression du dernier lien de la page courante
			if(this.selection != selection2 || selected != null)
			{
				if(this.selection == -1)
				{
					// AJOUT ou ANNULATION
					if(this.isBusy() || selected != null)
					{
						if(this.current instanceof PagedWidget)
						{
							PagedWidget pageBox = (PagedWidget)this.current;
							int numPages = pageBox.getPageCount() - 1;
							for(int i = numPages; i >= 0 && this.selection == -1; --i)
							{
								pageBox.selectPage(i);
								this.selection = this.current.indexOf(selected != null ? selected : selected2);
							}
						}
					}
					// NAVIGATION
					else
					{
						if(this.current instanceof PagedWidget)
						{
							PagedWidget pageBox = (PagedWidget)this.current;
							
							// la page ne peut contenir assez d'items
							Item2[] array = null;
							if(page >= pageBox.getPageCount())
							{
								pageBox.selectPage(pageBox.getPageCount() - 1);
								if((array = this.current.getChildren()) != null)
								{
									selection2 = array.length-1;
								}
							}
							else
							{
								array = this.current.getChildren();
							}
							
							for(int i = selection2; i >= 0; --i)
							{
								if(i < array.length && array[i] instanceof Item)
								{
									this.selection = i;
									break;
								}
								this.selection = -1;
							}
						}
						else
						{
							int numItems;
							if(this.current == this.choices && (numItems = choices.getCount()) > 0)
							{
								if(selection2 < numItems)
								{
									this.selection = selection2;
								}
							}
						}
					}
				}
			}
		}
		
		// sélection du tableau courant et de l'item marqué
		this.selectItem(this.current);
		CommandUtils.selectIndex(this.current, this.selection);

		// validation
		if(!this.isBusy())
		{
			Item selected3 = this.getSelectedLink();
			if(groupIndex != 2 || groupIndex2 == 2 || !this.isLocked())
			{
				this.updateCommands(selected3);
				this.addNavigationCommands();
			}
			this.showDescription(selected3);
		}
		else
		{
			this.showMoveMenu();
		}
	}

	public final void showDescription(Item item)
	{
		if(item != null)
		{
			if(item instanceof LinkItem)
			{
				setNotice("En savoir plus...");
			}
			else
			{
				this.setNotice(item.getLabel());
			}
		}
	}

	public final boolean isBusy()
	{
		return this.listener != null ? this.listener.isMoving() : false;
	}

	public final void showMoveMenu()
	{
		setNotice("Déplacer...");
		this.clearCommands();
		this.addCommand(AppMenuController.getOkCommand());
		this.addCommand(AppMenuController.getCancelCommand());
	}
	
	public final void addNavigationCommands()
	{
		this.addCommand(AppMenuController.getQuitCommand());
		this.addCommand(AppMenuController.getAdvancedCommand());
		
		this.registerCommandPair(AppMenuController.getResetCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getConfigureCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getUpdateCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getHelpCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getAboutCommand(), AppMenuController.getAdvancedCommand());
	}
	
	public final void updateCommands(Item item)
	{
		if(item == null)	return;
		
		this.clearCommands();
		
		CheckChoiceGroup parentGroup = (CheckChoiceGroup)item.parent;
		this.addCommand(AppMenuController.getOpenCommand());

		if(parentGroup != this.choices)
		{
			if(parentGroup == this.list)
			{
				this.removeCommand(AppMenuController.getAddCommand());
				this.removeCommand(AppMenuController.getMoveCommand());
				this.removeCommand(AppMenuController.getDeleteCommand());
			}
			else
			{
				this.addCommand(AppMenuController.getAddCommand());
				CommandUtils.setCommandState(this, AppMenuController.getAddCommand(), true);
				if(item.isEnabled())
				{
					this.addCommand(AppMenuController.getMoveCommand());
					CommandUtils.setCommandState(this, AppMenuController.getMoveCommand(), true);
					this.addCommand(AppMenuController.getDeleteCommand());
					CommandUtils.setCommandState(this, AppMenuController.getDeleteCommand(), true);
				}
				else
				{
					this.registerCommand(AppMenuController.getMoveCommand(), App.disabledMenuItemStyle);
					CommandUtils.setCommandState(this, AppMenuController.getMoveCommand(), false);
					this.registerCommand(AppMenuController.getDeleteCommand(), App.disabledMenuItemStyle);
					CommandUtils.setCommandState(this, AppMenuController.getDeleteCommand(), false);
				}
			}
		}
	}

	final ToolbarList getTextBox()
	{
		if(this.textBox == null)
		{
			this.textBox = new ToolbarList("", this.listener.getSlotTable().getBottomMenu(), App.favoritesGridStyle);
		}
		return this.textBox;
	}

}

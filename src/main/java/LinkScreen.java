/*
 * Form that stacks four widgets in this order: a top-page ItemList, a Notice line, a bottom-menu
 * ToolbarList and an editorial CheckChoiceGroup, each built from the listener's slot table.
 * rebuild recreates the requested groups, restores their pages, and chooses which group and item
 * to select. Key handlers record the focused index. While the listener reports a move, direction
 * keys go to the controller instead of normal navigation. After selection changes, the notice and
 * the command menu are refreshed to match the selected item's group and enabled state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

public final class LinkScreen extends Form
{
	private AppMenuController listener;
	private ItemList list;
	private CheckChoiceGroup editorial;
	private ToolbarList bottomMenuList;
	private Notice notice;
	private CheckChoiceGroup current;
	/**
	 * -1 means not recorded yet; getFocusedItem fills it lazily, and both key handlers overwrite
	 * it on every key.
	 */
	private int focusIndex = -1;
	/**
	 * Index chosen by rebuild inside the current group, or -1 when no item could be found.
	 */
	private int selection = -1;
	
	/**
	 * Values accepted by getGroup and the groupIndex argument of rebuild; in rebuild, -1 means
	 * every group.
	 */
	private static final int GROUP_TOP_PAGE = 0;
	private static final int GROUP_BOTTOM_MENU = 1;
	private static final int GROUP_EDITORIAL = 2;
	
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
		// The listener also receives this form's command events.
		this.animator = listener;
		this.state = STATE_INITIALIZED;
		// With -1 every group is created; because nothing is selected yet, rebuild selects index 0
		// of the top-page list.
		this.rebuild(-1, null);
	}
	
	private void setNotice(String text)
	{
		// A null text is shown as an empty string; refresh is needed so the new text is displayed.
		notice.setText(text != null ? text : "");
		notice.refresh();
	}
	
	public final Item getSelectedLink()
	{
		Widget item;
		// Only a CheckChoiceGroup with focus yields a link; focus on the notice or elsewhere gives
		// null.
		if((item = this.getCurrentItem()) instanceof CheckChoiceGroup)
		{
			return (Item)((CheckChoiceGroup)item).getSelectedItem();
		}
		return null;
	}
	
	public final Widget getFocusedItem()
	{
		if(this.focusIndex == -1)
		{
			this.focusIndex = this.getSelectedIndex();
		}
		
		int index;
		// An index of -1 (no selection) or one past the last item gives null.
		if((index = this.focusIndex) >= 0 && index <= this.getItemCount() - 1)
		{
			return this.getItem(index);
		}
		return null;
	}
	
	protected final boolean handleKeyPress(int code, int action)
	{
		// touches numériques '0' à '9' ignorées
		if(code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
		{
			return true;
		}
		
		this.focusIndex = this.getSelectedIndex();
		
		// During a move the key is not passed to the superclass; handleAction sends the targeted
		// item to the controller.
		if(this.isBusy())
		{
			this.handleAction(action);
			return true;
		}

		// The superclass runs first so that handleDirectionKey reads the selection after the key
		// has moved it.
		boolean result = super.handleKeyPress(code, action);
		this.handleDirectionKey(action);
		
		return result;
	}
	
	protected final boolean handleKeyHold(int code, int action)
	{
		// touches numériques '0' à '9' ignorées
		if(code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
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
		this.handleDirectionKey(action);
		
		return result;
	}

	/**
	 * Met à jour les commandes, opérations à réaliser si une touche de déplacement est pressée,
	 * à la fois pour un appui court ou long. 
	 */
	private void handleDirectionKey(int action)
	{
		switch(action)
		{
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			{
				Item item;
				// Without a selected link, this falls back to the entry at the group's
				// selectedIndex; action is reused to hold that index.
				if((item = this.getSelectedLink()) == null)
				{
					CheckChoiceGroup group = null;
					if((group = (CheckChoiceGroup)this.getCurrentItem()) != null && (action = group.selectedIndex) >= 0)
					{
						item = (Item)group.getItem(action);
					}
				}
				if(item != null)
				{
					// Notice text, item commands and navigation commands are refreshed together
					// after each move.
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

		// The current item is cast to PagedWidget; each direction maps to a different lookup on
		// it.
		pageBox = (PagedWidget)this.getCurrentItem();
		switch(action)
		{
			case Canvas.UP: item = pageBox.getFocusedItem(); break;
			case Canvas.LEFT: item = pageBox.findPreviousFocusable(); break;
			case Canvas.RIGHT: item = pageBox.findNextFocusable(); break;
			case Canvas.DOWN: item = pageBox.findFocusedFallback(); break;
		}

		// Only a non-null target is passed to storeEntry.
		if(item != null) this.listener.storeEntry(item);
	}
	
	private CheckChoiceGroup getGroup(int groupIndex)
	{
		if (groupIndex == GROUP_TOP_PAGE) return this.list;
		else if (groupIndex == GROUP_BOTTOM_MENU) return this.bottomMenuList;
		else if (groupIndex == GROUP_EDITORIAL) return this.editorial;
		// Any other index gives null.
		return null;
	}
	
	/**
	 * Identifie le groupe de sélection courant.
	 */
	public final int getCurrentGroupIndex()
	{
		Widget item;
		if((item = this.getCurrentItem()) == this.list)
		{
			return GROUP_TOP_PAGE;
		}
		else if(item == this.bottomMenuList)
		{
			return GROUP_BOTTOM_MENU;
		}	
		else if(item == this.editorial)
		{
			return GROUP_EDITORIAL;
		}	
		// -1 when focus is on the notice or on no item.
		return -1;
	}
	
	/**
	 * Initialise les composants et reconstruit les menus.
	 */
	public final void rebuild(int groupIndex, Item selected)
	{
		int previousGroupIndex = -1;
		Item previousSelected = null;
		int previousSelection = -1;
		int page = 0;
		int topPageIndex = 0;
		int bottomMenuPageIndex = 0;
		
		// The previous group, item, index and page are captured before clear removes every item
		// from the form.
		if((this.current = (CheckChoiceGroup)this.getCurrentItem()) != null)
		{
			previousGroupIndex = this.getCurrentGroupIndex();
			previousSelected = (Item)this.current.getSelectedItem();
			previousSelection = this.current.selectedIndex;
			if(this.current instanceof PagedWidget)
				page = ((PagedWidget)this.current).getPageIndex();
		}
		
		// Page indexes are saved even for groups about to be recreated, so the same pages are
		// shown again after the rebuild.
		if(this.list != null)
		{
			topPageIndex = this.list.getPageIndex();
		}
		
		if(this.bottomMenuList != null)
		{
			bottomMenuPageIndex = this.bottomMenuList.getPageIndex();
		}
		this.clear();
		
		// Only the groups named by groupIndex are dropped and rebuilt from the slot table; the
		// others are reused with their current content.
		if(groupIndex == GROUP_TOP_PAGE || groupIndex == -1)
		{
			this.list = null;
		}
		if(groupIndex == GROUP_EDITORIAL || groupIndex == -1)
		{
			this.editorial = null;
		}
		if(groupIndex == GROUP_BOTTOM_MENU || groupIndex == -1)
		{
			this.bottomMenuList = null;
		}
		
		if(this.list == null)
		{
			this.list = new ItemList("", this.listener.getSlotTable().getTopPage(), App.topRowStyle);
		}
		this.addItem(this.list);
		
		// The notice is created once and kept across rebuilds.
		if(this.notice == null)
		{
			this.notice = new Notice("", "", App.descriptionStyle);
			this.notice.refresh();
		}
		this.addItem(this.notice);
		
		this.addItem(this.getBottomMenuList());
		
		if(this.editorial == null)
		{
			this.editorial = new CheckChoiceGroup("", Choice.EXCLUSIVE, App.actionsStyle);
			// The editorial group holds a single choice: the slot table's current editorial entry.
			this.editorial.append((ChoiceItem)this.listener.getSlotTable().getEditorial().getCurrent());
		}
		this.addItem(this.editorial);
		
		
		this.list.selectPage(topPageIndex);
		this.bottomMenuList.selectPage(bottomMenuPageIndex);
		
		// recherche le lien à mettre en marqué
		if(this.current == null)
		{
			this.current = this.getGroup(GROUP_TOP_PAGE);
			this.selection = 0;
		}
		else
		{
			this.current = this.getGroup(previousGroupIndex);
			// Looks up the item passed by the caller, otherwise the previously selected one;
			// indexOf gives -1 when it is not on the page shown.
			this.selection = this.current.indexOf(selected != null ? selected : previousSelected);
			
			// changement de page ou suppression du dernier lien de la page courante
			if(this.selection != previousSelection || selected != null)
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
								this.selection = this.current.indexOf(selected != null ? selected : previousSelected);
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
							Widget[] children = null;
							// The saved page no longer exists (for example page 2 when only pages
							// 0 and 1 remain), so the last page is shown and the search starts
							// from its last child.
							if(page >= pageBox.getPageCount())
							{
								pageBox.selectPage(pageBox.getPageCount() - 1);
								if((children = this.current.getChildren()) != null)
								{
									previousSelection = children.length-1;
								}
							}
							else
							{
								children = this.current.getChildren();
							}
							
							// Walks back from the previous index to the nearest child that is an
							// Item. For example, with previousSelection 4 and 3 children, indexes
							// 4 and 3 are skipped and index 2 is chosen if it is an Item.
							for(int i = previousSelection; i >= 0; --i)
							{
								if(i < children.length && children[i] instanceof Item)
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
							// The editorial group is not paged; the previous index is kept only
							// while it is still below the item count.
							if(this.current == this.editorial && (numItems = editorial.getCount()) > 0)
							{
								if(previousSelection < numItems)
								{
									this.selection = previousSelection;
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
			Item selectedLink = this.getSelectedLink();
			// Commands are skipped only when the editorial group is rebuilt while another group
			// had focus and isLocked is true.
			if(groupIndex != GROUP_EDITORIAL || previousGroupIndex == GROUP_EDITORIAL || !this.isLocked())
			{
				this.updateCommands(selectedLink);
				this.addNavigationCommands();
			}
			this.showDescription(selectedLink);
		}
		else
		{
			// During a move, only the move notice and the OK and Cancel commands are shown.
			this.showMoveMenu();
		}
	}

	public final void showDescription(Item item)
	{
		// A null item leaves the notice unchanged; a LinkItem shows fixed text instead of its
		// label.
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
		// Without a listener the screen is never busy.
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
		
		// Each of these five commands is registered as a pair with the Advanced command.
		this.registerCommandPair(AppMenuController.getResetCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getConfigureCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getUpdateCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getHelpCommand(), AppMenuController.getAdvancedCommand());
		this.registerCommandPair(AppMenuController.getAboutCommand(), AppMenuController.getAdvancedCommand());
	}
	
	public final void updateCommands(Item item)
	{
		// A null item leaves the current commands unchanged.
		if(item == null)	return;
		
		this.clearCommands();
		
		// Open is always offered. Editorial items get nothing more, and top-page items have Add,
		// Move and Delete removed.
		CheckChoiceGroup parentGroup = (CheckChoiceGroup)item.parent;
		this.addCommand(AppMenuController.getOpenCommand());

		if(parentGroup != this.editorial)
		{
			if(parentGroup == this.list)
			{
				this.removeCommand(AppMenuController.getAddCommand());
				this.removeCommand(AppMenuController.getMoveCommand());
				this.removeCommand(AppMenuController.getDeleteCommand());
			}
			else
			{
				// Other groups always get Add. Move and Delete are added when the item is enabled;
				// otherwise they are registered with the disabled style and their state set to
				// false.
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

	final ToolbarList getBottomMenuList()
	{
		// Created on first use, and again after rebuild has set it to null.
		if(this.bottomMenuList == null)
		{
			this.bottomMenuList = new ToolbarList("", this.listener.getSlotTable().getBottomMenu(), App.favoritesGridStyle);
		}
		return this.bottomMenuList;
	}

}

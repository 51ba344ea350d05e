/*
 * Builds a screen from four parts taken from the controller's list model: a header ItemGrid, a
 * description TextLabel, a services GridLayout and an action ChoiceGroup, which getSelectedGroup
 * and getItemGroup number 0, 1 and 2. rebuildItems recreates some or all of the groups, adds them
 * back in a fixed order, restores each grid's page and tries to keep focus on the same element or
 * a nearby one, then refreshes commands and the description. Digit keys are swallowed. In move
 * mode the direction game actions move the selected element within the paged layout and the
 * controller replaces it; otherwise keys go to FormScreen, and key codes -1 to -4 refresh the
 * description and commands afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

public final class ServiceListScreen extends FormScreen {
    private ItemGrid headerItem;
    private ChoiceGroup actionItem;
    private GridLayout servicesList;
    private TextLabel descriptionBox;
    private ItemListController menuController;
    private ItemLists screenModel;
    private ChoiceGroup currentItem;
    /**
     * Index within currentItem handed to CommandDispatcher.setState; -1 means no element was
     * found.
     */
    private int selectedIndex = -1;
    /**
     * Placeholder shown alone when the services list is empty; null whenever the list has entries.
     */
    ItemWithImage addServicesItem;
    int pendingIndex;

    ServiceListScreen(final ItemListController controller, final ElementProperties menuData) {
        super(null, menuData, (byte) 0);
        this.menuController = controller;
        this.setCommandListener(controller);
        ((Screen) this).commandListener = controller;
        this.screenModel = this.menuController.getListModel();
        this.pendingIndex = 0;
        this.descriptionBox = new TextLabel("", "", Resources.descriptionStyle);
        this.descriptionBox.refresh();
        // Mode -1 builds every group; descriptionBox must exist first because the rebuild appends
        // it.
        this.rebuildItems(-1, (ItemWithImage) null);
    }

    /**
     * Mode 0 rebuilds the header, 1 the services list, 2 the action group and -1 all three; groups
     * not rebuilt keep their previous instance. A non-null item is the element to focus, ahead of
     * the previously selected one.
     */
    public final void rebuildItems(final int mode, final ItemWithImage item) {
        int previousGroup = -1;
        ItemWithImage itemWithImage = null;
        int index = -1;
        int scrollRow = 0;
        int headerScroll = 0;
        int servicesScroll = 0;
        // Focus, element and page are read before clearItems because the groups may be replaced
        // below.
        this.currentItem = (ChoiceGroup) this.getCurrentItem();
        if (this.currentItem != null) {
            previousGroup = this.getSelectedGroup();
            itemWithImage = (ItemWithImage) this.currentItem.getSelectedElement();
            index = this.currentItem.focusIndex;
            if (this.currentItem instanceof PagedLayout) {
                // The page of the focused paged group, used later to clamp when that page no
                // longer exists.
                scrollRow = ((PagedLayout) this.currentItem).getPage();
            }
        }
        // Both grids' pages are saved so the rebuilt grids open on the same page.
        if (this.headerItem != null) {
            headerScroll = this.headerItem.getPage();
        }
        if (this.servicesList != null) {
            servicesScroll = this.servicesList.getPage();
        }
        this.clearItems();
        if (mode == 0 || mode == -1) {
            this.headerItem = new ItemGrid("", this.screenModel.headerEntries, Resources.headerStyle);
        }
        if (mode == 2 || mode == -1) {
            (this.actionItem = new ChoiceGroup("", Choice.EXCLUSIVE, Resources.actionStyle)).append((Item) this.screenModel.editorial.createItem());
        }
        if (mode == 1 || mode == -1) {
            Vector vector = null;
            // With no model the vector stays null and is passed to GridLayout as is.
            if (this.screenModel != null) {
                vector = this.screenModel.getList(1);
                // An empty services list is replaced by one placeholder entry; visible false makes
                // updateCommands offer move and delete only as disabled, and setText2(null) stores
                // "itemEmpty", so its getText returns null.
                if (vector != null && vector.size() == 0) {
                    vector = new Vector(1);
                    this.addServicesItem = new ServiceItem("Ajouter Services SFR...");
                    this.addServicesItem.visible = false;
                    ((ServiceItem) this.addServicesItem).setText2((String) null);
                    this.addServicesItem.setIcon2(AppUtils.loadImage("/add.png"));
                    vector.addElement(this.addServicesItem);
                }
                else {
                    this.addServicesItem = null;
                }
            }
            this.servicesList = new GridLayout("", vector, Resources.servicesStyle);
        }
        // Fixed order: header, description, services, actions.
        this.appendItem(this.headerItem);
        this.appendItem(this.descriptionBox);
        this.appendItem(this.servicesList);
        this.appendItem(this.actionItem);
        this.headerItem.setPage(headerScroll);
        this.servicesList.setPage(servicesScroll);
        // With nothing focused before, focus goes to group 0 at index 0.
        if (this.currentItem == null) {
            this.currentItem = this.getItemGroup(0);
            this.selectedIndex = 0;
        }
        else {
            this.currentItem = this.getItemGroup(previousGroup);
            this.selectedIndex = this.currentItem.indexOf((item != null) ? item : ((itemWithImage != null) ? itemWithImage : null));
            // Recovery runs only when the element was not found, unless nothing was focused before
            // and no item was given, that is index -1 with item null.
            if (((this.selectedIndex == index && item == null) ? 0 : 1) != 0 && this.selectedIndex == -1) {
                // In move mode or with an explicit item, the loop changes pages until indexOf
                // finds the element; if no page does, the group is left on page 0 with
                // selectedIndex still -1.
                if (this.isMoveMode() || item != null) {
                    if (this.currentItem instanceof PagedLayout) {
                        final PagedLayout pagedLayout = (PagedLayout)this.currentItem;
                        // search the pages from the last one until the item is found
                        for (int i = pagedLayout.getPageCount() - 1; i >= 0; --i) {
                            if (this.selectedIndex != -1) {
                                break;
                            }
                            pagedLayout.setPage(i);
                            this.selectedIndex = this.currentItem.indexOf((item != null) ? item : ((itemWithImage != null) ? itemWithImage : null));
                        }
                    }
                }
                else if (this.currentItem instanceof PagedLayout) {
                    final PagedLayout pagedLayout = (PagedLayout)this.currentItem;
                    Item[] elements;
                    // If the saved page no longer exists, the last page is shown and the search
                    // starts at its last element.
                    if (scrollRow >= pagedLayout.getPageCount()) {
                        pagedLayout.setPage(pagedLayout.getPageCount() - 1);
                        if ((elements = this.currentItem.getElements()) != null) {
                            index = elements.length - 1;
                        }
                    }
                    else {
                        elements = this.currentItem.getElements();
                    }
                    // Walks back to the nearest ItemWithImage; for example old index 5 on a page
                    // of 4 elements starts the check at index 3.
                    this.selectedIndex = findPreviousItem(elements, index);
                }
                else if (this.currentItem == this.actionItem) {
                    // In the action group the old index is kept only while it is still in range.
                    final int count = this.actionItem.getElementCount();
                    if (count > 0 && index < count) {
                        this.selectedIndex = index;
                    }
                }
            }
        }
        // The group gets focus and the dispatcher learns the chosen index, even when that index is
        // -1.
        super.setFocusedItem(this.currentItem);
        CommandDispatcher.setState(this.currentItem, this.selectedIndex);
        if (!this.isMoveMode()) {
            final ItemWithImage selectedItem = this.getSelectedItem();
            // Commands are left alone only when just the action group was rebuilt, focus was in
            // another group and the form is scrolling.
            if (mode != 2 || previousGroup == 2 || !super.isScrolling()) {
                this.updateCommands(selectedItem);
                this.addBaseCommands();
            }
            this.showItemInfo(selectedItem);
        }
        else {
            this.showMoveMenu();
        }
    }

    /**
     * A null item leaves the commands untouched. Open is always offered; the action group gets
     * nothing more, the header loses add, move and delete, and services items get add plus move
     * and delete, enabled when the item is visible and otherwise placed under a disabled menu and
     * marked off.
     */
    final void updateCommands(final ItemWithImage itemWithImage) {
        if (itemWithImage != null) {
            this.clearCommands();
            final ChoiceGroup choiceGroup = (ChoiceGroup)itemWithImage.getOwner();
            this.addCommand(ItemListController.openCommand);
            if (choiceGroup == this.actionItem) {
                return;
            }
            if (choiceGroup == this.headerItem) {
                this.removeCommand(ItemListController.addCommand);
                this.removeCommand(ItemListController.moveCommand);
                this.removeCommand(ItemListController.deleteCommand);
            }
            else {
                this.addCommand(ItemListController.addCommand);
                CommandDispatcher.setCommandState(this, ItemListController.addCommand, true);
                if (itemWithImage.visible) {
                    this.addCommand(ItemListController.moveCommand);
                    CommandDispatcher.setCommandState(this, ItemListController.moveCommand, true);
                    this.addCommand(ItemListController.deleteCommand);
                    CommandDispatcher.setCommandState(this, ItemListController.deleteCommand, true);
                }
                else {
                    this.addSubCommand(ItemListController.moveCommand, Resources.disabledMenu);
                    CommandDispatcher.setCommandState(this, ItemListController.moveCommand, false);
                    this.addSubCommand(ItemListController.deleteCommand, Resources.disabledMenu);
                    CommandDispatcher.setCommandState(this, ItemListController.deleteCommand, false);
                }
            }
        }
    }

    /**
     * Callers add these after updateCommands, whose clearCommands would otherwise remove them.
     */
    public final void addBaseCommands() {
        this.addCommand(ItemListController.quitCommand);
        this.addCommand(ItemListController.advancedCommand);
        this.addSubCommand(ItemListController.resetCommand, ItemListController.advancedCommand);
        this.addSubCommand(ItemListController.configureCommand, ItemListController.advancedCommand);
        this.addSubCommand(ItemListController.helpCommand, ItemListController.advancedCommand);
        this.addSubCommand(ItemListController.aboutCommand, ItemListController.advancedCommand);
    }

    /**
     * Digit keys are consumed with no action; in move mode every other key goes to applyItemAction
     * by its game action and counts as handled.
     */
    protected final boolean handleKeyPress(final int keyCode, final int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return true;
        }
        if (this.isMoveMode()) {
            this.applyItemAction(gameAction);
            return true;
        }
        final boolean handleKeyPress = super.handleKeyPress(keyCode, gameAction);
        // Runs after the form has handled the key so the info reflects the new focus.
        this.handleDirectionKey(keyCode);
        return handleKeyPress;
    }

    protected final boolean handleKeyRepeat(final int keyCode, final int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return true;
        }
        if (this.isMoveMode()) {
            this.applyItemAction(gameAction);
            return true;
        }
        final boolean handleKeyRepeat = super.handleKeyRepeat(keyCode, gameAction);
        this.handleDirectionKey(keyCode);
        return handleKeyRepeat;
    }

    private void handleDirectionKey(final int keyCode) {
        switch (keyCode) {
            case -1:
            case -2:
            case -3:
            case -4: {
                ItemWithImage selectedItem;
                // Falls back to the element at the group's focus index when the group reports no
                // selected element.
                if ((selectedItem = this.getSelectedItem()) == null) {
                    final ChoiceGroup choiceGroup;
                    if ((choiceGroup = (ChoiceGroup)this.getCurrentItem()) != null) {
                        final int focusIndex = choiceGroup.focusIndex;
                        if (focusIndex >= 0) {
                            selectedItem = (ItemWithImage)choiceGroup.getElement(focusIndex);
                        }
                    }
                }
                if (selectedItem != null) {
                    this.showItemInfo(selectedItem);
                    this.updateCommands(selectedItem);
                    this.addBaseCommands();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Assumes the focused item is a PagedLayout while moving; each move method returns the moved
     * element or null, and only a non-null one is passed to the controller. Other game actions do
     * nothing.
     */
    private void applyItemAction(final int gameAction) {
        ItemWithImage itemWithImage = null;
        final PagedLayout pagedLayout = (PagedLayout)this.getCurrentItem();
        // game actions: 1 up, 2 left, 5 right, 6 down
        switch (gameAction) {
            case Canvas.UP: {
                itemWithImage = pagedLayout.moveUp();
                break;
            }
            case Canvas.LEFT: {
                itemWithImage = pagedLayout.moveLeft();
                break;
            }
            case Canvas.RIGHT: {
                itemWithImage = pagedLayout.moveRight();
                break;
            }
            case Canvas.DOWN: {
                itemWithImage = pagedLayout.moveDown();
                break;
            }
        }
        if (itemWithImage != null) {
            this.menuController.replaceItem(itemWithImage);
        }
    }

    /**
     * Null when focus is not on a ChoiceGroup, such as the description box.
     */
    final ItemWithImage getSelectedItem() {
        final Item currentItem;
        if ((currentItem = this.getCurrentItem()) instanceof ChoiceGroup) {
            return (ItemWithImage)((ChoiceGroup)currentItem).getSelectedElement();
        }
        return null;
    }

    /**
     * Null text is shown as empty, and the label is refreshed at once.
     */
    private void setInfoText(final String text) {
        this.descriptionBox.setText((text != null) ? text : "");
        this.descriptionBox.refresh();
    }

    final void showItemInfo(final ItemWithImage itemWithImage) {
        if (itemWithImage != null) {
            // IconEntry elements show a fixed prompt; others show their text2. A null element
            // leaves the description unchanged.
            if (itemWithImage instanceof IconEntry) {
                this.setInfoText("En savoir plus...");
            }
            else {
                this.setInfoText(itemWithImage.text2);
            }
        }
    }

    /**
     * Returns -1 when focus is on the description box or nowhere.
     */
    final int getSelectedGroup() {
        final Item currentItem;
        if ((currentItem = this.getCurrentItem()) == this.headerItem) {
            return 0;
        }
        if (currentItem == this.servicesList) {
            return 1;
        }
        if (currentItem == this.actionItem) {
            return 2;
        }
        return -1;
    }

    private ChoiceGroup getItemGroup(final int group) {
        if (group == 0) {
            return this.headerItem;
        }
        if (group == 1) {
            return this.servicesList;
        }
        if (group == 2) {
            return this.actionItem;
        }
        return null;
    }

    /**
     * Returns the highest index at or below index whose element is an ItemWithImage, skipping
     * indices past the end; for example index 3 in [item, label, item] checks 2 and returns 2, and
     * -1 means none.
     */
    private static int findPreviousItem(final Item[] elements, int index) {
        while (index >= 0) {
            if (index < elements.length && elements[index] instanceof ItemWithImage) {
                return index;
            }
            --index;
        }
        return -1;
    }

    /**
     * Without a controller the screen is never in move mode.
     */
    public final boolean isMoveMode() {
        if (this.menuController != null) {
            return this.menuController.isMoving();
        }
        return false;
    }

    /**
     * Replaces every command with OK and Cancel only, and shows a fixed move prompt as the
     * description.
     */
    public final void showMoveMenu() {
        this.setInfoText("Déplacer...");
        this.clearCommands();
        this.addCommand(ItemListController.okCommand);
        this.addCommand(ItemListController.cancelCommand);
    }
}

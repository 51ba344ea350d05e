/*
 * A two-tab form listing items for one slot. The first section is filled in the constructor and
 * the second through setItems; canSelectTab asks the controller to update while the second section
 * is still null. setItems reorders each section so items not yet in the slot's store come first,
 * followed by items already there, and each group gets its own row style. A selected row index
 * maps straight back into the current section.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

public final class ServicesPage extends TabbedForm {

    /**
     * Number of leading items not yet in the slot, from the most recent setItems call, and shared
     * by both tabs. It is -1 before any call, so selectTab's first loop then runs zero times.
     */
    private int splitIndex = -1;

    private int slot;

    private Item owner;

    private AppMenuController controller;

    private final static String[] SECTION_NAMES = {"Carrier Services", "Applications"};

    /**
     * One Vector per tab, null until filled; rows follow the same order, so the selected row index
     * indexes it directly.
     */
    private Vector[] sections = new Vector[2];

    public ServicesPage(Vector items, int slot, Item owner) {
        super(null, SECTION_NAMES, null, App.formStyle);
        this.slot = slot;
        this.owner = owner;
        controller = JumpPage.getAppModel();
        setItems(0, items);
    }

    public final void setItems(int sec, Vector items) {
        int i;
        Vector slotItems = this.controller.getSlotTable().getStore(this.slot).getAllItems();
        Item item;
        int size;
        if (items != null) {
            Vector knownItems = new Vector(items.capacity());
            Vector newItems = new Vector(items.capacity());
            Item[] slotArray = new Item[slotItems.size()];
            slotItems.copyInto(slotArray);
            size = items.size();

            for (i = 0; i < size; i++) {
                if ((item = (Item) items.elementAt(i)) != null) {
                    // Uses Util.matchesItem, so an item of the same class with an equal label, and
                    // equal vendor or url where set, counts as already present.
                    if (Util.containsMatch(slotArray, item))
                        knownItems.addElement(item);
                    else
                        newItems.addElement(item);
                }
            }

            // Items already in the slot are listed after the others
            this.splitIndex = newItems.size();
            int k = knownItems.size();

            for (i = 0; i < k; i++)
                newItems.addElement(knownItems.elementAt(i));

            this.sections[sec] = newItems;
        }

        // Also runs when items is null, rebuilding the tab from the section it already holds.
        this.selectTab(sec);
        this.updateCommands(sec, true);
        if (this.mainList != null) {
            this.mainList.topLevel = true;
        }
    }

    /**
     * The flag sets the controller as listener; tab changes pass false. Back is always added, and
     * refresh only on the second tab.
     */
    private void updateCommands(int sec, boolean flag) {
        clearCommands();

        if (flag) {
            setCommandListener(controller);
        }

        addCommand(AppMenuController.getBackCommand());

        if (sec == 1)
            addCommand(AppMenuController.getRefreshCommand());
    }

    private void selectTab(int val) {
        Container tabPage = (Container) super.tabs.get(val);
        Item item = null;
        // The tab is cleared before it is rebuilt, so a null section leaves it empty.
        tabPage.clear();
        Vector vector = sections[val];
        if (vector == null)
            return;
        int size = vector.size();

        int i;
        for (i = 0; i < splitIndex; i++) {
            item = (Item) vector.elementAt(i);
            if (item != null) {
                ChoiceItem ci = new ChoiceItem(item.getLabel(),
                                             getIconImage(item), Choice.IMPLICIT, App.newItemStyle);

                addItem(val, ci);
            }
        }

        for (i = splitIndex; i < size; i++) {
            item = (Item) vector.elementAt(i);
            if (item != null) {
                ChoiceItem ci = new ChoiceItem(item.getLabel(),
                                             getIconImage(item), Choice.IMPLICIT, App.knownItemStyle);

                addItem(val, ci);
            }
        }
    }

    public final Item getSelectedItem() {
        int ind = getSelectedIndex();
        Vector vector = null;

        if (super.currentTab >= 0) {
            vector = this.sections[super.currentTab];
            if (vector != null && 0 <= ind && ind < vector.size())
                return (Item) vector.elementAt(ind);
        }
        return null;
    }

    public final int getSlot() {
        return slot;
    }

    public final Item getOwnerItem() {
        return owner;
    }

    public final void keyPressed(int code) {
        int cur = getSelectedIndex();
        super.keyPressed(code);

        // Key code -5 sends the OK command to the controller after the base handling.
        if (code == -5 && controller != null)
            controller.commandAction(AppMenuController.getOkCommand(), this);
        Widget[] items;
        // If the base handler left the selection unchanged on key code -1 or -2, the selection
        // wraps: -2 goes to the first row and -1 to the last. This needs at least two rows.
        if (cur == getSelectedIndex() && (code == -1 || code == -2) && mainList != null && (items = mainList.getChildren()) != null && items.length > 1) {
            if (code == -2)
                selectIndex(0);
            else
                selectIndex(items.length - 1);
            repaint();
        }
    }

    private static Image getIconImage(Item item) {
        Image img = item.getIcon();

        if (img != null) {
            // Item icons are always scaled to exactly 21x21; cached images are scaled to 27x27
            // only when both sides exceed 27.
            if (img.getWidth() != 21 || img.getHeight() != 21)
                img = ImageUtils.scaleImage(img, 21, 21, true);
            return img;
        }

        if (item instanceof FavoriteItem) {
            FavoriteItem fi = (FavoriteItem) item;
            img = Util.loadCachedImage(fi.getItemName());
        }

        if (img != null && img.getWidth() > 27 && img.getHeight() > 27)
            img = ImageUtils.scaleImage(img, 27, 27, true);

        return img;
    }

    public final boolean canSelectTab(int dir, int type) {
        boolean flag = super.canSelectTab(dir, type);
        if (flag && type == 1 && sections[1] == null) {
            controller.updateAddPage();
        }
        return flag;
    }

    /**
     * The value passed as height is used as the tab index when the commands are rebuilt.
     */
    public final void tabChanged(int width, int height) {
        super.tabChanged(width, height);
        updateCommands(height, false);
    }
}

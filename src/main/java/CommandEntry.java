import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu item backed by a {@code Command} that can be clicked to dispatch to the
 * active canvas' command listener.<br />
 * <br />
 * A command item can also have a sub-menu, in which case clicking on it moves
 * to the sub-menu.
 *
 */
public final class CommandEntry extends IconItem {
    /**
     * The command associated with this entry.
     *
     */
    protected final Command command;

    /**
     * This entry's sub-menu. At the beginning, this is {@code null} unless the
     * client explicitly calls {@link #addItem(CommandEntry) addItem}.
     *
     */
    private Container subMenu ;

    /**
     * Whether this item has a sub-menu.
     *
     */
    protected boolean hasSubMenu ;

    /**
     * Width of the arrow pointing to the sub-menu.
     *
     */
    private int arrowWidth = 5 ;

    /**
     * Top of the arrow pointing to the sub-menu.
     *
     */
    private int arrowY ;

    /**
     * Height of the arrow pointing to the sub-menu.
     *
     */
    private int arrowHeight = 5 ;

    /**
     * Whether the sub-menu is currently open.
     *
     */
    private boolean subMenuOpen ;

    /**
     * Instantiates a new command item using the given style configuration.
     *
     * @param command
     * @param parent
     * @param style
     */
    public CommandEntry(Command command, Widget parent, ComponentData style) {
        super(command.getLabel(), null, style);
        this.focusMode = 3 ;
        this.command = command ;
        this.parent = parent;
    }

    /**
     * Adds a command to this entry's sub-menu, ordered by priority.
     *
     * @param entry
     */
    public final void addItem(CommandEntry entry) {
        boolean added = false;
        if (this.subMenu == null) {
            int subMenuLevel = 0;
            for (Widget i = this.parent ; i != null ; i = i.parent)
                if (i instanceof CommandEntry)
                    subMenuLevel++ ;

            if (subMenuLevel == 0)
                this.subMenu = new Container() ;
            else if (subMenuLevel == 1)
                this.subMenu = new Container() ;
            else if (subMenuLevel == 2)
                this.subMenu = new Container() ;

            if (this.subMenu == null)
                this.subMenu = new Container(true, this.parent.style) ;
            else if (this.subMenu.style == null)
                this.subMenu.style = this.parent.style ;

            this.hasSubMenu = true ;
            this.subMenu.parent = this ;
        }
        else {
            CommandEntry ce ;
            int priority = entry.command.getPriority() ;

            for (int i = 0 ; i < this.subMenu.getCount() ; i++) {
                ce = (CommandEntry) this.subMenu.getItem(i) ;
                if (ce.command.getPriority() > priority) {
                    this.subMenu.insert(i, entry) ;
                    added = true ;
                    break ;
                }
            }
        }

        if (!added)
            this.subMenu.add(entry) ;
    }

    protected final void layout(int firstWidth, int maxWidth) {
        if (this.hasSubMenu) {
            int subtract = this.arrowWidth + this.padding ;
            firstWidth -= subtract ;
            maxWidth -= subtract ;
        }

        super.layout(firstWidth, maxWidth) ;

        if (this.hasSubMenu) {
            this.contentWidth += this.arrowWidth + this.padding ;
            if (this.arrowHeight > this.contentHeight) {
                this.contentHeight = this.arrowHeight ;
            }
            else
                this.arrowY = (this.contentHeight - this.arrowHeight) / 2 ;
        }
    }

    public final void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        super.paint(x, y, leftBorder, rightBorder, g) ;

        if (this.hasSubMenu) {
            /* draw an arrow pointing to the sub-menu. */
            int arrowX = rightBorder - this.arrowWidth ;
            int arrowTop = y + this.arrowY ;
            g.fillTriangle(arrowX, arrowTop, rightBorder, arrowTop + this.arrowHeight / 2, arrowX, arrowTop + this.arrowHeight) ;

            if (this.subMenuOpen) { // the sub-menu is currently open
                int menuX ;

                int originalY = y ; //preserve reference point

                int clipX = g.getClipX() ;
                int clipWidth = g.getClipWidth() ;
                int clipY = g.getClipY() - 1 ;
                int clipHeight = g.getClipHeight() ;

                // Offer the sub-menu at most 2/3 of the clip width.
                int width = (clipWidth << 1) / 3 ;
                width = this.subMenu.measureWidth(width, width) ;
                int subHeight = this.subMenu.height ;

                // try to place it right of the arrow
                if ((menuX = rightBorder + this.padding) + width < clipX + clipWidth) {
                    ; // first try is fine
                }
                else {
                    // try to align it with the right edge of the clip
                    if (clipX + clipWidth - width > leftBorder + 10)
                        menuX = clipX + clipWidth - (width + 1) ;
                    else
                        // place it left of the line
                        menuX = Math.max(leftBorder - width, clipX) ;
                }
                // correct y position so that our sub-menu is visible
                if (y + subHeight > clipY + clipHeight) {
                    y -= y + subHeight - (clipY + clipHeight) ;
                    if (y < clipY)
                        y = clipY ;
                }

                this.subMenu.x = menuX - leftBorder ;
                this.subMenu.y = y - originalY ;
                this.subMenu.setHeight(clipHeight) ;
                this.subMenu.paint2(menuX, y, menuX, menuX + width, g) ;
            }
        }
    }

    protected final boolean handleKey(int keyCode, int gameAction) {
        boolean fire = GameCanvas.isSelectKey(keyCode, gameAction) ;

        if (this.subMenuOpen) {
            if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                this.activate() ;
            }
            else {
                this.subMenu.keyHeld = true ;
                if (!this.subMenu.handleKey(keyCode, gameAction)) {
                    int num ;
                    if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9 && (num = keyCode - Canvas.KEY_NUM1) < this.subMenu.getCount()) {
                        return ((CommandEntry) this.subMenu.getItem(num)).activate() ;
                    }
                    else {
                        this.activate() ;
                    }
                }
            }
            return true ;
        }
        else if (this.hasSubMenu && this.focusMode != 0) {
            if (fire || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                return this.activate() ;
            }
        }
        else if (fire && this.focusMode != 0) {
            return this.activate();
        }

        return super.handleKey(keyCode, gameAction) ;
    }

    protected final boolean handleKeyRelease(int keyCode, int gameAction) {
        if (this.focused || this.subMenuOpen) {
            if (this.subMenuOpen) {
                if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                    // collapse the submenu
                    this.setSubMenuOpen(false) ;
                    this.dismiss() ;
                }
                else {
                    if (this.subMenu.handleKeyRelease(keyCode, gameAction))
                        return true ;
                    else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                        int num ;
                        if ((num = keyCode - Canvas.KEY_NUM1) < this.subMenu.getCount()) {
                            CommandEntry ce = (CommandEntry) this.subMenu.getItem(num);
                            if (ce.focusMode != 0) {
                                ce.dismiss();
                                ce.handleKeyRelease(0, Canvas.FIRE);
                            }
                            else
                                return false ;
                        }
                        else
                            return false ;
                    }
                    else if ((gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
                        // do not collapse sub menu
                        return false ;
                    }
                    else {
                        // collapse the submenu
                        this.setSubMenuOpen(false) ;
                        this.dismiss() ;
                    }
                }

                return true ;
            }
            else {
                boolean fire = GameCanvas.isSelectKey(keyCode, gameAction) ;

                if (this.hasSubMenu && this.focusMode != 0) {
                    if (fire || (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)) {
                        this.dismiss() ;
                        this.setSubMenuOpen(true) ;
                        return true ;
                    }
                }
                else if (fire && this.focusMode != 0) {
                    this.dismiss() ;
                    this.getCanvas().dispatchCommand(this.command) ;
                    return true ;
                }
            }
        }
        
        return super.handleKeyRelease(keyCode, gameAction);
    }

    /**
     * Open or close the sub-menu.
     *
     * @param showSubMenu
     */
    private void setSubMenuOpen(boolean showSubMenu) {
        this.subMenuOpen = showSubMenu ;

        if (showSubMenu) { // display the sub menu
            this.subMenu.show() ;
            this.subMenu.setFocusIndex(0) ;
        }
        else {
            if (this.subMenu != null) {
                this.subMenu.hide() ;
                this.subMenu.setFocusIndex(0) ;
                this.subMenu.getItem(0).dismiss() ;
            }
        }
    }

    public final void loadStyle(ComponentData cfg) {
        super.loadStyle(cfg) ;

        if (this.font == null) {
            this.font = Font.getDefaultFont() ;
        }

        // the arrow defaults to a square as high as the font
        this.arrowWidth = this.font.getHeight() ;
        this.arrowHeight = this.arrowWidth ;
        Integer val ;
        if ((val = cfg.getInteger(148)) != null)
            this.arrowWidth = val ;
        if ((val = cfg.getInteger(149)) != null)
            this.arrowHeight = val ;
    }

    public final void update(long timePassed, Bounds bounds) {
        super.update(timePassed, bounds) ;

        if (this.subMenuOpen && this.visible) {
            this.subMenu.update(timePassed, bounds) ;
        }
    }

    protected final void hide() {
        if (this.hasSubMenu) {
            this.subMenu.hide() ;
            if (this.subMenuOpen)
                this.setSubMenuOpen(false) ;
        }
        super.hide() ;
    }
}
// CommandEntry

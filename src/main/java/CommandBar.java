/*
 * Draws and drives a soft-key bar with a left and a right command plus a pop-up menu for the rest.
 * addCommandWithStyle places each command: BACK, CANCEL and EXIT aim for the right key, one other
 * command can sit on the left, and further ones go into menuBar in priority order. commands and
 * menuBar's entries share indexes, and itemMap links every command to its CommandEntry. While the
 * menu is open, the soft keys act as select and cancel. Key presses only highlight entries, and
 * key releases dispatch commands through the canvas. Changes call requestRelayout only when
 * valid is set, clearing it first.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CommandBar extends Widget {
    /**
     * Commands in the menu, index-aligned with menuBar's entries.
     */
    private ChildList commands;
    private final Container menuBar;
    protected boolean menuOpen;
    Command leftCommand;
    final CommandEntry leftItem;
    Command rightCommand;
    final CommandEntry rightItem;
    /**
     * scrollTop is the top of the menu's clip; menuWidth holds the width passed to
     * menuBar.paint.
     */
    private int scrollTop;
    private int menuWidth;
    protected boolean keyConsumed;
    protected boolean moreBelow;
    protected boolean moreAbove;
    protected boolean scrollable;
    private RenderItem background;
    Hashtable itemMap;

    public CommandBar(GameCanvas canvas, ComponentData style) {
        super(style);
        this.owner = canvas;
        commands = new ChildList();
        itemMap = new Hashtable();
        menuBar = new Container(true, App.menuStyle);
        // The list starts without its default child, so only command entries appear.
        if (menuBar.labelItem != null) {
            menuBar.removeChild(menuBar.labelItem);
        }
        menuBar.flags |= 1024;
        menuBar.owner = canvas;
        menuBar.parent = this;
        // A placeholder ITEM command with priority 10000 backs both soft-key entries; only their
        // labels and icons change later.
        Command command = new Command("", Command.ITEM, 10000);
        rightItem = new CommandEntry(command, this, App.rightKeyStyle);
        rightItem.reset();
        leftItem = new CommandEntry(command, this, App.leftKeyStyle);
        leftItem.reset();
    }

    public final void addCommand(Command command) {
        addCommandWithStyle(command, App.menuItemStyle);
    }

    public final void addCommandWithStyle(Command command, ComponentData style) {
        // Null, duplicate or already-placed commands are ignored.
        if (command == leftCommand || command == rightCommand || command == null || commands.contains(command)) {
            return;
        }
        CommandEntry item = new CommandEntry(command, this, style);
        itemMap.put(command, item);
        int type = command.getCommandType();
        int priority = command.getPriority();
        // MIDP types BACK, CANCEL and EXIT take the right key when it is free. A lower priority
        // number displaces the current right command, which then goes on as the command to place;
        // for example, a CANCEL with priority 1 replaces one with priority 5.
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
            if (rightCommand == null) {
                rightCommand = command;
                rightItem.setIcon(null);
                rightItem.setText(command.getLabel());
                if (valid) {
                    valid = false;
                    requestRelayout();
                    return;
                }
                return;
            } else if (rightCommand.getPriority() > priority) {
                Command previous = rightCommand;
                rightCommand = command;
                rightItem.setText(command.getLabel());
                command = previous;
                item = (CommandEntry) itemMap.get(previous);
                previous.getPriority();
            }
        }
        // A waiting left command is moved into the menu first, so a second plain command makes
        // both menu entries and the left key shows Options.
        if (leftCommand != null) {
            CommandEntry leftEntry = (CommandEntry) itemMap.get(leftCommand);
            commands.add(leftCommand);
            menuBar.add(leftEntry);
            leftCommand = null;
        } else if (commands.size == 0) {
            leftCommand = command;
            leftItem.setText(command.getLabel());
            if (valid) {
                valid = false;
                requestRelayout();
                return;
            }
            return;
        }
        insertItem(item);
        if (valid) {
            valid = false;
            requestRelayout();
        }
    }

    public final void removeCommand(Command cmd) {
        itemMap.remove(cmd);
        // A removed command is unmapped at once, even if it still has to be taken off a soft key
        // or out of the menu below.
        if (cmd == leftCommand) {
            leftCommand = null;
            if (valid) {
                valid = false;
                requestRelayout();
            }
        }
        if (cmd == rightCommand) {
            rightCommand = null;
            // With a left command present, it is promoted only if it is BACK or CANCEL, and the
            // method returns early either way.
            if (leftCommand != null) {
                if (leftCommand.getCommandType() == Command.BACK || leftCommand.getCommandType() == Command.CANCEL) {
                    rightCommand = leftCommand;
                    rightItem.setText(leftCommand.getLabel());
                    leftCommand = null;
                }
                if (valid) {
                    valid = false;
                    requestRelayout();
                    return;
                }
                return;
            }
            // Otherwise the menu command of type BACK, CANCEL, STOP or EXIT with the lowest
            // priority number is promoted to the right key.
            int priority = Integer.MAX_VALUE;
            int bestIndex = -1;
            Object[] items = commands.items;
            // The backing array can be longer than size, and a null marks the end of the used
            // slots.
            for (int idx = 0; idx < items.length; idx++) {
                Command c = (Command) items[idx];
                if (c == null) {
                    break;
                }
                int type = c.getCommandType();
                if (type == Command.BACK || type == Command.CANCEL || type == Command.STOP || type == Command.EXIT) {
                    int p = c.getPriority();
                    if (p < priority) {
                        priority = p;
                        bestIndex = idx;
                    }
                }
            }
            if (bestIndex != -1) {
                // Selection is cleared before removal so it never points at a missing entry.
                if (bestIndex == menuBar.focusIndex) {
                    menuBar.setFocusIndex(-1);
                }
                rightCommand = (Command) commands.remove(bestIndex);
                menuBar.removeAt(bestIndex);
                rightItem.setText(rightCommand.getLabel());
            }
        }
        int commandIndex = commands.indexOf(cmd);
        if (commandIndex != -1) {
            if (commandIndex == menuBar.focusIndex) {
                menuBar.setFocusIndex(-1);
            }
            commands.remove(commandIndex);
            menuBar.removeAt(commandIndex);
        }
        // A single remaining plain command moves back to the left soft key
        if (commands.size == 1 && !((CommandEntry) menuBar.getItem(0)).hasSubMenu) {
            Command onlyCommand = (Command) commands.remove(0);
            menuBar.setFocusIndex(-1);
            menuBar.removeAt(0);
            leftCommand = onlyCommand;
            leftItem.setText(onlyCommand.getLabel());
        }
        if (valid) {
            valid = false;
            requestRelayout();
        }
    }

    protected final void layout(int firstWidth, int maxWidth) {
        if (menuOpen) {
            // The open menu fits between the title height and the visible height, and is laid out
            // at the canvas width.
            int topMargin = owner.titleHeight;
            int maxHeight = owner.visibleHeight;
            scrollTop = topMargin;
            menuBar.setHeight(maxHeight - topMargin);
            menuWidth = owner.width;
            int contentHeight = menuBar.measureHeight(menuWidth, menuWidth);
            menuWidth = menuBar.width;
            // With maxHeight 300 and topMargin 20, content 100 gives adjusted 100. Content 320
            // gives overflow -21 and adjusted 320 - 41 = 279, so the menu never rises above the
            // title.
            int overflow = (maxHeight - contentHeight) - 1;
            int adjusted = overflow < topMargin ? contentHeight - (topMargin - overflow) : contentHeight;
            menuBar.y = -adjusted;
            menuBar.x = 0;
            // These flags record whether entries exist above or below the selection, and
            // scrollable combines them.
            moreAbove = menuBar.getOffsetY() != 0 && menuBar.focusIndex != 0;
            boolean canScroll = false;
            if (contentHeight + menuBar.getOffsetY() > maxHeight - topMargin) {
                int sel = menuBar.focusIndex;
                if (sel != commands.size - 1) {
                    canScroll = true;
                }
            }
            moreBelow = canScroll;
            scrollable = moreAbove || moreBelow;
            leftItem.setIcon(null);
            leftItem.setText("S\u00e9lectionner");
            rightItem.setText("Annuler");
        } else {
            // With no commands at all, the bar takes no space.
            if (leftCommand == null && rightCommand == null && commands.size == 0) {
                this.contentWidth = 0;
                contentHeight = 0;
                return;
            }
            scrollable = false;
            if (rightCommand != null) {
                // The right label comes from the command's own entry, since rightItem is built on
                // the placeholder command.
                Notice notice = (CommandEntry) itemMap.get(rightCommand);
                rightItem.setText(notice.text);
            } else {
                rightItem.setText(null);
            }
            rightItem.setIcon(null);
            // With menu entries, the left key opens the menu; otherwise it keeps the left
            // command's label.
            if (commands.size > 0) {
                leftItem.setIcon(null);
                leftItem.setText("Options");
            }
        }
        // Each soft key gets half the width; at 240 the right key starts at x 120.
        int half = maxWidth >> 1;
        rightItem.x = half;
        int leftHeight = leftItem.measureHeight(half, half);
        int rightHeight = rightItem.measureHeight(half, half);
        this.contentHeight = Math.max(leftHeight, rightHeight);
        // Subtraction binds tighter than the shift, so a height of 30 with a text height of 10
        // gives an offset of 10.
        if ((leftItem.flags & 48) == 48) {
            leftItem.y = contentHeight - leftItem.height >> 1;
        } else if ((leftItem.flags & 32) == 32) {
            leftItem.y = contentHeight - leftItem.height;
        } else {
            leftItem.y = 0;
        }
        if ((rightItem.flags & 48) == 48) {
            rightItem.y = contentHeight - rightItem.height >> 1;
        } else if ((rightItem.flags & 32) == 32) {
            rightItem.y = contentHeight - rightItem.height;
        } else {
            rightItem.y = 0;
        }
        this.contentWidth = maxWidth;
    }

    protected final void paintBackground(int x, int y, int left, int right, Graphics g) {
        if (menuOpen && background != null) {
            // The dimming overlay covers the whole visible area behind the open menu.
            background.paint(0, owner.contentY, owner.width, owner.visibleHeight, g);
        }
        super.paintBackground(x, y, left, right, g);
    }

    protected final void paint(int x, int y, int left, int right, Graphics g) {
        if (menuOpen) {
            int savedX = g.getClipX();
            int savedY = g.getClipY();
            int savedW = g.getClipWidth();
            int savedH = g.getClipHeight();
            // The clip limits the menu to below scrollTop and is restored afterward so the soft
            // keys draw normally.
            g.setClip(0, scrollTop, owner.width, owner.visibleHeight - scrollTop);
            menuBar.paint2(x + menuBar.x, y + menuBar.y, x + menuBar.x, x + menuBar.x + menuWidth, g);
            g.setClip(savedX, savedY, savedW, savedH);
            int mid = left + (right - left >> 1);
            leftItem.paint2(left, y + leftItem.y, left, mid, g);
            rightItem.paint2(mid, y + rightItem.y, mid, right, g);
            return;
        }
        int mid2 = left + (right - left >> 1);
        // The left key is drawn only when it opens a menu or holds a command.
        if (menuBar.getCount() > 0 || leftCommand != null) {
            leftItem.paint2(left, y + leftItem.y, left, mid2, g);
        }
        if (rightCommand != null) {
            rightItem.paint2(mid2, y + rightItem.y, mid2, right, g);
        }
    }

    protected final String getTypeName() {
        return "menubar";
    }

    protected final void setMenuOpen(boolean open) {
        // Each real change clears valid because open differs from menuOpen at that
        // point; asking for the current state does nothing.
        if (open || !menuOpen) {
            if (open && !menuOpen) {
                valid = open == menuOpen;
                menuOpen = open;
                // Opening always starts with the first entry selected.
                menuBar.setFocusIndex(0);
                menuBar.show();
                return;
            }
            return;
        }
        menuBar.hide();
        valid = open == menuOpen;
        menuOpen = open;
    }

    protected final boolean handleKey(int keyCode, int action) {
        keyConsumed = false;
        if (menuOpen) {
            // While open, every key is consumed: left fires the current entry, right or -11 sends
            // action 2 to the menu, and other keys go to the menu, then digits.
            if (!GameCanvas.isLeftSoftKey(keyCode, action)) {
                if (GameCanvas.isRightSoftKey(keyCode, action) || keyCode == -11) {
                    keyConsumed = true;
                    menuBar.handleKey(0, Canvas.LEFT);
                    return true;
                } else if (menuBar.handleKey(keyCode, action)) {
                    valid = false;
                    return true;
                } else {
                    // Number keys 1-9 pick a menu entry directly
                    if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                        // Key 51 ('3') maps to entry 2; locked entries keep the selection but
                        // still get the press.
                        int num = keyCode - Canvas.KEY_NUM1;
                        if (num < menuBar.getCount()) {
                            CommandEntry numEntry = (CommandEntry) menuBar.getItem(num);
                            if (numEntry.getFocusMode() != 0) {
                                if (!numEntry.pressed) {
                                    menuBar.setFocusIndex(num);
                                }
                                return numEntry.handleKey(0, Canvas.FIRE);
                            }
                        }
                    }
                    return true;
                }
            } else {
                keyConsumed = true;
                ((CommandEntry) menuBar.focusedItem).handleKey(0, Canvas.FIRE);
                return true;
            }
        } else if (leftCommand != null && GameCanvas.isLeftSoftKey(keyCode, action) && leftItem.getFocusMode() != 0) {
            keyConsumed = true;
            leftItem.activate();
            return true;
        } else if (rightCommand != null && GameCanvas.isRightSoftKey(keyCode, action) && rightItem.getFocusMode() != 0) {
            keyConsumed = true;
            rightItem.activate();
            return true;
        } else if (!GameCanvas.isLeftSoftKey(keyCode, action)) {
            return false;
        } else {
            // Without a left command, the left key acts as the Options key.
            keyConsumed = true;
            if (leftItem != null) {
                leftItem.activate();
            }
            return true;
        }
    }

    protected final boolean handleKeyRelease(int keyCode, int action) {
        if (menuOpen) {
            if (GameCanvas.isLeftSoftKey(keyCode, action)) {
                keyConsumed = true;
                // The left soft key releases the selected entry, which carries out its command.
                return ((CommandEntry) menuBar.focusedItem).handleKeyRelease(0, Canvas.FIRE);
            } else if (GameCanvas.isRightSoftKey(keyCode, action) || keyCode == -11) {
                keyConsumed = true;
                int currentSel = menuBar.focusIndex;
                // Right or -11 closes the menu unless the menu handled the release and kept its
                // selection.
                if (!menuBar.handleKeyRelease(0, Canvas.LEFT) || currentSel != menuBar.focusIndex) {
                    setMenuOpen(false);
                }
                return true;
            } else if (menuBar.handleKeyRelease(keyCode, action)) {
                valid = false;
                return true;
            } else {
                // Number keys 1-9 pick a menu entry directly
                if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                    int num = keyCode - Canvas.KEY_NUM1;
                    if (num < menuBar.getCount()) {
                        CommandEntry numEntry = (CommandEntry) menuBar.getItem(num);
                        if (numEntry.getFocusMode() != 0) {
                            if (!numEntry.pressed) {
                                menuBar.setFocusIndex(num);
                            }
                            return numEntry.handleKeyRelease(0, Canvas.FIRE);
                        }
                    }
                }
                return true;
            }
        } else if (leftCommand != null && GameCanvas.isLeftSoftKey(keyCode, action) && leftItem.getFocusMode() != 0) {
            keyConsumed = true;
            leftItem.dismiss();
            // The release is what sends the command to the canvas.
            owner.dispatchCommand(leftCommand);
            return true;
        } else if (rightCommand != null && GameCanvas.isRightSoftKey(keyCode, action) && rightItem.getFocusMode() != 0) {
            keyConsumed = true;
            rightItem.dismiss();
            owner.dispatchCommand(rightCommand);
            return true;
        } else if (!GameCanvas.isLeftSoftKey(keyCode, action)) {
            return super.handleKeyRelease(keyCode, action);
        } else {
            keyConsumed = true;
            if (leftItem != null) {
                leftItem.dismiss();
            }
            // Releasing the Options key opens the menu only when it has entries.
            if (commands.size > 0) {
                setMenuOpen(true);
                return true;
            }
            return super.handleKeyRelease(keyCode, action);
        }
    }

    public final void loadStyle(ComponentData style) {
        if (background == null) {
            // The overlay is created once and reused by later style changes.
            background = new FilledPolygon(-2013265920);
        }
        super.loadStyle(style);
        Boolean value = style.getBoolean(51);
        if (value != null) {
            value.booleanValue();
        }
    }

    public final void update(long deltaTime, Bounds bounds) {
        super.update(deltaTime, bounds);
        // Menu entries animate only while the menu is shown.
        if (menuOpen) {
            menuBar.update(deltaTime, bounds);
        }
        if (leftItem != null) {
            leftItem.update(deltaTime, bounds);
        }
        if (rightItem != null) {
            rightItem.update(deltaTime, bounds);
        }
    }

    public final void replaceCommand(Command newCmd, Command oldCmd, ComponentData style) {
        // The old command's entry becomes a submenu parent; if it sat on a soft key, it moves into
        // the menu first.
        CommandEntry parent = (CommandEntry) itemMap.get(oldCmd);
        if (oldCmd == leftCommand) {
            insertItem(parent);
            leftCommand = null;
        } else if (oldCmd == rightCommand) {
            insertItem(parent);
            rightCommand = null;
            // After the right command is replaced, the left command is placed again through
            // addCommand so the right key can be refilled.
            if (leftCommand != null) {
                Command saved = leftCommand;
                leftCommand = null;
                addCommand(saved);
            }
        }
        if (parent == null) {
            // An old command with no entry cannot take a submenu.
            throw new IllegalStateException();
        }
        CommandEntry item = new CommandEntry(newCmd, parent, style);
        itemMap.put(newCmd, item);
        parent.addItem(item);
        if (menuOpen) {
            valid = false;
            requestRelayout();
        }
    }

    /**
     * Keeps the menu in ascending priority order, with entries of equal priority staying in
     * insertion order.
     */
    private void insertItem(CommandEntry item) {
        if (item == null) {
            return;
        }
        Command cmd = item.command;
        int priority = cmd.getPriority();
        if (commands.size == 0) {
            commands.add(cmd);
            menuBar.add(item);
            return;
        }
        Command[] cmdArray = (Command[]) commands.toArray(new Command[commands.size]);
        boolean inserted = false;
        int j = 0;
        // With priorities [1,3,3,5], a new 3 goes in before 5 at index 3; a command already
        // present returns unchanged.
        while (true) {
            if (j >= cmdArray.length) {
                break;
            }
            Command c = cmdArray[j];
            if (cmd == c) {
                return;
            }
            if (c.getPriority() > priority) {
                commands.insert(j, cmd);
                menuBar.insert(j, item);
                inserted = true;
                break;
            }
            j++;
        }
        if (!inserted) {
            commands.add(cmd);
            menuBar.add(item);
        }
    }

    /**
     * Both soft keys, the menu and the map are emptied, the menu is closed, and a relayout is
     * requested.
     */
    public final void removeAllCommands() {
        leftCommand = null;
        rightCommand = null;
        commands.clear();
        itemMap.clear();
        menuBar.clear();
        leftItem.setText(null);
        leftItem.setIcon(null);
        rightItem.setText(null);
        rightItem.setIcon(null);
        setMenuOpen(false);
        requestRelayout();
    }
}

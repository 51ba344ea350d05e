/*
 * Menu entry bound to a Command that can own a child ItemContainer of SubMenuItems kept in
 * priority order. With children it draws an arrow, and when expanded it paints the child menu as a
 * popup fitted inside the clip. Keys and presses open the popup, go to the child menu, pick
 * children by digit, or collapse it. A leaf entry passes its command to the screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SubMenuItem extends IconField {
	protected final Command command;
	private ItemContainer subMenu;
	protected boolean hasSubMenu;
	private int arrowInset = 5;
    private int arrowTop;
    private int arrowSize = 5;
    private boolean expanded;
	
	public SubMenuItem(Command command, Item parent, ElementProperties attr) {
		super(command.getLabel(), null, attr);
		mode = 3;
		this.command = command;
		this.parent = parent;
	}	

	/**
	 * On the first call the child container is created, and the item is appended. Later calls
	 * insert before the first child with a greater priority, otherwise append; for example,
	 * priorities 1 and 3 plus a new 2 give 1, 2, 3, and equal priorities keep insertion order.
	 */
	public final void addSubMenuItem(SubMenuItem item) {
		boolean flag = false;
		if (subMenu == null) {
			// 统计祖先中子菜单项的层数
			Item crt = this.parent;
			int i = 0;
			while (crt != null) {				
				while (!(crt instanceof SubMenuItem)) {
					crt = crt.parent;
					if (crt == null) {
						break;
					}
				}
				if (crt != null) {
					i++;
					crt = crt.parent;
				} else {
					break;
				}
			}
			
			if (i == 0) {
				subMenu = new ItemContainer();
			} else if (i == 1) {
				subMenu = new ItemContainer();
			} else if (i == 2) {
				subMenu = new ItemContainer();
			}
			
			// Three or more levels deep, the container is built with the parent's style; shallower
			// containers inherit that style if they have none. Parent must be non-null here.
			if (subMenu == null) {
                subMenu = new ItemContainer( true, this.parent.style);//补充创建三级以上菜单
			} else if (subMenu.style == null) {
                subMenu.style = this.parent.style;                                
            }
			hasSubMenu = true;
			subMenu.parent = this;
		} else {
			//按照序数排好序
			int ordinal = item.command.getPriority();			
			for (int k = 0; k < subMenu.size(); k++) {
				int ord = ((SubMenuItem)subMenu.getItem(k)).command.getPriority();
				if (ord > ordinal) {
					subMenu.insertAt(k, item);
					flag = true;
					break;
				}
			}
		}
		
		if (flag == false) {
			subMenu.addItem(item);
		}		
	}
	
	@Override
	protected final void layoutText(int textWidth, int maxLines) {
			
		if (hasSubMenu == true) {
			// Width and line budget are reduced by the arrow's room before layout, and the
			// measured width then adds it back.
			textWidth -= arrowInset + borderWidth;
            maxLines -= arrowInset + borderWidth;
		}
		
		super.layoutText(textWidth, maxLines);
		
		if (hasSubMenu == true) {
			this.textWidth += arrowInset + borderWidth;
			// A taller arrow raises the line height; otherwise the arrow is centred, so a 16-pixel
			// line with a 6-pixel arrow gives arrowTop 5.
			if (arrowSize > lineHeight) {
				lineHeight = arrowSize;
			} else {
				arrowTop = (lineHeight - arrowSize) / 2;
			}
		}		
	}

	@Override
	public final void paint(int offsetX, int offsetY, int top, int left, Graphics g) {
		super.paint(offsetX, offsetY, top, left, g);
		
		if (hasSubMenu) {
			int x = left - arrowInset;
			int y = offsetY + arrowTop;
			// The triangle has its base arrowInset to the left of left and its tip at left,
			// pointing right.
			g.fillTriangle(x, y, left, y + arrowSize / 2, x, y + arrowSize);
			if (expanded) {
				int y1 = offsetY;
				int height, x1, y2, gInitialX = g.getClipX();
				int width = g.getClipWidth();
				int offset = g.getClipY() - 1;
				int d = g.getClipHeight();
				// The popup is measured against two thirds of the clip width; xOffset is the width
				// it uses.
				int maxWidth = (width << 1) / 3;
				int xOffset = subMenu.measure(maxWidth, maxWidth);
				height = ((ItemContainer) subMenu).menuHeight;
																
				// If the popup would cross the clip's right edge, it is right-aligned to the clip
				// when that keeps it more than 10 pixels past top; otherwise it is placed at top
				// minus its width, but never left of the clip.
				if ((x1 = left + borderWidth) + xOffset >= gInitialX + width) {
					if (gInitialX + width - xOffset > top + 10) {
						x1 = (gInitialX + width) - (xOffset + 1);
					} else {						
						x1 = Math.max(top - xOffset, gInitialX);
					}					
				}
						
				y2 = offsetY;
				// If the popup would pass the clip bottom, it is lifted just enough to end there,
				// but not above the clip top (offset).
				if (y2 + height > offset + d) {
					y2 = y2 - (y2 + height - (offset + d));
					if (y2 < offset){
						y2 = offset;
					}
				}
				
				subMenu.popupX = x1 -  top;
				subMenu.popupY = y2 - y1;	
				subMenu.setMaxHeight(d);
				subMenu.paintMenu(x1, y2, x1, x1 + xOffset, g);
			}
		}
	}

	@Override
	protected final boolean handleKey(int offset, int keyCode) {
		boolean select = Screen.isSelect(offset, keyCode);
		// While expanded every key is consumed: the child menu gets the first try, digits 1 to 9
		// select a child by index, and anything else collapses the popup via select().
		if (expanded != false) {
			if (keyCode == 2 && offset != 52) {
				select();
			} else {
				if (!(subMenu.handleKey(offset, keyCode))) {
					if (offset >= 49 && offset <= 57) {
						int index = offset - 49;
						if (index < subMenu.size()) {
							return ((SubMenuItem) subMenu.getItem(index))
									.select();
						}
					}
					select();
				}
			}
			return true;
		}
		// When collapsed, an entry with children opens on select or on keyCode 5 (except offset
		// 54); a leaf acts on select only.
		if (hasSubMenu && mode != 0) {
			if (select || keyCode == 5 && offset != 54) {
				return select();
			}
		} else if (select && mode != 0) {
			return select();
		}

		return super.handleKey(offset, keyCode);
	}

	@Override
	protected final boolean handlePress(int offset, int keyCode) {
		boolean result;
		// With nothing pending and no popup open, the default press handling applies.
		if (pending == false && expanded == false) {
			return super.handlePress(offset, keyCode);
		}
		if (expanded != false) {
			if (keyCode != 2 || offset == 52) {
				if ((result = subMenu.handlePress(offset, keyCode)) != false) {
					return true;//在二级菜单范围内动作
				}
				if (offset < 49 || offset > 57) {
					// Outside the digit range, keyCode 1 or 6 returns unhandled and leaves the
					// popup open; other keys fall through to collapse.
					if (keyCode == 1 || keyCode == 6) {
						return false;
					}
				} else {//可能是1～9的快捷键
					int index = offset - 49;
					if (index >= subMenu.size()) {
						return false;
					} else {
						SubMenuItem item = (SubMenuItem) subMenu.getItem(index);
						if (item.mode == 0) {
							return false;
						}
						
						item.fire();
						item.handlePress(0, 8);
						
						return true;
					}
				}
			}
			setExpanded(false);
			fire();
			return true;
		}
		result = Screen.isSelect(offset, keyCode);
		if (hasSubMenu != false && mode != 0) {
			if (result != false || keyCode == 5 && offset != 54) {
				fire();
				setExpanded(true);//展示出子菜单
				return true;
			}
		} else if (result != false && mode != 0) {
			fire();
			getScreen().handleCommand(command);//执行它代表的命令
			return true;
		}
		return super.handlePress(offset, keyCode);
	}

	/**
	 * Closing moves focus back to the first child and clears its selection, so the popup reopens
	 * at the top; the null check applies only on close.
	 */
	private void setExpanded(boolean value) {
		expanded = value;
        if(expanded) {
            subMenu.open();                              
            subMenu.showAt(getAnchor(), 0);
         } else {
            if(subMenu != null) {
                subMenu.close();                    
                subMenu.setFocusIndex(0);                   
                subMenu.setSelectedAt(0, false);       
              }
         }
	}
	
	@Override
	public final void loadAttributes(ElementProperties prop) {
		Integer metric;
		
		super.loadAttributes(prop);
		
		if (font == null) {
			font = Font.getDefaultFont();
		}
		// Arrow inset and size default to the font height; properties 148 and 149 override them.
		arrowInset = font.getHeight();
		arrowSize = arrowInset;
		
		if ((metric = prop.getInteger(148)) != null) {
			arrowInset = metric;
		}		
		if ((metric = prop.getInteger(149)) != null) {
			arrowSize = metric;
		}		
	}

	@Override
	public final void tick(long ticks, BoundsTracker boundstracker) {
		super.tick(ticks, boundstracker);
		// The child menu is ticked only while it is expanded and this entry is shown.
		if (expanded != false && shown != false) {
			subMenu.tick(ticks, boundstracker);
		}		
	}	
	
	@Override
	protected final void close() {
		// The child menu is closed and collapsed before the entry itself closes.
		if (hasSubMenu) {
			subMenu.close();
			if (expanded) {
				setExpanded(false);
			}
		}
		super.close();
	}
}

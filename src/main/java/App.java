import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Globals of the toolkit: the display, the last shown screen, the animation thread, the alert
 * close command, the image cache and the named styles. The styles are built here in code; each is
 * registered under its name, and a name ending in "focused" is the focused variant of a style.
 * Style ints (see Widget.loadStyle): layout flags, padding, gap = icon gap,
 * margins and text colour. Keys: 1 layout, 4 columns, 5 column widths, 6 icon path,
 * 83/84 text padding or layout spacing, 102/103 scroll arrow images, 116 show the screen below,
 * 148/149 sub-menu arrow size, 150 multi-line text, 297 alert text style.
 */
public final class App {

	public static Display display;
	/** The last shown screen. */
	public static GameCanvas current;
	public static IdleRefresher updateThread;
	/** Closes an alert. */
	public static Command backCommand = new Command("OK", Command.OK, 1);

	private static final Hashtable styles = new Hashtable();
	private static final Hashtable images = new Hashtable();

	private static final int BLACK = 0x000000;
	private static final int WHITE = 0xFFFFFF;
	private static final int DARK = 0x1F3F7F;
	private static final int LIGHT = 0xDDE6F4;
	private static final int HIGHLIGHT = 0x3F6FBF;
	private static final int GREY = 0x606060;

	private static final Font SMALL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font SMALL_BOLD = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font MEDIUM_BOLD = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private static final short[] NO_KEYS = new short[0];
	private static final Object[] NO_VALUES = new Object[0];

	// screens (no margins: the screen paints its background inside them)
	public static ComponentData formStyle = style("form", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null,
			new short[] {83, 84}, new Object[] {new Integer(0), new Integer(2)});
	public static ComponentData listStyle = style("list", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null, NO_KEYS, NO_VALUES);
	public static ComponentData tabbedStyle = style("tabbedform", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null, NO_KEYS, NO_VALUES);
	public static ComponentData mainTitle = style("mainTitle", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null,
			new short[] {84}, new Object[] {new Integer(1)});
	public static ComponentData favoritesTitleStyle = style("favoritesTitle", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null,
			new short[] {84}, new Object[] {new Integer(4)});
	public static ComponentData favoritesStyle = style("favoritesReturn", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null,
			new short[] {84}, new Object[] {new Integer(4)});
	public static ComponentData aboutText = style("about", 1, 0, 2, 0, BLACK, SMALL, solid(WHITE), null,
			new short[] {84}, new Object[] {new Integer(4)});
	public static ComponentData tutorialStyle = style("tutorial", 3 | 0x30, 0, 0, 0, BLACK, SMALL, solid(WHITE), null, NO_KEYS, NO_VALUES);

	// alerts: over the previous screen, framed, centred and sized to their content
	public static ComponentData defaultStyle = style("text", 1, 2, 4, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	/** Alert text, with room on its left for the alert icon. */
	private static ComponentData alertText = indent(style("alertText", 1, 2, 4, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES), 28);
	public static ComponentData defaultAlertData = alert("alert");
	public static ComponentData alertStyle = alert("resultAlert");
	public static ComponentData progressText = alert("progress");
	public static ComponentData loadingText = alert("loading");
	public static ComponentData loadingMessageStyle = alert("loadingMessage");
	public static ComponentData errorAlertStyle = alert("errorAlert");
	public static ComponentData waitStyle = alert("wait");

	// title, soft keys and menu
	public static ComponentData titleStyle = style("title", 3 | 0x800, 2, 2, 0, WHITE, SMALL_BOLD, solid(DARK), null, NO_KEYS, NO_VALUES);
	public static ComponentData commandBarStyle = style("menubar", 1, 0, 0, 0, WHITE, SMALL, solid(DARK), null, NO_KEYS, NO_VALUES);
	public static ComponentData leftKeyStyle = style("leftKey", 1 | 0x30, 2, 2, 0, WHITE, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData rightKeyStyle = style("rightKey", 2 | 0x30, 2, 2, 0, WHITE, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData menuStyle = style("menu", 1 | 0x400, 1, 0, 0, BLACK, SMALL, solid(LIGHT), new ColorBorder(DARK),
			new short[] {148, 149}, new Object[] {new Integer(5), new Integer(8)});
	public static ComponentData menuItemStyle = style("menuItem", 1 | 0x800, 2, 2, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData menuItemStyleFocused = style("menuItemfocused", 1 | 0x800, 2, 2, 0, WHITE, SMALL, solid(HIGHLIGHT), null,
			NO_KEYS, NO_VALUES);
	public static ComponentData commandStyle = menuItemStyle;
	/** Disabled menu entry. */
	public static ComponentData disabledMenuItemStyle = style("disabledMenuItem", 1 | 0x800, 2, 2, 0, GREY, SMALL, null, null, NO_KEYS, NO_VALUES);

	// texts
	public static ComponentData textData = style("bodyText", 1 | 0x800, 2, 2, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData titleData = style("headText", 1 | 0x800, 2, 2, 0, DARK, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData wordStyle = style("word", 1, 0, 0, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData highlightWordStyle = style("highlightWord", 1, 0, 0, 0, DARK, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData bodyStyle = style("bodyWord", 1, 0, 0, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData noteStyle = style("noteWord", 1, 0, 0, 0, GREY, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData linkStyle = style("linkWord", 1, 0, 0, 0, HIGHLIGHT, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	/** Description text of the main screen. */
	public static ComponentData descriptionStyle = style("description", 3 | 0x800, 1, 0, 0, BLACK, SMALL, solid(LIGHT), null,
			new short[] {150}, new Object[] {Boolean.FALSE});
	public static ComponentData plainText = style("p", 1 | 0x800, 1, 0, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);

	// containers whose words flow in rows
	/** Also the style of an empty cell of a favourites page (key 6: the blank tile). */
	public static ComponentData itemStyle = rows("paragraph", 0, "/itemReallyEmpty-off.png");
	public static ComponentData homeStyle = rows("home", 2, null);
	public static ComponentData headerStyle = rows("header", 2, null);
	public static ComponentData textBlockStyle = rows("textBlock", 0, null);
	// empty containers showing an image through their background painter
	public static ComponentData checkIcon = iconBox("checkIcon", "/info.png", 28, 26);
	public static ComponentData upgradeIcon = iconBox("upgradeIcon", "/warning.png", 28, 26);
	public static ComponentData addIcon = iconBox("addIcon", "/add.png", 32, 30);

	// choices
	public static ComponentData configStyle = style("choicegroup", 1 | 0x800, 2, 0, 2, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData choiceStyle = style("choice", 1 | 0x800, 2, 4, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData choiceStyleFocused = style("choicefocused", 1 | 0x800, 2, 4, 0, WHITE, SMALL, solid(HIGHLIGHT), null,
			NO_KEYS, NO_VALUES);
	public static ComponentData newItemStyle = style("newItem", 1 | 0x800, 2, 4, 0, BLACK, SMALL_BOLD, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData newItemStyleFocused = style("newItemfocused", 1 | 0x800, 2, 4, 0, WHITE, SMALL_BOLD, solid(HIGHLIGHT), null,
			NO_KEYS, NO_VALUES);
	public static ComponentData knownItemStyle = style("knownItem", 1 | 0x800, 2, 4, 0, GREY, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData knownItemStyleFocused = style("knownItemfocused", 1 | 0x800, 2, 4, 0, WHITE, SMALL, solid(HIGHLIGHT), null,
			NO_KEYS, NO_VALUES);

	// tabs
	public static ComponentData tabBarStyle = style("tabbar", 1 | 0x800, 1, 2, 0, WHITE, SMALL_BOLD, solid(DARK), null,
			new short[] {155, 156}, new Object[] {"/arrowLeft.png", "/arrowRight.png"});
	public static ComponentData tabStyle = style("tab", 1, 2, 0, 0, LIGHT, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData selectedTabStyle = style("selectedTab", 1, 2, 0, 0, WHITE, SMALL_BOLD, solid(HIGHLIGHT), null, NO_KEYS, NO_VALUES);

	// main screen parts: tiles, favourites grid, actions
	public static ComponentData topRowStyle = grid("topRow", new PageScrollPage(), 4);
	public static ComponentData favoritesGridStyle = grid("favorites", new PagedItemList(), 4);
	public static ComponentData actionsStyle = style("actions", 1 | 0x800, 0, 0, 0, BLACK, SMALL, null, null, NO_KEYS, NO_VALUES);
	public static ComponentData leftStyle = icon("leftButton", "/arrowLeft.png");
	public static ComponentData rightStyle = icon("rightButton", "/arrowRight.png");

	private App() {
	}

	private static SolidFill solid(int color) {
		return new SolidFill(new ColorRef(color));
	}

	/**
	 * Builds a style from its flags, padding, gap, margin, text colour, font, background, border
	 * and keyed values, and registers it under name.
	 */
	private static ComponentData style(String name, int flags, int padding, int gap, int margin, int color, Font font,
			RenderItem background, Border border, short[] keys, Object[] values) {
		ComponentData cd = new ComponentData(0, 0, 0, 0, flags, padding, gap, margin, margin, margin, margin, color, null, font,
				background, border, keys, values);
		cd.name = name;
		styles.put(name, cd);
		return cd;
	}

	/** No top margin: the screen centres the framed box in its height less both margins, and its text in the rest. */
	private static ComponentData alert(String name) {
		ComponentData cd = style(name, 3 | 0x30 | 0x400 | 0x1000, 2, 4, 10, BLACK, SMALL, solid(LIGHT), new ColorBorder(DARK),
				new short[] {116, 297}, new Object[] {Boolean.TRUE, alertText});
		cd.marginTop = 0;
		return cd;
	}

	private static ComponentData indent(ComponentData cd, int left) {
		cd.marginLeft = left;
		return cd;
	}

	private static ComponentData rows(String name, int margin, String iconPath) {
		Object[] values = iconPath == null ? new Object[] {new RowLayout(), new Integer(2), new Integer(2)}
				: new Object[] {new RowLayout(), new Integer(2), new Integer(2), iconPath};
		short[] keys = iconPath == null ? new short[] {1, 83, 84} : new short[] {1, 83, 84, 6};
		return style(name, 1 | 0x800, 0, 2, margin, BLACK, SMALL, null, null, keys, values);
	}

	private static ComponentData iconBox(String name, String path, int width, int height) {
		ComponentData cd = style(name, 1, 0, 0, 0, BLACK, SMALL, new ImageWidget(path, Graphics.TOP | Graphics.LEFT, 0, 0), null,
				NO_KEYS, NO_VALUES);
		cd.width = width;
		cd.height = height;
		return cd;
	}

	private static ComponentData grid(String name, Layout layout, int columns) {
		return style(name, 3 | 0x800, 0, 0, 1, BLACK, SMALL, null, null, new short[] {1, 4, 5},
				new Object[] {layout, new Integer(columns), "equal"});
	}

	/**
	 * A page arrow cell of the favourites grid: half of its middle row (key 106, column span 2), as
	 * high as the arrow image at path (12 px), which PagedItemList paints at the row's ends when
	 * there are pages.
	 */
	private static ComponentData icon(String name, String path) {
		style(name + "focused", 3, 1, 0, 0, BLACK, SMALL, solid(HIGHLIGHT), null, new short[] {106}, new Object[] {new Integer(2)});
		ComponentData cd = style(name, 3, 1, 0, 0, BLACK, SMALL, null, null, new short[] {106}, new Object[] {new Integer(2)});
		cd.height = 12;
		return cd;
	}

	/**
	 * The style of the given name. Tile styles "item<Name>" and "item<Name>focused" are made on
	 * first use, with the icons /item<Name>-off.png and /item<Name>-on.png.
	 */
	public static ComponentData getStyle(String name) {
		if (name == null) {
			return null;
		}
		ComponentData cd = (ComponentData) styles.get(name);
		if (cd == null && (name.startsWith("item") || name.equals("bannerItem") || name.equals("adItem"))) {
			boolean focusedVariant = name.endsWith("focused");
			String base = focusedVariant ? name.substring(0, name.length() - 7) : name;
			String path;
			if (base.equals("bannerItem")) {
				path = "/cadrePub.png";
			} else if (base.equals("adItem")) {
				path = "/pubImage.png";
			} else {
				path = "/" + base + (focusedVariant ? "-on.png" : "-off.png");
			}
			cd = style(name, 3, 0, 0, 1, BLACK, SMALL, null, null, new short[] {6}, new Object[] {path});
		}
		return cd;
	}

	/**
	 * The default style of a screen, by its type name ("form", "list", "alert"...).
	 */
	public static ComponentData getStyle(GameCanvas canvas) {
		ComponentData cd = getStyle(canvas.getDefaultTitle());
		return cd != null ? cd : formStyle;
	}

	/**
	 * The icon (key 6) of the named style.
	 */
	public static Image getImage(String name) {
		ComponentData cd = getStyle(name);
		String path;
		if (cd == null || (path = cd.getString(6)) == null) {
			return null;
		}
		try {
			return loadImage(path, true);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads a resource image; with cache, a path is loaded once.
	 */
	public static Image loadImage(String path, boolean cache) throws IOException {
		if (path == null) {
			throw new IOException("no image path");
		}
		Image image = (Image) images.get(path);
		if (image == null) {
			image = Image.createImage(path.startsWith("/") ? path : "/" + path);
			if (cache) {
				images.put(path, image);
			}
		}
		return image;
	}

	/**
	 * Shows a screen on the display (and keeps the display); a null screen shows nothing.
	 */
	public static void show(Display d, Displayable screen) {
		if (d != null) {
			display = d;
		}
		if (screen != null && display != null) {
			display.setCurrent(screen);
		}
	}
}

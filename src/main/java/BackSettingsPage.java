/*
 * Settings screen where the user picks where leaving the browser leads: the personal menu home or
 * the phone's home screen. On construction it reads the stored "backJPActive" value into the
 * shared static field and builds two explanatory text blocks and a two-entry menu. A stored 1 maps
 * to menu index 0 and anything else to index 1. OK writes the choice back and cancel leaves
 * without writing. Both return to the main screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;

public final class BackSettingsPage extends FormScreen implements
		CommandBinder
{
	private MenuCommandHandler menu;

	private RMS settings;

	static int backJpActive;

	private BackSettingsPage(ElementProperties style, byte b)
	{
		super(null, style, (byte) 0);
		this.settings = null;
		this.buildUi();
	}

	public BackSettingsPage(ElementProperties style)
	{
		this(style, (byte) 0);
	}

	/**
	 * Relies on FormScreen's no-argument constructor, then builds the same UI as the styled
	 * constructor.
	 */
	public BackSettingsPage()
	{
		this.settings = null;
		this.buildUi();
	}

	private void buildUi()
	{
		this.settings = new RMS();
		try
		{
			BackSettingsPage.backJpActive = (Integer) RMS
					.read("backJPActive");
		} catch (Exception ex)
		{
			// A missing or unreadable value counts as 1, which preselects the first menu entry.
			BackSettingsPage.backJpActive = 1;
			ex.printStackTrace();
		}
		final ItemContainer form1 = new ItemContainer(false, Resources.containerStyle);
		final ItemContainer form2 = new ItemContainer(false, Resources.containerStyle);
		addWords(form1, "Lorsque vous quittez votre navigateur, vous revenez automatiquement");
		addHighlightedWords(form1, "à l'accueil du menu personnel.");
		addWords(form2, "Vous pouvez ici changer la configuration pour revenir à");
		addHighlightedWords(form2, "l’écran d'accueil du mobile.");
		this.appendItem(form1);
		this.appendItem(form2);
		final ItemContainer form3 = new ItemContainer(false,
				Resources.menuContainerStyle);
		this.menu = new MenuCommandHandler(Resources.menuStyle);
		this.menu.owner = this;
		this.menu.addItem("Accueil du menu personnel",
				Resources.itemStyle);
		this.menu.addItem("Ecran d’accueil du mobile", Resources.itemStyle);
		// The same index is applied again through setSelected once the menu has been added to the
		// form.
		MenuSelection.setIndex(this.menu, (BackSettingsPage.backJpActive == 1) ? 0 : 1);
		// The page listens to its own menu, so OK and cancel on it arrive in onCommand.
		this.menu.setListener(this);
		this.addCommand(AppContext.cancelCommand);
		this.menu.setDefaultCommand(AppContext.okCommand);
		form3.add((Item) this.menu);
		this.appendItem(form3);
		this.menu
				.setSelected((BackSettingsPage.backJpActive == 1) ? 0 : 1, true);
	}

	// adds the text word by word in the regular text style
	private static void addWords(ItemContainer container, String text)
	{
		String[] words = TextUtils.split(text, ' ');
		for (int i = 0; i < words.length; i++)
		{
			container.add(words[i], Resources.textStyle);
		}
	}

	// adds the text word by word in the highlighted style
	private static void addHighlightedWords(ItemContainer container, String text)
	{
		String[] words = TextUtils.split(text, ' ');
		for (int i = 0; i < words.length; i++)
		{
			container.add(words[i], Resources.highlightStyle);
		}
	}

	public final void onCommand(Command command, Item item)
	{
		// Commands other than cancel and OK are ignored and the page stays shown.
		if (command == AppContext.cancelCommand)
		{
			Resources.show(JumpPage.display,
					AppContext.mainScreen);
		} else if (command == AppContext.okCommand)
		{
			this.saveBackSetting();
			Resources.show(JumpPage.display,
					AppContext.mainScreen);
		}
	}

	/**
	 * Copies the menu's choice into the static value and writes it; a write failure is only
	 * printed, and the caller still leaves the page.
	 */
	public final void saveBackSetting()
	{
		if (this.settings == null)
		{
			this.settings = new RMS();
		}
		// Reverses the load mapping: index 0 stores 1 and index 1 stores 0. With 0 stored,
		// AppLauncher closes JumpPage after a successful launch.
		BackSettingsPage.backJpActive = (this.menu.selectedIndex == 0) ? 1 : 0;
		try
		{
			RMS.write
					(new Integer(BackSettingsPage.backJpActive), "backJPActive");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

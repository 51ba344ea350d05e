package unnamed;

/**
 * Builds the main menu and dispatches its commands.
 */
public final class FavoritesMenu extends ScreenController implements CommandHandler {

	public final static MenuCommand openButton = new MenuCommand("Ouvrir", 4,
			1);

	private final static MenuCommand refreshButton = new MenuCommand("Actualiser",
			8, 1);

	/**
	 * Opens the sub menu that buildMenu() fills with the configure, help and about commands.
	 */
	private final static MenuCommand advancedButton = new MenuCommand("Avanc\u00e9",
			8, 3);

	private final static MenuCommand helpButton = new MenuCommand("Aide", 8,
			3);

	private final static MenuCommand aboutButton = new MenuCommand("A propos...", 8,
			3);

	private final static MenuCommand configButton = new MenuCommand("Configurer",
			8, 3);

	private final static MenuCommand quitButton = new MenuCommand("Quitter",
			7, 1);

	/**
	 * Default constructor.
	 * 
	 * @param parent
	 *            parent screen
	 */
	public FavoritesMenu(Navigator parent) {
		super(parent);
	}

	/**
	 * Builds the menu.
	 * 
	 * @param menu
	 *            the menu to build.
	 */
	public final void buildMenu(MenuBuilder menu) {

		// Favorites list.
		menu.setOwner(this);

		// Quit the MIDlet.
		menu.addCommand(quitButton);

		// Opens the current favorite.
		menu.addCommand(openButton);

		// Refreshes the list.
		menu.addCommand(refreshButton);

		// Displays the "advanced" sub menu :
		menu.addCommand(advancedButton);

		// Configure the favorites.
		menu.addSubCommand(configButton, advancedButton);

		// Shows the help.
		menu.addSubCommand(helpButton, advancedButton);

		// Shows the about screen.
		menu.addSubCommand(aboutButton, advancedButton);
	}

	/**
	 * Events receiver.
	 * 
	 * @param key
	 *            the action command.
	 * @param source
	 *            the source panel.
	 */
	public final void onCommand(MenuCommand key, Screen source) {

		// Quits the MIDlet.
		if (key == quitButton) {
			quit();

		} else if (key == helpButton) {
			show((Popup) null, (Screen) new HelpScreen(getApplication()).getScreen());

		} else if (key == aboutButton) {
			AboutScreen about;
			// A new screen is made on every call. When it has no view, one is built here, with
			// back and OK commands created only if missing and the screen itself as handler.
			if ((about = new AboutScreen(getApplication())).view == null) {
				// Builds the about view on first use.
				about.view = new TextView(about, Styles.ABOUT_STYLE);
				if (about.backCommand == null) {
					about.backCommand = new MenuCommand("Retour", 2, 1);
				}
				about.view.addCommand(about.backCommand);
				if (about.okCommand == null) {
					about.okCommand = new MenuCommand("", 4, 1);
				}
				about.view.addCommand(about.okCommand);
				about.view.setHandler(about);
			}
			// Shown as a full screen, with no popup.
			show((Popup) null, (Screen) about.view);
		    
		} else if (key == configButton) {
			show((Popup) null, (Screen) new SettingsScreen(getApplication()).getScreen());

		} else if (key == refreshButton) {
			// Asks for confirmation before updating.
			FavoritesUpdateScreen updater;
			// Same pattern: the dialog is made only when the new updater has none.
			if ((updater = new FavoritesUpdateScreen(getApplication())).dialog == null) {
				updater.dialog = new MessageDialog(updater);
			}
			MessageDialog dialog;
			(dialog = updater.dialog).setType(MessageType.QUESTION);
			dialog.setText("Voulez-vous appliquer les modifications effectu\u00e9es sur portal.example ?");
			// Clears the items and the task so nothing of an earlier waiting or result state
			// remains before the question is shown.
			dialog.clearItems();
			dialog.setTask((BackgroundTask) null);
			dialog.showConfirmButtons(dialog.buttonBar);
			dialog.setStyle(Styles.MESSAGE_STYLE);
			dialog.update();
			// The dialog is shown as a popup, with no screen given.
			show(updater.dialog, null);
		}
	}
}

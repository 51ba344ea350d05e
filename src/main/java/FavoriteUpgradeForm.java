/**
 * Form asking the user to add or upgrade a service in the favorites.
 */
public final class FavoriteUpgradeForm extends Form {

	private InstallController source;

	/**
	 * Constructor.
	 */
	private FavoriteUpgradeForm(InstallController source, String text,
			ComponentData cd) {
		super(null, cd, (byte) 0);
		// Assigned before any branch, because buildDefaultForm reads source to choose between a
		// generic sentence and one naming the service.
		this.source = source;

		// A missing controller or load task falls back to the generic "add" form, which also
		// avoids dereferencing loadTask below.
		if(source == null || source.loadTask == null) buildDefaultForm();
		else if (source.isFavorisInstaller()) {
			Container item, inner;
			Container icon, noteIcon;
			Container content, note;
			item = new Container(false, App.headerStyle);
			inner = new Container(false, App.headerStyle);
			icon = new Container(false, App.checkIcon);
			content = new Container(false, App.textBlockStyle);
			noteIcon = new Container(false, App.upgradeIcon);
			note = new Container(false, App.textBlockStyle);
			appendWords(content, "Pour profiter des derni\u00e8res "
					+ "fonctionnalit\u00e9s de Mes Favoris"
					+ ", il vous suffit d\u2019installer la derni\u00e8re version.");
			note.addWord("Les personnalisations effectu\u00e9es "
					+ "depuis votre mobile ne seront pas conserv\u00e9es.",
					App.noteStyle);
			item.add(icon);
			item.add(content);
			inner.add(noteIcon);
			inner.add(note);
			addItem(item);
			addItem(inner);
		} else if(source.loadTask.jadOk){
			Container item, inner;
			Container icon, noteIcon;
			Container content, note;
			item = new Container(false, App.headerStyle);
			inner = new Container(false, App.headerStyle);
			icon = new Container(false, App.checkIcon);
			content = new Container(false, App.textBlockStyle);
			noteIcon = new Container(false, App.addIcon);
			note = new Container(false, App.textBlockStyle);
			appendLinkWords(content, "Mettez \u00E0 jour gratuitement");

			String title = "le service <service> dans vos Favoris ?";
			// The offset 9 is the length of "<service>". For "le service <service> dans vos
			// Favoris ?" the marker sits at index 11, giving textBefore "le service " and
			// textAfter " dans vos Favoris ?", with the app label spliced between them.
			String textAfter = title.substring(title.indexOf("<service>") + 9);
			String textBefore = title.substring(0, title.indexOf("<service>"));
			String sentence = textBefore + this.source.loadTask.app.getLabel() +textAfter;

			appendWords(content, sentence);
			note
					.addWord("Le service sera directement mis \u00E0 jour dans vos Favoris ainsi que sur votre terminal, dans Menu> Applications/ Jeux",
							App.noteStyle);
			item.add(icon);
			item.add(content);
			inner.add(noteIcon);
			inner.add(note);
			addItem(item);
			addItem(inner);
		}else{
			buildDefaultForm();
		}
	}

	public FavoriteUpgradeForm(InstallController source, ComponentData cd) {
		this(source, null, cd);
	}

	/**
	 * Passes a null controller, so the constructor always builds the default form without a
	 * service name.
	 */
	public FavoriteUpgradeForm() {
		this(null, null);
	}


	private void buildDefaultForm(){
		Container item, inner;
		Container icon, noteIcon;
		Container content, note;

		item = new Container(false, App.headerStyle);
		inner = new Container(false, App.headerStyle);
		icon = new Container(false, App.checkIcon);
		content = new Container(false, App.textBlockStyle);
		noteIcon = new Container(false, App.addIcon);
		note = new Container(false, App.textBlockStyle);
		appendWords(content, "Ajoutez");
		appendLinkWords(content, "gratuitement");
		String title = "le service <service> \u00E0 vos Favoris ?";
		String textAfter = title.substring(title.indexOf("<service>") + 9);
		String textBefore = title.substring(0, title.indexOf("<service>"));
		// Without a label, trim drops the trailing space of "le service " so the sentence reads
		// "le service à vos Favoris ?" with no double space.
		String sentence = source == null || source.loadTask == null ? textBefore.trim() + textAfter
				: textBefore + source.loadTask.app.getLabel() + textAfter;
		appendWords(content, sentence);
		note
				.addWord("Le service sera directement ajout\u00E9 dans vos Favoris ainsi que sur votre terminal, dans Menu> Applications/ Jeux",
						App.noteStyle);

		item.add(icon);
		item.add(content);
		inner.add(noteIcon);
		inner.add(note);
		addItem(item);
		addItem(inner);
	}

	/**
	 * Splits on single spaces and adds each piece as its own word in body style.
	 */
	private static void appendWords(Container parent, String text) {
		String[] words = TextUtils.split(text, ' ');

		for (int i = 0; i < words.length; i++) {
			parent.addWord(words[i], App.bodyStyle);
		}
	}

	/**
	 * Same as appendWords but in link style, so these words render as a link.
	 */
	private static void appendLinkWords(Container parent, String text) {
		String[] words = TextUtils.split(text, ' ');

		for (int i = 0; i < words.length; i++) {
			parent.addWord(words[i], App.linkStyle);
		}
	}
}

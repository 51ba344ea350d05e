/**
 * Form asking the user to add or upgrade a service in the favorites.
 */
public final class FavoriteUpgradeForm extends Form {

	private UpgradeInfo source;

	/**
	 * Constructor.
	 */
	private FavoriteUpgradeForm(UpgradeInfo source, String text,
			ComponentData cd) {
		super(null, cd, (byte) 0);
		this.source = source;

		if(source.pending == null) buildDefaultForm();
		if (source.hasPending()) {
			Form form = this;
			BaseItem item, inner;
			BaseItem icon, noteIcon;
			BaseItem content, note;
			item = new BaseItem(false, App.headerIcon);
			inner = new BaseItem(false, App.headerIcon);
			icon = new BaseItem(false, App.checkIcon);
			content = new BaseItem(false, App.textIcon);
			noteIcon = new BaseItem(false, App.upgradeIcon);
			note = new BaseItem(false, App.textIcon);
			appendWords(content, "Pour profiter des derni\u00e8res "
					+ "fonctionnalit\u00e9s de Mes Favoris"
					+ ", il vous suffit d\u2019installer la derni\u00e8re version.");
			note.addWord("Les personnalisations effectu\u00e9es "
					+ "depuis votre mobile ne seront pas conserv\u00e9es.",
					App.noteStyle);
			item.append(icon);
			item.append(content);
			inner.append(noteIcon);
			inner.append(note);
			form.addItem(item);
			form.addItem(inner);
		} else if(source.pending.upgradable){
			FavoriteUpgradeForm form = this;
			BaseItem item, inner;
			BaseItem icon, noteIcon;
			BaseItem content, note;
			item = new BaseItem(false, App.headerIcon);
			inner = new BaseItem(false, App.headerIcon);
			icon = new BaseItem(false, App.checkIcon);
			content = new BaseItem(false, App.textIcon);
			noteIcon = new BaseItem(false, App.addIcon);
			note = new BaseItem(false, App.textIcon);
			appendLinkWords(content, "Mettez \u00E0 jour gratuitement");

			String title = "le service <service> dans vos Favoris ?";
			String ctitle = title.substring(title.indexOf("<service>") + 9);
			String rtitle = title.substring(0, title.indexOf("<service>"));
			String title2 = rtitle + form.source.pending.item.getLabel() +ctitle;

			appendWords(content, title2);
			note
					.addWord("Le service sera directement mis \u00E0 jour dans vos Favoris ainsi que sur votre terminal, dans Menu> Applications/ Jeux",
							App.noteStyle);
			item.append(icon);
			item.append(content);
			inner.append(noteIcon);
			inner.append(note);
			form.addItem(item);
			form.addItem(inner);
		}else{
			buildDefaultForm();
		}
	}

	public FavoriteUpgradeForm(UpgradeInfo source, ComponentData cd) {
		this(source, null, cd);
	}

	public FavoriteUpgradeForm() {
		this(null, null);
	}


	private void buildDefaultForm(){
		BaseItem item, inner;
		BaseItem icon, noteIcon;
		BaseItem content, note;

		item = new BaseItem(false, App.headerIcon);
		inner = new BaseItem(false, App.headerIcon);
		icon = new BaseItem(false, App.checkIcon);
		content = new BaseItem(false, App.textIcon);
		noteIcon = new BaseItem(false, App.addIcon);
		note = new BaseItem(false, App.textIcon);
		appendWords(content, "Ajoutez");
		appendLinkWords(content, "gratuitement");
		String title = "le service <service> \u00E0 vos Favoris ?";
		String ctitle = title.substring(title.indexOf("<service>") + 9);
		String rtitle = title.substring(0, title.indexOf("<service>"));
		String title2 = rtitle + source.pending.item.getLabel() + ctitle;
		appendWords(content, title2);
		note
				.addWord("Le service sera directement ajout\u00E9 dans vos Favoris ainsi que sur votre terminal, dans Menu> Applications/ Jeux",
						App.noteStyle);

		item.append(icon);
		item.append(content);
		inner.append(noteIcon);
		inner.append(note);
		addItem(item);
		addItem(inner);
	}

	private static void appendWords(BaseItem parent, String text) {
		String[] words = TextUtils.split(text, ' ');

		for (int i = 0; i < words.length; i++) {
			parent.addWord(words[i], App.bodyStyle);
		}
	}

	private static void appendLinkWords(BaseItem parent, String text) {
		String[] words = TextUtils.split(text, ' ');

		for (int i = 0; i < words.length; i++) {
			parent.addWord(words[i], App.linkStyle);
		}
	}
}

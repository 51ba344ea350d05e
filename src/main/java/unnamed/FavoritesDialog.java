package unnamed;

/**
 * 
 * FavoritesDialog is a specialized dialog containing favorites configuration.
 *  
 */
public final class FavoritesDialog extends Dialog {
    
    /** The item displaying the choices */
    private RadioGroup favoritesItem;
    
    /**
     * Constructor. Builds the dialog.
     * @param style native style
     */
    private FavoritesDialog(Style style) {
        super(style);
        
        Container text = null;
        
        text = new Container(false, Styles.paragraphStyle);
        // The span's class attribute names the style applied to the highlighted part.
        text.setText("Lorsque  vous  quittez  votre  navigateur,  vous  revenez  automatiquement <span class =\"configImportantStyle\">" +
                        "\u00e0  l'accueil  de  vos  Favoris.</span>", Styles.paragraphTextStyle);
        this.append(text);

        
        text = new Container(false, Styles.paragraphStyle);
        text.setText("Vous  pouvez  ici  changer  la  configuration  pour  revenir  \u00e0 <span class =\"configImportantStyle\">" +
                        "l'\u00e9cran  d'accueil  du  mobile.</span>", Styles.paragraphTextStyle);
        this.append(text);

        
        
        // Home choice
        text = new Container(false, Styles.choiceContainerStyle);
        // The group is created lazily and shared, so applyHomeChoice reads the same instance that
        // is shown.
        text.add((Element) this.getFavoritesItem());
        
        this.append(text);
    }

    /**
     * Constructor.
     * @param owner unused
     * @param style native style
     */
    public FavoritesDialog(DialogOwner owner, Style style) {
        // owner is not used.
        this(style);
    }
	
    /*
     * Default constructor.
     */
    public FavoritesDialog() {
        // Passes a null style through to the Dialog constructor.
        this(null, null);
	}

    /**
     * Returns the radio selection item.
     *
     * @return an item
     */
    public final RadioGroup getFavoritesItem() {
            if (favoritesItem == null) {
                    favoritesItem = new RadioGroup(Styles.choiceGroupStyle);
                    // Choice order matters: index 0 is the favorites home, which applyHomeChoice
                    // tests for.
                    favoritesItem.addChoice(
                                    "Accueil de vos Favoris",
                                    Styles.choiceStyle);
                    favoritesItem.addChoice(
                                    "Ecran d'accueil du mobile",
                                    Styles.choiceStyle);
            }

            return favoritesItem;
    }

    /**
     * Convenience method which affects the user choice to configuration.
     */
    public final void applyHomeChoice() {
            final int choice = this.getFavoritesItem().getSelectedIndex();

            // Any index other than 0 selects the mobile home screen.
            final boolean favFirst = choice == 0;

            Registry.getInstance().getSettings().setFavoritesHome(favFirst);
    }
}

/**
 * Builds the form for choosing where the app returns. It shows two text blocks, each added word by
 * word with the closing phrase highlighted, followed by a two-entry choice list. The choice list
 * is created lazily and cached, so the controller and the form select and read the same instance.
 * saveSelection turns the selected index into the back-jump setting, with index 0 meaning on, and
 * stores it.
 */
public final class FavoritesReturnPage
extends Form
{
	private ConfigPage choices;

	private FavoritesReturnPage( final BackJumpController controller, final String title, final ComponentData componentData )
	{
		super( null, componentData, ( byte )0 );

		Container baseItem1;
		Container baseItem2;

		baseItem1 = new Container( false, App.itemStyle );
		baseItem2 = new Container( false, App.itemStyle );

		appendWords( baseItem1, "Lorsque vous quittez votre navigateur, vous revenez automatiquement" );
		appendHighlightedWords( baseItem1, "à l'accueil de vos Favoris." );
		appendWords( baseItem2, "Vous pouvez ici changer la configuration pour revenir à" );
		appendHighlightedWords( baseItem2, "l’écran d'accueil du mobile." );

		addItem( baseItem1 );
		addItem( baseItem2 );

		// The variable is reused for a third container that holds only the choice list.
		baseItem1 = new Container( false, App.homeStyle );

		baseItem1.add( getChoices() );

		addItem( baseItem1 );
	}

	public FavoritesReturnPage( final BackJumpController controller, final ComponentData componentData )
	{
		this( controller, null, componentData );
	}

	public FavoritesReturnPage()
	{
		this( null, null );
	}

	private static void appendWords( Container baseItem, String str )
	{
		// Each space-separated piece becomes a separate word element with the same style.
		String[] words = TextUtils.split( str, ' ' );

		for ( int i = 0; i < words.length; i++ )
		{
			baseItem.addWord( words[i], App.wordStyle );
		}
	}

	private static void appendHighlightedWords( Container baseItem, String str )
	{
		String[] words = TextUtils.split( str, ' ' );

		for ( int i = 0; i < words.length; i++ )
		{
			baseItem.addWord( words[i], App.highlightWordStyle );
		}
	}

	public final ConfigPage getChoices()
	{
		if ( choices == null )
		{
			choices = new ConfigPage( App.configStyle );

			choices.config = this;

			choices.appendItem( "Accueil de vos Favoris", App.choiceStyle );
			choices.appendItem( "Ecran d’accueil du mobile", App.choiceStyle );
		}

		return choices;
	}

	public final void saveSelection()
	{
		ConfigPage dialog = getChoices();

		int index = dialog.selectedIndex;

		// Sets the flag first; setBackJumpActive then sets it again and also writes it to storage.
		applySelection( index );

		BackJumpController.setBackJumpActive( index == 0 );
	}

	public static void applySelection( final int selectedFavoritesIndex )
	{
		// Only index 0 turns it on; index 1, or any other value, turns it off.
		BackJumpController.setBackJumpFlag( selectedFavoritesIndex == 0 );
	}
}

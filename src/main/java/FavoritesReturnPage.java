public final class FavoritesReturnPage
extends Form
{
	private ConfigPage favorites;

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

		baseItem1 = new Container( false, App.homeStyle );

		baseItem1.add( getFavorites() );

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

	public final ConfigPage getFavorites()
	{
		if ( favorites == null )
		{
			favorites = new ConfigPage( App.configStyle );

			favorites.config = this;

			favorites.appendItem( "Accueil de vos Favoris", App.choiceStyle );
			favorites.appendItem( "Ecran d’accueil du mobile", App.choiceStyle );
		}

		return favorites;
	}

	public final void resetFavorites()
	{
		ConfigPage dialog = getFavorites();

		int index = dialog.selectedIndex;

		checkZero( index );

		BackJumpController.setBackJumpActive( index == 0 );
	}

	public static void checkZero( final int selectedFavoritesIndex )
	{
		BackJumpController.setBackJumpFlag( selectedFavoritesIndex == 0 );
	}
}

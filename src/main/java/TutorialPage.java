import javax.microedition.lcdui.Image;

public final class TutorialPage
extends Form
{
	private TutorialPage( int pageNumber, final ComponentData componentData )
	{
		super( null, componentData, ( byte )0 );

		Image image = null;

		switch ( pageNumber )
		{
			case 0:
				image = Util.loadImage( "/tutorialPage01.png" );
				break;

			case 1:
				image = Util.loadImage( "/tutorialPage02.png" );
				break;

			case 2:
				image = Util.loadImage( "/tutorialPage03.png" );
				break;

			case 3:
				image = Util.loadImage( "/tutorialPage04.png" );
				break;
		}

		if ( image != null )
		{
			addItem( new ImageItem( image ) );
		}
	}

	public static TutorialPage create( int pageNumber )
	{
		return new TutorialPage( pageNumber, App.tutorialStyle );
	}

	public final boolean handleKeyPress( final int keyCode, final int modifiers )
	{
		switch ( keyCode )
		{
			case -7:
			case -5:
				if ( PaletteCache.paletteIndex == 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), PaletteCache.pages[ PaletteCache.paletteIndex ] );
					break;
				}
				// Before the last page these keys move forward like -4.

			case -4:
			{
				TutorialPage screen;
				if ( PaletteCache.paletteIndex >= 0 && PaletteCache.paletteIndex < 3 )
				{
					PaletteCache.paletteIndex++;

					if ( PaletteCache.pages[ PaletteCache.paletteIndex ] == null )
					{
						PaletteCache.pages[ PaletteCache.paletteIndex ] = create( PaletteCache.paletteIndex );
					}

					screen = PaletteCache.pages[ PaletteCache.paletteIndex ];
				}
				else
				{
					screen = PaletteCache.pages[ PaletteCache.paletteIndex ];
				}

				JumpPage.setScreen( screen );
				break;
			}

			case -6:
				if ( PaletteCache.paletteIndex != 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), PaletteCache.pages[ PaletteCache.paletteIndex ] );
					break;
				}
				// On the last page this key moves back like -3.

			case -3:
				if ( PaletteCache.paletteIndex > 0 && PaletteCache.paletteIndex < 4 )
				{
					PaletteCache.paletteIndex--;

					if ( PaletteCache.pages[ PaletteCache.paletteIndex ] == null )
					{
						PaletteCache.pages[ PaletteCache.paletteIndex ] = create( PaletteCache.paletteIndex );
					}
				}

				JumpPage.setScreen( PaletteCache.pages[ PaletteCache.paletteIndex ] );
				break;

			default:
				break;
		}

		return true;
	}
}

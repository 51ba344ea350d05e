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
				if ( PaletteCache.pageIndex == 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), PaletteCache.pages[ PaletteCache.pageIndex ] );
					break;
				}
				// Before the last page these keys move forward like -4.

			case -4:
			{
				TutorialPage screen;
				if ( PaletteCache.pageIndex >= 0 && PaletteCache.pageIndex < 3 )
				{
					PaletteCache.pageIndex++;

					if ( PaletteCache.pages[ PaletteCache.pageIndex ] == null )
					{
						PaletteCache.pages[ PaletteCache.pageIndex ] = create( PaletteCache.pageIndex );
					}

					screen = PaletteCache.pages[ PaletteCache.pageIndex ];
				}
				else
				{
					screen = PaletteCache.pages[ PaletteCache.pageIndex ];
				}

				JumpPage.setScreen( screen );
				break;
			}

			case -6:
				if ( PaletteCache.pageIndex != 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), PaletteCache.pages[ PaletteCache.pageIndex ] );
					break;
				}
				// On the last page this key moves back like -3.

			case -3:
				if ( PaletteCache.pageIndex > 0 && PaletteCache.pageIndex < 4 )
				{
					PaletteCache.pageIndex--;

					if ( PaletteCache.pages[ PaletteCache.pageIndex ] == null )
					{
						PaletteCache.pages[ PaletteCache.pageIndex ] = create( PaletteCache.pageIndex );
					}
				}

				JumpPage.setScreen( PaletteCache.pages[ PaletteCache.pageIndex ] );
				break;

			default:
				break;
		}

		return true;
	}
}

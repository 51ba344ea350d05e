/*
 * Shows one of four tutorial images and moves between them on key presses. Pages are created on
 * demand and cached in the shared TutorialPages.pages array, and TutorialPages.pageIndex tracks
 * the current one. Codes -4 and -3 step forward and back. -7 and -5 quit on the last page, and -6
 * quits on every other page.
 */
import javax.microedition.lcdui.Image;

public final class TutorialPage
extends Form
{
	private TutorialPage( int pageNumber, final ComponentData componentData )
	{
		super( null, componentData, ( byte )0 );

		Image image = null;

		// Page numbers 0 to 3 pick an image; any other number leaves the form empty.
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
				if ( TutorialPages.pageIndex == 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), TutorialPages.pages[ TutorialPages.pageIndex ] );
					break;
				}
				// Before the last page these keys move forward like -4.

			case -4:
			{
				TutorialPage screen;
				// On the last page the index stays 3 and the same page is shown again; e.g. from
				// index 1 the index becomes 2 and page 2 is built if absent.
				if ( TutorialPages.pageIndex >= 0 && TutorialPages.pageIndex < 3 )
				{
					TutorialPages.pageIndex++;

					if ( TutorialPages.pages[ TutorialPages.pageIndex ] == null )
					{
						TutorialPages.pages[ TutorialPages.pageIndex ] = create( TutorialPages.pageIndex );
					}

					screen = TutorialPages.pages[ TutorialPages.pageIndex ];
				}
				else
				{
					screen = TutorialPages.pages[ TutorialPages.pageIndex ];
				}

				JumpPage.setScreen( screen );
				break;
			}

			case -6:
				if ( TutorialPages.pageIndex != 3 )
				{
					JumpPage.getAppModel().commandAction( AppMenuController.getQuitCommand(), TutorialPages.pages[ TutorialPages.pageIndex ] );
					break;
				}
				// On the last page this key moves back like -3.

			case -3:
				// At index 0 the index is unchanged and page 0 is shown again.
				if ( TutorialPages.pageIndex > 0 && TutorialPages.pageIndex < 4 )
				{
					TutorialPages.pageIndex--;

					if ( TutorialPages.pages[ TutorialPages.pageIndex ] == null )
					{
						TutorialPages.pages[ TutorialPages.pageIndex ] = create( TutorialPages.pageIndex );
					}
				}

				JumpPage.setScreen( TutorialPages.pages[ TutorialPages.pageIndex ] );
				break;

			default:
				break;
		}

		// Every key is reported as handled, including codes the switch ignores.
		return true;
	}
}

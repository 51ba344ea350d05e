/*
 * Keeps a stored on/off setting for returning to the favorites home, mirrored in a static flag,
 * and runs the form that edits it. The static initializer loads the flag once, defaulting to true.
 * getPage builds the form once and syncs its choice to the flag. OK saves the choice through the
 * form, Cancel reloads the flag from storage, and both go back to the main screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class BackJumpController
implements CommandListener
{
	private FavoritesReturnPage page;

	private static Settings settings = null;
	private static boolean backJumpActive = true;

	public final FavoritesReturnPage getPage()
	{
		if ( page == null )
		{
			page = new FavoritesReturnPage( this, App.favoritesStyle );

			page.addCommand( AppMenuController.getCancelCommand() );
			page.addCommand( AppMenuController.getOkCommand() );

			page.setCommandListener( this );
		}

		// Choice 0 means active and choice 1 inactive, so the form shows the flag's current value
		// each time it is opened.
		page.getChoices().setSelectedIndex( backJumpActive ? 0 : 1, true );

		CommandUtils.selectIndex( page.getChoices(), backJumpActive ? 0 : 1 );

		return page;
	}

	public final void commandAction( final Command command, final Displayable dialog )
	{
		if ( command == AppMenuController.getCancelCommand() )
		{
			backJumpActive = isBackJumpActive();

			JumpPage.setScreen( JumpPage.getAppModel().getMainScreen() );
		}
		else if ( command == AppMenuController.getOkCommand() )
		{
			getPage().saveSelection();

			JumpPage.setScreen( JumpPage.getAppModel().getMainScreen() );
		}
	}

	private static Settings getSettings()
	{
		if ( settings == null )
		{
			settings = new Settings();
		}

		return settings;
	}

	public static void enableBackJump()
	{
		setBackJumpActive( true );
	}

	public static void setBackJumpActive( boolean active )
	{
		backJumpActive = active;

		try
		{
			// A failed write is ignored, so the in-memory flag still changes for this session.
			getSettings().write( new Boolean( active ), "backJPActive" );
		}
		catch ( final IOException e )
		{
		}
	}

	public static boolean isBackJumpActive()
	{
		boolean active;

		try
		{
			// Any exception while reading or casting the stored value falls back to active.
			active = ( ( Boolean )getSettings().get( "backJPActive" ) ).booleanValue();
		}
		catch ( final Exception e )
		{
			active = true;
		}

		return active;
	}

	/**
	 * Changes only the in-memory flag; nothing is written to storage.
	 */
	public static void setBackJumpFlag( boolean backJumpOn )
	{
		backJumpActive = backJumpOn;
	}

	static
	{
		backJumpActive = isBackJumpActive();
	}
}

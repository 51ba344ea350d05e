import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
Worker thread that asks the platform to handle a URL.
*/
final class PlatformRequestTask extends Task implements CommandListener
{
	// ----------------------------------------------------------------------
	// Constructor ----------------------------------------------------------
	// ----------------------------------------------------------------------
	
	/**
	Create an instance of a task in charge of handling a platform request.
	@param url The URL to be handled by the platform.
	*/
	PlatformRequestTask(String url)
	{
		this.url = url;
	}

	/**
	Asks the platform to open or retrieve the file pointed to by this URL.
	*/
	public final void run()
	{
		if(url != null)
		{
			try
			{
				JumpPage.instance.platformRequest(url);
			}
			catch (ConnectionNotFoundException cnfe)
			{
				/*
					Cannot handle the specified URL.
				*/
			}
			// Exits whether or not the platform could handle the URL.
			JumpPage.exit(false);
		}
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if(c == ItemListController.yesCommand)
		{
			// The request runs on its own thread so the command callback returns at once.
			new Thread(this).start();
		}
		else if(c == ItemListController.quitCommand ||
				c == ItemListController.noCommand)
		{
			// Both quit and no end the application without a request.
			JumpPage.exit(false);
		}
	}
	
}

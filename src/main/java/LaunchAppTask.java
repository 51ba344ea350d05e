import com.sonyericsson.ams.NoSuchApplicationException;

/**
Worker thread that launches the application described by an item.
*/
final class LaunchAppTask extends ManagedTask
{
	/** The description of the application to be launched. */
	AppDescriptor item;

	/** Set at construction and cleared once a launch attempt has finished. */
	boolean success;

	// ----------------------------------------------------------------------
	// Constructor ----------------------------------------------------------
	// ----------------------------------------------------------------------

	/**
	Create an instance of a launcher task.
	@param item The application to be launched.
	@param execChecks The initial value of the success flag.
	*/
	LaunchAppTask(AppDescriptor item, boolean execChecks)
	{
		this.item = item;
		// success starts as execChecks and is cleared by any launch attempt other than a missing
		// application.
		success = execChecks;
	}

	/**
	Launch the application downloaded from the network.
	*/
	public final void run()
	{
		if(item != null)
		{
			/*
				Launching processes.
			*/
			try
			{
				// A NoSuchApplicationException leaves success unchanged. Both exception paths fall
				// through to release().
				AppletTable.launch(item);

				/*
					The application was launched, so exit.
				*/
				success = false;
				// After a successful launch the application exits, and release() is not reached.
				JumpPage.exit(true);
				return;
			}
			catch (NoSuchApplicationException nsae)
			{
			}
			catch (Exception ae)
			{
				success = false;
				new StringBuffer().append( "ERROR in LaunchApp thread of item ").append(item.name).append( " : ").append(ae.toString()).toString()
;
			}
		}
		/*
			If applicable, mark that this step was already done.
		*/
		release();
	}
}

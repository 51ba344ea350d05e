import javax.microedition.lcdui.AlertType;

/**
A task that installs all the pending items while showing a progress dialog.
*/
final class InstallAllTask implements Runnable
{
	public final void run()
	{
		DialogAlert dialog;
		int num, i;
		boolean success = true;

		/*
			Display the progress indicator.
		*/
		dialog = new DialogAlert(17, AlertType.INFO, Resources.installIcon);
		dialog.useNullListener();
		String initialText = dialog.getText();
		String currentText;

		/*
			Process the applications to be installed.
		*/
		num =  ItemChecker.pendingItems.size();
		// The count is read once, so items added during the loop are not installed.
		for(i = 0; i < num; i++)
		{
			AppDescriptor app;
			app = (AppDescriptor)ItemChecker.pendingItems.elementAt(i);

			/*
				Show the name of the current item below the initial text.
			*/
			currentText = initialText + "\n" + app.name;
			dialog.setText(currentText);
			// A fresh worker for each item. It is stopped after the install attempt, whether or
			// not it failed.
			dialog.createWorker().start();
			Resources.show(JumpPage.display, dialog);
			try
			{
				AppletTable.install(app);
			}
			catch (Exception e)
			{
				// One failure does not stop the remaining installs. It only selects the error
				// dialog at the end.
				success = false;
				new StringBuffer().append( "ERROR could not install item ").append(app.name).append( " : ").append(e.toString()).toString()
;
			}
			dialog.stopWorker();
		}

		/*
			Inform the user how the installation went.
		*/
		if (success)
		{
			dialog = new DialogAlert(18, AlertType.INFO);
		}
		else
		{
			dialog = new DialogAlert(19, AlertType.ERROR);
		}
		dialog.addCommand(ItemListController.okCommand);
		dialog.setCommandListener(JumpPage.getController());
		Resources.show(JumpPage.display, dialog);
	}
}

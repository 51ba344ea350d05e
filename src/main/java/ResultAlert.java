/*
 * Shows an alert that, once displayed, either runs a work task on its own thread or queues a
 * callback on the display's event thread. Results reach the alert's command listener as one of two
 * commands. notifyResult sends failureCommand when the task runner recorded a failure, and
 * successCommand otherwise. clearWorkerThread lets a later showNotify start a new worker.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class ResultAlert
extends AlertDialog
{
	private TaskRunner taskRunner = null;
	private Thread workerThread = null;
	private Display display;
	private boolean visible = true;
	public static final Command successCommand = new Command( "Success", Command.OK, 0 );
	public static final Command failureCommand = new Command( "Failure", Command.OK, 0 );

	public ResultAlert( final Display display, final AlertType alertType, final ComponentData componentData )
	{
		super( 25, alertType, componentData );

		this.display = display;
	}

	public ResultAlert( final Display display )
	{
		super( 14, AlertType.INFO, App.alertStyle );

		this.display = display;
	}

	public final void setWorkTask( final Runnable callback )
	{
		taskRunner = new TaskRunner( this, callback );
	}

	public final void showNotify()
	{
		super.showNotify();

		if ( taskRunner != null )
		{
			// The null check keeps repeated showNotify calls from starting a second worker while
			// one is still recorded.
			if ( workerThread == null )
			{
				workerThread = new Thread( taskRunner );
				workerThread.start();
			}
		}
		else
		{
			display.callSerially( new CallbackRunner( this ) );
		}
	}

	public final void paint( final Graphics g )
	{
		if ( visible )
		{
			super.paint( g );
		}
	}

	public final Display getDisplay()
	{
		return display;
	}

	static void notifyResult( final ResultAlert dialog )
	{
		final CommandListener listener;

		// Nothing is sent when no listener is set.
		if ( ( listener = dialog.commandListener ) != null )
		{
			if ( dialog.taskRunner != null && dialog.taskRunner.failure != null )
			{
				listener.commandAction( failureCommand, dialog );
			}
			else
			{
				listener.commandAction( successCommand, dialog );
			}
		}
	}

	static Thread clearWorkerThread( final ResultAlert dialog )
	{
		return dialog.workerThread = null;
	}
}

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An {@link AlertScreen} designed to display dialog box messages. Provides icons to 
 * illustrate error, information and other types of messages.
 */
public class DialogAlert extends AlertScreen implements CommandListener
{
	private int alertId;
	/**
	 * Shared by all dialogs and indexed error, warning, info, confirmation. Each icon is loaded on
	 * first use and kept.
	 */
	private static Image icons[] = new Image[4];
	private Image icon;
	private Thread worker;
	private Thread startThread;
	private Displayable returnScreen;
	Runnable callback;
	

	/**
	 * Instantiates a new dialog alert.
	 *
	 * @param text the text
	 * @param id the id
	 * @param type the type
	 */
	private DialogAlert( String text, int id, AlertType type )
	{
		super(text, Resources.alertStyle);
		alertId = id;
		icon = loadIcon(type);
	}
	
	
	/**
	 * Instantiates a new dialog alert.
	 *
	 * @param id the id
	 * @param type the type
	 */
	public DialogAlert( int id, AlertType type )
	{
		this(getMessage(id), id, type);
	}
	
	
	/**
	 * Instantiates a new dialog alert.
	 *
	 * @param id the id
	 * @param type the type
	 * @param callback the callback
	 */
	public DialogAlert( int id, AlertType type, Runnable callback )
	{
		this(id, type);
		this.callback = callback;
	}
	
	
	/**
	 * This constructor leaves callback null.
	 */
	public DialogAlert( int alertId, AlertType type, ElementProperties style )
	{
		super(getMessage(alertId), style);
		this.alertId = alertId;
		icon = loadIcon(type);
	}
	
	
	/**
	 * Gets the message.
	 *
	 * @param id the id
	 * @return the message
	 */
	private static String getMessage( int id )
	{
		// Ids 0–19 map to fixed texts, and any other id gives an empty message.
		switch( id )
		{
			case 0:
				return "Autorisez-vous l'application \u00e0 d\u00e9marrer ?";
			case 1:
				return "L'application n'est pas install\u00e9e sur votre mobile. Voulez-vous la t\u00e9l\u00e9charger et l'installer (gratuit) ?";
			case 2:
				return "L'application n\u00e9cessite une mise \u00e0 jour importante. Appuyez sur Oui pour t\u00e9l\u00e9charger et installer la nouvelle version (gratuit)";
			case 3:
				return "Etes-vous s\u00fbr de vouloir supprimer ce raccourci ?";
			case 4:
				return "Vous avez supprim\u00e9 l'application de votre mobile. Voulez-vous \u00e9galement supprimer le raccourci ?";
			case 5:
				return "L'application a \u00e9t\u00e9 install\u00e9e avec succ\u00e8s. Voulez-vous la d\u00e9marrer maintenant ?";
			case 6:
				return "El\u00e9ment non supprimable";
			case 7:
				return "El\u00e9ment non d\u00e9pla\u00e7able";
			case 8:
				return "Mosaique non modifiable";
			case 9:
				return "Votre menu personnel est plein. Vous devez supprimer un raccourci avant d'en ajouter un nouveau";
			case 10:
				return "Vous allez perdre vos modifications et revenir \u00e0 la configuration initiale. Continuer ?";
			case 11:
				return "Merci de patienter pendant la mise \u00e0 jour de la liste des applications de votre mobile...";
			case 12:
				return "Impossible d'installer l'application";
			case 13:
				return "Vos services ont \u00e9t\u00e9 mis \u00e0 jour";
			case 14:
				return "Veuillez patienter...";
			case 15:
				return "Installation en cours";
			case 16:
				return "T\u00e9l\u00e9charger en un clic les applications Telvia (gratuit) ?";
			case 17:
				return "Installation en cours";
			case 18:
				return "Les applications Telvia ont bien \u00e9t\u00e9 t\u00e9l\u00e9charg\u00e9es et install\u00e9es sur votre mobile";
			case 19:
				return "L'installation des applications a \u00e9chou\u00e9. Elles seront install\u00e9es unitairement lors de la premi\u00e8re utilisation";
			default:
				return "";
		}
	}
	
	
	/**
	 * Gets the alert id.
	 *
	 * @return the alert id
	 */
	public final int getAlertId()
	{
		return alertId;
	}
	
	
	/**
	 * Binds the Yes/No buttons to this dialog.
	 *
	 * @param listener the listener
	 */
	public final void addYesNoCommands( CommandListener listener )
	{
		addCommand(Commands.yesCommand);
		addCommand(Commands.noCommand);
		attachListener(listener);
	}
	
	
	/**
	 * Adds the confirm commands.
	 *
	 * @param listener the listener
	 */
	public final void addConfirmCommands( CommandListener listener )
	{
		addCommand(Commands.emptyCommand);
		addCommand(Commands.backCommand);
		attachListener(listener);
	}
	
	
	/**
	 * Sets the command listener, if specified.
	 *
	 * @param listener the new command listener
	 */
	private void attachListener( CommandListener listener )
	{
		// A null listener leaves the current listener in place.
		if( listener != null )
			setCommandListener(listener);
	}
	
	
	/**
	 * Use a null {@link CommandListener}.
	 */
	public final void useNullListener()
	{
		// Drops all commands and replaces the listener with an EmptyCommandListener.
		clearCommands();
		setCommandListener(new EmptyCommandListener());
	}
	

	public void paint( Graphics g )
	{
		// The icon is drawn after super.paint so it sits over the alert. Nothing is drawn while
		// bounds is still null.
		super.paint(g);
		if( bounds != null && icon != null )
		{
			g.drawImage(icon, bounds.x, bounds.y + 14, Graphics.LEFT | Graphics.TOP);
		}
		if( startThread != null )
		{
			// The thread starts only once the dialog has been drawn. Clearing the field keeps
			// start() to one call, since starting a Thread twice throws
			// IllegalThreadStateException.
			startThread.start();
			startThread = null;
		}
	}

	
	/**
	 * Load icon.
	 *
	 * @param type the type
	 * @return the image
	 */
	private static Image loadIcon( AlertType type )
	{
		// An unknown or null type gives no icon, and paint then draws none.
		if( type == AlertType.ERROR )
		{
			if( icons[0] == null )
				icons[0] = AppUtils.loadImage("/error.png");
			return icons[0];
		}
		if( type == AlertType.WARNING )
		{
			if( icons[1] == null )
				icons[1] = AppUtils.loadImage("/warning.png");
			return icons[1];
		}
		if( type == AlertType.INFO )
		{
			if( icons[2] == null )
				icons[2] = AppUtils.loadImage("/info.png");
			return icons[2];
		}
		if( type == AlertType.CONFIRMATION )
		{
			if( icons[3] == null )
				icons[3] = AppUtils.loadImage("/question.png");
			return icons[3];
		}
		return null;
	}
	
	
	// Thread démarré au prochain affichage de l'écran
	public final void setStartThread( Thread t )
	{
		startThread = t;
	}


	/**
	 * @return the returnScreen
	 */
	public final Displayable getReturnScreen()
	{
		return returnScreen;
	}


	/**
	 * @param returnScreen the returnScreen to set
	 */
	public final void setReturnScreen( Displayable returnScreen )
	{
		this.returnScreen = returnScreen;
	}


	/**
	 * Create a new worker thread.
	 *
	 * @return the created thread, not yet started
	 */
	public final Thread createWorker()
	{
		// The reference is kept so stopWorker can interrupt it, and the caller must start the
		// thread.
		worker = new Thread(new ProgressAnimator(this));
		return worker;
	}
	
	
	/**
	 * Stop the worker thread.
	 */
	public final void stopWorker()
	{
		if( worker != null )
		{
			// interrupt only asks the thread to stop. Dropping the reference makes later calls do
			// nothing.
			worker.interrupt();
			worker = null;
		}
	}
	
}

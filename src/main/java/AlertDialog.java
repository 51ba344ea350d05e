/*
 * Builds the application's modal alerts: a numeric alert code picks a French message, and an
 * AlertType picks an icon that is loaded once and shared by every dialog. Callers then attach
 * either Yes/No or empty/Back commands with a listener, or remove all commands. Painting draws the
 * icon at the top-left of the main list area. On the first paint after setPendingThread, it also
 * starts that thread once. A spinner worker can be created and later interrupted, and the dialog
 * carries the screen to show next and a callback for its owner.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AlertDialog extends BaseAlert implements CommandListener {
	/**
	 * Set at construction; it selects the message and is handed back to listeners through
	 * getAlertCode.
	 */
	private int alertCode;
	private Image icon;
	/**
	 * One slot per alert type, filled lazily by iconFor in the order error, warning, info,
	 * confirmation.
	 */
	private static Image[] icons = new Image[4];
	/**
	 * paint starts this thread and then clears it, so each setPendingThread call leads to at most
	 * one start.
	 */
	private Thread pendingThread;
	private Displayable nextScreen;
	private Thread worker;
	private Runnable callback;

	/**
	 * Codes 0 to 29 map to fixed texts, and any other code falls through to an empty message.
	 */
	private static String getMessage(int alertCode) {
		switch (alertCode) {
		case 0:
			return "Autorisez-vous l'application à démarrer ?";
		case 1:
			return "L'application n'est pas installée sur votre mobile. Voulez-vous la télécharger et l'installer (gratuit) ?";
		case 2:
			return "L'application nécessite une mise à jour importante. Appuyez sur Oui pour télécharger et installer la nouvelle version (gratuit)";
		case 3:
			return "Etes-vous sûr de vouloir supprimer ce raccourci ?";
		case 4:
			return "Vous avez supprimé l'application de votre mobile. Voulez-vous également supprimer le raccourci ?";
		case 5:
			return "L'application a été installée avec succès. Voulez-vous la démarrer maintenant ?";
		case 6:
			return "Elément non supprimable";
		case 7:
			return "Elément non déplaçable";
		case 8:
			return "Mosaique non modifiable";
		case 9:
			return "La liste de vos Favoris est pleine. Vous devez supprimer un raccourci avant d'en ajouter un nouveau";
		case 10:
			return "Vous allez perdre vos modifications et revenir à la configuration initiale. Continuer ?";
		case 11:
			return "Merci de patienter pendant la mise à jour de la liste des applications de votre mobile...";
		case 12:
			return "Impossible d'installer l'application";
		case 13:
			return "Vos services ont été mis à jour";
		case 14:
			return "Veuillez patienter...";
		case 15:
			return "Installation en cours";
		case 16:
			return "Télécharger en un clic les applications Nordtel (gratuit) ?";
		case 17:
			return "Installation en cours";
		case 18:
			return "Les applications Nordtel ont bien été téléchargées et installées sur votre mobile";
		case 19:
			return "L'installation des applications a échoué. Elles seront installées unitairement lors de la première utilisation";
		case 20:
			return "Acceptez-vous les modifications effectuées sur nordtel.example ?";
		case 21:
			return "La personnalisation de vos Favoris a bien été prise en compte";
		case 22:
			return "Une erreur a empêché la personnalisation de vos Favoris";
		case 23:
			return "Vous êtes sur le point de télécharger et installer gratuitement une application. Continuer ?";
		case 24:
			return "L'application <name> est déjà présente sur ce mobile. Voulez-vous la mettre à jour (gratuit) ?";
		case 25:
			return "Mise à jour en cours";
		case 26:
			return "Vous disposez déjà de la dernière version de Mes Favoris.";
		case 27:
			return "Profitez des nouvelles fonctionnalités de l’application Mes Favoris.\n\n(Cette mise à jour est entièrement gratuite)";
		case 28:
			return "Envoi en cours. Veuillez patienter...";
		case 29:
			return "Une erreur a empêché l'envoi de vos Favoris";
		}
		return "";
	}

	private AlertDialog(String msg, int alertCode, AlertType type) {
		// Uses the shared default alert data; the ComponentData constructor lets a caller supply
		// its own instead.
		super(msg, App.defaultAlertData);
		this.alertCode = alertCode;
		this.icon = iconFor(type);
	}

	public AlertDialog(int alertCode, AlertType type) {
		this(getMessage(alertCode), alertCode, type);
	}

	/**
	 * For code 24 the callback must be an AppInstaller, because its app label replaces the <name>
	 * placeholder; a label "Agenda" gives "L'application Agenda est déjà présente sur ce
	 * mobile...".
	 */
	public AlertDialog(int alertCode, AlertType type, Runnable callback) {
		this(getMessage(alertCode), alertCode, type);
		String template = getMessage(alertCode);
		if (alertCode == 24) {
			// replace the <name> placeholder with the application label
			setAlertText(template.substring(0, template.lastIndexOf('<')) + ((AppInstaller) callback).app.getLabel()
					+ template.substring(template.lastIndexOf('>') + 1));
		}
		this.callback = callback;
	}

	public AlertDialog(int alertCode, AlertType type, ComponentData data) {
		super(getMessage(alertCode), data);
		this.alertCode = alertCode;
		this.icon = iconFor(type);
	}

	public final int getAlertCode() {
		return this.alertCode;
	}

	/**
	 * Adds Yes and No commands; a null listener leaves whatever listener is already set.
	 */
	public final void setPositiveListener(CommandListener listener) {
		addCommand(AppMenuController.getYesCommand());
		addCommand(AppMenuController.getNoCommand());
		applyListener(listener);
	}

	public final void setNegativeListener(CommandListener listener) {
		addCommand(AppMenuController.getEmptyCommand());
		addCommand(AppMenuController.getBackCommand());
		applyListener(listener);
	}

	private void applyListener(CommandListener listener) {
		if (listener != null) {
			setCommandListener(listener);
		}
	}

	/**
	 * Removes all commands and installs a NullCommandListener in place of any earlier listener.
	 */
	public final void useDefaultListener() {
		clearCommands();
		setCommandListener(new NullCommandListener());
	}

	/**
	 * Each image is loaded only on its first request. Any type other than the four handled returns
	 * null, and paint then draws no icon.
	 */
	private static Image iconFor(AlertType type) {
		if (type == AlertType.ERROR) {
			if (icons[0] == null) {
				icons[0] = Util.loadImage("/error.png");

			}
			return icons[0];
		} else if (type == AlertType.WARNING) {
			if (icons[1] == null) {
				icons[1] = Util.loadImage("/warning.png");

			}
			return icons[1];
		} else if (type == AlertType.INFO) {
			if (icons[2] == null) {
				icons[2] = Util.loadImage("/info.png");

			}
			return icons[2];
		} else if (type == AlertType.CONFIRMATION) {
			if (icons[3] == null) {
				icons[3] = Util.loadImage("/question.png");

			}
			return icons[3];
		}
		return null;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The icon needs both a laid-out main list, which gives its position, and a type that had
		// an image.
		if (this.mainList != null && this.icon != null) {
			g.drawImage(this.icon, this.mainList.x, this.mainList.y, Graphics.TOP | Graphics.LEFT);
		}
		// Clearing the field right after start keeps later repaints from starting the same Thread
		// again, which Thread.start would reject with an exception.
		if (pendingThread != null) {
			pendingThread.start();
			pendingThread = null;
		}
	}

	public final void setPendingThread(Thread t) {
		pendingThread = t;
	}

	public final Displayable getNextScreen() {
		return nextScreen;
	}

	public final void setNextScreen(Displayable nextScreen) {
		this.nextScreen = nextScreen;
	}

	/**
	 * The thread is stored but not started; the caller starts it, and stopWorker interrupts it
	 * through this field.
	 */
	public final Thread createWorker() {
		return worker = new Thread(new SpinnerTask(this));
	}

	public final void stopWorker() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	public final Runnable getCallback() {
		return callback;
	}
}

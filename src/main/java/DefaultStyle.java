import javax.microedition.lcdui.AlertType;

public final class DefaultStyle extends AlertDialog {

	public DefaultStyle(int alertCode, AlertType type) {
		super(alertCode, type);
	}
}

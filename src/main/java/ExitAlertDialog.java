/*
 * Alert dialog that passes its code and alert type unchanged to AlertDialog.
 */
import javax.microedition.lcdui.AlertType;

public final class ExitAlertDialog extends AlertDialog {

	public ExitAlertDialog(int alertCode, AlertType type) {
		super(alertCode, type);
	}
}

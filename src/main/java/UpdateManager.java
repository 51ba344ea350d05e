import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UpdateManager implements CommandListener {
    // -1: not checked, 0: check failed, 1: up-to-date, 2: update available
    private static int checkState = -1;

    // static, so we can display it when required
    private static String upgradeMessage = null;

    private AlertDialog updateAlert = null;

    private AlertDialog infoAlert = null;
    private ResultAlert checkScreen = null;
    private ResultAlert progressScreen = null;

    /**
     * Returns the checking screen while no check was made, else the update
     * alert or the info alert.
     * @return the screen to show
     */
    public final AlertDialog getScreen() {
        if (checkState < 0) {
            if (checkScreen == null) {
                checkScreen = new ResultAlert(JumpPage.display);
                checkScreen.useDefaultListener();
                checkScreen.setWorkTask(new UpdateRunnable(this));
                checkScreen.setCommandListener(new UpdateCheckListener(this));
            }

            // show the progress user screen
            return checkScreen;
        } else
            // we have finished with checkings
        {
            if (fetchUpgradeStatus()) {
                return getUpdateAlert();
            } else {
                return getInfoAlert();
            }
        }
    }

    public static String getUpgradeMessage() {
        return upgradeMessage;
    }

    /**
     * Returns the "update available" alert, created on first use.
     * @return the update alert.
     */
    private AlertDialog getUpdateAlert() {
        if (updateAlert == null) {
            // display a "update available" alert first
            updateAlert = new AlertDialog(27, AlertType.WARNING);

            // add standard commands to form
            updateAlert.addCommand(AppMenuController.getUpdateCommand());
            updateAlert.addCommand(AppMenuController.getCancelCommand());

            // set the listener
            updateAlert.setCommandListener(this);

            // set the return to last screen after a while
            updateAlert.setNextScreen(JumpPage.getAppModel()
                                              .getMainScreen());
        }

        return updateAlert;
    }

    /**
     * Returns the info alert, created on first use.
     * @return the info alert.
     */
    private AlertDialog getInfoAlert() {
        if (infoAlert == null) {
            infoAlert = new AlertDialog(26, AlertType.WARNING);

            // set the listener
            infoAlert.setNegativeListener(this);

            // set the return to last screen after a while
            infoAlert.setNextScreen(JumpPage.getAppModel()
                                            .getMainScreen());
        }

        return infoAlert;
    }

    /**
     * Returns the screen shown while the update runs, created on first use.
     * @return the update progress screen.
     */
    private AlertDialog getProgressScreen() {
        if (progressScreen == null) {
            progressScreen = new ResultAlert(JumpPage.display, AlertType.INFO,
                    App.errorAlertStyle);

            progressScreen.useDefaultListener();
        }

        return progressScreen;
    }

    // starts the update when chosen on the update alert, else returns to the store
    public final void commandAction(Command c, Displayable d) {
        if (((infoAlert == null) || (d != infoAlert)) &&
                ((updateAlert != null) && (d == updateAlert) &&
                (c == AppMenuController.getUpdateCommand()))) {
            JumpPage.setScreen(getProgressScreen());

            getProgressScreen().createWorker().start();

            Thread t = new Thread(new ImportTask());
            t.start();
        } else {
            JumpPage.setScreen(JumpPage.getAppModel()
                                       .getMainScreen());
        }
    }

    private static boolean fetchUpgradeStatus() {
        if (checkState < 0) {
            // suppose the best
            checkState = 0;

            HttpConnection conn = null;
            DataInputStream input = null;

            try {
                conn = JumpPage.openConnection(
                        "http://update-server.example/pocs/jp/front/isJumpPageVersionUpToDate.php",
                        Connector.READ);
                conn.setRequestMethod(HttpConnection.GET);

                if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                    input = conn.openDataInputStream();
                    String msg = input.readUTF();

                    // check if application is up-to-date
                    if (!msg.startsWith("ok")) {
                        // not up-to-date
                        // message is the value after '=' in the third '|' field
                        String[] tokens = TextUtils.split(msg, '|');
                        tokens = TextUtils.split(tokens[2], '=');
                        upgradeMessage = tokens[1];

                        // one upgrade pending message
                        checkState = 2;
                    } else // up-to-date
                    {
                        checkState = 1;
                    }
                }
            } catch (Exception e)
            {
            } finally {
                IoUtil.close(input);
                IoUtil.close(conn);
            }
        }

        // return false if up-to-date, or check didn't occur:
        if (checkState == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether an update is available; the check is made only once.
     */
    static boolean isUpdateRequired() {
        return fetchUpgradeStatus();
    }

    static AlertDialog updateAlertOf(UpdateManager manager) {
        return manager.getUpdateAlert();
    }

    static AlertDialog infoAlertOf(UpdateManager manager) {
        return manager.getInfoAlert();
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.HttpConnection;

public final class UpdateChecker extends Service implements CommandHandler {

    /**
     * Update prompt commands.
     */
    MenuCommand okButton,  laterButton;
    /**
     * -1 means never checked, 0 checking or failed, 1 up to date, 2 update available.
     */
    private int updateStatus = -1;
    private String updateUrl = null;
    PromptOwner listener = null;

    /**
     * Constructeur.
     * @param parent parent service
     */
    public UpdateChecker(Service parent) {
        super(parent);
        laterButton = new MenuCommand("Plus tard", 2, 1);
        okButton = new MenuCommand("OK", 4, 1);

        final Timer timer = new Timer();
        final TimerTask task = new UpdateCheckTask(this);
        // The first check runs on a Timer thread 3 seconds after construction; the timer is then
        // cancelled so that its thread ends after this single check.
        timer.schedule(new TimerTask() {
            public void run() {
                task.run();
                timer.cancel();
            }
        }, 3000);
    }

    /**
     * {@inheritDoc}
     */
    public final void commandAction(MenuCommand choice, View caster) {

        // Check if "update" button was selected	
        if (choice == okButton) {

            // Statistics code 82 records acceptance; 81 records a postponement.
            getConfigLoader().getRecorder().record((short) 82);

            // Open URL in browser
            Surface.openUrl(updateUrl);

        } else {

            if (choice == laterButton) {
                int postponeCount = Registry.getInstance().getSettings().getUpdatePostponeCount();
                Registry.getInstance().getSettings().setUpdatePostponeCount(postponeCount + 1);

                getConfigLoader().getRecorder().record((short) 81);
            }

            // Every choice other than OK is passed on to the listener as okButton, with the
            // listener as caster; a listener must be set.
            listener.commandAction(okButton, listener);
        }
    }

    /**
     * 
     * Checks the latest version.
     * @return checked state
     */
    final boolean checkForUpdate() {
        
        // May we access a check ?
        if ((updateStatus < 0) || (Registry.getInstance().getSettings().getUpdatePostponeCount() < 2)) {
            // A check runs the first time, and later only while fewer than 2 postponements are
            // recorded. Status 0 is set first, so any failure leaves a false result.
            updateStatus = 0;
            
            ServerConnection connection = null;
            DataInputStream pin = null;

            try {
                
                // Open an update check session to the update URL 
                connection = ServerConnection.open("/autoUpdate.php");
                connection.setRequestMethod(HttpConnection.GET);
                
                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    // Read the response data
                    final String readed;
                    pin = connection.openDataInputStream();

                    // The body is read as one length-prefixed UTF string.
                    readed = pin.readUTF();

                    if (readed.startsWith("ok")) {
                        // no update available
                        updateStatus = 1;
                    } else {
                        // the third part carries the url after '='
                        final String[] parts = TextUtil.split(readed, '|');
                        // Expects at least three '|' fields and takes the text after the first '='
                        // in the third: "a|b|u=xyz" gives "xyz". Fewer fields throw, and the
                        // exception leaves the status at 0.
                        updateUrl = parts[2].substring(parts[2].indexOf('=') + 1);
                        updateStatus = 2;
                    }
                }

            } catch (Exception e) {
                // just ignore it.
            } finally {
                // The stream is closed before the connection, and close errors are ignored.
                if (pin != null) {
                    try {
                        pin.close();
                    } catch (IOException ex) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        // Only status 2 reports an available update.
        return updateStatus == 2;
    }
}

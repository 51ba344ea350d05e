/*
 * Runs an install or update of one app: commandAction shows a loading dialog and starts loadTask
 * on a new thread, and handleResult then acts on the outcome using loadTask's flags. A first
 * result with download set shows a form offering install or update, which calls commandAction
 * again. A later result either launches the pending app and exits, or adds the app to the
 * favorites page and refreshes the editorial cache. loadTask must be assigned before either entry
 * point runs, and any failure ends with the store screen and an error alert.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class InstallController implements CommandListener {

    private FavoriteUpgradeForm pendingScreen;
    AppInstaller loadTask;
    boolean startFailed;

    public final void commandAction(Command cmd, Displayable d) {
        // Any command other than install or update, cancel included, returns to the store screen.
        if (cmd == AppMenuController.getCancelCommand() || (cmd != AppMenuController.getInstallCommand() && cmd != AppMenuController.getUpdateCommand())) {
            JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
        } else if (!startFailed) {
            AlertDialog loadingDialog = new AlertDialog(15, AlertType.INFO, App.loadingMessageStyle);
            loadingDialog.useDefaultListener();
            loadingDialog.createWorker().start();
            JumpPage.setScreen(loadingDialog);
            new Thread(loadTask).start();
        } else {
            showErrorAlert();
        }
    }

    /**
     * Synchronized so that two results never work through loadTask's flags at the same time; a
     * non-null result that is not an AppInstaller is ignored.
     */
    public final synchronized void handleResult(Runnable result) {
        if (result == null) {
            showErrorAlert();
        } else if (result instanceof AppInstaller) {
            // download marks the first phase; clearing it sends the next result to the install or
            // launch branches.
            if (loadTask.download) {
                loadTask.download = false;
                if (loadTask.downloaded) {
                    pendingScreen = new FavoriteUpgradeForm(this, App.favoritesTitleStyle);
                    pendingScreen.addCommand(AppMenuController.getCancelCommand());
                    // jadOk decides whether the form offers Update or Install.
                    if (loadTask.jadOk) {
                        pendingScreen.addCommand(AppMenuController.getUpdateCommand());
                    } else {
                        pendingScreen.addCommand(AppMenuController.getInstallCommand());
                    }
                    pendingScreen.setCommandListener(this);
                    JumpPage.setScreen(pendingScreen);
                } else {
                    showErrorAlert();
                }
            } else if (isFavorisInstaller()) {
                // A task still flagged waiting counts as failed, so the loading dialog's worker is
                // stopped before the error alert.
                if (loadTask.waiting) {
                    Displayable current = JumpPage.display.getCurrent();
                    if (current instanceof AlertDialog) {
                        ((AlertDialog) current).stopWorker();
                    }
                    showErrorAlert();
                } else if (startPendingApp()) {
                    // The app exits only after the pending app has been started without an
                    // exception.
                    JumpPage.exitApp(true);
                } else {
                    Displayable current = JumpPage.display.getCurrent();
                    if (current instanceof AlertDialog) {
                        ((AlertDialog) current).stopWorker();
                    }
                    showErrorAlert();
                }
            } else {
                Displayable d = JumpPage.display.getCurrent();
                if (d instanceof AlertDialog) {
                    ((AlertDialog) d).stopWorker();
                }
                // The dialog worker is stopped first, so it also stops when the install fails.
                if (loadTask.waiting || !installFavorites()) {
                    showErrorAlert();
                } else {
                    // The cache's second item is copied into both slots before updateState, and
                    // the host then refreshes the fetcher.
                    EditorialFetcher service = JumpPage.getAppModel().getEditorialFetcher();
                    BannerItem cached = service.cache.getSecond();
                    TimedCache cache = service.cache;
                    cache.first = cached;
                    cache.second = cached;
                    cache.updateState();
                    service.host.handleTask(service);
                    JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
                    AlertDialog alertScreen = new AlertDialog(13, AlertType.INFO);
                    alertScreen.setNegativeListener(this);
                    JumpPage.setScreen(alertScreen);
                }
            }
        }
    }

    /**
     * The store is set first so that the alert opens over it; this controller handles the alert's
     * negative action.
     */
    private void showErrorAlert() {
        JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
        AlertDialog alertScreen = new AlertDialog(12, AlertType.ERROR);
        alertScreen.setNegativeListener(this);
        JumpPage.setScreen(alertScreen);
    }

    /**
     * Returns false on any exception or if the model refuses the app.
     */
    private boolean installFavorites() {
        try {
            LinkItem item = loadTask.app;
            AppDescriptor descriptor = new AppDescriptor(item.getLabel(), item.vendor, item.url, item.jarUrl, null, true);
            Image icon = ApplicationHelper.getAppIcon(item.getLabel(), item.vendor);
            if (icon != null) {
                descriptor.setIcon2(icon);
                descriptor.setItemName(null);
            }
            // The app goes on page 1 at pageIndex * 8; for example, page index 2 gives slot 16.
            int pageIndex = JumpPage.getAppModel().getMainScreen().getBottomMenuList().getPageIndex();
            if (!JumpPage.getAppModel().addEntry(1, pageIndex * 8, descriptor)) {
                return false;
            }
            // Page 1 is saved and its group rebuilt, then a repaint is forced at once.
            JumpPage.getAppModel().getSlotTable().getStore(1).saveState();
            JumpPage.getAppModel().getMainScreen().rebuild(1, null);
            JumpPage.getAppModel().getMainScreen().repaint();
            JumpPage.getAppModel().getMainScreen().serviceRepaints();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only if startPendingApp returns for loadTask.app without throwing.
     */
    private boolean startPendingApp() {
        try {
            ApplicationHelper.startPendingApp(loadTask.app);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isFavorisInstaller() {
        // The match must be at index greater than 0, so a URL that begins with the marker returns
        // false.
        if (loadTask.app.url.indexOf("MesFavorisInstaller") > 0) {
            return true;
        }
        return false;
    }
}

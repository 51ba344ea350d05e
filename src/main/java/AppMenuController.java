/*
 * Routes commands from the main link screen, alert dialogs, the add page and tutorial pages,
 * turning each one into store edits, dialogs or background threads. Background tasks report back
 * through handleTask. handleTask is synchronized and waits on this object while a move, a tutorial
 * or a pending check is in progress, and the branches that end those states call notifyAll. Items
 * live in a Config of paged stores indexed by slot, and each displayed slot n is paired with a
 * store at n + 3: the add page lists from that store, and downloads and replacements update it
 * alongside slot n. The static jarsChanged flag records that stored lists changed, and
 * showRefreshAlert turns it into a single dialog with code 13.
 */
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * One instance serves as the listener for every displayable it is installed on, so commandAction
 * dispatches first on which displayable sent the command.
 */
public final class AppMenuController implements CommandListener {
	/**
	 * The main link screen, created by getMainScreen. commandAction compares the sending
	 * displayable against this reference by identity.
	 */
	private LinkScreen screen;
	/**
	 * The add page while it is open. handleCommand sets it, and it is cleared after OK with a
	 * selection or after Back. A non-null value means updateAddPage and DeferredStartTask refresh
	 * its list.
	 */
	private ServicesPage addPage;
	private BackJumpController settingsManager;
	private InstallController installController;
	private EditorialFetcher editorialFetcher;
	/**
	 * Commands are matched by identity in commandAction and handleCommand. Labels do not matter
	 * for dispatch, so screens must add these exact instances from the static getters.
	 */
	private static final Command ADD_COMMAND = new Command("Ajouter", Command.ITEM, 1);
	private static final Command MOVE_COMMAND = new Command("Déplacer", Command.ITEM, 1);
	private static final Command DELETE_COMMAND = new Command("Supprimer", Command.ITEM, 1);
	private static final Command OPEN_COMMAND = new Command("Ouvrir", Command.OK, 1);
	private static final Command REFRESH_COMMAND = new Command("Actualiser", Command.ITEM, 1);
	private static final Command ADVANCED_COMMAND = new Command("Avancé", Command.ITEM, 3);
	private static final Command HELP_COMMAND = new Command("Aide", Command.ITEM, 3);
	private static final Command RESET_COMMAND = new Command("Réinitialiser", Command.ITEM, 3);
	private static final Command ABOUT_COMMAND = new Command("A propos...", Command.ITEM, 3);
	private static final Command CONFIGURE_COMMAND = new Command("Configurer", Command.ITEM, 3);
	private static final Command UPDATE_COMMAND = new Command("Mettre à jour", Command.ITEM, 3);
	private static final Command INSTALL_COMMAND = new Command("Installer", Command.ITEM, 3);
	private static final Command BACK_COMMAND = new Command("Retour", Command.BACK, 1);
	private static final Command QUIT_COMMAND = new Command("Quitter", Command.EXIT, 1);
	private static final Command YES_COMMAND = new Command("Oui", Command.OK, 1);
	private static final Command NO_COMMAND = new Command("Non", Command.EXIT, 1);
	private static final Command OK_COMMAND = new Command("OK", Command.OK, 1);
	/**
	 * Has an empty label and is added to the About page next to Back.
	 */
	private static final Command EMPTY_COMMAND = new Command("", Command.OK, 1);
	private static final Command CANCEL_COMMAND = new Command("Annuler", Command.CANCEL, 1);
	/**
	 * Static flag set whenever persisted lists change. showRefreshAlert consumes it, and
	 * dismissing dialogs 13, 21 or 22 clears it.
	 */
	private static boolean jarsChanged;
	/**
	 * True from the first MOVE until the next MOVE, OK or Cancel. While it is set, openSelected
	 * ends the move and handleTask blocks.
	 */
	private boolean moving;
	/**
	 * Store taken when a move starts and swapped back in by replacePage if the move is cancelled.
	 * It is dropped when the move is confirmed.
	 */
	private PagedStore savedStore;
	/**
	 * Created through getSlotTable in the constructor. Most methods then read the field directly
	 * and rely on that.
	 */
	private Config slotTable;
	
	/**
	 * getSlotTable here creates the config before any other method touches slotTable. If registry
	 * updates apply, companion stores 3 and 4 are persisted and the flag is raised so the next
	 * showRefreshAlert reports it.
	 */
	public AppMenuController() {
		ItemRegistry.loadDeletedItems();
		if (ItemRegistry.applyUpdates(getSlotTable())) {
			slotTable.getStore(3).saveState();
			slotTable.getStore(4).saveState();
			jarsChanged = true;
		}
		getSettings();
	}
	
	/**
	 * The ExitAlertDialog test runs before the general AlertDialog test, so such a dialog exits
	 * the application before any alert code is examined.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == screen) {
			handleCommand(command);
			return;
		}
		if (displayable instanceof ExitAlertDialog) {
			JumpPage.exitApp(false);
			return;
		}
		if (displayable instanceof AlertDialog) {
			AlertDialog dialog = (AlertDialog) displayable;
			switch (dialog.getAlertCode()) {
				case 1 :
				case 23 :
				case 24 :
					if (command == AppMenuController.YES_COMMAND) {
						// For codes 1, 23 and 24, Yes shows a progress dialog (code 15), starts
						// its worker, and runs the task the dialog was built with on a new thread.
						// That task is an InstallAppTask for code 1 and the AppInstaller for codes
						// 23 and 24. No returns to the main screen.
						AlertDialog waitDialog = new AlertDialog(15, AlertType.INFO, App.progressText);
						waitDialog.useDefaultListener();
						waitDialog.createWorker().start();
						JumpPage.setScreen(waitDialog);
						new Thread(dialog.getCallback()).start();
					} else if (command == NO_COMMAND) {
						JumpPage.setScreen(screen);
					}
					break;
				case 2 :
				case 11 :
				case 14 :
				case 15 :
				case 17 :
				// These codes, and any code not listed, leave the dialog on screen.
				default :
					break;
				case 3 :
				case 4 :
					if (command == AppMenuController.YES_COMMAND) {
						// For codes 3 and 4, Yes removes the currently selected link from the
						// current group's store. The group is rebuilt and the removal counted only
						// when removeItem reports success. Any answer returns to the main screen.
						Item item = getMainScreen().getSelectedLink();
						int groupIndex = getMainScreen().getCurrentGroupIndex();
						PagedStore store = getSlotTable().getStore(groupIndex);
						if (store.removeItem(item)) {
							getMainScreen().rebuild(groupIndex, 
									null);
							UsageStats.itemRemoved(item);
						}
					}
					JumpPage.setScreen(getMainScreen());
					return;
				case 5 :
					// Code 5 carries a StartAppTask built with false. Yes shows the loading dialog
					// and runs that task.
					if (command == AppMenuController.YES_COMMAND) {
						JumpPage.setScreen(createInfoAlert());
						new Thread(dialog.getCallback()).start();
					} else if (command == NO_COMMAND) {
						JumpPage.setScreen(screen);
					}
					break;
				case 6 :
				case 7 :
				case 8 :
				case 9 :
				case 12 :
				case 29 :
					JumpPage.setScreen(screen);
					break;
				case 10 :
					if (command == AppMenuController.YES_COMMAND) {
						// The reset, the back-jump re-enable and the rebuild of every group (-1)
						// run under the lock, so handleTask cannot interleave with a half-reset
						// config.
						synchronized (this) {
							slotTable.reset();
							BackJumpController.enableBackJump();
							screen.rebuild(-1, null);
						}
						UsageStats.resetAll();
					}
					JumpPage.setScreen(screen);
					return;
				case 13 :
				case 21 :
				case 22 :
					// For codes 13, 21 and 22, clearing the flag stops the same change being
					// reported again. The screen recorded with setNextScreen is restored, and the
					// main screen is used when none was recorded.
					jarsChanged = false;
					Displayable nextScreen;
					if ((nextScreen = dialog.getNextScreen()) != null) 
						JumpPage.setScreen(nextScreen);
					else
						JumpPage.setScreen(getMainScreen());
					return;
				case 16 :
					if (command == YES_COMMAND) {
						// Yes hands the pending apps to a new thread and returns without resetting
						// PendingCheck or waking waiters.
						new Thread(new PendingAppsInstaller()).start();
						return;
					}
					// any other answer is handled like 18 and 19
				case 18 :
				case 19 :
					// Resetting the pending check under the lock and calling notifyAll releases
					// any handleTask blocked on PendingCheck.checking. reload then restarts the
					// background work.
					synchronized (this) {
						PendingCheck.reset();
						notifyAll();
					}
					reload();
					break;
				case 20 :
					if (command == AppMenuController.YES_COMMAND) {
						// Code 20 carries the PageDownloader's model as its task. Yes shows a
						// progress dialog (code 14) and runs that model on a new thread.
						AlertDialog waitDialog = new AlertDialog(14, AlertType.INFO, App.progressText);
						waitDialog.useDefaultListener();
						waitDialog.createWorker().start();
						JumpPage.setScreen(waitDialog);
						new Thread(dialog.getCallback()).start();
					} else if (command == NO_COMMAND) {
						JumpPage.setScreen(screen);
						return;
					}
					
			}
			return;
		}
		if (displayable == addPage) {
			// The selection and slot are read before the command test. OK with no selected item
			// does nothing and leaves the add page showing.
			Item item = addPage.getSelectedItem();
			int slot = addPage.getSlot();
			if (command == OK_COMMAND) {
				if (item != null) {
					Item newItem;
					synchronized (this) {
						PagedStore store = slotTable.getStore(slot);
						// The new item is placed before the owner item recorded when the page
						// opened, on the bottom menu's current page. The rebuild then selects the
						// inserted item.
						newItem = store.insertItemBefore(item, 
								getMainScreen().getBottomMenuList().getPageIndex(), 
								addPage.getOwnerItem());
						screen.rebuild(slot, newItem);
					}
					JumpPage.setScreen(getMainScreen());
					addPage = null;
					UsageStats.itemAdded(newItem);
				}
			} else if (command == REFRESH_COMMAND) {
				// Refresh empties the cached applet list and shows loading dialog 11 with a
				// DeferredStartTask thread attached. When that task reaches handleTask, the add
				// page receives the reloaded applets.
				if (AppletRegistry.applets != null)
					AppletRegistry.applets.removeAllElements();
				AlertDialog dialog = new AlertDialog(
						11, AlertType.INFO, App.loadingText);
				dialog.useDefaultListener();
				dialog.setPendingThread(
						new Thread(new DeferredStartTask()));
				JumpPage.setScreen(dialog);
			} else if (command == BACK_COMMAND) {
				JumpPage.setScreen(getMainScreen());
				addPage = null;
			}
			return;
		}
		// Quitting the tutorial clears TutorialPages.initialized, which one of handleTask's wait
		// conditions depends on, so waiters are woken here.
		if (displayable instanceof TutorialPage) 
			if (command == QUIT_COMMAND) {
				boolean shouldReload = false;
				synchronized (this) {
					TutorialPages.pages = null;
					TutorialPages.pageIndex = 0;
					TutorialPages.initialized = false;
					JumpPage.setScreen(getMainScreen());
					// After a signature mismatch with no pending check running, checkPendingItems
					// decides the next step. When it returns false, the check state is reset and a
					// reload is scheduled.
					if (JumpPage.isSignatureMismatch()
							&& !PendingCheck.active) {
						if (!PendingCheck.checkPendingItems()) {
							shouldReload = true;
							PendingCheck.reset();
							notifyAll();
						}
					} else
						notifyAll();
				}
				// reload runs after the synchronized block so its 250 ms sleep and thread starts
				// do not hold the monitor.
				if (shouldReload)
					reload();
			}
	}
	
	/**
	 * Selecting an item during a move confirms the move, and selecting the bottom menu's add item
	 * opens the add flow. Other items open according to their type.
	 */
	public final void openSelected() {
		Item selected = screen.getSelectedLink();
		if (moving)
			handleCommand(MOVE_COMMAND);
		else if (selected == getSlotTable().getBottomMenu().getAddItem())
			handleCommand(ADD_COMMAND);
		else {
			boolean shouldExit = false;
			if (selected instanceof LinkItem) {
				boolean opened = true;
				LinkItem linkItem = (LinkItem) selected;
				boolean isJadFile;
				// The URL is lower-cased and then trimmed before the suffix test, so " App.JAD "
				// counts as a descriptor and goes to installation. An empty URL is never treated
				// as a descriptor.
				if (!(isJadFile = (linkItem.url.equals("")) ? false :
					linkItem.url.toLowerCase().trim().endsWith(".jad")))
					opened = linkItem.openUrl();
				else {
					AppInstaller installer;
					InstallController controller = getInstallController();
					// The installer is recorded on the controller before any thread starts.
					// startFailed is set if starting the download thread throws, and the thread is
					// started only when installer.download is true.
					controller.loadTask = (installer = 
						new AppInstaller(linkItem));
					controller.startFailed = false;
					try {
						if (installer.download)
							new Thread(installer).start();
					} catch (Exception exception) {
						controller.startFailed = true;
					}
				}
				// When openUrl returns false, nothing is counted and the application stays open.
				if (!opened)
					return;
				// Opening a plain link exits the application unless back-jump is active.
				// Descriptor installs never exit here.
				shouldExit = !isJadFile && !BackJumpController.isBackJumpActive();
			} else if (selected instanceof CustomImageItem) {
				CustomImageItem imageItem;
				// A checked image item is handled in the background behind a loading dialog with a
				// timeout. An unchecked one goes to platformRequest, and a failure returns
				// silently with no stats recorded.
				if ((imageItem = (CustomImageItem) selected).checked) {
					AlertDialog dialog = createInfoAlert();
					dialog.enableTimeout();
					JumpPage.setScreen(dialog);
					new Thread(new NamedTask(imageItem.url)).start();
				} else {
					try {
						JumpPage.getInstance().platformRequest
							(imageItem.url);
					} catch (Exception exception) {
						return;
					}
					shouldExit = !BackJumpController.isBackJumpActive();
				}
			} else {
				// Items that are not links, image items or app descriptors are ignored, and no
				// usage is recorded for them.
				if (!(selected instanceof AppDescriptor))
					return;
				JumpPage.setScreen(createInfoAlert());
				// The app starts in the background behind the loading dialog, and the outcome
				// returns through handleTask's StartAppTask branch.
				new Thread(new StartAppTask(
						(AppDescriptor) selected, true)).start();
			}
			// The open is counted before a possible exit so the statistic is recorded in both
			// cases.
			UsageStats.itemOpened(selected);
			if (shouldExit)
				JumpPage.exitApp(false);
		}
	}
	/**
	 * Reads the selection and group index once, before any branch. Every branch below acts on that
	 * pair.
	 */
	private void handleCommand(Command command) {
		Item selectedItem = getMainScreen().getSelectedLink();
		int slot = screen.getCurrentGroupIndex();
		if (command == QUIT_COMMAND)
			JumpPage.exitApp(false);
		else {
			AlertDialog dialog;
			if (command == DELETE_COMMAND) {
				// Deleting a null or disabled item shows error 6. Its dismissal returns to the
				// main screen through the codes 6–9 branch of commandAction.
				if (selectedItem == null || !selectedItem.isEnabled()) {
					(dialog = new AlertDialog(6, AlertType.ERROR)).
					setNegativeListener(this);
					JumpPage.setScreen(dialog);
					return;
				}
				(dialog = new AlertDialog(3, AlertType.CONFIRMATION)).
				setPositiveListener(this);
				JumpPage.setScreen(dialog);
			} else if (command == MOVE_COMMAND || (command == OK_COMMAND
					|| command == CANCEL_COMMAND) && moving) {
				PagedStore store = slotTable.getStore(slot);
				if (!moving)
					if (selectedItem == null
							|| !selectedItem.isEnabled()) {
						(dialog = new AlertDialog(7, AlertType.ERROR)).
						setNegativeListener(this);
						JumpPage.setScreen(dialog);
						return;
					} else {
						// Starting a move shows the move menu and keeps the result of
						// createEmptyCopy as savedStore, which cancel swaps back in.
						moving = true;
						screen.showMoveMenu();
						savedStore = store.createEmptyCopy();
					}
				else
					synchronized (this) {
						// Ending the move happens under the lock, and notifyAll then wakes
						// handleTask if it was waiting on the moving flag.
						moving = false;
						if (command == CANCEL_COMMAND) {
							if (savedStore != null) {
								slotTable.replacePage(store, savedStore);
								screen.rebuild(slot, selectedItem);
							}
						} else {
							// Confirming drops the saved store, persists the new order and
							// restores the description and commands for the moved item.
							savedStore = null;
							slotTable.getStore(slot).saveState();
							UsageStats.itemMoved(selectedItem);
							screen.showDescription(selectedItem);
							screen.updateCommands(selectedItem);
							screen.addNavigationCommands();
						}
						notifyAll();
					}
			} else if (command == ADD_COMMAND) {
				// Adding applies only to slots 0 and 1. Slot 0 always yields error 8. Slot 1
				// yields error 9 when getItemCount is at least getCapacity; otherwise the add page
				// lists store 4 (slot + 3).
				if (slot != 0 && slot != 1)
					return;
				PagedStore store = getSlotTable().getStore(slot);
				int maxItems = store.getCapacity();
				int alertCode = -1;
				if (slot == 0 || store.getItemCount() >= maxItems) 
					if (slot == 0)
						alertCode = 8;
					else
						alertCode = 9;
				if (alertCode >= 0) {
					(dialog = new AlertDialog(alertCode, AlertType.ERROR)).
						setNegativeListener(this);
					JumpPage.setScreen(dialog);
				} else {
					addPage = new ServicesPage(
							slotTable.getStore(slot + 3).getAllItems(), slot, selectedItem);
					JumpPage.setScreen(addPage);
				}
			} else
				if (command == OPEN_COMMAND) {
					openSelected();
				} else  
					if (command == HELP_COMMAND) 
						JumpPage.setScreen(TutorialPages.initialize());
					else if (command == RESET_COMMAND) {
						(dialog = new AlertDialog(
								10, AlertType.WARNING)).
								setPositiveListener(this);
						JumpPage.setScreen(dialog);
					} else if (command == ABOUT_COMMAND) {
						AboutCommandListener aboutListener;
						// A new listener is created on each About command, and its page is built
						// when the listener's page field is null.
						if ((aboutListener = 
							new AboutCommandListener()).page == null) {
							aboutListener.page = new AboutPage(App.aboutText);
							aboutListener.page.addCommand(BACK_COMMAND);
							aboutListener.page.addCommand(
									EMPTY_COMMAND);
							aboutListener.page.
							setCommandListener(aboutListener);
						}
						JumpPage.setScreen(aboutListener.page);
					} else if (command == CONFIGURE_COMMAND) 
						JumpPage.setScreen(getSettings().getPage());
					else if (command == UPDATE_COMMAND)
						JumpPage.setScreen(
								new UpdateManager().getScreen());
		}
	}
	
	/**
	 * With no applets cached, a loading dialog with a deferred reload is shown. Otherwise an open
	 * add page gets the current applet list at index 1.
	 */
	public final void updateAddPage() {
		if (!AppletRegistry.hasApplets()) {
			AlertDialog dialog = 
				new AlertDialog(11, AlertType.INFO, App.loadingText);
			dialog.useDefaultListener();
			dialog.setPendingThread(new Thread(new DeferredStartTask()));
			JumpPage.setScreen(dialog);
		} else if (addPage != null)
			addPage.setItems(1, AppletRegistry.getApplets(slotTable));
	}
	
	/**
	 * Entry point for finished background tasks. A null task just returns to the main screen. wait
	 * releases the monitor so the move, tutorial and pending-check branches can run and call
	 * notifyAll, and the loop re-checks after any wake-up or interrupt.
	 */
	public final synchronized void handleTask(Runnable task) {
		if (task == null) {
			JumpPage.setScreen(screen);
			return;
		}
		AlertDialog dialog;
		while (moving || TutorialPages.initialized || PendingCheck.checking)
			try {
				wait();
			} catch (InterruptedException exception) {
				// Ignore
			}
		// After an editorial fetch, the current banner, if any, is counted as opened and group 2
		// is rebuilt.
		if (task instanceof EditorialFetcher) {
			BannerItem bannerItem;
			if ((bannerItem = slotTable.getEditorial().getCurrent()) != null) {
				UsageStats.itemOpened(bannerItem.id);
			}
			screen.rebuild(2, null);
		} else if (task instanceof StartAppTask) {
			StartAppTask startAppTask;
			AppDescriptor app = (startAppTask = 
				(StartAppTask) task).app;
			// For a successful start, source type 1 asks to install (code 1, carrying an
			// InstallAppTask) and type 2 goes to platformRequest. An enabled app of another type
			// raises warning 4, whose Yes removes the selected link. repaint and serviceRepaints
			// draw the main screen before the dialog replaces it.
			if (startAppTask.success) {
				int sourceType;
				if (((sourceType = app.getSourceType()) 
						== 1)) {
					JumpPage.setScreen(screen);
					screen.repaint();
					screen.serviceRepaints();
					(dialog = new AlertDialog(
							1, AlertType.CONFIRMATION, 
							new InstallAppTask(app))).
					setPositiveListener(this);
					JumpPage.setScreen(dialog);
				} else if (sourceType == 2) {
					try {
						JumpPage.getInstance().platformRequest(
								app.url);
						JumpPage.setScreen(screen);
					} catch (Exception exception1) {
						// If platformRequest throws, the method returns before showRefreshAlert.
						return;
					}
					if (!BackJumpController.isBackJumpActive())
						JumpPage.exitApp(false);
				} else if (app != null && app.isEnabled()) {
					JumpPage.setScreen(screen);
					screen.repaint();
					screen.serviceRepaints();
					(dialog = new AlertDialog(
							4, AlertType.WARNING)).
					setPositiveListener(this);
					JumpPage.setScreen(dialog);
				} else
					JumpPage.setScreen(screen);
			} else
				JumpPage.setScreen(screen);
		} else if (task instanceof ImportTask) {
			ImportTask importTask;
			if ((importTask = (ImportTask) task).failed) {
				(dialog = new AlertDialog(
						12, AlertType.ERROR)).setNegativeListener(this);
				JumpPage.setScreen(dialog);
			} else 
				JumpPage.setScreen(getMainScreen());
		} else if (task instanceof AppInstaller) {
			AppInstaller installer;
			// On the first callback download is true. It is cleared so the installer's next report
			// takes the other branch, and confirmation 24 is used when jadOk holds, 23 otherwise.
			if ((installer = (AppInstaller) task).download) {
				installer.download = false;
				JumpPage.setScreen(screen);
				
				screen.repaint();
				screen.serviceRepaints();
				if (!installer.jadOk)
					dialog = new AlertDialog(23, 
							AlertType.CONFIRMATION, installer);
				else
					dialog = new AlertDialog(24, 
							AlertType.CONFIRMATION, installer);
				dialog.setPositiveListener(this);
				JumpPage.setScreen(dialog);
			} else if (!installer.waiting) {
				JumpPage.setScreen(screen);
				LinkItem linkItem;
				AppDescriptor appDescriptor = 
					new AppDescriptor((linkItem = 
						installer.app).getLabel(), linkItem.vendor, linkItem.url, 
						linkItem.jarUrl, 
						null, true);
				Image icon;
				if ((icon = ApplicationHelper.getAppIcon(
						linkItem.getLabel(), linkItem.vendor)) != null) {
					appDescriptor.setIcon2(icon);
					appDescriptor.setItemName(null);
				}
				if (addEntry(1, getMainScreen().getBottomMenuList().getPageIndex() << 3, appDescriptor)) {
					slotTable.getStore(1).saveState();
					screen.rebuild(1, null);
					jarsChanged = true;
					screen.repaint();
					screen.serviceRepaints();
				} else {
					(dialog = new AlertDialog(
							12, AlertType.ERROR)).setNegativeListener(this);
					JumpPage.setScreen(dialog);
				}
			} else {
				(dialog = new AlertDialog(
						12, AlertType.ERROR)).setNegativeListener(this);
				JumpPage.setScreen(dialog);
			}
		} else if (task instanceof InstallAppTask) {
			InstallAppTask installAppTask;
			// A successful install offers to start the app with confirmation 5. A failure shows
			// error 12.
			if (!(installAppTask = (InstallAppTask) task).isFailed()) {
				JumpPage.setScreen(screen);
				screen.repaint();
				screen.serviceRepaints();
				(dialog = new AlertDialog(
						5, AlertType.CONFIRMATION, 
						new StartAppTask(installAppTask.descriptor, false))).
						setPositiveListener(this);
				JumpPage.setScreen(dialog);
			} else {
				(dialog = new AlertDialog(
						12, AlertType.ERROR)).setNegativeListener(this);
				JumpPage.setScreen(dialog);
			}
		} else if (task instanceof DeferredStartTask) {
			// Completes the refresh started from the add page or updateAddPage by loading applets
			// into the page if it is still open.
			if (addPage != null) {
				addPage.setItems(1, AppletRegistry.getApplets(slotTable));
				JumpPage.setScreen(addPage);
			}
		} else if (task instanceof ItemDownloader) {
			ItemDownloader adder;
			// The item goes first into the companion store (position + 3) and then into the
			// displayed store. Each store is persisted separately, and only the displayed group is
			// rebuilt.
			if (addEntry(
					(adder = (ItemDownloader) 
									task).position + 3, 
							adder.priority, 
							adder.item)) {
				slotTable.getStore(adder.position + 3).saveState();
				jarsChanged = true;
			}
			if (addEntry(adder.position, 
					adder.priority, 
					adder.item)) {
				slotTable.getStore(adder.position).saveState();
				screen.rebuild(adder.position, null); 
				jarsChanged = true;
			}
		} else if (task instanceof ContentLoader) {
			ContentLoader contentLoader;
			// contentType -1 replaces matches in stores 0, 3, 1 and 4. Any other value targets
			// that store and the store at value + 3. The flag is assigned rather than OR-ed, so a
			// loader that matches nothing clears a flag not yet shown.
			byte contentType = (contentLoader = 
				(ContentLoader) task).contentType;
			Item item = contentLoader.source;
			FavoriteItem content = contentLoader.content;
			boolean changed = false;
			if (contentType == -1) {
				if (replaceMatching(0, item, content)) {
					slotTable.getStore(0).saveState();
					getMainScreen().rebuild(0, null);
					changed = true;
				}
				if (replaceMatching(3, item, content)) {
					slotTable.getStore(3).saveState();
					changed = true;
				}
				if (replaceMatching(1, item, content)) {
					slotTable.getStore(1).saveState();
					getMainScreen().rebuild(1, null);
					changed = true;
				}
				if (replaceMatching(4, item, content)) {
					slotTable.getStore(4).saveState();
					changed = true;
				}
			} else {
				if (replaceMatching(contentType, item, content)) {
					slotTable.getStore(contentType).saveState();
					getMainScreen().rebuild(contentType, null);
					changed = true;
				}
				if (replaceMatching(contentType + 3, item, content)) {
					slotTable.getStore(contentType + 3).saveState();
					changed = true;
				}
			}
			jarsChanged = changed;
		} else if (task instanceof OpenItemTask) {
			// Re-applies registry updates as the constructor does, persisting stores 3 and 4 and
			// rebuilding every group when anything changed.
			if (ItemRegistry.applyUpdates(slotTable)) {
				slotTable.getStore(3).saveState();
				slotTable.getStore(4).saveState();
				screen.rebuild(-1, null);
				jarsChanged = true;
			}
		} else if (task instanceof ItemListUpdater) {
			if (((ItemListUpdater) task).succeeded) {
				// On success the bottom menu is replaced by a new one named after page 1 and
				// persisted, and info 21 leads back to the main screen. On failure error 22 does
				// the same.
				slotTable.replacePage(slotTable.getBottomMenu(), 
						new BottomMenu(
								Config.getPageName(1), 
								((ItemListUpdater) task).items));
				slotTable.getStore(1).saveState();
				screen.rebuild(1, null);
				(dialog = new AlertDialog(
						21, AlertType.INFO)).setNegativeListener(this);
				dialog.setNextScreen(getMainScreen());
				JumpPage.setScreen(dialog);
			} else {
				JumpPage.setScreen(screen);
				(dialog = new AlertDialog(
						22, AlertType.ERROR)).setNegativeListener(this);
				dialog.setNextScreen(screen);
				JumpPage.setScreen(dialog);
			}
		} else if (task instanceof PageDownloader) {
			(dialog = new AlertDialog(20, 
					AlertType.CONFIRMATION, 
					((PageDownloader) task).model)).
					setPositiveListener(this);
			JumpPage.setScreen(dialog);
		}
		// Reached by every task type except the early returns, so any change flagged above is
		// reported once.
		showRefreshAlert();
	}

	/**
	 * Creates the config on first call and returns the same instance afterwards.
	 */
	public final Config getSlotTable() {
		if (slotTable == null)
			slotTable = new Config();
		return slotTable;
	}
	/**
	 * Starts one ItemDownloader per URL stored under "AddItem", then removes the key. Any
	 * exception, including a missing or non-Vector value, skips the rest and leaves the key
	 * stored.
	 */
	private static void processAddItems() {
		Settings settings = new Settings();
		Vector itemsToAdd = new Vector();
		try {
			itemsToAdd = (Vector) settings.get("AddItem");
			for (int i = 0; i < itemsToAdd.size(); i++) {
				String url = (String) itemsToAdd.elementAt(i);
				new Thread(new ItemDownloader(url)).start();
			}
			settings.remove("AddItem");
		} catch (Exception e) {
			// Ignore
		}
	}
	/**
	 * Same pattern as processAddItems for "ReplaceItem", starting one ContentLoader per URL.
	 */
	private static void processReplaceItems() {
		Settings settings = new Settings();
		Vector itemsToReplace = new Vector();
		try {
			itemsToReplace = (Vector) settings.get(
					"ReplaceItem");
			for (int i = 0; i < itemsToReplace.size(); i++) {
				String url = (String) itemsToReplace.elementAt(i);
				new Thread(new ContentLoader(url)).start();
			}
			settings.remove("ReplaceItem");
		} catch (Exception e) {
			// Ignore
		}
	}

	public final boolean isMoving() {
		return moving;
	}
	/**
	 * Replaces the selected item with the given one on the bottom menu's current page of the
	 * current group. The group is rebuilt only when the store reports a replacement.
	 */
	public final synchronized boolean storeEntry(Item item) {
		Item currentItem = getMainScreen().getSelectedLink();
		int currentSlot = screen.getCurrentGroupIndex();
		PagedStore store = slotTable.getStore(currentSlot);
		if (store.replaceItemIn(
				screen.getBottomMenuList().getPageIndex(), currentItem, item)) {
			screen.rebuild(currentSlot, currentItem);
			return true;
		}
		return false;
	}

	/**
	 * A null item or an unknown slot returns false. When the store is full, the last enabled item
	 * (scanning from the end) is removed, or the last item if none is enabled. Example: capacity
	 * 8, items 0–7 where only 6 is enabled → item 6 is removed and the count becomes 7.
	 */
	public final boolean addEntry(int slot, int rowIndex, Item item) {
		if (item == null)
			return false;
		PagedStore store;
		if ((store = slotTable.getStore(slot)) == null)
			return false;
		if (store.getItemCount() >= store.getCapacity()) {
			int i = store.getItemCount() - 1;
			for (; i >= 0; i--) {
				Item existingItem;
				if ((existingItem = (Item) 
						store.getItem(i)).isEnabled()) {
					store.removeItem(existingItem);
					break;
				}
			}
			if (i < 0) {
				int last = store.getItemCount() - 1;
				store.removeItem(
				 (Item) (store.getItem(last)));
			}
		}
		// A row at or past the count appends. A disabled item at the row is overwritten in place.
		// Otherwise the item is appended and the result is whatever replaceItemIn reports for the
		// last page with the new item and the previous occupant.
		if (rowIndex >= store.getItemCount()) {
			store.addItem(item);
			return true;
		}
		Item existingItem;
		if (!(existingItem = (Item) store.getItem(
				rowIndex)).isEnabled()) {
			store.replaceItem(item, rowIndex);
			return true;
		}
		store.addItem(item);
		return store.replaceItemIn(store.getPageCount() - 1, 
				item, existingItem);
	}
	/**
	 * Returns false for a null target, a null replacement or a missing store. Otherwise every
	 * match on every page is swapped in place for a separate copy of the replacement. Nothing is
	 * persisted here; callers save the store.
	 */
	private boolean replaceMatching(int slot, Item target, Item replacement) {
		PagedStore store;
		if (replacement == null || target == null || (store = 
				slotTable.getStore(slot))
				== null)
			return false;
		int i = 0;
		boolean changed = false;
		for (; i < store.getPageCount(); i++) {
			ItemPage list = store.getPage(i);
			for (int j = 0; j < list.size; j++) {
				Item item;
				if ((item = (Item) list.get(j)) != null)
					if (Util.matchesItem(target, item)) {
						list.remove(j);
						list.insert(j, replacement.copy());
						changed = true;
					}
			}
		}
		return changed;
	}

	/**
	 * Skips creating a dialog when the current screen is already a code 13 dialog, but clears the
	 * flag either way. The current screen is stored as the next screen so dismissal returns there.
	 */
	private void showRefreshAlert() {
		if (jarsChanged) {
			Displayable current;
			if (!((current = JumpPage.display.getCurrent()) instanceof AlertDialog) 
					|| ((AlertDialog) current).getAlertCode() != 13) {
				AlertDialog dialog = new AlertDialog(
						13, AlertType.INFO);
				dialog.setNegativeListener(this);
				dialog.setNextScreen(current);
				JumpPage.setScreen(dialog);
			}
			jarsChanged = false;
		}
	}
	/**
	 * Loading dialog with code 14 and the dialog's default listener, used while tasks run in the
	 * background.
	 */
	private static AlertDialog createInfoAlert() {
		AlertDialog dialog = new AlertDialog(
				14, AlertType.INFO, App.loadingText);
		dialog.useDefaultListener();
		return dialog;
	}

	/**
	 * Shows the main screen and pauses 250 ms before starting stats, the editorial fetch, the
	 * queued adds and replacements and the deferred applet reload. Any failure to start that last
	 * thread is swallowed.
	 */
	public final void reload() {
		JumpPage.setScreen(getMainScreen());
		Util.sleep(250L);
		UsageStats.start();
		new Thread(getEditorialFetcher()).start();
		processAddItems();
		processReplaceItems();
		showRefreshAlert();
		try {
			new Thread(new DeferredStartTask()).start();
		} catch (Exception e) {
			//Ignore
		}
	}
	/**
	 * Created on first use. The constructor calls it, so the controller exists from construction
	 * onward.
	 */
	private BackJumpController getSettings() {
		if (settingsManager == null)
			settingsManager = new BackJumpController();
		return settingsManager;
	}

	/**
	 * Created on first use. openSelected records each descriptor installer on it.
	 */
	public final InstallController getInstallController() {
		if (installController == null)
			installController = new InstallController();
		return installController;
	}

	/**
	 * Created on first use with this controller as owner.
	 */
	public final LinkScreen getMainScreen() {
		if (screen == null)
			screen = new LinkScreen(this, App.mainTitle);
		return screen;
	}

	/**
	 * Static accessors for the shared command instances that screens add, so that identity checks
	 * in dispatch match.
	 */
	public static Command getAboutCommand() {
		return ABOUT_COMMAND;
	}

	public static Command getAddCommand() {
		return ADD_COMMAND;
	}

	public static Command getBackCommand() {
		return BACK_COMMAND;
	}

	public static Command getCancelCommand() {
		return CANCEL_COMMAND;
	}

	public static Command getConfigureCommand() {
		return CONFIGURE_COMMAND;
	}

	public static Command getUpdateCommand() {
		return UPDATE_COMMAND;
	}
	
	public static Command getAdvancedCommand() {
		return ADVANCED_COMMAND;
	}

	public static Command getMoveCommand() {
		return MOVE_COMMAND;
	}

	public static Command getNoCommand() {
		return NO_COMMAND;
	}

	public static Command getOkCommand() {
		return OK_COMMAND;
	}

	public static Command getEmptyCommand() {
		return EMPTY_COMMAND;
	}

	public static Command getOpenCommand() {
		return OPEN_COMMAND;
	}

	public static Command getInstallCommand() {
		return INSTALL_COMMAND;
	}

	public static Command getQuitCommand() {
		return QUIT_COMMAND;
	}

	public static Command getRefreshCommand() {
		return REFRESH_COMMAND;
	}

	public static Command getDeleteCommand() {
		return DELETE_COMMAND;
	}

	public static Command getResetCommand() {
		return RESET_COMMAND;
	}

	public static Command getHelpCommand() {
		return HELP_COMMAND;
	}

	public static Command getYesCommand() {
		return YES_COMMAND;
	}
	/**
	 * Created once with the config's editorial, so every reload starts a new thread on the same
	 * fetcher.
	 */
	public final EditorialFetcher getEditorialFetcher() {
		if (editorialFetcher == null)
			editorialFetcher = new EditorialFetcher(this, 
					getSlotTable().getEditorial());
		return editorialFetcher;
	}
}

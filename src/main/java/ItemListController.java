/*
 * Drives a service list screen: the constructor loads the stored lists, fills in defaults and
 * builds the main screen, and commandAction routes each command by the displayable that raised it.
 * That can be the main screen, a numbered dialog alert, the category edit form, the about page or
 * the tutorial page. Background tasks report back through handleTask, which waits on this object
 * until no move, tutorial or checker is active, then applies the result to the list model, saves
 * the lists it touched and rebuilds screen groups. Lists 0 and 1 have companion lists at index +
 * 3, and the loader paths update both. The static alertPending flag is raised whenever stored
 * lists change and is consumed by showPendingAlert.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ItemListController implements CommandListener {
	/**
	 * Holds the lists by index; this code reads indices 0 to 4 through getList, with 3 and 4
	 * paired to 0 and 1.
	 */
	private ItemLists listModel = new ItemLists();
	/**
	 * Assigned only at the end of the constructor; every dialog path that finishes returns the
	 * display to it.
	 */
	static ServiceListScreen mainScreen;
	/**
	 * Non-null only while the add form is open: set by the add command, cleared by OK with a
	 * focused item or by Back.
	 */
	private CategoryList editForm;

	/**
	 * Commands are compared by identity in commandAction and handleCommand, so screens must carry
	 * these exact instances.
	 */
	static final Command addCommand = new Command("Ajouter",
			Command.ITEM, 1);
	static final Command moveCommand = new Command("Déplacer",
			Command.ITEM, 1);
	static final Command deleteCommand = new Command("Supprimer",
			Command.ITEM, 1);
	static final Command openCommand = new Command("Ouvrir",
			Command.OK, 1);
	static final Command refreshCommand = new Command("Actualiser",
			Command.ITEM, 1);
	static final Command advancedCommand = new Command("Avancé",
			Command.ITEM, 3);
	static final Command helpCommand = new Command("Aide",
			Command.ITEM, 3);
	static final Command resetCommand = new Command("Réinitialiser",
			Command.ITEM, 3);
	static final Command aboutCommand = new Command("A propos...",
			Command.ITEM, 3);
	static final Command configureCommand = new Command("Configurer",
			Command.ITEM, 3);
	static final Command backCommand = new Command("Retour",
			Command.BACK, 1);
	static final Command quitCommand = new Command("Quitter",
			Command.EXIT, 1);
	static final Command yesCommand = new Command("Oui",
			Command.OK, 1);
	static final Command noCommand = new Command("Non",
			Command.EXIT, 1);
	static final Command okCommand = new Command("OK",
			Command.OK, 1);
	static final Command emptyCommand = new Command("",
			Command.OK, 1);
	static final Command cancelCommand = new Command("Annuler",
			Command.CANCEL, 1);
	/**
	 * Raised when stored lists change, shown and cleared by showPendingAlert, and also cleared
	 * when alert 13 is answered.
	 */
	private static boolean alertPending;
	/**
	 * True from the start of a move until OK or Cancel ends it; handleTask blocks while it is set.
	 */
	private boolean moving;
	/**
	 * Copy of the group's list taken when a move starts, put back if the move is cancelled.
	 */
	private static Vector savedItems;

	/**
	 * Lists 0, 1 and 2 are loaded before the defaults are filled into the top and bottom lists.
	 */
	ItemListController() {
		listModel.loadList(0);
		listModel.loadList(1);
		listModel.loadList(2);
		listModel.populateDefaults(listModel.topItems);
		listModel.populateDefaults(listModel.bottomItems);

		EditorialBanners banners = listModel.editorial;
		if (banners.primary == null)
			banners.primary = new BannerItem();
		if (banners.fallback == null)
			banners.fallback = new BannerItem();
		listModel.clearDefaults();

		// A change reported by flushPending saves companion lists 3 and 4; the alert is only
		// flagged here and shown later by showPendingAlert.
		ItemRegistry.loadDeletedItems();
		if (ItemRegistry.flushPending(listModel)) {
			listModel.saveList(3);
			listModel.saveList(4);
			alertPending = true;
		}
		mainScreen = new ServiceListScreen(this, Resources.servicesTitle);
	}

	public final void commandAction(Command c, Displayable s) {
		if (s == mainScreen) {
			handleCommand(c);
			return;
		} else if (s instanceof DefaultAlert) {
			JumpPage.exit(false);
			return;
		} else if (s instanceof DialogAlert) {
			DialogAlert da = (DialogAlert) s;
			int id = da.getAlertId();
			switch (id) {
			// Alert 1 is built in handleTask with an InstallThread callback; Yes shows a loading
			// alert with its own worker and runs the callback on a new thread.
			case 1:
				if (c == yesCommand) {
					DialogAlert wa = new DialogAlert(15,
							AlertType.INFO, Resources.loadingMessage);
					wa.useNullListener();
					Thread t = wa.createWorker();
					t.start();
					Resources.show(JumpPage.display,
							wa);
					t = new Thread(da.callback);
					t.start();
					return;
				}
				if (c == noCommand)
					Resources.show(JumpPage.display,
							mainScreen);
				return;
			// Yes removes the selected item from its group's list if it is still there and
			// rebuilds that group; any answer returns to the main screen.
			case 3:
			case 4:
				if (c == yesCommand) {
					ItemWithImage si = mainScreen
							.getSelectedItem();
					int selidx = mainScreen
							.getSelectedGroup();
					Vector v = listModel
							.getList(selidx);
					if (v.indexOf(si) != -1) {
						v.removeElement(si);
						mainScreen.rebuildItems(
								selidx, null);
						StatsLog.recordMove(si);
					}
				}
				Resources.show(JumpPage.display,
						mainScreen);
				return;
			// Alert 5 carries a LaunchAppTask callback; Yes shows a wait alert and runs it, No
			// returns, and other commands leave the dialog up.
			case 5:
				if (c == yesCommand) {
					Resources
							.show(
									JumpPage.display,
									createWaitAlert());
					Thread t = new Thread(da.callback);
					t.start();
				}
				if (c == noCommand)
					Resources.show(JumpPage.display,
							mainScreen);
				return;
			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
				Resources.show(JumpPage.display,
						mainScreen);
				return;
			// Reset swaps the default lists in and clears the default fields, so the live lists
			// are not also held as defaults.
			case 10:
				if (c == yesCommand) {
					synchronized (this) {
						listModel.ensureDefaults();
						listModel.topItems = listModel.defaultTopItems;
						listModel.defaultTopItems = null;

						listModel.bottomItems = listModel.defaultBottomItems;
						listModel.defaultBottomItems = null;
						mainScreen.rebuildItems(
								(-1), null);
					}
					StatsLog.recordReset();
				}
				Resources.show(JumpPage.display,
						mainScreen);
				return;
			// Alerts 11 and 14 are wait alerts set to a null listener; these ids and unknown ones
			// ignore the command.
			case 2:
			case 11:
			case 14:
			default:
				return;
			// Returns to the screen recorded by showPendingAlert, or to the main screen when none
			// was recorded.
			case 13:
				alertPending = false;
				Displayable caller = da
						.getReturnScreen();
				if (caller != null)
					Resources.show(JumpPage.display,
							caller);
				else
					Resources.show(JumpPage.display,
							mainScreen);
				return;
			case 16:
				if (c == yesCommand) {
					Thread t = new Thread(
							new InstallAllTask());
					t.start();
					return;
				}
				// any other answer falls through to the reset below
			case 18:
			// Resetting the checker and calling notifyAll under the lock lets a handleTask call
			// blocked on ItemChecker.checking proceed before reload starts new tasks.
			case 19:
				synchronized (this) {
					ItemChecker.reset();
					this.notifyAll();
				}
				reload();
				return;
			}
		} else if (s == editForm) {
			ItemWithImage item = editForm
					.getFocusedItem();
			int selidx = editForm
					.getCategoryIndex();
			// OK with no focused item does nothing and the form stays up. A list that already
			// contains the item gets a duplicate, so it never holds the same object twice. The
			// item is appended, then moveItem places it relative to the form's selected item, and
			// a returned vector replaces the list before it is saved.
			if (c == okCommand) {
				if (item != null) {
					synchronized (this) {
						Vector v1 = listModel
								.getList(selidx);
						if (v1.contains(item))
							item = item
									.duplicate();
						v1.addElement(item);

						Vector v2 = ItemLists
								.moveItem(v1,
										item,
										editForm
												.getSelectedItem());
						if (v2 != null)
							listModel
									.replaceList(
											v1,
											v2);
						listModel
								.saveList(selidx);
						mainScreen.rebuildItems(
								selidx, item);
					}
					Resources.show(JumpPage.display,
							mainScreen);
					editForm = null;
					StatsLog.recordDelete(item);
				}
				return;
			}
			// Empties the applet cache and shows a wait alert whose start thread runs WaitTask;
			// handleTask then refills and reshows the form.
			if (c == refreshCommand) {
				if (AppletRegistry.cachedApplets != null)
					AppletRegistry.cachedApplets
							.removeAllElements();
				DialogAlert wa = new DialogAlert(11,
						AlertType.INFO, Resources.waitMessage);
				wa.useNullListener();
				wa.setStartThread(new Thread(new WaitTask()));
				Resources.show(JumpPage.display,
						wa);
				return;
			}
			if (c == backCommand) {
				Resources.show(JumpPage.display,
						mainScreen);
				editForm = null;
				return;
			}
		} else if (s instanceof AboutPage) {
			// The blank command and Back both close the about page.
			if (c == backCommand || c == emptyCommand)
				Resources.show(JumpPage.display,
						mainScreen);
			return;
		} else if (s instanceof TutorialPage) {
			if (c == quitCommand) {
				// Clearing BpCache.initialized is what lets a waiting handleTask go on, so
				// notifyAll follows it on every branch except a pending checker item.
				boolean close = false;
				synchronized (this) {
					BpCache.items = null;
					BpCache.nextIndex = 0;
					BpCache.initialized = false;
					Resources.show(JumpPage.display,
							mainScreen);
					if (JumpPage
							.isSignatureInvalid() && !ItemChecker.notified) {
						if (!ItemChecker
								.checkPendingItems()) {
							close = true;
							ItemChecker
									.reset();

							this.notifyAll();
						}
					} else
						this.notifyAll();
				}
				// reload runs outside the lock, because it starts threads whose tasks later
				// enter handleTask.
				if (close)
					reload();
			}
			return;
		}
	}

	/**
	 * Acts on the selected item by its type; launch paths that reach the end are recorded in the
	 * stats log, and some exit the application.
	 */
	public final void openSelected() {
		AppDescriptor app = null;
		boolean close = false;
		ItemWithImage item = mainScreen.getSelectedItem();
		// While moving, handleCommand takes its commit branch for moveCommand, so selecting an
		// item confirms the move.
		if (moving) {
			handleCommand(moveCommand);
			return;
		} else if (item == mainScreen.addServicesItem) {
			handleCommand(addCommand);
			return;
		} else if (item instanceof IconEntry) {
			IconEntry se = (IconEntry) item;
			// The subtitle is used as the URL; an invalid URL or a failed platformRequest returns
			// before anything is recorded.
			String url = se.subtitle;
			if (!Strings.isValid(url))
				return;
			try {
				JumpPage.instance.platformRequest(url);
			} catch (Exception e) {
				return;
			}
			// Exits only when the stored backJPActive value is the Integer 0; a missing or
			// mistyped value throws and leaves close false.
			try {
				close = ((Integer) Storage.read("backJPActive"))
						.intValue() == 0;
			} catch (Exception e) {
			}
		} else if (item instanceof BasicAppDescriptor) {
			// Tested before AppDescriptor, so a BasicAppDescriptor that is also an AppDescriptor
			// takes this branch.
			BasicAppDescriptor bapp = (BasicAppDescriptor) item;
			if (bapp.hidden) {
				// Hidden entries run PathTask behind a 500 ms wait alert and always exit
				// afterwards.
				DialogAlert wa = createWaitAlert();
				wa.setTimeout(500);
				Resources.show(JumpPage.display,
						wa);
				(new Thread(new PathTask(bapp.url))).start();
				close = true;
			} else {
				try {
					JumpPage.instance.platformRequest(bapp.url);
				} catch (Exception e) {
					return;
				}
				try {
					close = ((Integer) Storage
							.read("backJPActive"))
							.intValue() == 0;
				} catch (Exception e) {
				}
			}
		} else if (item instanceof AppDescriptor) {
			app = (AppDescriptor) item;
			// The launch result comes back through handleTask as a LaunchAppTask.
			DialogAlert wa = createWaitAlert();
			wa.setTimeout(4000);
			Resources.show(JumpPage.display, wa);
			Thread t = new Thread(new LaunchAppTask(app, true));
			t.start();
		} else
			return;
		StatsLog.recordCreate(item);
		if (close)
			JumpPage.exit(false);
	}

	/**
	 * Item and group are read once at entry and shared by every branch.
	 */
	private void handleCommand(Command c) {
		ItemWithImage item = mainScreen.getSelectedItem();
		int selidx = mainScreen.getSelectedGroup();
		if (c == quitCommand) {
			JumpPage.exit(false);
			return;
		} else if (c == deleteCommand) {
			// No or invisible selection gives error alert 6; otherwise confirmation alert 3,
			// answered in commandAction.
			if (item == null || !item.visible) {
				DialogAlert da = new DialogAlert(6,
						AlertType.ERROR);
				da.addConfirmCommands(this);
				Resources.show(JumpPage.display,
						da);
			} else {
				DialogAlert da = new DialogAlert(3,
						AlertType.CONFIRMATION);
				da.addYesNoCommands(this);
				Resources.show(JumpPage.display,
						da);
			}
			return;
		} else if (c == moveCommand || (c == okCommand || c == cancelCommand)
				&& moving) {
			Vector v = listModel.getList(selidx);
			if (!moving) {
				if (item == null || !item.visible) {
					DialogAlert da = new DialogAlert(7,
							AlertType.ERROR);
					da.addConfirmCommands(this);
					Resources.show(JumpPage.display, da);
				} else {
					moving = true;
					mainScreen.showMoveMenu();
					Vector sv = null;
					if (v != null) {
						// A shallow copy in the same order; if the list is null the snapshot is
						// null and a later Cancel leaves the list alone.
						sv = new Vector(v.capacity());
						for (Enumeration e = v.elements(); e
								.hasMoreElements();)
							sv.addElement((ItemWithImage) (e.nextElement()));
					}
					savedItems = sv;
				}
			} else
				synchronized (this) {
					moving = false;
					// Cancel puts the snapshot back; OK drops it and saves the group. notifyAll
					// then wakes any handleTask waiting on moving.
					if (c == cancelCommand) {
						if (savedItems != null) {
							listModel.replaceList(v, savedItems);
							mainScreen.rebuildItems(
									selidx, item);
						}
					} else {
						savedItems = null;
						listModel.saveList(selidx);
						StatsLog.recordOpen(item);
						mainScreen.updateCommands(item);
						mainScreen.showItemInfo(item);
						mainScreen.addBaseCommands();
					}
					this.notifyAll();
				}
			return;
		} else if (c == addCommand) {
			// Only groups 0 and 1 accept additions: group 0 always gets error 8, and group 1 gets
			// error 9 when full, such as 10 items at a capacity of 10.
			if (selidx != 0 && selidx != 1)
				return;
			Vector v = listModel.getList(selidx);
			int capacity = listModel.capacityFor(v);
			int msgid = (-1);
			if (selidx == 0)
				msgid = 8;
			else if (v.size() >= capacity)
				msgid = 9;
			if (msgid >= 0) {
				DialogAlert da = new DialogAlert(msgid,
						AlertType.ERROR);
				da.addConfirmCommands(this);
				Resources.show(JumpPage.display,
						da);
				return;
			}
			listModel.ensureDefaults();
			// The form is filled from the companion list, index 4 for group 1.
			editForm = new CategoryList(listModel
					.getList(selidx + 3),
					selidx, item);
			Resources.show(JumpPage.display, editForm);
			return;
		} else if (c == openCommand) {
			openSelected();
			return;
		} else if (c == helpCommand) {
			Resources.show(JumpPage.display,
					BpCache.initialize());
			return;
		} else if (c == resetCommand) {
			DialogAlert da = new DialogAlert(10, AlertType.WARNING);
			da.addYesNoCommands(this);
			Resources.show(JumpPage.display, da);
			return;
		} else if (c == aboutCommand) {
			AboutPage screen = new AboutPage(Resources.aboutTitle);
			screen.addCommand(emptyCommand);
			screen.addCommand(backCommand);
			screen.setCommandListener(this);
			Resources.show(JumpPage.display, screen);
			return;
		} else if (c == configureCommand) {
			BackSettingsPage p = new BackSettingsPage(
					Resources.backSettingsTitle);
			Resources.show(JumpPage.display, p);
			return;
		}
	}

	/**
	 * With no applets known, a wait alert runs WaitTask to fetch them; otherwise an open form is
	 * refilled at once.
	 */
	final void refreshList() {
		if (!AppletRegistry.hasApplets()) {
			DialogAlert da = new DialogAlert(11, AlertType.INFO,
					Resources.waitMessage);
			da.useNullListener();
			da.setStartThread(new Thread(new WaitTask()));
			Resources.show(JumpPage.display, da);
		} else if (editForm != null)
			editForm.setItems(1, AppletRegistry
					.collectApplets(listModel));
	}

	final synchronized void handleTask(Runnable task) {
		// A null task only brings back the main screen and skips the pending alert.
		if (task == null) {
			Resources.show(JumpPage.display, mainScreen);
			return;
		}
		// Waits while a move, the tutorial or the checker is under way: the notifyAll calls after a
		// move ends, the tutorial closes or the checker resets wake this thread, and it then tests
		// the three flags again.
		while (moving || BpCache.initialized
				|| ItemChecker.checking) {
			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}
		// Editorial results only touch group 2.
		if (task instanceof EditorialFetcher) {
			mainScreen.rebuildItems(2, null);
		} else if (task instanceof LaunchAppTask) {
			LaunchAppTask lat = (LaunchAppTask) task;
			AppDescriptor app = null;
			app = lat.item;
			if (lat.success) {
				boolean close = false;
				int v;
				// Kind 1 asks to install through alert 1, kind 2 opens iconPath, and any other
				// visible app gets warning 4, whose Yes removes it from its group. A failed
				// platformRequest returns before the pending alert.
				if ((v = app.getKind()) == 1) {
					Resources.show(
							JumpPage.display,
							mainScreen);
					mainScreen.repaint();
					mainScreen.serviceRepaints();
					DialogAlert da;
					da = new DialogAlert(1,
							AlertType.CONFIRMATION,
							new InstallThread(
									app));
					da.addYesNoCommands(this);
					Resources.show(
							JumpPage.display, da);
				} else if (v == 2) {
					try {
						Resources
								.show(
										JumpPage.display,
										mainScreen);
						JumpPage.instance
								.platformRequest(app.iconPath);
					} catch (Exception e) {
						return;
					}
					try {
						close = ((Integer) Storage
								.read("backJPActive"))
								.intValue() == 0;
					} catch (Exception e) {
					}
					if (close)
						JumpPage.exit(false);
				} else {
					if (app != null && app.visible) {
						Resources
								.show(JumpPage.display,
										mainScreen);
						mainScreen.repaint();
						mainScreen.serviceRepaints();
						DialogAlert da = new DialogAlert(
								4,
								AlertType.WARNING);
						da.addYesNoCommands(this);
						Resources.show(
								JumpPage.display, da);
					} else
						Resources.show(
								JumpPage.display,
								mainScreen);
				}
			} else
				Resources.show(JumpPage.display,
						mainScreen);
		} else if (task instanceof InstallThread) {
			InstallThread it = (InstallThread) task;
			AppDescriptor app = null;
			// After an install, alert 5 offers to launch the app again, passing false to
			// LaunchAppTask instead of true.
			if (!it.failed) {
				Resources.show(JumpPage.display,
						mainScreen);
				mainScreen.repaint();
				mainScreen.serviceRepaints();
				app = it.item;
				DialogAlert da = new DialogAlert(5,
						AlertType.CONFIRMATION, new LaunchAppTask(app,
								false));
				da.addYesNoCommands(this);
				Resources.show(JumpPage.display, da);
			} else {
				DialogAlert da = new DialogAlert(12,
						AlertType.ERROR);
				da.addConfirmCommands(this);
				Resources.show(JumpPage.display, da);
			}
		} else if (task instanceof WaitTask) {
			if (editForm != null) {
				editForm.setItems(1, AppletRegistry
						.collectApplets(listModel));
				Resources.show(JumpPage.display,
						editForm);
			}
		} else if (task instanceof AppLoader) {
			AppLoader loader = (AppLoader) task;
			listModel.ensureDefaults();
			// Inserts into the companion list first, then into the visible list; for majorVersion
			// 1 that is list 4, then list 1, and each list that changed is saved on its own.
			if (insertItem((loader.majorVersion + 3),
					loader.minorVersion,
					loader.entry)) {
				listModel.saveList(loader.majorVersion + 3);
				alertPending = true;
			}
			if (insertItem(loader.majorVersion,
					loader.minorVersion,
					loader.entry)) {
				listModel.saveList(loader.majorVersion);
				mainScreen.rebuildItems(loader.majorVersion,
						null);
				alertPending = true;
			}
		} else if (task instanceof RemoteLoader) {
			RemoteLoader loader = (RemoteLoader) task;
			listModel.ensureDefaults();
			byte depth = loader.loadedDepth;
			ItemWithImage si = loader.loadedRoot;
			RemoteItem ai = loader.loadedItem;
			boolean changed = false;
			// Depth -1 tries lists 0, 3, 1 and 4; any other depth tries that list and the one
			// three above it.
			if (depth == (-1)) {
				if (replaceMatching(0, si, ai)) {
					listModel.saveList(0);
					mainScreen.rebuildItems(0, null);
					changed = true;
				}
				if (replaceMatching(3, si, ai)) {
					listModel.saveList(3);
					changed = true;
				}
				if (replaceMatching(1, si, ai)) {
					listModel.saveList(1);
					mainScreen.rebuildItems(1, null);
					changed = true;
				}
				if (replaceMatching(4, si, ai)) {
					listModel.saveList(4);
					changed = true;
				}
			} else {
				if (replaceMatching(depth, si, ai)) {
					listModel.saveList(depth);
					mainScreen.rebuildItems(depth, null);
					changed = true;
				}
				if (replaceMatching(depth + 3, si, ai)) {
					listModel.saveList(depth + 3);
					changed = true;
				}
			}
			// Assigned rather than ORed, so a pass that matched nothing clears a flag raised
			// earlier.
			alertPending = changed;
		} else if (task instanceof ItemLoader) {
			if (ItemRegistry.flushPending(listModel)) {
				listModel.saveList(3);
				listModel.saveList(4);
				mainScreen.rebuildItems((-1), null);
				alertPending = true;
			}
		}
		showPendingAlert();
	}

	public final ItemLists getListModel() {
		return listModel;
	}

	/**
	 * Starts one AppLoader thread per stored descriptor, then removes the key. If the read, a cast
	 * or a null vector throws, the key stays and the loop stops there; threads already started
	 * still run.
	 */
	private static void addQueuedItems() {
		Vector v = null;
		try {
			v = (Vector) Storage.read("AddItem");
			for (int i = 0; i < v.size(); i++) {
				String descriptor = (String) v.elementAt(i);
				Thread t = new Thread(
						new AppLoader(descriptor));
				t.start();
			}
			Storage.remove("AddItem");
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as addQueuedItems, with RemoteLoader and the ReplaceItem key.
	 */
	private static void replaceQueuedItems() {
		Vector v = null;
		try {
			v = (Vector) Storage.read("ReplaceItem");
			for (int i = 0; i < v.size(); i++) {
				String descriptor = (String) v.elementAt(i);
				Thread t = new Thread(
						new RemoteLoader(descriptor));
				t.start();
			}
			Storage.remove("ReplaceItem");
		} catch (Exception e) {
		}
	}

	public final boolean isMoving() {
		return moving;
	}

	/**
	 * Moves the selected item relative to src in the selected group and rebuilds it; false when
	 * moveItem returns null.
	 */
	final synchronized boolean replaceItem(ItemWithImage src) {
		ItemWithImage dest = mainScreen.getSelectedItem();
		int selidx = mainScreen.getSelectedGroup();
		Vector v1 = listModel.getList(selidx);
		Vector v2 = ItemLists.moveItem(v1, dest, src);
		if (v2 != null) {
			listModel.replaceList(v1, v2);
			mainScreen.rebuildItems(selidx, dest);
			return true;
		}
		return false;
	}

	private boolean insertItem(int list, int pos, ItemWithImage newItem) {
		if (newItem == null)
			return false;
		Vector v1 = listModel.getList(list);
		if (v1 == null)
			return false;
		// A full list first loses its last visible entry, found by scanning from the end; if none
		// is visible, its last entry goes. For a, b, c visible and d, e hidden at capacity 5, c is
		// removed.
		if (v1.size() >= listModel.capacityFor(v1)) {
			int idx;
			for (idx = v1.size() - 1; idx >= 0; idx--) {
				ItemWithImage si = (ItemWithImage) v1
						.elementAt(idx);
				if (si.visible) {
					v1.removeElementAt(idx);
					break;
				}
			}
			if (idx < 0)
				v1.removeElementAt(v1.size() - 1);
		}
		// A hidden entry at pos is pushed down; a visible one causes an append and a moveItem
		// relative to it, and a null result from moveItem returns false while the item stays
		// appended.
		if (pos >= v1.size())
			v1.addElement(newItem);
		else {
			ItemWithImage conflict = (ItemWithImage) v1
					.elementAt(pos);
			if (!conflict.visible)
				v1.insertElementAt(newItem, pos);
			else {
				v1.addElement(newItem);
				Vector v2 = ItemLists.moveItem(v1,
						newItem, conflict);
				if (v2 != null) {
					listModel.replaceList(v1, v2);
					return true;
				}

				return false;
			}
		}
		return true;
	}

	private boolean replaceMatching(int list, ItemWithImage old,
			ItemWithImage newItem) {
		if (newItem == null || old == null)
			return false;
		Vector v1 = listModel.getList(list);
		if (v1 == null)
			return false;
		boolean changed = false;
		// Each match is replaced in place by its own duplicate, so no two lists share the new
		// object; null entries are skipped.
		for (int i = 0; i < v1.size(); i++) {
			ItemWithImage si = (ItemWithImage) v1
					.elementAt(i);
			if (si == null)
				continue;
			if (AppUtils.isSameItem(old, si)) {
				v1.removeElementAt(i);
				v1.insertElementAt((newItem.duplicate()), i);
				changed = true;
			}
		}
		return changed;
	}

	private void showPendingAlert() {
		if (alertPending) {
			Displayable caller = JumpPage.display.getCurrent();
			boolean add = true;
			// Avoids stacking a second alert 13 over one already showing; the current screen is
			// recorded so case 13 can return to it.
			if (caller instanceof DialogAlert)
				if (((DialogAlert) caller).getAlertId() == 13)
					add = false;
			if (add) {
				DialogAlert da = new DialogAlert(13,
						AlertType.INFO);
				da.addConfirmCommands(this);
				da.setReturnScreen(caller);
				Resources.show(JumpPage.display, da);
			}
			alertPending = false;
		}
	}

	/**
	 * The null listener keeps the wait alert from acting on user commands.
	 */
	private static DialogAlert createWaitAlert() {
		DialogAlert da = new DialogAlert(14, AlertType.INFO,
				Resources.waitMessage);
		da.useNullListener();
		return da;
	}

	/**
	 * Shows the main screen, pauses 250 ms, then starts the editorial fetch and the queued
	 * loaders, whose results arrive later through handleTask.
	 */
	final void reload() {
		Resources.show(JumpPage.display, mainScreen);
		AppUtils.sleep(250L);
		BannerItem banner = listModel.editorial.getActive();
		if (banner != null)
			StatsLog.recordStart(banner.id);
		if (listModel.editorial.fallbackValid) {
			Thread t = new Thread(new EditorialFetcher(this,
					listModel.editorial));
			t.start();
		}
		addQueuedItems();
		replaceQueuedItems();
		showPendingAlert();
	}
}

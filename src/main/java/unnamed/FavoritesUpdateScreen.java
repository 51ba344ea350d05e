/*
 * Drives a favorites refresh from a yes/no prompt, through a waiting screen, to a success or error
 * message and back to the previous screen. On "yes" the dialog gets this object as its background
 * task, whose run() downloads a binary configuration, parses it into remove, add and move actions,
 * and applies them to a grid-sized array of item ids. The resulting ids are stored in a lazily
 * created favorites list, which is then installed in the model, the grid, the view and the
 * favorites store. onCommand also handles the TASK_DONE and TASK_FAILED commands and the final ok
 * or close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

/**
 * Favorite updater dialog.
 */
public final class FavoritesUpdateScreen extends ScreenController implements CommandHandler, BackgroundTask {
    
    /**
     * Created by the caller before the screen is shown; onCommand reads its commands on every
     * call, so it must be set before any command arrives.
     */
    public MessageDialog dialog;
    
    /** The favorites list, created on demand. */
    private FavoritesList favoritesList = null;

    /**
     * Default constructor.
     */
    public FavoritesUpdateScreen(Application app) {
        super(app);
    }

    /**
     * Handles the command.
     * 
     * @param command the command to handle.
     */
    public final void onCommand(MenuCommand command, Screen source) {
        // Validate.
        if (command == dialog.yesCommand) {
            // Displays the waiting screen while updating.
            dialog.clearButtons();
            // Switches the same dialog to its waiting state: buttons are cleared so yes or no
            // cannot be pressed again, and setTask hands this object's run() to the dialog.
            dialog.setType(MessageType.INFO);
            dialog.setText("Veuillez patienter...");
            dialog.addItem(new WaitAnimation((byte) 0), Styles.WAIT_ICON_STYLE);
            dialog.setTask((BackgroundTask) this);
            // Sets the button bar as command handler.
            dialog.setHandler((CommandHandler) dialog.buttonBar);
            dialog.setStyle(Styles.WAITING_STYLE);
            dialog.update();

            // Each outcome logs its own code: 72 for acceptance, 73 for refusal, 71 after success
            // and 70 after failure.
            getContext().getStats().log((short) 72);
        } else if (command == dialog.noCommand) {
            getContext().getStats().log((short) 73);
            // Refusal returns to the previous screen without running the task.
            show((Popup) null, (Screen) getPreviousScreen().getScreen());

            // User validates the message.
        } else if (command == MessageDialog.TASK_DONE) {

            // Displays a success screen.
            dialog.setType(MessageType.INFO);
            dialog.setText("Vos Favoris ont bien \u00e9t\u00e9 actualis\u00e9s.");
            // Removes the wait animation and detaches the task so the dialog shows only the
            // message and an OK button.
            dialog.clearItems();
            dialog.setTask((BackgroundTask) null);
            dialog.showOkButton(dialog.buttonBar);
            dialog.setStyle(Styles.MESSAGE_STYLE);
            dialog.update();

            getContext().getStats().log((short) 71);

            // Resets the home page.
            AppContext.getHomePage().reset();

            // On Error.
        } else if (command == MessageDialog.TASK_FAILED) {
            // Same cleanup as on success; the favorites list was already cleared by run() before
            // the failure was rethrown.
            dialog.clearItems();
            dialog.setTask((BackgroundTask) null);

            // Displays an error screen.
            dialog.setType(MessageType.ERROR);
            dialog.setText("Une erreur a emp\u00each\u00e9 d'actualiser vos Favoris.");
            dialog.showOkButton(dialog.buttonBar);
            dialog.setStyle(Styles.MESSAGE_STYLE);
            dialog.update();

            getContext().getStats().log((short) 70);

            // On success or error from user.
        } else if (command == dialog.okCommand || command == dialog.closeCommand) {
            // Either button on the final message returns to the previous screen.
            show((Popup) null, (Screen) getPreviousScreen().getScreen());
        }
    }

    /**
     * Accessor.
     * 
     * @return the content.
     */
    public final FavoritesList getFavoritesList() {

        // Built once per screen instance with the mode from the settings, then cleared so it
        // starts empty. Add actions parsed in run() fill it, and the same instance is later stored
        // and installed.
        if (favoritesList == null) {
            FavoritesModel model = AppContext.getModel();
            final Integer mode = model.getSettings().getMode();
            FavoritesList list = new FavoritesList(model);
            list.setMode(mode);
            favoritesList = list;
            favoritesList.clear();
        }

        return favoritesList;
    }

    /**
     * Fetches the favorites configuration and applies it.
     */
    public final void run() {
        // Any failure clears the partial list and is rethrown unchanged; the finally block commits
        // the stores and updates the model on both paths.
        try {
            // Downloads and parses the configuration.
            ConfigurationFetcher fetcher = new ConfigurationFetcher(this, "/pushConfiguration.php");
            HttpRequest connection = null;
            try {
                (connection = HttpRequest.open(fetcher.url)).setRequestMethod("GET");
                int responseCode;
                // Any status other than 200 aborts before reading, and the inner finally still
                // closes the connection.
                if ((responseCode = connection.getResponseCode()) != 200) {
                    throw new ServerException("Mauvais Code Reponse Http = " + responseCode);
                }
                fetcher.input = connection.openDataInputStream();
                DataInputStream input = fetcher.input;
                // Each block starts with a group byte. Group 0 must carry a zero count, group 1
                // carries count actions, and any other group byte ends parsing, as does reaching
                // the end of the stream.
                boolean finished = false;
                try {
                    while (!finished) {
                        switch (input.readByte()) {
                            case 0: {
                                byte count;
                                if ((count = input.readByte()) != 0) {
                                    throw new ConfigParseException(
                                            "Parser : Modification du GROUP 0 imposible NBAction=" + count + ".");
                                }
                                break;
                            }
                            case 1: {
                                byte count;
                                // The count is a signed byte, so a value above 127 reads as
                                // negative and is rejected here.
                                if ((count = input.readByte()) < 0) {
                                    throw new ConfigParseException(
                                            "Parser : Modification nombre d'action n\u00e9gatif pour GROUP 1 NBAction="
                                                    + count + ".");
                                }
                                for (int i = 0; i < count; i++) {
                                    byte type;
                                    // Indices on the wire are 1-based and become 0-based by
                                    // subtracting one; for example, an index byte of 3 targets
                                    // cell 2. Removes and moves skip one byte before their
                                    // indices.
                                    switch (type = input.readByte()) {
                                        case 0: {
                                            RemoveAction remove = new RemoveAction();
                                            input.skipBytes(1);
                                            remove.index = (byte) (input.readByte() - 1);
                                            fetcher.group.removeActions.addElement(remove);
                                            break;
                                        }
                                        case 1: {
                                            // The kind byte selects the favorite class. For an
                                            // unknown kind no favorite data is read, but the index
                                            // is still consumed and the action is still recorded,
                                            // keeping its itemId as constructed.
                                            AddAction add = new AddAction(fetcher.owner);
                                            byte kind = input.readByte();
                                            Favorite favorite = null;
                                            switch (kind) {
                                                case 0:
                                                    favorite = new LinkFavorite(Styles.FAVORITE_STYLE);
                                                    break;
                                                case 1:
                                                    favorite = new ServiceFavorite(Styles.FAVORITE_STYLE);
                                                    break;
                                                case 2:
                                                    favorite = new ContentFavorite(Styles.FAVORITE_STYLE);
                                                    break;
                                                case 3:
                                                    favorite = new FolderFavorite(Styles.FAVORITE_STYLE);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            add.index = (byte) (input.readByte() - 1);
                                            if (favorite != null) {
                                                favorite.setEnvironment(add.owner.getEnvironment());
                                                favorite.read(input);
                                                // The value returned by the list's add becomes the
                                                // id later written into the target cell.
                                                add.itemId = add.owner.getFavoritesList().add(favorite);
                                            }
                                            fetcher.group.addActions.addElement(add);
                                            break;
                                        }
                                        case 2: {
                                            MoveAction move = new MoveAction();
                                            input.skipBytes(1);
                                            move.from = (byte) (input.readByte() - 1);
                                            move.to = (byte) (input.readByte() - 1);
                                            fetcher.group.moveActions.addElement(move);
                                            break;
                                        }
                                        default:
                                            throw new ConfigParseException(
                                                    "Parser : Action Inconue Action=" + type + ".");
                                    }
                                }
                                break;
                            }
                            default:
                                // An unrecognized group byte ends parsing without error.
                                finished = true;
                                break;
                        }
                    }
                } catch (EOFException e) {
                    // End of the configuration.
                }
            } finally {
                // Runs after success, parse errors and EOF alike, closing the stream before the
                // connection.
                if (fetcher.input != null) {
                    fetcher.input.close();
                }
                fetcher.input = null;
                if (connection != null) {
                    connection.close();
                }
            }

            // Applies the actions to the reference group.
            ActionGroup group = fetcher.group;
            FavoritesGrid grid;
            // One slot per grid cell; for example, 3 rows by 4 columns gives 12. cellActions marks
            // each cell as 0 untouched, 1 added, 2 removed or 3 moved from, and resultGroup starts
            // at -1 meaning empty.
            int size = (grid = AppContext.getModel().getGrid()).getRows() * grid.getColumns();
            byte[] cellActions = new byte[size];
            for (int i = 0; i < size; i++) {
                cellActions[i] = 0;
            }
            // length tracks the final item count: it starts at the reference size, gains one per
            // add and loses one per remove, while moves leave it unchanged.
            int length = group.referenceGroup.length;
            group.resultGroup = new short[size];
            for (int i = 0; i < group.resultGroup.length; i++) {
                group.resultGroup[i] = -1;
            }

            int moveIndex = 0;
            while (moveIndex < group.moveActions.size()) {
                MoveAction move = null;
                try {
                    move = (MoveAction) group.moveActions.elementAt(moveIndex);
                    // Marking the source cell stops the final copy from duplicating the moved
                    // value there. An index outside either array throws, and the exception is
                    // wrapped with the action and the array sizes.
                    cellActions[move.from] = 3;
                    group.resultGroup[move.to] = group.referenceGroup[move.from];
                    moveIndex++;
                } catch (Exception e) {
                    throw new ConfigParseException(e + " MOVE Action (" + moveIndex + ") : " + move
                            + ", cellAction.length=" + cellActions.length + ", referenceGroup="
                            + group.referenceGroup.length + ", resultGroup=" + group.resultGroup.length);
                }
            }

            int addIndex = 0;
            while (addIndex < group.addActions.size()) {
                AddAction add = null;
                try {
                    add = (AddAction) group.addActions.elementAt(addIndex);
                    // The added item's id fills its target cell, overriding a value a move may
                    // have placed there.
                    cellActions[add.index] = 1;
                    group.resultGroup[add.index] = (short) add.itemId;
                    length++;
                    addIndex++;
                } catch (Exception e) {
                    throw new ConfigParseException(e + " Add Action (" + addIndex + ") : " + add
                            + ", cellAction.length=" + cellActions.length + ", referenceGroup="
                            + group.referenceGroup.length + ", resultGroup=" + group.resultGroup.length);
                }
            }

            int removeIndex = 0;
            while (removeIndex < group.removeActions.size()) {
                RemoveAction remove = null;
                try {
                    remove = (RemoveAction) group.removeActions.elementAt(removeIndex);
                    // A remove only marks the cell. It stays -1 unless a move or add filled it,
                    // and the final check rejects any -1 left within length.
                    cellActions[remove.index] = 2;
                    length--;
                    removeIndex++;
                } catch (Exception e) {
                    throw new ConfigParseException(e + " Remote Action (" + removeIndex + ") : " + remove
                            + ", cellAction.length=" + cellActions.length + ", referenceGroup="
                            + group.referenceGroup.length + ", resultGroup=" + group.resultGroup.length);
                }
            }

            // Untouched cells keep their reference value.
            int referenceLength = group.referenceGroup.length;
            // Copies only unmarked cells and stops at the shorter of the two lengths, since cells
            // past length are dropped below.
            for (int i = 0; i < Math.min(referenceLength, length); i++) {
                if (cellActions[i] == 0) {
                    group.resultGroup[i] = group.referenceGroup[i];
                }
            }
            // Truncates to the final count. For example, reference [a,b,c,d,e] with one remove at
            // wire index 5 gives length 4, cell 4 marked, and result [a,b,c,d] with no -1 left.
            short[] fullResult = group.resultGroup;
            group.resultGroup = new short[length];
            for (int i = 0; i < length; i++) {
                group.resultGroup[i] = fullResult[i];
            }
            for (int i = 0; i < group.resultGroup.length; i++) {
                if (group.resultGroup[i] == -1) {
                    throw new ConfigParseException("Element " + i + " is null...");
                }
            }

            // Displays it.
            getFavoritesList().storeAll(group.resultGroup);

            // The same list instance becomes the model's list, the store's current list, and the
            // grid's and view's list.
            FavoritesModel model = AppContext.getModel();
            FavoritesList list = getFavoritesList();
            model.list = list;

            SlotStore slots = StorageManager.getInstance().getFavoritesStore();
            // The previously current list is cleared before it is replaced.
            if (slots.current != null) {
                slots.current.clear();
            }
            try {
                // Failure to store the slot is ignored and does not stop the install.
                slots.put("SLOT", list.getSlot());
            } catch (Exception e) {
                // The slot is optional.
            }
            slots.current = list;

            model.getGrid().setList(list);
            model.getView().setList(list);

            // Stores.
            grid.setCells(group.resultGroup);
        } catch (Exception e) {
            // Drops the partially updated list.
            if (favoritesList != null) {
                // Only the list built by this screen is cleared; the model and store keep whatever
                // they held if the failure came before the install.
                favoritesList.clear();
            }
            throw rethrowUnchecked(e);
        } finally {
            // Commits both stores and refreshes the model whether the update succeeded or failed.
            StorageManager.getInstance().getFavoritesStore().commit();
            AppContext.getModel().update();
            StorageManager.getInstance().getSettingsStore().commit();
        }
    }

    /** Throws the given exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, so the original checked exception
        // propagates without being wrapped; the declared return type lets callers write "throw".
        throw (T) thrown;
    }

}

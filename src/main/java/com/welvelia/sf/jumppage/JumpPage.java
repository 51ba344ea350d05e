package com.welvelia.sf.jumppage;

import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

import unnamed.Dialog;
import unnamed.DisplayManager;
import unnamed.MainScreen;
import unnamed.MenuCommand;
import unnamed.PushListener;
import unnamed.Registry;
import unnamed.StartupThread;
import unnamed.Styles;
import unnamed.View;

/**
 * Classe principale du MIDlet.
 */
public class JumpPage extends MIDlet {
        
        /** Pause flag. */
        private boolean paused = false;
        
        /** The main screen. */
        private MainScreen mainScreen;
        
        /** Reception for SMS push. */
        private PushListener pushListener;
        
        /**
         * Liste des connexions en attente ayant déclenché le lancement.
         */
	private String[] pushConnections = null;
	
        /** Default constructor. */
	public JumpPage() {
		super();
                
                // Connections with pending input, i.e. a launch by push.
		pushConnections = PushRegistry.listConnections(true);

		// Any failure building the listener is swallowed, so the MIDlet still constructs and starts
		// without push reception.
		try {
			pushListener = new PushListener(this);
		} catch (Exception e) {
			// Ignored: push reception stays unavailable.
		}
	}

        /**
         * Initialize the main screen if required.
         *
         * @return screen
         */
	private MainScreen getMainScreen() {
                if (mainScreen == null) {
                    mainScreen = new MainScreen(this);
                }
		return mainScreen;
	}

        /**
         * Show another displayable.
         *
         * @param displayable the displayable
         */
	private void showDisplayable(View displayable) {
		DisplayManager.getInstance(this).show(displayable);
	}

        /** Just kill ourself. Cause doesn't matter. */
        public final void exitApp() {
            // destroyApp runs first because notifyDestroyed does not call it, and the cleanup and
            // save must happen before the MIDlet ends.
            destroyApp(true);
            notifyDestroyed();
	}
        
	/** Starts or resumes the application. */
	public void startApp() {
		
                // startApp also runs on resume after pauseApp; the flag keeps the current display
                // instead of rebuilding it.
                if (!paused) {

                    if ((pushConnections == null) || (pushConnections.length <= 0) || (pushListener == null)) {
                        // If this midlet has not been started by a push, or cannot receive it,
				// display main screen from starting point.
                            showDisplayable(getMainScreen().getHome());

                            // The startup thread starts only after the home view has been handed
                            // to the display.
                            new StartupThread().start();
                    } else {
                        // Show a waiting panel
                            pushListener.waiting = true;
						// Push launch: the home screen and startup thread are skipped and only a
						// waiting dialog is shown.
						Dialog wait = new Dialog(Styles.dialogStyle);

                        wait.setMessage("Veuillez patienter\nMaintenance en cours...", Styles.dialogTextStyle);
                        
                        wait.addCommand(new MenuCommand("Quitter", 7, 0));
                        // The push listener receives the dialog's commands, including "Quitter".
                        wait.setCommandHandler(pushListener);
                        
                        showDisplayable(wait);
                    }
                }
		// Cleared on every call, so only a call that follows pauseApp is treated as a resume.
		paused = false;
	}

        /**
         * Nothing to do except from declaring that we're in pause.
         */
	public void pauseApp() {
		paused = true;
	}

        /**
         * Destroy the application.
         *
         * @param unconditional destruction flag
         */
	public void destroyApp(boolean unconditional) {

		// Stop push reception
		if (pushListener != null) {
			pushListener.stopped = true;
		}
		// The message listener is removed before closing so no callback arrives on a closing
		// connection; close errors are ignored so shutdown continues.
		if (pushListener != null && pushListener.connection != null) {
			try {
				pushListener.connection.setMessageListener(null);
				pushListener.connection.close();
			} catch (IOException e) {
			}
		}

		// getMainScreen builds the screen if it does not exist yet, so stop always has a target.
		getMainScreen().stop();

		// Persistence
                    Registry.getInstance().save(); 
		
                // Close displayables
		showDisplayable(null);
	}
}

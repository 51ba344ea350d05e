import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The JumpPage MIDlet.
 */
public class JumpPage extends MIDlet {
	/**
	 * MIDlet version.
	 */
	public final String version = getAppProperty("MIDlet-Version");
	
	/**
	 * MIDlet name.
	 */
	public final String name = getAppProperty("MIDlet-Name");
	
	/**
	 * MIDlet vendor.
	 */
	public final String vendor = getAppProperty("MIDlet-Vendor");
	
	/**
	 * The MIDlet's {@code Display}.
	 */
	public static Display display;
	private static AppMenuController appModel;
	
	private static LoaderThread loader;
	
	private boolean hasPushConnections;
	private boolean firstStart = true;
	private static String serverUpgradeUrl;
	
	private static boolean signatureMismatch;
	private static final Settings store = new Settings();
	private static JumpPage instance;
	
	/**
	 * Creates a new {@code JumpPage} MIDlet.
	 */
	public JumpPage() {
		instance = this;
		display = Display.getDisplay(this);
		App.show(display,null);
		
		serverUpgradeUrl = fetchServerUpgradeUrl();
	}

	protected void startApp() {
		if(firstStart) {
			firstStart = false;
			
			if(PushRegistry.listConnections(true).length != 0) {
				hasPushConnections = true;
			} else {
				startMain();
			}
			
			if(!startLoader(hasPushConnections) && hasPushConnections) startMain();
		}
	}

	private static boolean startLoader(boolean withDelay) {
		try {
			loader = new LoaderThread(withDelay);
			new Thread(loader).start();
			return true;
		} catch(IOException e) {
			return false;
		}
	}
	
	private static void startMain() {
		if(hasUpgradeUrl()) {
			Form dummyForm = new Form("", App.defaultStyle, (byte) 0);
			App.show(display, dummyForm);
			
			UrlLaunchTask launchTask = new UrlLaunchTask(serverUpgradeUrl);
			AlertDialog remoteAppAlert = new AlertDialog(2, AlertType.WARNING, launchTask);
			remoteAppAlert.setPositiveListener(launchTask);
			Util.sleep(100);
			App.show(display, remoteAppAlert);
			return;
		}
		
		signatureMismatch = !checkSignature();
		appModel = new AppMenuController();
		
		if(signatureMismatch) {
			App.show(display, TutorialPages.initialize());
		} else {
			appModel.reload();
		}
	}
	
	/**
	 * Called by {@code LoaderThread} when it has finished.
	 * 
	 * @param taskCaller the calling {@code LoaderThread}
	 */
	public static void onLoaderFinished(LoaderThread taskCaller) {
		if(taskCaller == loader) {
			startMain();
		}
	}
	
	private String fetchServerUpgradeUrl() {
		try {
			if(Util.isVersionNewer((String) store.get("serverMidletVersion"), version)) {
				return (String) store.get("serverMidletUpgradeURL");
			} else {
				store.remove("serverMidletVersion");
			}
		} catch(IOException e) {}
		return null;
	}
	
	/**
	 * States whether a server upgrade URL is set.
	 * 
	 * @return {@code true} if a server upgrade URL is set, otherwise {@code false}
	 */
	public static boolean hasUpgradeUrl() {
		return serverUpgradeUrl != null;
	}
	
	private static boolean checkSignature() {
		String oldSignature = null;
		
		try {
			oldSignature = (String) store.get("midletSignature");
		} catch(IOException e) {}
		
		String newSignature = "2.0.4";
		
		boolean succeeded = true;
		
		if(StringUtil.isEmpty(oldSignature)) {
			clearRecordStores();
			succeeded = false;
		} else if(!oldSignature.equals(newSignature)) {
			clearRecordStores();
			succeeded = false;
		}
		
		if(!succeeded) {
			try {
				store.write(newSignature, "midletSignature");
			} catch(IOException e) {}
			return false;
		}
		
		return true;
	}
	
	private static void clearRecordStores() {
		String[] list = null;
		
		try {
			list = RecordStore.listRecordStores();
		} catch(Exception e) {}
		
		if(list == null) {
			return;
		}
		
		for(int i=list.length-1; i>=0; --i) {
			try {
				RecordStore.deleteRecordStore(list[i]);
			} catch(Exception e) {}
		}
	}

	protected void pauseApp() {
		exitApp(false);
	}

	protected void destroyApp(boolean unconditional) {
		if(loader != null) {
			loader.cancelled = true;
			if(loader.messageConnection != null) {
				try {
					loader.messageConnection.setMessageListener(null);
					loader.messageConnection.close();
				} catch(IOException e) {}
			}
			loader = null;
		}
		
		if(appModel != null) {
			Config config;
			if((config = appModel.getSlotTable()) != null) {
				config.saveState();
			}
			UsageStats.release();
		}
	}
	
	/**
	 * Requests the MIDlet to be destroyed and removes the application from the screen.
	 * 
	 * @param force if {@code true}, waits three seconds before notifying the destruction
	 */
	public static void exitApp(boolean force) {
		instance.destroyApp(true);
		if(force) {
			Util.sleep(3000);
		}
		instance.notifyDestroyed();
	}
	
	/**
	 * Requests the current instance of the {@code JumpPage} MIDlet.
	 * 
	 * @return the current JumpPage instance
	 */
	public static JumpPage getInstance() {
		return instance;
	}
	
	/**
	 * Requests the current instance of the app menu's {@code Model}.
	 * 
	 * @return the current app menu {@code Model}
	 */
	public static AppMenuController getAppModel() {
		return appModel;
	}
	
	/**
	 * Requests the application store.
	 * 
	 * @return the store containing application-wide preferences
	 */
	public static Settings getStore() {
		return store;
	}
	
	/**
	 * States whether there is a signature mismatch.
	 * 
	 * @return {@code true} if there is a signature mismatch, otherwise {@code false}
	 */
	public static boolean isSignatureMismatch() {
		return signatureMismatch;
	}
	
	/**
	 * Opens an HTTP connection for server communication.
	 * 
	 * @param url the URL to open
	 * @param mode the access mode passed to {@code Connector.open}
	 * @return the open connection
	 * 
	 * @throws IOException when anything goes wrong, also while roaming
	 */
	public static HttpConnection openConnection(String url, int mode) throws IOException {
		String mcc = System.getProperty("com.sonyericsson.net.mcc"); // FIXME this works only on Sony Ericsson devices
		String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
		
		try {
			if(Integer.parseInt(mcc) != Integer.parseInt(cmcc)) {
				throw new IOException("Roaming");
			}
		} catch(NumberFormatException e) {
			throw new IOException("No network code");
		}
		
		HttpConnection connection = (HttpConnection) Connector.open(url, mode, false);
		connection.setRequestProperty("JPVersion", instance.version);
		return connection;
	}
	
	/**
	 * Sets the currently visible {@code Displayable}.
	 * 
	 * @param next the {@code Displayable} to set current
	 */
	public static void setScreen(Displayable next) {
		App.show(display, next);
	}
}

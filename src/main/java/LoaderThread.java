import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Push maintenance: reads the SMS messages sent to the port of the suite's MIDlet-Push entry
 * (the one that launched the suite, and those that come while it runs) and hands each
 * instruction to the part that carries it out. After a push launch it starts the main screen
 * once the waiting messages are read.
 * <p>
 * Message format: the text of a text message, or the UTF-8 bytes of a binary message; one
 * instruction a line, each line {@code key=value}, split at its first '='; other lines are ignored.
 * <pre>
 * AddItem=&lt;url&gt;                   appended to Settings "AddItem" (ItemDownloader at the next reload)
 * ReplaceItem=&lt;url&gt;               appended to Settings "ReplaceItem" (ContentLoader at the next reload)
 * delItem=&lt;spec&gt;                  spec as ItemRegistry.parseItem reads it:
 *                                 name=&lt;label&gt;|type=ApplicationItem|vendor=&lt;vendor&gt;
 *                                 name=&lt;label&gt;|type=URLItem|url=&lt;url&gt;
 *                                 name=&lt;label&gt;
 *                                 OpenItemTask while the main screen runs, else appended to Settings "delItem"
 * serverMidletVersion=&lt;version&gt;   Settings "serverMidletVersion"
 * serverMidletUpgradeURL=&lt;url&gt;    Settings "serverMidletUpgradeURL" (the JAD of the forced upgrade)
 * getPage=&lt;url&gt;                   PageDownloader: favourites personalised on the web site
 * sendConfig=&lt;url&gt;                ConfigUploader: upload of the favourites configuration
 * </pre>
 */
public final class LoaderThread implements Runnable, MessageListener {
	/**
	 * Set by {@code JumpPage} when the MIDlet is destroyed.
	 */
	boolean cancelled;
	
	/**
	 * The SMS connection of the push entry.
	 */
	MessageConnection messageConnection;
	
	private boolean pushLaunch;
	private int incoming;
	
	/**
	 * Creates a new {@code LoaderThread} and opens the SMS connection of the push entry.
	 * 
	 * @param pushLaunch {@code true} if the suite was launched by a message: the main screen is
	 *            started once the waiting messages are read
	 * @throws IOException if the connection cannot be opened
	 */
	public LoaderThread(boolean pushLaunch) throws IOException {
		this.pushLaunch = pushLaunch;
		
		String entry = JumpPage.getInstance().getAppProperty("MIDlet-Push-1");
		if(entry == null) {
			throw new IOException("No MIDlet-Push-1 entry");
		}
		messageConnection = (MessageConnection) Connector.open(entry.substring(0, entry.indexOf(',')).trim());
		messageConnection.setMessageListener(this);
	}
	
	public synchronized void notifyIncomingMessage(MessageConnection connection) {
		++incoming;
		notify();
	}
	
	public void run() {
		boolean launching = pushLaunch;
		Vector tasks = new Vector();
		
		try {
			while(!cancelled) {
				synchronized(this) {
					while(incoming == 0 && !cancelled) {
						wait(1000);
					}
					--incoming;
				}
				if(cancelled) {
					return;
				}
				
				readInstructions(messageConnection.receive(), tasks);
				
				if(launching) {
					if(incoming > 0) {
						continue;
					}
					launching = false;
					JumpPage.onLoaderFinished(this);
				}
				
				for(int i=0; i<tasks.size(); ++i) {
					startTask((String[]) tasks.elementAt(i));
				}
				tasks.removeAllElements();
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Writes the Settings keys of a message at once and keeps its tasks in {@code tasks}.
	 */
	private static void readInstructions(Message message, Vector tasks) throws IOException {
		String text = null;
		if(message instanceof TextMessage) {
			text = ((TextMessage) message).getPayloadText();
		} else if(message instanceof BinaryMessage) {
			text = new String(((BinaryMessage) message).getPayloadData(), "UTF-8");
		}
		if(text == null) {
			return;
		}
		
		String[] lines = TextUtils.split(text, '\n');
		Settings store = JumpPage.getStore();
		for(int i=0; i<lines.length; ++i) {
			int split = lines[i].indexOf('=');
			if(split <= 0) {
				continue;
			}
			String key = lines[i].substring(0, split).trim();
			String value = lines[i].substring(split + 1).trim();
			
			if(key.equals("AddItem") || key.equals("ReplaceItem")) {
				Vector urls = (Vector) store.get(key);
				if(urls == null) {
					urls = new Vector();
				}
				urls.addElement(value);
				store.write(urls, key);
			} else if(key.equals("serverMidletVersion") || key.equals("serverMidletUpgradeURL")) {
				store.write(value, key);
			} else if(key.equals("delItem") && JumpPage.getAppModel() == null) {
				ItemRegistry.addDeletedItem(value);
			} else if(key.equals("delItem") || key.equals("getPage") || key.equals("sendConfig")) {
				tasks.addElement(new String[] {key, value});
			}
		}
	}
	
	/**
	 * Starts the task of an instruction; the tasks report to the running main screen.
	 */
	private static void startTask(String[] task) {
		if(task[0].equals("delItem")) {
			new Thread(new OpenItemTask(task[1])).start();
		} else if(task[0].equals("getPage")) {
			new Thread(new PageDownloader(task[1])).start();
		} else {
			AlertDialog dialog = new AlertDialog(28, AlertType.INFO, App.loadingText);
			dialog.useDefaultListener();
			dialog.createWorker().start();
			JumpPage.setScreen(dialog);
			new Thread(new ConfigUploader(task[1])).start();
		}
	}
}

/*
 * Keeps one shared, lazily built list of installed applications that are neither the config's
 * selectable items nor jump targets, and caches it in the settings store under "applets".
 * hasApplets loads the stored list only once. getApplets rescans and writes the list back whenever
 * it is empty.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manages access to available installed applets.
 */
public final class AppletRegistry
{	
	static Vector applets;
	
	public static boolean hasApplets() {
		if(applets == null) {
			applets = new Vector();
			
			Settings settings = new Settings();

			try {
				// Any decode failure is swallowed, so a missing or unreadable record just leaves
				// the list empty.
				ItemCodec.decodeItems(applets, (byte[]) settings.get("applets"));
			} catch(Exception e) {
			}

			// A list holding a single null entry is treated as having no applets.
			if(applets.size() == 1 && applets.elementAt(0) == null) {
				applets.removeElementAt(0);
			}
			
			if(applets.isEmpty()) {
				return false;
			}
		}
		
		return !applets.isEmpty();
	}
	
	public static Vector getApplets(Config config) {
		if(applets == null) {
			applets = new Vector();
		}
		
		// An empty result is never cached as final, so every call with an empty list repeats the
		// scan and the store write.
		if(applets.isEmpty()) {
			AppDescriptor[] slotApps = config.getSelectableItems();
			Enumeration midletsEnum = ApplicationHelper.getInstalledApps().elements();
			
			while(midletsEnum.hasMoreElements()) {
				AppDescriptor app = (AppDescriptor) midletsEnum.nextElement();
				
				if(Util.containsMatch(slotApps, app)) {
					continue;
				}
				
				if(app.isJumpTarget()) {
					continue;
				}
				
				applets.addElement(app);
			}
			
			try {
				Settings settings = new Settings();
				settings.write(ItemCodec.encodeItems(applets), "applets");
			} catch(Exception e) {
			}
		}
		
		return applets;
	}
}

// Stand-in for an installed MIDlet suite of the Sony Ericsson application manager,
// com.sonyericsson.ams.Application (not on MicroEmulator's class path).
package com.sonyericsson.ams;

public class Application {
    final String name;
    final String vendor;
    final String version;
    final String jadUrl;
    final String jarUrl;
    final EntryPoint[] entryPoints;

    Application(String name, String vendor, String version, String jadUrl, String jarUrl, String[] midlets) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
        this.jadUrl = jadUrl;
        this.jarUrl = jarUrl;
        entryPoints = new EntryPoint[midlets.length];
        for (int i = 0; i < midlets.length; i++) {
            entryPoints[i] = new EntryPoint(this, midlets[i]);
        }
    }

    public String getSuiteName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public EntryPoint[] getEntryPoints() {
        return entryPoints;
    }
}

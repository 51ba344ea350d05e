// Stand-in for the entry point (one MIDlet of a suite) of the Sony Ericsson application manager,
// com.sonyericsson.ams (not on MicroEmulator's class path). The suite's JAR is not kept, so the icon
// is read from <ams folder>/icons/<suite name>.png when that file exists.
package com.sonyericsson.ams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class EntryPoint {
    final Application suite;
    /** The value of the suite's MIDlet-<n> attribute: "label, icon, class". */
    final String attribute;

    EntryPoint(Application suite, String attribute) {
        this.suite = suite;
        this.attribute = attribute;
    }

    /**
     * Returns the icon of this entry point, or null when there is none.
     *
     * @throws IOException when the icon file exists but cannot be read as an image
     */
    public Image getIconAsImage() throws IOException {
        File file = ApplicationManager.getApplicationManager().iconFile(suite.name);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return Image.createImage(in);
        } finally {
            in.close();
        }
    }
}

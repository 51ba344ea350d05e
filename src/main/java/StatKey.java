/*
 * Identifies a statistic either by a numeric code or, when the code is -1, by a title, subtitle
 * and detail triple. saveState and loadState write and read the code as a short, followed by the
 * three UTF strings only for -1 keys. equals compares codes alone for coded keys and the three
 * strings otherwise.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatKey implements Persistable {
    /**
     * -1 means the key has no code and the strings identify it.
     */
    private short code = -1;
    String title;
    private String subtitle;
    private String detail;

    public StatKey() {
    }

    private void setFields(String title, String subtitle, String detail) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    public StatKey(String title, String subtitle, String detail) {
        this();
        setFields(title, subtitle, detail);
    }

    /**
     * Empty strings keep coded keys' hashCode based on the code alone.
     */
    public StatKey(short code) {
        this();
        this.code = code;
        setFields("", "", "");
    }

    public StatKey(String title) {
        this();
        setFields(title, "", "");
    }

    public final void saveState(DataOutputStream out) {
        try {
            out.writeShort(code);
            // A coded key writes only its two-byte code.
            if (code == -1) {
                out.writeUTF(title);
                out.writeUTF(subtitle);
                out.writeUTF(detail);
            }
        } catch (IOException e) {
        }
    }

    public final void loadState(DataInputStream in) {
        try {
            code = in.readShort();
            if (code == -1) {
                title = in.readUTF();
                subtitle = in.readUTF();
                detail = in.readUTF();
                return;
            }
            // A loaded coded key gets empty strings, so its hash matches a key built from the same
            // short.
            setFields("", "", "");
        } catch (IOException e) {
            // A failed read leaves an uncoded key with three empty strings.
            code = -1;
            setFields("", "", "");
        }
    }

    /**
     * Hashes the four fields concatenated; code 5 with empty strings hashes the string "5".
     */
    public final int hashCode() {
        return new StringBuffer().append(Integer.toString(code)).append(title).append(subtitle).append(detail).toString().hashCode();
    }

    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other instanceof StatKey) {
            StatKey key = (StatKey) other;
            // A coded key equals only keys with the same code; an uncoded other key has -1 there
            // and never matches.
            if (code != -1) {
                if (key.code == code) {
                    return true;
                }
                return false;
            }
            if (title != null) {
                if (!title.equals(key.title)) {
                    return false;
                }
            } else if (key.title != null) {
                return false;
            }
            if (subtitle != null) {
                if (!subtitle.equals(key.subtitle)) {
                    return false;
                }
            } else if (key.subtitle != null) {
                return false;
            }
            if (detail != null) {
                if (!detail.equals(key.detail)) {
                    return false;
                }
            } else if (key.detail != null) {
                return false;
            }
            return true;
        }
        return false;
    }
}

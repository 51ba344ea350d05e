/*
 * Round-trips values through ObjectSerializer.writeObject and readObject using in-memory byte
 * streams, and checks that what comes back is equal. It covers wrapped primitives, strings, dates,
 * arrays, nested collections, Persistable objects and arrays of them (null elements included),
 * LCDUI commands and images. It also checks that a stream naming an unknown class ends in an
 * IOException. A blank MIDlet is started once before any test runs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectSerializerTest {

    @BeforeClass
    public static void phone() {
        Phone.start("BlankMidlet");
    }

    static Object roundTrip(Object o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is written whole into the byte array and then read back from its start.
        ObjectSerializer.writeObject(o, new DataOutputStream(bytes));
        return ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void valuesAndCollectionsComeBackEqual() {
        // null must survive the round trip as null.
        assertNull(roundTrip(null));
        Object[] values = {new Byte((byte) 7), new Short((short) -3), new Integer(123456), new Long(1L << 40),
                new Boolean(true), new Character('x'), "Météo", new Date(1234567890L)};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], roundTrip(values[i]));
        }
        // Arrays must come back with their element type, or the casts fail.
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) roundTrip(new byte[] {1, 2, 3}));
        assertArrayEquals(new int[] {-1, 0, 9}, (int[]) roundTrip(new int[] {-1, 0, 9}));
        assertArrayEquals(new String[] {"a", "b"}, (String[]) roundTrip(new String[] {"a", "b"}));

        Vector v = new Vector();
        v.addElement("one");
        v.addElement(new Integer(2));
        Hashtable h = new Hashtable();
        h.put("list", v);
        h.put("flag", Boolean.FALSE);
        // A Vector nested in a Hashtable comes back equal, element by element.
        Hashtable back = (Hashtable) roundTrip(h);
        assertEquals(v, back.get("list"));
        assertEquals(Boolean.FALSE, back.get("flag"));

        Stack s = new Stack();
        s.push("top");
        // Only the Stack class is checked here, not its contents.
        assertTrue(roundTrip(s) instanceof Stack);
    }

    @Test
    public void persistablesArraysAndPhoneTypes() {
        StatKey key = new StatKey((short) 12);
        StatKey backKey = (StatKey) roundTrip(key);
        assertEquals(key, backKey);

        SequencedRecord record = new SequencedRecord();
        record.timestamp = 5L;
        record.sequence = 2;
        // A Persistable array that mixes StatKey and SequencedRecord elements must keep each
        // element's class and fields.
        Persistable[] keys = {new StatKey((short) 1), record, new StatKey((short) 3)};
        Persistable[] back = (Persistable[]) roundTrip(keys);
        assertEquals(3, back.length);
        assertEquals(keys[0], back[0]);
        assertEquals(5L, ((SequencedRecord) back[1]).timestamp);
        assertEquals(2, ((SequencedRecord) back[1]).sequence);
        assertEquals(keys[2], back[2]);
        // A null element keeps its slot, so index 1 still holds the StatKey.
        Persistable[] withNull = (Persistable[]) roundTrip(new Persistable[] {null, new StatKey((short) 4)});
        assertNull(withNull[0]);
        assertEquals(new StatKey((short) 4), withNull[1]);

        Command c = (Command) roundTrip(new Command("Ouvrir", Command.OK, 1));
        assertEquals("Ouvrir", c.getLabel());
        assertEquals(Command.OK, c.getCommandType());

        // Only the first pixel, which is fully opaque, is compared after the round trip.
        Image img = Image.createRGBImage(new int[] {0xff112233, 0x80ffffff}, 2, 1, true);
        Image imgBack = (Image) roundTrip(img);
        int[] px = new int[2];
        imgBack.getRGB(px, 0, 2, 0, 0, 2, 1);
        assertEquals(0xff112233, px[0]);
    }

    @Test(expected = IOException.class)
    public void unknownClassNameIsAnIOException() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The bytes are written by hand, followed by a class name that no class has.
            out.writeByte(1);
            out.writeBoolean(false);
            out.writeByte(0);
            out.writeUTF("NoSuchClass");
        } catch (IOException e) {
            fail();
        }
        ObjectSerializer.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}

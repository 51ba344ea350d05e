/*
 * Converts values to and from a tagged binary form on DataOutputStream and DataInputStream,
 * covering wrappers, strings, arrays, collections, MIDP images, fonts and commands. writeObject
 * emits a marker byte, a null flag, then a type tag and its payload, recursing into arrays,
 * hashtables and vectors. readObject reads the same fields in the same order and switches on the
 * tag to rebuild the value. Persistable objects are stored as a class name followed by their own
 * saveState output and recreated by reflection through persistableClass, which refuses names that
 * are not Persistable. Both entry points rethrow any failure through sneakyThrow, so callers get
 * the original exception without a throws clause.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The <code>ObjectSerializer</code> provides serialization and deserialization
 * of objects. The objects that are serializable are primitive wrappers, strings,
 * primitive arrays and string arrays, object arrays, dates, calendars, hashtables,
 * vectors and stacks, images, fonts, commands and objects that implement the
 * {@link Persistable} interface.
 * 
 * @see Persistable
 */
public final class ObjectSerializer
{

  /**
   * Static utility class, not meant to be instantiated.
   */
  private ObjectSerializer()
  {
  }//constructor

  /**
   * Writes the given object to the stream, preceded by a format marker, a null
   * flag and a type tag. Any <code>IOException</code> raised while writing,
   * including the one for unsupported types, is rethrown unchanged.
   * @param a_obj The object to serialize, may be <code>null</code>.
   * @param a_dos The <code>DataOutputStream</code> where the object will be stored.
   */
  public static final void writeObject(final Object a_obj, final DataOutputStream a_dos) 
  {
    // Everything in this block, including the IOException thrown for unsupported types, reaches
    // the catch below and leaves through sneakyThrow as the same object.
    try
        {
            // readObject reads this marker back and ignores its value, but it must still be
            // written so both sides stay aligned.
            a_dos.writeByte(1);
            final boolean isNullObject = (a_obj == null);
            a_dos.writeBoolean(isNullObject);
        
            // A null writes only the marker and the flag, two bytes in all, with no type tag;
            // readObject returns null right after the flag.
            if(isNullObject)
            {
                return;
            }//endif
        
            // The class needs a public no-argument constructor, because readObject creates it with
            // newInstance before calling loadState on the same stream.
            if(a_obj instanceof Persistable)
            {
                a_dos.writeByte(0);
                final Persistable p = (Persistable)a_obj;
                a_dos.writeUTF(p.getClass().getName());
      
                p.saveState(a_dos);
                return;
            }//endif
      
            // Tested before the Object[] case so that Persistable arrays get the compact
            // class-index encoding instead of one full entry per element.
            if(a_obj instanceof Persistable[])
            {
                a_dos.writeByte(1);
                final String tmp = a_obj.getClass().getName();
                // Array class names have the form [LName; so skipping past the last '[' and the L
                // and dropping the trailing ';' leaves the component name, e.g. [LFoo; gives Foo;
                // the reader reads this name and discards it.
                a_dos.writeUTF(tmp.substring(tmp.lastIndexOf('[') + 2, tmp.length() - 1));
        
                final Persistable[] objects = (Persistable[])a_obj;
                // objectClass and classIdx cache the class introduced most recently, so a run of
                // that class skips the hashtable lookup; maxClassIdx numbers the introduced
                // classes from 1, because 0 and -1 are reserved markers.
                Class objectClass = null;
                byte classIdx = 0;
                byte maxClassIdx = 0;
                final Hashtable classes = new Hashtable();
        
                // The element count comes before any index byte so the reader can size its array
                // first.
                a_dos.writeInt(objects.length);
                Object obj = null;
                for(int i = 0, len = objects.length; i < len; i++)
                {
                    obj = objects[i];
          
                    if(obj == null)
                    {
                        //-1 marks a null element
                        a_dos.writeByte(-1);
                        continue;
                    }
                    // For elements A, B, A, null, B the index bytes are 0 with name A, 0 with name
                    // B, 1 from the table, -1, then 2 from the cache, each non-null one followed
                    // by its saved state.
                    if(obj.getClass() == objectClass)
                    {
                        //same class as the last new one
                        a_dos.writeByte(classIdx);
                    }
                    else 
                    {
                        final Byte idx = (Byte)classes.get(obj.getClass());
                        if(idx != null)
                        {
                            a_dos.writeByte(idx.byteValue());
                        }
                        else
                        {
                            //0 marks a new class, followed by its name
                            a_dos.writeByte(0);
                            // Indices are given out in first-seen order, which the reader mirrors
                            // by appending each new class to its array and mapping index n to slot
                            // n-1.
                            classIdx = ++maxClassIdx;
                            objectClass = obj.getClass();
                            a_dos.writeUTF(objectClass.getName());
                            classes.put(objectClass, new Byte(classIdx));
                        }//endif
                    }//endif
        
                    ((Persistable)obj).saveState(a_dos);
                    obj = null;
                }//endfor
                return;
            }
      
            // A String[] is also an Object[], so it is excluded here to reach tag 30, which writes
            // the strings directly rather than as one tagged entry each.
            if(a_obj instanceof Object[] && !(a_obj instanceof String[]))
            {
                a_dos.writeByte(2);
                final Object[] objs = (Object[])a_obj;
                a_dos.writeInt(objs.length);
                for(int i = 0; i < objs.length; i++)
                {
                    // Each element gets its own marker, null flag and tag, so elements may be null
                    // or of mixed types, nested arrays included.
                    writeObject(objs[i], a_dos);
                }
                return;
            }
            
            //primitives
            if(a_obj instanceof Byte)
            {
                // Tags 3 to 12 cover wrappers and text, each written with the matching
                // DataOutputStream method; a StringBuffer is stored as its text and read back as a
                // new StringBuffer.
                a_dos.writeByte(3);
                a_dos.writeByte(((Byte)a_obj).byteValue());
                return;
            }
            else
            if(a_obj instanceof Short)
            {
                a_dos.writeByte(4);
                a_dos.writeShort(((Short)a_obj).shortValue());
                return;
            }
            else
            if(a_obj instanceof Integer)
            {
                a_dos.writeByte(5);
                a_dos.writeInt(((Integer)a_obj).intValue());
                return;
            }
            else
            if(a_obj instanceof Long)
            {
                a_dos.writeByte(6);
                a_dos.writeLong(((Long)a_obj).longValue());
                return;
            }
            else
            if(a_obj instanceof Float)
            {
                a_dos.writeByte(7);
                a_dos.writeFloat(((Float)a_obj).floatValue());
                return;
            }
            else
            if(a_obj instanceof Double)
            {
                a_dos.writeByte(8);
                a_dos.writeDouble(((Double)a_obj).doubleValue());
                return;
            }
            else
            if(a_obj instanceof String)
            {
                // writeUTF stores modified UTF-8 behind a two-byte length, so a string whose
                // encoding exceeds 65535 bytes fails with an exception.
                a_dos.writeByte(9);
                a_dos.writeUTF((String)a_obj);
                return;
            }
            else
            if(a_obj instanceof StringBuffer)
            {
                a_dos.writeByte(10);
                a_dos.writeUTF(a_obj.toString());
                return;
            }
            else
            if(a_obj instanceof Character)
            {
                a_dos.writeByte(11);
                a_dos.writeChar(((Character)a_obj).charValue());
                return;
            }
            else
            if(a_obj instanceof Boolean)
            {
                a_dos.writeByte(12);
                a_dos.writeBoolean(((Boolean)a_obj).booleanValue());
                return;
            }
            else
            if(a_obj instanceof Date)
            {
                // Dates and calendars are both stored as milliseconds since the epoch.
                a_dos.writeByte(13);
                a_dos.writeLong(((Date)a_obj).getTime());
                return;
            }
            else
            if(a_obj instanceof Calendar)
            {
                a_dos.writeByte(14);
                a_dos.writeLong(((Calendar)a_obj).getTime().getTime());
                return;
            }
            else
            if(a_obj instanceof Random)
            {
                // Only the tag is written; the generator's state is not stored and the reader
                // creates a new Random.
                a_dos.writeByte(15);
                //nothing else
                return;
            }
            else
            if(a_obj instanceof Hashtable)
            {
                // The count comes first, then key and value for each entry in enumeration order,
                // both through writeObject so either may be of any supported type.
                a_dos.writeByte(16);
        
                final Hashtable hash = (Hashtable)a_obj;
                final int l = hash.size();
                a_dos.writeInt(l);
                final Enumeration keys = hash.keys();
                Object tmp = null;
                while(keys.hasMoreElements())
                {
                    tmp = keys.nextElement();
                    writeObject(tmp, a_dos);
                    writeObject(hash.get(tmp), a_dos);
                }
                return;
            }
            else
            if(a_obj instanceof Vector)
            {
                // Stack extends Vector, so it must be tested first to get its own tag and come
                // back as a Stack.
                if(a_obj instanceof Stack)
                {
                    a_dos.writeByte(17);
                }
                else
                {
                    a_dos.writeByte(18);    
                }
                final Vector vect = (Vector)a_obj;
                final int l = vect.size();
                a_dos.writeInt(l);
                for(int i = 0; i < l; i++)
                {
                    writeObject(vect.elementAt(i), a_dos);
                }
                return;
            }
            
            // Images are always written as raw ARGB under sub-tag 0: width, height, then width
            // times height ints row by row; a 10 by 4 image adds 40 ints, 160 bytes, after the
            // headers.
            if(a_obj instanceof Image)
            {
                a_dos.writeByte(19);
        
                final Image img = (Image)a_obj;
        
                //0 marks raw ARGB data
                a_dos.writeByte(0);
                final int w = img.getWidth();
                final int h = img.getHeight();
                a_dos.writeInt(w);
                a_dos.writeInt(h);
                final int[] data = new int[w * h];            
                // Offset 0 and scan length w put row r of the image at data[r*w] onward.
                img.getRGB(data, 0, w, 0, 0, w, h);
                
                for(int i = 0; i < data.length; i++)
                {
                  a_dos.writeInt(data[i]);
                }
              return;
            }
            
            if(a_obj instanceof Font)
            {
                a_dos.writeByte(20);
        
                final Font font = (Font)a_obj;
        
                // Face, style and size are written in the order Font.getFont takes them, which the
                // reader relies on.
                a_dos.writeInt(font.getFace());
                a_dos.writeInt(font.getStyle());
                a_dos.writeInt(font.getSize());
                return;
            }
            
            if(a_obj instanceof Command)
            {
                // Type and priority come first and the label last; the reader reorders them for
                // the Command(label, type, priority) constructor.
                a_dos.writeByte(21);
        
                final Command cmd = (Command)a_obj;
        
                a_dos.writeInt(cmd.getCommandType());
                a_dos.writeInt(cmd.getPriority());
                a_dos.writeUTF(cmd.getLabel());
                return;
            }
            
            // Tags 22 to 29 are primitive arrays: an int length, then each element with the
            // matching write method; byte arrays go out in a single write call.
            if(a_obj instanceof byte[])
            {
                a_dos.writeByte(22);
        
                final byte[] array = (byte[])a_obj;
                a_dos.writeInt(array.length);
                a_dos.write(array, 0, array.length);
                return;
            }
            
            if(a_obj instanceof short[])
            {
                a_dos.writeByte(23);
        
                final short[] array = (short[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeShort(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof int[])
            {
                a_dos.writeByte(24);
        
                final int[] array = (int[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeInt(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof long[])
            {
                a_dos.writeByte(25);
        
                final long[] array = (long[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeLong(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof float[])
            {
                a_dos.writeByte(26);
        
                final float[] array = (float[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeFloat(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof double[])
            {
                a_dos.writeByte(27);
        
                final double[] array = (double[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeDouble(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof char[])
            {
                a_dos.writeByte(28);
        
                final char[] array = (char[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeChar(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof boolean[])
            {
                a_dos.writeByte(29);
        
                final boolean[] array = (boolean[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeBoolean(array[i]);
                }//endfor
                return;
            }
            
            if(a_obj instanceof String[])
            {
                a_dos.writeByte(30);
        
                final String[] array = (String[])a_obj;
                a_dos.writeInt(array.length);
                for(int i = 0; i < array.length; i++)
                {
                    a_dos.writeUTF(array[i]);
                }//endfor
                return;
            }

            // Reached only when none of the tag branches above matched the object's type.
            throw new IOException("Cannot serialize " + a_obj.getClass().getName());
        }
        catch(Throwable a_t)
      {
        // sneakyThrow never returns; writing throw here lets the compiler treat this as the end of
        // the method.
        throw sneakyThrow(a_t);
      }//endtry
    
  }//writeObject

  /**
   * Reads an object from the given stream. Any <code>IOException</code> raised
   * while reading, including the one for unknown type tags, is rethrown unchanged.
   * @param a_dis The <code>DataInputStream</code> to read the object from.
   * @return The deserialized object, or <code>null</code> if a null was stored.
   */
  public static final Object readObject(final DataInputStream a_dis)      
  {
      // The catch below rethrows every failure, checked or not, as the same object through
      // sneakyThrow.
      try
      {
          //format marker, not checked
          a_dis.readByte();
          // A true flag means writeObject stored only the marker and flag, so there is no tag to
          // read.
          final boolean isNullObject = a_dis.readBoolean();
      
          if(isNullObject)
          {
              return null;
          }//endif
          
          // The tag selects the payload layout; each case must read exactly the fields its
          // writeObject branch wrote, or every value after it in the stream is misread.
          byte type = a_dis.readByte();
          
          switch(type)
          {
              case 0:
                  final String className = a_dis.readUTF();
        
                  Persistable p = null;
                  // The class is resolved and checked to be Persistable before any instance
                  // exists, so a name in the stream cannot create objects of other classes.
                  final Class persistentClass = persistableClass(className);
        
                  try
                  {
                      // newInstance needs an accessible no-argument constructor; any exception it
                      // raises becomes an IOException carrying the original text.
                      p = (Persistable)persistentClass.newInstance();
                  }
                  catch(Exception a_e)
                  {
                      throw new IOException(a_e.toString());
                  }//endtry
        
                  p.loadState(a_dis);
                  return p;
        
              case 1:
                  //component class name, not used
                  a_dis.readUTF();
                  
                  final int len = a_dis.readInt();
                  final Persistable[] objects = new Persistable[len];
                  // The class table starts at the element count or 7, whichever is smaller, and
                  // grows by 7 slots when full; with 3 elements it starts at 3 slots.
                  Class[] classes = new Class[Math.min(len, 7)];
                  byte classesCount = 0;
                  
                  for(int i = 0; i < objects.length; i++)
                  {
                      // -1 leaves the slot null, 0 introduces a new class whose name follows, and
                      // n above 0 reuses the nth class introduced so far.
                      byte idx = a_dis.readByte();
                      Class objectClass;    
                      if(idx == -1)
                      {
                          //null element
                          continue;
                      }
                      if(idx == 0)
                      {
                          //new class
                          String cname = a_dis.readUTF();
                          objectClass = persistableClass(cname);
                          if(classesCount >= classes.length)
                          {
                              Class[] newClasses = new Class[classes.length + 7];
                              System.arraycopy(classes, 0, newClasses, 0, classes.length);
                              classes = newClasses;
                          }//endif
                          classes[classesCount++] = objectClass;
                      }
                      else
                      {
                          objectClass = classes[idx - 1];
                      }//endif
                
                      try
                      {
                          // Each element is a new instance filled by its own loadState, which must
                          // consume exactly what its saveState wrote.
                          p = (Persistable)objectClass.newInstance();
                          p.loadState(a_dis);
                          objects[i] = p;
                      }
                      catch(Exception a_e)
                      {
                          throw new IOException(a_e.toString());
                      }//endtry
                  }//endfor
                  return objects;
                  
              case 2:
                  // Elements are read with full recursion, so a stored null comes back as a null
                  // element.
                  final Object[] objs = new Object[a_dis.readInt()];
                  for(int i = 0; i < objs.length; i++)
                  {
                      objs[i] = readObject(a_dis);
                  }
                  return objs;
                  
              case 3:
                  return new Byte(a_dis.readByte());
        
              case 4:
                  return new Short(a_dis.readShort());
        
              case 5:
                  return new Integer(a_dis.readInt());
        
              case 6:
                  return new Long(a_dis.readLong());
        
              case 7:
                  return new Float(a_dis.readFloat());
        
              case 8:
                  return new Double(a_dis.readDouble());
        
              case 9:
                  return a_dis.readUTF();
        
              case 10:
                  return new StringBuffer(a_dis.readUTF());
        
              case 11:
                  return new Character(a_dis.readChar());
        
              case 12:
                  return new Boolean(a_dis.readBoolean());
        
              case 13:
                  return new Date(a_dis.readLong());
              
              case 14:
                  Calendar cal = Calendar.getInstance();
                  // A calendar comes from Calendar.getInstance, so its time zone is the reader's
                  // default; setTime restores only the stored instant.
                  cal.setTime(new Date(a_dis.readLong()));
                  return cal;
        
              case 15:
                  return new Random();
        
              case 16:
                  final int len2 = a_dis.readInt();
                  // Capacity is the stored count; put's arguments are evaluated left to right, so
                  // the key is read before its value, as written.
                  Hashtable hash = new Hashtable(len2);
                  for(int i = 0; i < len2; i++)
                  {
                      hash.put(readObject(a_dis), readObject(a_dis));
                  }//endfor
                  return hash;
          
              case 17:
              case 18:
                  final int len3 = a_dis.readInt();
                  Vector v;
                  // Tag 17 rebuilds a Stack and 18 a Vector; addElement keeps the stored order, so
                  // the last element read is again the top of the stack.
                  if(type == 17)
                  {
                      v = new Stack();
                  }
                  else
                  {
                      v = new Vector(len3);
                  }//endif
                  for(int i = 0; i < len3; i++)
                  {
                      v.addElement(readObject(a_dis));
                  }//endfor
                  return v;
        
              case 19:
                  // Sub-tag 0 is raw ARGB as writeObject produces it; any other sub-tag is read as
                  // a length-prefixed encoded image handed to Image.createImage.
                  final byte ib = a_dis.readByte();
        
                  switch(ib)
                  {
                      case 0:
                          //raw ARGB data
                          final int w = a_dis.readInt();
                          final int h = a_dis.readInt();
            
                          final int[] data = new int[w * h];
                          for(int i = 0; i < data.length; i++)
                          {
                              data[i] = a_dis.readInt();
                          }//endfor
                          // The true argument keeps each pixel's alpha channel.
                          return Image.createRGBImage(data, w, h, true);
                
                      default:
                          //encoded image bytes
                          final byte[] array = new byte[a_dis.readInt()];
                          a_dis.readFully(array);
                          final Image img = Image.createImage(array, 0, array.length);
                          return img;
                  }//endswitch
        
              case 20:
                  // The three reads run left to right, matching the face, style, size order that
                  // was written.
                  return Font.getFont(a_dis.readInt(), a_dis.readInt(), a_dis.readInt());
        
              case 21:
                  final int type1 = a_dis.readInt();
                  final int priority = a_dis.readInt();
                  final String text = a_dis.readUTF();
                  // The stored label becomes the first constructor argument even though it was
                  // written last.
                  return new Command(text, type1, priority);
        
              case 22:
                  // readFully fills the whole array or throws EOFException if the stream ends
                  // first.
                  final byte[] array1 = new byte[a_dis.readInt()];
                  a_dis.readFully(array1);
                  return array1;
        
              case 23:
                  final short[] array2 = new short[a_dis.readInt()];
                  for(int i = 0; i < array2.length; i++)
                  {
                      array2[i] = a_dis.readShort();
                  }//endfor
                  return array2;
        
              case 24:
                  final int[] array3 = new int[a_dis.readInt()];
                  for(int i = 0; i < array3.length; i++)
                  {
                      array3[i] = a_dis.readInt();
                  }//endfor
                  return array3;
        
              case 25:
                  final long[] array4 = new long[a_dis.readInt()];
                  for(int i = 0; i < array4.length; i++)
                  {
                      array4[i] = a_dis.readLong();
                  }//endfor
                  return array4;
        
              case 26:
                  final float[] array5 = new float[a_dis.readInt()];
                  for(int i = 0; i < array5.length; i++)
                  {
                      array5[i] = a_dis.readFloat();
                  }//endfor
                  return array5;
        
              case 27:
                  final double[] array6 = new double[a_dis.readInt()];
                  for(int i = 0; i < array6.length; i++)
                  {
                      array6[i] = a_dis.readDouble();
                  }//endfor
                  return array6;
        
              case 28:
                  final char[] array7 = new char[a_dis.readInt()];
                  for(int i = 0; i < array7.length; i++)
                  {
                      array7[i] = a_dis.readChar();
                  }//endfor
                  return array7;
        
              case 29:
                  final boolean[] array8 = new boolean[a_dis.readInt()];
                  for(int i = 0; i < array8.length; i++)
                  {
                      array8[i] = a_dis.readBoolean();
                  }//endfor
                  return array8;
        
              case 30:
                  final String[] array9 = new String[a_dis.readInt()];
                  for(int i = 0; i < array9.length; i++)
                  {
                      array9[i] = a_dis.readUTF();
                  }//endfor
                  return array9;
    
              default:
                  // Reached for tags outside 0 to 30; this IOException passes through the catch
                  // below unchanged.
                  throw new IOException("Unknown type: " + type);
          }//endswitch
      }
      catch(Throwable a_t)
      {
          throw sneakyThrow(a_t);
      }//endtry
      
  }//readObject

  /**
   * Looks up the class with the given name and makes sure it implements
   * {@link Persistable}.
   * @param a_name The fully qualified class name.
   * @return The class.
   * @throws IOException If the class is not found or is not persistable.
   */
  private static Class persistableClass(final String a_name) throws IOException
  {
      final Class cls;
      try
      {
          cls = Class.forName(a_name);
      }
      catch(ClassNotFoundException a_cnfe)
      {
          throw new IOException(a_cnfe.toString());
      }//endtry
      // isAssignableFrom accepts classes implementing Persistable directly or through a
      // superclass; any other class is rejected before it can be instantiated.
      if(!Persistable.class.isAssignableFrom(cls))
      {
          throw new IOException("Not persistable: " + a_name);
      }//endif
      return cls;
  }//persistableClass

  /**
   * Throws the given throwable as it is, checked or not, without declaring it.
   * @param a_t The throwable to throw.
   * @return Never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable a_t) throws T
  {
      // The cast to T is unchecked and erased at run time, so it never fails; since callers infer
      // T as RuntimeException, checked exceptions such as IOException escape without a throws
      // clause.
      throw (T)a_t;
  }//sneakyThrow
  
}//ObjectSerializer

/**
 * Maps non-null keys to non-null values in an array of chained buckets, throwing
 * IllegalArgumentException on a null key, and in put also on a null value. put, get and remove
 * each pick a bucket from hashCode with the sign bit cleared, by mask or by modulo according to
 * useMask, then walk the chain comparing keys with equals. put grows the table through rehash
 * before inserting once size goes past 75 percent of the bucket count. size also sets the length
 * of the arrays built by keys and toString.
 */
public final class ObjectHashMap {
    private final int loadFactor;
    private HashEntry[] table;
    private final boolean useMask;
    /**
     * Counts the entries across all chains; put and remove keep it in step, and keys and toString
     * rely on it equalling the number of linked entries.
     */
    int size;

    public ObjectHashMap() {
        this(16);
    }

    private ObjectHashMap(int initialSize) {
        // tableSize doubles 1, 2, 4, 8, 16, 32 and stops at 32, so useMask is false and every
        // index is taken modulo the table length, which starts at 21.
        int tableSize;
        for(tableSize = 1; 21 > tableSize; tableSize <<= 1) {
            ;
        }

        this.useMask = tableSize == 21;
        this.table = new HashEntry[21];
        this.loadFactor = 75;
    }

    public final Object put(Object key, Object value) {
        if(key != null && value != null) {
            // Checked on every put, even one that only replaces a value, using integer percent:
            // with 21 buckets, size 16 gives 1600 / 21 = 76 > 75, so the table grows before the
            // seventeenth entry goes in.
            if(this.size * 100 / this.table.length > this.loadFactor) {
                this.rehash();
            }

            int hash = key.hashCode();
            int index;
            // Clearing the sign bit keeps the index non-negative; the mask form only works when
            // the length is a power of two.
            if(this.useMask) {
                index = hash & Integer.MAX_VALUE & this.table.length - 1;
            } else {
                index = (hash & Integer.MAX_VALUE) % this.table.length;
            }

            HashEntry entry;
            if((entry = this.table[index]) == null) {
                // The raw hash is stored so that rehash can place the entry without calling
                // hashCode again.
                this.table[index] = new HashEntry(hash, key, value);
                ++this.size;
                return null;
            } else {
                Object resultObj = null;

                HashEntry prev;
                do {
                    // When an equal key is already present, its node stays in place and only its
                    // value is swapped; the old value is returned.
                    if(entry.key.equals(key)) {
                        resultObj = entry.value;
                        entry.value = value;
                        return resultObj;
                    }

                    prev = entry;
                } while((entry = entry.next) != null);

                // A new key goes to the tail of the chain.
                prev.next = new HashEntry(hash, key, value);
                ++this.size;
                return null;
            }
        } else {
            throw new IllegalArgumentException((new StringBuffer()).append("HashMap cannot accept null key [").append(key).append("] or value [").append(value).append("].").toString());
        }
    }

    /**
     * Because put refuses null values, a null result here always means the key is absent.
     */
    public final Object get(Object key) {
        if(key == null) {
            throw new IllegalArgumentException();
        } else {
            int index;
            if(this.useMask) {
                index = key.hashCode() & Integer.MAX_VALUE & this.table.length - 1;
            } else {
                index = (key.hashCode() & Integer.MAX_VALUE) % this.table.length;
            }

            HashEntry entry;
            if((entry = this.table[index]) == null) {
                return null;
            } else {
                do {
                    if(entry.key.equals(key)) {
                        return entry.value;
                    }
                } while((entry = entry.next) != null);

                return null;
            }
        }
    }

    public final Object remove(Object key) {
        if(key == null) {
            throw new IllegalArgumentException();
        } else {
            int index;
            if(this.useMask) {
                index = key.hashCode() & Integer.MAX_VALUE & this.table.length - 1;
            } else {
                index = (key.hashCode() & Integer.MAX_VALUE) % this.table.length;
            }

            HashEntry entry;
            if((entry = this.table[index]) == null) {
                return null;
            } else {
                HashEntry prev = null;

                do {
                    if(entry.key.equals(key)) {
                        // Removing the head points the bucket at the next node; otherwise the
                        // predecessor is linked past the match.
                        if(prev == null) {
                            this.table[index] = entry.next;
                        } else {
                            prev.next = entry.next;
                        }

                        --this.size;
                        return entry.value;
                    }

                    prev = entry;
                } while((entry = entry.next) != null);

                return null;
            }
        }
    }

    public final boolean isEmpty() {
        if(this.size == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void clear() {
        // Empties every bucket but keeps the current table length, so a grown table stays grown.
        for(int i = 0; i < this.table.length; ++i) {
            this.table[i] = null;
        }

        this.size = 0;
    }

    /**
     * Keys come out in bucket order and then chain order, not in insertion order.
     */
    public final Object[] keys() {
        Object[] keys = new Object[this.size];
        int count = 0;

        for(int slot = 0; slot < this.table.length; ++slot) {
            HashEntry entry;
            if((entry = this.table[slot]) != null) {
                while(entry != null) {
                    keys[count++] = entry.key;
                    entry = entry.next;
                }
            }
        }

        return keys;
    }

    public final String toString() {
        // Twenty-three characters per entry is only a starting capacity. The output begins with
        // Object's class-and-hash string, then lists values, not keys, one per line, in the same
        // order keys() uses.
        StringBuffer result = new StringBuffer(this.size * 23);
        result.append(super.toString()).append("{\n");
        Object[] values = new Object[this.size];
        int count = 0;
        int i = 0;

        for(int slot = 0; slot < this.table.length; ++slot) {
            HashEntry entry;
            if((entry = this.table[slot]) != null) {
                while(entry != null) {
                    values[count++] = entry.value;
                    entry = entry.next;
                }
            }
        }

        for(i = 0; i < values.length; ++i) {
            result.append(values[i]);
            result.append('\n');
        }

        result.append('}');
        return result.toString();
    }

    private void rehash() {
        int capacity;
        if(this.useMask) {
            // Doubling keeps a power-of-two length for the mask; on the modulo path the length
            // goes 21, 41, 81, each one twice the old length minus one.
            capacity = this.table.length << 1;
        } else {
            capacity = (this.table.length << 1) - 1;
        }

        // The existing entry objects are moved, not copied, and each is appended to the tail of
        // its new bucket.
        HashEntry[] tempTable = new HashEntry[capacity];

        for(int i = 0; i < this.table.length; ++i) {
            HashEntry entry;
            if((entry = this.table[i]) != null) {
                do {
                    int index;
                    if(this.useMask) {
                        index = entry.hash & Integer.MAX_VALUE & capacity - 1;
                    } else {
                        index = (entry.hash & Integer.MAX_VALUE) % capacity;
                    }

                    HashEntry last = null;
                    if((last = tempTable[index]) == null) {
                        tempTable[index] = entry;
                    } else {
                        while(last.next != null) {
                            last = last.next;
                        }

                        last.next = entry;
                    }

                    last = entry;
                    // The next entry must be read before last.next is cleared, or the rest of the
                    // old chain would be lost; clearing it stops the moved entry from dragging its
                    // old followers into the new bucket.
                    entry = entry.next;
                    last.next = null;
                } while(entry != null);
            }
        }

        this.table = tempTable;
    }
}

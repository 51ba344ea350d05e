/**
 * Chained hash-table node holding a hash, a key, a changeable value and a next link.
 */
final class HashEntry {
    public final int hash;
    public final Object key;
    public Object value;
    public HashEntry next;

    public HashEntry(int hash, Object key, Object value) {
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
}

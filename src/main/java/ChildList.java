/*
 * A growable array list of objects that can also write itself to a data stream and read itself
 * back. Elements sit in items from 0 up to size. add and insert grow the array through
 * ensureCapacity, and removals shift the tail left. saveState writes the count and then each
 * object through ObjectSerializer, which is the layout loadState reads after clearing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A growable list of objects. The backing array can be longer than size; the slots after the
 * last element are null, so callers may walk items until the first null.
 */
public class ChildList implements Persistable {

	public Object[] items;
	public int size;

	public ChildList() {
		this(10, (byte) 0);
	}

	/**
	 * The byte is unused.
	 */
	public ChildList(int capacity, byte unused) {
		// A capacity of zero or less still gets one slot.
		this.items = new Object[capacity > 0 ? capacity : 1];
	}

	private void ensureCapacity(int capacity) {
		if (capacity > this.items.length) {
			// Growth at least doubles, so a full 10-slot array that needs 11 becomes 20 slots;
			// only the first size slots are copied.
			Object[] grown = new Object[Math.max(capacity, this.items.length << 1)];
			System.arraycopy(this.items, 0, grown, 0, this.size);
			this.items = grown;
		}
	}

	public void add(Object element) {
		ensureCapacity(this.size + 1);
		this.items[this.size++] = element;
	}

	public void insert(int index, Object element) {
		if (index < 0 || index > this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		ensureCapacity(this.size + 1);
		// When index equals size the copy length is zero, so insert appends.
		System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
		this.items[index] = element;
		this.size++;
	}

	public Object get(int index) {
		if (index < 0 || index >= this.size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return this.items[index];
	}

	public Object remove(int index) {
		Object element = get(index);
		System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
		// Nulling the freed slot keeps the null tail that callers walk to.
		this.items[--this.size] = null;
		return element;
	}

	public boolean remove(Object element) {
		int index = indexOf(element);
		if (index == -1) {
			return false;
		}
		remove(index);
		return true;
	}

	public int indexOf(Object element) {
		for (int i = 0; i < this.size; i++) {
			// Nulls match nulls and the first match wins, so remove(Object) drops only the first
			// duplicate.
			if (element == null ? this.items[i] == null : element.equals(this.items[i])) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object element) {
		return indexOf(element) != -1;
	}

	public void clear() {
		for (int i = 0; i < this.size; i++) {
			this.items[i] = null;
		}
		this.size = 0;
	}

	/**
	 * Copies the elements into the given array and returns it.
	 */
	public Object[] toArray(Object[] array) {
		// A shorter array gets only its first array.length elements, with no exception.
		System.arraycopy(this.items, 0, array, 0, Math.min(this.size, array.length));
		return array;
	}

	public void copyFrom(ChildList other) {
		clear();
		ensureCapacity(other.size);
		// Element references are copied, so both lists share the same objects.
		System.arraycopy(other.items, 0, this.items, 0, other.size);
		this.size = other.size;
	}

	public void loadState(DataInputStream in) throws IOException {
		clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			add(ObjectSerializer.readObject(in));
		}
	}

	public void saveState(DataOutputStream out) throws IOException {
		out.writeInt(this.size);
		for (int i = 0; i < this.size; i++) {
			ObjectSerializer.writeObject(this.items[i], out);
		}
	}
}

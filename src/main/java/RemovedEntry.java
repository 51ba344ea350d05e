/*
 * A deletion read by PageDownloader: the item at index of the bottom menu goes away.
 */
public final class RemovedEntry {

	final byte index;

	public RemovedEntry(byte index) {
		this.index = index;
	}
}

/*
 * A move read by PageDownloader: the item at index of the bottom menu goes to position.
 */
public final class Link {

	final byte index;
	final byte position;

	public Link(byte index, byte position) {
		this.index = index;
		this.position = position;
	}
}

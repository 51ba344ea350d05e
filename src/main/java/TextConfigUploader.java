/*
 * Posts the slot table to url as plain text, one section per store: for sections 0 and 1, the
 * section number on its own line, then one line per item. Any failure, including a non-200
 * response, is swallowed, leaving succeeded false. Output and connection are always closed.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TextConfigUploader extends NetworkTask {
	private DataOutputStream out;
	boolean succeeded;

	public TextConfigUploader(final String url) {
		this.url = url;
	}

	public final void run() {
		HttpConnection conn = null;
		try {
			conn = JumpPage.openConnection(this.url, Connector.WRITE);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "TELCO JUMPAGE " + JumpPage.getInstance().version);
			this.out = conn.openDataOutputStream();
			Config c = JumpPage.getAppModel().getSlotTable();
			StringBuffer buf = new StringBuffer();
			writeSection(buf, c, 0);
			writeSection(buf, c, 1);
			this.out.write(buf.toString().getBytes());
			final int responseCode = conn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				// The throw is caught just below, so succeeded is never set.
				throw new IOException("Bad HTTP response code while sending the configuration " + responseCode);
			}
			succeeded = true;
		}
		catch (IOException ex) {
		}
		catch (Exception e) {
		}
		finally {
			IoUtil.close(this.out);
			this.out = null;
			IoUtil.close(conn);
		}
	}

	/**
	 * A label or vendor that is null is dropped together with its separator, so field positions
	 * shift. A type-2 descriptor with label "A", no vendor and url "u" gives "2|A|u".
	 */
	private static void writeSection(final StringBuffer buf, final Config c, final int section) {
		final PagedStore store = c.getStore(section);
		buf.append(section);
		buf.append('\n');

		for (int i = 0, size = store.getItemCount(); i < size; i++) {
			final Item item = (Item) store.getItem(i);
			if (item instanceof AppDescriptor) {
				final AppDescriptor descriptor = (AppDescriptor) item;
				final int sourceType = descriptor.getSourceType();
				buf.append(sourceType);
				buf.append('|');
				if (descriptor.getLabel() != null) {
					buf.append(item.getLabel());
					buf.append('|');
				}
				if (descriptor.vendor != null) {
					buf.append(descriptor.vendor);
					buf.append('|');
				}
				// Type 1 writes jad and jar URLs; type 2 writes one url; other types write nothing
				// more.
				if (sourceType == 1) {
					buf.append(descriptor.jadUrl);
					buf.append('|');
					buf.append(descriptor.jarUrl);
				}
				else if (sourceType == 2) {
					buf.append(descriptor.url);
				}
			}
			else if (item instanceof CustomImageItem) {
				buf.append(0);
				buf.append('|');
				if (item.getLabel() != null) {
					buf.append(item.getLabel());
					buf.append('|');
				}
				final String label2 = ((CustomImageItem) item).url;
				if (label2 != null) {
					buf.append(label2);
				}
			}
			// Also ends items of neither type, which then leave an empty line.
			buf.append('\n');
		}
	}
}

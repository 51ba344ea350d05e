/*
 * POSTs the slot table as a binary stream of sections 0 and 1, each holding its item count and one
 * record per item, then returns to the main screen and shows an error alert unless the server
 * answered HTTP 200. Application records carry source type, 1-based position, label, vendor, URLs
 * and two style image file names; custom image records carry type 0, position, label, URL and, for
 * favorites, the stored image bytes. The output stream and connection are closed in finally
 * whatever happens.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public final class ConfigUploader extends NetworkTask {
	private DataOutputStream out;

	public ConfigUploader(String url) {
		this.url = url;
	}

	public final void run() {
		HttpConnection connection = null;
		// Set only after a 200 response; every failure, including exceptions from writing, is
		// swallowed and leaves it false.
		boolean sent = false;
		try {
			connection = JumpPage.openConnection(this.url, Connector.WRITE);
			connection.setRequestMethod("POST");
			this.out = connection.openDataOutputStream();
			Config config = JumpPage.getAppModel().getSlotTable();
			writeItems(config, 0);
			writeItems(config, 1);
			// The response code is requested only after both sections are written, since reading
			// it completes the request.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("Bad HTTP response code while sending the configuration "
						+ responseCode);
			}
			sent = true;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			IoUtil.close(this.out);
			this.out = null;
			IoUtil.close(connection);
			// A showing AlertDialog has its worker stopped before the main screen replaces it.
			Displayable current = JumpPage.display.getCurrent();

			if ((current instanceof AlertDialog)) {
				((AlertDialog) current).stopWorker();
			}

			JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
			if (!sent) {
				AlertDialog dialog = new AlertDialog(29, AlertType.ERROR);
				dialog.setNegativeListener(JumpPage.getAppModel());
				JumpPage.setScreen(dialog);
			}
		}
	}

	private void writeItems(Config config, int section) throws IOException {
		PagedStore store = config.getStore(section);
		this.out.writeInt(section);

		int count = store.getItemCount();

		this.out.writeInt(count);
		try {
			for (int j = 0; j < count; j++) {
				Item item = (Item) store.getItem(j);

				if ((item instanceof AppDescriptor)) {
					AppDescriptor descriptor = (AppDescriptor) item;
					int sourceType = descriptor.getSourceType();
					this.out.writeInt(sourceType);

					// Positions are 1-based: the item at index 0 is sent as 1.
					this.out.writeInt(j + 1);

					// Null labels and vendors go out as empty strings so writeUTF always gets a
					// value.
					String str = descriptor.getLabel() == null ? ""
							: descriptor.getLabel();

					this.out.writeUTF(str);

					str = descriptor.vendor == null ? ""
							: descriptor.vendor;

					this.out.writeUTF(str);

					// Source type 1 adds the JAD and JAR URLs, type 2 a single URL, other types
					// none.
					if (sourceType == 1) {
						this.out.writeUTF(descriptor.jadUrl);
						this.out.writeUTF(descriptor.jarUrl);
					} else if (sourceType == 2) {
						this.out.writeUTF(descriptor.url);
					}

					// Items without an item name use the itemEmpty style.
					str = descriptor.getItemName();

					if (str == null) {
						str = "itemEmpty";
					}

					ComponentData style = App.getStyle(str);
					str = style.name;

					// Strips the seven-letter focused suffix so the base style is used:
					// itemXfocused becomes itemX.
					if (str.endsWith("focused")) {
						str = str.substring(0, str.length() - 7);
					}

					// Empty slots get fixed off and on file names, each followed by a zero length
					// and no image bytes.
					if (str.equalsIgnoreCase("itemEmpty")) {
						this.out.writeUTF("itemEmpty-off.png");
						this.out.writeInt(0);
						this.out.writeUTF("itemEmpty-on.png");
						this.out.writeInt(0);
					} else {
						// An item not yet loaded has its current item name set again before its
						// style is looked up.
						if (!descriptor.loaded) {
							descriptor.setItemName(descriptor
									.getItemName());
						}

						style = App.getStyle(str);

						if (style != null) {
							// String 6 of the base style and then of its focused style give the
							// two file names; each is followed by a zero length, so only names are
							// sent.
							String fileName = style.getString(6);
							fileName = StringUtil.getFileName(fileName);
							this.out.writeUTF(fileName);
							this.out.writeInt(0);

							style = App.getStyle(style.name
									+ "focused");

							if (style != null) {
								fileName = style.getString(6);
								fileName = StringUtil.getFileName(fileName);
								this.out.writeUTF(fileName);
								this.out.writeInt(0);
							}
						}
					}
				} else if ((item instanceof CustomImageItem)) {
					CustomImageItem customItem = (CustomImageItem) item;
										// Custom image items are sent with source type 0.
										this.out.writeInt(0);
										this.out.writeInt(j + 1);
										String label = customItem.getLabel() == null ? ""
												: customItem.getLabel();
										this.out.writeUTF(label);
										label = customItem.url == null ? ""
												: customItem.url;
										this.out.writeUTF(label);

										// Favorites send each stored image as key, byte length and
										// bytes, falling back to the empty slot's file names with
										// length 0 when a record is missing.
										if (customItem.favorite) {
											byte[] bytes;

											if ((bytes = CustomImageItem
													.loadImageBytes(customItem.previewKey)) != null) {
												this.out.writeUTF(customItem.previewKey);
												this.out.writeInt(bytes.length);
												this.out.write(bytes);
											} else {
												this.out.writeUTF("itemEmpty-off.png");
												this.out.writeInt(0);
											}

											bytes = CustomImageItem
													.loadImageBytes(customItem.selectedKey);

											if (bytes != null) {
												this.out.writeUTF(customItem.selectedKey);
												this.out.writeInt(bytes.length);
												this.out.write(bytes);
											} else {
												this.out.writeUTF("itemEmpty-on.png");
												this.out.writeInt(0);
											}

										}else {
											// Non-favorites send the file names of the item's own
											// style, with any focused suffix stripped, the same
											// way as applications.
											if (!customItem.loaded) {
												customItem
														.setItemName(customItem
																.getItemName());
											}

											ComponentData style = customItem.style;
											String styleName = style.name;

											if (styleName
													.endsWith("focused")) {
												styleName = styleName
														.substring(
																0,
																styleName
																		.length() - 7);
											}

											style = App
													.getStyle(styleName);

											if (style != null) {
												String fileName = style.getString(6);
												fileName = StringUtil.getFileName(fileName);
												this.out.writeUTF(fileName);
												this.out.writeInt(0);

												style = App.getStyle(style.name + "focused");

												if (style != null) {
													fileName = style.getString(6);
													fileName = StringUtil.getFileName(fileName);
													this.out.writeUTF(fileName);
													this.out.writeInt(0);
												}
										}
									}
								}
							}
					}catch (Exception e) {
						// Any failure inside the item loop becomes an IOException, which run
						// treats as a failed upload.
						throw new IOException("Error while writing the configuration");
					}
				}
}

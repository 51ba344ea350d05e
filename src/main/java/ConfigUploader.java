import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public final class ConfigUploader extends NetworkTask {
	private DataOutputStream out;

	public ConfigUploader(String paramString) {
		this.url = paramString;
	}

	public final void run() {
		HttpConnection localObject1 = null;
		boolean sent = false;
		try {
			localObject1 = JumpPage.openConnection(this.url, 2);
			localObject1.setRequestMethod("POST");
			this.out = localObject1.openDataOutputStream();
			Config localConfig = JumpPage.getAppModel().getSlotTable();
			writeItems(localConfig, 0);
			writeItems(localConfig, 1);
			int i = localObject1.getResponseCode();
			if (i != 200) {
				throw new IOException("Bad HTTP response code while sending the configuration "
						+ i);
			}
			sent = true;
		} catch (IOException localIOException) {
		} catch (Exception localException) {
		} finally {
			IoUtil.close(this.out);
			this.out = null;
			IoUtil.close(localObject1);
			Displayable localDisplayable = JumpPage.display.getCurrent();

			if ((localDisplayable instanceof AlertDialog)) {
				((AlertDialog) localDisplayable).stopWorker();
			}

			JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
			if (!sent) {
				AlertDialog dialog = new AlertDialog(29, AlertType.ERROR);
				dialog.setNegativeListener(JumpPage.getAppModel());
				JumpPage.setScreen(dialog);
			}
		}
	}

	private void writeItems(Config paramConfig, int paramInt) throws IOException {
		PagedStore localPagedStore = paramConfig.getStore(paramInt);
		this.out.writeInt(paramInt);

		int i = localPagedStore.getItemCount();

		this.out.writeInt(i);
		try {
			for (int j = 0; j < i; j++) {
				Item localObject = (Item) localPagedStore.getItem(j);

				if ((localObject instanceof AppDescriptor)) {
					AppDescriptor localAppDescriptor = (AppDescriptor) localObject;
					int k = localAppDescriptor.getSourceType();
					this.out.writeInt(k);

					this.out.writeInt(j + 1);

					String str = localAppDescriptor.getLabel() == null ? ""
							: localAppDescriptor.getLabel();

					this.out.writeUTF(str);

					str = localAppDescriptor.vendor == null ? ""
							: localAppDescriptor.vendor;

					this.out.writeUTF(str);

					if (k == 1) {
						this.out.writeUTF(localAppDescriptor.jadUrl);
						this.out.writeUTF(localAppDescriptor.jarUrl);
					} else if (k == 2) {
						this.out.writeUTF(localAppDescriptor.url);
					}

					str = localAppDescriptor.getItemName();

					if (str == null) {
						str = "itemEmpty";
					}

					ComponentData localComponentData = App.getStyle(str);
					str = localComponentData.name;

					if (str.endsWith("focused")) {
						str = str.substring(0, str.length() - 7);
					}

					if (str.equalsIgnoreCase("itemEmpty")) {
						this.out.writeUTF("itemEmpty-off.png");
						this.out.writeInt(0);
						this.out.writeUTF("itemEmpty-on.png");
						this.out.writeInt(0);
					} else {
						if (!localAppDescriptor.loaded) {
							localAppDescriptor.setItemName(localAppDescriptor
									.getItemName());
						}

						localComponentData = App.getStyle(str);

						if (localComponentData != null) {
							String focusedStr = localComponentData.getString(6);
							focusedStr = StringUtil.getFileName(focusedStr);
							this.out.writeUTF(focusedStr);
							this.out.writeInt(0);

							localComponentData = App.getStyle(localComponentData.name
									+ "focused");

							if (localComponentData != null) {
								focusedStr = localComponentData.getString(6);
								focusedStr = StringUtil.getFileName(focusedStr);
								this.out.writeUTF(focusedStr);
								this.out.writeInt(0);
							}
						}
					}
				} else if ((localObject instanceof CustomImageItem)) {
					CustomImageItem localCustomImageItem = (CustomImageItem) localObject;
										this.out.writeInt(0);
										this.out.writeInt(j + 1);
										String str1 = localCustomImageItem.getLabel() == null ? ""
												: localCustomImageItem.getLabel();
										this.out.writeUTF(str1);
										str1 = localCustomImageItem.url == null ? ""
												: localCustomImageItem.url;
										this.out.writeUTF(str1);

										if (localCustomImageItem.favorite) {
											byte[] bytes;

											if ((bytes = CustomImageItem
													.loadImageBytes(localCustomImageItem.previewKey)) != null) {
												this.out.writeUTF(localCustomImageItem.previewKey);
												this.out.writeInt(bytes.length);
												this.out.write(bytes);
											} else {
												this.out.writeUTF("itemEmpty-off.png");
												this.out.writeInt(0);
											}

											bytes = CustomImageItem
													.loadImageBytes(localCustomImageItem.selectedKey);

											if (bytes != null) {
												this.out.writeUTF(localCustomImageItem.selectedKey);
												this.out.writeInt(bytes.length);
												this.out.write(bytes);
											} else {
												this.out.writeUTF("itemEmpty-on.png");
												this.out.writeInt(0);
											}

										}else {
											if (!((FavoriteItem) localCustomImageItem).loaded) {
												localCustomImageItem
														.setItemName(localCustomImageItem
																.getItemName());
											}

											ComponentData localComponentData = localCustomImageItem.style;
											String localObject2 = localComponentData.name;

											if (localObject2
													.endsWith("focused")) {
												localObject2 = ((String) localObject2)
														.substring(
																0,
																((String) localObject2)
																		.length() - 7);
											}

											localComponentData = App
													.getStyle((String) localObject2);

											if (localComponentData != null) {
												String str2 = localComponentData.getString(6);
												str2 = StringUtil.getFileName(str2);
												this.out.writeUTF(str2);
												this.out.writeInt(0);

												localComponentData = App.getStyle(localComponentData.name + "focused");

												if (localComponentData != null) {
													str2 = localComponentData.getString(6);
													str2 = StringUtil.getFileName(str2);
													this.out.writeUTF(str2);
													this.out.writeInt(0);
												}
										}
									}
								}
							}
					}catch (Exception localException) {
						throw new IOException("Error while writing the configuration");
					}
				}
}

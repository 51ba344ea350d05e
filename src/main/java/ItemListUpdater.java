/*
 * Rebuilds the bottom menu's item list in the background from queued additions, updates and
 * deletions. Each change marks its slot in a 32-entry flag table, and unmarked slots are then
 * refilled from the store. The list is truncated to the adjusted count and must contain no nulls.
 * The outcome is recorded in succeeded, after which any AlertDialog on screen has its worker
 * stopped and the task finishes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ItemListUpdater extends BackgroundTask {
   Vector updates;
   Vector additions;
   Vector deletions;
   /**
    * Per-slot marks: 0 untouched, 1 updated, 2 deleted, 3 added. Any index of 32 or more throws,
    * and that run ends with succeeded false.
    */
   private byte[] itemFlags;
   Vector items;
   boolean succeeded;

   public  ItemListUpdater() {
      this.deletions = new Vector();
      this.additions = new Vector();
      this.updates = new Vector();
      this.items = new Vector();
      int n = 32;
      this.itemFlags = new byte[n];
      n = 0;

      while(true) {
         if (n >= 32) {
            this.succeeded = false;
            return;
         }

         this.itemFlags[n] = 0;
         ++n;
      }
   }

   @Override
   public final void run() {
      PagedStore store = JumpPage.getAppModel().getSlotTable().getBottomMenu();
      int itemCount = store.getItemCount();

      try {
         // Thirty-two slots are padded with nulls, so each later remove-then-insert keeps the size
         // at 32.
         this.items.setSize(32);

         int i;
         for(i = 0; i < this.additions.size(); ++i) {
            Link link = (Link)this.additions.elementAt(i);
            this.itemFlags[link.index] = 3;
            this.items.removeElementAt(link.position);
            this.items.insertElementAt(store.getItem(link.index), link.position);
         }

         for(i = 0; i < this.updates.size(); ++i) {
            ResourceRecord record = (ResourceRecord)this.updates.elementAt(i);
            this.itemFlags[((ResourceRecord)this.updates.elementAt(i)).id] = 1;
            this.items.removeElementAt(record.id);
            CustomImageItem item = new CustomImageItem(record.title, record.url, null, true);
            // A failed image decode leaves that image null. A record with both icon and image data
            // becomes a favourite with preview and selected images, while icon data alone becomes
            // a plain icon with no name.
            if(record.iconData != null) {
               item.setItemName("itemReallyEmpty");
               Image image = null;

               try {
                  image = Image.createImage(record.iconData, 0, record.iconData.length);
               } catch (Exception ex) {}

               item.previewImage = image;
               if(record.imageData != null) {
                  Image selectedImage = null;

                  try {
                     selectedImage = Image.createImage(record.imageData, 0, record.imageData.length);
                  } catch (Exception ex) {}

                  item.selectedImage2 = selectedImage;
                  item.setItemName("itemReallyEmpty");
                  item.favorite = true;
                  item.setPreview(image, record.iconData);
                  item.setSelected(selectedImage, record.imageData);
               } else {
                  item.setIcon2(image);
                  item.setItemName(null);
               }
            }

            this.items.insertElementAt(item, record.id);
            // Only updates and deletions change the count; additions replace a slot in place. With
            // 5 stored items, one update and one deletion, the count stays 5.
            ++itemCount;
         }

         for(i = 0; i < this.deletions.size(); ++i) {
            this.itemFlags[((RemovedEntry)this.deletions.elementAt(i)).index] = 2;
            FavoriteItem favorite = (FavoriteItem)store.getItem(((RemovedEntry)this.deletions.elementAt(i)).index);
            if(favorite instanceof CustomImageItem) {
                  ((CustomImageItem)favorite).deleteImages();
               }

            --itemCount;
         }

         int storeCount = store.getItemCount();

         // untouched slots keep the store's current items
         for(i = 0; i < Math.min(storeCount, itemCount); ++i) {
            if(this.itemFlags[i] == 0) {
               this.items.removeElementAt(i);
               this.items.insertElementAt(store.getItem(i), i);
            }
         }

         this.items.setSize(itemCount);

         // Any slot left empty after truncation throws, which reports the whole run as failed.
         for(i = 0; i < this.items.size(); ++i) {
            if(this.items.elementAt(i) == null) {
               throw new Exception(new StringBuffer().append("Element ").append(i).append(" is null...").toString());
            }
         }

         this.succeeded = true;
      } catch (Exception e) {
         this.succeeded = false;
      }

      Displayable current = JumpPage.display.getCurrent();
      if(current instanceof AlertDialog) {
         ((AlertDialog)current).stopWorker();
      }

      this.finish();
   }
}

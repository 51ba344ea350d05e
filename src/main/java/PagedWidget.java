/*
 * Shows one page at a time from a PagedStore in an exclusive choice group and moves focus across
 * page boundaries. Subclasses supply each page's items and counts. Next and previous wrap around
 * and report the new page to usage statistics, while selectPage does not. Focus search treats
 * focus indices 0–3 and 6–9 as two separate ranges. Both searches step into the neighbouring page,
 * wrapping at either end.
 */
import javax.microedition.lcdui.Choice;

public abstract class PagedWidget extends CheckChoiceGroup {
   protected int pageIndex;
   protected PagedStore pages;

   /**
    * The page size argument is not stored.
    */
   private PagedWidget(String title, int pageSize, ComponentData style) {
      super(title, Choice.EXCLUSIVE, style);
   }

   public PagedWidget(String title, PagedStore store, ComponentData style) {
      this(title, 1, style);
      this.pages = store;
      // The first page is loaded during construction, so pages must be set before this call.
      this.setItems(this.getItems(0));
   }

   private void setItems(ChoiceItem[] items) {
      this.clearSelection();

      for (int i = 0; i < items.length; ++i) {
         if (items[i] != null) {
            if (items[i] instanceof FavoriteItem) {
               FavoriteItem favorite = (FavoriteItem)items[i];
               // Re-setting the name of a favourite that is not yet loaded happens before it is
               // appended.
               if (!favorite.loaded) {
                  favorite.setItemName(favorite.getItemName());
               }
            }

            this.append(items[i]);
         }
      }

   }

   /**
    * Produces a blank, content-hidden, unselected entry.
    */
   protected static ChoiceItem createEmptyItem() {
      ChoiceItem fav = new ChoiceItem("", null, Choice.IMPLICIT, App.itemStyle);
      fav.hideContent();
      CommandUtils.setSelected(fav, false);
      return fav;
   }

   protected abstract ChoiceItem[] getItems(int page);

   /**
    * With a single page, nothing changes and nothing is reported. With three pages, index 2 wraps
    * to 0.
    */
   public final void nextPage() {
      if (this.pages.getPageCount() > 1) {
         ++this.pageIndex;
         if (this.pageIndex == this.pages.getPageCount()) {
            this.pageIndex = 0;
         }

         this.setItems(this.getItems(this.pageIndex));
         UsageStats.pageChanged(this.pageIndex);
      }
   }

   /**
    * Stepping back from page 0 wraps to the last page.
    */
   public final void previousPage() {
      if (this.pages.getPageCount() <= 1) { return; }
         this.pageIndex--;
         if (this.pageIndex < 0)
         {
            this.pageIndex = (this.pages.getPageCount() - 1);
         }
         this.setItems(getItems(this.pageIndex));
         UsageStats.pageChanged(this.pageIndex);
   }

   public final void selectPage(int index) {
      // Out-of-range and same-page requests are ignored.
      if (index != this.pageIndex && index >= 0 && index < this.pages.getPageCount()) {
         this.pageIndex = index;
         this.setItems(this.getItems(this.pageIndex));
      }
   }

   /**
    * Starts from the canvas's state value and adds 6 when paging up with at least 6 items, then
    * caps at the item count. With state 3, 8 items and pageUp, 9 is capped to 8.
    */
   protected final int getVisibleCount(boolean pageUp) {
      int count = this.getItemCount();
      int visible = ((LinkScreen)this.getCanvas()).state;
      if (pageUp && count >= 6) {
         visible += 6;
      }

      if (visible > count) {
         visible = count;
      }

      return visible;
   }

   public final int getPageCount() {
      return this.pages.getPageCount();
   }

   public final int getPageIndex() {
      return this.pageIndex;
   }

   public Item getFocusedItem() {
      // Focus indices of 3 or less are resolved through findFocusedFallback. Higher indices are
      // offset by 6 into the current page's items.
      return this.focusIndex <= 3 ? this.findFocusedFallback() : (Item)this.getItems(this.pageIndex)[this.focusIndex - 6];
   }

   /**
    * The two lookups hand each other only the index range they do not handle themselves. Because
    * of this, the calls between them end after one step.
    */
   public Item findFocusedFallback() {
      if (this.focusIndex > 3) {
         return this.getFocusedItem();
      } else {
         ChoiceItem item = this.getItems(this.pageIndex)[this.focusIndex + 6];
         if (item instanceof Item) {
            return (Item)item;
         } else {
            int idx = this.getLastIndex(this.pageIndex);
            // Uses the page's last index only when it lies past the focus and at index 6 or
            // higher.
            return idx > this.focusIndex && idx >= 6 ? (Item)this.getItems(this.pageIndex)[idx] : null;
         }
      }
   }

   public final Item findNextFocusable() {
      Item item = null;
      // Focus in 6–9 tries the rest of the current range, then 6–9 and 0–3 of the next page. Past
      // the last page, it tries the same ranges of page 0.
      if (this.focusIndex >= 6) {
         if (this.focusIndex < 9) {
            item = findFocusableIn(this.getItems(this.pageIndex), this.focusIndex + 1, 9);
         }

         if (item == null && this.pageIndex + 1 < this.pages.getPageCount()) {
            item = findFocusableIn(this.getItems(this.pageIndex + 1), 6, 9);
            if (item == null) {
               item = findFocusableIn(this.getItems(this.pageIndex + 1), 0, 3);
            }
         }

         if (item == null && this.pageIndex + 1 >= this.pages.getPageCount()) {
            item = findFocusableIn(this.getItems(0), 6, 9);
            if (item == null) {
               item = findFocusableIn(this.getItems(0), 0, 3);
            }
         }
      } else if (this.focusIndex >= 0) {
         // Focus in 0–3 searches only the 0–3 range, moving to the next page or wrapping to page
         // 0.
         if (this.focusIndex < 3) {
            item = findFocusableIn(this.getItems(this.pageIndex), this.focusIndex + 1, 3);
         }

         if (item == null && this.pageIndex + 1 < this.pages.getPageCount()) {
            item = findFocusableIn(this.getItems(this.pageIndex + 1), 0, 3);
         }

         if (item == null && this.pageIndex + 1 >= this.pages.getPageCount()) {
            item = findFocusableIn(this.getItems(0), 0, 3);
         }
      }

      return item;
   }

   public final Item findPreviousFocusable() {
      Item item = null;
      // Searches backwards within the current range and then the previous page. From page 0 it
      // searches the last page.
      if (this.focusIndex <= 3) {
         item = findFocusableIn(this.getItems(this.pageIndex), this.focusIndex - 1, 0);
         if (item == null && this.pageIndex >= 1) {
            item = findFocusableIn(this.getItems(this.pageIndex - 1), 3, 0);
         }

         if (item == null && this.pageIndex < 1) {
            item = findFocusableIn(this.getItems(this.pages.getPageCount() - 1), 3, 0);
         }
      } else if (this.focusIndex <= 9) {
         if (this.focusIndex > 6) {
            item = findFocusableIn(this.getItems(this.pageIndex), this.focusIndex - 1, 6);
         }

         if (item == null && this.pageIndex >= 1) {
            item = findFocusableIn(this.getItems(this.pageIndex - 1), 9, 6);
         }

         if (item == null && this.pageIndex < 1) {
            item = findFocusableIn(this.getItems(this.pages.getPageCount() - 1), 9, 6);
            if (item == null) {
               item = findFocusableIn(this.getItems(this.pages.getPageCount() - 1), 3, 0);
            }
         }
      }

      return item;
   }

   // Scans forward or backward from 'from' to 'to' (inclusive) for a focusable item
   private static Item findFocusableIn(ChoiceItem[] items, int from, int to) {
      if (from >= 0 && from < items.length) {
         if (to >= items.length) {
            to = items.length - 1;
         }

         int i;
         if (to > from) {
            i = from;

            while(i <= to) {
               if (items[i] instanceof Item && ((Item)items[i]).isFocusable()) {
                  return (Item)items[i];
               }

               ++i;
            }
         } else {
            i = from;

            while(i >= to) {
               if (items[i] instanceof Item && ((Item)items[i]).isFocusable()) {
                  return (Item)items[i];
               }

               --i;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public abstract int getItemCount();

   public abstract int getLastIndex(int page);
}

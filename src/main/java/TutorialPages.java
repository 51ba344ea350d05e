/**
 * Creates a four-slot array, builds only the first page, resets the index and marks it
 * initialized.
 */
public final class TutorialPages {
   static TutorialPage[] pages;
   static int pageIndex;
   static boolean initialized;
   public static TutorialPage initialize() {
      pages = new TutorialPage[4];
      pageIndex = 0;
      pages[0] = TutorialPage.create(0);
      initialized = true;
      return pages[0];
   }
}

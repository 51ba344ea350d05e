public final class PaletteCache {
   static TutorialPage[] palettes;
   static int paletteIndex;
   static boolean initialized;
   public static TutorialPage getDefaultPalette() {
      palettes = new TutorialPage[4];
      paletteIndex = 0;
      palettes[0] = TutorialPage.create(0);
      initialized = true;
      return palettes[0];
   }
}

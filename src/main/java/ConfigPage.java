/*
 * Two-option exclusive choice: any arrow key toggles and applies the selection, and action 8 saves
 * it and returns to the main screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;

public final class ConfigPage extends CheckChoiceGroup
{
  FavoritesReturnPage config;

  public ConfigPage(ComponentData style)
  {
    super(null, Choice.EXCLUSIVE, style);
  }

  public final boolean handleKey(int keyCode, int action) {
    switch (action)
    {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN:
    {
      // toggle between the two choices
      int i = 1;
      // Picks the other option: from 1 it goes to 0, from any other index to 1.
      if (selectedIndex == i)
        i = 0;
      FavoritesReturnPage.applySelection(i);
      setSelectedIndex(i, true);
      break;
    }
    case 8:
      this.config.saveSelection();
      JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
      break;
    default:
      break;
    }
    return true;
  }
}

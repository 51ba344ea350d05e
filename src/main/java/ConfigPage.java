public final class ConfigPage extends CheckChoiceGroup
{
  FavoritesReturnPage config;

  public ConfigPage(ComponentData style)
  {
    super(null, 1, style);
  }

  public final boolean handleKey(int keyCode, int action) {
    switch (action)
    {
    case 1:
    case 2:
    case 5:
    case 6:
    {
      // toggle between the two choices
      int i = 1;
      if (selectedIndex == i)
        i = 0;
      FavoritesReturnPage.checkZero(i);
      setSelectedIndex(i, true);
      break;
    }
    case 8:
      this.config.resetFavorites();
      JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
      break;
    default:
      break;
    }
    return true;
  }
}

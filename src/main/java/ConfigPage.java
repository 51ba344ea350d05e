public final class ConfigPage extends CheckChoiceGroup
{
  FavoritesReturnPage config;

  public ConfigPage(ComponentData paramComponentData)
  {
    super(null, 1, paramComponentData);
  }

  public final boolean handleKey(int paramInt1, int paramInt2) {
    switch (paramInt2)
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

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AboutCommandListener
  implements CommandListener
{
  AboutPage page;

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if ((paramCommand == AppMenuController.getBackCommand()) || (paramCommand == AppMenuController.getEmptyCommand()))
      JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
  }
}

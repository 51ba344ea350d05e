/*
 * Sends the display back to the main screen when the back or empty command fires; any other
 * command is ignored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AboutCommandListener
  implements CommandListener
{
  AboutPage page;

  public final void commandAction(Command c, Displayable d)
  {
    if ((c == AppMenuController.getBackCommand()) || (c == AppMenuController.getEmptyCommand()))
      JumpPage.setScreen(JumpPage.getAppModel().getMainScreen());
  }
}

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This class is used to forward commands to a {@link GameCanvas}. The Game Canvas
 * that receives the command is the target canvas.
 */
final class CommandForwarder implements CommandListener
{
  /**
   * The target canvas.
   */
  private GameCanvas target;

  /**
   * Class constructor.
   * @param a_target The target GameCanvas that will receive the commands.
   */
  CommandForwarder(final GameCanvas a_target)
  {
    this.target = a_target;
  }//CommandForwarder

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public final void commandAction(final Command a_cmd, final Displayable a_display)
  {
    //forward the command to the target screen
    target.handleCommand(a_cmd);
  }
}//CommandForwarder

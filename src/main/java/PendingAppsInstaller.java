/*
 * Installs every descriptor in PendingCheck.pendingItems in turn, showing a wait dialog whose text
 * is the base message plus the current item's label. A worker is started before each install and
 * stopped after it. A failed install does not stop the loop. At the end, an OK alert reports
 * success (18) or error (19).
 */
import javax.microedition.lcdui.AlertType;

final class PendingAppsInstaller implements Runnable {
   public final void run() {
      boolean success = true;
      AlertDialog dialog;
      (dialog = new AlertDialog(17, AlertType.INFO, App.waitStyle)).useDefaultListener();
      String baseMessage = dialog.getAlertText();
      int count = PendingCheck.pendingItems.size();

      for(int i = 0; i < count; ++i) {
         AppDescriptor descriptor = (AppDescriptor)PendingCheck.pendingItems.elementAt(i);
         String line = new StringBuffer().append("\n").append(descriptor.getLabel()).toString();
         dialog.setAlertText(new StringBuffer().append(baseMessage).append(line).toString());
         dialog.createWorker().start();
         JumpPage.setScreen(dialog);

         try {
            ApplicationHelper.installApp(descriptor);
         } catch (Exception e) {
            // One failure is enough to show the error alert, even if later installs succeed.
            success = false;
         }

         dialog.stopWorker();
      }

      if(success) {
         dialog = new AlertDialog(18, AlertType.INFO);
      } else {
         dialog = new AlertDialog(19, AlertType.ERROR);
      }

      dialog.addCommand(AppMenuController.getOkCommand());
      dialog.setCommandListener(JumpPage.getAppModel());
      JumpPage.setScreen(dialog);
   }
}

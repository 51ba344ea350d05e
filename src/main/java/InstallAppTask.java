import javax.microedition.lcdui.Displayable;

/**
 * Background task that installs an application and then stops the worker of
 * the current {@link AlertDialog}, if one is shown.
 */
public class InstallAppTask extends BackgroundTask
{
    /**
     * The application to install.
     */
    AppDescriptor descriptor;
    
    /**
     * Creates an unparameterized install task.  
     */
    public InstallAppTask()
    {
    }
    
    /**
     * Creates an install task for the given application.
     * @param descriptor The application to install 
     */
    public InstallAppTask(final AppDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }//InstallAppTask

    public void run()
  {
        if(descriptor != null)
        {
            try
            {
                ApplicationHelper.installApp(descriptor);
                failed = false;
            }
            catch(final Exception e)
            {
      	        failed = true;
            }//endtry
        }//endif
        
        final Displayable d = JumpPage.display.getCurrent();
        
        if(d instanceof AlertDialog)
        {
            ((AlertDialog)d).stopWorker();
        }//endif
        
        finish();
    }//run
    
    private boolean failed = false;
    public boolean isFailed()
    {
      return failed;
    }//isFailed
}//InstallAppTask

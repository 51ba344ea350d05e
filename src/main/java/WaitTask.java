/**
Task used to update the application list according to the installing application.
*/
final class WaitTask extends ManagedTask
{
	/**
	Create an instance.
	*/	
	public WaitTask()
	{
	}
	
	/**
	Updates the status of the applications.
	*/
	public final void run()
	{
		// release() runs only after the applet list has been collected.
		AppUtils.sleep(100L);
		AppletRegistry.collectApplets(manager.getApplets());
		release();
	}
}

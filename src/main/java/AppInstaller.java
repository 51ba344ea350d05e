/**
 * Background install task for one link. When download is set, run reads the link's JAD and marks
 * it downloaded; otherwise it installs the pending link. If either step throws, waiting stays
 * true, which isFailed reports. The install controller captured at construction gets the result
 * either way.
 */
public final class AppInstaller extends InstallAppTask
{
  boolean waiting;
  boolean jadOk;
  boolean download;
  boolean downloaded;
  LinkItem app;
  private InstallController callback;

  public AppInstaller(LinkItem link)
  {
    this.callback = JumpPage.getAppModel().getInstallController();
    this.app = link;
    this.waiting = true;
    this.jadOk = false;
    this.download = true;
    this.downloaded = false;
  }

  public final void run()
  {
    try {
      if (this.download) {
        ApplicationHelper.readJad(this);
        this.downloaded = true;
      } else {
        ApplicationHelper.installPending(this.app);
      }
      this.waiting = false;
    }
    catch (Exception e) {
    }
    notifyCallback();
  }

  public final boolean isFailed()
  {
    return this.waiting;
  }

  public final void notifyCallback() {
    if (this.callback != null)
      this.callback.handleResult(this);
  }
}

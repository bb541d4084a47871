/*
 * Reopens the downloads dialog for the populator's link after a deletion, so showDownloads
 * rebuilds the list from the updated download JSON.
 */
package solravia;

class RefreshDownloadsTask
  implements Runnable
{

  RefreshDownloadsTask( final DeleteDownloadListener p_DeleteDownloadListener )
  {
    this.deleteListener = p_DeleteDownloadListener;
  }

  @Override
  public void run()
  {
    this.deleteListener.populator.postView.showDownloads( this.deleteListener.populator.link );
  }

  private final DeleteDownloadListener deleteListener;
}

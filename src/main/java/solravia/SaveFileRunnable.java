/*
 * FileMenuListener hands this task to the storage permission request. When run, it builds and runs
 * a FileSaver from that listener's PostView, path, file object and type, the same as the direct
 * save taken when permission is already held.
 */
package solravia;

import app.post.ui.FileSaver;

class SaveFileRunnable
  implements Runnable
{

  SaveFileRunnable( final FileMenuListener p_FileMenuListener )
  {
    this.menuListener = p_FileMenuListener;
  }

  @Override
  public final void run()
  {
    final FileSaver fileSaver = new FileSaver( this.menuListener.postView, this.menuListener.path, this.menuListener.fileObject, this.menuListener.type );
    fileSaver.run();
  }

  private final FileMenuListener menuListener;
}

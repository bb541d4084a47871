/*
 * Deletes one entry from the downloads dialog. The clicked trash icon's tag names the entry, which
 * is removed from the stored download JSON for the link before its saved file is deleted. The
 * dialog is then closed and reopened 250 ms later through RefreshDownloadsTask, so the list is
 * rebuilt from the pruned JSON.
 */
package solravia;

import app.core.BaseApplication;
import app.core2.SystemUtils;

import android.view.View;

import org.json.JSONObject;

import app.json.JsonUtils;

import java.io.File;

final class DeleteDownloadListener
  implements android.view.View.OnClickListener
{
  DeleteDownloadListener( final DownloadsListPopulator populator )
  {
    this.populator = populator;
  }

  @Override
  public final void onClick( final View view )
  {
    final String downloadJson = BaseApplication.fileStorage.readDownloadJson( this.populator.sanitizedKey );
    final JSONObject downloadMap = JsonUtils.parseObject( downloadJson );
    // The entry is read before it is removed, so its saved file name is still available when the
    // file is deleted afterwards.
    final JSONObject data = JsonUtils.getObject( view.getTag().toString(), downloadMap );
    downloadMap.remove( view.getTag().toString() );
    BaseApplication.fileStorage.saveDownloadJson( this.populator.sanitizedKey, downloadMap.toString() );
    final String fileName = JsonUtils.getString( "filesave", data );
    final String filePath = BaseApplication.fileStorage.resolveFilePath( fileName, null );
    final File file = new File( filePath );

    // A missing file is skipped, but the JSON entry has already been dropped either way.
    if ( file.exists() )
      file.delete();

    this.populator.dialog.dismiss();
    final Runnable refreshDownloadsTask = new RefreshDownloadsTask( this );
    SystemUtils.mainHandler.postDelayed( refreshDownloadsTask, 250L );
  }

  final DownloadsListPopulator populator;
}

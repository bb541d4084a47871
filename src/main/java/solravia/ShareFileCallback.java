package solravia;

import app.attach.FileShareHelper;

import android.app.Activity;

import java.io.File;

/**
 * Passed to TeachMeBankConfig.openPdf to share the full file once it is allowed.
 */
class ShareFileCallback extends TeachMeBankConfig.FileOpener
{
  @Override
  public void open( Activity activity, File file )
  {
    FileShareHelper.shareFile( activity, file );
  }
}

/*
 * Decrypts a secure attachment into a temporary file and then opens the decrypted copy. A PDF gets
 * the page-choice dialog, an image gets the share-or-edit dialog, and anything else is shared as a
 * file; a PDF whose dialog throws is also shared as a file. FileMenuListener posts this task to
 * the main handler and supplies the path, type and PostView.
 */
package solravia;

import app.attach.FileShareHelper;
import app.attach.MediaStorage;
import app.core2.BaseApplication;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;

class DecryptAndOpenTask
  implements Runnable
{

  DecryptAndOpenTask( final FileMenuListener p_FileMenuListener )
  {
    this.menuListener = p_FileMenuListener;
  }

  @Override
  public final void run()
  {
    // The temporary target depends only on the MIME type, and every branch below hands on this
    // decrypted copy rather than the encrypted file at path.
    final String tmpPath = MediaStorage.pathForMimeType( this.menuListener.type );
    final String path = this.menuListener.path;
    if ( MediaStorage.decryptFile( new File( path ), tmpPath ) )
    {
      // The encrypted file's own name is given to shareFileWithInfo for both name arguments, while
      // the shared bytes come from tmpPath.
      final String basePath = new File( path ).getName();
      final PostView postView = this.menuListener.postView;

      if ( FileStorage.isPdf( path ) )
      {
        try
        {
          postView.showPageDialog( tmpPath );
          return;
        }
        catch ( final IOException exc )
        {
          // shared as a whole file below
        }
      }
      else if ( FileStorage.isImage( path ) )
      {
        postView.showShareDialog( tmpPath );
        return;
      }

      FileShareHelper.shareFileWithInfo( postView.getActivity(), new File( tmpPath ), basePath, basePath );
    }
    else
    {
      BaseApplication.toastRes( R.string.str_decryption_error_msg );
    }
  }

  private final FileMenuListener menuListener;
}

/*
 * Carries out the item chosen in a file's popup menu, built by PostView's media long-click
 * listener. It holds the file JSON, its path, type, link, the post tag and the long-pressed view.
 * Open-type items go back to the container's fragment click. Sharing and saving branch on
 * encryption, file type and storage permission, and deletion refreshes the status icon.
 * DecryptAndOpenTask and SaveFileRunnable read its package fields to finish work later.
 */
package solravia;

import app.attach.FileShareHelper;
import app.core.BaseFragmentActivity;
import app.core2.SystemUtils;
import app.core2.BaseApplication;
import app.http.FileStorage;
import app.http.PermissionHelper;
import app.post.ui.FileSaver;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

class FileMenuListener
  implements android.widget.PopupMenu.OnMenuItemClickListener
{

  FileMenuListener( final PostView p_PostView, final JSONObject p_fileObject, final String p_key, final String p_path, final String p_type, final String p_link, final View p_anchorView )
  {
    this.postView = p_PostView;
    this.fileObject = p_fileObject;
    this.tag = p_key;
    this.path = p_path;
    this.type = p_type;
    this.link = p_link;
    this.anchorView = p_anchorView;
  }

  @Override
  public final boolean onMenuItemClick( final MenuItem item )
  {
    View specificView;

    if ( item.getItemId() == R.id.fllfm_purchase || item.getItemId() == R.id.fllfm_download
      || item.getItemId() == R.id.fllfm_open )
    {
      // findViewWithTag compares tags with equals, which JSONObject inherits from Object, so only
      // the view tagged with this same file object matches; without one the click does nothing.
      specificView = this.postView.findViewWithTag( this.fileObject );
      if ( specificView == null )
        return false;

      this.postView.getContainer().handleFragmentClick( specificView, this.tag );
    }
    else if ( item.getItemId() == R.id.fllfm_openwith )
    {
      SystemUtils.openFile( this.postView.getActivity(), this.path, this.type );
    }
    else if ( item.getItemId() == R.id.fllfm_share )
    {
      SystemUtils.shareLink( ( (BaseFragmentActivity) this.postView.getContext() ).getListAdapter().getSubmitPath( this.tag ) );
    }
    else if ( item.getItemId() == R.id.fllfm_share_file )
    {
      // Secure files are decrypted on the main handler by DecryptAndOpenTask, which then takes the
      // same PDF, image or generic share path on the decrypted copy.
      if ( this.fileObject.has( "secure" ) )
      {
        final Runnable decryptTask = new DecryptAndOpenTask( this );
        SystemUtils.mainHandler.post( decryptTask );
        return false;
      }

      if ( FileStorage.isPdf( this.path ) )
      {
        try
        {
          // showPageDialog reads the PDF's page count and can throw IOException before any dialog
          // appears.
          this.postView.showPageDialog( this.path );
        }
        catch ( final IOException e1 )
        {
          // The whole file is shared instead.
          FileShareHelper.shareFile( this.postView.getActivity(), new File( this.path ) );
          e1.printStackTrace();
        }
      }
      else
      {
        if ( FileStorage.isImage( this.path ) )
        {
          this.postView.showShareDialog( this.path );
          return false;
        }
        else
          FileShareHelper.shareFile( this.postView.getActivity(), new File( this.path ) );
      }
    }
    else if ( item.getItemId() == R.id.fllfm_copy_link )
    {
      String label = "Fallon File link";
      SystemUtils.copyToClipboard( label, this.link );
      BaseApplication.toastRes( R.string.str_link_copyed );
    }
    else if ( item.getItemId() == R.id.fllfm_save )
    {
      // Without a MIME type no FileSaver is built, so saving does nothing.
      if ( this.type == null )
        return false;

      // With permission already held the file is saved at once; otherwise SaveFileRunnable, which
      // builds the same FileSaver, is handed to the permission request.
      if ( PermissionHelper.hasStoragePermission( this.postView.getActivity() ) )
      {
        final FileSaver fileSaver = new FileSaver( this.postView, this.path, this.fileObject, this.type );
        fileSaver.run();
        return false;
      }

      final Runnable saveFileRunnable = new SaveFileRunnable( this );
      PermissionHelper.requestStoragePermission( this.postView.getActivity(), saveFileRunnable ).request();

    }
    else if ( item.getItemId() == R.id.fllfm_delete_file )
    {
      // Once the file is gone, the status icon on the long-pressed view is recomputed from the
      // file object using displayFlags[2].
      FileStorage.deleteFile( this.path );
      final ImageView imageView = (ImageView) this.anchorView.findViewById( R.id.ImgFileStat );
      final int iconId = this.postView.getFileIconRes( this.fileObject, this.postView.displayFlags[ 2 ] );
      imageView.setImageResource( iconId );
      BaseApplication.toastRes( R.string.str_file_deleted );
    }

    // Every branch reports false, whether or not it acted.
    return false;
  }

  /**
   * The fields are package-visible so DecryptAndOpenTask and SaveFileRunnable can read them.
   */
  final PostView postView;
  final String tag;
  final View anchorView;
  final String path;
  final String type;
  final JSONObject fileObject;
  final String link;
}

/*
 * Acts on the PDF page dialog built by PostView.showPageDialog. Option 0 opens the full file
 * through TeachMeBankConfig.openPdf with ShareFileCallback. Option 1 asks for a page number with a
 * NumberPicker handled by PageSaveListener. Later options render a single page to a PNG and share
 * it. Each option first checks PostView.isFileLocked, and a locked file skips the action and
 * reaches the access dialog at the end.
 */
package solravia;

import app.attach.FileShareHelper;
import app.attach.MediaStorage;
import app.http.PdfUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.NumberPicker;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PageOptionsListener
  implements android.content.DialogInterface.OnClickListener
{

  PageOptionsListener( final PostView p_PostView, final File p_file, final int p_pages )
  {
    this.postView = p_PostView;
    this.file = p_file;
    this.pageCount = p_pages;
  }

  @Override
  public final void onClick( final DialogInterface dialog, final int which )
  {
    final File targetFile = this.file;
    if ( which == 0 )
    {
      if ( !PostView.isFileLocked( this.postView, targetFile ) )
      {
        TeachMeBankConfig.openPdf( targetFile, this.postView.getActivity(), new ShareFileCallback() );
        return;
      }
    }
    else if ( which == 1 )
    {
      // The options dialog is closed before the lock check, so it closes even when the file turns
      // out to be locked.
      dialog.dismiss();
      if ( !PostView.isFileLocked( this.postView, targetFile ))
      {
        NumberPicker picker = new NumberPicker( this.postView.getActivity());
        // The picker runs from 1 to the page count, so PageSaveListener subtracts one to get the
        // page index.
        picker.setMinValue( 1 );
        picker.setMaxValue( this.pageCount );
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this.postView.getActivity());
        alertBuilder.setTitle( R.string.str_select_page );
        alertBuilder.setView( picker );
        alertBuilder.setPositiveButton( R.string.str_confirm, new PageSaveListener( this, picker ) );
        alertBuilder.create().show();
        return;
      }
    }
    else
    {
      if ( !PostView.isFileLocked( this.postView, targetFile ) )
      {
        // Options after the first two are single pages, so which 2 renders page index 0 and which
        // 6 renders index 4, the fifth page.
        int pageNumber = which - 2;
        try
        {
          String output = MediaStorage.defaultImagePath();
          Bitmap bitmap = PdfUtil.renderPage( targetFile, pageNumber );
          FileOutputStream fos = new FileOutputStream( output );
          // The bitmap is written as PNG at quality 100 to the default image path, and the stream
          // is closed before the file goes to the share helper.
          bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
          fos.close();
          File file = new File( output );
          FileShareHelper.shareFile( this.postView.getActivity(), file );
          return;
        }
        catch ( IOException exc )
        {
          // A render or write failure is rethrown unchecked and ends the click with an exception.
          throw new RuntimeException( exc );
        }
      }
    }

    // Locked files lead to the access screen
    TeachMeLMSRouter.showAccessDialog( this.postView.getContainer() );
  }

  /**
   * file and postView are read by PageSaveListener.
   */
  final File file;
  final PostView postView;
  /**
   * Upper bound of the page-number picker.
   */
  private final int pageCount;
}

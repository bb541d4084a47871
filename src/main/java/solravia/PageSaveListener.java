/*
 * Renders the page chosen in PageOptionsListener's number picker to a PNG at the default image
 * path and shares it, using the file and PostView held by that options listener.
 */
package solravia;

import app.attach.FileShareHelper;
import app.attach.MediaStorage;
import app.http.PdfUtil;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.NumberPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PageSaveListener
  implements android.content.DialogInterface.OnClickListener
{

  PageSaveListener( final PageOptionsListener pageOptionsListener, final NumberPicker numberPicker )
  {
    this.pageOptions = pageOptionsListener;
    this.picker = numberPicker;
  }

  @Override
  public final void onClick( final DialogInterface dialog, final int which )
  {
    // The picker is 1-based, so a value of 3 renders page index 2.
    int pageNumber = this.picker.getValue() - 1;
    try
    {
      String output = MediaStorage.defaultImagePath();
      Bitmap bitmap = PdfUtil.renderPage( this.pageOptions.file, pageNumber );
      FileOutputStream fos = new FileOutputStream( output );
      bitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
      fos.close();
      FileShareHelper.shareFile( this.pageOptions.postView.getActivity(), new File( output ) );
    }
    catch ( IOException exc )
    {
      // IO failures are rethrown unchecked.
      throw new RuntimeException( exc );
    }
  }

  private final NumberPicker picker;
  private final PageOptionsListener pageOptions;
}

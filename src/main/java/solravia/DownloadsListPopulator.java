/*
 * Decorates the rows of the downloads dialog once the ListView has created them. Each visible row
 * gets its entry key as tag, its shortened label, a type icon and a trash button wired to
 * DeleteDownloadListener. PostView.showDownloads posts this task to the list so the child views
 * exist when it runs. It also carries the dialog, link and sanitized key that the delete and
 * refresh steps read.
 */
package solravia;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

class DownloadsListPopulator
  implements Runnable
{
  DownloadsListPopulator( final PostView postView, final ListView listView, final String[] fileKeys, final String[] fileNames, final int[] iconId, final String sanitizedKey, final AlertDialog dialog, final String link )
  {
    this.postView = postView;
    this.listView = listView;
    this.keys = fileKeys;
    this.labels = fileNames;
    this.iconResIds = iconId;
    this.sanitizedKey = sanitizedKey;
    this.dialog = dialog;
    this.link = link;
  }

  @Override
  public final void run()
  {
    this.listView.setAddStatesFromChildren( true );

    // Only rows that currently exist are touched, and getChildAt takes an offset from the first
    // visible position, so with first at 3 the row for index 5 is child 2.
    int first = this.listView.getFirstVisiblePosition();
    int last = first + this.listView.getChildCount() - 1;

    for ( int idx = first; idx <= last; idx++ )
    {
      // The key array can be shorter than the visible range, so the loop stops at its end.
      if ( idx >= this.keys.length )
        break;

      RelativeLayout itemView = ( RelativeLayout ) this.listView.getChildAt( idx - first );
      // The row tag is the download entry key that the item click in showDownloads looks up in the
      // stored JSON.
      itemView.setTag( this.keys[ idx ] );

      TextView txtName = (TextView) itemView.findViewById( R.id.TxtListViewItem );
      txtName.setText( this.labels[ idx ] );

      ImageView txtImg = (ImageView) itemView.findViewById( R.id.img_update_sign );
      txtImg.setVisibility( View.VISIBLE );
      txtImg.setImageResource( this.iconResIds[ idx ] );

      itemView.setTag( this.keys[ idx ] );

      ImageView delButton = (ImageView) itemView.findViewById( R.id.img_item_icon );
      delButton.setVisibility( View.VISIBLE );
      delButton.setImageResource( R.drawable.img_clipart_trash );
      // The trash icon carries the same key, which DeleteDownloadListener reads as the entry to
      // remove.
      delButton.setTag( itemView.getTag().toString() );
      final View.OnClickListener onClickListener = new DeleteDownloadListener( this );
      delButton.setOnClickListener( onClickListener );
    }
  }

  /**
   * link, dialog, sanitizedKey and postView are package-visible so DeleteDownloadListener and
   * RefreshDownloadsTask can reach them.
   */
  final String link;
  final AlertDialog dialog;
  final String sanitizedKey;
  private final int[] iconResIds;
  private final String[] labels;
  private final String[] keys;
  private final ListView listView;
  final PostView postView;
}

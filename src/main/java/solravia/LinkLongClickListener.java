/*
 * Opens a three-item action dialog when a link row is long-pressed, taking the link from the row's
 * tag and the title from its TxtLink text; LinkActionListener acts on the choice.
 */
package solravia;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

class LinkLongClickListener
  implements android.view.View.OnLongClickListener
{
  LinkLongClickListener( final PostView p_parent )
  {
    this.postView = p_parent;
  }

  public final boolean onLongClick( final View view )
  {
    final String textLink = view.getTag().toString();
    final TextView titleView = (TextView) view.findViewById( R.id.TxtLink );
    // A row without a TxtLink child gives a null title.
    final String text = titleView != null ? titleView.getText().toString() : null;
    // The order copy, share, report matches the positions 0, 1 and 2 that LinkActionListener
    // tests.
    final String[] options = new String[]{ BaseApplication.getResourceString( R.string.str_copy_link ), BaseApplication.getResourceString( R.string.str_share_link ), BaseApplication.getResourceString( R.string.str_report_broken_link ) };
    AlertDialog.Builder dialogBuilder = AttachmentDialogs.createListDialog( this.postView.getContainer(), options, new LinkActionListener( this, textLink, text ) );

    dialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
    dialogBuilder.setTitle(R.string.str_select_action);
    final AlertDialog dialog = dialogBuilder.create();
    dialog.show();
    // Returning true consumes the long press, so a normal click is not also fired.
    return true;
  }

  final PostView postView;
}

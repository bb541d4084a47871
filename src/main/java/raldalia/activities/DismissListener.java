/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package raldalia.activities;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}

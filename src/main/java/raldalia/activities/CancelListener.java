/*
 * Clears the new-download dialog's link and name fields when that dialog is cancelled, so a
 * reopened dialog starts empty.
 */
package raldalia.activities;

import android.content.DialogInterface;
import android.widget.EditText;

public final class CancelListener implements DialogInterface.OnCancelListener {

  public final EditText linkField;
  public final EditText nameField;

  /**
   * Holds the same two fields that the dialog's other listeners use.
   */
  public CancelListener(final EditText linkField, final EditText nameField) {
    this.linkField = linkField;
    this.nameField = nameField;
  }

  @Override
  public void onCancel(final DialogInterface dl) {
    linkField.setText("");
    nameField.setText("");
  }
}

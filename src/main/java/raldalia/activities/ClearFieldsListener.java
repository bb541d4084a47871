/*
 * Click handler that empties the link and name fields; it is wired to the dialog's delete button
 * and leaves the dialog open.
 */
package raldalia.activities;

import android.view.View;
import android.widget.EditText;

public final class ClearFieldsListener implements View.OnClickListener {

  public final EditText linkField;
  public final EditText nameField;

  public ClearFieldsListener(final EditText linkField, final EditText nameField) {
    this.linkField = linkField;
    this.nameField = nameField;
  }

  @Override
  public void onClick(final View v) {
    linkField.setText("");
    nameField.setText("");
  }
}

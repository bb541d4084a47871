/*
 * Fills the dialog from the clipboard: the first item's text becomes the link, and its last path
 * segment, minus any query, becomes the name.
 */
package raldalia.activities;

import android.content.ClipData;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import app.core2.SystemUtils;

public final class PasteLinkListener implements View.OnClickListener {

  public final EditText linkField;
  public final EditText nameField;

  public PasteLinkListener(final EditText linkField, final EditText nameField) {
    this.linkField = linkField;
    this.nameField = nameField;
  }

  @Override
  public void onClick(final View v) {
    final ClipData clip = SystemUtils.clipboardManager.getPrimaryClip();
    // An empty clipboard or a first item without text leaves both fields unchanged.
    if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
      return;
    }
    final String link = clip.getItemAt(0).getText().toString();
    linkField.setText(link);
    String name = new File(link).getName();
    // Example: …/dir/file.zip?x=1 gives file.zip?x=1 from getName, then file.zip.
    name = name.indexOf("?") >= 0 ? name.substring(0, name.indexOf("?")) : name;
    nameField.setText(name);
  }
}

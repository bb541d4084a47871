/*
 * Moves focus into the given EditText as soon as its dialog is shown, searching forward.
 */
package app.lms.views;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public final class EditFocusOnShowListener implements DialogInterface.OnShowListener {

	public final EditText editText;

	public EditFocusOnShowListener(EditText editText) {
		this.editText = editText;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		this.editText.requestFocus(View.FOCUS_FORWARD);
	}
}

package app.lms.views;

import android.content.DialogInterface;
import android.widget.EditText;

import app.core2.BaseApplication;
import ir.apgol.teachmebank.R;

/**
 * Saves the entered exam title when it is longer than five characters, then
 * runs the follow-up.
 */
public final class TitleConfirmListener implements DialogInterface.OnClickListener {
	public final EditText input;
	public final Runnable onConfirm;

	public TitleConfirmListener(EditText input, Runnable onConfirm) {
		this.input = input;
		this.onConfirm = onConfirm;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String title = input.getText().toString();
		// Five characters or fewer are rejected. "Exam1" fails, and six characters are needed.
		if (title.length() <= 5) {
			BaseApplication.toastRes(R.string.str_please_fill_all_forms);
			return;
		}
		BaseApplication.savePrefString("LMS_EXAM_SAVE_TITLE", title);
		// Runs only after the title has been saved.
		onConfirm.run();
	}
}

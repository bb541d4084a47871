/*
 * Positive button of the success dialog. It copies the exam link, headed by the title typed in the
 * form or by a default "Exam Link" heading, to the clipboard. It then shows a toast and closes the
 * creator activity, which it reaches through callback.sender.creator.
 */
package telvorix.activities;

import app.attach.AppUtils;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

public final class CopyLinkClickListener implements DialogInterface.OnClickListener {

	public final ExamCreateCallback callback;
	public final String link;

	public CopyLinkClickListener(ExamCreateCallback callback, String link) {
		this.callback = callback;
		this.link = link;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String titleText = callback.sender.creator.titleInput.getText().toString();
		// A title "Quiz 1" gives "Quiz 1", a blank line, then the link. An empty title gives "Exam
		// Link " followed by a blank line and the link.
		titleText = titleText.length() >= 1 ? AppUtils.concat3(titleText, "\n\n", link) : AppUtils.concat2("Exam Link \n\n", link);
		SystemUtils.copyToClipboard("Exam Link", titleText);
		BaseApplication.toastRes(R.string.str_link_copyed);
		callback.sender.creator.finish();
	}

}

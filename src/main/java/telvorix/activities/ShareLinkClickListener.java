/*
 * Neutral button of the success dialog. It builds the same text as the copy button, the title or a
 * default "Exam Link" heading followed by the link. It passes that text to the share helper and
 * closes the creator activity.
 */
package telvorix.activities;

import app.attach.AppUtils;

import android.content.DialogInterface;

import app.core2.SystemUtils;

public final class ShareLinkClickListener implements DialogInterface.OnClickListener {

	public final ExamCreateCallback callback;
	public final String link;

	public ShareLinkClickListener(ExamCreateCallback callback, String link) {
		this.callback = callback;
		this.link = link;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String titleText = callback.sender.creator.titleInput.getText().toString();
		// A title "Quiz 1" gives "Quiz 1", a blank line, then the link. An empty title uses "Exam
		// Link " as the heading instead.
		titleText = titleText.length() >= 1 ? AppUtils.concat3(titleText, "\n\n", link) : AppUtils.concat2("Exam Link \n\n", link);
		SystemUtils.shareText("Exam Link", titleText);
		callback.sender.creator.finish();
	}

}

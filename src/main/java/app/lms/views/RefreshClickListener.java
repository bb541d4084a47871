/*
 * Each click on the attached view calls loadQuestions(true, false) on the exam creator given at
 * construction.
 */
package app.lms.views;

import android.view.View;

/** Reloads the exam creator's questions. */
public final class RefreshClickListener implements android.view.View.OnClickListener {
	public final ExamCreatorFragment examCreator;

	public RefreshClickListener(ExamCreatorFragment examCreator) {
		this.examCreator = examCreator;
	}

	@Override
	public void onClick(View v) {
		examCreator.loadQuestions(true, false);
	}
}

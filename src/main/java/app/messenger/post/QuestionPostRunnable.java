package app.messenger.post;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.core.BaseFragment;
import app.core.ComponentViewer;
import app.core.ItemBase;
import app.question.QuestionTakerFragment;

import ir.apgol.teachmebank.R;

/**
 * Fills the question view of a question post (the view tagged "question") with the question text
 * and an answer button. The button hands the post to QuestionTakerFragment (its static quizData and
 * questionId) and shows it in the viewer's preview frame.
 */
public final class QuestionPostRunnable implements Runnable {
	public final PostView postView;

	public QuestionPostRunnable(PostView postView) {
		this.postView = postView;
	}

	@Override
	public final void run() {
		View holder = postView.findViewWithTag("question");
		final JSONObject post = postView.getDataManager().readRecord(postView.postCode);
		if (!(holder instanceof LinearLayout) || post == null) {
			return;
		}
		LinearLayout questionView = (LinearLayout) holder;
		questionView.removeAllViews();
		String text = ItemBase.getText(post);
		if (text != null) {
			TextView textView = new TextView(postView.getContext());
			textView.setText(text);
			questionView.addView(textView);
		}
		Button answerButton = new Button(postView.getContext());
		answerButton.setText(R.string.messenger_answer_question);
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BaseFragment fragment = postView.getContainer().getCurrentFragment();
				if (!(fragment instanceof ComponentViewer)) {
					return;
				}
				QuestionTakerFragment.quizData = post;
				QuestionTakerFragment.questionId = ItemBase.getCode(post);
				((ComponentViewer) fragment).showPreviewFragment(new QuestionTakerFragment(), "question");
			}
		});
		questionView.addView(answerButton);
	}
}

/*
 * Opens the question through loadQuestionView; refreshPublishState sets it on the start button of
 * a timed question that has no publish windows.
 */
package app.question;

import android.view.View;

public final class RetryQuestionClickListener implements View.OnClickListener {

    public final QuestionTakerFragment fragment;

    public RetryQuestionClickListener(QuestionTakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadQuestionView();
    }
}

/*
 * Opens the question through loadQuestionView; refreshPublishState sets it on the execute button
 * of each open publish window.
 */
package app.question;

import android.view.View;

public final class ReloadQuestionClickListener implements View.OnClickListener {

    public final QuestionTakerFragment fragment;

    public ReloadQuestionClickListener(QuestionTakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadQuestionView();
    }
}

/*
 * Error panel shown when quizData is missing or its Type yields no question fragment. Tapping the
 * reason text reruns refreshPublishState on the host.
 */
package app.question;

import android.widget.TextView;

import app.core.BaseFragment;

import ir.apgol.teachmebank.R;

public final class CorruptedQuestionFragment extends BaseFragment {

    public final QuestionTakerFragment host;

    public CorruptedQuestionFragment(QuestionTakerFragment host) {
        this.host = host;
    }

    @Override
    public final int getLayoutResId() {
        // Same layout as NoPostErrorFragment; only the texts set below differ.
        return R.layout.fallon_messenger_dialog_no_post_error;
    }

    @Override
    public final void setupViews() {
        TextView rl = (TextView) findView(R.id.TxtProblemTitle);
        TextView rs = (TextView) findView(R.id.TxtProblemReason);
        rl.setText("Corrupted Question");
        rs.setText("This Question's Data has been Corrupted");
        rs.setOnClickListener((v) -> QuestionTakerFragment.refreshPublishState(host));
    }
}

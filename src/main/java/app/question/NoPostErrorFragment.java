/*
 * Panel shown by refreshPublishState when the network is off. Tapping the retry text calls
 * refreshPublishState again, which checks the network again and shows this panel anew while still
 * offline.
 */
package app.question;

import android.widget.TextView;

import app.core.BaseFragment;

import ir.apgol.teachmebank.R;

public final class NoPostErrorFragment extends BaseFragment {

    public final QuestionTakerFragment host;

    public NoPostErrorFragment(QuestionTakerFragment host) {
        this.host = host;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_messenger_dialog_no_post_error;
    }

    @Override
    public final void setupViews() {
        TextView rl = (TextView) findView(R.id.TxtProblemTitle);
        TextView rs = (TextView) findView(R.id.TxtProblemReason);
        rl.setText(R.string.str_please_turn_on_internet);
        rs.setText("Click To ReTry");
        rs.setOnClickListener((v) -> QuestionTakerFragment.refreshPublishState(host));
    }
}

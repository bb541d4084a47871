/*
 * Fragment that inflates a fixed information layout; setupViews binds nothing to its views.
 */
package app.question;

import app.core.BaseFragment;

import ir.apgol.teachmebank.R;

public class FinancialsInfoFragment extends BaseFragment {

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_fragment_information_financials;
    }

    @Override
    public final void setupViews() {

    }
}

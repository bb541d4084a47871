/*
 * Click handler for the offline retry button added by ExamsFragment.loadExams; it calls loadExams
 * again.
 */
package app.exam2;

import android.view.View;

public final class RetryExamsListener implements View.OnClickListener {
    public final ExamsFragment fragment;

    public RetryExamsListener(ExamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadExams();
    }
}

/*
 * Click handler that reloads a MyExamsFragment's exam list by calling its loadExams.
 */
package app.exam2;

import android.view.View;

public final class ReloadExamsListener implements View.OnClickListener {
    public final MyExamsFragment fragment;

    public ReloadExamsListener(MyExamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadExams();
    }
}

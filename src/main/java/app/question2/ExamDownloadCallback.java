/*
 * Ends a download started by OpenExamClickListener. The response content is never read: the text
 * and the bytes callback both hide the row's loading overlay and then open the exam through the
 * activity's handleFragmentClick, using the tapped view and the exam id.
 */
package app.question2;

import android.view.View;
import android.widget.RelativeLayout;

import app.core.BaseFragmentActivity;

import app.net.ResponseCallback;

public final class ExamDownloadCallback extends ResponseCallback {
    public final RelativeLayout layout;
    public final String examId;
    public final View view;

    public ExamDownloadCallback(BaseFragmentActivity context,
                                final RelativeLayout dialogLytHistoryHolder,
                                final String examId, final View v) {
        super(context);
        this.layout = dialogLytHistoryHolder;
        this.examId = examId;
        this.view = v;
    }

    @Override
    public final void onResult(String message) {
        // Hiding the overlay first also clears OpenExamClickListener's visible-overlay check, so
        // the row can start another download on a later tap.
        layout.setVisibility(View.GONE);
        BaseFragmentActivity h = null;
        try {
            // If the context is not a BaseFragmentActivity, the cast fails and h stays null, so only the
            // overlay is hidden.
            h = (BaseFragmentActivity) context;
        } catch (Exception e) {
        }
        if (h == null)
            return;

        h.handleFragmentClick(view, examId);
    }

    @Override
    public final void onBytes(byte[] resp) {
        layout.setVisibility(View.GONE);
        BaseFragmentActivity h = null;

        try {
            h = (BaseFragmentActivity) context;
        } catch (Exception e) {
        }

        if (h == null)
            return;

        h.handleFragmentClick(view, examId);
    }
}

package app.question2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.BaseActivity;

import app.net.ResponseCallback;

/**
 * Hides the overlay and opens the exam on both success and failure; the response bytes are not
 * used here.
 */
public final class ExamDownloadCallback extends ResponseCallback {
    public final RelativeLayout layout;
    public final String examId;
    public final View view;

    public ExamDownloadCallback(BaseActivity context,
                                final RelativeLayout dialogLytHistoryHolder,
                                final String examId, final View v) {
        super(context);
        this.layout = dialogLytHistoryHolder;
        this.examId = examId;
        this.view = v;
    }

    @Override
    public final void onFailure(String message) {
        layout.setVisibility(View.GONE);
        BaseActivity h = null;
        try {
            // If the context is not a BaseActivity, the cast fails and h stays null, so only the
            // overlay is hidden.
            h = (BaseActivity) (Context) context;
        } catch (Exception e) {
        }
        if (h == null)
            return;

        h.handleFragmentClick(view, examId);
    }

    @Override
    public final void onSuccess(byte[] resp) {
        layout.setVisibility(View.GONE);
        BaseActivity h = null;

        try {
            h = (BaseActivity) (Context) context;
        } catch (Exception e) {
        }

        if (h == null)
            return;

        h.handleFragmentClick(view, examId);
    }
}

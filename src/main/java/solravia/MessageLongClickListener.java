/*
 * Opens a question preview on long press, passing the pressed view's tag as text to the
 * exam-creator fragment.
 */
package solravia;

import android.view.View;

import app.lms.views.ExamCreatorFragment;

import java.io.IOException;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final ExamCreatorFragment host;

    public MessageLongClickListener(ExamCreatorFragment ref) {
        host = ref;
    }

    @Override
    public boolean onLongClick(View v) {
        String message = v.getTag().toString();
        try {
            host.showQuestionPreview(message);
            // Returning false leaves the long press unconsumed, so Android may still deliver a
            // regular click; an IOException is rethrown unchecked.
            return false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

package solravia;

import android.view.View;

import java.io.IOException;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final CourseHomeFragment.ExamCreatorFragment host;

    public MessageLongClickListener(CourseHomeFragment.ExamCreatorFragment ref) {
        host = ref;
    }

    /**
     * Returning false leaves the long click unconsumed. An IOException is rethrown unchecked, and
     * the view's tag must be non-null.
     */
    @Override
    public boolean onLongClick(View v) {
        String message = v.getTag().toString();
        try {
            host.handleLongClick(message);
            return false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

package app.question2;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Closes the question editor once a question is saved or discarded: the editor fragment is
 * removed, the holder hidden and its tag (the id of the question being edited) cleared, so the
 * next new question starts empty.
 */
public final class HideTagRunnable implements Runnable {
    public final ExamFileCreatorFragment owner;

    public HideTagRunnable(ExamFileCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.editingQuestionId = null;
        owner.questionSenderHolder.setTag(null);
        owner.questionSenderHolder.setVisibility(View.GONE);
        FragmentManager manager = owner.getChildFragmentManager();
        Fragment editor = manager.findFragmentByTag(owner.questionViewerTag);
        if (editor != null) {
            manager.beginTransaction().remove(editor).commit();
        }
    }
}

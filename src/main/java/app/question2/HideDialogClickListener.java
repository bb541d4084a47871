package app.question2;

import android.content.DialogInterface;

/**
 * "Yes" of the discard-question dialog: the question in the editor is dropped and the editor
 * hidden, as after a save.
 */
public final class HideDialogClickListener implements DialogInterface.OnClickListener {
    public final ExamFileCreatorFragment owner;

    public HideDialogClickListener(ExamFileCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new HideTagRunnable(owner).run();
    }
}

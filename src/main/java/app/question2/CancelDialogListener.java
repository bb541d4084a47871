/*
 * Cancels the dialog whichever button was pressed, then has the owning ExamTakerFragment submit
 * its results 300 ms later through its handler.
 */
package app.question2;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public final ExamTakerFragment owner;

    public CancelDialogListener(ExamTakerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                owner.submitResults();
            }
        }, 300L);
    }
}

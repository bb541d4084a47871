/*
 * Runs on the UI thread when PDF preparation fails: it closes the task's progress dialogs, then
 * opens the given file with the task's opener.
 */
package solravia;

import java.io.File;

public final class PdfFailedRunnable implements Runnable {
    public final File file;
    public final PdfPreparationTask ref;

    @Override
    public void run() {
        ref.dialog.dismissAll();
        ref.opener.open(ref.activity, file);
    }

    public PdfFailedRunnable(PdfPreparationTask self, File file) {
        ref = self;
        this.file = file;
    }

}

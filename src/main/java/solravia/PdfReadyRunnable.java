/*
 * Runs on the UI thread after a successful preparation: it opens the merged file through the
 * task's opener when one is set, then closes the progress dialogs.
 */
package solravia;

import java.io.File;

public final class PdfReadyRunnable implements Runnable {
    public final File file;
    public final PdfPreparationTask ref;

    @Override
    public void run() {
        TeachMeBankConfig.FileOpener fileOpener = ref.opener;
        if (fileOpener != null) {
            fileOpener.open(ref.activity, file);
        }
        ref.dialog.dismissAll();
    }

    public PdfReadyRunnable(PdfPreparationTask self, File file) {
        ref = self;
        this.file = file;
    }

}

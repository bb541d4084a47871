package solravia;

import a4.PdfDocumentFactory;
import a4.PdfPage;

import android.app.Activity;

import app.attach.MediaStorage;

import app.core.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import u3.FileRef;
import u3.PdfDictionary;

import w3.PdfSettings;

import pdfcopy.PdfMerger;

import app.http.ProgressDialogBuilder;

/**
 * Runs off the main thread. It rewrites the PDF pages into the default PDF path, puts the bundled
 * intro PDF in front, and opens the result on the UI thread.
 */
public final class PdfPreparationTask implements Runnable {
    public final ProgressDialogBuilder dialog;
    public final Activity activity;
    public final File file;
    public final TeachMeBankConfig.FileOpener opener;

    @Override
    public void run() {
        final Activity activity = this.activity;
        final File sourceFile = this.file;

        File targetFile = new File(MediaStorage.defaultPdfPath());
        try {
            PdfDocumentFactory document = PdfDocumentFactory.open(sourceFile, PdfSettings.defaults());
            // When the target is the source file itself, pages are copied only if the root has a
            // Pages dictionary.
            if (targetFile.getAbsolutePath().equalsIgnoreCase(sourceFile.getAbsolutePath())) {
                PdfDictionary r = document.baseDocument.root;
                if (r != null && r.get(FileRef.PAGES) instanceof PdfDictionary) {
                    PdfDocumentFactory newFactory = new PdfDocumentFactory();
                    for (int c = 0; c <= document.getPageCount() - 1; ++c) {
                        PdfPage page = document.getPage(c);
                        newFactory.getDocument().getPages().add(page);
                    }
                    newFactory.save(targetFile);
                }
            } else {
                PdfDocumentFactory newFactory = new PdfDocumentFactory();
                for (int c = 0; c <= document.getPageCount() - 1; ++c) {
                    PdfPage page = document.getPage(c);
                    newFactory.getDocument().getPages().add(page);
                }
                newFactory.save(targetFile);
            }
        } catch (Exception ignored) {
        }

        PdfMerger mainMerger = new PdfMerger();
        // the intro pdf from the assets goes first, followed by the prepared file
        try {
            InputStream is = BaseApplication.getInstance().getAssets().open("pdf/tmb.pdf");
            mainMerger.sources.add(is);
            mainMerger.sources.add(targetFile);
        } catch (Exception ignored) {
        }
        // The merge output goes to the same path as its second source.
        File newFile = new File(targetFile.getAbsolutePath());
        mainMerger.outputPath = newFile.getAbsolutePath();
        try {
            mainMerger.merge();
            activity.runOnUiThread(new PdfReadyRunnable(this, newFile));
        } catch (IOException ignored) {
            // On a merge failure the file is still opened, at the same path.
            activity.runOnUiThread(new PdfFailedRunnable(this, newFile));
        }
    }

    public PdfPreparationTask(Activity activity, ProgressDialogBuilder dialog, File file, TeachMeBankConfig.FileOpener opener) {
        this.file = file;
        this.activity = activity;
        this.opener = opener;
        this.dialog = dialog;
    }

}

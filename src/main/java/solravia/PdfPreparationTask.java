/*
 * Prepares a PDF on a background thread. It rewrites the source's pages into a file at the default
 * PDF path, then merges a bundled intro PDF in front of it into that same path. Results go back to
 * the UI thread: PdfReadyRunnable on success, PdfFailedRunnable on failure. Both read this task's
 * dialog, activity and opener fields.
 */
package solravia;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import android.app.Activity;

import app.attach.MediaStorage;

import app.core.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.http.ProgressDialogBuilder;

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
        PDDocument document = null;
        try {
            // The whole document is held in main memory. Any exception while loading or copying
            // hands the original source to the failure path and skips the merge.
            document = PDDocument.load(sourceFile, MemoryUsageSetting.setupMainMemoryOnly());
            // When the source already sits at the target path, pages are copied only if the
            // catalog has a Pages dictionary; otherwise nothing is written and the merge uses the
            // file as it is.
            if (targetFile.getAbsolutePath().equalsIgnoreCase(sourceFile.getAbsolutePath())) {
                COSDictionary r = document.getDocumentCatalog().getCOSObject();
                if (r != null && r.getDictionaryObject(COSName.PAGES) instanceof COSDictionary) {
                    PDDocument newFactory = new PDDocument();
                    // c runs from 0 to page count minus one, so each page is moved; a zero-page
                    // source saves an empty document.
                    for (int c = 0; c <= document.getNumberOfPages() - 1; ++c) {
                        PDPage page = document.getPage(c);
                        newFactory.getDocumentCatalog().getPages().add(page);
                    }
                    try {
                        // newFactory is closed even when saving fails, and that exception still
                        // reaches the outer catch.
                        newFactory.save(targetFile);
                    } finally {
                        newFactory.close();
                    }
                }
            } else {
                PDDocument newFactory = new PDDocument();
                for (int c = 0; c <= document.getNumberOfPages() - 1; ++c) {
                    PDPage page = document.getPage(c);
                    newFactory.getDocumentCatalog().getPages().add(page);
                }
                try {
                    newFactory.save(targetFile);
                } finally {
                    newFactory.close();
                }
            }
        } catch (Exception ignored) {
            activity.runOnUiThread(new PdfFailedRunnable(this, sourceFile));
            return;
        } finally {
            // The source is closed only after the copy was saved, since the copied pages come from
            // it.
            if (document != null) {
                try {
                    document.close();
                } catch (IOException ignored) {
                }
            }
        }

        PDFMergerUtility mainMerger = new PDFMergerUtility();
        // the intro pdf from the assets goes first, followed by the prepared file
        InputStream is = null;
        // If the asset can't be opened or a source can't be added, the error is swallowed and the
        // merge proceeds with whatever sources were added.
        try {
            is = BaseApplication.getInstance().getAssets().open("pdf/tmb.pdf");
            mainMerger.addSource(is);
            mainMerger.addSource(targetFile);
        } catch (Exception ignored) {
        }
        File newFile = new File(targetFile.getAbsolutePath());
        // The destination is the same path as the second source, so the merged output replaces the
        // prepared file.
        mainMerger.setDestinationFileName(newFile.getAbsolutePath());
        try {
            // An IOException sends the target file to the failure path; the asset stream is closed
            // in every case.
            mainMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
            activity.runOnUiThread(new PdfReadyRunnable(this, newFile));
        } catch (IOException ignored) {
            activity.runOnUiThread(new PdfFailedRunnable(this, newFile));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public PdfPreparationTask(Activity activity, ProgressDialogBuilder dialog, File file, TeachMeBankConfig.FileOpener opener) {
        this.file = file;
        this.activity = activity;
        this.opener = opener;
        this.dialog = dialog;
    }

}

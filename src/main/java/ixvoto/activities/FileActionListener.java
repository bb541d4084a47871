/*
 * Carries out the choice made in the download dialog on an already-downloaded file. Index 0 opens
 * the file, and index 1 shares it through TeachMeBankConfig.openPdf with a FileShareCallback.
 * Index 2 deletes the file and shows a toast, and any other index hides the download bar. Opening
 * picks a viewer by file type: images go to PhotoEditor under the extra "photo" and PDFs go to the
 * configured PDF viewer under "pdf". Every other type is handed to SystemUtils.openFile with a
 * MIME type guessed from the saved name.
 */
package ixvoto.activities;

import raldalia.activities.PdfViewer;
import raldalia.activities.PhotoEditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.core2.SystemUtils;
import app.core.BaseApplication;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import java.io.File;

import solravia.TeachMeBankConfig;

public final class FileActionListener implements DialogInterface.OnClickListener {


    /**
     * Used only to reach the WebBrowser activity for intents, for starting activities and for the
     * download bar.
     */
    private final DownloadHolderClickListener context;
    private final String filePath;
    private final String saveName;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == 0) {//open file

            Intent fIntent;
            String fileMime;
            String extraKey;

            if (FileStorage.isImage(filePath)) {
                fIntent = new Intent(context.webBrowser, PhotoEditor.class);
                extraKey = "photo";
            }


            else {

                if (FileStorage.isPdf(filePath)) {

                    // The PDF viewer is configurable on BaseApplication; when nothing has set it,
                    // this falls back to PdfViewer and stores it for later calls.
                    if (BaseApplication.pdfViewerClass == null)
                        BaseApplication.pdfViewerClass = PdfViewer.class;

                    fIntent = new Intent(context.webBrowser, BaseApplication.pdfViewerClass);
                    extraKey = "pdf";


                } else {//any file

                    // The MIME type is taken from the saved name because filePath and saveName
                    // refer to the same stored file.
                    fileMime = FileStorage.getMimeType(saveName);

                    SystemUtils.openFile(context.webBrowser, filePath, fileMime);
                    return;
                }

            }

            // Image and PDF viewers share this step, so extraKey and fIntent are always assigned
            // on those two paths before use.
            fIntent.putExtra(extraKey, filePath);

            context.webBrowser.startActivity(fIntent);

        } else if (which == 1) {

            TeachMeBankConfig.openPdf(new File(filePath),  context.webBrowser,new FileShareCallback());

        } else if (which == 2) {
            new File(filePath).delete();

            BaseApplication.toastRes(R.string.str_file_deleted);

        } else {
            // Reached by the fourth item, "close", and by any unexpected index.
            context.webBrowser.downloadHolder.setVisibility(View.GONE);
        }
    }

    public FileActionListener(DownloadHolderClickListener context, String filePath, String saveName) {
        this.context = context;
        this.filePath = filePath;
        this.saveName = saveName;
    }
}

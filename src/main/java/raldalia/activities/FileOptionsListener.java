/*
 * Carries out the choice made in the completed-file dialog built by DownloadItemClickListener;
 * which is the index of the chosen item. Choice 0 opens the file: images go to PhotoEditor under
 * the extra "photo", PDFs go to the configured PDF viewer under "pdf", and anything else goes to
 * SystemUtils.openFile with a MIME type. Choice 1 shares the file, choice 2 deletes it and shows a
 * toast, and any other value hides the browser's download strip.
 */
package raldalia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.attach.FileShareHelper;
import app.core.BaseApplication;
import app.core2.SystemUtils;
import app.http.FileStorage;

import ir.apgol.teachmebank.R;

import java.io.File;

public final class FileOptionsListener implements DialogInterface.OnClickListener
{
    public final String filePath;
    public final String saveName;
    public final DownloadItemClickListener listener;

    public FileOptionsListener(DownloadItemClickListener listener,String filePath,String saveName)
    {
        this.listener = listener;
        this.filePath = filePath;
        this.saveName = saveName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if ( which == 0 )
        {
            boolean isImage =  FileStorage.isImage(filePath);
            if ( isImage || FileStorage.isPdf(filePath) )
            {
                Intent intent = null;
                String key = "";
                if ( ! isImage ) {
                    key = "pdf";
                    // The viewer class is filled in only when empty, so a class already stored in
                    // BaseApplication.pdfViewerClass is used instead of PdfViewer.
                    if ( BaseApplication.pdfViewerClass == null ) BaseApplication.pdfViewerClass = PdfViewer.class;
                    intent = new Intent(listener.browser, BaseApplication.pdfViewerClass);
                }
                else {
                    key = "photo";
                    intent = new Intent(listener.browser, PhotoEditor.class);
                }
                intent.putExtra(key,filePath);
                listener.browser.startActivity(intent);
            }
            else {
                // The MIME type is derived from the stored save name rather than from the resolved
                // path.
                String mime = FileStorage.getMimeType(saveName);
                SystemUtils.openFile(listener.browser, filePath,mime);
            }
        }
        else if ( which == 1 ) FileShareHelper.shareFile(listener.browser,new File(filePath));
        else if ( which == 2 ) {
            // Only the file is removed and the map entry stays. A later tap on the strip therefore
            // finds length 0 against the recorded size and, for a nonzero size, calls
            // startDownload again.
            new File(filePath).delete();
            BaseApplication.toastRes(R.string.str_file_deleted);
        }
        else {
            listener.browser.downloadHolder.setVisibility(View.GONE);
        }
    }
}

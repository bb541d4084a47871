/*
 * Dialog button handler that builds the take-exam URL for the parent listener's exam id, shows the
 * link-copied toast and puts the URL on the clipboard under the label Exam Link.
 */
package app.exam2;

import android.content.DialogInterface;

import app.core.Downloader;
import app.core2.BaseApplication;
import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

public final class CopyLinkListener implements DialogInterface.OnClickListener {
    public final ExamActionListener parent;

    public CopyLinkListener(ExamActionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: exam id 42 gives the path Lms/Exams/Take/eid:42 before getLmsUrl.
        String link = Downloader.getLmsUrl("Lms/Exams/Take/eid:" + parent.examId);
        BaseApplication.toastRes(R.string.str_link_copyed);
        SystemUtils.copyToClipboard("Exam Link", link);
    }
}

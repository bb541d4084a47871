/*
 * Dialog button handler that passes the take-exam URL of the parent listener's exam to
 * SystemUtils.shareText under the label Exam Link.
 */
package app.exam2;

import android.content.DialogInterface;

import app.core.Downloader;
import app.core2.SystemUtils;

public final class ShareLinkListener implements DialogInterface.OnClickListener {
    public final ExamActionListener parent;

    public ShareLinkListener(ExamActionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SystemUtils.shareText("Exam Link", Downloader.getLmsUrl("Lms/Exams/Take/eid:" + parent.examId));
    }
}

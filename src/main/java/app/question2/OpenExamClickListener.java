/*
 * Opens an exam from a list row, first refreshing its attachment when the stored copy is old. The
 * exam id comes from the title view's tag and the record from the activity's navigation model; the
 * age is measured from last_pull, or from the edit field when that key is absent. A recent record
 * opens at once through handleFragmentClick; an old one shows the row's overlay and starts a
 * download, and ExamDownloadCallback opens it when that ends.
 */
package app.question2;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AttachmentCallback;
import app.core.BaseFragmentActivity;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class OpenExamClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        TextView textView = (TextView) v.findViewById(R.id.TxtExamTitle);
        // Rows whose view or title view has no tag are ignored.
        if (v.getTag() != null && textView.getTag() != null) {
            String examId = textView.getTag().toString();
            BaseFragmentActivity h = (BaseFragmentActivity) v.getContext();

            JSONObject examJson = h.getNavigationModel().readRecord(examId);

            String lastEdit;
            if (examJson.has("last_pull")) {
                lastEdit = JsonUtils.getString("last_pull", examJson);
            } else
                lastEdit = ItemBase.getString2("edit", examJson);

            long ts = FormatUtils.parseLong(lastEdit);
            long currentTime = SystemUtils.currentTimeSeconds();
            // A stamp 50000 seconds before now exceeds 43200 and downloads; one 40000 seconds old
            // opens directly.
            long pastedTime = ((currentTime - ts));

            // older than 12 hours
            if (pastedTime > 43200L) {
                // need download
                final RelativeLayout dialogHolder = (RelativeLayout) v
                        .findViewById(R.id.relativeLayout_overview);
                // A visible overlay means a download for this row is still running, so a second
                // tap starts nothing.
                if (dialogHolder.getVisibility() == View.VISIBLE)
                    return;

                final View view = v;

                dialogHolder.setVisibility(View.VISIBLE);
                ExamDownloadCallback callback = new ExamDownloadCallback(h, dialogHolder, examId, view);
                String examLink = h.getListAdapter().getBaseUrl() + "/Tools/FindAttached/aid:"
                        + examId;
                examLink = Downloader.normalizeUrl(examLink);
                AttachmentCallback task;
                task = new AttachmentCallback(BaseApplication
                        .getAppContext(), callback, examLink, examId);

                Downloader.createDownloadTask(task).execute(new String[]{
                        examLink});
            } else {
                h.handleFragmentClick(v, examId);
            }
        }
    }
}

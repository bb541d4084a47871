/*
 * Runs one exam menu choice, picked by its index in the list dialog. It is built in one of two
 * modes, with an ExamItemClickListener from ExamsFragment or an ExamClickListener from
 * MyExamsFragment; each constructor leaves the other reference null and onClick dispatches on
 * which one is set. In the ExamsFragment mode it shows details with copy and share buttons, copies
 * the take-exam link, opens results or analysis, or sends a delete request answered through
 * DeleteExamCallback. The other mode shows details, opens the exam through LinkRouter, or opens
 * its stats page.
 */
package app.exam2;

import app.attach.JsonResultTask;
import app.core.Downloader;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.ProgressDialogBuilder;
import app.lms.views.LmsApi;
import app.question2.ExamTakerFragment;
import app.http.FormatUtils;

import raldalia.activities.LinkRouter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**
 * Carries out the menu choice by index, as laid out in ExamItemClickListener; made by
 * ExamClickListener (MyExamsFragment) it carries out that menu instead, see onMyExamsClick.
 */
public final class ExamActionListener implements DialogInterface.OnClickListener {
    /**
     * Exam id the menu was opened for; every action builds its URL from it.
     */
    public final String examId;
    public final JSONObject examObject;
    /**
     * Set only by the first constructor; null in the MyExamsFragment mode.
     */
    public final ExamItemClickListener itemClickListener;
    /**
     * Set only by the second constructor; when non-null, onClick goes straight to onMyExamsClick.
     */
    public final ExamClickListener clickListener;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            onMyExamsClick(which);
            return;
        }
        String examId = this.examId;
        ExamsFragment.ExamAdapter adapter = itemClickListener.adapter;
        // Indexes follow the item order built in ExamItemClickListener: 0 details, 1 link, 2
        // results, 3 analysis, 4 delete.
        if (which == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
            View view = adapter.fragment.getInflater().inflate(R.layout.fallon_messenger_pattern_exam_view, null);
            ExamTakerFragment.showExamInfo(view, examId, examObject);
            builder.setPositiveButton(R.string.str_copy_link, new CopyLinkListener(this));
            builder.setNeutralButton(R.string.str_share_link, new ShareLinkListener(this));
            builder.setView(view);
            builder.create().show();
        } else if (which == 1) {
            String link = Downloader.getLmsUrl("Lms/Exams/Take/eid:" + examId);
            BaseApplication.toastRes(R.string.str_link_copyed);
            SystemUtils.copyToClipboard("Exam Link", link);
        } else if (which == 2) {
            ExamsFragment.openResultsList(adapter.fragment, examId);
        } else if (which == 3) {
            ExamsFragment.openExamAnalysis(adapter.fragment, examId);
        } else {
            String deleteUrl = LmsApi.buildLmsUrl("Exams/Delete/ConfirmDelete:1/eid:" + examId);
            JsonResultTask task = Downloader.createTask(new DeleteExamCallback(this));
            // The progress dialog is attached before execute so it shows while the request runs.
            task.progressDialog = new ProgressDialogBuilder(adapter.fragment.getActivity());
            task.execute(new String[]{deleteUrl});
        }
    }

    public ExamActionListener(ExamItemClickListener itemClickListener, String examId, JSONObject examObject) {
        this.itemClickListener = itemClickListener;
        this.clickListener = null;
        this.examId = examId;
        this.examObject = examObject;
    }

	public final void onMyExamsClick(final int which)
	{
		// This mode has a shorter order: 0 details, 1 open the exam, any other index the stats
		// page.
		if (which == 0)
		{
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(
					clickListener.adapter.fragment.getHostActivity());
			View tab = clickListener.adapter.fragment.getInflater().inflate(R.layout.fallon_messenger_pattern_exam_view, null);
			ExamTakerFragment.showExamInfo(tab, examId, examObject);
			dialog2.setView(tab);
			// Unlike the other mode, this details dialog has no copy or share buttons.
			dialog2.create().show();
		} else if (which == 1)
		{
			Intent intent = new Intent(
					clickListener.adapter.fragment.getHostActivity(),
					LinkRouter.class);
			// Example: exam id 42 gives a link extra ending in eid=42.
			intent.putExtra("link", "http://exams.example/index.php?activity=examtaker&eid=" + examId);
			clickListener.adapter.fragment.startActivity(intent);
		} else
		{
			MyExamsFragment fragment = clickListener.adapter.fragment;

			// Only the stats choice checks connectivity; the other two go ahead without it.
			if (!SystemUtils.isNetworkConnected())
			{
				BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			} else
			{
				// Same path shape as ExamsFragment.openResultsList, but the target comes from this
				// fragment's statsTarget.
				String statsUrl = Downloader.buildUrl("Post/Exam/stats_list/target:" + fragment.statsTarget + "/eid:" + examId + "/ui:html");
				FormatUtils.openUrl(fragment.getHostActivity(), statsUrl);
			}
		}
	}

	public ExamActionListener(final ExamClickListener clickListener, final String examId, final JSONObject examObject)
	{
		super();
		this.clickListener = clickListener;
		this.itemClickListener = null;
		this.examId = examId;
		this.examObject = examObject;
	}
}

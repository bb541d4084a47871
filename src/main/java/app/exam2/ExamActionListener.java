package app.exam2;

import app.attach.JsonResultTask;
import app.core.Downloader;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.ProgressDialogBuilder;
import app.lms.views.LmsApi;
import app.question2.ExamTakerFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**
 * Carries out the menu choice by index, as laid out in ExamItemClickListener.
 */
public final class ExamActionListener implements DialogInterface.OnClickListener {
    public final String examId;
    public final JSONObject examObject;
    public final ExamItemClickListener itemClickListener;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String examId = this.examId;
        ExamsFragment.ExamAdapter adapter = itemClickListener.adapter;
        if (which == 0) {
            // The details dialog offers copying or sharing the same take link that action 1
            // builds.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
            View view = adapter.fragment.getInflater().inflate(R.layout.fallon_messenger_pattern_exam_view, null);
            ExamTakerFragment.showExamInfo(view, examId, examObject);
            builder.setPositiveButton(R.string.str_copy_link, new CopyLinkListener(this));
            builder.setNeutralButton(R.string.str_share_link, new ShareLinkListener(this));
            builder.setView(view);
            builder.create().show();
        } else if (which == 1) {
            // Example: exam id "42" gives "Lms/Exams/Take/eid:42" before getLmsUrl.
            String link = Downloader.getLmsUrl("Lms/Exams/Take/eid:" + examId);
            BaseApplication.toastRes(R.string.str_link_copyed);
            SystemUtils.copyToClipboard("Exam Link", link);
        } else if (which == 2) {
            ExamsFragment.openResultsList(adapter.fragment, examId);
        } else if (which == 3) {
            ExamsFragment.openExamAnalysis(adapter.fragment, examId);
        } else {
            // Deletion is sent already confirmed; no extra prompt is shown here.
            String deleteUrl = LmsApi.buildLmsUrl("Exams/Delete/ConfirmDelete:1/eid:" + examId);
            JsonResultTask task = Downloader.createTask(new DeleteExamCallback(this));
            task.progressDialog = new ProgressDialogBuilder(adapter.fragment.getActivity());
            task.execute(new String[]{deleteUrl});
        }
    }

    public ExamActionListener(ExamItemClickListener itemClickListener, String examId, JSONObject examObject) {
        this.itemClickListener = itemClickListener;
        this.examId = examId;
        this.examObject = examObject;
    }
}

/*
 * Handles the Exams/List reply for an ExamsFragment, storing the exams object on success and
 * calling renderExams afterwards in every case.
 */
package app.exam2;

import android.view.View;

import app.attach.AttachmentDialogs;
import app.core.Downloader;
import app.core2.BaseApplication;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class ExamsListCallback extends ResponseCallback {
    public final ExamsFragment fragment;

    @Override
    public final void onResult(String response) {
        JSONObject rootObj = Downloader.parseJson(response);
        ExamsFragment examsFragment = fragment;
        // Three cases: a reply with exams replaces examsJson; a failed reply while older data
        // exists only toasts and re-renders that data; a failed first load adds the no-exams view.
        if (rootObj != null && rootObj.has("exams")) {
            examsFragment.examsJson = JsonUtils.getObject("exams", rootObj);
        } else if (examsFragment.examsJson != null) {
            BaseApplication.toastRes(R.string.str_request_faild);
        } else {
            View emptyView = AttachmentDialogs.createNoPostErrorView(examsFragment.getActivity(), R.string.str_no_exams);
            examsFragment.examsHolder.addView(emptyView);
            examsFragment.examsJson = JsonUtils.getObject("exams", rootObj);
        }
        // Rendering also runs after a failure, so the loader's finish step still sees the holder.
        examsFragment.renderExams();
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }

    public ExamsListCallback(ExamsFragment fragment) {
        this.fragment = fragment;
    }
}

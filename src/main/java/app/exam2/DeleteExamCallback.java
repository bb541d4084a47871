/*
 * Handles the server reply to an exam delete request sent by ExamActionListener: a JSON reply
 * holding a delete key reloads the owning ExamsFragment's list, anything else shows a failure
 * toast.
 */
package app.exam2;

import app.core.Downloader;
import app.core2.BaseApplication;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class DeleteExamCallback extends ResponseCallback {
    public final ExamActionListener parent;

    @Override
    public final void onResult(String response) {
        JSONObject jsonObj = Downloader.parseJson(response);
        // A null parse result is treated as a failure, the same as a reply without the key.
        if (jsonObj != null && jsonObj.has("delete")) {
            ExamsFragment fragment = parent.itemClickListener.adapter.fragment;
            fragment.loadExams();
        } else {
            BaseApplication.toastRes(R.string.str_exam_delete_failed);
        }
    }

    /**
     * Raw bytes are ignored; only the text reply matters.
     */
    @Override
    public final void onBytes(byte[] bytes) {
    }

    public DeleteExamCallback(ExamActionListener parent) {
        this.parent = parent;
    }
}

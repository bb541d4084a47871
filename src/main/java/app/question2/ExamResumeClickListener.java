/*
 * Resumes an exam on click. It collects the in-progress record saved for the current exam code and
 * posts its fields as ExamResults form parameters, along with an in-progress flag. When the reply
 * succeeds, it stores the returned results locally, loads the item's settings and starts the exam.
 * Each failure on the reply path shows a toast and leaves the exam unstarted.
 */
package app.question2;

import android.view.View;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.ItemsDatabase;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;


public final class ExamResumeClickListener implements View.OnClickListener {
    public final ExamTakerFragment activity;
    public final JSONObject item;

    public ExamResumeClickListener(ExamTakerFragment activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        String examCode = ExamTakerFragment.examCode;
        // Only saved records whose content matches "inprogress" are considered; an empty object
        // means nothing was saved, so the request then carries only the flag.
        JSONObject examTemp = activity.loadSavedExam(examCode, ItemsDatabase.contentLike("inprogress"));
        JSONObject request = new JSONObject();
        if (examTemp.length() != 0) {
            // A record holding a serialized content string is replaced by its parsed content,
            // tagged with the record's code under _code.
            if (examTemp.has("content")) {
                var content = JsonUtils.parseObject(JsonUtils.getString("content", examTemp));
                examTemp = JsonUtils.put(content, "_code", JsonUtils.get("code", examTemp));
            } else {
                // Otherwise the record is sent as it is, minus these five keys.
                if (examTemp.has("id"))
                    examTemp.remove("id");
                if (examTemp.has("discussion"))
                    examTemp.remove("discussion");
                if (examTemp.has("category"))
                    examTemp.remove("category");
                if (examTemp.has("create"))
                    examTemp.remove("create");
                if (examTemp.has("edit"))
                    examTemp.remove("edit");
            }
            var keys = JsonUtils.getKeys(examTemp);
            // A null key list aborts before any request is sent.
            if (keys == null) {
                BaseApplication.showToastMessage("Exam Init Error");
                return;
            }
            // Send every saved value as an ExamResults[key] form field
            for (var key : keys) {
                request = JsonUtils.put(request, CompatUtils.concat3("ExamResults[", key, "]"), JsonUtils.get(key, examTemp));
            }
        }
        // This flag is added whether or not a saved record was found, so a fresh start is also
        // marked in progress.
        JsonUtils.put(request, "ExamResults[inprogress]", 1);
        // The endpoint is the navigation model's local string keyed by the exam code.
        var url = activity.getBaseActivity().getNavigationModel().getLocalString(ExamTakerFragment.examCode);
        final JsonResultTask task = Downloader.createTask(null);
        task.setBodyParams(request);
        task.progressDialog = AttachmentDialogs.createLoadingDialog(activity.getContext());
        task.contextHolder = new ResponseCallback(activity.getContext()) {
            @Override
            public void onResult(String response) {
                var data = JsonUtils.getObject("results", JsonUtils.parseObject(response));
                // A reply without a results object means exam taking is refused, and nothing is
                // stored or started.
                if (data == null) {
                    BaseApplication.toastRes(R.string.str_exam_taking_not_enabled);
                    return;
                }
                if (!activity.getDataStore().putItem(null, data)) {
                    BaseApplication.toastRes(R.string.str_local_result_saving_failed);
                    return;
                }
                // Sync is turned off only after the results are stored, just before the same two
                // steps that ExamItemClickListener runs.
                BaseApplication.syncEnabled = false;
                activity.loadSettings(item);
                activity.startExam();
            }

            @Override
            public void onBytes(byte[] data) {
            }
        };
        task.execute(url);
    }
}

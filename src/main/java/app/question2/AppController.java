package app.question2;

import android.content.Context;

import app.core.BaseApplication;
import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**
 * Reply of Post/Question/check_efc, the standalone editor's question save. The server checks the
 * question, keeps its uploaded files and answers with the stored question under "question", its
 * "code" being the efc_code sent. That question takes its code's place in currentExam (a new code
 * is appended) and the editor closes; without it nothing changes and the editor stays open.
 */
public final class AppController extends ResponseCallback {
    public final ExamFileCreatorFragment owner;

    public AppController(ExamFileCreatorFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void onResult(String response) {
        JSONObject question = JsonUtils.getObject("question", Downloader.parseJson(response));
        String code = JsonUtils.getString("code", question);
        if (code == null) {
            BaseApplication.toastRes(R.string.str_request_faild);
            return;
        }
        ExamFileCreatorFragment.currentExam = JsonUtils.put(ExamFileCreatorFragment.currentExam, code, question);
        owner.refreshQuestionList(null);
        new HideTagRunnable(owner).run();
    }
}

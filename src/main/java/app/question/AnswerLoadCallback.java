/*
 * Handles the reply to the saved-answer request that onCreateView sends. If the reply holds an
 * "answer" object, it is stored in the local database and then shown read-only. Otherwise
 * refreshPublishState lets the user take the question.
 */
package app.question;

import androidx.fragment.app.FragmentActivity;

import app.attach.ItemsDatabase;
import app.core.Downloader;
import app.net.ResponseCallback;
import app.json.JsonUtils;

import org.json.JSONObject;

public final class AnswerLoadCallback extends ResponseCallback {

    public final QuestionTakerFragment fragment;

    public AnswerLoadCallback(QuestionTakerFragment fragment, FragmentActivity host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(String rawResult) {
        JSONObject jsonResult = Downloader.parseJson(rawResult);
        // An unparseable reply is treated as an empty object, which leads to refreshPublishState.
        if (jsonResult == null) jsonResult = new JSONObject();

        if (jsonResult.has("answer")) {
            JSONObject answer = JsonUtils.getObject("answer", jsonResult);
            // Stored answers need a code, so a unique one with the "ans" prefix is generated when
            // the server sent none.
            if (!answer.has("code")) {
                String code = ItemsDatabase.createUniqueCode("ans");
                answer = JsonUtils.put(answer, "code", code);
            }
            fragment.getDataStore().database.insertItem(answer);
            fragment.showSavedAnswers(answer);
        } else {
            QuestionTakerFragment.refreshPublishState(fragment);
        }
    }

    @Override
    public final void onBytes(byte[] downloadedData) {
    }
}

/*
 * Handles the reply to submitAnswers. The reply counts as saved only when it parses and holds both
 * a "save" object and a "stats" object; otherwise a toast reports the failure. On success the
 * answer is stored locally, the stats are merged into the stored "<questionId>.json" value, and
 * showSavedAnswers switches to the read-only view.
 */
package app.question;

import androidx.fragment.app.FragmentActivity;

import app.attach.ItemsDatabase;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.BaseApplication;
import app.net.ResponseCallback;
import app.json.JsonUtils;

import org.json.JSONObject;

public final class SaveAnswerCallback extends ResponseCallback {

    public final QuestionTakerFragment fragment;

    public SaveAnswerCallback(QuestionTakerFragment fragment, FragmentActivity host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(String rawResult) {
        JSONObject savedResult = Downloader.parseJson(rawResult);
        JSONObject answer = JsonUtils.getObject("save", savedResult);
        // Assigned before the check, so the shared stats reflect this reply even when saving
        // fails.
        QuestionTakerFragment.questionStats = JsonUtils.getObject("stats", savedResult);

        boolean success = true;

        if (savedResult == null || answer == null || QuestionTakerFragment.questionStats == null) {
            success = false;
        }

        if (!success) {
            BaseApplication.showToastMessage("Question Resault Saving Failed");
        } else {
            // Stored answers need a code, so a unique "ans" code is generated when the server sent
            // none.
            if (!answer.has("code")) {
                String code = ItemsDatabase.createUniqueCode("ans");
                answer = JsonUtils.put(answer, "code", code);
            }

            ItemBase store = fragment.getDataStore();
            store.database.insertItem(answer);

            String cacheKey = QuestionTakerFragment.questionId + ".json";
            String cachedJsonStr = fragment.getDataStore().readStoredValue(cacheKey);
            JSONObject cachedRoot = JsonUtils.parseObject(cachedJsonStr);
            // Other keys already stored in the cached value are kept; only "stats" is replaced,
            // stored as its JSON text.
            if (cachedRoot == null) cachedRoot = new JSONObject();

            cachedRoot = JsonUtils.put(cachedRoot, "stats", QuestionTakerFragment.questionStats.toString());

            String targetKey = QuestionTakerFragment.questionId + ".json";
            fragment.getDataStore().writeStoredValue(cachedRoot.toString(), targetKey);

            fragment.showSavedAnswers(answer);
        }
    }

    @Override
    public final void onBytes(byte[] downloadedData) {
    }
}

/*
 * Builds the Android screens for taking and for writing exam questions of six kinds; each kind has
 * a take fragment extending QuestionFragment and a send fragment extending QuestionSendFragment. A
 * take fragment binds its widgets, and then the base setupViews fetches a stored answer by
 * question code from ExamTakerFragment.answers or savedAnswer, calls populateOptions, may call
 * disableAnswers, and lastly calls applyAnswer. buildAnswerJson and showResults later compare the
 * widgets with the key in questionJson. A send fragment fills its form from existingData and
 * returns either plain JSON or form-style keys with attachments. Question and option content views
 * are built by AsyncTasks around QuestionViewFactory and added to their holders on the main
 * thread.
 */
package app.question;

import raldalia.views.LineDrawingView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

import app.attach.AppUtils;
import app.attach.AttachmentDialogs;
import app.core.BaseActivity;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.ItemBase;
import app.core2.PickResultActivity;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.post.ui.QuestionViewFactory;
import app.question2.ExamTakerFragment;

/**
 * Groups the question fragments as static nested classes and holds no state of its own;
 * getQuestionTypeLabel is its only top-level method.
 */
public final class QuestionTypes
{

    /**
     * Maps a question type key to a localized label by choosing a string resource id and resolving
     * it once at the end. For example, "Filling" gives str_question_type_filling, while "filling",
     * null or any other unmatched key gives str_unknown. It uses the application instance, so it
     * can be called without an activity or fragment at hand.
     */
    public static String getQuestionTypeLabel(String typeKey)
    {
        Context context = BaseApplication.getInstance();
        // The default is set before the switch, so every path that matches no case still resolves
        // to a valid resource.
        int res = R.string.str_unknown;
        // This guard is required because a switch on a null String throws a NullPointerException
        // in Java.
        if(typeKey != null) {
            // String switch cases compare with equals, so matching is exact and case-sensitive;
            // the keys here must match the "Type" values that the send fragments write.
            switch (typeKey) {
                case "Correct-Wrong":
                    res = R.string.str_question_type_correct_wrong;
                    break;
                case "Filling":
                    res = R.string.str_question_type_filling;
                    break;
                // The key is spelled "MultipleChoise", the same string MultipleChoiceSend writes
                // as "Type", so the two must be changed together.
                case "MultipleChoise":
                    res = R.string.str_question_type_multiplechoise;
                    break;
                case "Connecting":
                    res = R.string.str_question_type_connecting;
                    break;
                case "Short-Answer":
                    res = R.string.str_question_type_short_answer;
                    break;
                case "Long-Answer":
                    res = R.string.str_question_type_long_answer;
                    break;
            }
        }
        return context.getString(res);
    }

    /**
     * Base of the answer-taking fragments. Before setupViews runs, the caller sets the question
     * through setQuestionJson and may set savedAnswer and readOnly. Subclasses bind their own
     * widgets first and then call super.setupViews, because the base immediately calls
     * populateOptions, disableAnswers and applyAnswer, which all use those widgets.
     */
    public static abstract class QuestionFragment extends BaseFragment
    {
        // Ui

        public FrameLayout questionHolder;

        // Data
        public final int limit = 800;

        /**
         * After setup this is no longer the JSON that was passed in: loadQuestionView may rename
         * "Text" to "text", and MultipleChoiceTake deletes its option keys while populating.
         */
        public JSONObject questionJson;
        /**
         * Key under which this question's stored answer is looked up in the shared
         * ExamTakerFragment.answers object.
         */
        public String code;
        /**
         * Fallback answer, used only when ExamTakerFragment.answers has no entry for code.
         */
        public JSONObject savedAnswer;

        /**
         * Only read by setupViews, where it decides whether disableAnswers is called before the
         * stored answer is applied.
         */
        public boolean readOnly = false;

        /**
         * Builds the question view and the per-type options from questionJson. setupViews calls it
         * before applyAnswer, so fields are shown or hidden and buttons exist by the time an
         * answer is restored into them.
         */
        public abstract void populateOptions();

        /**
         * Marks the user's choices green or red against the key held in questionJson; setupViews
         * does not call it.
         */
        public abstract void showResults();

        /**
         * Restores a stored answer into the widgets; setupViews calls it last, and only with a
         * non-null object.
         */
        public abstract void applyAnswer(JSONObject answerJson);

        /**
         * Makes the answer widgets unresponsive for read-only display.
         */
        public abstract void disableAnswers();

        /**
         * Reads the widgets back into an answer object, adding "correct": true when the choice
         * matches the key. The CorrectWrong, MultipleChoice, Filling and ShortAnswer versions
         * return null when nothing usable was entered.
         */
        public abstract JSONObject buildAnswerJson();


        /**
         * code is replaced only when the new json has a "code" key. Otherwise the previous code
         * stays, and the answer lookup in setupViews keeps using it. The fragment keeps a copy, as
         * showing a question may change it (MultipleChoiceTake removes its options).
         */
        public final void setQuestionJson(JSONObject json) {
            // The copy is taken before the "code" check, so questionJson is replaced even when the
            // previous code is kept.
            questionJson = JsonUtils.copy(json);
            // The check runs on the argument, so a null argument leaves code untouched.
            if (json != null && json.has("code")) {
                code = JsonUtils.getString("code", questionJson);
            }
        }

        // Formwork

        @Override
        public void setupViews()
        {
            // questionHolder must be bound before populateOptions runs, because loadQuestionView
            // hands it to the background loader, which adds the built view to it.
            this.questionHolder = (FrameLayout) findView(R.id.ViewQuestionHolder);

            // ExamTakerFragment.answers is static state shared by every question on screen. An
            // entry stored under this question's code wins over savedAnswer; for example, code
            // "q7" present in answers uses that object, and otherwise savedAnswer is used.
            JSONObject answerJson = null;
            if (this.code != null
                    && ExamTakerFragment.answers != null
                    && this.code != null
                    && ExamTakerFragment.answers.has(this.code)) {
                answerJson = JsonUtils.getObject(this.code, ExamTakerFragment.answers);
            }

            if (answerJson == null && this.savedAnswer != null) {
                answerJson = this.savedAnswer;
            }

            // Options go in before the answer is applied, so that fields hidden by populateOptions
            // stay hidden and the buttons to be checked already exist.
            populateOptions();

            // In read-only mode the widgets are disabled unless the stored answer is a non-null
            // object with no keys.
            if (this.readOnly
                    && ((answerJson == null) || (answerJson.length() >= 1)
            )) {
                disableAnswers();
            }

            if (answerJson != null) {
                applyAnswer(answerJson);
            }
        }

        // Utils

        /** {"Answer[Answer1]": "x"} gives {"Answer1": "x"}; an answer without form keys is kept. */
        public static JSONObject formKeysToNames(JSONObject answer)
        {
            JSONObject named = new JSONObject();
            for (String key : JsonUtils.getKeys(answer)) {
                if (key.startsWith("Answer[")) {
                    // The 7-character prefix "Answer[" and the closing bracket are cut off. For
                    // example, "Answer[Answer2]" has length 15, and substring(7, 14) gives
                    // "Answer2". Values are copied unchanged.
                    named = JsonUtils.put(named, key.substring(7, key.length() - 1), JsonUtils.get(key, answer));
                }
            }
            // When at least one form key exists, only the form keys survive, so keys such as
            // "correct" are dropped. Nested {"Answer": {...}} and flat {"Answer1": ...} objects
            // pass through as they were.
            return named.length() == 0 ? answer : named;
        }

        /**
         * Normalizes the question's text key and then starts an asynchronous build of its view
         * into questionHolder. It needs questionHolder bound and a host activity attached, and
         * each call adds one more view to the holder.
         */
        public final void loadQuestionView()
        {
            // When both "Text" and "text" exist, neither is touched and "text" is used as it is.
            if (this.questionJson.has("Text")
                    && (!this.questionJson.has("text"))) {
                JSONObject json = this.questionJson;
                // The value is first copied under "text" and then "Text" is removed, so the
                // content ends up under a single key.
                this.questionJson = JsonUtils.put(json, "text",
                        JsonUtils.getString("Text", json));
                this.questionJson.remove("Text");
            }
            // A new task is created on each call, because an AsyncTask instance can be executed
            // only once.
            QuestionViewLoader loader = new QuestionViewLoader();
            // Context and holder are set before execute, because doInBackground reads the context
            // on a worker thread.
            loader.context = getHostActivity();
            loader.holder = this.questionHolder;
            loader.execute(this.questionJson);
        }

        // Builds the question view in the background and adds it to the holder
        public static final class QuestionViewLoader extends
                AsyncTask<JSONObject, Void, View>
        {
            /**
             * Context used to construct QuestionViewFactory on the worker thread.
             */
            public Context context;
            /**
             * Holder that receives the built view in onPostExecute; it is never cleared first.
             */
            public FrameLayout holder;

            /**
             * Builds the view on a background thread from the single JSON parameter. An
             * IOException is rethrown unchecked, so a failed build never reaches onPostExecute.
             */
            @Override
            public final View doInBackground(JSONObject... params)
            {
                try {
                    return new QuestionViewFactory(this.context, params[0]);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Runs on the main thread, where views may be attached. Repeated runs append views
             * rather than replacing the earlier one.
             */
            @Override
            public final void onPostExecute(View result)
            {
                this.holder.addView(result);
            }
        }
    }

    /**
     * Base of the question-authoring fragments. The caller sets existingData when editing and
     * readOnly when the form is only shown. setupViews wires the question text field and the two
     * attachment buttons and restores saved text and attachments, and subclasses assemble the
     * outgoing JSON through buildJson or buildJsonWithFiles.
     */
    public static abstract class QuestionSendFragment extends BaseFragment
    {
        public static final int defaultId = 0;

        public EditText questionText;
        public LinearLayout fileHolder;
        public Button fileButton;
        public Button secureFileButton;
        /**
         * Question being edited, or null for a new one. setupViews copies its text and attachments
         * into the form, and buildJsonWithFiles passes its files entry to
         * AttachmentDialogs.collectLayoutJson together with the delete key.
         */
        public JSONObject existingData;

        /**
         * When true, setupViews hides the attachment buttons instead of giving them click
         * handlers.
         */
        public boolean readOnly;

        /**
         * Returns the question as plain JSON, with option content as nested objects.
         */
        public abstract JSONObject buildJson();

        /**
         * Returns the question as flat form-style keys plus the attachment entries gathered from
         * the file holder layouts.
         */
        public abstract JSONObject buildJsonWithFiles();

        // Formwork

        @Override
        public void setupViews()
        {
            this.questionText = (EditText) findView(R.id.EdtxtSendQText);

            this.fileButton = (Button) findView(R.id.BtnSendQFile);
            this.secureFileButton = (Button) findView(R.id.BtnSendQSecureFile);
            this.fileHolder = (LinearLayout) findView(R.id.LinSendQFileHolder);

            // In read-only mode the button is removed from layout (GONE), so no click handler is
            // needed.
            if (this.readOnly) {
                this.fileButton.setVisibility(View.GONE);
            } else {
                // The picker result reaches the fragment only through the listener stored on the
                // host BaseActivity, so a later press on any attachment button replaces it. The
                // cast requires the host to be a BaseActivity.
                this.fileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get Activity

                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        // Attach result listener

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = false;
                        // Only the holder's id is stored, and the result handler finds the holder
                        // again with findView when the pick completes.
                        listener.viewId = fileHolder.getId();

                        activity.resultListener = listener;

                        // Show dialog

                        AttachmentDialogs.createSendFileDialog(activity, false).create().show();
                    }
                });
            }

            if (this.readOnly) {
                this.secureFileButton.setVisibility(View.GONE);
            } else {
                this.secureFileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        // Files added through this listener show the lock icon, because onResult
                        // passes secure as createFileView's locked flag.
                        listener.secure = true;
                        listener.viewId = fileHolder.getId();

                        activity.resultListener = listener;

                        AttachmentDialogs.createSendFileDialog(activity, true).create().show();
                    }
                });
            }

            // Editing an existing question: the text and attachments are copied into the form.
            if (this.existingData != null) {
                if (this.existingData.has("text")) {
                    this.questionText.setText(ItemBase.getText(this.existingData));
                }

                JSONObject filesJson = ItemBase.getFilesEntry(this.existingData),
                        linksJson = ItemBase.getFileLinkEntry(this.existingData);

                // The holder is hidden only when neither a files entry nor a file-link entry
                // exists; otherwise addAttachments sets visibility from the number of rows added.
                if (filesJson != null || linksJson != null) {
                    addAttachments(this.fileHolder, filesJson, linksJson);
                } else {
                    this.fileHolder.setVisibility(View.GONE);
                }
            }
        }

        // Result resolver

        public final class AttachmentResultListener implements PickResultActivity.ResultListener
        {
            /**
             * Id of the LinearLayout that receives the new rows; it is looked up again when the
             * result arrives.
             */
            public int viewId;
            /**
             * Passed to createFileView as the locked flag for every row this result adds.
             */
            public boolean secure = false;

            /**
             * The result code is ignored. A null or empty result, or a holder that cannot be
             * found, adds nothing. A "web" object is added as one external row tagged with that
             * object; otherwise each key is treated as a local path and added only if the file
             * exists, tagged with its absolute path.
             */
            @Override
            public final void onResult(int result, JSONObject json)
            {
                if (json == null) {
                    return;
                }
                if (json.length() == 0) {
                    return;
                }
                LinearLayout parentView = (LinearLayout) findView(this.viewId);
                if (parentView == null) {
                    return;
                }
                if (json.has("web")) {
                    JSONObject webJson = JsonUtils.getObject("web", json);
                    // A "web" key whose value is not an object adds nothing and leaves the
                    // holder's visibility unchanged.
                    if (webJson == null) {
                        return;
                    }
                    String fileName = JsonUtils.getString("name", webJson);
                    // The File is built from the link's name only to supply the row's label and
                    // icon; createFileView reads its path and name and nothing more.
                    View view = QuestionSendFragment.this.createFileView(
                            new File(fileName), true, this.secure);
                    view.setTag(webJson);
                    parentView.addView(view);
                } else {
                    String[] filePaths = JsonUtils.getKeys(json);
                    for (String path : filePaths) {
                        File file = new File(path);
                        // Paths that no longer exist on disk are skipped without notice.
                        if (file.exists()) {
                            View view = QuestionSendFragment.this.createFileView(
                                    file, false, this.secure);
                            view.setTag(file.getAbsolutePath());
                            parentView.addView(view);
                        }
                    }
                }
                // Visibility follows the child count, so a holder hidden because it had no
                // attachments becomes visible after the first addition.
                if (parentView.getChildCount() >= 1) {
                    parentView.setVisibility(View.VISIBLE);
                } else {
                    parentView.setVisibility(View.GONE);
                }
            }
        }

        // Utils

        public final void addAttachments(LinearLayout parentView, JSONObject filesJson, JSONObject linksJson)
        {
            // Either entry may be null here, since setupViews calls this when at least one exists;
            // each loop runs only when getKeys yields an array.
            String[] paths = JsonUtils.getKeys(filesJson);
            if (paths != null) {
                for (String path : paths) {
                    JSONObject fileJson = JsonUtils.getObject(path, filesJson);
                    if (fileJson == null) {
                        continue;
                    }
                    // The path key is copied into the entry as "name" so the row's tag carries it,
                    // and a "secure" key on the entry shows the lock icon. Local files are drawn
                    // without the external icon, while links are drawn with it.
                    fileJson = JsonUtils.put(fileJson, "name", path);
                    View view = QuestionSendFragment.this.createFileView(
                            new File(path), false, fileJson.has("secure"));
                    // Rows restored from existing data are tagged with a JSONObject, whereas newly
                    // picked local files are tagged with a path String.
                    view.setTag(fileJson);
                    parentView.addView(view);
                }
            }

            paths = JsonUtils.getKeys(linksJson);
            if (paths != null) {
                for (String path : paths) {
                    JSONObject linkJson = JsonUtils.getObject(path, linksJson);
                    if (linkJson == null) {
                        continue;
                    }
                    linkJson = JsonUtils.put(linkJson, "name", path);
                    View view = QuestionSendFragment.this.createFileView(
                            new File(path), true, linkJson.has("secure"));
                    view.setTag(linkJson);
                    parentView.addView(view);
                }
            }

            // Visibility is recomputed from the child count, which includes rows the holder
            // already had.
            if (parentView.getChildCount() >= 1) {
                parentView.setVisibility(View.VISIBLE);
            } else {
                parentView.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one attachment row for the given file. The external and locked flags switch
         * their status icons, the main icon is chosen from the file's path, and the label is the
         * last path segment; for example, "/sdcard/a/b.pdf" shows "b.pdf". No file is opened, so
         * the path need not exist.
         */
        public final View createFileView(File file, boolean external, boolean locked)
        {
            // No parent is passed to inflate, so the row gets its layout parameters from whichever
            // holder it is added to.
            View view = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
            // Clicking a file asks whether to delete it
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                    builder.setIcon(R.drawable.img_clipart_trash);
                    builder.setTitle(R.string.str_confirm_deletion);
                    builder.setMessage("Delete This File?");
                    AttachmentDialogs.ConfirmClickListener listener =
                            new RemoveViewDialogListener();
                    // The clicked row is handed to the confirm listener as its anchor, so the
                    // positive button acts on that row.
                    listener.anchor = v;
                    builder.setPositiveButton(R.string.str_yes, listener);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.str_no,
                            new DismissDialogListener());
                    builder.create().show();
                }
            });
            // View references
            ImageView externalStat = (ImageView) view.findViewById(R.id.ImgFileStatExternal);
            if (!external) {
                // INVISIBLE keeps the icon's space, so rows with and without the flag stay
                // aligned.
                externalStat.setVisibility(View.INVISIBLE);
            }
            ImageView secureStat = (ImageView) view.findViewById(R.id.ImgFileStatSecure);
            if (!locked) {
                secureStat.setVisibility(View.INVISIBLE);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.ImgFileStat);
            int imageId = AttachmentDialogs.iconForMime(file.getAbsolutePath());
            imageView.setImageResource(imageId);
            // View values
            TextView textView = (TextView) view.findViewById(R.id.TxtFileName);
            textView.setText(file.getName());
            return view;
        }

    }

    /**
     * Correct-Wrong question taken as two radio buttons. A key value of 1 in "Answer" means the
     * correct button is right, and 0 means the wrong button is right.
     */
    public static class CorrectWrongTake extends QuestionFragment
    {
        public RadioButton correctButton;
        public RadioButton wrongButton;

        @Override
        public final JSONObject buildAnswerJson()
        {
            // Example: with a key of 1 and the correct button checked, this returns {"correct":
            // true, "Answer": "1"}. When neither button is checked it returns null, whatever the
            // key.
            JSONObject answerJson = new JSONObject();
            // The key is read as an int, while the answer is written as the string "1" or "0".
            int questionAnswerInt = JsonUtils.getInt("Answer", this.questionJson);

            boolean correct = ((questionAnswerInt == 1)
                    && correctButton.isChecked())
                    || ((questionAnswerInt == 0)
                            && wrongButton.isChecked());
            if (correct) {
                answerJson = JsonUtils.put(answerJson, "correct", Boolean.TRUE);
            }
            if (this.correctButton.isChecked()) {
                answerJson = JsonUtils.put(answerJson, "Answer", "1");
            } else if (this.wrongButton.isChecked()) {
                answerJson = JsonUtils.put(answerJson, "Answer", "0");
            } else {
                return null;
            }
            return answerJson;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_correct_wrong_take;
        }

        @Override
        public final void setupViews()
        {
            // Both buttons are bound before super.setupViews, which calls disableAnswers and
            // applyAnswer on them.
            this.correctButton = (RadioButton) findView(R.id.radio1);
            this.wrongButton = (RadioButton) findView(R.id.radio2);
            super.setupViews();
        }

        @Override
        public final void disableAnswers()
        {
            this.correctButton.setEnabled(false);
            this.wrongButton.setEnabled(false);
        }

        /**
         * The stored value must be numeric, because Integer.valueOf throws NumberFormatException
         * otherwise. Any value of 1 or more checks the correct button and any lower value checks
         * the wrong one; for example, "0" checks the wrong button.
         */
        @Override
        public final void applyAnswer(JSONObject json)
        {
            String mode = JsonUtils.getString("Answer", json);
            if (mode == null) {
                return;
            }
            if (Integer.valueOf(mode) >= 1) {
                this.correctButton.setChecked(true);
            } else if (mode != null) {
                this.wrongButton.setChecked(true);
            }
        }

        @Override
        public final void populateOptions()
        {
            loadQuestionView();
        }

        /**
         * A checked button that does not match the key turns red, and then the button the key
         * points to turns green. A right choice therefore ends up green only, and an unchecked
         * wrong button keeps its background.
         */
        @Override
        public final void showResults()
        {
            int answerInt = JsonUtils.getInt("Answer", this.questionJson);

            if (this.correctButton.isChecked()
                    && answerInt != 1) {
                this.correctButton.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
            }
            if (this.wrongButton.isChecked()
                    && answerInt != 0) {
                this.wrongButton.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
            }

            if (answerInt == 1) {
                this.correctButton.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
            } else if (answerInt == 0) {
                this.wrongButton.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
            }
        }

    }

    /**
     * Authoring form for a Correct-Wrong question, where the answer is picked with a two-entry
     * spinner.
     */
    public static class CorrectWrongSend extends QuestionSendFragment
    {
        public Spinner answerSpinner;

        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();

            // Spinner position 0 is stored as "1" and any other position as "0"; for example,
            // position 1 gives "0".
            json = JsonUtils.put(json, "Answer",
                    (this.answerSpinner.getSelectedItemPosition() == 0) ? "1" : "0");
            // This "Type" value is the key that getQuestionTypeLabel recognises.
            json = JsonUtils.put(json, "Type", "Correct-Wrong");

            String text = this.questionText.getText().toString();
            // An empty question text is left out rather than stored as an empty string.
            if (text.length() > 0) {
                json = JsonUtils.put(json, "text", text);
            }
            return json;
        }

        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();

            json = JsonUtils.put(json, "Answer",
                    (this.answerSpinner.getSelectedItemPosition() == 0) ? "1" : "0");
            json = JsonUtils.put(json, "Type", "Correct-Wrong");

            String text = this.questionText.getText().toString();
            if (text.length() > 0) {
                json = JsonUtils.put(json, "text", text);
            }

            // The existing files entry goes to collectLayoutJson together with the
            // "question-file-delete[]" key, next to the keys for new links, files and secure
            // files.
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");
            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_correct_wrong_send;
        }

        @Override
        public final void setupViews()
        {
            this.answerSpinner = (Spinner) findView(R.id.SpnrSendQCorrectWrong);

            // A missing "Answer" counts as 0 and selects position 1; for example, "Answer": 1
            // selects position 0 and "Answer": 0 selects position 1.
            if (this.existingData != null) {
                int answerInt = this.existingData.has("Answer") ? JsonUtils.getInt("Answer", this.existingData) : 0;

                if (answerInt >= 1) {
                    this.answerSpinner.setSelection(0);
                } else {
                    this.answerSpinner.setSelection(1);
                }
            }
            super.setupViews();
        }

    }

    // OneAnswer
    public static class MultipleChoiceTake extends QuestionFragment
    {
        public static final int defaultId = 0;

        /**
         * Six fixed option buttons; option n stands for answer value n, from 1 to 6.
         */
        public RadioButton option1;
        public RadioButton option2;
        public RadioButton option3;
        public RadioButton option4;
        public RadioButton option5;
        public RadioButton option6;

        /**
         * Example: with a key of "3" and option 3 checked, this returns {"correct": true,
         * "Answer": "3"}. With nothing checked it returns null. When several buttons are checked,
         * the first in order is written.
         */
        @Override
        public final JSONObject buildAnswerJson()
        {
            JSONObject json = new JSONObject();
            String answer = JsonUtils.getString("Answer", this.questionJson);
            int answerInt = JsonUtils.getInt("Answer", this.questionJson);
            if (answerInt != -1 && answer != null) {
                answerInt = Integer.valueOf(answer);
            }

            boolean correct = ((answerInt == 1)
                    && this.option1.isChecked())
                    || ((answerInt == 2)
                    && this.option2.isChecked())
                    || ((answerInt == 3)
                    && this.option3.isChecked())
                    || ((answerInt == 4)
                    && this.option4.isChecked())
                    || ((answerInt == 5)
                    && this.option5.isChecked())
                    || ((answerInt == 6)
                    && this.option6.isChecked());
            if (correct) {
                json = JsonUtils.put(json, "correct", Boolean.TRUE);
            }
            if (this.option1.isChecked()) {
                json = JsonUtils.put(json, "Answer", "1");
            } else if (this.option2.isChecked()) {
                json = JsonUtils.put(json, "Answer", "2");
            } else if (this.option3.isChecked()) {
                json = JsonUtils.put(json, "Answer", "3");
            } else if (this.option4.isChecked()) {
                json = JsonUtils.put(json, "Answer", "4");
            } else if (this.option5.isChecked()) {
                json = JsonUtils.put(json, "Answer", "5");
            } else if (this.option6.isChecked()) {
                json = JsonUtils.put(json, "Answer", "6");
            } else {
                return null;
            }
            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_multiplechoise_take;
        }

        /**
         * The shared click listener lets only one option be checked at a time. It is a field
         * initialised when the fragment is constructed, so it exists before these calls.
         */
        @Override
        public final void setupViews()
        {
            this.option1 = (RadioButton) findView(R.id.radio1);
            this.option2 = (RadioButton) findView(R.id.radio2);
            this.option3 = (RadioButton) findView(R.id.radio3);
            this.option4 = (RadioButton) findView(R.id.radio4);
            this.option5 = (RadioButton) findView(R.id.radio5);
            this.option6 = (RadioButton) findView(R.id.radio6);

            this.option1.setOnClickListener(this.optionClickListener);
            this.option2.setOnClickListener(this.optionClickListener);
            this.option3.setOnClickListener(this.optionClickListener);
            this.option4.setOnClickListener(this.optionClickListener);
            this.option5.setOnClickListener(this.optionClickListener);
            this.option6.setOnClickListener(this.optionClickListener);

            super.setupViews();
        }

        @Override
        public final void disableAnswers()
        {
            this.option1.setEnabled(false);
            this.option2.setEnabled(false);
            this.option3.setEnabled(false);
            this.option4.setEnabled(false);
            this.option5.setEnabled(false);
            this.option6.setEnabled(false);
        }

        /**
         * FormatUtils.parseInt turns the stored string into an option number, and values outside 1
         * to 6 check nothing. setChecked does not fire the click listener, so a button checked
         * earlier stays checked.
         */
        @Override
        public final void applyAnswer(JSONObject json)
        {
            String answer = JsonUtils.getString("Answer", json);
            if (answer == null) {
                return;
            }
            int i = FormatUtils.parseInt(answer);
            if (i == 1) {
                this.option1.setChecked(true);
            }
            if (i == 2) {
                this.option2.setChecked(true);
            }
            if (i == 3) {
                this.option3.setChecked(true);
            }
            if (i == 4) {
                this.option4.setChecked(true);
            }
            if (i == 5) {
                this.option5.setChecked(true);
            }
            if (i == 6) {
                this.option6.setChecked(true);
            }
        }

        /**
         * For each key "C1" to "C6", a missing key hides its option row. A value that does not
         * parse as a JSON object becomes {"text": value}. An object made of exactly "text" and
         * "file_link", with empty text and no file links, is also hidden; every other option gets
         * a background load into its holder.
         */
        @Override
        public final void populateOptions()
        {
            loadQuestionView();

            for (int i = 1; i <= 6; i++) {
                String optionKey = AppUtils.concatInt("C", i);
                JSONObject optionJson = null;

                if (!this.questionJson.has(optionKey)) {
                    // The question has no such option
                } else {
                    String questionString = JsonUtils.getString(optionKey, this.questionJson);
                    // The option is removed from questionJson once read, so running
                    // populateOptions a second time would hide every option.
                    this.questionJson.remove(optionKey);

                    // Option Content parse

                    optionJson = JsonUtils.parseObject(questionString);
                    if (optionJson == null) {
                        // If string is not a Json string

                        optionJson = JsonUtils.put(new JSONObject(), "text", questionString);
                    }
                }
                if (optionJson == null) {
                    getOptionLayout(i).setVisibility(View.GONE);
                } else {
                    // If created JsonObject is empty space object

                    if (optionJson.length() == 2
                            && optionJson.has("text")
                            && optionJson.has("file_link")) {
                        RelativeLayout layout = getOptionLayout(i);

                        String emptySpaceText = ItemBase.getText(optionJson);
                        String[] fileLinks = ItemBase.getFileLinkKeys(null, optionJson, false, true);

                        // A missing text is treated as empty, so only the file links decide
                        // whether the option is blank.
                        if (emptySpaceText == null) {
                            emptySpaceText = "";
                        }
                        if (emptySpaceText.length() == 0
                                && fileLinks == null) {
                            //empty space
                            layout.setVisibility(View.GONE);
                            continue;
                        }
                    }

                    // One task per option; they may finish in any order, and each one carries its
                    // option number to pick the right holder.
                    OptionLoadTask loader = new OptionLoadTask();
                    loader.index = i;
                    loader.data = optionJson;
                    loader.execute("Go");
                }
            }
        }

        /**
         * A checked option other than the key turns red, and the key option turns green. For
         * example, with a key of 2 and option 4 checked, option 4 is red and option 2 green; a
         * right choice is green only.
         */
        @Override
        public final void showResults()
        {
            // One-answer
            int answerInt = JsonUtils.getInt("Answer", this.questionJson);

            RadioButton[] optionArray = new RadioButton[]{
                    this.option1, this.option2, this.option3,
                    this.option4, this.option5, this.option6
            };

            // Array position i stands for answer value i + 1.
            for (int i = 0; i <= 5; i++) {
                if (optionArray[i].isChecked()
                        && answerInt != (i + 1)) {
                    optionArray[i].setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
                } else if (answerInt == (i + 1)) {
                    optionArray[i].setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
                }
            }
        }

        // Listener

        public final View.OnClickListener optionClickListener = new View.OnClickListener() {
            // Unchecks all six options and then checks the clicked one, so the single choice is
            // kept in code. The cast requires the listener to be attached only to RadioButtons.
            @Override
            public void onClick(View v) {
                RadioButton clickedButton = (RadioButton) v;

                RadioButton[] optionArray = new RadioButton[]{
                        option1, option2, option3, option4, option5, option6
                };

                for (int i = 0; i < 6; i++) {
                    optionArray[i].setChecked(false);
                }
                clickedButton.setChecked(true);
            }
        };

        // Task

        public final class OptionLoadTask extends
                AsyncTask<Object, Void, View>
        {
            /**
             * Option number from 1 to 6; onPostExecute uses it to pick the answer holder.
             */
            public int index;
            /**
             * Option content handed to QuestionViewFactory.
             */
            public JSONObject data;

            /**
             * Runs on a worker thread and uses the fragment's host activity as the factory's
             * context.
             */
            @Override
            public final View doInBackground(Object... params)
            {
                try {
                    return new QuestionViewFactory((Context) getHostActivity(), this.data);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Runs on the main thread and adds the built view to the answer holder of the same
             * number.
             */
            @Override
            public final void onPostExecute(View view)
            {
                RelativeLayout holder;
                switch (this.index) {
                    case 1:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder1);
                        break;
                    case 2:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder2);
                        break;
                    case 3:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder3);
                        break;
                    case 4:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder4);
                        break;
                    case 5:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder5);
                        break;
                    case 6:
                        holder = (RelativeLayout) findView(R.id.RelQuestionAnswerHolder6);
                        break;
                    default:
                        holder = null;
                }
                holder.addView(view);
            }
        }

        // Utils

        public final RelativeLayout getOptionLayout(int indexC)
        {
            // Maps option numbers 1 to 6 to the option row, which populateOptions hides as a
            // whole; loaded content goes into the separate answer holder. Other numbers give null.
            RelativeLayout layout;
            switch (indexC) {
                case 1:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption1);
                    break;
                case 2:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption2);
                    break;
                case 3:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption3);
                    break;
                case 4:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption4);
                    break;
                case 5:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption5);
                    break;
                case 6:
                    layout = (RelativeLayout) findView(R.id.RelQuestionOption6);
                    break;
                default:
                    layout = null;
            }
            return layout;
        }

    }

    // OneAnswer
    public static class MultipleChoiceSend extends QuestionSendFragment
    {
        /**
         * Parallel arrays: index i in each of the five arrays belongs to option i + 1.
         */
        public final int[] radioIds = {
                R.id.radio1, R.id.radio2, R.id.radio3,
                R.id.radio4, R.id.radio5, R.id.radio6
        };
        public final int[] answerEditIds = {
                R.id.EdtxtSendQAnswerText1, R.id.EdtxtSendQAnswerText2,
                R.id.EdtxtSendQAnswerText3, R.id.EdtxtSendQAnswerText4,
                R.id.EdtxtSendQAnswerText5, R.id.EdtxtSendQAnswerText6
        };
        public final int[] answerFileHolderIds = {
                R.id.LinSendQAnswerFileHolder1, R.id.LinSendQAnswerFileHolder2,
                R.id.LinSendQAnswerFileHolder3, R.id.LinSendQAnswerFileHolder4,
                R.id.LinSendQAnswerFileHolder5, R.id.LinSendQAnswerFileHolder6
        };
        public final int[] answerFileButtonIds = {
                R.id.BtnSendQAnswerFile1, R.id.BtnSendQAnswerFile2,
                R.id.BtnSendQAnswerFile3, R.id.BtnSendQAnswerFile4,
                R.id.BtnSendQAnswerFile5, R.id.BtnSendQAnswerFile6
        };
        public final int[] answerSecureButtonIds = {
                R.id.BtnSendQAnswerSecureFile1, R.id.BtnSendQAnswerSecureFile2,
                R.id.BtnSendQAnswerSecureFile3, R.id.BtnSendQAnswerSecureFile4,
                R.id.BtnSendQAnswerSecureFile5, R.id.BtnSendQAnswerSecureFile6
        };

        /**
         * Example: option 2 checked and text in options 1 and 2 gives "Answer": 2, "C1" and "C2"
         * as {"text": ...} objects, then "Type" and an optional "text". It returns null when no
         * option is checked, or when no option text is filled.
         */
        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();
            for (int radio = 0; radio <= this.radioIds.length - 1; radio++) {
                RadioButton radioButton = (RadioButton) findView(this.radioIds[radio]);
                if (radioButton.isChecked()) {
                    // The answer is written as a 1-based int; the take side reads it both as a
                    // string and as an int.
                    json = JsonUtils.put(json, "Answer", radio + 1); // int
                }
            }
            if (!json.has("Answer")) {
                return null;
            }

            for (int answer = 0; answer <= this.answerEditIds.length - 1; answer++) {
                EditText answerEditText = (EditText) findView(this.answerEditIds[answer]);
                if (answerEditText.getText().toString().length() >= 1) {
                    JSONObject textJson = JsonUtils.put(new JSONObject(), "text", answerEditText.getText().toString());
                    json = JsonUtils.put(json, "C" + (answer + 1), textJson);
                }
            }
            // The check runs before "Type" and "text" are added, so a length of 1 means only
            // "Answer" is present.
            if (json.length() <= 1) {
                return null;
            }

            json = JsonUtils.put(json, "Type", "MultipleChoise");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }

            return json;
        }

        /**
         * Writes each option as form keys built from "C", the option number and a suffix, together
         * with that option's attachment keys, then the question text and attachments, and "Type"
         * last. Each option's existing files entry is read from the matching "Cn" object of
         * existingData.
         */
        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();
            // RadioButton
            for (int radio = 0; radio <= this.radioIds.length - 1; radio++) {
                RadioButton radioButton = (RadioButton) findView(this.radioIds[radio]);
                if (radioButton.isChecked()) {
                    json = JsonUtils.put(json, "Answer", radio + 1); // int
                }
            }
            if (!json.has("Answer")) {
                return null;
            }
            // Option texts and file layouts
            for (int answer = 0; answer <= this.answerEditIds.length - 1; answer++) {
                JSONObject answerJson = this.existingData;

                // Check old json

                answerJson = JsonUtils.getObject("C" + (answer + 1), answerJson);

                EditText answerEditText = (EditText) findView(this.answerEditIds[answer]);
                LinearLayout answerFileLayout = (LinearLayout) findView(this.answerFileHolderIds[answer]);

                // Add if answerEditText
                if (answerEditText.getText().toString().length() >= 1) {
                    json = JsonUtils.put(json, AppUtils.concatIntString("C", answer + 1, "[text]"),
                            answerEditText.getText().toString());
                }
                // Element array

                JSONObject fileJson = ItemBase.getFilesEntry(answerJson);
                json = AttachmentDialogs.collectLayoutJson(answerFileLayout, json,
                        AppUtils.concatIntString("C", answer + 1, "[file_link]"),
                        AppUtils.concatIntString("C", answer + 1, "-files[]"),
                        AppUtils.concatIntString("C", answer + 1, "-secure-files[]"),
                        fileJson,
                        AppUtils.concatIntString("C", answer + 1, "-file-delete[]")
                );
            }
            // This check runs after the per-option collectLayoutJson calls, so any keys they add
            // count toward it.
            if (json.length() <= 1) {
                return null;
            }

            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }
            // Element array
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");

            json = JsonUtils.put(json, "Type", "MultipleChoise");

            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_multiplechoise_send;
        }

        @Override
        public final void setupViews()
        {
            // Each button's click handler unchecks all six and then checks the pressed one, so
            // only one answer can be marked.
            for(int radio = 0; radio <= this.radioIds.length - 1; radio++) {
                RadioButton button = (RadioButton) findView(this.radioIds[radio]);
                button.setTag("" + radio);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton clickedButton = (RadioButton) v;
                        for(int alternative : radioIds) {
                            RadioButton radioButton = (RadioButton) findView(alternative);
                            radioButton.setChecked(false);
                        }
                        clickedButton.setChecked(true);
                    }
                });
            }
            for(int answerFileButton = 0; answerFileButton <= this.answerFileButtonIds.length - 1; answerFileButton++) {
                ImageButton imageButton = (ImageButton) findView(this.answerFileButtonIds[answerFileButton]);
                // The tag is the holder's id stored as an Integer, while the secure buttons store
                // it as a String. The handlers read it with toString and Integer.valueOf, so both
                // forms work.
                imageButton.setTag(this.answerFileHolderIds[answerFileButton]);
                // Without braces, the else covers only the setOnClickListener statement that
                // follows.
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get Activity

                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        // Attach result listener

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = false;
                        // The listener receives the holder of this option, so picked files are
                        // added next to that option and not the question.
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        // Show dialog

                        AttachmentDialogs.createSendFileDialog(activity, false).create().show();
                    }
                });
            }
            for(int answerSecureFileButton = 0; answerSecureFileButton <= this.answerSecureButtonIds.length - 1; answerSecureFileButton++) {
                ImageButton imageButton = (ImageButton) findView(this.answerSecureButtonIds[answerSecureFileButton]);
                imageButton.setTag("" + this.answerFileHolderIds[answerSecureFileButton]);
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = true;
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        AttachmentDialogs.createSendFileDialog(activity, true).create().show();
                    }
                });
            }

            if (this.existingData != null) {
                // A stored 1-based answer becomes an array index; for example, "Answer": 3 checks
                // radio3, and values below 1 check nothing.
                int answer = JsonUtils.getInt("Answer", this.existingData) - 1;
                if (answer >= 0) {
                    RadioButton radioButton = (RadioButton) findView(this.radioIds[answer]);
                    radioButton.setChecked(true);
                }

                // For each option that has a stored object, its text is restored and its
                // attachments are added, or its holder is hidden when there are none. Options
                // without a stored object keep their layout defaults.
                for (int filesLayout = 0;
                     filesLayout <= this.answerFileHolderIds.length - 1;
                     filesLayout++) {
                    LinearLayout answerFileLayout = (LinearLayout) findView(this.answerFileHolderIds[filesLayout]);
                    JSONObject answerKeyJson =
                            JsonUtils.getObject("C" + (filesLayout + 1), this.existingData);
                    if (answerKeyJson != null) {
                        if (answerKeyJson.has("text")) {
                            EditText answerEditText = (EditText) findView(this.answerEditIds[filesLayout]);
                            answerEditText.setText(ItemBase.getText(answerKeyJson));
                        }
                        JSONObject filesJson = ItemBase.getFilesEntry(answerKeyJson),
                                linksJson = ItemBase.getFileLinkEntry(answerKeyJson);
                        if (filesJson != null || linksJson != null) {
                            addAttachments(answerFileLayout, filesJson, linksJson);
                        } else {
                            answerFileLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            super.setupViews();
        }

    }

    /**
     * Connecting question, where items "C1".."C6" are paired with answers "J1".."J6". Items are
     * laid out in order and answers shuffled, and the chosen pairs are kept in answerPairs by view
     * tag and drawn as lines. The item and answer views are found again by their code tags under
     * mainHolder.
     */
    public static class ConnectingTake extends QuestionFragment
    {
        /**
         * Root searched with findViewWithTag for the item and answer views.
         */
        public LinearLayout mainHolder;

        /**
         * Overlay that receives the connection segments from drawConnectionLines.
         */
        public LineDrawingView lineDrawer;

        /**
         * Item holders, reached by zero-based index through getItemHolder.
         */
        public LinearLayout itemHolder1;
        public LinearLayout itemHolder2;
        public LinearLayout itemHolder3;
        public LinearLayout itemHolder4;
        public LinearLayout itemHolder5;
        public LinearLayout itemHolder6;

        /**
         * Answer holders, reached by zero-based index through getAnswerHolder.
         */
        public LinearLayout answerHolder1;
        public LinearLayout answerHolder2;
        public LinearLayout answerHolder3;
        public LinearLayout answerHolder4;
        public LinearLayout answerHolder5;
        public LinearLayout answerHolder6;

        public View placeholderView;

        /**
         * Item code mapped to answer code, for example "C2" to "J3". put replaces an existing
         * pair, so each item has at most one answer.
         */
        public final ArrayMap<String, String> answerPairs = new ArrayMap<>();

        // Formwork

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_connecting_take;
        }

        @Override
        public final void setupViews()
        {
            this.mainHolder = (LinearLayout) findView(R.id.linMainHolder);

            this.lineDrawer = (LineDrawingView) findView(R.id.LineDrawerCustomView);

            this.itemHolder1 = (LinearLayout) findView(R.id.lin_connection_item_holder1);
            this.itemHolder2 = (LinearLayout) findView(R.id.lin_connection_item_holder2);
            this.itemHolder3 = (LinearLayout) findView(R.id.lin_connection_item_holder3);
            this.itemHolder4 = (LinearLayout) findView(R.id.lin_connection_item_holder4);
            this.itemHolder5 = (LinearLayout) findView(R.id.lin_connection_item_holder5);
            this.itemHolder6 = (LinearLayout) findView(R.id.lin_connection_item_holder6);

            this.answerHolder1 = (LinearLayout) findView(R.id.lin_connection_answer_holder1);
            this.answerHolder2 = (LinearLayout) findView(R.id.lin_connection_answer_holder2);
            this.answerHolder3 = (LinearLayout) findView(R.id.lin_connection_answer_holder3);
            this.answerHolder4 = (LinearLayout) findView(R.id.lin_connection_answer_holder4);
            this.answerHolder5 = (LinearLayout) findView(R.id.lin_connection_answer_holder5);
            this.answerHolder6 = (LinearLayout) findView(R.id.lin_connection_answer_holder6);

            super.setupViews();
        }

        /**
         * Example with three items and answerOrder [2, 3, 1]: C1, C2 and C3 go to item holders 0,
         * 1 and 2, while J1 goes to answer holder 1, J2 to holder 2 and J3 to holder 0. The codes
         * used are C1 to Cn, where n is the number of item keys present.
         */
        @Override
        public final void populateOptions()
        {
            loadQuestionView();

            // Items keep their order, answers are shuffled

            int[] itemOrder = getItemOrder(false);
            int[] answerOrder = getItemOrder(true);

            for(int i = 0; i <= itemOrder.length - 1; i++) {
                int orderC = itemOrder[i];
                int orderJ = answerOrder[i];

                String codeC = "C" + (i + 1);
                String codeJ = AppUtils.concatInt("J", i + 1);

                JSONObject dependent = getItemJson(codeC);
                JSONObject antiDependent = getItemJson(codeJ);

                // Each item's JSON carries its own code into the view factory.
                dependent = JsonUtils.put(dependent, "code", codeC);
                antiDependent = JsonUtils.put(antiDependent, "code", codeJ);

                ConnectionLoadTask taskC = new ConnectionLoadTask();
                taskC.index = orderC - 1;
                taskC.item = dependent;
                // Side "C" selects an item holder in onPostExecute; any other value, here "T",
                // selects an answer holder.
                taskC.side = "C";
                taskC.execute("Build It");

                ConnectionLoadTask taskJ = new ConnectionLoadTask();
                taskJ.index = orderJ - 1;
                taskJ.item = antiDependent;
                taskJ.side = "T";
                taskJ.execute("Build It");
            }

        }

        /**
         * Replaces the pairs with Cn to Jn for every n whose two views exist, then redraws, so the
         * lines shown are the right pairing.
         */
        @Override
        public final void showResults()
        {
            // Load Correct-Answers

            for (int i = 0; i < 6; i++) {
                String codeC = "C" + (i + 1);
                String codeJ = AppUtils.concatInt("J", i + 1);

                View viewC = this.mainHolder.findViewWithTag(codeC);
                View viewJ = this.mainHolder.findViewWithTag(codeJ);

                if (viewC != null && viewJ != null) {
                    this.answerPairs.put(codeC, codeJ);
                }
            }

            drawConnectionLines();
        }

        /**
         * The answer is correct only if every visible item Cn is paired with Jn, compared ignoring
         * case; for example, C1 to J1 with C2 to J3 is incorrect. Items whose views are missing or
         * not visible are skipped. The pairs are written with their letters removed, so C2 to J3
         * becomes "2": "3". A JSON object is returned even when no pairs exist.
         */
        @Override
        public final JSONObject buildAnswerJson()
        {
            boolean isCorrect = true;
            JSONObject json = new JSONObject();
            JSONObject answerJson = new JSONObject();

            // Every visible item must be paired with its own answer

            for (int i = 0; i < 6; i++) {
                String codeC = AppUtils.concatInt("C", i + 1);
                String codeJ = AppUtils.concatInt("J", i + 1);

                View viewC = this.mainHolder.findViewWithTag(codeC);
                View viewJ = this.mainHolder.findViewWithTag(codeJ);

                if (viewC != null && viewJ != null) {
                    if (viewC.getVisibility() == View.VISIBLE) {
                        if (!(this.answerPairs.containsKey(codeC) &&
                                codeJ.equalsIgnoreCase(this.answerPairs.get(codeC)))) {
                            isCorrect = false;
                            break;
                        }
                    }
                }
            }

            // Mark

            if (isCorrect) {
                json = JsonUtils.put(json, "correct", Boolean.TRUE);
            }

            for (int i = 0; i <= this.answerPairs.size() - 1; i++) {
                String key = this.answerPairs.keyAt(i);
                String value = this.answerPairs.valueAt(i);
                if (key != null && value != null) {
                    // replace removes every "C" or "J" in the code, so "C2" becomes "2" and "J3"
                    // becomes "3".
                    answerJson = JsonUtils.put(answerJson, key.replace("C", ""), value.replace("J", ""));
                }
            }

            json = JsonUtils.put(json, "Answer", answerJson);

            return json;
        }

        /**
         * Each key k with value v is read as the pair Ck to Jv and kept only when both tagged
         * views are found. For example, {"2": "3"} restores C2 to J3.
         */
        @Override
        public final void applyAnswer(JSONObject answerJson)
        {
            String[] keys = JsonUtils.getKeys(answerJson);
            for (String key : keys) {
                String answer = JsonUtils.getString(key, answerJson);
                View viewC = this.mainHolder.findViewWithTag("C" + key);
                View viewJ = this.mainHolder.findViewWithTag("J" + answer);

                if (viewC != null && viewJ != null) {
                    String codeC = AppUtils.concat2("C", key);
                    String codeJ = AppUtils.concat2("J", answer);

                    this.answerPairs.put(codeC, codeJ);
                }
            }

            drawConnectionLines();
        }

        /**
         * Replaces the click listeners of the item and answer views found by tag, so only views
         * already added are affected.
         */
        @Override
        public final void disableAnswers()
        {
            for (int i = 1; i <= 6; i++) {
                String codeC = AppUtils.concatInt("C", i);
                String codeJ = AppUtils.concatInt("J", i);

                View viewC = this.mainHolder.findViewWithTag(codeC);
                View viewJ = this.mainHolder.findViewWithTag(codeJ);

                if (viewC != null) {
                    viewC.setOnClickListener(new ItemNoOpClickListener());
                }
                if (viewJ != null) {
                    viewJ.setOnClickListener(new ItemNoOpClickListenerAlt());
                }
            }
        }

        // Utils

        /** Returns the order numbers 1..n of the present items, shuffled when asked. */
        public final int[] getItemOrder(boolean generate)
        {
            // Hide the holders of missing items
            int i = 1;
            // Counts the item keys C1 to C6 that are present and hides both holders at the index
            // of each missing one. For example, with C1, C2 and C4 present the count is 3, and
            // holders 2, 4 and 5 are hidden.
            int elementCount = 0;
            while (i <= 6) {
                JSONObject dependent = getItemJson("C" + i);
                if (dependent != null) {
                    elementCount++;
                } else {
                    getItemHolder(i - 1).setVisibility(View.GONE);
                    getAnswerHolder(i - 1).setVisibility(View.GONE);
                }
                i++;
            }
            // Fill array
            int[] seq = new int[elementCount];
            int n = 0;
            // Fills the sequence 1 to n, so one-based order numbers are returned.
            while (n <= seq.length - 1) {
                seq[n] = n + 1;
                n++;
            }
            if (!generate) {
                return seq;
            }
            // Fisher-Yates shuffle
            Random random = ThreadLocalRandom.current();
            // Each pass swaps position random1 with a random position from 0 to random1. For a
            // length of 3: position 2 swaps with nextInt(3), then position 1 with nextInt(2).
            // Lengths 0 and 1 are returned unchanged.
            for (int random1 = seq.length; --random1 > 0;) {
                int random2 = random.nextInt(random1 + 1);
                int temp = seq[random2];
                seq[random2] = seq[random1];
                seq[random1] = temp;
            }
            return seq;
        }

        /**
         * Used for both "C" and "J" codes: a missing key gives null, and a value that does not
         * parse as a JSON object becomes {"text": value}.
         */
        public final JSONObject getItemJson(String indexCodeC)
        {
            if (!this.questionJson.has(indexCodeC)) {
                return null;
            }

            String questionString = JsonUtils.getString(indexCodeC, this.questionJson);

            // Option Content parse

            JSONObject dependent = JsonUtils.parseObject(questionString);
            if (dependent == null) {
                // String is not a Json string
                return JsonUtils.put(new JSONObject(), "text", questionString);
            }

            return dependent;
        }

        /**
         * A fresh array is built on each call; an index outside 0 to 5 throws
         * ArrayIndexOutOfBoundsException.
         */
        public final LinearLayout getItemHolder(int indexC)
        {
            return new LinearLayout[]{
                    this.itemHolder1, this.itemHolder2, this.itemHolder3,
                    this.itemHolder4, this.itemHolder5, this.itemHolder6
            }[indexC];
        }

        public final LinearLayout getAnswerHolder(int indexJ)
        {
            return new LinearLayout[]{
                    this.answerHolder1, this.answerHolder2, this.answerHolder3,
                    this.answerHolder4, this.answerHolder5, this.answerHolder6
            }[indexJ];
        }

        /** Draws a line for every pair in answerPairs. */
        public final void drawConnectionLines()
        {
            final int nudgeY = 10;
            // One slot per pair; a pair whose views cannot be found leaves a null entry in the
            // array passed to setLines.
            LineDrawingView.LineSegment[] temp = new LineDrawingView.LineSegment[this.answerPairs.size()];
            for (int i1 = 0; i1 <= this.answerPairs.size() - 1; i1++) {
                String codeC = this.answerPairs.keyAt(i1);
                String codeJ = this.answerPairs.valueAt(i1);
                View viewC = this.mainHolder.findViewWithTag(codeC);
                View viewJ = this.mainHolder.findViewWithTag(codeJ);

                if (viewC != null && viewJ != null) {
                    int[] locationOnScreen = new int[2];
                    viewC.getLocationOnScreen(locationOnScreen);
                    // The line starts at the bottom centre of the item, 10 px lower, and ends at
                    // the top centre of the answer, 10 px higher. For example, an item at screen
                    // (100, 200) sized 80 by 40 gives x1 = 140 and y1 = 250. The width is halved
                    // with integer division, so a width of 81 adds 40.
                    float x1 = locationOnScreen[0] + (viewC.getWidth() / 2);
                    float y1 = locationOnScreen[1] + viewC.getHeight() + nudgeY;

                    viewJ.getLocationOnScreen(locationOnScreen);
                    float x2 = locationOnScreen[0] + (viewJ.getWidth() / 2);
                    float y2 = locationOnScreen[1] - nudgeY;

                    // The positions read here are meaningful only after layout; before that, sizes
                    // and positions read as zero.
                    this.lineDrawer.getLocationOnScreen(locationOnScreen);

                    // Make the coordinates relative to the line drawer's top

                    y1 -= locationOnScreen[1];
                    y2 -= locationOnScreen[1];

                    temp[i1] = new LineDrawingView.LineSegment(x1, y1, x2, y2);
                } else {
                    temp[i1] = null;
                }
            }

            // Set lines

            this.lineDrawer.setLines(temp);
            // postInvalidate asks for a redraw and may be called from any thread.
            this.lineDrawer.postInvalidate();
        }

        /** @return the item code paired with the given answer code, or null */
        public final String findKeyByValue(String codeJ)
        {
            // Scans the pairs in ArrayMap order and returns the first item whose answer equals
            // codeJ, ignoring case.
            int i = 0;
            while (i <= this.answerPairs.size() - 1) {
                String key = this.answerPairs.keyAt(i);
                String value = this.answerPairs.get(key);

                if (codeJ.equalsIgnoreCase(value)) {
                    return key;
                }
                i++;
            }
            return null;
        }

        // Task

        public final class ConnectionLoadTask extends
                AsyncTask<Object, Void, View>
        {
            /**
             * "C" for an item holder, any other value for an answer holder.
             */
            public String side;
            /**
             * Zero-based holder index, taken from the order arrays minus one.
             */
            public int index;
            /**
             * Content of the item or answer, including its "code".
             */
            public JSONObject item;
            /**
             * Reference to the enclosing fragment, exposed on the task passed to the pair-select
             * listener.
             */
            public final ConnectingTake outer = ConnectingTake.this;

            @Override
            public final View doInBackground(Object... params)
            {
                try {
                    return new QuestionViewFactory(getHostActivity(), this.item, 0);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public final void onPostExecute(View view)
            {
                // Centres the content and any TxtPostText label, sets the bordered background,
                // adds the view to its holder, and gives it a listener built from this task.
                view.setForegroundGravity(Gravity.CENTER);
                TextView textView = (TextView) view.findViewById(R.id.TxtPostText);
                if (textView != null) {
                    textView.setGravity(Gravity.CENTER);
                }
                view.setBackgroundResource(R.drawable.shape_square_border_black_background_brightblue);

                ViewGroup holder = side.equals("C") ? getItemHolder(this.index) : getAnswerHolder(this.index);
                view.setOnClickListener(new PairSelectClickListener(this));
                holder.addView(view);
            }
        }

    }

    /**
     * Authoring form for a Connecting question: six item rows ("C") and six partner rows ("J"),
     * each with a text field and its own attachments.
     */
    public static class ConnectingSend extends QuestionSendFragment
    {
        /**
         * Parallel arrays for the item side: index i belongs to item i + 1.
         */
        public final int[] textIds = {
                R.id.EdtxtSendQItem1, R.id.EdtxtSendQItem2, R.id.EdtxtSendQItem3,
                R.id.EdtxtSendQItem4, R.id.EdtxtSendQItem5, R.id.EdtxtSendQItem6
        };
        public final int[] textFileHolderIds = {
                R.id.LinSendQItemFileHolder1, R.id.LinSendQItemFileHolder2, R.id.LinSendQItemFileHolder3,
                R.id.LinSendQItemFileHolder4, R.id.LinSendQItemFileHolder5, R.id.LinSendQItemFileHolder6
        };
        public final int[] fileButtonIds = {
                R.id.BtnSendQItemFile1, R.id.BtnSendQItemFile2, R.id.BtnSendQItemFile3,
                R.id.BtnSendQItemFile4, R.id.BtnSendQItemFile5, R.id.BtnSendQItemFile6
        };
        public final int[] secureButtonIds = {
                R.id.BtnSendQItemSecureFile1, R.id.BtnSendQItemSecureFile2, R.id.BtnSendQItemSecureFile3,
                R.id.BtnSendQItemSecureFile4, R.id.BtnSendQItemSecureFile5, R.id.BtnSendQItemSecureFile6
        };

        /**
         * Parallel arrays for the partner side: index i belongs to "J" entry i + 1.
         */
        public final int[] pareTextIds = {
                R.id.EdtxtSendQItem1pare, R.id.EdtxtSendQItem2pare, R.id.EdtxtSendQItem3pare,
                R.id.EdtxtSendQItem4pare, R.id.EdtxtSendQItem5pare, R.id.EdtxtSendQItem6pare
        };
        public final int[] pareFileHolderIds = {
                R.id.LinSendQItemFileHolder1pare, R.id.LinSendQItemFileHolder2pare, R.id.LinSendQItemFileHolder3pare,
                R.id.LinSendQItemFileHolder4pare, R.id.LinSendQItemFileHolder5pare, R.id.LinSendQItemFileHolder6pare
        };
        public final int[] pareFileButtonIds = {
                R.id.BtnSendQItemFile1pare, R.id.BtnSendQItemFile2pare, R.id.BtnSendQItemFile3pare,
                R.id.BtnSendQItemFile4pare, R.id.BtnSendQItemFile5pare, R.id.BtnSendQItemFile6pare
        };
        public final int[] pareSecureButtonIds = {
                R.id.BtnSendQItemSecureFile1pare, R.id.BtnSendQItemSecureFile2pare, R.id.BtnSendQItemSecureFile3pare,
                R.id.BtnSendQItemSecureFile4pare, R.id.BtnSendQItemSecureFile5pare, R.id.BtnSendQItemSecureFile6pare
        };

        /**
         * Every non-empty item or partner text is stored under "Cn" or "Jn" through JsonUtils.wrap
         * with "text". Fewer than two entries gives null; for example, only C1 filled gives null,
         * while C1 and J1 are enough. The check runs before "text" and "Type" are added.
         */
        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();
            EditText dependentText;

            for (int i1 = 0; i1 <= this.textIds.length - 1; i1++) {
                // Dependent

                dependentText = (EditText) findView(this.textIds[i1]);

                // Add if answerEditText

                if (dependentText.getText().toString().length() >= 1) {
                    json = JsonUtils.put(json, "C" + (i1 + 1), JsonUtils.wrap(dependentText.getText().toString(), "text"));
                }
            }

            for (int i2 = 0; i2 <= this.pareTextIds.length - 1; i2++) {
                dependentText = (EditText) findView(this.pareTextIds[i2]);

                // Add if answerEditText

                if (dependentText.getText().toString().length() >= 1) {
                    json = JsonUtils.put(json, "J" + (i2 + 1), JsonUtils.wrap(dependentText.getText().toString(), "text"));
                }
            }

            if (json.length() <= 1) {
                return null;
            }
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }

            // Type

            json = JsonUtils.put(json, "Type", "Connecting");

            return json;
        }

        /**
         * Same as buildJson but in form keys, with each row's attachments collected against that
         * row's existing files entry from existingData. The two-key minimum is checked after the
         * per-row collection, before the question text and attachments are added.
         */
        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();
            JSONObject dependentJson;
            LinearLayout fileLayout;
            EditText dependentText;

            for (int i1 = 0; i1 <= this.textIds.length - 1; i1++) {
                // Dependent

                dependentJson = JsonUtils.getObject("C" + (i1 + 1), this.existingData);
                dependentText = (EditText) findView(this.textIds[i1]);
                fileLayout = (LinearLayout) findView(this.textFileHolderIds[i1]);

                // Add if answerEditText

                if (dependentText.getText().toString().length() >= 1) {
                    json = JsonUtils.put(json, AppUtils.concatIntString("C", i1 + 1, "[text]"),
                            dependentText.getText().toString());
                }
                // Element array

                JSONObject dependentFileJson = ItemBase.getFilesEntry(dependentJson);
                json = AttachmentDialogs.collectLayoutJson(fileLayout, json,
                        AppUtils.concatIntString("C", i1 + 1, "[file_link]"),
                        AppUtils.concatIntString("C", i1 + 1, "-files[]"),
                        AppUtils.concatIntString("C", i1 + 1, "-secure-files[]"),
                        dependentFileJson, AppUtils.concatIntString("C", i1 + 1, "-file-delete[]")
                );
            }

            for (int i2 = 0; i2 <= this.pareTextIds.length - 1; i2++) {
                dependentJson = JsonUtils.getObject("J" + (i2 + 1), this.existingData);
                dependentText = (EditText) findView(this.pareTextIds[i2]);
                fileLayout = (LinearLayout) findView(this.pareFileHolderIds[i2]);

                // Add if answerEditText

                if (dependentText.getText().toString().length() >= 1) {
                    json = JsonUtils.put(json, AppUtils.concatIntString("J", i2 + 1, "[text]"),
                            dependentText.getText().toString());
                }
                // Element array

                JSONObject dependentFileJson = ItemBase.getFilesEntry(dependentJson);
                json = AttachmentDialogs.collectLayoutJson(fileLayout, json,
                        AppUtils.concatIntString("J", i2 + 1, "[file_link]"),
                        AppUtils.concatIntString("J", i2 + 1, "-files[]"),
                        AppUtils.concatIntString("J", i2 + 1, "-secure-files[]"),
                        dependentFileJson, AppUtils.concatIntString("J", i2 + 1, "-file-delete[]")
                );
            }

            if (json.length() <= 1) {
                return null;
            }

            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }
            // Element array
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");

            // Type

            json = JsonUtils.put(json, "Type", "Connecting");

            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_connecting_send;
        }

        @Override
        public final void setupViews()
        {
            for(int itemFile = 0; itemFile <= this.fileButtonIds.length - 1; itemFile++) {
                ImageButton imageButton = (ImageButton) findView(this.fileButtonIds[itemFile]);
                // The file buttons keep the holder id as an Integer and the secure buttons as a
                // String; both are parsed back with toString in the handlers.
                imageButton.setTag(this.textFileHolderIds[itemFile]);
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get Activity

                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        // Attach result listener

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = false;
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        // Show dialog

                        AttachmentDialogs.createSendFileDialog(activity, false).create().show();
                    }
                });
            }
            for(int itemSecure = 0; itemSecure <= this.secureButtonIds.length - 1; itemSecure++) {
                ImageButton imageButton = (ImageButton) findView(this.secureButtonIds[itemSecure]);
                imageButton.setTag("" + this.textFileHolderIds[itemSecure]);
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = true;
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        AttachmentDialogs.createSendFileDialog(activity, true).create().show();
                    }
                });
            }

            // Restores each item row's text and attachments from the matching "Cn" object, hiding
            // the row's holder when it has none.
            if (this.existingData != null) {
                for (int itemId = 0; itemId <= this.textFileHolderIds.length - 1; itemId++) {
                    JSONObject answerKeyJson;
                    LinearLayout answerFileLayout = (LinearLayout) findView(this.textFileHolderIds[itemId]);
                    answerKeyJson = JsonUtils.getObject("C" + (itemId + 1), this.existingData);

                    if (answerKeyJson != null) {
                        if (answerKeyJson.has("text")) {
                            EditText answerEditText = (EditText) findView(this.textIds[itemId]);
                            answerEditText.setText(ItemBase.getText(answerKeyJson));
                        }
                        JSONObject filesJson = ItemBase.getFilesEntry(answerKeyJson),
                                linksJson = ItemBase.getFileLinkEntry(answerKeyJson);
                        if (filesJson != null || linksJson != null) {
                            addAttachments(answerFileLayout, filesJson, linksJson);
                        } else {
                            answerFileLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            for(int pareItemFile = 0; pareItemFile <= this.pareFileButtonIds.length - 1; pareItemFile++) {
                ImageButton imageButton = (ImageButton) findView(this.pareFileButtonIds[pareItemFile]);
                imageButton.setTag(this.pareFileHolderIds[pareItemFile]);
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get Activity

                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        // Attach result listener

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = false;
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        // Show dialog

                        AttachmentDialogs.createSendFileDialog(activity, false).create().show();
                    }
                });
            }
            for(int pareItemSecure = 0; pareItemSecure <= this.pareSecureButtonIds.length - 1; pareItemSecure++) {
                ImageButton imageButton = (ImageButton) findView(this.pareSecureButtonIds[pareItemSecure]);
                imageButton.setTag("" + this.pareFileHolderIds[pareItemSecure]);
                if (this.readOnly) {
                    imageButton.setVisibility(View.GONE);
                } else
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BaseActivity activity = (BaseActivity) getHostActivity();

                        AttachmentResultListener listener =
                                new AttachmentResultListener();
                        listener.secure = true;
                        listener.viewId = Integer.valueOf(v.getTag().toString());

                        activity.resultListener = listener;

                        AttachmentDialogs.createSendFileDialog(activity, true).create().show();
                    }
                });
            }

            // Restores each partner row in the same way from the matching "Jn" object.
            if (this.existingData != null) {
                for (int pareItemId = 0; pareItemId <= this.pareFileHolderIds.length - 1; pareItemId++) {
                    JSONObject answerKeyJson;
                    LinearLayout answerFileLayout = (LinearLayout) findView(this.pareFileHolderIds[pareItemId]);
                    answerKeyJson = JsonUtils.getObject("J" + (pareItemId + 1), this.existingData);

                    if (answerKeyJson != null) {
                        if (answerKeyJson.has("text")) {
                            EditText answerEditText = (EditText) findView(this.pareTextIds[pareItemId]);
                            answerEditText.setText(ItemBase.getText(answerKeyJson));
                        }
                        JSONObject filesJson = ItemBase.getFilesEntry(answerKeyJson),
                                linksJson = ItemBase.getFileLinkEntry(answerKeyJson);
                        if (filesJson != null || linksJson != null) {
                            addAttachments(answerFileLayout, filesJson, linksJson);
                        } else {
                            answerFileLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            super.setupViews();
        }

    }

    // MultiAnswer
    public static class FillingTake extends QuestionFragment
    {
        public EditText answerField1;
        public EditText answerField2;
        public EditText answerField3;
        public EditText answerField4;
        public EditText answerField5;
        public EditText answerField6;

        public TextView label1;
        public TextView label2;
        public TextView label3;
        public TextView label4;
        public TextView label5;
        public TextView label6;

        @Override
        public final JSONObject buildAnswerJson()
        {
            JSONObject json = new JSONObject();

            // mode is the number of the last visible field among 2..6, or 1 when none of them is
            // visible. Field 1 is not examined. Fields 1 to 3 visible give mode 3.
            int mode = 1;
            if (this.answerField2.getVisibility() == View.VISIBLE) {
                mode = 2;
            }
            if (this.answerField3.getVisibility() == View.VISIBLE) {
                mode = 3;
            }
            if (this.answerField4.getVisibility() == View.VISIBLE) {
                mode = 4;
            }
            if (this.answerField5.getVisibility() == View.VISIBLE) {
                mode = 5;
            }
            if (this.answerField6.getVisibility() == View.VISIBLE) {
                mode = 6;
            }

            boolean correct = false;
            EditText[] optionArray = new EditText[]{
                    this.answerField1, this.answerField2, this.answerField3,
                    this.answerField4, this.answerField5, this.answerField6
            };

            // Checks visible fields in order and stops at the first unmatched field or at the
            // field numbered mode, whose result becomes the verdict. For example, with fields 1
            // and 2 visible and both matching, the answer is correct; if field 1 fails, the scan
            // stops there as incorrect.
            for (int i = 0; i <= 5; i++) {
                if (optionArray[i].getVisibility() != View.VISIBLE) {
                    // Hidden filling fields are skipped
                    continue;
                }
                // A visible field always has its "SAn" array, because populateOptions shows only
                // fields whose key exists.
                JSONArray keyJsonArray = JsonUtils.getArray("SA" + (i + 1), this.questionJson);
                String key = FormatUtils.normalize(optionArray[i].getText().toString());
                boolean matched = false;
                for (int a = 0; a <= keyJsonArray.length() - 1; a++) {
                    String keyJsonString = JsonUtils.getStringAt(keyJsonArray, a);
                    if (keyJsonString != null
                            && key.equals(FormatUtils.normalize(keyJsonString))) {
                        matched = true;
                        break;
                    }
                }
                if (mode == i + 1
                        || !matched
                        || i == 5) {
                    correct = matched;
                    break;
                }
            }

            if (correct) {
                json = JsonUtils.put(json, "correct", Boolean.TRUE);
            }
            // Every visible field is written under "Answer[AnswerN]", even when empty; hidden
            // fields are left out.
            if (this.answerField1.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer1]",
                        this.answerField1.getText().toString());
            }
            if (this.answerField2.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer2]",
                        this.answerField2.getText().toString());
            }
            if (this.answerField3.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer3]",
                        this.answerField3.getText().toString());
            }
            if (this.answerField4.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer4]",
                        this.answerField4.getText().toString());
            }
            if (this.answerField5.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer5]",
                        this.answerField5.getText().toString());
            }
            if (this.answerField6.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer6]",
                        this.answerField6.getText().toString());
            }

            // With no visible field nothing is written, so the object is empty or holds only
            // "correct", and null is returned.
            if ((json.has("correct")
                    && json.length() < 2)
                    ||
                    (!json.has("correct")
                            && json.length() < 1)) {
                return null;
            }
            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_filling_take;
        }

        @Override
        public final void setupViews()
        {
            this.answerField1 = (EditText) findView(R.id.editText1);
            this.answerField2 = (EditText) findView(R.id.editText2);
            this.answerField3 = (EditText) findView(R.id.editText3);
            this.answerField4 = (EditText) findView(R.id.editText4);
            this.answerField5 = (EditText) findView(R.id.editText5);
            this.answerField6 = (EditText) findView(R.id.editText6);
            this.label1 = (TextView) findView(R.id.textview_1);
            this.label2 = (TextView) findView(R.id.textview_2);
            this.label3 = (TextView) findView(R.id.textview_3);
            this.label4 = (TextView) findView(R.id.textview_4);
            this.label5 = (TextView) findView(R.id.textview_5);
            this.label6 = (TextView) findView(R.id.textview_6);

            super.setupViews();
        }

        @Override
        public final void disableAnswers()
        {
            this.answerField1.setEnabled(false);
            this.answerField2.setEnabled(false);
            this.answerField3.setEnabled(false);
            this.answerField4.setEnabled(false);
            this.answerField5.setEnabled(false);
            this.answerField6.setEnabled(false);
        }

        @Override
        public final void applyAnswer(JSONObject json)
        {
            // Accepts a nested {"Answer": {"Answer1": ...}}, a flat {"Answer1": ...} and the form
            // keys {"Answer[Answer1]": ...} that buildAnswerJson writes.
            json = formKeysToNames(json);
            // A nested "Answer" object replaces the outer one before the field keys are read.
            if (json.has("Answer")) {
                json = JsonUtils.getObject("Answer", json);
            }
            if (json.has("Answer1")) {
                this.answerField1.setText(JsonUtils.getString("Answer1", json));
            }
            if (json.has("Answer2")) {
                this.answerField2.setText(JsonUtils.getString("Answer2", json));
            }
            if (json.has("Answer3")) {
                this.answerField3.setText(JsonUtils.getString("Answer3", json));
            }
            if (json.has("Answer4")) {
                this.answerField4.setText(JsonUtils.getString("Answer4", json));
            }
            if (json.has("Answer5")) {
                this.answerField5.setText(JsonUtils.getString("Answer5", json));
            }
            if (json.has("Answer6")) {
                this.answerField6.setText(JsonUtils.getString("Answer6", json));
            }
        }

        @Override
        public final void populateOptions()
        {
            loadQuestionView();
            try {
                EditText[] optionArray = {
                        this.answerField1, this.answerField2, this.answerField3,
                        this.answerField4, this.answerField5, this.answerField6
                };

                TextView[] textArray = {
                        this.label1, this.label2, this.label3,
                        this.label4, this.label5, this.label6
                };
                // A present key shows the field and puts the key array's first entry in its label;
                // a missing key hides the field and clears the label.
                for (int i = 0; i <= 5; i++) {
                    if (this.questionJson.has("SA" + (i + 1))) {
                        optionArray[i].setVisibility(View.VISIBLE);
                        JSONArray responseArray =
                                this.questionJson.getJSONArray("SA" + (i + 1));
                        textArray[i].setText(responseArray.getString(0));
                    } else {
                        optionArray[i].setVisibility(View.GONE);
                        textArray[i].setText("");
                    }
                }
            } catch (Exception e) {
                // Malformed answers leave the remaining fields unchanged
            }
        }

        /**
         * Only fields whose key exists are marked, and their labels are made visible. Unlike
         * buildAnswerJson, both the entry and each accepted string are trimmed before normalizing;
         * for example, "Paris " matches "Paris".
         */
        @Override
        public final void showResults()
        {
            EditText[] optionArray = {
                    this.answerField1, this.answerField2, this.answerField3,
                    this.answerField4, this.answerField5, this.answerField6
            };
            TextView[] textArray = {
                    this.label1, this.label2, this.label3,
                    this.label4, this.label5, this.label6
            };
            for (int i = 0; i <= 5; i++) {
                if (this.questionJson.has("SA" + (i + 1))) {
                    textArray[i].setVisibility(View.VISIBLE);
                    JSONArray rightArray =
                            JsonUtils.getArray("SA" + (i + 1), this.questionJson);

                    String answer = FormatUtils.normalize(optionArray[i].getText().toString().trim());

                    boolean isCorrect = false;
                    if (rightArray != null) {
                        for (int n = 0; n <= rightArray.length() - 1; n++) {
                            String questionAnswer = JsonUtils.getStringAt(rightArray, n);
                            if (questionAnswer == null) {
                                continue;
                            }
                            questionAnswer = FormatUtils.normalize(questionAnswer.trim());
                            if (answer.equals(questionAnswer)) {
                                isCorrect = true;
                                break;
                            }
                        }
                    }
                    if (isCorrect) {
                        optionArray[i].setBackgroundResource(
                                R.drawable.shape_square_border_green_background_transparent);
                    } else {
                        optionArray[i].setBackgroundResource(
                                R.drawable.shape_square_border_red_background_transparent);
                    }
                }
            }
        }

    }

    /**
     * Authoring form for a Filling question: six rows, each with a text field, a spinner of
     * accepted answers and add, edit and remove buttons. A row's add button is enabled only once
     * the row before it has at least one answer.
     */
    public static class FillingSend extends QuestionSendFragment
    {
        public final int[] addButtonIds = {
                R.id.BtnSendQFillingAddAnswer1, R.id.BtnSendQFillingAddAnswer2,
                R.id.BtnSendQFillingAddAnswer3, R.id.BtnSendQFillingAddAnswer4,
                R.id.BtnSendQFillingAddAnswer5, R.id.BtnSendQFillingAddAnswer6
        };
        public final int[] answerFieldIds = {
                R.id.EdtxtSendQFillingAnswer1, R.id.EdtxtSendQFillingAnswer2,
                R.id.EdtxtSendQFillingAnswer3, R.id.EdtxtSendQFillingAnswer4,
                R.id.EdtxtSendQFillingAnswer5, R.id.EdtxtSendQFillingAnswer6
        };
        public final int[] removeButtonIds = {
                R.id.BtnSendQFillingRemoveAnswer1, R.id.BtnSendQFillingRemoveAnswer2,
                R.id.BtnSendQFillingRemoveAnswer3, R.id.BtnSendQFillingRemoveAnswer4,
                R.id.BtnSendQFillingRemoveAnswer5, R.id.BtnSendQFillingRemoveAnswer6
        };
        public final int[] editButtonIds = {
                R.id.BtnSendQFillingEditAnswer1, R.id.BtnSendQFillingEditAnswer2,
                R.id.BtnSendQFillingEditAnswer3, R.id.BtnSendQFillingEditAnswer4,
                R.id.BtnSendQFillingEditAnswer5, R.id.BtnSendQFillingEditAnswer6
        };
        public final int[] spinnerIds = {
                R.id.SpnrSendQFillingAnswer1, R.id.SpnrSendQFillingAnswer2,
                R.id.SpnrSendQFillingAnswer3, R.id.SpnrSendQFillingAnswer4,
                R.id.SpnrSendQFillingAnswer5, R.id.SpnrSendQFillingAnswer6
        };

        /**
         * Position of the spinner item being edited, -1 when adding a new one
         */
        public int selectedIndex = -1;

        /**
         * Each non-empty spinner becomes an "SAn" array of its items. For example, row 1 holding
         * "a" and "b" with the other rows empty gives {"SA1": ["a", "b"], "Type": "Filling"}. Null
         * is returned when every spinner is empty.
         */
        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                if (spinner.getCount() != 0) {
                    JSONArray items = new JSONArray();
                    for (int ii = 0; ii <= spinner.getCount() - 1; ii++) {
                        items.put(spinner.getItemAtPosition(ii).toString());
                    }
                    json = JsonUtils.put(json, "SA" + (i + 1), items);
                }
            }
            if (json.length() == 0) {
                return null;
            }

            json = JsonUtils.put(json, "Type", "Filling");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text",
                        this.questionText.getText().toString());
            }
            return json;
        }

        /**
         * Each spinner becomes an "SAn[]" object mapping each item to itself, so duplicates
         * collapse; for example, "a", "a", "b" gives {"a": "a", "b": "b"}.
         */
        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                if (spinner.getCount() != 0) {
                    JSONObject items = new JSONObject();
                    for (int ii = 0; ii <= spinner.getCount() - 1; ii++) {
                        String response = spinner.getItemAtPosition(ii).toString();
                        items = JsonUtils.put(items, response, response);
                    }
                    json = JsonUtils.put(json, "SA" + (i + 1) + "[]", items);
                }
            }
            if (json.length() == 0) {
                return null;
            }

            // Element

            json = JsonUtils.put(json, "Type", "Filling");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text",
                        this.questionText.getText().toString());
            }
            // Element array
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");

            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_filling_send;
        }

        @Override
        public final void setupViews()
        {
            // Initial state: edit and remove are disabled in every row, add is enabled only in row
            // 0, and each spinner gets a new empty adapter. The buttons carry their row index as a
            // String tag.
            for (int i = 0; i <= this.addButtonIds.length - 1; i++) {
                Button addButton = (Button) findView(this.addButtonIds[i]);
                Button editButton = (Button) findView(this.editButtonIds[i]);
                Button removeButton = (Button) findView(this.removeButtonIds[i]);
                editButton.setEnabled(false);
                removeButton.setEnabled(false);
                if (i != 0) {
                    addButton.setEnabled(false);
                }

                addButton.setTag("" + i);
                editButton.setTag("" + i);
                removeButton.setTag("" + i);

                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                spinner.setAdapter(adapter);

                // Adding copies the row's items into a new adapter. In edit mode the item at
                // selectedIndex is replaced; otherwise the text is appended. Selection moves to
                // the changed item and the field is cleared. For example, items "a" and "b", edit
                // on "b", text changed to "c", then add gives "a" and "c".
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        EditText editText = (EditText) findView(answerFieldIds[index]);
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);

                        if (editText.getText().toString().length() >= 1) {
                            ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                            Adapter existingAdapter = spinner.getAdapter();
                            if (existingAdapter != null) {
                                for (int a = 0; a <= existingAdapter.getCount() - 1; a++) {
                                    // The edited item is replaced by the field's text
                                    Object item =
                                            (selectedIndex >= 0) && (a == selectedIndex) ?
                                                    editText.getText() : existingAdapter.getItem(a);
                                    adapter.add(item.toString());
                                }
                            }
                            // Last adding
                            if (selectedIndex < 0) {
                                adapter.add(editText.getText().toString());
                            }
                            spinner.setAdapter(adapter);
                            if (selectedIndex >= 0) {
                                spinner.setSelection(selectedIndex);
                                selectedIndex = -1;
                            } else {
                                spinner.setSelection(spinner.getCount() - 1);
                            }
                            editText.setText("");
                        }

                        // An empty spinner disables this row's edit and remove buttons and every
                        // later row's buttons; otherwise it enables edit and remove here and the
                        // next row's add button.
                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
                // Copies the selected item into the field and remembers its position, so the next
                // add replaces it. With nothing selected, the edit button disables itself.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        EditText editText = (EditText) findView(answerFieldIds[index]);
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);
                        Object answer = spinner.getSelectedItem();
                        if (answer != null) {
                            editText.setText(answer.toString());
                            selectedIndex = spinner.getSelectedItemPosition();
                        } else {
                            v.setEnabled(false);
                            return;
                        }

                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
                // Rebuilds the adapter without the selected position. When the last item goes, the
                // button block below disables this row's edit and remove and all later rows.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);
                        Object answer = spinner.getSelectedItem();
                        if (answer != null) {
                            ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                            Adapter existingAdapter = spinner.getAdapter();
                            if (existingAdapter != null) {
                                for (int a = 0; a <= existingAdapter.getCount() - 1; a++) {
                                    if (a != spinner.getSelectedItemPosition()) {
                                        adapter.add(existingAdapter.getItem(a).toString());
                                    }
                                }
                            }
                            spinner.setAdapter(adapter);
                        } else {
                            v.setEnabled(false);
                            return;
                        }

                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
            }

            // Rows are restored in order from "SA1" and the loop stops at the first missing key;
            // for example, with SA1 and SA3 present, only row 1 is filled.
            if (this.existingData != null) {
                for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                    JSONArray answer =
                            JsonUtils.getArray("SA" + (i + 1), this.existingData);
                    if (answer != null) {
                        Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                        ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                        for (int a = 0; a <= answer.length() - 1; a++) {
                            String item = JsonUtils.getStringAt(answer, a);
                            if (item == null) {
                                continue;
                            }
                            adapter.add(item);
                        }
                        // A key array holding no strings leaves that row's spinner and buttons as
                        // they were, and the loop goes on.
                        if (adapter.getCount() != 0) {
                            spinner.setAdapter(adapter);

                            Button addButton = (Button) findView(this.addButtonIds[i]);
                            Button editButton = (Button) findView(this.editButtonIds[i]);
                            Button removeButton = (Button) findView(this.removeButtonIds[i]);
                            addButton.setEnabled(true);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            if (i + 1 <= this.spinnerIds.length - 1) {
                                // Next
                                Button nextAddButton = (Button) findView(this.addButtonIds[i + 1]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    } else {
                        break;
                    }
                }
            }

            super.setupViews();
        }

    }

    public static class LongAnswerTake extends QuestionFragment
    {
        /**
         * Free-text answer, marked by comparing the whole entry with "LongAnswer" after
         * FormatUtils.normalize on both sides.
         */
        public EditText answerField;

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_long_answer_take;
        }

        @Override
        public final void setupViews()
        {

            this.answerField = (EditText) findView(R.id.EdTxtAnswer);

            super.setupViews();
        }

        @Override
        public final void disableAnswers()
        {
            this.answerField.setEnabled(false);
        }

        @Override
        public final void applyAnswer(JSONObject json)
        {
            // The field is filled from "LongAnswer" in questionJson, and the answer object passed in
            // is not read. A missing key leaves the field unchanged.
            String answer = JsonUtils.getString("LongAnswer", this.questionJson);
            if (answer == null) {
                return;
            }
            this.answerField.setText(answer);
        }

        @Override
        public final void populateOptions()
        {
            loadQuestionView();
        }

        @Override
        public final void showResults()
        {
            // No marking happens when "LongAnswer" is missing.
            String answer = JsonUtils.getString("LongAnswer", this.questionJson);
            if (answer == null) {
                return;
            }
            answer = FormatUtils.normalize(answer);

            String newAnswer = this.answerField.getText().toString();
            if (FormatUtils.normalize(newAnswer).equals(answer)) {
                this.answerField.setBackgroundResource(R.drawable.shape_square_border_green_background_transparent);
            } else {
                this.answerField.setBackgroundResource(R.drawable.shape_square_border_red_background_transparent);
            }
        }

        /**
         * An empty field is sent as "No Answer", so the result is never null. No "correct" key is
         * written.
         */
        @Override
        public final JSONObject buildAnswerJson()
        {
            JSONObject json = new JSONObject();
            String answer = this.answerField.getText().toString();
            if(answer.length() <= 0) {
                answer = "No Answer";
            }
            return JsonUtils.put(json, "Answer", answer);
        }

    }

    /**
     * Authoring form for a Long-Answer question: the model answer and the question text.
     */
    public static class LongAnswerSend extends QuestionSendFragment
    {
        public EditText answerField;

        /**
         * The model answer is stored under "LongAnswer", the key LongAnswerTake reads, and an
         * empty field is stored as "No Answer".
         */
        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();
            String answer = this.answerField.getText().toString();
            if(answer == null || answer.length() == 0) {
                answer = "No Answer";
            }
            json = JsonUtils.put(json, "LongAnswer", answer);
            json = JsonUtils.put(json, "Type", "Long-Answer");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }
            return json;
        }

        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();
            String answer = this.answerField.getText().toString();
            if(answer == null || answer.length() == 0) {
                answer = "No Answer";
            }
            json = JsonUtils.put(json, "LongAnswer", answer);
            json = JsonUtils.put(json, "Type", "Long-Answer");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text", this.questionText.getText().toString());
            }
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");
            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_long_answer_send;
        }

        @Override
        public final void setupViews()
        {

            this.answerField = (EditText) findView(R.id.EdtxtSendQAnswer);

            super.setupViews();
        }

    }

    // MultiAnswer
    public static class ShortAnswerTake extends QuestionFragment
    {
        public EditText answerField1;
        public EditText answerField2;
        public EditText answerField3;

        public TextView label1;
        public TextView label2;
        public TextView label3;

        @Override
        public final JSONObject buildAnswerJson()
        {
            // Data
            JSONObject json = new JSONObject();

            // Utils
            int mode = 1;
            // mode is the last visible of fields 2 and 3, otherwise 1. The scan below stops at
            // the first visible field that is unmatched or whose number equals mode.
            if (this.answerField2.getVisibility() == View.VISIBLE) {
                mode = 2;
            }
            if (this.answerField3.getVisibility() == View.VISIBLE) {
                mode = 3;
            }
            boolean correct = false;
            EditText[] optionArray = new EditText[]{
                    this.answerField1, this.answerField2, this.answerField3
            };
            // Example: only field 1 visible gives mode 1; field 1 is compared and its match
            // decides the result.
            for (int i = 0; i <= 2; i++) {
                if (optionArray[i].getVisibility() != View.VISIBLE) {
                    // Hidden answer fields are skipped
                    continue;
                }
                JSONArray keyJsonArray = JsonUtils.getArray("SA" + (i + 1), this.questionJson);
                String key = FormatUtils.normalize(optionArray[i].getText().toString());
                boolean matched = false;
                for (int ii = 0; ii <= keyJsonArray.length() - 1; ii++) {
                    String keyJsonString = JsonUtils.getStringAt(keyJsonArray, ii);
                    if (keyJsonString != null
                            && key.equals(FormatUtils.normalize(keyJsonString))) {
                        matched = true;
                        break;
                    }
                }
                if (mode == i + 1
                        || !matched
                        || i == 5) {
                    correct = matched;
                    break;
                }
            }
            if (correct) {
                json = JsonUtils.put(json, "correct", Boolean.TRUE);
            }
            // Only visible fields are written, under the form keys that formKeysToNames turns back
            // into field names.
            if (this.answerField1.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer1]",
                        this.answerField1.getText().toString());
            }
            if (this.answerField2.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer2]",
                        this.answerField2.getText().toString());
            }
            if (this.answerField3.getVisibility() == View.VISIBLE) {
                json = JsonUtils.put(json, "Answer[Answer3]",
                        this.answerField3.getText().toString());
            }
            // Answer validated
            if ((json.has("correct")
                    && json.length() < 2)
                    ||
                (!json.has("correct")
                    && json.length() < 1)) {
                return null;
            }
            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_short_answer_take;
        }

        @Override
        public final void setupViews()
        {
            this.answerField1 = (EditText) findView(R.id.editText1);
            this.answerField2 = (EditText) findView(R.id.editText2);
            this.answerField3 = (EditText) findView(R.id.editText3);

            this.label1 = (TextView) findView(R.id.textview_1);
            this.label2 = (TextView) findView(R.id.textview_2);
            this.label3 = (TextView) findView(R.id.textview_3);

            super.setupViews();
        }

        @Override
        public final void disableAnswers()
        {
            this.answerField1.setEnabled(false);
            this.answerField2.setEnabled(false);
            this.answerField3.setEnabled(false);
        }

        @Override
        public final void applyAnswer(JSONObject json)
        {
            json = formKeysToNames(json);
            if (json.has("Answer")) {
                json = JsonUtils.getObject("Answer", json);
            }
            if (json.has("Answer1")) {
                this.answerField1.setText(JsonUtils.getString("Answer1", json));
            }
            if (json.has("Answer2")) {
                this.answerField2.setText(JsonUtils.getString("Answer2", json));
            }
            if (json.has("Answer3")) {
                this.answerField3.setText(JsonUtils.getString("Answer3", json));
            }
        }

        @Override
        public final void populateOptions()
        {
            loadQuestionView();

            try {
                EditText[] optionArray = {
                        this.answerField1, this.answerField2, this.answerField3
                };

                TextView[] textArray = {
                        this.label1, this.label2, this.label3
                };

                // A present key shows the field and puts the key array's first entry in its label;
                // a missing key hides the field and clears the label.
                for (int i = 0; i <= 2; i++) {
                    if (this.questionJson.has("SA" + (i + 1))) {
                        optionArray[i].setVisibility(View.VISIBLE);

                        JSONArray responseArray =
                                this.questionJson.getJSONArray("SA" + (i + 1));
                        textArray[i].setText(responseArray.getString(0));
                    } else {
                        optionArray[i].setVisibility(View.GONE);
                        textArray[i].setText("");
                    }
                }
            } catch (Exception e) {
                // Malformed answers leave the remaining fields unchanged
            }
        }

        @Override
        public final void showResults()
        {
            EditText[] optionArray = {
                    this.answerField1, this.answerField2, this.answerField3
            };
            TextView[] textArray = {
                    this.label1, this.label2, this.label3
            };
            // Only fields whose key exists are marked. The entry is trimmed once, and each
            // accepted string is trimmed and then normalized before comparing.
            for (int i = 0; i <= 2; i++) {

                if (this.questionJson.has("SA" + (i + 1))) {
                    textArray[i].setVisibility(View.VISIBLE);

                    JSONArray rightArray =
                            JsonUtils.getArray("SA" + (i + 1), this.questionJson);
                    String answer = optionArray[i].getText().toString().trim();

                    boolean isCorrect = false;
                    if (rightArray != null) {
                        for (int n = 0; n <= rightArray.length() - 1; n++) {
                            String questionAnswer = JsonUtils.getStringAt(rightArray, n);
                            if (questionAnswer == null) {
                                continue;
                            }
                            questionAnswer = questionAnswer.trim();
                            questionAnswer = FormatUtils.normalize(questionAnswer);
                            answer = FormatUtils.normalize(answer);
                            if (answer.equals(questionAnswer)) {
                                isCorrect = true;
                                break;
                            }
                        }
                    }
                    if (isCorrect) {
                        optionArray[i].setBackgroundResource(
                                R.drawable.shape_square_border_green_background_transparent);
                    } else {
                        optionArray[i].setBackgroundResource(
                                R.drawable.shape_square_border_red_background_transparent);
                    }
                }
            }
        }

    }

    /**
     * Authoring form for a Short-Answer question: three rows that follow FillingSend's add, edit
     * and remove rules, written with "Type" "Short-Answer".
     */
    public static class ShortAnswerSend extends QuestionSendFragment
    {
        public final int[] addButtonIds = {
                R.id.BtnSendQShortAddAnswer1, R.id.BtnSendQShortAddAnswer2,
                R.id.BtnSendQShortAddAnswer3
        };
        public final int[] answerFieldIds = {
                R.id.EdtxtSendQShortAnswer1, R.id.EdtxtSendQShortAnswer2,
                R.id.EdtxtSendQShortAnswer3
        };
        public final int[] removeButtonIds = {
                R.id.BtnSendQShortRemoveAnswer1, R.id.BtnSendQShortRemoveAnswer2,
                R.id.BtnSendQShortRemoveAnswer3
        };
        public final int[] editButtonIds = {
                R.id.BtnSendQShortEditAnswer1, R.id.BtnSendQShortEditAnswer2,
                R.id.BtnSendQShortEditAnswer3
        };
        public final int[] spinnerIds = {
                R.id.SpnrSendQShortAnswer1, R.id.SpnrSendQShortAnswer2,
                R.id.SpnrSendQShortAnswer3
        };

        /**
         * Position of the spinner item being edited, -1 when adding a new one
         */
        public int selectedIndex = -1;

        /**
         * Example: rows 1 and 2 holding "x" and "y" give {"SA1": ["x"], "SA2": ["y"], "Type":
         * "Short-Answer"}; all rows empty gives null.
         */
        @Override
        public final JSONObject buildJson()
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                if (spinner.getCount() != 0) {
                    JSONArray items = new JSONArray();
                    for (int ii = 0; ii <= spinner.getCount() - 1; ii++) {
                        items.put(spinner.getItemAtPosition(ii).toString());
                    }
                    json = JsonUtils.put(json, "SA" + (i + 1), items);
                }
            }
            if (json.length() == 0) {
                return null;
            }

            json = JsonUtils.put(json, "Type", "Short-Answer");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text",
                        this.questionText.getText().toString());
            }

            return json;
        }

        /**
         * Each spinner becomes an "SAn[]" object mapping each item to itself, so repeated entries
         * collapse into one key.
         */
        @Override
        public final JSONObject buildJsonWithFiles()
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                if (spinner.getCount() != 0) {
                    JSONObject items = new JSONObject();
                    for (int ii = 0; ii <= spinner.getCount() - 1; ii++) {
                        String response = spinner.getItemAtPosition(ii).toString();
                        items = JsonUtils.put(items, response, response);
                    }
                    json = JsonUtils.put(json, "SA" + (i + 1) + "[]", items);
                }
            }
            if (json.length() == 0) {
                return null;
            }

            // Element

            json = JsonUtils.put(json, "Type", "Short-Answer");
            if (this.questionText.getText().toString().length() > 0) {
                json = JsonUtils.put(json, "text",
                        this.questionText.getText().toString());
            }
            // Element array
            JSONObject fileJson = ItemBase.getFilesEntry(this.existingData);
            json = AttachmentDialogs.collectLayoutJson(this.fileHolder, json,
                    "question-file-link", "question-files[]", "question-secure-files[]",
                    fileJson, "question-file-delete[]");

            return json;
        }

        @Override
        public final int getLayoutResId()
        {
            return R.layout.fallon_messenger_fragment_qt_short_answer_send;
        }

        @Override
        public final void setupViews()
        {
            for (int i = 0; i <= this.addButtonIds.length - 1; i++) {
                Button addButton = (Button) findView(this.addButtonIds[i]);
                Button editButton = (Button) findView(this.editButtonIds[i]);
                Button removeButton = (Button) findView(this.removeButtonIds[i]);
                editButton.setEnabled(false);
                removeButton.setEnabled(false);
                if (i != 0) {
                    addButton.setEnabled(false);
                }

                addButton.setTag("" + i);
                editButton.setTag("" + i);
                removeButton.setTag("" + i);

                Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                spinner.setAdapter(adapter);

                // Adds or replaces an item as in FillingSend, then updates the buttons of this row
                // and the next.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        EditText editText = (EditText) findView(answerFieldIds[index]);
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);

                        if (editText.getText().toString().length() >= 1) {
                            ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                            Adapter existingAdapter = spinner.getAdapter();
                            if (existingAdapter != null) {
                                for (int a = 0; a <= existingAdapter.getCount() - 1; a++) {
                                    // The edited item is replaced by the field's text
                                    Object item =
                                            (selectedIndex >= 0) && (a == selectedIndex) ?
                                                    editText.getText() : existingAdapter.getItem(a);
                                    adapter.add(item.toString());
                                }
                            }
                            // Last adding
                            if (selectedIndex < 0) {
                                adapter.add(editText.getText().toString());
                            }
                            spinner.setAdapter(adapter);
                            if (selectedIndex >= 0) {
                                spinner.setSelection(selectedIndex);
                                selectedIndex = -1;
                            } else {
                                spinner.setSelection(spinner.getCount() - 1);
                            }
                            editText.setText("");
                        }

                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        EditText editText = (EditText) findView(answerFieldIds[index]);
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);
                        Object answer = spinner.getSelectedItem();
                        if (answer != null) {
                            editText.setText(answer.toString());
                            selectedIndex = spinner.getSelectedItemPosition();
                        } else {
                            v.setEnabled(false);
                            return;
                        }

                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = Integer.valueOf((String) v.getTag());
                        Spinner spinner = (Spinner) findView(spinnerIds[index]);
                        Object answer = spinner.getSelectedItem();
                        if (answer != null) {
                            ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                            Adapter existingAdapter = spinner.getAdapter();
                            if (existingAdapter != null) {
                                for (int a = 0; a <= existingAdapter.getCount() - 1; a++) {
                                    if (a != spinner.getSelectedItemPosition()) {
                                        adapter.add(existingAdapter.getItem(a).toString());
                                    }
                                }
                            }
                            spinner.setAdapter(adapter);
                        } else {
                            v.setEnabled(false);
                            return;
                        }

                        if (spinner.getCount() < 1) {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(false);
                            removeButton.setEnabled(false);
                            for (int ii = index + 1; ii <= addButtonIds.length - 1; ii++) {
                                Button nextAddButton = (Button) findView(addButtonIds[ii]);
                                Button nextEditButton = (Button) findView(editButtonIds[ii]);
                                Button nextRemoveButton = (Button) findView(removeButtonIds[ii]);
                                nextAddButton.setEnabled(false);
                                nextEditButton.setEnabled(false);
                                nextRemoveButton.setEnabled(false);
                            }
                        } else {
                            Button editButton = (Button) findView(editButtonIds[index]);
                            Button removeButton = (Button) findView(removeButtonIds[index]);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            int next = index + 1;
                            if (next <= addButtonIds.length - 1) {
                                Button nextAddButton = (Button) findView(addButtonIds[next]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    }
                });
            }

            // Rows are restored from "SA1" onward and stop at the first missing key.
            if (this.existingData != null) {
                for (int i = 0; i <= this.spinnerIds.length - 1; i++) {
                    JSONArray answer =
                            JsonUtils.getArray("SA" + (i + 1), this.existingData);
                    if (answer != null) {
                        Spinner spinner = (Spinner) findView(this.spinnerIds[i]);
                        ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getHostActivity());
                        for (int a = 0; a <= answer.length() - 1; a++) {
                            String item = JsonUtils.getStringAt(answer, a);
                            if (item == null) {
                                continue;
                            }
                            adapter.add(item);
                        }
                        if (adapter.getCount() != 0) {
                            spinner.setAdapter(adapter);

                            Button addButton = (Button) findView(this.addButtonIds[i]);
                            Button editButton = (Button) findView(this.editButtonIds[i]);
                            Button removeButton = (Button) findView(this.removeButtonIds[i]);
                            addButton.setEnabled(true);
                            editButton.setEnabled(true);
                            removeButton.setEnabled(true);
                            if (i + 1 <= this.spinnerIds.length - 1) {
                                // Next
                                Button nextAddButton = (Button) findView(this.addButtonIds[i + 1]);
                                nextAddButton.setEnabled(true);
                            }
                        }
                    } else {
                        break;
                    }
                }
            }

            super.setupViews();
        }

    }

}

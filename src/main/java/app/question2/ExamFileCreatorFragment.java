/*
 * Builds and edits an exam held as one JSON object in the static currentExam, whose keys are
 * question codes and whose values are question objects, in display order. setupViews wires the
 * buttons and the type spinner. onResume either offers create, open or exit, reloads the file at
 * currentExamPath, or redraws the list. A new question goes through TypeSelectClickListener and
 * TypeDialogClickListener, which show the editor holder and set the spinner position, and
 * showQuestionEditor puts the matching editor fragment into questionViewer. The save-question
 * button then stores the editor's JSON in currentExam or posts it to the server, and
 * refreshQuestionList redraws the rows, which also carry the move-question logic.
 */
package app.question2;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.attach.AttachmentDialogs;
import app.http.RequestTask;
import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.PickResultActivity;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.PermissionHelper;
import app.http.ProgressDialogBuilder;
import app.question.QuestionTypes;
import app.question.QuestionTypes.ConnectingSend;
import app.question.QuestionTypes.CorrectWrongSend;
import app.question.QuestionTypes.FillingSend;
import app.question.QuestionTypes.LongAnswerSend;
import app.question.QuestionTypes.MultipleChoiceSend;
import app.question.QuestionTypes.QuestionSendFragment;
import app.question.QuestionTypes.ShortAnswerSend;

import app.crypto.CipherUtils;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

import org.json.JSONObject;

/**
 * The exam, its path and the two mode flags are static, so they are shared with the dialog
 * listeners and outlast any one instance of this fragment.
 */
public class ExamFileCreatorFragment extends BaseFragment {

    public TextView counterText;
    public Button newQuestionButton;
    public Button saveFileButton;
    public LinearLayout questionsList;
    public Button saveQuestionButton;
    public RelativeLayout questionSenderHolder;
    public Spinner questionTypeSpinner;
    public FrameLayout questionViewer;
    /**
     * Tag under which the current editor fragment is added; the save-question handler and
     * showQuestionEditor both look the editor up with findFragmentByTag and this tag.
     */
    public final String questionViewerTag;
    /**
     * Picks the save path: when set, the editor's JSON is stored straight into currentExam; when
     * clear, it is posted to the server check. It is also passed to every editor as readOnly.
     */
    public static boolean isQuestionEditing;
    /**
     * When set, the save-file button is labelled as finish and only closes the activity instead of
     * writing a file.
     */
    public static boolean finishOnSave;

    /**
     * Key of a row waiting to be moved. While it is non-null, the next row tap is taken as the
     * drop position instead of opening the action dialog.
     */
    public String selectedQuestionTag = null;
    /**
     * Key in currentExam of the question being edited; it is null for a new question, and
     * TypeDialogClickListener clears it before showing the editor.
     */
    public String editingQuestionId;

    /**
     * The key order is the question order: rows are drawn from it and the move logic rebuilds the
     * object in a new key order.
     */
    public static JSONObject currentExam = new JSONObject();
    /**
     * Set by loadExam to the last path whose name it accepted; while the exam is empty, onResume
     * reloads from it instead of asking what to do.
     */
    public static String currentExamPath;

    public ExamFileCreatorFragment() {
        questionViewerTag = "ExamFileCreator-Question-Viewer-Tag";
    }

    /**
     * The path is cleared so that, if this exam is empty, onResume() shows the create/open dialog instead
     * of reloading an earlier file.
     */
    public static void setCurrentExam(JSONObject exam) {
        currentExam = exam;
        currentExamPath = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_fragment_exam_file_creator;
    }

    @Override
    public final void setupViews() {
        ((BaseFragmentActivity) getActivity()).resultListener = new PickResultActivity.ResultListener() {
            @Override
            public final void onResult(int requestCode, JSONObject names) {
                String filepath = JsonUtils.getKeys(names)[0].toString();
                currentExam = loadExam(filepath);
                if (currentExam == null)
                    BaseApplication.toastRes(R.string.str_exam_file_corrupted);
                else
                    refreshQuestionList(null);
            }
        };

        counterText = (TextView) findView(R.id.TxtEFCCounter);
        newQuestionButton = (Button) findView(R.id.btnEFCNewQuestion);
        saveFileButton = (Button) findView(R.id.BtnEFCSaveFile);
        questionsList = (LinearLayout) findView(R.id.LinVEFCQuestionsList);
        saveQuestionButton = (Button) findView(R.id.BtnEFCSaveQuestion);
        questionSenderHolder = (RelativeLayout) findView(R.id.RelEFCQuestionSenderHolder);
        questionTypeSpinner = (Spinner) findView(R.id.SpnEFCQuestionTypes);
        // Posted so it runs after setupViews returns. It copies the items of the spinner's current
        // adapter, in order, into one made by createDefaultAdapter, so the positions stay the same
        // and the item listener's position-to-type mapping still holds.
        questionTypeSpinner.post(new Runnable() {
            @Override
            public void run() {
                Adapter showingAdapter = questionTypeSpinner.getAdapter();
                ArrayAdapter<String> adapter = AttachmentDialogs.createDefaultAdapter(getActivity());
                int length = showingAdapter.getCount();
                for (int i = 0; i <= length - 1; i++) {
                    adapter.add(showingAdapter.getItem(i).toString());
                }
                questionTypeSpinner.setAdapter(adapter);
            }
        });
        questionViewer = (FrameLayout) findView(R.id.FrmEFCQuestionViewer);

        // Both stay disabled until refreshQuestionList has drawn an exam: it enables
        // newQuestionButton on every call, and saveFileButton once at least one row exists.
        newQuestionButton.setEnabled(false);
        newQuestionButton.setOnClickListener(new TypeSelectClickListener(this));

        saveFileButton.setEnabled(false);
        if (finishOnSave)
            saveFileButton.setText(R.string.str_finish_edit);

        saveFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null exam or one with no keys is refused before any permission check or
                // dialog.
                if (currentExam == null) {
                    BaseApplication.showToastMessage("No Question Founded");
                } else {
                    if (currentExam.length() == 0) {
                        BaseApplication.showToastMessage("No Question Founded");
                    } else {
                        if (finishOnSave) {
                            getActivity().finish();
                        } else {
                            boolean permisionGet = false;
                            // From API 29 no storage permission is checked. Below it, a missing
                            // permission is requested, and the runnable replays this click once
                            // the helper runs it, so the save dialog opens without a second tap.
                            if (SystemUtils.isSdkAtLeast(29))
                                permisionGet = true;
                            else {
                                if (!PermissionHelper.hasStoragePermission(getActivity()))
                                    permisionGet = false;
                                else
                                    permisionGet = true;
                            }

                            if (permisionGet) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setIcon(android.R.drawable.ic_menu_save);
                                builder.setTitle(R.string.str_save_file);
                                final EditText field = new EditText(getActivity());
                                field.setInputType(InputType.TYPE_CLASS_TEXT);
                                // The default name is exf followed by the current time in seconds.
                                // SaveFileDialogListener cleans and completes the name when the
                                // dialog is accepted.
                                field.setText("exf" + SystemUtils.currentTimeSeconds() + ".fallon_eqc");
                                builder.setView(field);
                                builder.setPositiveButton(R.string.str_accept, new SaveFileDialogListener(field));
                                builder.create().show();
                            } else {
                                PermissionHelper.requestStoragePermission(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        saveFileButton.performClick();
                                    }
                                }).request();
                            }
                        }
                    }
                }
            }
        });

        saveQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;

                // Local path: the editor's JSON is checked, given a code and put into currentExam
                // under that code; no request is made.
                if (isQuestionEditing) {
                    QuestionSendFragment frg_ = (QuestionSendFragment) getChildFragmentManager()
                            .findFragmentByTag(questionViewerTag);
                    if (frg_ == null) {
                        text = "Question Sending Fragment Not Founded";
                    } else {
                        JSONObject params = frg_.buildJson();
                        if (params == null)
                            text = "Question Requirements Not Filled";
                        else {
                            String code = SystemUtils.currentTimeSeconds() + "";
                            // A tag on the holder marks an existing entry. Its stored code is
                            // reused, so the put below replaces that entry under the same key
                            // instead of adding one. Without a tag, or when the old entry or its
                            // code is missing, the current time in seconds becomes the key.
                            if (questionSenderHolder.getTag() != null) {
                                JSONObject old = JsonUtils.getObject(questionSenderHolder.getTag()
                                        .toString(), currentExam);
                                if (old == null)
                                    code = SystemUtils.currentTimeSeconds() + "";
                                else {
                                    if (old.has("code"))
                                        code = JsonUtils.getString("code", old);
                                    else
                                        code = SystemUtils.currentTimeSeconds() + "";
                                }
                            }

                            // The code goes both inside the question and as its key, so a later
                            // edit can read it back from the stored object.
                            params = JsonUtils.put(params, "code", code);
                            currentExam = JsonUtils.put(currentExam, code, params);
                            refreshQuestionList(null);
                            SystemUtils.mainHandler.postDelayed(new HideTagRunnable(ExamFileCreatorFragment.this),
                                    100);
                            // Returning skips the toast at the end, which is reached only with a
                            // failure message.
                            return;
                        }
                    }

                } else {
                    // Server path: the editor's JSON, including its files, is checked and sent;
                    // the reply is handled by AppController, not here.
                    QuestionSendFragment frg_ = (QuestionSendFragment) getChildFragmentManager()
                            .findFragmentByTag(questionViewerTag);
                    if (frg_ == null) {
                        text = "Question Sending Fragment Not Founded";
                    } else {
                        // Value stored under editingQuestionId; it is sent as efc_prev only when
                        // the holder carries a tag.
                        String prevId = JsonUtils.getString(editingQuestionId, currentExam);
                        JSONObject files = frg_.buildJsonWithFiles();
                        if (files == null)
                            text = "Question Requirements Not Filled";
                        else {
                            // splitFileKeys yields two objects: the first becomes the request
                            // body, the second the query params.
                            JSONObject[] splitted = ItemBase.splitFileKeys(files);
                            files = splitted[0];
                            JSONObject uploadFiles = splitted[1];

                            String code = SystemUtils.currentTimeSeconds() + "";
                            // When the holder carries a tag, that tag is sent as efc_code together
                            // with efc_prev; otherwise a new time-based code is sent.
                            if (questionSenderHolder.getTag() != null) {
                                code = questionSenderHolder.getTag().toString();
                                files = JsonUtils.put(files, "efc_prev", prevId.toString());
                            }
                            files = JsonUtils.put(files, "efc_code", code);

                            // The loading dialog is handed to the request through its
                            // progressDialog field.
                            final ProgressDialogBuilder builder = AttachmentDialogs
                                    .createLoadingDialogWithMessage(R.string.str_please_wait, getActivity());

                            AppController callback = new AppController(
                                    ExamFileCreatorFragment.this, getActivity());
                            RequestTask request = Downloader.createPostTask(callback);

                            request.setBodyParams(files);
                            request.setQueryParams(uploadFiles);
                            request.progressDialog = builder;
                            request.execute(new String[]{
                                    BaseApplication.serverUrl + "/Post/Question/check_efc/ui:json"});
                            return;
                        }
                    }
                }

                // Reached only when the editor fragment can't be found or its required fields are
                // not filled.
                BaseApplication.showToastMessage(text);
            }
        });
        questionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made while the editor holder is hidden open nothing, so only
                // TypeDialogClickListener, which shows the holder first, or a change made while it
                // is open, swaps the editor.
                if (questionSenderHolder.getVisibility() != View.VISIBLE)
                    return;

                String showingType = null;
                // Positions 1 to 5 map as listed; position 0 and any other fall to Correct-Wrong.
                // The strings must match the ones showQuestionEditor compares against.
                switch (questionTypeSpinner.getSelectedItemPosition()) {
                    default:
                        showingType = "Correct-Wrong";
                        break;
                    case 1:
                        showingType = "Filling";
                        break;
                    case 2:
                        showingType = "MultipleChoise";
                        break;
                    case 3:
                        showingType = "Connecting";
                        break;
                    case 4:
                        showingType = "Short-Answer";
                        break;
                    case 5:
                        showingType = "Long-Answer";
                        break;
                }

                showQuestionEditor(showingType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Redraws all rows from currentExam, last key at the top. A non-null message replaces the
     * default no-question text in the empty view.
     */
    public final void refreshQuestionList(String message) {
        newQuestionButton.setEnabled(true);
        questionsList.removeAllViews();
        String[] ids = JsonUtils.getKeys(currentExam);
        // Empty or missing exam: a single error view is shown, and saveFileButton is left as it
        // was.
        if (currentExam == null || ids == null || ids.length == 0) {
            if (message == null)
                message = BaseApplication.getResourceString(R.string.str_no_question);

            View view = AttachmentDialogs.createErrorView(getActivity(), "", message);
            questionsList.addView(view);
        } else {
            int lastIndex = ids.length - 1;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 5, 10, 20);
            // Keys are walked from last to first, so child i of questionsList holds key index
            // count-1-i, which the move logic below undoes. With keys a, b, c the rows read 3 - c,
            // 2 - b, 1 - a.
            for (int index = lastIndex; index >= 0; index--) {
                String questionId = ids[index];
                JSONObject questionInfo = JsonUtils.getObject(questionId, currentExam);
                // Entries that are not JSON objects are dropped from currentExam here, so the
                // counter below counts only objects.
                if (questionInfo == null) {
                    currentExam.remove(questionId);
                } else {
                    // The title falls back to the key when the question has no text, then gets its
                    // position number and the type label from QuestionTypes.
                    String questionTitle = ItemBase.getText(questionInfo);
                    if (questionTitle == null)
                        questionTitle = "";

                    if (questionTitle.length() == 0)
                        questionTitle = "Question Id : " + questionId;

                    questionTitle = (index + 1) + " - " + questionTitle;
                    String typeName = JsonUtils.getString("Type", questionInfo);
                    questionTitle = questionTitle + "(" + QuestionTypes.getQuestionTypeLabel(typeName) + ")";
                    TextView questionView = (TextView) getInflater().inflate(R.layout.fallon_view_widget_textview, null);
                    questionView.setLayoutParams(params);
                    questionView.setText(questionTitle);
                    // The row's tag is the question key; move taps compare tags, and the action
                    // dialog receives it.
                    questionView.setTag(questionId);
                    questionView.setTextSize(16f);
                    questionView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String[] options;
                                    // A move is pending, so this tap is the drop target.
                                    if (selectedQuestionTag != null) {
                                        newQuestionButton.setEnabled(true);
                                        saveFileButton.setEnabled(true);
                                        LinearLayout list = questionsList;
                                        View selectedView = list.findViewWithTag(selectedQuestionTag);
                                        if (selectedView != null) {
                                            selectedQuestionTag = null;
                                            JSONObject newExam = currentExam;
                                            int srcIndex = -1;
                                            int destIndex = -1;
                                            for (int indexx = 0; indexx <= (questionsList
                                                    .getChildCount() - 1); indexx++) {
                                                View child = list.getChildAt(indexx);
                                                // Tapping the selected row itself sets only
                                                // srcIndex, because the first branch matches, so
                                                // destIndex stays -1 and the move fails with the
                                                // row's alpha set back to 1.
                                                if (child.getTag().equals(selectedView.getTag())) {
                                                    srcIndex = indexx;
                                                } else if (child.getTag().equals(view.getTag())) {
                                                    destIndex = indexx;
                                                }
                                            }

                                            if (srcIndex >= 0 && destIndex >= 0) {
                                                // the list is shown in reverse order of the exam's keys
                                                srcIndex = questionsList.getChildCount() - 1
                                                        - srcIndex;
                                                destIndex = questionsList.getChildCount() - 1
                                                        - destIndex;
                                                // The order is left unchanged when the exam is empty
                                                // or an index lies past its size.
                                                if (newExam == null || newExam.length() == 0
                                                        || newExam.length() < srcIndex
                                                        || newExam.length() < destIndex) {
                                                    // keep the current order
                                                } else {
                                                    // The source key is removed and the rest are copied
                                                    // into a new object, inserting the source when the
                                                    // copy reaches destIndex. With keys a, b, c, d,
                                                    // srcIndex 0 and destIndex 2 give b, c, a, d;
                                                    // destIndex 3 lies past the three remaining keys, so
                                                    // a is appended after the loop, giving b, c, d, a.
                                                    // This needs getKeys to return keys in insertion
                                                    // order.
                                                    String srcKey = JsonUtils.getKeys(newExam)[srcIndex];
                                                    Object srcData = JsonUtils.get(srcKey, newExam);
                                                    newExam.remove(srcKey);
                                                    String[] all = JsonUtils.getKeys(newExam);
                                                    JSONObject newOne = new JSONObject();
                                                    for (int indexx = 0; indexx <= all.length - 1; indexx++) {
                                                        if (indexx == destIndex && srcKey != null) {
                                                            newOne = JsonUtils.put(newOne, srcKey, srcData);
                                                            // the key at this index still has to be added
                                                            indexx--;
                                                            srcKey = null;
                                                        } else {
                                                            String key = all[indexx];
                                                            newOne = JsonUtils.put(newOne, key, JsonUtils.get(key, newExam));
                                                        }
                                                    }
                                                    // True only when the loop never reached destIndex,
                                                    // so srcKey is still set and goes last.
                                                    if (destIndex > all.length - 1)
                                                        newOne = JsonUtils.put(newOne, srcKey, srcData);

                                                    newExam = newOne;
                                                }

                                                // The redraw rebuilds every row from the new key
                                                // order.
                                                currentExam = newExam;
                                                refreshQuestionList(null);
                                            } else {
                                                selectedView.setAlpha(1.0F);
                                                BaseApplication.toastRes(R.string.str_action_faild);
                                            }
                                        } else {
                                            BaseApplication.toastRes(R.string.str_action_faild);
                                        }
                                    } else {
                                        // No move is pending: the row's three actions are offered
                                        // in this order, and QuestionTypeClickListener gets the
                                        // row's key and view.
                                        options = new String[]{
                                                BaseApplication.getResourceString(R.string.str_displace_question),
                                                BaseApplication.getResourceString(R.string.str_edit_question),
                                                BaseApplication.getResourceString(R.string.str_delete_question)
                                        };
                                        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(
                                                getActivity(), options, new QuestionTypeClickListener(ExamFileCreatorFragment.this, view.getTag()
                                                        .toString(), view));
                                        builder.setIcon(android.R.drawable.ic_menu_info_details);
                                        builder.setTitle(R.string.str_select_action);
                                        builder.create().show();
                                    }
                                }
                            });
                    questionsList.addView(questionView);
                }
            }

            counterText.setText(currentExam.length() + "");
            // If every entry was dropped, the exam is reset to an empty object and the method
            // calls itself once to show the empty view; the recursion stops because the new object
            // has no keys.
            if (questionsList.getChildCount() == 0) {
                currentExam = new JSONObject();
                refreshQuestionList(null);
            } else {
                saveFileButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void onResume() {
        // While the question editor is open, neither the exam nor the list is touched.
        if (questionSenderHolder.getVisibility() != View.VISIBLE) {
            JSONObject exam = currentExam;
            // An empty exam with no path gets a dialog that can't be cancelled, handled by
            // ActionDialogListener; an empty exam with a path reloads that file.
            if (exam == null || exam.length() < 1) {
                if (currentExamPath == null) {
                    String[] options = {
                            BaseApplication
                                    .getResourceString(R.string.str_create_exam_file),
                            BaseApplication
                                    .getResourceString(R.string.str_open_exam_file),
                            BaseApplication
                                    .getResourceString(R.string.str_exit)};
                    Context context = getActivity();
                    AlertDialog.Builder builder = AttachmentDialogs.createListDialog(context, options, new ActionDialogListener(this));
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_menu_help);
                    builder.setTitle(R.string.str_select_action);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    currentExam = ExamFileCreatorFragment.loadExam(currentExamPath);
                    if (currentExam == null) {
                        int strId = R.string.str_exam_file_corrupted;
                        // A path of a single space selects the select-file message instead of the
                        // corrupted-file one.
                        if (currentExamPath.equals(" "))
                            strId = R.string.str_select_exam_file;

                        refreshQuestionList(BaseApplication.getResourceString(strId));
                        newQuestionButton.setEnabled(false);
                        // The path is cleared so the next onResume shows the action dialog, and
                        // the picker opens one second later with the same request code as the
                        // dialog's open option.
                        currentExamPath = null;
                        SystemUtils.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SystemUtils.pickFile(getActivity(), 989, BaseApplication.getResourceString(R.string.str_select_exam_file));
                            }
                        }, 1000);
                    } else
                        refreshQuestionList(null);

                }
            } else
                refreshQuestionList(null);
        }
        super.onResume();
    }

    /**
     * Returns null when the name fails MediaStorage.isFallonEqc, the file can't be read, or
     * neither form parses to a JSON object. currentExamPath is set as soon as the name is
     * accepted, before any read succeeds.
     */
    public static JSONObject loadExam(String filepath) {
        String decryptedText = null;
        if (!MediaStorage.isFallonEqc(filepath))
            return null;
        currentExamPath = filepath;
        String en_text = PermissionHelper.canRead(FileStorage.appContext, filepath)
                ? FileStorage.readTextFile(filepath) : null;
        JSONObject exam = JsonUtils.parseObject(en_text);
        if (exam == null) {
            // not plain JSON, try the encrypted form
            if (PermissionHelper.canRead(FileStorage.appContext, currentExamPath)) {
                byte[] encrypted = FileStorage.readBytes(currentExamPath);
                // Files written by SaveFileDialogListener are encrypted with this same padKey
                // call, so they load through this branch.
                byte[] decrypted = CipherUtils.decrypt(BaseApplication.getInstance().padKey(SystemUtils.pendingText), encrypted);
                if (decrypted != null)
                    decryptedText = new String(decrypted);
            }
            exam = JsonUtils.parseObject(decryptedText);
        }
        return exam;
    }

    /**
     * Maps the type string from the spinner to a new editor fragment; any other string, null
     * included, shows a failure toast and leaves the current editor in place.
     */
    public final void showQuestionEditor(String showingType) {
        QuestionSendFragment questionFrag = null;
        if (showingType != null) {
            if (showingType.equals("Correct-Wrong"))
                questionFrag = new CorrectWrongSend();
            else if (showingType.equals("Filling"))
                questionFrag = new FillingSend();
            else if (showingType
                    .equals("MultipleChoise"))
                questionFrag = new MultipleChoiceSend();
            else if (showingType.equals("Connecting"))
                questionFrag = new ConnectingSend();
            else if (showingType
                    .equals("Short-Answer"))
                questionFrag = new ShortAnswerSend();
            else if (showingType
                    .equals("Long-Answer"))
                questionFrag = new LongAnswerSend();
        }

        if (questionFrag == null) {
            BaseApplication.showToastMessage("Question Sending Failed");
        } else {
            JSONObject quest;
            // When editing, the editor is filled from the stored question. Otherwise, if an editor
            // is already shown, the text ItemBase.getText reads from its JSON is wrapped by
            // JsonUtils.wrap under text and becomes the new editor's existingData, so changing the
            // type carries the question text over.
            if (editingQuestionId != null) {
                quest = JsonUtils.getObject(editingQuestionId, currentExam);
                questionFrag.existingData = quest;
            } else {
                QuestionSendFragment frg_ = (QuestionSendFragment) getChildFragmentManager()
                        .findFragmentByTag(questionViewerTag);
                if (frg_ == null) {
                    quest = null;
                } else {
                    quest = frg_.buildJsonWithFiles();
                    quest = JsonUtils.wrap(ItemBase.getText(quest), "text");
                    questionFrag.existingData = quest;
                }
            }
            questionFrag.readOnly = isQuestionEditing;
            FragmentManager manager = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            // Replacing under questionViewerTag keeps a single editor in the frame and lets the
            // save handler find it.
            transaction
                    .replace(questionViewer.getId(),
                            questionFrag, questionViewerTag);
            transaction.commit();
        }
    }
}

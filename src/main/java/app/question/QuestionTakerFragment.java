/*
 * Runs the taking of one question described by the static quizData. onCreateView shows an answer
 * already stored locally, or fetches one from the server; AnswerLoadCallback either shows it or
 * calls refreshPublishState. refreshPublishState offers publish windows or a start button, or
 * opens the question at once. loadQuestionView shows the typed child fragment with an optional
 * countdown, and submitAnswers posts the answers to the server. SaveAnswerCallback stores the
 * saved result and calls showSavedAnswers, which shows the question read-only. The static fields
 * are shared by all instances and the callbacks, and every child view is swapped into
 * questionContainer by showFragment.
 */
package app.question;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.Downloader;
import app.core.ExamExporter;
import app.core.ItemBase;
import app.core.LocalDataStore;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import app.json.JsonUtils;

public class QuestionTakerFragment extends BaseFragment {

    /**
     * Question JSON shared by every instance and the callbacks; it must be set before the view is
     * created, and a null value shows the corrupted panel.
     */
    public static JSONObject quizData;
    /**
     * Filled from quizData's code only while null; it forms the qid part of both server URLs and
     * the "<id>.json" stored-value key.
     */
    public static String questionId;
    /**
     * Child for the question's Type, recreated by loadQuestionView and showSavedAnswers;
     * submitAnswers reads its answers.
     */
    public QuestionTypes.QuestionFragment questionFragment;
    public View setupView;
    public ProgressBar timerBar;
    public FrameLayout questionContainer;
    public LinearLayout publishHolder;
    public Button takeQuestionButton;
    public Button sendButton;
    public TextView timerText;

    /**
     * Set from a save reply by SaveAnswerCallback, or read lazily by showSavedAnswers from the
     * stored "<id>.json" value.
     */
    public static JSONObject questionStats;
    /**
     * Seconds allowed for answering; -1 marks no timer, and each check treats only values of 1 or
     * more as a timer.
     */
    public static int timerSeconds = -1;
    public static boolean qAnswerEnabled = true;

    /**
     * Decides how the question may be started. Offline shows the retry panel. Each publish window
     * becomes a row whose execute button is enabled only inside that window. With no windows the
     * question opens at once, or behind a start button when timed. Called by the error panels'
     * retry taps and by AnswerLoadCallback when no answer exists.
     */
    public static void refreshPublishState(QuestionTakerFragment context) {
        context.setupView.setVisibility(View.GONE);
        Context appCtx = BaseApplication.appContext;
        boolean networkAvailable = SystemUtils.isNetworkConnected();
        // The retry panel replaces the container's child, and the setup view stays hidden.
        if (!networkAvailable) {
            context.showFragment(new NoPostErrorFragment(context));
            return;
        }

        // Each key of publish_dates names one window object with optional from_day and to_day
        // (yyyy-MM-dd) and from_hour and to_hour; empty window objects are skipped.
        JSONObject publishData = JsonUtils.getObject("publish_dates", quizData);
        String[] entries = JsonUtils.getKeys(publishData);

        // Example: timerSeconds 45 shows "45" followed by the seconds label.
        if (timerSeconds >= 1) {
            context.timerText.setText(timerSeconds + " " + BaseApplication.getResourceString(R.string.sign_second));
        } else {
            context.timerText.setText(R.string.str_non);
        }

        if (entries != null && 0 != entries.length) {
            for (String key : entries) {
                JSONObject entry = JsonUtils.getObject(key, publishData);
                if (entry != null && 0 != entry.length()) {
                    View patternView = context.getInflater().inflate(R.layout.fallon_messenger_pattern_publish_view, null);
                    View equalHolder = patternView.findViewById(R.id.linearLayout_2);
                    equalHolder.setVisibility(View.GONE);
                    TextView timeView = patternView.findViewById(R.id.TxtExecTime);
                    String fromDate = JsonUtils.getString("from_day", entry);
                    String toDate = JsonUtils.getString("to_day", entry);
                    String fromTime = JsonUtils.getString("from_hour", entry);
                    String toTime = JsonUtils.getString("to_hour", entry);

                    long serverTimestamp = FormatUtils.nowSeconds();
                    // Parsed dates below are compared directly with serverTimestamp; Date needs
                    // milliseconds, hence the factor 1000.
                    long serverDateMs = serverTimestamp * 1000;

                    int serverHour = -1;
                    int serverMinute = -1;
                    try {
                        Date serverDate = new Date(serverDateMs);
                        // noinspection SimpleDateFormat
                        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                        // noinspection SimpleDateFormat
                        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                        String hourStr = hourFormat.format(serverDate);
                        String minStr = minuteFormat.format(serverDate);
                        serverHour = Integer.valueOf(hourStr);
                        serverMinute = Integer.valueOf(minStr);
                    } catch (Exception ignored) {
                    }

                    StringBuilder text = null;
                    boolean timeOk;
                    // Four cases by which dates exist: none means always open with text "--"; only
                    // to_day is open until that day ends; only from_day is open from that day on;
                    // both must bracket the current time.
                    if (fromDate == null || toDate == null) {
                        if (fromDate == null) {
                            if (toDate == null) {
                                text = new StringBuilder("--");
                                timeOk = true;
                            } else {
                                // Example: to_day D, from_hour 08:00 and to_hour 10:00 give "Till
                                // D From 08:00 To 10:00"; to_hour appears only after a from_hour.
                                text = new StringBuilder("Till ").append(toDate);
                                if (fromTime != null) {
                                    text.append(" From ").append(fromTime);
                                    if (toTime != null) {
                                        text.append(" To ").append(toTime);
                                    }
                                }
                                try {
                                    // 86400, one day in seconds, is added so the whole of to_day
                                    // still counts as open.
                                    long dateMillis = FormatUtils.parseTime("yyyy-MM-dd", toDate) + 86400L;
                                    if (dateMillis > serverTimestamp) {
                                        // Inside the date range, FormatUtils.isWithinSchedule gives the final
                                        // answer from the hours, server time and timer.
                                        timeOk = FormatUtils.isWithinSchedule(null, toDate, fromTime, toTime, serverTimestamp, timerSeconds);
                                    } else {
                                        timeOk = false;
                                    }
                                } catch (Exception ex) {
                                    // an unreadable date does not block the question
                                    timeOk = true;
                                }
                            }
                        } else {
                            // Example: "From D 08:00 To 10:00"; as above, to_hour appears only
                            // after a from_hour.
                            text = new StringBuilder("From ").append(fromDate);
                            if (fromTime != null) {
                                text.append(" ").append(fromTime);
                                if (toTime != null) {
                                    text.append(" To ").append(toTime);
                                }
                            }
                            try {
                                // Open once the start day has begun; before it the button is
                                // disabled.
                                if (FormatUtils.parseTime("yyyy-MM-dd", fromDate) <= serverTimestamp) {
                                    timeOk = FormatUtils.isWithinSchedule(fromDate, null, fromTime, toTime, serverTimestamp, timerSeconds);
                                } else {
                                    timeOk = false;
                                }
                            } catch (Exception ex) {
                                timeOk = true;
                            }
                        }
                    } else {
                        // Same day gives "D 08:00 To 10:00", different days give "From D1 08:00
                        // Till D2 10:00"; here each hour is appended on its own.
                        if (fromDate.equals(toDate)) {
                            text = new StringBuilder(fromDate);
                            if (fromTime != null) {
                                text.append(" ").append(fromTime);
                            }
                            if (toTime != null) {
                                text.append(" To ").append(toTime);
                            }
                        } else {
                            text = new StringBuilder("From ").append(fromDate);
                            if (fromTime != null) {
                                text.append(" ").append(fromTime);
                            }
                            text.append(" Till ").append(toDate);
                            if (toTime != null) {
                                text.append(" ").append(toTime);
                            }
                        }
                        try {
                            long fromMillis = FormatUtils.parseTime("yyyy-MM-dd", fromDate);
                            // to_day is extended by one day as in the to-only case, so the range
                            // runs from the start of from_day to the end of to_day, both ends
                            // included.
                            long toMillis = FormatUtils.parseTime("yyyy-MM-dd", toDate) + 86400L;
                            if (fromMillis > serverTimestamp || serverTimestamp > toMillis) {
                                timeOk = false;
                            } else {
                                timeOk = FormatUtils.isWithinSchedule(fromDate, toDate, fromTime, toTime, serverTimestamp, timerSeconds);
                            }
                        } catch (Exception ex) {
                            timeOk = true;
                        }
                    }

                    timeView.setText(text);
                    Button button = patternView.findViewById(R.id.BtnExamPublishExecute);
                    button.setText(R.string.str_exec);
                    // Only an open window gets a handler; its button opens the question through
                    // ReloadQuestionClickListener.
                    if (timeOk) {
                        button.setEnabled(true);
                        button.setOnClickListener(new ReloadQuestionClickListener(context));
                    } else {
                        button.setEnabled(false);
                    }
                    context.publishHolder.addView(patternView);
                }
            }
            // With at least one publish_dates key, the start button is hidden and only the window
            // rows are offered.
            context.takeQuestionButton.setVisibility(View.GONE);
            context.publishHolder.setVisibility(View.VISIBLE);
        } else if (QuestionTakerFragment.timerSeconds < 1) {
            context.loadQuestionView();
            return;
        } else {
            // A timed question without windows waits behind a start button, so the countdown
            // begins only when the user asks.
            context.takeQuestionButton.setVisibility(View.VISIBLE);
            context.takeQuestionButton.setOnClickListener(new RetryQuestionClickListener(context));
            context.publishHolder.setVisibility(View.GONE);
        }
        context.setupView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the child fragment for quizData's Type and shows it; an unknown type gets the
     * corrupted panel. A timed question also starts a countdown, and the send button is wired to
     * submitAnswers.
     */
    public final void loadQuestionView() {
        setupView.setVisibility(View.GONE);
        questionFragment = AttachmentDialogs.createQuestionByType(JsonUtils.getString("Type", quizData));
        if (null == questionFragment) {
            showFragment(new CorruptedQuestionFragment(this));
            return;
        }

        questionFragment.setQuestionJson(quizData);
        showFragment(questionFragment);

        // Example: timerSeconds 30 sets the bar to 30, and each tick a second apart lowers it by
        // one. It reaches 0 about 30 s in, and the next tick, about 31 s in, submits. Ticking
        // stops once the send button is hidden or disabled, which submitAnswers and
        // showSavedAnswers both do.
        if (timerSeconds >= 1) {
            timerBar.setMax(timerSeconds);
            timerBar.setProgress(timerSeconds);
            timerBar.setVisibility(View.VISIBLE);
            SystemUtils.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A question that was left (the fragment is no longer added) stops ticking.
                    if (!isAdded()) return;
                    if (0 == timerBar.getProgress()) {
                        submitAnswers(QuestionTakerFragment.this);
                        return;
                    }
                    if (sendButton.getVisibility() != View.VISIBLE) return;
                    if (!sendButton.isEnabled()) return;
                    timerBar.setProgress(timerBar.getProgress() - 1);
                    SystemUtils.mainHandler.postDelayed(this, 1000L);
                }
            }, 1000L);
        }

        // The first tick runs a second after this, so the button is already visible when the
        // countdown checks it.
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(v -> submitAnswers(QuestionTakerFragment.this));
    }

    /**
     * Posts the child's answers to Results/Save for questionId; SaveAnswerCallback handles the
     * reply. Called by the send button and by the countdown at zero.
     */
    public static void submitAnswers(QuestionTakerFragment context) {
        // Disabling first also stops the countdown and blocks a second tap while the request runs.
        context.sendButton.setEnabled(false);
        if (questionId == null) return;
        Context appCtx = BaseApplication.appContext;
        boolean isNetworkOn = SystemUtils.isNetworkConnected();
        // Offline: the message joins four resource strings with line breaks, a blank line before
        // the last, and the dialog's button only cancels it.
        if (!isNetworkOn) {
            AlertDialog.Builder dialogBuilder = AttachmentDialogs.createNoInternetDialog(context.getActivity());
            dialogBuilder.setTitle(R.string.str_warning);
            StringBuilder messageBuilder = new StringBuilder(BaseApplication.getResourceString(R.string.str_no_connection));
            String warningText = BaseApplication.getResourceString(R.string.messenger_exam_warning_data_not_saved_on_server);
            messageBuilder.append("\n").append(warningText);
            String loseText = BaseApplication.getResourceString(R.string.messenger_exam_warning_try_count_will_lose);
            messageBuilder.append("\n").append(loseText);
            String enableAndRetry = BaseApplication.getResourceString(R.string.messenger_exam_turn_on_net_and_try_again);
            messageBuilder.append("\n\n").append(enableAndRetry);
            String builtMessage = messageBuilder.toString();
            dialogBuilder.setMessage(builtMessage);
            dialogBuilder.setPositiveButton(R.string.str_retry, new CancelDialogListener());
            dialogBuilder.show();
            return;
        }

        JSONObject answerData = context.questionFragment.buildAnswerJson();
        // Without answers from the child, fixed placeholder values are sent for Answer and
        // Answer[Answer1].
        if (answerData == null) {
            answerData = JsonUtils.put(new JSONObject(), "Answer", "-1");
            answerData = JsonUtils.put(answerData, "Answer[Answer1]", "--1");
        }

        // The correct key is never posted.
        if (answerData.has("correct")) {
            answerData.remove("correct");
        }

        // Keys are renamed: "Answer" becomes "QAnswer", and any key containing "Answer[" has that
        // part replaced, so "Answer[Answer1]" becomes "QAnswer[Answer1]". Other keys pass
        // unchanged, and every value is sent as a string.
        JSONObject cleanedAnswer = new JSONObject();
        for (String key : JsonUtils.getKeys(answerData)) {
            String newKey;
            if (key.equals("Answer")) {
                newKey = "Q" + key;
            } else if (key.indexOf("Answer[") >= 0) {
                newKey = key.replace("Answer[", "QAnswer[");
            } else {
                newKey = key;
            }
            String jsonValue = JsonUtils.getString(key, answerData);
            cleanedAnswer = JsonUtils.put(cleanedAnswer, newKey, jsonValue);
        }

        BaseFragmentActivity host = (BaseFragmentActivity) context.getActivity();
        ExamExporter exam = host.getListAdapter();
        String queryId = questionId;
        // Example: questionId X gives the Results/Save question URL followed by "/qid:X/ui:json".
        String url = exam.getQuestionUrl("Results/Save") + "/qid:" + queryId + "/ui:json";
        JsonResultTask task = Downloader.createTask(null);
        task.setBodyParams(cleanedAnswer);
        task.progressDialog = AttachmentDialogs.createLoadingDialog(context.getActivity());
        task.contextHolder = new SaveAnswerCallback(context, context.getActivity());
        task.execute(url);
    }

    /**
     * Replaces whatever child is in questionContainer, so only one question, error panel or answer
     * view shows at a time. A failed commit, such as one after the state is saved, becomes a toast
     * instead of a crash.
     */
    public final void showFragment(BaseFragment childFragment) {
        try {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(questionContainer.getId(), childFragment, "RaldaLia-QViewer-Fragment");
            transaction.commit();
        } catch (Exception ex) {
            BaseApplication.showToastMessage(ex.toString());
        }
    }

    /**
     * The host activity's navigation model, used as the local store for answers and stored values;
     * the fragment must be attached.
     */
    public final ItemBase getDataStore() {
        return ((BaseFragmentActivity) getActivity()).getNavigationModel();
    }

    /**
     * Resets the timer settings, then reads them from quizData. A locally stored answer is shown
     * read-only; otherwise the saved answer is fetched from Results/View. questionContainer, used
     * by showFragment, is filled in setupViews.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        // Statics outlive the fragment, so values left from the previous question are cleared
        // first.
        timerSeconds = -1;
        qAnswerEnabled = true;

        if (quizData == null) {
            showFragment(new CorruptedQuestionFragment(this));
        } else {
            timerSeconds = ItemBase.getInt("timer", quizData);
            // Zero or negative timer values become -1, the no-timer marker.
            if (timerSeconds <= 0) timerSeconds = -1;

            qAnswerEnabled = ItemBase.getBoolean("qanswer", quizData);
            ItemBase.getBoolean("show_progress", quizData);

            JsonUtils.getBoolean("must_answer", quizData);

            if (quizData != null) {

                if (questionId == null) questionId = ItemBase.getCode(quizData);
                if (questionId != null) {
                    LocalDataStore ds = getDataStore();
                    // An answer already in the local store skips the network request.
                    JSONObject onlineResult = ds.queryFirst(questionId, "Question_Answer", null);
                    if (onlineResult == null) {
                        onlineResult = new JSONObject();
                    }

                    if (onlineResult.length() != 0) {
                        showSavedAnswers(onlineResult);
                    } else {
                        ProgressBar progTask = null;
                        // The fetch's progress bar belongs to the list row tagged with questionId
                        // in the host's current fragment. progTask stays null when that row or its
                        // header is missing.
                        View childFrag = ((BaseFragmentActivity) getActivity()).currentFragment.getRootView();
                        View frag1 = childFrag.findViewWithTag(questionId);

                        if (frag1 != null) {
                            View header = frag1.findViewById(R.id.relativeLayout2_questionTitleIcon);
                            if (header != null) {
                                progTask = header.findViewById(R.id.ProgFileLoader);
                            }
                        }
                        BaseFragmentActivity host = (BaseFragmentActivity) this.getActivity();
                        ExamExporter listAdapter = host.getListAdapter();
                        String questionCode = questionId;
                        String baseUrl = listAdapter.getQuestionUrl("Results/View");
                        String fullUrl = baseUrl + "/qid:" + questionCode + "/ui:json";
                        // AnswerLoadCallback stores and shows a found answer, or falls back to
                        // refreshPublishState.
                        JsonResultTask task = Downloader.createTask(new AnswerLoadCallback(this, getActivity()));
                        task.setProgressBar(progTask);
                        task.execute(fullUrl);
                    }
                }
            }
        }
        return getRootView();
    }

    /**
     * Shows the question read-only with the given answer. Stats are loaded once from the stored
     * "<id>.json" value, the timer bar and send button are hidden, and the container's margins are
     * cleared. Used after a local hit, a server fetch or a successful save.
     */
    public final void showSavedAnswers(JSONObject savedAnswers) {
        if (null == questionStats) {
            String statsJson = getDataStore().readStoredValue(questionId + ".json");
            JSONObject statsRoot = JsonUtils.parseObject(statsJson);
            JSONObject statsValue = JsonUtils.getObject("stats", statsRoot);
            questionStats = statsValue;
        }

        questionFragment = AttachmentDialogs.createQuestionByType(JsonUtils.getString("Type", quizData));
        if (questionFragment == null) {
            showFragment(new CorruptedQuestionFragment(this));
            return;
        }
        questionFragment.setQuestionJson(quizData);
        questionFragment.savedAnswer = savedAnswers;
        questionFragment.readOnly = true;
        timerBar.setVisibility(View.GONE);
        showFragment(questionFragment);
        // The params must be FrameLayout.LayoutParams; any other type or failure is reported as a
        // toast.
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) questionContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            questionContainer.setLayoutParams(params);
        } catch (Exception ex) {
            BaseApplication.showToastMessage(ex.toString());
        }
        sendButton.setVisibility(View.GONE);
        setupView.setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fallon_messenger_fragment_question_taker;
    }

    /**
     * Looks up the views the other methods use, and hides the timer bar, the action progress area,
     * the spinner and the setup view until a state is chosen.
     */
    @Override
    public final void setupViews() {
        timerBar = findView(R.id.PrgActionTimer);
        timerBar.setVisibility(View.GONE);

        RelativeLayout progHost = findView(R.id.Rel_Action_Progress_Holder);
        Spinner spnAction = findView(R.id.spnActionTimer);
        progHost.setVisibility(View.GONE);
        spnAction.setVisibility(View.GONE);

        questionContainer = findView(R.id.Frm_QuestionTaker);
        sendButton = findView(R.id.BtnQuestionAnswerSend);
        setupView = findView(R.id.IncQuestionSetupViewer);
        setupView.setVisibility(View.GONE);
        timerText = setupView.findViewById(R.id.TxtQuestionTimer);
        publishHolder = setupView.findViewById(R.id.linearLayout_PublishHolder);
        takeQuestionButton = setupView.findViewById(R.id.BtnTakeQuestion);
    }
}

/*
 * Runs a quiz of JSON question objects inside an Android fragment. onCreateView resets the shared
 * static settings, loads them from examData, and then either starts at once or first builds a
 * setup screen with a start button for each publish window. startExam prepares the timer bar and
 * progress widgets and calls showNextQuestion, which walks the questions array through
 * showQuestion. Each move forward or back calls checkAnswer, which stores the answer under the
 * question's code in the static answers object and updates the correct, wrong and point counters.
 * When the last question is passed or the whole-exam timer runs out, submitResults saves the tally
 * locally or posts it to a server, and showResultsDialog then offers close, retry or a re-run of
 * the wrongly answered questions. Every delayed step runs through one Handler, whose queue
 * onDestroy empties while also clearing questions, answers and examData.
 */
package app.question2;

import app.attach.AttachmentDialogs;
import app.attach.ItemsDatabase;
import app.attach.JsonResultTask;
import app.core.ComponentViewer;
import app.core.Downloader;
import app.ui.handlers.FragmentViewerRouter;
import app.core.ItemBase;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.messenger.post.PostView;
import app.net.ResponseCallback;
import app.post.ui.QuestionViewFactory;
import app.question.QuestionTypes.QuestionFragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import ir.apgol.teachmebank.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Runs one exam at a time. Questions, answers, settings and state are static, so they are shared
 * by every instance until onDestroy() clears them. state moves from 1 to 2 on the first question and to 3
 * when finished or timed out.
 */
public class ExamTakerFragment extends ComponentViewer {

	/**
	 * When this is true and the shown question is not read-only, moving on first calls showResults
	 * on the question and waits for its limit before changing question. loadSettings reads it from
	 * qanswer, and the solve-wrongs path forces it on.
	 */
	public static boolean answerRequired;
	/**
	 * Question objects in display order. Once a question is shown, currentIndex counts from 1, so
	 * the question on screen is questions[currentIndex - 1]. startExam may reorder the array in
	 * place, and the solve-wrongs path replaces it with a smaller array.
	 */
	public static JSONObject[] questions;
	public static JSONObject examData;
	/**
	 * Maps each question code to its built answer. An entry holding correct counts as right. Any
	 * other entry, including the empty object stored for a skipped question, counts as wrong or as
	 * an uncounted skip. resetState replaces it with an empty object only when questions is
	 * non-null.
	 */
	public static JSONObject answers;

	/**
	 * Changed only by updatePoints, which derives it from corrects and wrongs, and by resetState,
	 * which zeroes it.
	 */
	public int points = 0;
	/**
	 * The total shown in the n/total label and sent with the results; it is copied from limit.
	 */
	public int questionCount = 0;
	/**
	 * Number of the question on screen, counting from 1, and zero before the first question.
	 * showNextQuestion ends the exam when this equals limit.
	 */
	public int currentIndex = 0;
	public int corrects = 0;
	public int wrongs = 0;

	/**
	 * Progress counts the remaining seconds, whether of the whole exam or of one question.
	 */
	public ProgressBar timerBar;
	public View progressHolder;
	public TextView countText;
	public TextView correctsText;
	public TextView wrongsText;
	public TextView pointsText;
	public TextView positionText;
	public Button nextButton;
	public Button previousButton;
	/**
	 * The included setup layout that showSetup fills and startExam hides.
	 */
	public View setupViewer;

	public QuestionFragment currentQuestion;

	public static int state = 3;//Execution States : started=1,answering=2,finished=3
	/**
	 * Number of questions to ask. -1 means unset, and loadSettings or resetState then falls back
	 * to questions.length.
	 */
	public static int limit = -1;
	/**
	 * Per-question time in seconds, read from qtimer, or -1 for none. It drives the bar only when
	 * no whole-exam timer is set.
	 */
	public static int timerLimit = -1;
	/**
	 * Whole-exam time in minutes, read from timer, or -1. startExam turns it into seconds for the
	 * bar.
	 */
	public static int timer = -1;
	public static int mode = -1;//allowed tries
	/**
	 * Stays -1 unless negative_points is 1 or more. When it is set, a skipped question is stored
	 * as an empty answer and is not counted as wrong.
	 */
	public static int negativePoints = -1;
	public static boolean showProgress = true;
	public static boolean showResults = true;
	public static boolean solveWrongs = true;
	public static boolean navigateEnabled = true;
	public static boolean shuffle = false;
	public static boolean leave_empty = true;


	/**
	 * Code of the exam being taken. When it is null, submitResults saves nothing and onCreateView
	 * skips the setup screen.
	 */
	public static String examCode;
	public static String currentCode;

	/**
	 * Created on the thread that builds the fragment, so posted tasks run on that thread's looper.
	 * onDestroy removes all of them.
	 */
	public final Handler handler = new Handler();
	/**
	 * Ticks the whole-exam timer once a second, lowering the bar by one each time. startExam posts
	 * it first, and each run posts itself again until state becomes 3.
	 */
	public final Runnable timerTask = new Runnable() {
		// Once the red drawable has been set, this keeps it from being set again on every tick. It
		// is cleared when time runs out.
		private boolean danger = false;

		@Override
		public void run() {
			if (state == 3) {
				return;
			}
			int progress = timerBar.getProgress() - 1;
			timerBar.setProgress(progress);
			if (progress <= 0) {
				// Setting state 3 first stops this task and makes both navigation methods return
				// at once while the results are handled.
				state = 3;
				danger = false;
				timerBar.setProgressDrawable(BaseApplication.getAppContext().getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
				// Time is up: the answer on screen is counted, then the results are saved and shown.
				checkAnswer();
				if (submitResults()) showResultsDialog();
				return;
			}

			if (!danger) {
				// Turns the bar red when a quarter or less of the time is left. With timer 10 the
				// max is 600, so the bar turns red at progress 150 or below.
				if (timerBar.getMax() / 4 >= progress) {
					timerBar.setProgressDrawable(BaseApplication.getAppContext().getDrawable(R.drawable.widget_progressbar_line_red_5dp_thik));
					danger = true;
				}
			}

			handler.postDelayed(this, 1000);
		}
	};

	//skeleton exam show
	public static void showExamInfo(View view, String eid, JSONObject json) {
		// Fills the overview labels from an item's JSON through the ItemBase accessors. The layout
		// is made visible first and hidden again at the end.
		View relativeLayout = view.findViewById(R.id.relativeLayout_overview);
		relativeLayout.setVisibility(View.VISIBLE);
		String SIGN = BaseApplication.getResourceString(R.string.sign_ddash);
		String MINUTE = BaseApplication.getResourceString(R.string.str_minute);
		String UNKNOWN = BaseApplication.getResourceString(R.string.str_unknown);
		String NON = BaseApplication.getResourceString(R.string.str_non);
		String INFINITY = BaseApplication.getResourceString(R.string.str_infinity);
		String EXAM = BaseApplication.getResourceString(R.string.str_exam);

		//Exam Title
		TextView TxtExamTitle = view.findViewById(R.id.TxtExamTitle);
		String title = ItemBase.getItemTitle(json);
		if (title == null) {
			title = BaseApplication.getResourceString(R.string.str_exam);
		}
		// A title that is empty as well as one that is missing falls back to the generic exam
		// label.
		title = title.length() == 0 ? BaseApplication.getResourceString(R.string.str_exam) : title;

		TxtExamTitle.setText(title);
		TxtExamTitle.setTag(eid);

		//About
		TextView TxtExamAbout = view.findViewById(R.id.TxtExamAbout);
		String text = ItemBase.getText(json);
		if (text == null) {
			text = "";
		}
		if (text.length() == 0) {
			TxtExamAbout.setVisibility(View.GONE);
		} else {
			TxtExamAbout.setText(text);
		}
		//QCounts
		TextView TxtQCount = view.findViewById(R.id.TxtQCount);
		int qCount = ItemBase.getInt("qcount", json);
		// A count of 0 or less shows the unknown label; for example, a qcount of 20 shows "20".
		String qCountLabel = qCount > 0 ? "" + qCount : UNKNOWN;
		TxtQCount.setText(qCountLabel);

		//Timer
		TextView TxtExamTimer = view.findViewById(R.id.TxtExamTimer);
		int timer = ItemBase.getInt("timer", json);
		String timerLabel;
		if (timer > 0) {
			timerLabel = timer + " " + MINUTE;
		} else {
			timerLabel = NON;
		}
		TxtExamTimer.setText(timerLabel);

		//Try
		TextView TxtExamTryCount = view.findViewById(R.id.TxtExamTryCount);
		int try_ = ItemBase.getInt("try", json);
		String triesLabel;
		// A try count of 1 shows the none label, a larger count shows the number (3 shows "3"),
		// and 0 or less shows infinity.
		if (try_ > 0) {
			triesLabel = "" + try_;
			if (try_ == 1) {
				triesLabel = NON;
			}
		} else {
			triesLabel = INFINITY;
		}
		TxtExamTryCount.setText(triesLabel);

		relativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Moves the exam forward. In state 1 it shows the first question. In state 2 it records the
	 * current answer and then either moves on or, when currentIndex equals limit, ends the exam.
	 */
	public final void showNextQuestion() {
		if (state == 3) {
			return;
		}

		switch (state) {
			case 1:
				// No answer is checked here because no question is on screen yet; state 1 is set
				// only by startExam.
				state = 2;
				showQuestion(questions[currentIndex], true);
				break;
			case 2:
				// With limit 5, the answer given while question 5 is on screen ends the exam.
				if (currentIndex == limit) {
					// false means the question was left empty while leave_empty is off, so the
					// user stays on this question.
					if (!checkAnswer()) {
						BaseApplication.showToastMessage("You Must Answer The Question");
						return;
					}
					// state is set to 3 before the delay, so button presses made during the reveal
					// return at once.
					state = 3;
					// Reveals the correct answer and disables both buttons. It then waits
					// currentQuestion.limit milliseconds before submitting.
					if (answerRequired && !currentQuestion.readOnly) {
						nextButton.setEnabled(false);
						previousButton.setEnabled(false);
						currentQuestion.showResults();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								state = 3;
								// false is returned when the upload path is taken or the save
								// fails. On a successful upload the response callback opens the
								// dialog itself.
								if (!submitResults()) {
									return;
								}
								showResultsDialog();
							}
						}, currentQuestion.limit);
						return;
					}
					state = 3;
					if (!submitResults()) {
						return;
					}
					showResultsDialog();

				} else {
					if (!checkAnswer()) {
						BaseApplication.showToastMessage("You Must Answer The Question");
						return;
					}
					// As on the last question, the answer is revealed and the next question is
					// shown after currentQuestion.limit milliseconds.
					if (answerRequired && !currentQuestion.readOnly) {
						nextButton.setEnabled(false);
						previousButton.setEnabled(false);
						currentQuestion.showResults();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Because showQuestion has not yet increased currentIndex,
								// questions[currentIndex] is the next question here.
								showQuestion(questions[currentIndex], true);
							}
						}, currentQuestion.limit);
						return;
					}
					showQuestion(questions[currentIndex], true);
				}
				break;
		}
	}

	/**
	 * Merges settings from JSON into the static fields. Each key that is present overwrites its
	 * field, and absent keys keep the current value. Numbers of 0 or below become -1. A null
	 * argument changes nothing.
	 */
	public final void loadSettings(JSONObject json) {
		if (json == null) {
			return;
		}
		//Timer
		timer = json.has("timer") ? ItemBase.getInt("timer", json) : timer;
		if (timer <= 0) {
			timer = -1;
		}
		//Timer Limit
		timerLimit = json.has("qtimer") ? ItemBase.getInt("qtimer", json) : timerLimit;
		if (timerLimit <= 0) {
			timerLimit = -1;
		}
		//Limit
		limit = json.has("qcount") ? ItemBase.getInt("qcount", json) : limit;
		if (limit <= 0) {
			limit = -1;
		}
		// With qcount missing or 0 and 12 questions loaded, limit becomes 12.
		if (limit == -1 && questions != null) {
			limit = questions.length;
		}
		questionCount = limit;
		//Try
		mode = json.has("try") ? ItemBase.getInt("try", json) : mode;
		if (mode <= 0) {
			mode = -1;
		}
		//Points
		negativePoints = json.has("negative_points") ? ItemBase.getInt("negative_points", json) : negativePoints;
		if (negativePoints <= 0) {
			negativePoints = -1;
		}
		//Answer
		answerRequired = json.has("qanswer") ? ItemBase.getBoolean("qanswer", json) : answerRequired;
		//navigate
		navigateEnabled = json.has("navigate") ? ItemBase.getBoolean("navigate", json) : navigateEnabled;
		//Shuffle
		shuffle = json.has("shuffle") ? ItemBase.getBoolean("shuffle", json) : shuffle;
		//show_progress
		showProgress = json.has("show_progress") ? ItemBase.getBoolean("show_progress", json) : showProgress;
		//show_results
		showResults = json.has("show_results") ? ItemBase.getBoolean("show_results", json) : showResults;
		//solve_wrongs
		solveWrongs = json.has("solve_wrongs") ? ItemBase.getBoolean("solve_wrongs", json) : solveWrongs;
		//can_skip
		leave_empty = json.has("leave_empty") ? ItemBase.getBoolean("leave_empty", json) : leave_empty;
	}

	/**
	 * Shows a question through a child fragment chosen by its Type. When Type is missing, it moves
	 * on in the same direction instead, so a run of untyped questions is skipped one after
	 * another.
	 */
	public final void showQuestion(JSONObject question, boolean next_) {
		String type = JsonUtils.getString("Type", question);
		// currentCode is set before the Type check, so it changes even for a question that is
		// skipped.
		currentCode = JsonUtils.getString("code", question);
		if (type == null) {
			if (next_) {
				showNextQuestion();
			} else {
				showPreviousQuestion();
			}
			return;
		}
		// The counter is raised only when moving forward. showPreviousQuestion lowers it before
		// calling here.
		if (next_) {
			currentIndex++;
			String prog = currentIndex + "/" + questionCount;
			positionText.setText("" + currentIndex);
			countText.setText(prog);
		}

		currentQuestion = AttachmentDialogs.createQuestionByType(type);
		nextButton.setEnabled(true);
		previousButton.setEnabled(true);
		if (answerRequired || showProgress) {
			// A question that already has a stored answer opens read-only when answers are checked
			// or progress is shown, so going back to it cannot change that answer.
			if (currentCode != null && answers.has(currentCode)) {
				currentQuestion.readOnly = true;
			}
		}
		currentQuestion.setQuestionJson(question);

		if (timerBar.getVisibility() == View.VISIBLE) {
			// The per-question countdown restarts only while the bar is visible, no whole-exam
			// timer is set, and the bar's max equals timerLimit, which startExam sets when only
			// qtimer is given. ProgressCountdownRunnable is posted one second later.
			if (timer <= 0 && timerBar.getMax() == timerLimit) {
				timerBar.setMax(timerLimit);
				timerBar.setProgress(timerLimit);
				timerBar.setProgressDrawable(BaseApplication.getAppContext().getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
				handler.postDelayed(new ProgressCountdownRunnable(this), 1000);
			}
		}

		// replace swaps out the previous question fragment in the same container. commit is
		// asynchronous, so the new question appears on a later main-thread pass.
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.replace(R.id.Frm_ExamQuestionViewer, currentQuestion, "ExamTaker-Question-Showing-Route");
		trans.commit();
	}

	/**
	 * Moves back one question, but only while the exam is running, navigation is enabled and the
	 * first question is not on screen.
	 */
	public final void showPreviousQuestion() {
		if (state == 3) {
			return;
		}
		if (!navigateEnabled) {
			return;
		}

		if (currentIndex == 1) {
			BaseApplication.showToastMessage("No More Questions To View");
			return;
		}

		String key = currentQuestion.code;
		// The answer is checked again only when this question already has a stored answer. Leaving
		// a new question backwards records nothing for it.
		if (key != null && answers.has(key)) {
			if (!checkAnswer()) {
				BaseApplication.showToastMessage("You Must Answer The Question");
				return;
			}
		}
		// currentIndex is lowered before any delay, so showQuestion reads questions[currentIndex -
		// 1]. Going back from question 3 shows questions[1], the second question.
		currentIndex--;
		String prog = currentIndex + "/" + questionCount;
		positionText.setText("" + currentIndex);
		countText.setText(prog);

		// Shows the stored answer's result before stepping back, just as moving forward does when
		// answers are checked.
		if (answerRequired && !currentQuestion.readOnly) {
			nextButton.setEnabled(false);
			previousButton.setEnabled(false);
			currentQuestion.showResults();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showQuestion(questions[currentIndex - 1], false);
				}
			}, currentQuestion.limit);
			return;
		}
		showQuestion(questions[currentIndex - 1], false);
	}

	/**
	 * Records the answer on screen and keeps the counters consistent when a question is answered
	 * again. Any earlier answer for the same code is first taken back out of corrects or wrongs,
	 * and then the new answer is counted. It returns false only when the answer is empty and
	 * leave_empty is off. A question without a code always passes.
	 */
	public final boolean checkAnswer() {
		String code = JsonUtils.getString("code", currentQuestion.questionJson);
		if (code == null) {
			return true;
		}
		// refund current answer
		if (answers.has(code)) {
			// A stored answer with correct takes back one correct. Otherwise one wrong is taken
			// back, but only when negativePoints is unset or the stored answer is not empty,
			// because empty answers stored with negativePoints on were never counted.
			if (JsonUtils.getObject(code, answers).has("correct")) {
				corrects--;
				correctsText.setText("" + corrects);
				updatePoints();
			} else if (negativePoints < 1 || JsonUtils.getObject(code, answers).length() > 0) {
				wrongs--;
				wrongsText.setText("" + wrongs);
				updatePoints();
			}
		}
		//process new answer
		JSONObject answer = currentQuestion.buildAnswerJson();
		// buildAnswerJson gives null when nothing was answered.
		if (answer == null) {//leave empty skip answer
			if (!leave_empty) {//cant skip this question
				return false;
			}
			// With negative points on, a skip is stored as an empty object, and neither counter
			// moves.
			if (negativePoints >= 1) {
				answers = JsonUtils.put(answers, code, new JSONObject());
				return true;
			}
		}
		// With negative points off, a skip is stored as an empty object and counted as wrong
		// below.
		if (answer == null) {
			answer = new JSONObject();
		}

		answers = JsonUtils.put(answers, code, answer);
		if (answer.has("correct")) {
			corrects++;
			correctsText.setText("" + corrects);
			updatePoints();
		} else {
			wrongs++;
			wrongsText.setText("" + wrongs);
			updatePoints();
		}
		return true;
	}

	/**
	 * Saves the result tally and returns true when the caller may show the results dialog now. An
	 * exam without a code returns true and saves nothing. With no try limit (mode -1) it writes a
	 * local item. With a try limit it needs the network and an inprogress record, uploads the
	 * tally and returns false.
	 */
	public final boolean submitResults() {
		if (examCode == null) {
			return true;
		}
		if (mode <= 0) {
			// The local record carries the counts, the points and the answers map as a JSON
			// string.
			JSONObject parameters = JsonUtils.put(new JSONObject(), "local_save", 1);
			parameters = JsonUtils.put(parameters, "count", questionCount);
			parameters = JsonUtils.put(parameters, "corrects", corrects);
			parameters = JsonUtils.put(parameters, "wrongs", wrongs);
			parameters = JsonUtils.put(parameters, "points", points);
			parameters = answers != null ? JsonUtils.put(parameters, "answers", answers.toString()) : parameters;
			JSONObject item = new JSONObject();
			String documentCode = ItemsDatabase.createUniqueCode("res");
			// The item is filed under examCode with type Exam_Results, the same pair that
			// loadSavedExam queries by, so showSetup can later count it among the saved results.
			item = ItemsDatabase.buildItem(documentCode, examCode, "Exam_Results", parameters.toString());
			getDataStore().putItem(null, item);
			return true;
		} else {

			// When offline, a warning says the data was not saved on the server and that a try may
			// be lost. Returning false keeps the results dialog closed.
			if (!SystemUtils.isNetworkConnected()) {
				AlertDialog.Builder builder = AttachmentDialogs.createNoInternetDialog(getActivity());
				builder.setTitle(R.string.str_warning);
				String message = BaseApplication.getResourceString(R.string.str_no_connection);
				message += "\n";
				message += BaseApplication.getResourceString(R.string.messenger_exam_warning_data_not_saved_on_server);
				message += "\n";
				message += BaseApplication.getResourceString(R.string.messenger_exam_warning_try_count_will_lose);
				message += "\n\n";
				message += BaseApplication.getResourceString(R.string.messenger_exam_turn_on_net_and_try_again);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.str_retry, new CancelDialogListener(this));
				builder.show();
				return false;
			}

			// The server save needs an inprogress record for this exam. Its code is sent as
			// ExamResults[code].
			JSONObject inprogress = loadSavedExam(examCode, ItemsDatabase.contentLike("inprogress"));
			if (!inprogress.has("code")) {
				BaseApplication.showToastMessage("Exam Save Failed");
				return false;
			}
			JSONObject parameters = JsonUtils.put(new JSONObject(), "ExamResults[code]", JsonUtils.getString("code", inprogress));
			parameters = JsonUtils.put(parameters, "ExamResults[count]", questionCount);
			parameters = JsonUtils.put(parameters, "ExamResults[corrects]", corrects);
			parameters = JsonUtils.put(parameters, "ExamResults[wrongs]", wrongs);
			parameters = JsonUtils.put(parameters, "ExamResults[points]", points);
			parameters = answers != null ? JsonUtils.put(parameters, "ExamResults[answers]", answers.toString()) : parameters;
			String path = getBaseActivity().getListAdapter().getResultsSaveUrl(examCode);

			JsonResultTask task = Downloader.createTask(null);
			task.setBodyParams(parameters);
			task.progressDialog = AttachmentDialogs.createLoadingDialog(getActivity());
			// When the response holds a save object, the saved item is stored locally, sync is
			// switched on and the dialog is shown. Otherwise the raw response appears in a toast.
			task.contextHolder = new ResponseCallback(getActivity()) {
				@Override
				public void onResult(String result) {
					JSONObject saved = JsonUtils.getObject("save", JsonUtils.parseObject(result));
					if (saved == null) {
						String msg = "Exam Resault Saving Failed \n\n" + result;
						BaseApplication.showToastMessage(msg);
					} else {
						app.core.BaseApplication.syncEnabled = true;
						getDataStore().putItem(null, saved);
						showResultsDialog();
					}
				}

				@Override
				public void onBytes(byte[] bytes) {
				}
			};
			task.execute(new String[]{path});
			return false;
		}
	}

	/**
	 * Builds the pre-exam screen from examData. It fills labels for title, text, question count,
	 * timers, tries and navigation, sets a button that counts saved results, adds one row per
	 * publish window with its own start button, and adds a fallback start button when there are no
	 * windows. It returns without showing anything when examData or its code is missing.
	 */
	public final void showSetup() {
		if (examData == null) {
			return;
		}
		examCode = JsonUtils.getString("code", examData);
		if (examCode == null) {//could not get exam code
			return;
		}
		String MINUTE = BaseApplication.getResourceString(R.string.str_minute);
		String SECOND = BaseApplication.getResourceString(R.string.str_second);

		String UNKNOWN = BaseApplication.getResourceString(R.string.str_unknown);
		String NON = BaseApplication.getResourceString(R.string.str_non);
		String HAS = BaseApplication.getResourceString(R.string.str_has);
		String INFINITY = BaseApplication.getResourceString(R.string.str_infinity);
		String EXAM = BaseApplication.getResourceString(R.string.str_exam);

		//Exam Title
		TextView TxtExamTitle = setupViewer.findViewById(R.id.TxtExamTitle);
		String title = EXAM;
		if (examData.has("title")) {
			title = JsonUtils.getString("title", examData);
			title = title == null ? BaseApplication.getResourceString(R.string.str_exam) : title;
		}
		title = title.length() == 0 ? BaseApplication.getResourceString(R.string.str_exam) : title;
		TxtExamTitle.setText(title);

		//About
		TextView TxtExamAbout = setupViewer.findViewById(R.id.TxtExamAbout);
		// text starts as the title, so with no text key the about line repeats the title.
		String text = title;
		if (examData.has("text")) {
			text = JsonUtils.getString("text", examData);
			text = text == null ? "" : text;
		}
		if (text.length() == 0) {
			TxtExamAbout.setVisibility(View.GONE);
		} else {
			TxtExamAbout.setText(text);
		}

		//QCounts
		TextView TxtQCount = setupViewer.findViewById(R.id.TxtQCount);
		String strQCount = UNKNOWN;
		if (examData.has("qcount")) {
			int qCount = JsonUtils.getInt("qcount", examData);
			strQCount = qCount > 0 ? "" + qCount : UNKNOWN;
		}
		TxtQCount.setText(strQCount);

		//ExamTimer
		TextView TxtExamTimer = setupViewer.findViewById(R.id.TxtExamTimer);
		String examLabel = NON;
		if (examData.has("timer")) {
			int timerLimit = JsonUtils.getInt("timer", examData);
			if (timerLimit > 0) {
				examLabel = timerLimit + " " + MINUTE;
			}
		}
		TxtExamTimer.setText(examLabel);

		//QuestionTimer
		TextView TxtExamQTimer = setupViewer.findViewById(R.id.TxtExamQTimer);
		String qTimerLabel = NON;
		if (examData.has("qtimer")) {
			int timerLimit = JsonUtils.getInt("qtimer", examData);
			if (timerLimit > 0) {
				qTimerLabel = timerLimit + " " + SECOND;
			}
		}
		TxtExamQTimer.setText(qTimerLabel);

		//Try
		TextView TxtExamTryCount = setupViewer.findViewById(R.id.TxtExamTryCount);
		String try_ = INFINITY;
		if (examData.has("try")) {
			int count = JsonUtils.getInt("try", examData);
			if (count > 0) {
				try_ = "" + count;
				if (count == 1) {
					try_ = NON;
				}
			}
		}
		TxtExamTryCount.setText(try_);

		//TxtExamNavigation
		TextView TxtExamNavigation = setupViewer.findViewById(R.id.TxtExamNavigation);
		String navLabel = NON;
		if (examData.has("navigate")) {
			boolean navigate = JsonUtils.getBoolean("navigate", examData);
			if (navigate) {
				navLabel = HAS;
			}
		}
		TxtExamNavigation.setText(navLabel);

		// Finished attempts are the saved records not marked inprogress. A single record comes
		// back as an object with code and is wrapped as one entry, so length counts it as 1.
		// Several records are counted by their keys.
		JSONObject viewingResult = loadSavedExam(examCode, ItemsDatabase.contentNotLike("inprogress"));
		if (viewingResult.has("code")) {
			String code = JsonUtils.getString("code", viewingResult);
			String content = viewingResult.toString();
			viewingResult = JsonUtils.put(new JSONObject(), code, content);
		}
		Button btnViewingResults = setupViewer.findViewById(R.id.BtnViewExamResults);
		String resultsText = "";
		resultsText += BaseApplication.getResourceString(R.string.str_viewing) + " ";
		resultsText += viewingResult.length() + " ";
		resultsText += BaseApplication.getResourceString(R.string.str_result);
		btnViewingResults.setText(resultsText);
		if (viewingResult.length() == 0) {
			btnViewingResults.setEnabled(false);
		} else {
			btnViewingResults.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.showToastMessage("Will Show Results( next version )");
				}
			});
		}
		//Publish Date
		LinearLayout publishHolder = (LinearLayout) findView(R.id.linearLayout_PublishHolder);
		publishHolder.removeAllViews();
		JSONObject publish_dates;
		// The window list is hidden when publish_dates is absent, not an object, empty, or has no
		// keys.
		if (!examData.has("publish_dates") || (publish_dates = JsonUtils.getObject("publish_dates", examData)) == null || publish_dates.length() == 0 || JsonUtils.getKeys(publish_dates) == null || JsonUtils.getKeys(publish_dates).length == 0) {
			publishHolder.setVisibility(View.GONE);
		} else {
			String[] publishDates = JsonUtils.getKeys(publish_dates);
			for (String date : publishDates) {
				JSONObject target = JsonUtils.getObject(date, publish_dates);
				// Each key names one window. Entries with no fields get no row.
				if (target == null || target.length() == 0) {
					continue;
				}
				View rowView = getInflater().inflate(R.layout.fallon_messenger_pattern_publish_view, null);
				TextView TxtExecTime = rowView.findViewById(R.id.TxtExecTime);
				String from_day = JsonUtils.getString("from_day", target);
				String to_day = JsonUtils.getString("to_day", target);
				String from_hour = JsonUtils.getString("from_hour", target);
				String to_hour = JsonUtils.getString("to_hour", target);

				boolean remainedState = true;//remained to try
				// A window's own try count overrides mode. A count of 0 or below means unlimited
				// tries, and the saved attempts are then not counted.
				int target_count = target.has("try") ? JsonUtils.getInt("try", target) : mode;
				if (target_count > 0) {
					//Result Check Process
					String from = from_day != null ? from_day : "2020-01-01";
					long from_downline = 0;
					long from_up = 0;
					// Builds the window from_downline to from_up in seconds. A missing end day
					// defaults to the start day, a missing end hour runs to the end of the end
					// day, and a missing start hour starts at midnight of the start day.
					if (from_hour != null || to_hour != null) {//00:00-->23:59
						if (from_hour == null || to_hour == null) {// ::from -> ::

							if (from_hour != null) {// 00:00 -->
								String to_ = to_day != null ? to_day : from;
								from_downline = FormatUtils.parseTime("yyyy-MM-dd HH:mm", from + " " + from_hour);
								from_up = FormatUtils.parseTime("yyyy-MM-dd", to_);
								from_up = from_up + 86400;
							} else if (to_hour != null) {//  --> 23:59
								String to_ = to_day != null ? to_day : from;
								from_downline = FormatUtils.parseTime("yyyy-MM-dd", from);
								from_up = FormatUtils.parseTime("yyyy-MM-dd HH:mm", to_ + " " + to_hour);
							}

						} else {// ::00:00 -> 23:59::

							from_downline = FormatUtils.parseTime("yyyy-MM-dd HH:mm", from + " " + from_hour);
							String to_ = to_day != null ? to_day : from;
							from_up = FormatUtils.parseTime("yyyy-MM-dd HH:mm", to_ + " " + to_hour);
							// For a same-day window whose end hour is not after its start, the end
							// moves to the next day. So from_hour 22:00 with to_hour 02:00 covers
							// 22:00 until 02:00 the following day.
							if (to_.equals(from) && from_up <= from_downline) {//--> 00:00 -- 00:00
								from_up = from_up + 86400;
							}

						}
					} else {//00:00->00:00
						String to_ = to_day != null ? to_day : from;
						from_downline = FormatUtils.parseTime("yyyy-MM-dd", from);
						from_up = FormatUtils.parseTime("yyyy-MM-dd", to_);
						from_up = from_up + 86400;
					}

					ContentValues columnTypes = ItemsDatabase.columnTypes;
					// Both bounds are inclusive, and records marked inprogress are excluded.
					String limits = "_create >= " + from_downline + " AND _create <= " + from_up;
					limits += " AND ";
					limits += ItemsDatabase.contentNotLike("inprogress");

					// Finished attempts (records not marked inprogress) created inside the window
					// count as tries. Tries run out once target_count or more come back. A
					// single record (one with "code") counts as one.
					JSONObject TriedOnes = loadSavedExam(examCode, limits);
					int tried = TriedOnes.has("code") ? 1 : TriedOnes.length();
					if (tried >= target_count) {
						remainedState = false;
					}
				}
				long current = System.currentTimeMillis() / 1000;
				int cHour = 0;
				int cMinute = 0;
				try {
					Date d = new Date(current * 1000);
					SimpleDateFormat sdf_h = new SimpleDateFormat("HH");
					String h = sdf_h.format(d);
					cHour = Integer.parseInt(h);
					SimpleDateFormat sdf_m = new SimpleDateFormat("mm");
					String m = sdf_m.format(d);
					cMinute = Integer.parseInt(m);
				} catch (Exception ex) {
					//do nothing
				}
				boolean enable_button = true;
				// Windows with a try limit start disabled, and only the date checks below can
				// enable them. Unlimited windows start enabled.
				enable_button = target_count > 0 ? false : true;
				String current_time = BaseApplication.getResourceString(R.string.str_from_date) + " ";
				String until_time = BaseApplication.getResourceString(R.string.str_to_date) + " ";
				String time_from_hour = BaseApplication.getResourceString(R.string.str_from_time) + " ";
				String until_hour = BaseApplication.getResourceString(R.string.str_to_time) + " ";
				String timeLabel;
				//Create Time Label Process
				if (from_day != null && to_day != null) {
					String to = to_day;
					if (from_day.equals(to)) {//In One Day
						timeLabel = "" + current_time + from_day;
						if (from_hour != null) {
							timeLabel += " " + time_from_hour + from_hour;
						}
						if (to_hour != null) {
							timeLabel += " " + until_hour + to_hour;
						}
					} else {//Not In One Day
						timeLabel = "" + current_time + from_day;
						if (from_hour != null) {
							timeLabel += " " + time_from_hour + from_hour;
						}
						timeLabel += " " + until_time + to;
						if (to_hour != null) {
							timeLabel += " " + until_hour + to_hour;
						}
					}
					//Check If Is Active
					try {
						// first is the last second of the end day and last is one second after
						// midnight of the start day. isWithinSchedule decides only when current
						// lies between them; otherwise the row is disabled. A parse exception
						// keeps the earlier value.
						long first = FormatUtils.parseTime("yyyy-MM-dd", to);
						first += 86400;
						first -= 1;
						long last = FormatUtils.parseTime("yyyy-MM-dd", from_day);
						last += 1;
						if (last <= current && current <= first) {
							enable_button = FormatUtils.isWithinSchedule(from_day, to, from_hour, to_hour, current, timer);
						} else {
							enable_button = false;
						}
					} catch (Exception ex) {
						//keep the default state
					}
				} else if (from_day != null) {//publish date clause
					timeLabel = "" + current_time + from_day;
					if (from_hour != null) {
						timeLabel += " " + time_from_hour + from_hour;
					}
					if (to_hour != null) {
						timeLabel += " " + until_hour + to_hour;
					}
					try {
						long last = FormatUtils.parseTime("yyyy-MM-dd", from_day);
						last += 1;
						if (last <= current) {
							enable_button = FormatUtils.isWithinSchedule(from_day, null, from_hour, to_hour, current, timer);
						} else {
							enable_button = false;
						}
					} catch (Exception ex) {
						//keep the default state
					}
				} else if (to_day != null) {
					timeLabel = "" + until_time + to_day;
					if (from_hour != null) {
						timeLabel += " " + time_from_hour + from_hour;
					}
					if (to_hour != null) {
						timeLabel += " " + until_hour + to_hour;
					}
					try {
						long first = FormatUtils.parseTime("yyyy-MM-dd", to_day);
						first += 86400;
						first -= 1;
						// The comparison is strict, so the final second of to_day already counts
						// as past.
						if (first > current) {
							enable_button = FormatUtils.isWithinSchedule(null, to_day, from_hour, to_hour, current, timer);
						} else {
							enable_button = false;
						}
					} catch (Exception ex) {
						//keep the default state
					}
				} else {//no custom date range
					// Without dates, only limited windows are checked against the hours. Unlimited
					// ones stay enabled.
					if (target_count > 0) {
						enable_button = FormatUtils.isWithinSchedule("2020-01-01", null, from_hour, to_hour, current, timer);
					}
					timeLabel = NON;
				}
				TxtExecTime.setText(timeLabel);

				//TryLabel
				String tries_count = NON;
				if (target_count <= 0) {
					tries_count = INFINITY;
				} else if (target_count == 1) {
					tries_count = NON;
				} else {
					tries_count = target_count + "";
				}
				TextView TxtTryCount = rowView.findViewById(R.id.TxtTryCount);
				TxtTryCount.setText(tries_count);

				//ExecuteButton
				Button BtnExamPublishExecute = rowView.findViewById(R.id.BtnExamPublishExecute);
				// Unlimited windows get ExamItemClickListener. Limited ones get
				// ExamResumeClickListener while tries remain and stay disabled once the tries are
				// used up.
				if (enable_button) {
					BtnExamPublishExecute.setEnabled(true);
					if (target_count <= 0) {//Infinity
						BtnExamPublishExecute.setOnClickListener(new ExamItemClickListener(this, target));
					} else {//Limit
						if (!remainedState) {//Viewing Result Mode
							BtnExamPublishExecute.setEnabled(false);
						} else {//Resume Mode
							BtnExamPublishExecute.setOnClickListener(new ExamResumeClickListener(this, target));
						}
					}
				} else {
					BtnExamPublishExecute.setEnabled(false);
				}

				//add item view to holder
				publishHolder.addView(rowView);
			}
		}

		Button BtnExecMyExam = setupViewer.findViewById(R.id.BtnExecMyExam);
		// The personal start button appears only when no publish window is shown. Its listener
		// follows mode, just as each row follows its own try count.
		BtnExecMyExam.setVisibility(publishHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		if (BtnExecMyExam.getVisibility() == View.VISIBLE) {//user has no setup to exam
			int localLimit = mode;
			JSONObject target = examData;
			BtnExecMyExam.setEnabled(true);
			if (localLimit <= 0) {//Infinity
				BtnExecMyExam.setOnClickListener(new ExamItemClickListener(this, target));
			} else {//Limit
				BtnExecMyExam.setOnClickListener(new ExamResumeClickListener(this, target));
			}
		}
		Button BtnViewExamRanking = setupViewer.findViewById(R.id.BtnViewExamRanking);
		// The ranking button opens the exam's stats list in the browser and is hidden when
		// showResults is off.
		if (!showResults || examCode == null) {
			BtnViewExamRanking.setVisibility(View.GONE);
		} else {
			BtnViewExamRanking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = getBaseActivity().getListAdapter().getExamUrl("stats_list");
					url += "/eid:" + examCode;
					FormatUtils.openUrl(getActivity(), url);
				}
			});
		}
		setupViewer.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the exam with a dialog. With showResults on, it shows the counts and points and offers
	 * close and retry. It also offers solve-wrongs when wrong answers exist and answers were not
	 * already being checked. With showResults off, it only asks about solving wrongs or finishes
	 * the activity.
	 */
	public final void showResultsDialog() {
		if (showResults) {
			View view = getInflater().inflate(R.layout.fallon_dialog_action_results_view, null);
			TextView intelCount = view.findViewById(R.id.TxtActionIntelCount);
			intelCount.setText("" + questionCount);
			TextView intelCorrect = view.findViewById(R.id.TxtActionIntelCorrect);
			intelCorrect.setText("" + corrects);
			TextView intelWrong = view.findViewById(R.id.TxtActionIntelWrong);
			intelWrong.setText("" + wrongs);
			TextView intelPoints = view.findViewById(R.id.TxtActionIntelPoints);
			intelPoints.setText("" + points);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_check);
			builder.setTitle(R.string.str_questioning_dialog_results_title);
			builder.setView(view);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			builder.setNeutralButton(R.string.str_retry_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry clears the counters. If examData is still set, it reloads the settings
					// and returns to the setup screen; otherwise it restarts directly.
					resetState();
					if (examData == null) {
						startExam();
					} else {
						loadSettings(examData);
						showSetup();
					}
				}
			});
			if (solveWrongs && !answerRequired) {//Solving Wrongs
				final JSONObject[] wrongAnswersArray = collectWrongAnswers();
				if (wrongAnswersArray != null) {
					builder.setNegativeButton(R.string.messenger_slove_worngs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// questions is replaced before resetState, so limit and questionCount
							// become the number of wrong questions; 10 questions with 3 wrong
							// start a 3-question run. answerRequired is then forced on, which also
							// stops a further solve-wrongs offer.
							questions = wrongAnswersArray;
							resetState();
							answerRequired = true;
							startExam();
						}
					});
				}
			}

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			if (solveWrongs && !answerRequired) {//Solving Wrongs
				final JSONObject[] wrongAnswersArray = collectWrongAnswers();
				// Skipped questions stored as empty objects lack correct, so they are collected
				// here as wrong too.
				if (wrongAnswersArray == null || wrongAnswersArray.length == 0) {
					BaseApplication.showToastMessage("No Wrongly Answered Question Founded");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(R.drawable.icon_check);
				builder.setTitle(R.string.messenger_exam_solve_wrongs);
				builder.setMessage(R.string.str_exam_solve_wrongs_ask);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						questions = wrongAnswersArray;
						resetState();
						answerRequired = true;
						startExam();
					}
				});
				builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				getActivity().finish();
			}
		}
	}

	/**
	 * Starts an attempt from the current static settings. It may shuffle, sets up the timer bar,
	 * shows the widgets, sets state 1 and shows the first question. A whole-exam time in minutes
	 * takes priority over a per-question time in seconds.
	 */
	public final void startExam() {
		if (shuffle) {
			if (questions != null) {
				// Makes questions.length - 1 swaps of two random indexes, which may be the same
				// index. Arrays of 0 or 1 elements are left unchanged.
				for (int x = 0; x < questions.length - 1; x++) {
					int s1 = (int) (Math.random() * questions.length);
					int s2 = (int) (Math.random() * questions.length);
					JSONObject c1 = questions[s1];
					JSONObject c2 = questions[s2];
					questions[s1] = c2;
					questions[s2] = c1;
				}
			}
		}
		if (timer >= 1) {
			// With timer 15, the bar runs 900 one-second ticks.
			timerBar.setMax((timer * 60));
			timerBar.setProgress((timer * 60));
			timerBar.setVisibility(View.VISIBLE);
		} else if (timerLimit >= 1) {
			timerBar.setMax(timerLimit);
			timerBar.setProgress(timerLimit);
			timerBar.setVisibility(View.VISIBLE);
		} else {
			timerBar.setVisibility(View.INVISIBLE);
		}

		if (showProgress) {
			progressHolder.setVisibility(View.VISIBLE);
		} else {
			progressHolder.setVisibility(View.GONE);
		}
		nextButton.setEnabled(true);
		if (navigateEnabled) {
			previousButton.setEnabled(true);
		} else {
			previousButton.setEnabled(false);
		}
		nextButton.setVisibility(View.VISIBLE);
		previousButton.setVisibility(View.VISIBLE);
		state = 1;
		if (setupViewer != null) {
			setupViewer.setVisibility(View.INVISIBLE);
		}
		// Only the whole-exam timer is posted here. A per-question countdown is started from
		// showQuestion.
		if (timer >= 1) {//Whole Exam Timer
			handler.postDelayed(timerTask, 1000);
		}
		showNextQuestion();
	}

	/**
	 * Returns the questions whose stored answer lacks correct, or null when answers is null or
	 * nothing qualifies. Questions without a code or without a stored answer are left out, and
	 * questions sharing a code collapse into one entry.
	 */
	public static JSONObject[] collectWrongAnswers() {
		if (answers == null) {
			return null;
		}
		JSONObject selectionWrongs = new JSONObject();
		for (JSONObject question : questions) {
			String aq_code = JsonUtils.getString("code", question);
			if (aq_code == null) {
				continue;
			}
			if (answers.has(aq_code)) {
				JSONObject answer = JsonUtils.getObject(aq_code, answers);
				if (answer == null) {
					continue;
				}
				if (!answer.has("correct")) {//Wrong Answered Question
					selectionWrongs = JsonUtils.put(selectionWrongs, aq_code, question);
				}
			}
		}
		//Convert Object to Array
		String[] codes = JsonUtils.getKeys(selectionWrongs);
		if (codes == null) {
			return null;
		}
		if (codes.length == 0) {
			return null;
		}
		JSONObject[] selectionWrongArray = new JSONObject[codes.length];
		int nBy = 0;
		for (String object : codes) {//Populate Array
			JSONObject wrongQuestion = JsonUtils.getObject(object, selectionWrongs);
			selectionWrongArray[nBy] = wrongQuestion;
			nBy++;
		}
		return selectionWrongArray;
	}

	public final void updatePoints() {
		//3 wrong = 1 correct
		int correctCounted = corrects;
		int wrongsCounted = wrongs;
		wrongsCounted = Integer.valueOf(wrongsCounted / 3);
		// Ten points per correct answer, minus ten for each full group of three wrong answers. 7
		// correct and 5 wrong give (7 - 1) * 10 = 60. Integer division drops the remainder, and
		// the total can go negative.
		points = (correctCounted - wrongsCounted) * 10;

		pointsText.setText("" + points);
	}

	public final JSONObject loadSavedExam(String eid, String limits) {
		// A null query result becomes an empty object, so callers can call has and length
		// directly.
		JSONObject results = getDataStore().queryItems(eid, "Exam_Results", limits);
		results = results == null ? new JSONObject() : results;
		return results;
	}

	/**
	 * Restores the default for every setting except answerRequired, which keeps its value, and
	 * leaves shuffle on until loadSettings reads it again. It also clears the counters and labels
	 * and sizes limit and questionCount to the current questions.
	 */
	public final void resetState() {
		limit = -1;
		negativePoints = -1;
		mode = -1;
		timer = -1;
		timerLimit = -1;
		answerRequired = !answerRequired ? false : answerRequired;
		navigateEnabled = true;
		shuffle = true;
		showProgress = true;
		showResults = true;
		solveWrongs = true;
		leave_empty = true;

		if (questions != null) {
			limit = questions.length;
			questionCount = questions.length;
			answers = new JSONObject();
		}
		currentIndex = 0;
		corrects = 0;
		wrongs = 0;
		points = 0;

		countText.setText("");
		correctsText.setText("");
		wrongsText.setText("");
		pointsText.setText("");
		positionText.setText("");
	}

	@Override
	public final void onPostsLoaded(JSONObject json) {

	}

	@Override
	public final void onBeforeLoad(JSONObject object) {

	}

	@Override
	public final void onPurchaseRequired(JSONObject object, JSONObject object1) {

	}

	@Override
	public final PostView createItemView(JSONObject object) throws IOException {
		return new QuestionViewFactory(getActivity(), object);
	}

	@Override
	public final Runnable getScrollBounceAction() {
		return new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		resetState();
		// resetState must run before loadSettings, which overwrites its defaults, and both must
		// run before startExam or showSetup read the settings.
		loadSettings(examData);
		examCode = ItemBase.getCode(examData);
		if (examCode == null) {//no publishing
			startExam();
		} else {
			showSetup();
		}

		return getRootView();
	}

	@Override
	public final void onDestroy() {
		// Removing every callback stops the exam timer and any delayed question change or submit.
		// Clearing the statics keeps the next exam from inheriting this one's data.
		handler.removeCallbacksAndMessages(null);
		questions = null;
		answers = null;
		examData = null;
		super.onDestroy();
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.fallon_messenger_fragment_exam_taker;
	}

	@Override
	public final void setupViews() {
		// Binds the widgets and hides the timer, the progress block and the navigation buttons
		// until startExam shows them. The timer spinner is always hidden.
		timerBar = (ProgressBar) findView(R.id.PrgActionTimer);
		timerBar.setVisibility(View.INVISIBLE);
		Spinner spnActionTimer = (Spinner) findView(R.id.spnActionTimer);
		spnActionTimer.setVisibility(View.GONE);
		progressHolder = findView(R.id.Rel_Action_Progress_Holder);
		countText = (TextView) findView(R.id.txt_action_progress_count);
		correctsText = (TextView) findView(R.id.txt_action_progress_corrects);
		wrongsText = (TextView) findView(R.id.txt_action_progress_wrongs);
		pointsText = (TextView) findView(R.id.txt_action_progress_points);
		progressHolder.setVisibility(View.GONE);
		positionText = (TextView) findView(R.id.txt_action_progress_position);
		positionText.setText("");
		nextButton = (Button) findView(R.id.btnNextQuestioning);
		previousButton = (Button) findView(R.id.btnPreviousQuestioning);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNextQuestion();
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPreviousQuestion();
			}
		});
		nextButton.setVisibility(View.INVISIBLE);
		previousButton.setVisibility(View.INVISIBLE);
		setupViewer = findView(R.id.IncExamSetupViewer);
		postsHolder = (LinearLayout) findView(R.id.linTempPostHolder);
	}

	@Override
	public final PostView decorateItemView(PostView postView) {
		return postView;
	}

	@Override
	public final void bindPurchaseLabels(TextView textView, TextView textView1, JSONObject object) {

	}

	@Override
	public final void openStoredItem(JSONObject object) {

	}

	@Override
	public final FragmentViewerRouter getBaseActivity() {
		// The value from getActivity() must be a FragmentViewerRouter (ExamTaker), or the cast throws
		// ClassCastException.
		return (FragmentViewerRouter) getActivity();
	}

	@Override
	public final ItemBase getDataStore() {
		// Saved results are read and written through the hosting activity's navigation model.
		return getBaseActivity().getNavigationModel();
	}

}

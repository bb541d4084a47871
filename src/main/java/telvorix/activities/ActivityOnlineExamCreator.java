/*
 * Turns a JSON set of questions from the intent's "questions" extra into a form for creating an
 * online exam. onCreate parses and filters the questions, fills the form with fixed defaults,
 * hides most settings, and wires up the date and time pickers and the create button. The public
 * fields are read later by SendExamClickListener when the button is pressed, and by the link
 * listeners after the server replies. All of these fields must therefore be assigned here before
 * those listeners run. If long-answer questions were removed, a delayed dialog reports it and sets
 * the button state.
 */
package telvorix.activities;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import ir.apgol.teachmebank.R;

import exam.datetime.ClearDateClickListener;
import exam.datetime.ClearTimeClickListener;
import exam.datetime.OpenDatePickerListener;
import exam.datetime.OpenTimePickerListener;

import org.json.JSONObject;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

import app.json.JsonUtils;

import app.core.BaseActivity;

public class ActivityOnlineExamCreator extends BaseActivity {

	public JSONObject examQuestions;
	public String courseId, parentId;
	public EditText titleInput, linkInput, minutesInput, eachQuestionTimeInput, questionCountInput;
	public EditText tryCountInput, negativePointsInput;
	public Switch shuffleSwitch, answerSwitch, navigateSwitch, showProgressSwitch;
	public Switch showResultsSwitch, solveWrongsSwitch, leaveEmptySwitch;
	public Button createButton;

	/**
	 * Builds the form key for an exam setting by joining "new-exam[", the given name and "]".
	 * Every setting in the request uses this key format.
	 */
	public static String newExamKey(String name) {
		return CompatUtils.concat3("new-exam[", name, "]");
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvorix_activity_exam_creator);
		String qs = getIntent().getStringExtra("questions");
		examQuestions = JsonUtils.parseObject(qs);
		// When no question object comes back, the activity shows a toast and closes. The return
		// keeps the rest of onCreate from using the null object.
		if (examQuestions == null) {
			BaseApplication.showToastMessage("Exam Questions Not Received");
			finish();
			return;
		}
		// long-answer questions are removed, the user is told about it below
		boolean shouldExit = false;
		// Each entry is either the question itself or a wrapper that holds it under "q". The type
		// is read from whichever object results.
		for (String qid : JsonUtils.getKeys(examQuestions)) {
			JSONObject q = JsonUtils.getObject(qid, examQuestions);
			if (q.has("q")) {
				q = JsonUtils.getObject("q", q);
			}
			// The type match ignores case. Removed entries are left out of both the question count
			// and the upload.
			if ("Long-Answer".equalsIgnoreCase(JsonUtils.getString("Type", q))) {
				shouldExit = true;
				examQuestions.remove(qid);
			}
		}
		// Missing ids get placeholder strings, so the course and parent values put into the
		// request are never null.
		courseId = getIntent().getStringExtra("cid");
		if (courseId == null) courseId = "unknown_course";
		parentId = getIntent().getStringExtra("sid");
		if (parentId == null) parentId = "unknown_parent";
		titleInput = (EditText) findViewById(R.id.EtxtSendExamTitle);
		linkInput = (EditText) findViewById(R.id.EtxtSendExamSettingLink);
		minutesInput = (EditText) findViewById(R.id.EtxtSendExamSettingMins);
		eachQuestionTimeInput = (EditText) findViewById(R.id.EtxtSendExamSettingEachQTime);
		questionCountInput = (EditText) findViewById(R.id.EtxtSendExamSettingQsCount);
		// The visible text is a label ending in " : " and the count. The field is disabled, and
		// the bare count is kept as a string in the tag, for example "12". SendExamClickListener
		// reads the tag, not the text.
		String questionsCountLabel = CompatUtils.newStringBuilderWith(BaseApplication.getResourceString(R.string.str_exam_questions_count), " : ")
				.append(examQuestions.length()).toString();
		questionCountInput.setText(questionsCountLabel);
		questionCountInput.setEnabled(false);
		questionCountInput.setTag("" + examQuestions.length());
		// The settings below are hidden but keep fixed values that are still sent: one try, -1
		// negative points, shuffle and show-results on, and the rest off.
		tryCountInput = (EditText) findViewById(R.id.EtxtSendExamSettingTry);
		tryCountInput.setVisibility(View.GONE);
		tryCountInput.setText("1");
		negativePointsInput = (EditText) findViewById(R.id.EtxtSendExamSettingNegative);
		negativePointsInput.setVisibility(View.GONE);
		negativePointsInput.setText("-1");
		shuffleSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShuffle);
		shuffleSwitch.setChecked(true);
		shuffleSwitch.setVisibility(View.GONE);
		answerSwitch = (Switch) findViewById(R.id.SwchSendExamSettingAnswer);
		answerSwitch.setChecked(false);
		answerSwitch.setVisibility(View.GONE);
		navigateSwitch = (Switch) findViewById(R.id.SwchSendExamSettingNavigate);
		navigateSwitch.setChecked(false);
		navigateSwitch.setVisibility(View.GONE);
		showProgressSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShowProgress);
		showProgressSwitch.setChecked(false);
		showProgressSwitch.setVisibility(View.GONE);
		showResultsSwitch = (Switch) findViewById(R.id.SwchSendExamSettingShowResults);
		showResultsSwitch.setChecked(true);
		showResultsSwitch.setVisibility(View.GONE);
		solveWrongsSwitch = (Switch) findViewById(R.id.SwchSendExamSettingSolveWorngs);
		solveWrongsSwitch.setChecked(false);
		solveWrongsSwitch.setVisibility(View.GONE);
		leaveEmptySwitch = (Switch) findViewById(R.id.SwchSendExamSettingLeaveEmpty);
		leaveEmptySwitch.setChecked(false);
		leaveEmptySwitch.setVisibility(View.GONE);
		String str_accept = BaseApplication.getResourceString(R.string.str_accept);
		ImageButton dateDeleteBtn = (ImageButton) findViewById(R.id.ImgBtnDeleteDate2);
		ImageButton timeDeleteBtn = (ImageButton) findViewById(R.id.ImgBtnDeleteTime2);
		dateDeleteBtn.setOnClickListener(new ClearDateClickListener());
		timeDeleteBtn.setOnClickListener(new ClearTimeClickListener());
		// SendExamClickListener reads these two inputs by id directly, not through fields.
		EditText dateInput = (EditText) findViewById(R.id.EdTxtSelectDate2);
		EditText timeInput = (EditText) findViewById(R.id.EdTxtSelectTime2);
		ImageButton dateSelectBtn = (ImageButton) findViewById(R.id.ImgBtnSelectDate2);
		ImageButton timeSelectBtn = (ImageButton) findViewById(R.id.ImgBtnSelectTime2);
		dateSelectBtn.setOnClickListener(new OpenDatePickerListener(this, str_accept, dateInput));
		timeSelectBtn.setOnClickListener(new OpenTimePickerListener(this, str_accept, timeInput));
		createButton = (Button) findViewById(R.id.BtnCreateOnlineExam);
		createButton.setOnClickListener(new SendExamClickListener(this));
		// After 500 ms the notice decides the button state. With at least one question left, the
		// button is enabled and OK only dismisses. With none left, the button is disabled and Back
		// closes the activity. The dialog is not cancelable, so its button must be used.
		if (shouldExit) {
			SystemUtils.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineExamCreator.this);
					builder.setTitle(R.string.str_notice);
					builder.setMessage(R.string.str_long_answer_question_not_allowrd);
					builder.setCancelable(false);
					DialogInterface.OnClickListener listener;
					int buttonText;
					if (examQuestions.length() >= 1) {
						createButton.setEnabled(true);
						buttonText = R.string.str_ok;
						listener = new DismissClickListener();
					} else {
						createButton.setEnabled(false);
						buttonText = R.string.str_back;
						listener = new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						};
					}
					builder.setPositiveButton(buttonText, listener);
					builder.create().show();
				}
			}, 500);
		} else {
			createButton.setEnabled(true);
		}
	}

}

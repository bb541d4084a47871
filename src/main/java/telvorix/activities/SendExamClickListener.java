/*
 * Gathers the creator form into one JSON object of "new-exam[...]" keys plus the questions, course
 * and parent entries, checks it, and sends it to "Lms/Exams/New" in a background task. The
 * response goes to ExamCreateCallback. Checking stops at the first failure: a title under five
 * characters or fewer than four questions shows a toast and sends nothing. Empty optional text
 * fields are left out, and switches add a value only when checked. The badges and the publish-date
 * object are always added.
 */
package telvorix.activities;

import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;

import android.view.View;
import android.widget.EditText;

import app.core.ItemBase;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.BaseApplication;

import app.http.ProgressDialogBuilder;
import app.http.FormatUtils;

import app.json.JsonUtils;

import app.core.Downloader;

import app.invites.InviteAppBase;

public final class SendExamClickListener implements View.OnClickListener {
	// context : ActivityOnlineExamCreator

	public final ActivityOnlineExamCreator creator;

	public SendExamClickListener(ActivityOnlineExamCreator creator) {
		this.creator = creator;
	}

	@Override
	public final void onClick(View v) {
		JSONObject sendExamParams = new JSONObject();
		sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("ptype"), "exam");
		sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("ptype_exam"), "t");
		// The whole filtered question object goes as one JSON string. Course and parent ids are
		// sent both as plain keys and as "new-exam" keys.
		sendExamParams = JsonUtils.put(sendExamParams, "efc_questions", creator.examQuestions.toString());
		sendExamParams = JsonUtils.put(sendExamParams, "cid", creator.courseId);
		sendExamParams = JsonUtils.put(sendExamParams, "sid", creator.parentId);
		sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("course"), creator.courseId);
		sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("parent"), creator.parentId);
		String str = creator.titleInput.getText().toString();
		// "Quiz" (4 characters) is rejected and "Quiz 1" is accepted. Nulling the object and
		// checking right after ends the click without sending.
		if (str.length() >= 5) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("title"), str);
		} else {
			BaseApplication.toastRes(R.string.str_exam_title_required);
			sendExamParams = null;
		}
		if (sendExamParams == null) return;
		str = creator.linkInput.getText().toString();
		if (str.length() >= 1) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("return"), str);
		}
		// Blank time fields are omitted from the request. Otherwise the text is sent as an
		// integer.
		str = creator.minutesInput.getText().toString();
		if (str.length() != 0) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("timer"), Integer.valueOf(str));
		}
		str = creator.eachQuestionTimeInput.getText().toString();
		if (str.length() != 0) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("qtimer"), Integer.valueOf(str));
		}
		// The count comes from the tag set in onCreate: a tag of "3" is rejected and "4" passes.
		str = creator.questionCountInput.getTag().toString();
		if (FormatUtils.parseInt(str) >= 4) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("qcount"), Integer.valueOf(str));
		} else {
			BaseApplication.toastRes(R.string.str_exam_4_questions_required);
			sendExamParams = null;
		}
		if (sendExamParams == null) return;
		// These hidden fields hold "1" and "-1" from onCreate, so both keys are normally sent.
		str = creator.tryCountInput.getText().toString();
		if (str.length() != 0) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("try"), Integer.valueOf(str));
		}
		str = creator.negativePointsInput.getText().toString();
		if (str.length() != 0) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("negative_points"), Integer.valueOf(str));
		}
		// A checked switch adds its key with 1, and an unchecked one is left out rather than sent
		// as 0. With the onCreate defaults, only shuffle and show_results are added.
		if (creator.shuffleSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("shuffle"), 1);
		}
		if (creator.answerSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("qanswer"), 1);
		}
		if (creator.navigateSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("navigate"), 1);
		}
		if (creator.showProgressSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("show_progress"), 1);
		}
		if (creator.showResultsSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("show_results"), 1);
		}
		if (creator.solveWrongsSwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("solve_wrongs"), 1);
		}
		if (creator.leaveEmptySwitch.isChecked()) {
			sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("leave_empty"), 1);
		}
		// badges keyed by the upper bound of each score range
		JSONObject sendExamJsonBadges = new JSONObject();
		// Produces four entries, "39", "59", "79" and "100", each mapped to its localized text.
		for (int i = 0; i <= 3; i++) {
			int end = 0;
			int textRes = 0;
			switch (i) {
			case 0:
				end = 39;
				textRes = R.string.str_point_need_more_work;
				break;
			case 1:
				end = 59;
				textRes = R.string.str_point_acceptable;
				break;
			case 2:
				end = 79;
				textRes = R.string.str_point_good;
				break;
			case 3:
				end = 100;
				textRes = R.string.str_point_very_good;
				break;
			}
			String text = BaseApplication.getResourceString(textRes);
			sendExamJsonBadges = JsonUtils.put(sendExamJsonBadges, "" + end, text);
		}
		sendExamParams = JsonUtils.put(sendExamParams,  ActivityOnlineExamCreator.newExamKey("badges"), sendExamJsonBadges);
		JSONObject publishDates = new JSONObject();
		// The date and time are each added only when non-empty. The resulting object is then
		// wrapped with the key "pub1".
		EditText input = (EditText) creator.findViewById(R.id.EdTxtSelectDate2);
		str = input.getText().toString();
		if (str.length() >= 1) {
			publishDates = JsonUtils.put(publishDates, "to_day", str);
		}
		input = (EditText) creator.findViewById(R.id.EdTxtSelectTime2);
		str = input.getText().toString();
		if (str.length() >= 1) {
			publishDates = JsonUtils.put(publishDates, "to_hour", str);
		}
		publishDates = JsonUtils.wrap(publishDates, "pub1");
		sendExamParams = JsonUtils.put(sendExamParams, ActivityOnlineExamCreator.newExamKey("publish_dates"), publishDates);
		// Index 0 of the split result (the form fields) becomes the body and index 1 (files) the
		// query parameters.
		JSONObject[] splitResult = ItemBase.splitFileKeys(sendExamParams);
		JSONObject queryParams = splitResult[1];
		JSONObject bodyParams = splitResult[0];
		String url = Downloader.buildUrl("Lms/Exams/New");
		// The loading dialog is handed to the task. Query and body parts are set before execute,
		// which receives the URL as its only argument.
		ProgressDialogBuilder progressDialog = AttachmentDialogs.createLoadingDialogWithMessage(R.string.str_creating_exam, creator);
		JsonResultTask task = Downloader.createTask(new ExamCreateCallback(this, creator));
		task.setQueryParams(queryParams);
		task.setBodyParams(bodyParams);
		task.progressDialog = progressDialog;
		task.execute(new String[] {url});
	}

}

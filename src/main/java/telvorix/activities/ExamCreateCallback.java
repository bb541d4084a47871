/*
 * Handles the server's reply to the exam request sent by SendExamClickListener. onResult reads the
 * new exam id from the "insert" field and builds the exam's take link from it. It then shows a
 * non-cancelable dialog whose copy and share buttons pass the link to CopyLinkClickListener and
 * ShareLinkClickListener. Both reach the form through the sender field. Byte replies are ignored.
 */
package telvorix.activities;

import android.app.AlertDialog;

import app.core.Downloader;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import app.core2.BaseApplication;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class ExamCreateCallback extends ResponseCallback {
	// context : ActivityOnlineExamCreator

	public final SendExamClickListener sender;

	public ExamCreateCallback(SendExamClickListener sender, ActivityOnlineExamCreator activity) {
		super(activity);
		this.sender = sender;
	}

	@Override
	public final void onResult(String resultString) {
		JSONObject result = Downloader.parseJson(resultString);
		String examId = JsonUtils.getString("insert", result);
		// A missing "insert" value counts as failure. Only a toast appears and the form stays
		// open, so the user can send again.
		if (examId == null) {
			BaseApplication.toastRes(R.string.str_exam_creation_failed);
			return;
		}
		// An id of 42 gives the path "Lms/Exams/Take/eid:42", which getLmsUrl turns into the link.
		String link = Downloader.getLmsUrl("Lms/Exams/Take/eid:" + examId);
		String message = BaseApplication.getResourceString(R.string.str_online_exam_created) + "\n\n" + link;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.str_online_exam);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.str_copy_link,
				new CopyLinkClickListener(this, link));
		builder.setNeutralButton(R.string.str_share_link,
				new ShareLinkClickListener(this, link));
		// With cancel disabled, only the copy or share button closes this dialog, and each of them
		// finishes the activity.
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public final void onBytes(byte[] resultBytes) {
	}

}

/*
 * Handles the reply to the exams request and redraws the list through the fragment. A reply with
 * an "exams" member replaces the stored exams. A failed reply keeps any earlier exams and shows a
 * failure toast, or adds a "no exams" view when nothing was loaded before. showExams then runs in
 * every case.
 */
package app.exam2;

import android.view.View;

import app.attach.AttachmentDialogs;

import app.core.Downloader;

import app.core2.BaseApplication;

import app.json.JsonUtils;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ExamsResponseHandler extends ResponseCallback {

	public final MyExamsFragment fragment;

	@Override
	public final void onResult(String content) {
		JSONObject contentObj = Downloader.parseJson(content);

		if (contentObj != null && contentObj.has("exams")) {
			fragment.exams = JsonUtils.getObject("exams", contentObj);
		} else if (fragment.exams != null) {
			BaseApplication.toastRes(R.string.str_request_faild);
		} else {
			View noExamView = AttachmentDialogs.createNoPostErrorView(fragment.getHostActivity(), R.string.str_no_exams);
			fragment.examsHolder.addView(noExamView);
			fragment.exams = JsonUtils.getObject("exams", contentObj);
		}

		fragment.showExams();
	}

	public ExamsResponseHandler(MyExamsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onBytes(byte[] bytes) {
	}
}

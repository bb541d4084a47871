/*
 * Copies only the keys of a dialog's selection into a fresh object, each mapped to 1, stores it in
 * ExamCreatorFragment's static questionBank, then shows the creator.
 */
package app.lms.views;

import android.content.DialogInterface;

import org.json.JSONObject;

import solravia.CourseHomeFragment;
import app.json.JsonUtils;

/** Uses the selected keys as the exam's question bank and opens the exam creator. */
public final class ApplySetupClickListener implements DialogInterface.OnClickListener {
	public final LmsBaseFragment host;
	public final JSONObject selection;
	public final ExamCreatorFragment examCreator;

	public ApplySetupClickListener(CourseHomeFragment host, JSONObject selection, ExamCreatorFragment examCreator) {
		this.host = host;
		this.selection = selection;
		this.examCreator = examCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		JSONObject json = new JSONObject();
		// Selection values are ignored: {"x":true,"y":0} becomes {"x":1,"y":1}, and an empty
		// selection gives an empty bank.
		for (String sid : JsonUtils.getKeys(selection))
			JsonUtils.put(json, sid, 1);
		ExamCreatorFragment.questionBank = json;
		host.showPreviewFragment(examCreator, "mysetupexecute");
	}
}

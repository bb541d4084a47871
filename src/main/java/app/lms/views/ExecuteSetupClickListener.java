package app.lms.views;

import android.content.DialogInterface;

import org.json.JSONObject;

import app.core.ComponentViewer;
import solravia.CourseHomeFragment;
import app.json.JsonUtils;

/**
 * Uses the current item plus the given keys as the exam's question bank and
 * opens the exam creator.
 */
public final class ExecuteSetupClickListener implements DialogInterface.OnClickListener {
	public final LmsBaseFragment host;
	public final String[] keys;
	public final ExamCreatorFragment examCreator;

	public ExecuteSetupClickListener(CourseHomeFragment host, String[] keys, ExamCreatorFragment examCreator) {
		this.host = host;
		this.keys = keys;
		this.examCreator = examCreator;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The bank starts from ComponentViewer.currentItemKey. Each given key is then added with
		// value 1, and repeated keys collapse into one.
		JSONObject json = JsonUtils.wrap(1, ComponentViewer.currentItemKey);
		for (String key : keys)
			JsonUtils.put(json, key, 1);
		ExamCreatorFragment.questionBank = json;
		host.showPreviewFragment(examCreator, "mysetupexecute");
	}
}

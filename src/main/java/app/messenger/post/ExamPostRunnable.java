package app.messenger.post;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.core.ItemBase;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

/**
 * Fills the exam view of an exam post (the view tagged "exam"): the post's title or text and one
 * row per exam file. A row's tag is the file entry with "Exam" set to the post code, so a tap goes
 * through the viewer's openItem: the file is downloaded, then opened in the exam taker with this
 * post as its exam data.
 */
public final class ExamPostRunnable implements Runnable {
	public final PostView postView;

	public ExamPostRunnable(PostView postView) {
		this.postView = postView;
	}

	@Override
	public final void run() {
		View holder = postView.findViewWithTag("exam");
		JSONObject post = postView.getDataManager().readRecord(postView.postCode);
		if (!(holder instanceof LinearLayout) || post == null) {
			return;
		}
		LinearLayout examView = (LinearLayout) holder;
		examView.removeAllViews();
		String title = ItemBase.getItemTitle(post);
		if (title == null) {
			title = ItemBase.getText(post);
		}
		if (title != null) {
			TextView titleView = new TextView(postView.getContext());
			titleView.setText(title);
			examView.addView(titleView);
		}
		JSONObject files = ItemBase.getFilesEntry(post);
		String[] keys = JsonUtils.getKeys(files);
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			JSONObject entry = ItemBase.resolveFileEntry(key, files);
			String type = JsonUtils.getString("type", entry);
			if (entry == null || type == null || !type.contains("fallon_eqc")) {
				continue;
			}
			entry = JsonUtils.put(entry, "Exam", postView.postCode);
			View row = postView.createFileView(R.drawable.icon_compose, entry, true);
			row.setTag(entry);
			examView.addView(row);
		}
	}
}

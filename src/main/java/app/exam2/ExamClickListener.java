/*
 * Opens an action menu for a tapped exam row, offering details, running the exam, or its results
 * list, and passes the picked action, with the exam code and JSON object, to an
 * ExamActionListener.
 */
package app.exam2;

import android.app.AlertDialog;
import android.view.View;

import app.attach.AttachmentDialogs;

import app.core.ItemBase;

import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ExamClickListener implements View.OnClickListener
{
	@Override
	public final void onClick(final View view)
	{
		// The row's tag must be the exam JSONObject, which ExamAdapter.createView sets.
		final JSONObject item = (JSONObject) view.getTag();
		final String code = ItemBase.getCode(item);

		String[] itemTitles = new String[] {
				BaseApplication.getResourceString(R.string.str_exam_details),
				BaseApplication.getResourceString(R.string.str_exec_exam),
				BaseApplication.getResourceString(R.string.str_results_list) };

		AlertDialog.Builder builder = AttachmentDialogs.createListDialog(
				adapter.fragment.getHostActivity(), itemTitles, new ExamActionListener(this, code, item));

		builder.setTitle(R.string.str_select_action);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Gives access to the fragment's host activity.
	 */
	public final MyExamsFragment.ExamAdapter adapter;

	public ExamClickListener(MyExamsFragment.ExamAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
}

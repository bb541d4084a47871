package app.exam2;

import raldalia.activities.LinkRouter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.core.Downloader;

import app.core2.BaseApplication;

import app.core2.SystemUtils;

import app.http.FormatUtils;

import app.question2.ExamTakerFragment;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

/**
 * Runs the menu entry picked for one exam; "which" follows the title order in ExamClickListener.
 */
public final class ExamActionListener implements DialogInterface.OnClickListener
{

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Details open in a plain dialog filled by ExamTakerFragment.showExamInfo.
		if (which == 0)
		{
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(
					clickListener.adapter.fragment.getHostActivity());
			View tab = clickListener.adapter.fragment.getInflater().inflate(R.layout.fallon_messenger_pattern_exam_view, null);
			ExamTakerFragment.showExamInfo(tab, code, item);
			dialog2.setView(tab);
			dialog2.create().show();
		} else if (which == 1)
		{
			Intent intent = new Intent(
					clickListener.adapter.fragment.getHostActivity(),
					LinkRouter.class);
			// The exam code is appended unencoded as the eid value.
			intent.putExtra("link", "http://exams.example/index.php?activity=examtaker&eid=" + code);
			clickListener.adapter.fragment.startIntent(intent);
		} else
		{
			// Every other index, in practice 2, opens the results list and needs a network
			// connection.
			MyExamsFragment fragment = clickListener.adapter.fragment;

			if (!SystemUtils.isNetworkConnected())
			{
				BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			} else
			{
				// The same statsTarget as the fragment's module name picks which stats list the
				// server returns.
				String statsUrl = Downloader.buildUrl("Post/Exam/stats_list/target:" + fragment.statsTarget + "/eid:" + code + "/ui:html");
				FormatUtils.openUrl(fragment.getHostActivity(), statsUrl);
			}
		}
	}

	public final String code;
	public final ExamClickListener clickListener;
	public final JSONObject item;

	public ExamActionListener(final ExamClickListener clickListener, final String code, final JSONObject item)
	{
		super();
		this.clickListener = clickListener;
		this.code = code;
		this.item = item;
	}
}

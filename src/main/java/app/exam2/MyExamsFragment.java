/*
 * Loads the exam list from the LMS "Exams/My" endpoint and fills a vertical holder with one row
 * per exam. setupViews finds the holder and starts loadExams. The download's ExamsResponseHandler
 * stores the result in exams and calls showExams, which feeds the array to a list loader that uses
 * ExamAdapter to build each row. Each row carries its exam object as a tag, which
 * ExamClickListener reads to offer actions.
 */
package app.exam2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attach.AttachmentDialogs;

import app.attach.JsonResultTask;

import app.core.Downloader;

import app.core.BaseApplication;

import app.core.ItemBase;


import app.core2.SystemUtils;

import app.http.ProgressDialogBuilder;

import app.json.JsonUtils;

import app.lms.views.LmsApi;

import app.lms.views.LmsSyncManager;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public class MyExamsFragment
		extends BaseFragment
{
	public JSONObject exams;
	/**
	 * Same identifier that ExamsKey and ExamsStoreKey return.
	 */
	public final String statsTarget = "app_telvorix_lms_exams";

	public LinearLayout examsHolder;

	public static final int DEFAULT_FLAGS = 0;

	@Override
	public final int getLayoutResId()
	{
		return R.layout.telvorix_fragment_my_online_exams;
	}

	@Override
	public final void setupViews()
	{
		if (getHostActivity().getActionBar() != null)
		{
			getHostActivity().getActionBar().setTitle(
					R.string.str_exams_list);
		}

		examsHolder = (LinearLayout) findView(R.id.LinExamsHolder);

		loadExams();
	}

	public final void loadExams()
	{
		// Clearing first means a retry or reload never stacks rows, buttons or the empty-state
		// view on top of old ones.
		examsHolder.removeAllViews();

		// When offline, no request is made: a retry button whose listener gets this fragment is
		// left in the holder, and the method stops here.
		if (!SystemUtils.isNetworkConnected())
		{
			BaseApplication.toastRes(R.string.str_please_turn_on_internet);
			Button retryLoad = new Button(getHostActivity());
			retryLoad.setText(R.string.str_retry);
			retryLoad.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
			retryLoad.setOnClickListener(new ReloadExamsListener(this));
			this.examsHolder.addView(retryLoad);

			return;
		}

		String url = LmsApi.buildLmsUrl("Exams/My");

		// The handler keeps a reference to this fragment so it can store exams and call showExams
		// when the reply arrives.
		JsonResultTask exomDown = Downloader.createTask(new ExamsResponseHandler(this));
		exomDown.progressDialog = new ProgressDialogBuilder(getHostActivity());
		exomDown.execute(url);
	}

	public final void showExams()
	{
		AttachmentDialogs.ListLoader examLoader = new AttachmentDialogs.ConcreteListLoader();
		examLoader.setup(JsonUtils.toArray(this.exams), this.examsHolder, new ExamAdapter());
		examLoader.startLoading(100);

	}

	public static final class ExamsKey extends LmsApi
	{
		@Override
		public final String getTargetId()
		{
			return "app_telvorix_lms_exams";
		}
	}

	public static final class ExamsStoreKey extends LmsSyncManager
	{
		@Override
		public final String getStorageSubdir()
		{
			return "app_telvorix_lms_exams";
		}
	}

	public final class ExamAdapter extends AttachmentDialogs.ListLoader.ItemCallback
	{
		// Outer fragment, reached by the exam click listeners
		final MyExamsFragment fragment = MyExamsFragment.this;

		@Override
		public final View createView(Object value)
		{
			JSONObject examObj = (JSONObject) value;
			final String code = ItemBase.getCode(examObj);
			View exam = getInflater().inflate(R.layout.telvorix_pattern_exam, null);
			TextView title = (TextView) exam.findViewById(R.id.TxtExamTitle);
			ImageView imgThumb = (ImageView) exam.findViewById(R.id.ImgExamThumb);
			ImageView btnResults = (ImageView) exam.findViewById(R.id.ImgListResultsList);
			ImageView btnAnalyze = (ImageView) exam.findViewById(R.id.ImgListAnalyze);

			// Rows without a "title" member show the no-title placeholder.
			if (examObj.has("title"))
			{
				String titleText = ItemBase.getTitle(examObj);
				title.setText(titleText);
			} else
			{
				title.setText(R.string.str_no_title);
			}

			String imagePath = ItemBase.getString2("poster", examObj);

			// A poster that is missing or given as the text "null" leaves the thumbnail as
			// inflated; otherwise the store loads it, given both the poster file path and the
			// poster link.
			if (imagePath != null && !"null".equalsIgnoreCase(imagePath))
			{
				String thumbPath = ItemBase.getPosterFilePath(examObj);
				String thumbUrl = ItemBase.getPosterLink(examObj);
				BaseApplication.lmsStore.loadImageFromPath(
						thumbPath,
						thumbUrl,
						imgThumb, null);
			}

			// The two buttons carry only the exam code, while the whole row carries the JSON
			// object that ExamClickListener reads.
			btnResults.setTag(code);
			btnAnalyze.setTag(code);
			exam.setTag(examObj);
			exam.setOnClickListener(new ExamClickListener(this));

			return exam;
		}

		@Override
		public final void onFinished()
		{
			// Runs after loading ends; an empty holder means no rows were added, so the
			// empty-state view is shown.
			if (examsHolder.getChildCount() == 0)
			{
				View noExamView = AttachmentDialogs.createNoPostErrorView(
						getHostActivity(),
						R.string.str_no_exams);
				examsHolder.addView(noExamView);
			}
		}

		@Override
		public final boolean isReady()
		{
			return false;
		}
	}
}

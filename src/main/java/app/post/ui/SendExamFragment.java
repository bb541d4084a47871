/*
 * Builds the exam-posting screen and turns its inputs into one JSON payload: text, an optional
 * poster, attached exam files, timing and behaviour settings, badges and publish dates. setupViews
 * binds the widgets, clears and hides the file, badge and date holders, and wires buttons that
 * open dialogs or the file picker. Each holder is shown only while it has rows. Rows carry their
 * data in view tags: file rows hold a path string or a web JSON object, badge rows hold a title
 * and point, and date rows hold schedule settings. buildPayload walks those tags to assemble the
 * request and returns null when no listed file is an exam file.
 */
package app.post.ui;

import app.attach.AttachmentDialogs;
import app.attach.MediaStorage;
import app.core.BaseActivity;

import raldalia.activities.ExamFileCreator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;

import app.core2.BaseApplication;
import app.core2.PickResultActivity;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

public class SendExamFragment extends ScheduleItemFragment
{
	public static final int DEFAULT_INDEX    = 0;
	public EditText examTextInput;
	public EditText settingLinkInput;
	public EditText timerMinutesInput;
	public EditText eachQuestionTimeInput;
	public EditText questionCountInput;
	public EditText tryCountInput;
	public EditText negativePointsInput;
	public Switch shuffleSwitch;
	public Switch answerSwitch;
	public Switch navigateSwitch;
	public Switch showProgressSwitch;
	public Switch showResultsSwitch;
	public Switch solveWrongsSwitch;
	public Switch leaveEmptySwitch;
	/**
	 * Rows are added by FilePickerCallback. Each row's tag is either an absolute path for a local
	 * file or the picker's web JSON object.
	 */
	public LinearLayout fileHolder;
	/**
	 * Rows are added by BadgeSubmitListener. Each tag is a JSON object with "title" and "point".
	 */
	public LinearLayout badgeHolder;

	@Override
	public final int getLayoutResId()
	{
		return R.layout.fallon_messenger_fragment_ptype_exam_send;
	}

	@Override
	public final void setupViews()
	{
		this.examTextInput = this.findView(R.id.EtxtSendExamText);
		this.pickButton = this.findView(R.id.BtnSendExamSelectPoster);
		this.posterView = this.findView(R.id.ImgSendExamPosterView);
		// The poster stays hidden here. buildPayload sends a poster only when this view is visible
		// and has a tag.
		this.posterView.setVisibility(View.GONE);
		this.findView(R.id.BtnSendExamCreateExamFile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SendExamFragment.this.startActivity(new Intent(SendExamFragment.this.getActivity(), ExamFileCreator.class));
			}
		});
		this.fileHolder = this.findView(R.id.LinSendExamFileHolder);
		// Clearing and hiding the holder at setup keeps the row-count visibility rule in step with
		// buildPayload's visibility checks.
		this.fileHolder.removeAllViews();
		this.fileHolder.setVisibility(View.GONE);
		this.findView(R.id.BtnSendExamFileSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The callback is stored on the activity as resultListener before the dialog
				// opens, so the pick result can reach this fragment. A false isSecure leaves the
				// secure marker hidden on the new rows.
				BaseActivity activity = (BaseActivity) SendExamFragment.this.getActivity();
				FilePickerCallback filePickerCallback = SendExamFragment.this.new FilePickerCallback();
				filePickerCallback.isSecure = false;
				activity.resultListener = filePickerCallback;
				AttachmentDialogs.createSendFileDialog(activity, false).create().show();
			}
		});
		this.findView(R.id.BtnSendExamSecureFileSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				BaseActivity activity = (BaseActivity) SendExamFragment.this.getActivity();
				FilePickerCallback filePickerCallback = SendExamFragment.this.new FilePickerCallback();
				// Same flow as the plain file button, except the rows it creates show the secure
				// marker.
				filePickerCallback.isSecure = true;
				activity.resultListener = filePickerCallback;
				AttachmentDialogs.createSendFileDialog(activity, true).create().show();
			}
		});
		this.settingLinkInput = this.findView(R.id.EtxtSendExamSettingLink);
		this.settingLinkInput.setVisibility(View.VISIBLE);
		this.timerMinutesInput = this.findView(R.id.EtxtSendExamSettingMins);
		this.eachQuestionTimeInput = this.findView(R.id.EtxtSendExamSettingEachQTime);
		this.questionCountInput = this.findView(R.id.EtxtSendExamSettingQsCount);
		this.tryCountInput = this.findView(R.id.EtxtSendExamSettingTry);
		this.negativePointsInput = this.findView(R.id.EtxtSendExamSettingNegative);
		this.shuffleSwitch = this.findView(R.id.SwchSendExamSettingShuffle);
		this.answerSwitch = this.findView(R.id.SwchSendExamSettingAnswer);
		this.navigateSwitch = this.findView(R.id.SwchSendExamSettingNavigate);
		this.showProgressSwitch = this.findView(R.id.SwchSendExamSettingShowProgress);
		this.showResultsSwitch = this.findView(R.id.SwchSendExamSettingShowResults);
		this.solveWrongsSwitch = this.findView(R.id.SwchSendExamSettingSolveWorngs);
		this.leaveEmptySwitch = this.findView(R.id.SwchSendExamSettingLeaveEmpty);
		this.badgeHolder = this.findView(R.id.LinSendExamBadgeHolder);
		this.badgeHolder.removeAllViews();
		this.badgeHolder.setVisibility(View.GONE);
		this.findView(R.id.BtnSendExamBadgePost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each tap builds a new dialog with its own inputs, so every BadgeSubmitListener
				// reads its own fields and dismisses only its own dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(SendExamFragment.this.getActivity());
				View view = SendExamFragment.this.getInflater().inflate(R.layout.fallon_dialog_badge_post, null);
				builder.setView(view);
				AlertDialog dialog = builder.create();
				Button button = (Button) view.findViewById(R.id.BtnPostSendBadgeSubmit);
				EditText editText = (EditText) view.findViewById(R.id.EdtxtPostSendBadgePoint);
				EditText editText2 = (EditText) view.findViewById(R.id.EdtxtPostSendBadgeTitle);
				button.setOnClickListener(new BadgeSubmitListener(SendExamFragment.this, editText, editText2, dialog));
				dialog.show();
			}
		});
		this.dateContainer = this.findView(R.id.LinSendExamPublishHolder);
		this.dateContainer.removeAllViews();
		this.dateContainer.setVisibility(View.GONE);
		this.findView(R.id.BtnSendExamAddPublishDate).setOnClickListener(new PublishDateClickListener());
		// The superclass setup runs last, after this class has assigned pickButton, posterView and
		// dateContainer.
		super.setupViews();
	}

	/**
	 * z shows the external marker and z2 the secure marker. A false flag makes the icon INVISIBLE
	 * rather than GONE, so every row keeps the same layout. buildPayload later reads the external
	 * marker's visibility to decide how to read the row's tag.
	 */
	@Override
	public final View createFileView(File file, boolean z, boolean z2)
	{
		View inflate = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
		inflate.setOnClickListener(new FileRemoveClickListener());
		ImageView imageView = inflate.findViewById(R.id.ImgFileStatExternal);
		if (!z)
		{
			imageView.setVisibility(View.INVISIBLE);
		}
		ImageView imageView2 = inflate.findViewById(R.id.ImgFileStatSecure);
		if (!z2)
		{
			imageView2.setVisibility(View.INVISIBLE);
		}
		((ImageView) inflate.findViewById(R.id.ImgFileStat)).setImageResource(AttachmentDialogs.iconForMime(file.getAbsolutePath()));
		((TextView) inflate.findViewById(R.id.TxtFileName)).setText(file.getName());
		return inflate;
	}

	/**
	 * Returns null, after a toast, when files are listed but none passes MediaStorage.isFallonEqc.
	 * Optional fields go in only when filled or switched on.
	 */
	@Override
	public final JSONObject buildPayload()
	{
		// Every payload starts with the post type "exam" and the ptype_exam flag "t". All other
		// keys are optional.
		JSONObject jSONObject = JsonUtils.put(JsonUtils.put(new JSONObject(), bracketedKey("ptype"), "exam"), bracketedKey("ptype_exam"), "t");
		String examText = this.examTextInput.getText().toString();
		if (examText.length() >= 1)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("text"), examText);
		}
		if (this.posterView.getVisibility() == View.VISIBLE && this.posterView.getTag() != null)
		{
			String obj = this.posterView.getTag().toString();
			jSONObject = JsonUtils.put(jSONObject, dashedKey("poster"), obj);
		}
		if (this.fileHolder.getVisibility() == View.VISIBLE)
		{
			// File rows are gathered into the payload first. The loop below only checks them.
			jSONObject = AttachmentDialogs.collectLayoutJson(this.fileHolder, jSONObject, bracketedKey("file_link"), dashedKey("files[]"), dashedKey("secure-files[]"), null, null);
			boolean atLeastOneExists = false;
			int i = 0;
			while (i <= this.fileHolder.getChildCount() - 1)
			{
				View childAt = this.fileHolder.getChildAt(i);
				int visibility = ((ImageView) childAt.findViewById(R.id.ImgFileStatExternal)).getVisibility();
				Object tag = childAt.getTag();
				// 0 equals View.VISIBLE, which marks a web row whose tag is a JSON object, so its
				// "name" is checked. A local row's tag is already a path string.
				if (visibility == 0)
				{
					tag = JsonUtils.getString("name", (JSONObject) tag);
				}
				// Once a match is found, the flag skips any further isFallonEqc calls, but the
				// loop still runs to the end.
				if (tag != null && !atLeastOneExists && MediaStorage.isFallonEqc((String) tag))
				{
					atLeastOneExists = true;
				}
				i += 1;
			}
			// This check runs only when the holder is visible, meaning it has rows. With no files
			// at all, the check is skipped and the payload goes out without files.
			if (!atLeastOneExists)
			{
				BaseApplication.showToastMessage("Please Select An Exam File");
				return null;
			}
		}
		String exambuilder = this.settingLinkInput.getText().toString();
		if (exambuilder.length() >= 1)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("return"), exambuilder);
		}
		String minText = this.timerMinutesInput.getText().toString();
		if (minText.length() != 0)
		{
			// Integer.valueOf throws NumberFormatException for text that is not a decimal int,
			// such as " " or "99999999999". The length check only screens out empty text.
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("timer"), Integer.valueOf(minText));
		}
		String questionTimeText = this.eachQuestionTimeInput.getText().toString();
		if (questionTimeText.length() != 0)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("qtimer"), Integer.valueOf(questionTimeText));
		}
		String qCountText = this.questionCountInput.getText().toString();
		if (qCountText.length() != 0)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("qcount"), Integer.valueOf(qCountText));
		}
		String tryText = this.tryCountInput.getText().toString();
		if (tryText.length() != 0)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("try"), Integer.valueOf(tryText));
		}
		String penaltyText = this.negativePointsInput.getText().toString();
		if (penaltyText.length() != 0)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("negative_points"), Integer.valueOf(penaltyText));
		}
		if (this.shuffleSwitch.isChecked())
		{
			// A switch is sent only when it is on, as the number 1. An off switch leaves its key
			// out instead of sending 0.
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("shuffle"), 1);
		}
		if (this.answerSwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("qanswer"), 1);
		}
		if (this.navigateSwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("navigate"), 1);
		}
		if (this.showProgressSwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("show_progress"), 1);
		}
		if (this.showResultsSwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("show_results"), 1);
		}
		if (this.solveWrongsSwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("solve_wrongs"), 1);
		}
		if (this.leaveEmptySwitch.isChecked())
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("leave_empty"), 1);
		}
		// Badges are sent whenever at least one badge row exists. With no rows the "badges" key is
		// left out entirely.
		if (this.badgeHolder.getVisibility() == View.VISIBLE && this.badgeHolder.getChildCount() >= 1)
		{
			JSONObject badgeJson = new JSONObject();
			int i2 = 0;
			while (i2 <= this.badgeHolder.getChildCount() - 1)
			{
				// The cast relies on BadgeSubmitListener having tagged every badge row with a
				// JSONObject.
				JSONObject badgeData = (JSONObject) this.badgeHolder.getChildAt(i2).getTag();
				String title = JsonUtils.getString("title", badgeData);
				String point = JsonUtils.getString("point", badgeData);
				// Rows whose tag is missing, or lacks a title or point, are skipped without an
				// error.
				if (!(badgeData == null || title == null || point == null))
				{
					// Badges are keyed by title, so rows with the same title share one key. Rows
					// 10/Gold and 5/Silver give {"Gold":"10","Silver":"5"}, with the points kept
					// as strings.
					badgeJson = JsonUtils.put(badgeJson, title, point);
				}
				i2++;
			}
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("badges"), badgeJson);
		}
		// Publish dates are added only when buildPublishData returns an object.
		JSONObject publishData = buildPublishData();
		if (publishData != null)
		{
			jSONObject = JsonUtils.put(jSONObject, bracketedKey("publish_dates"), publishData);
		}
		return jSONObject;
	}

	public final class PublishDateClickListener implements View.OnClickListener
	{
		public PublishDateClickListener()
		{
		}

		@Override
		public void onClick(View view)
		{
			// The confirm listener runs when the date dialog's positive button is pressed. Its
			// anchor is a view whose tag holds the schedule JSON and which contains its own copies
			// of the exam setting fields.
			SendExamFragment.this.addDateRow(R.layout.fallon_dialog_exam_publish_datetime_picker, new AttachmentDialogs.ConfirmClickListener() {
				// Adds a publish date row from the dialog's date tag and exam settings
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					View inflate = getInflater().inflate(android.R.layout.select_dialog_item, null);
					TextView textView = (TextView) inflate.findViewById(android.R.id.text1);
					textView.setGravity(Gravity.CENTER);
					JSONObject jSONObject = (JSONObject) this.anchor.getTag();
					// Without a tag, nothing is added and the date container stays as it was.
					if (jSONObject == null)
					{
						return;
					}
					// The row text is set from the tag as it is before the settings below are
					// merged in, so those settings do not change the text.
					textView.setText(describeSchedule(jSONObject));
					// Settings are read from the anchor's own fields, not the fragment's, so each
					// date row carries its own timer and switches. The keys here are plain
					// strings, unlike the bracketed keys in buildPayload.
					String minText = ((EditText) this.anchor.findViewById(R.id.EtxtSendExamSettingMins)).getText().toString();
					if (minText.length() != 0)
					{
						jSONObject = JsonUtils.put(jSONObject, "timer", Integer.valueOf(minText));
					}
					String questionTimeText = ((EditText) this.anchor.findViewById(R.id.EtxtSendExamSettingEachQTime)).getText().toString();
					if (questionTimeText.length() != 0)
					{
						jSONObject = JsonUtils.put(jSONObject, "qtimer", Integer.valueOf(questionTimeText));
					}
					String qCountText = ((EditText) this.anchor.findViewById(R.id.EtxtSendExamSettingQsCount)).getText().toString();
					if (qCountText.length() != 0)
					{
						jSONObject = JsonUtils.put(jSONObject, "qcount", Integer.valueOf(qCountText));
					}
					String tryText = ((EditText) this.anchor.findViewById(R.id.EtxtSendExamSettingTry)).getText().toString();
					if (tryText.length() != 0)
					{
						jSONObject = JsonUtils.put(jSONObject, "try", Integer.valueOf(tryText));
					}
					String penaltyText = ((EditText) this.anchor.findViewById(R.id.EtxtSendExamSettingNegative)).getText().toString();
					if (penaltyText.length() != 0)
					{
						jSONObject = JsonUtils.put(jSONObject, "negative_points", Integer.valueOf(penaltyText));
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingShuffle)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "shuffle", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingAnswer)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "qanswer", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingNavigate)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "navigate", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingShowProgress)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "show_progress", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingShowResults)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "show_results", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingSolveWorngs)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "solve_wrongs", 1);
					}
					if (((Switch) this.anchor.findViewById(R.id.SwchSendExamSettingLeaveEmpty)).isChecked())
					{
						jSONObject = JsonUtils.put(jSONObject, "leave_empty", 1);
					}
					// The merged object becomes the row's tag, so the settings travel with that
					// date row.
					inflate.setTag(jSONObject);
					// Tapping a date row hands it to DateRowDeleteListener.
					inflate.setOnClickListener(new DateRowDeleteListener(SendExamFragment.this));
					SendExamFragment.this.dateContainer.addView(inflate);
					// Date rows follow the same rule as the other holders: visible while it has at
					// least one row.
					SendExamFragment.this.dateContainer.setVisibility(SendExamFragment.this.dateContainer.getChildCount() >= 1 ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	public final class FileRemoveClickListener implements View.OnClickListener
	{
		public FileRemoveClickListener()
		{
		}

		@Override
		public void onClick(View view)
		{
			final View fView = view;
			AlertDialog.Builder builder = new AlertDialog.Builder(SendExamFragment.this.getActivity());
			builder.setIcon(R.drawable.img_clipart_trash);
			builder.setTitle(R.string.str_confirm_deletion);
			builder.setMessage("Delete This File?");
			AttachmentDialogs.ConfirmClickListener fileDialogClickListener = new FileRemoveConfirmListener();
			// The tapped file row becomes the anchor, so Yes removes exactly that row.
			fileDialogClickListener.anchor = fView;
			builder.setPositiveButton(R.string.str_yes, fileDialogClickListener);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.str_no, new DialogDismissListener());
			builder.create().show();
		}

		public final class FileRemoveConfirmListener extends AttachmentDialogs.ConfirmClickListener
		{
			public FileRemoveConfirmListener()
			{
			}

			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				SendExamFragment.this.fileHolder.removeView(this.anchor);
				// Hiding the holder once it is empty also makes buildPayload skip file collection
				// and the exam-file check.
				SendExamFragment.this.fileHolder.setVisibility(SendExamFragment.this.fileHolder.getChildCount() >= 1 ? View.VISIBLE : View.GONE);
			}
		}

		public final class DialogDismissListener implements DialogInterface.OnClickListener
		{
			public DialogDismissListener()
			{
			}

			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// "No" leaves the file row in place.
				dialogInterface.dismiss();
			}
		}
	}

	public final class FilePickerCallback implements PickResultActivity.ResultListener
	{
		/**
		 * Set by the button handler after construction and passed as the secure-marker flag to
		 * every row this callback creates.
		 */
		public boolean isSecure;

		public FilePickerCallback()
		{
			this.isSecure = false;
		}

		@Override
		public void onResult(int resultCode, JSONObject resultObj)
		{
			// A null or empty result adds no rows and leaves the holder's visibility unchanged.
			if (resultObj == null)
			{
				return;
			}
			if (resultObj.length() == 0)
			{
				return;
			}
			// A web result adds one row, tagged with the whole web object and showing the external
			// marker. The File built from its name only supplies the row's label and icon and is
			// never checked on disk.
			if (resultObj.has("web"))
			{
				JSONObject web = JsonUtils.getObject("web", resultObj);
				if (web == null)
				{
					return;
				}
				String name = JsonUtils.getString("name", web);

				View view = SendExamFragment.this.createFileView(new File(name), true, isSecure);
				view.setTag(web);
				SendExamFragment.this.fileHolder.addView(view);
			}
			else
			{
				// Any other result is read as a list of local paths. Paths that do not exist on
				// disk are skipped, so the holder can stay hidden if none exist.
				for (String path : JsonUtils.toStringArray(resultObj))
				{
					File file = new File(path);
					if (file.exists())
					{
						View view = SendExamFragment.this.createFileView(file, false, isSecure);
						// The tag stores the absolute path, which buildPayload passes straight to
						// MediaStorage.isFallonEqc.
						view.setTag(file.getAbsolutePath());
						SendExamFragment.this.fileHolder.addView(view);
					}
				}
			}
			// Visibility is recomputed after every result so that it matches the row count that
			// buildPayload checks.
			if (SendExamFragment.this.fileHolder.getChildCount() >= 1)
			{
				SendExamFragment.this.fileHolder.setVisibility(View.VISIBLE);
			}
			else
			{
				SendExamFragment.this.fileHolder.setVisibility(View.GONE);
			}
		}
	}
}

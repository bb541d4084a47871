/*
 * Serves as a base for fragments that edit a schedulable item, with three kinds of editable UI.
 * Publish-date rows in dateContainer carry JSON tags, the poster view's tag holds the picked image
 * path, and file rows can be removed one by one. addDateRow shows a dialog for two dates and two
 * times and passes acceptance to a DateFilterConfirm that wraps the caller's listener.
 * buildPublishData reads the tagged rows back into pub1, pub2 and so on. describeSchedule formats
 * a from/to text, and bracketedKey and dashedKey build field names from itemPrefix, which is set
 * to "new-item" on first use. Subclasses must assign posterView and pickButton before setupViews
 * runs, because it attaches listeners to both.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attach.AppUtils;
import app.attach.AttachmentDialogs;
import app.attach.ClearDate1Listener;
import app.attach.ClearDate2Listener;
import app.attach.ClearTime1Listener;
import app.attach.ClearTime2Listener;
import app.attach.CompatUtils;
import app.attach.DateFilterConfirm;
import app.attach.FirstDatePickListener;
import app.attach.SecondDatePickListener;
import app.attach.ShamsiDateClick;
import app.attach.ShamsiDateClickAlt;
import app.core.BaseActivity;
import app.core.BaseFragment;
import app.core2.PickResultActivity;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

public abstract class ScheduleItemFragment extends BaseFragment {
	/**
	 * Each row's tag is a JSONObject, and the container's visibility decides whether
	 * buildPublishData reads the rows at all.
	 */
	public LinearLayout dateContainer;
	/**
	 * The tag holds the path of the picked image, or null after the poster is deleted.
	 */
	public ImageView posterView;
	public Button pickButton;
	/**
	 * Stays null until bracketedKey or dashedKey is called; both then store "new-item" here.
	 */
	public String itemPrefix;

	public abstract JSONObject buildPayload();

	// Collects the tagged publish-date rows as pub1, pub2, ...; null when there are none.
	public final JSONObject buildPublishData() {
		JSONObject payload = new JSONObject();
		// A hidden container adds nothing, so the method returns null.
		if (dateContainer.getVisibility() == View.VISIBLE) {
			int index = 0;
			while (index <= dateContainer.getChildCount() - 1) {
				View child = dateContainer.getChildAt(index);
				JSONObject dateJson = (JSONObject) child.getTag();
				if (dateJson != null) {
					// The key number comes from the payload's current size, so untagged rows leave
					// no gaps; with tags on rows 0 and 2 only, the keys are pub1 and pub2.
					String key = "pub" + (payload.length() + 1);
					payload = JsonUtils.put(payload, key, dateJson);
				}
				index++;
			}
			String[] options = JsonUtils.getKeys(null);
			if (options != null) {
				int length = options.length;
				index = 0;
				int condition = index;
				while (condition < length) {
					String opt = options[condition];
					// Only names not already in the payload get false, so existing pub entries are
					// never overwritten.
					if (!payload.has(opt)) {
						payload = JsonUtils.put(payload, opt, false);
					}
					condition++;
				}
			}
		}
		int lengthV = payload.length();
		// An empty payload is turned into null, so callers never receive an empty object.
		return lengthV >= 1 ? payload : null;
	}

	/**
	 * The layout must contain all four date/time EditTexts and all eight delete and select
	 * buttons; a missing id gives a null view and the listener setup throws.
	 */
	public final void addDateRow(final int layoutResId, final AttachmentDialogs.ConfirmClickListener listener) {
		final View rowView = getInflater().inflate(layoutResId, null);
		// The host activity must be a BaseActivity for this cast and for the picker listeners that
		// receive it.
		BaseActivity act = (BaseActivity) (Object) getActivity();
		DismissCancelListener cancelListener = new DismissCancelListener();
		String okTxt = BaseApplication.getResourceString(R.string.str_accept);
		ImageButton deleteDate1 = (ImageButton) rowView.findViewById(R.id.ImgBtnDeleteDate1);
		ImageButton deleteDate2 = (ImageButton) rowView.findViewById(R.id.ImgBtnDeleteDate2);
		ImageButton deleteTime1 = (ImageButton) rowView.findViewById(R.id.ImgBtnDeleteTime1);
		ImageButton deleteTime2 = (ImageButton) rowView.findViewById(R.id.ImgBtnDeleteTime2);
		deleteDate1.setOnClickListener(new ClearDate1Listener());
		deleteDate2.setOnClickListener(new ClearDate2Listener());
		deleteTime1.setOnClickListener(new ClearTime1Listener());
		deleteTime2.setOnClickListener(new ClearTime2Listener());
		EditText date1 = rowView.findViewById(R.id.EdTxtSelectDate1);
		EditText time1 = rowView.findViewById(R.id.EdTxtSelectTime1);
		EditText date2 = rowView.findViewById(R.id.EdTxtSelectDate2);
		EditText time2 = rowView.findViewById(R.id.EdTxtSelectTime2);
		ImageButton selectBtn1 = (ImageButton) rowView.findViewById(R.id.ImgBtnSelectDate1);
		ImageButton selectBtn2 = (ImageButton) rowView.findViewById(R.id.ImgBtnSelectDate2);
		ImageButton selectTime1 = (ImageButton) rowView.findViewById(R.id.ImgBtnSelectTime1);
		ImageButton selectTime2 = (ImageButton) rowView.findViewById(R.id.ImgBtnSelectTime2);
		// Each picker gets the accept label and the EditText it writes into; the two date and two
		// time fields each have their own listener class.
		selectBtn1.setOnClickListener(new FirstDatePickListener(act, okTxt, date1));
		selectBtn2.setOnClickListener(new SecondDatePickListener(act, okTxt, date2));
		selectTime1.setOnClickListener(new ShamsiDateClick(act, okTxt, time1));
		selectTime2.setOnClickListener(new ShamsiDateClickAlt(act, okTxt, time2));
		AlertDialog.Builder dateBuilder = new AlertDialog.Builder(act);
		dateBuilder.setView(rowView);
		AttachmentDialogs.ConfirmClickListener confirmClickListener = new DateFilterConfirm(
			listener);
		// The inflated row is passed as the anchor of the DateFilterConfirm, which takes the
		// accept click and wraps the caller's listener.
		confirmClickListener.anchor = rowView;
		dateBuilder.setPositiveButton(R.string.str_accept, confirmClickListener);
		// The dialog has no negative button, so back or an outside touch cancels it, and this
		// listener dismisses it.
		dateBuilder.setOnCancelListener(cancelListener);
		dateBuilder.create()
				.show();
	}

	public static String describeSchedule(final JSONObject scheduleData) {
		String from = "From ";
		String to = " To ";
		String from_day = JsonUtils.getString("from_day", scheduleData);
		// A missing day becomes "", and a present day gets a trailing space so that an hour
		// appended after it is separated.
		if (from_day == null) {
			from_day = "";
		} else {
			from_day = from_day.concat(" ");
		}
		String from_hour = JsonUtils.getString("from_hour", scheduleData);
		String text = from_day;
		if (from_hour != null) {
			text = AppUtils.concat3(from_day, from_hour, " ");
		}
		// Trimming removes the spaces added above; if both day and hour are missing the text is
		// empty, and from becomes "" instead of "From ".
		String trimmed = text.trim();
		if (trimmed.length() >= 1) {
			from = from.concat(trimmed);
		} else {
			from = trimmed;
		}
		String to_day = JsonUtils.getString("to_day", scheduleData);
		if (to_day == null) {
			to_day = "";
		} else {
			to_day = to_day.concat(" ");
		}
		String to_hour = JsonUtils.getString("to_hour", scheduleData);
		text = to_day;
		if (to_hour != null) {
			text = AppUtils.concat3(to_day, to_hour, " ");
		}
		String trimmed_to = text.trim();
		// The "To" part is added only when to_day or to_hour gives non-blank text; otherwise only
		// the from part is returned.
		return trimmed_to.length() >= 1 ? AppUtils.concat3(from, to, trimmed_to) : from;
	}

	public final String bracketedKey(final String parameter) {
		String prefix = itemPrefix;
		// A null prefix defaults to "new-item" and is stored, so later calls here and in dashedKey
		// reuse it.
		prefix = prefix == null ? "new-item" : prefix;
		itemPrefix = prefix;
		// The key is built from the prefix, "[", the parameter and "]", all passed to appendFour.
		return CompatUtils.appendFour(new StringBuilder(), itemPrefix, "[", parameter, "]");
	}

	public final String dashedKey(final String parameter) {
		String prefix = itemPrefix;
		prefix = prefix == null ? "new-item" : prefix;
		itemPrefix = prefix;
		// With no prefix set, dashedKey("title") gives "new-item-title".
		return itemPrefix + "-" + parameter;
	}

	public final class DismissCancelListener implements DialogInterface.OnCancelListener {
		public DismissCancelListener() {
			super();
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public void setupViews() {
		// Both views must be non-null here; a poster click asks to delete it, and the button opens
		// the image picker.
		posterView.setOnClickListener(new PosterDeleteListener(this));
		pickButton.setOnClickListener(new PickPosterListener(this));
	}

	public final class PosterDeleteListener implements View.OnClickListener {

		public final ScheduleItemFragment scheduleFragment;

		@Override
		public final void onClick(final View posterView) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(scheduleFragment.getActivity());
			dialogBuilder.setIcon(R.drawable.img_clipart_trash);
			dialogBuilder.setTitle(R.string.str_confirm_deletion);
			dialogBuilder.setMessage("Delete Selected Poster?");
			dialogBuilder.setPositiveButton(R.string.str_yes, new PosterClearListener(this));
			dialogBuilder.setCancelable(true);
			dialogBuilder.setNegativeButton(R.string.str_no, new DismissClickListener());
			dialogBuilder.create()
					.show();
		}

		public PosterDeleteListener(final ScheduleItemFragment scheduleFragment) {
			super();
			this.scheduleFragment = scheduleFragment;
		}

		public final class DismissClickListener implements DialogInterface.OnClickListener {

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		}

		public final class PosterClearListener implements DialogInterface.OnClickListener {
			public final PosterDeleteListener deleteListener;

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				final PosterDeleteListener deleteListener = this.deleteListener;
				// Hiding the poster and clearing its tag together leave no stale path behind a
				// view the user no longer sees.
				deleteListener.scheduleFragment.posterView.setVisibility(View.GONE);
				deleteListener.scheduleFragment.posterView.setTag(null);
			}

			public PosterClearListener(final PosterDeleteListener deleteListener) {
				super();
				this.deleteListener = deleteListener;
			}
		}
	}

	public final class PickPosterListener implements View.OnClickListener {
		public final ScheduleItemFragment scheduleFragment;

		@Override
		public final void onClick(final View v) {
			final ScheduleItemFragment fragment = scheduleFragment;
			// The request code 55 passed here is the only one PickResultListener accepts.
			SystemUtils.pickContent(55, fragment.getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"Pick Picure File");
			((BaseActivity) fragment.getActivity()).resultListener = new PickResultListener(this);
		}

		public PickPosterListener(final ScheduleItemFragment scheduleFragment) {
			super();
			this.scheduleFragment = scheduleFragment;
		}

		public final class PickResultListener implements PickResultActivity.ResultListener {
			public final PickPosterListener pickListener;

			@Override
			public final void onResult(final int requestCode, final JSONObject data) {
				// Results with other request codes are ignored.
				if (requestCode == 55) {
					// The first key of the result data is taken as the chosen file's path.
					final String[] paths = JsonUtils.getKeys(data);
					String path = paths[0].toString();
					// The poster is updated only when the path names an existing regular file;
					// otherwise it keeps its current image and tag.
					if (new File(path).isFile()) {
						final Bitmap bitmap = BitmapFactory.decodeFile(path);
						pickListener.scheduleFragment.posterView.setImageBitmap(bitmap);
						pickListener.scheduleFragment.posterView.setVisibility(View.VISIBLE);
						// Storing the path in the tag lets code that reads posterView later find
						// which file was chosen.
						pickListener.scheduleFragment.posterView.setTag(path);
					}
				}
			}

			public PickResultListener(final PickPosterListener listener) {
				super();
				this.pickListener = listener;
			}
		}
	}

	public View createFileView(final File file, final boolean externalFlag, final boolean secureFlag) {
		View view = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
		view.setOnClickListener(new FileRowDeleteListener(this));
		ImageView externalIcon = (ImageView) view.findViewById(R.id.ImgFileStatExternal);
		// INVISIBLE keeps the icon's space, so rows with and without the flags stay aligned.
		if (!externalFlag) {
			externalIcon.setVisibility(View.INVISIBLE);
		}
		ImageView secureIcon = (ImageView) view.findViewById(R.id.ImgFileStatSecure);
		if (!secureFlag) {
			secureIcon.setVisibility(View.INVISIBLE);
		}
		ImageView statusIcon = (ImageView) view.findViewById(R.id.ImgFileStat);
		// The status icon is chosen from the file's absolute path and the label shows only the
		// file name.
		statusIcon.setImageResource(AttachmentDialogs.iconForMime(file.getAbsolutePath()));
		((TextView) view.findViewById(R.id.TxtFileName)).setText(file.getName());
		return view;
	}

	public final class FileRowDeleteListener implements View.OnClickListener {

		public final ScheduleItemFragment fragment;

		@Override
		public final void onClick(final View v) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
			dialogBuilder.setIcon(R.drawable.img_clipart_trash);
			dialogBuilder.setTitle(R.string.str_confirm_deletion);
			dialogBuilder.setMessage("Delete This File?");
			AttachmentDialogs.ConfirmClickListener dialog = new FileRowRemoveConfirmListener();
			dialog.anchor = v;
			dialogBuilder.setPositiveButton(R.string.str_yes, dialog);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setNegativeButton(R.string.str_no, new DismissClickListener());
			dialogBuilder.create()
					.show();
		}

		public FileRowDeleteListener(final ScheduleItemFragment fragment) {
			super();
			this.fragment = fragment;
		}

		public final class DismissClickListener implements DialogInterface.OnClickListener {

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		}

		public final class FileRowRemoveConfirmListener extends AttachmentDialogs.ConfirmClickListener {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				// The row's parent at click time must be a LinearLayout; unlike date rows, this
				// works on whatever list holds the row.
				LinearLayout parent = (LinearLayout) anchor.getParent();
				parent.removeView(anchor);
				int count = parent.getChildCount();
				// When the last file row is removed, the count drops to zero and the parent list
				// is hidden.
				parent.setVisibility(count >= 1 ? View.VISIBLE : View.GONE);
			}
		}
	}
}

/*
 * Asks for confirmation before deleting a publish-date row from a ScheduleItemFragment's date
 * container; yes removes the clicked row and hides the container once it has no rows, and no only
 * dismisses.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.attach.AttachmentDialogs;

import ir.apgol.teachmebank.R;

public final class DateRowDeleteListener implements View.OnClickListener {

	public final ScheduleItemFragment fragment;

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(fragment.getActivity());
		confirmBuilder.setIcon(R.drawable.img_clipart_trash);
		confirmBuilder.setTitle(R.string.str_confirm_deletion);
		confirmBuilder.setMessage("Delete This Publish Date?");
		AttachmentDialogs.ConfirmClickListener confirm = new AttachmentDialogs.ConfirmClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// The anchor is the row that was clicked, set on this listener before the dialog
				// is shown.
				fragment.dateContainer.removeView(anchor);
				int childCount = fragment.dateContainer.getChildCount();
				// Removing the only row leaves a count of zero, so the container turns GONE, and
				// buildPublishData then skips it and returns null.
				fragment.dateContainer.setVisibility(childCount >= 1 ? View.VISIBLE : View.GONE);
			}
		};
		confirm.anchor = v;
		confirmBuilder.setPositiveButton(R.string.str_yes, confirm);
		confirmBuilder.setCancelable(true);
		confirmBuilder.setNegativeButton(R.string.str_no, new DismissClickListener());
		confirmBuilder.create().show();
	}

	public DateRowDeleteListener(final ScheduleItemFragment scheduleItemFragment) {
		super();
		this.fragment = scheduleItemFragment;
	}

	public final class DismissClickListener implements DialogInterface.OnClickListener {

		public DismissClickListener() {
			super();
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
		}
	}
}

/*
 * Handles the accept button of a badge-entry dialog for a QuestionSendFragment. It checks that a
 * point was typed, then adds a centered row reading "point >>> title" to the fragment's badge
 * holder and closes the dialog. Each row carries its data as a JSON tag and gets its own delete
 * listener. That listener asks for confirmation, and on yes it removes the row and hides the
 * holder once it is empty. Nested listeners reach the fragment through the chain of enclosing
 * listener fields, not through copies.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class BadgeAddListener implements View.OnClickListener {

	public final QuestionSendFragment fragment;
	public final EditText pointInput, titleInput;
	public final AlertDialog dialog;

	@Override
	public final void onClick(View v) {
		final EditText pointInput = this.pointInput;
		final String string = pointInput.getText().toString();
		// An empty point stops here with a toast and a red border, and the dialog stays open for
		// correction. The title is not checked and may be empty.
		if (string.length() == 0) {
			BaseApplication.showToastMessage("Please Input The Badge Point");
			pointInput.setBackgroundResource(R.drawable.shape_round_border_red_background_transparent);
			return;
		}
		final String string1 = titleInput.getText().toString();
		final QuestionSendFragment fragment = this.fragment;
		// The row is inflated with no parent and only joins the holder at addView below.
		final View titleView = fragment.getInflater().inflate(android.R.layout.simple_list_item_1, null);
		final TextView pointView = (TextView) titleView.findViewById(android.R.id.text1);
		pointView.setGravity(Gravity.CENTER);
		pointView.setText(string + " >>> " + string1);
		// The tag holds the badge data for later reading; for point "5" and title "Gold" the text
		// is "5 >>> Gold" and the tag is {"title":"Gold","point":"5"}, both kept as strings.
		titleView.setTag(JsonUtils.put(JsonUtils.put(new JSONObject(),
			"title", string1), "point", string));
		titleView.setOnClickListener(new BadgeRowDeleteListener(this));
		fragment.badgeHolder.addView(titleView);
		int visibility;
		View holder;
		// A row was just added, so the count is at least one and the holder is shown.
		if (fragment.badgeHolder.getChildCount() >= 1) {
			holder = fragment.badgeHolder;
			visibility = View.VISIBLE;
		} else {
			holder = fragment.badgeHolder;
			visibility = View.GONE;
		}
		holder.setVisibility(visibility);
		// The dialog closes only after a badge has been added; the early return above keeps it
		// open.
		dialog.dismiss();
	}

	public BadgeAddListener(final QuestionSendFragment fragment, final EditText pointInput,
					 final EditText titleInput, final AlertDialog dialog) {
		super();
		this.fragment = fragment;
		this.pointInput = pointInput;
		this.titleInput = titleInput;
		this.dialog = dialog;
	}

	/**
	 * One instance per badge row; a click on the row opens a yes/no dialog instead of deleting at
	 * once.
	 */
	public final class BadgeRowDeleteListener implements View.OnClickListener {

		public final BadgeAddListener addListener;

		@Override
		public final void onClick(final View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(addListener.fragment
				.getActivity());
			builder.setIcon(R.drawable.img_clipart_trash);
			builder.setTitle(R.string.str_confirm_deletion);
			builder.setMessage("Delete This Badge?");
			AttachmentDialogs.ConfirmClickListener listener = new BadgeRowRemoveConfirmListener(
				this);
			// The clicked row becomes the anchor, which tells the confirm listener which row to
			// remove.
			listener.anchor = v;
			builder.setPositiveButton(R.string.str_yes, listener);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.str_no, new DismissClickListener());
			builder.create()
				.show();
		}

		public BadgeRowDeleteListener(final BadgeAddListener addListener) {
			super();
			this.addListener = addListener;
		}

		/**
		 * Removes the anchored row, then sets visibility from the remaining count; removing the
		 * last row leaves zero, so the holder becomes GONE.
		 */
		public final class BadgeRowRemoveConfirmListener extends AttachmentDialogs.ConfirmClickListener {

			public final BadgeRowDeleteListener deleteListener;

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				final BadgeRowDeleteListener deleteListener = this.deleteListener;
				deleteListener.addListener.fragment.badgeHolder.removeView(anchor);
				int visibility = deleteListener.addListener.fragment.badgeHolder
					.getChildCount();
				deleteListener.addListener.fragment.badgeHolder
					.setVisibility(visibility >= 1 ? View.VISIBLE : View.GONE);
			}

			public BadgeRowRemoveConfirmListener(final BadgeRowDeleteListener deleteListener) {
				super();
				this.deleteListener = deleteListener;
			}
		}

		public final class DismissClickListener implements DialogInterface.OnClickListener {

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		}
	}
}

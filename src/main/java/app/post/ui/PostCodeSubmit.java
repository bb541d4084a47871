/*
 * Handles the submit button of the attach-post dialog: it checks the typed post code, replaces
 * whatever row attachHolder had with one row for that code and chosen type, and closes the dialog.
 * The row's tag is a one-key object mapping code to lowercased type, which
 * MessageSendFragment.buildPayload reads. Tapping the row opens a confirmation that removes it
 * through AttachRemoveClick and AttachRemoveConfirm.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public final class PostCodeSubmit implements View.OnClickListener
            {
                /**
                 * The owning fragment and the dialog's own views, captured when the dialog is
                 * built so the click can read them later.
                 */
                public final MessageSendFragment fragment;
                public final EditText codeText;
                public final Spinner typeSpinner;
                public final AlertDialog dialog;

                public PostCodeSubmit(MessageSendFragment fragment, EditText codeText, Spinner typeSpinner, AlertDialog dialog) {
                    this.fragment = fragment;
                    this.codeText = codeText;
                    this.typeSpinner = typeSpinner;
                    this.dialog = dialog;
                }

                @Override
                public void onClick(View v) {
                    EditText codeText=this.codeText;
                    String postCode=codeText.getText().toString();
                    // An empty code shows a toast, marks the field with a red border and returns
                    // without dismissing, so the user can correct it in the same dialog.
                    if(postCode.length()==0)
                    {
                        BaseApplication.showToastMessage("Please Input The Post Code");
                        codeText.setBackgroundResource(R.drawable.shape_round_border_red_background_transparent);
                        return;
                    }
                    // Only one attached post is kept at a time
                    fragment.attachHolder.removeAllViews();
                    // The spinner text is lowercased, so choosing Video with code 123 gives the
                    // label 123 >>> video and the tag {"123":"video"}.
                    String postType=typeSpinner.getSelectedItem().toString();
                    postType=postType.toLowerCase();
                    View modalRoot = fragment.getInflater().inflate(android.R.layout.simple_list_item_1, null);
                    TextView label = modalRoot.findViewById(android.R.id.text1);
                    label.setGravity(Gravity.CENTER);
                    label.setText(postCode+" >>> "+postType);
                    JSONObject info=JsonUtils.put(new JSONObject(),postCode,postType);
                    modalRoot.setTag(info);
                    modalRoot.setOnClickListener(new AttachRemoveClick(this));
                    fragment.attachHolder.addView(modalRoot);
                    int children=fragment.attachHolder.getChildCount();
                    // Showing the holder with its single row is what lets buildPayload include the
                    // attachment; the dialog is closed only on this path.
                    fragment.attachHolder.setVisibility(children>=1?View.VISIBLE:View.GONE);
                    this.dialog.dismiss();
                }

	/**
	 * Asks for confirmation before removing the tapped attachment row, passing the row on as the
	 * anchor of the confirm listener.
	 */
	public final class AttachRemoveClick implements View.OnClickListener
    {
		private final PostCodeSubmit submit;
		
		public AttachRemoveClick(PostCodeSubmit submit) {
			this.submit=submit;
		}
		
		@Override
		public void onClick(View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(submit.fragment.getActivity());
			builder.setIcon(R.drawable.img_clipart_trash);
			builder.setTitle(R.string.str_confirm_deletion);
			builder.setMessage("Delete This Attachment?");
			AttachRemoveConfirm clickListener=new AttachRemoveConfirm(this);
			clickListener.anchor=view;
			builder.setPositiveButton(R.string.str_yes, clickListener);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.str_no, new CancelDialogListener());

			AlertDialog dialog = builder.create();
			dialog.show();
		}

		public final class AttachRemoveConfirm extends AttachmentDialogs.ConfirmClickListener
        {
			private final AttachRemoveClick click;
			public AttachRemoveConfirm(AttachRemoveClick click) {
				this.click=click;
			}
			public void onClick(DialogInterface dialog, int which) {
				// Removing the only row hides the holder, so buildPayload no longer sends an
				// attachment.
				click.submit.fragment.attachHolder.removeView(this.anchor);
				int children=click.submit.fragment.attachHolder.getChildCount();
				click.submit.fragment.attachHolder.setVisibility(children>=1?View.VISIBLE:View.GONE);
			}
		}

		public final class CancelDialogListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	}
            }

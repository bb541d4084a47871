/*
 * Collects a message post from an editor form (text, links, a poster, picked files, one attached
 * post code and publish dates) and turns it into a JSON payload. setupViews wires the buttons.
 * Picked files arrive later through FileSelectCallback, which the file buttons install on the host
 * activity before opening the pick dialog. Each row added to a holder carries its data in its view
 * tag. Holders are shown only while they hold at least one row, and buildPayload reads that
 * visibility together with the tags to decide which keys to include.
 */
package app.post.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.core.BaseActivity;
import app.core2.PickResultActivity;

import java.io.File;

import org.json.JSONObject;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

public class MessageSendFragment extends ScheduleItemFragment
{
	public EditText messageText;
	public EditText linksText;
	public LinearLayout fileHolder;
	/**
	 * Filled by PostCodeSubmit and holding at most one row, since that class clears it before each
	 * add.
	 */
	public LinearLayout attachHolder;
	/**
	 * Child index of the single attachment row that buildPayload reads.
	 */
	public static final int INDEX_NONE=0;

	@Override
	public final int getLayoutResId() {
		return R.layout.fallon_messenger_fragment_ptype_message_send;
	}

	/**
	 * Looks up the form views, empties and hides each holder so it starts with no rows, and
	 * attaches a click handler to every button.
	 */
	@Override
	public final void setupViews()
	{
		messageText=findView(R.id.EtxtSendMessageText);
		linksText=findView(R.id.EtxtSendMessageLinks);

		// pickButton and posterView are inherited; the poster view starts hidden, and buildPayload
		// sends a poster only while it is visible.
		pickButton=findView(R.id.BtnSendMessageSelectPoster);
		posterView=findView(R.id.ImgSendMessagePosterView);
        posterView.setVisibility(View.GONE);

		fileHolder=findView(R.id.LinSendMessageFileHolder);
		fileHolder.removeAllViews();
		fileHolder.setVisibility(View.GONE);

		Button fileButton=findView(R.id.BtnSendMessageFileSelect);
		fileButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
            {
				// The callback is stored on the activity before the dialog opens, so it is in
				// place for the pick result; each click replaces any earlier listener, and secure
				// false leaves the lock icon hidden on the rows it adds.
				BaseActivity activity=(BaseActivity)getActivity();
				FileSelectCallback callback=new FileSelectCallback();
				callback.secure=false;
				activity.resultListener=callback;
                AlertDialog.Builder dialog= AttachmentDialogs.createSendFileDialog(activity,false);
                dialog.create().show();
			}
		});
		Button secureButton=findView(R.id.BtnSendMessageSecureFileSelect);
		secureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same flow as the plain file button, but the callback marks its rows secure and
				// the dialog is opened with true.
				BaseActivity activity=(BaseActivity)getActivity();
				FileSelectCallback callback=new FileSelectCallback();
				callback.secure=true;
				activity.resultListener=callback;
                AlertDialog.Builder dialog= AttachmentDialogs.createSendFileDialog(activity,true);
                dialog.create().show();
			}
		});

		attachHolder=findView(R.id.LinSendMessageAttachHolder);
		attachHolder.removeAllViews();
		attachHolder.setVisibility(View.GONE);

		Button attachButton=findView(R.id.BtnSendMessageAttachPost);
		attachButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Builds a dialog with a post code field and a type spinner; PostCodeSubmit
				// receives both plus the dialog so it can validate, add the row and close it.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View modalView = getInflater().inflate(R.layout.fallon_dialog_attach_post, null);
				builder.setView(modalView);
				AlertDialog alertDialog = builder.create();
				Button submitButton = modalView.findViewById(R.id.BtnPostSendAttachSubmit);
				EditText code = modalView.findViewById(R.id.EdtxtPostSendAttachCode);
				Spinner type = modalView.findViewById(R.id.SpnrPostSendAttachType);
				submitButton.setOnClickListener(new PostCodeSubmit(MessageSendFragment.this, code, type, alertDialog));
				alertDialog.show();
			}
		});

		// Publish date rows are kept in the inherited dateContainer, starting empty and hidden.
		dateContainer=findView(R.id.LinSendMessagePublishHolder);
		dateContainer.removeAllViews();
		dateContainer.setVisibility(View.GONE);

		Button dateButton=findView(R.id.BtnSendMessageAddPublishDate);
		dateButton.setOnClickListener(new MessagePublishDateClick(this));

		// Called last, after the inherited pickButton, posterView and dateContainer fields have
		// been assigned above.
		super.setupViews();
	}

	/**
	 * Opens the date picker through the inherited addDateRow, with a listener that turns the
	 * confirmed schedule into a tappable row.
	 */
	public final class MessagePublishDateClick implements View.OnClickListener
    {
		private final MessageSendFragment fragment;

		public MessagePublishDateClick(MessageSendFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			PublishDatePickerListener listener = new PublishDatePickerListener(this);
			fragment.addDateRow(R.layout.fallon_dialog_publish_datetime_picker, listener);
		}

		public final class PublishDatePickerListener extends AttachmentDialogs.ConfirmClickListener
        {
			private final MessagePublishDateClick click;

			public PublishDatePickerListener(MessagePublishDateClick click) {
				this.click = click;
			}

			public void onClick(DialogInterface dialog, int which)
            {
				View modalRoot = fragment.getInflater().inflate(android.R.layout.select_dialog_item, null);
				TextView label = modalRoot.findViewById(android.R.id.text1);
				label.setGravity(Gravity.CENTER);
				// The picker dialog leaves the chosen schedule on the anchor's tag
				JSONObject info=(JSONObject)anchor.getTag();
				// With no schedule chosen the method returns before adding anything, so the
				// inflated view is simply dropped.
				if(info==null)
					return;
				label.setText(ScheduleItemFragment.describeSchedule(info));
				modalRoot.setTag(info);
				// Tapping the row later hands it to DateRowDeleteListener; after the add the count
				// is at least one, so the container is always shown.
				modalRoot.setOnClickListener(new DateRowDeleteListener(fragment));
				fragment.dateContainer.addView(modalRoot);
				int children=fragment.dateContainer.getChildCount();
				fragment.dateContainer.setVisibility(children>=1?View.VISIBLE:View.GONE);
			}
		}
	}

	/**
	 * Receives the result of the file pick dialog; secure is set by the button that installed this
	 * callback and decides the lock icon on every row this call adds.
	 */
	public final class FileSelectCallback implements PickResultActivity.ResultListener
    {
		public boolean secure=false;

		@Override
		public void onResult(int code,JSONObject payload)
        {
			// A null or empty payload means nothing to add, so the holder is left unchanged.
			if(payload==null)
				return;
			if(payload.length()==0)
				return;
			boolean web=payload.has("web");
			// A payload with a web key holds one remote file description: its name labels the row
			// and the whole object becomes the tag, with no check that the name exists on disk.
			if(web)
            {
				JSONObject info=JsonUtils.getObject("web",payload);
				if(info==null)
					return;
				String name=JsonUtils.getString("name",info);
                File file = new File(name);
                View fileView =createFileView(file, true, secure);
                fileView.setTag(info);
                fileHolder.addView(fileView);
			}
            else
            {
                // Otherwise the payload is read as a list of local paths; paths that do not exist
                // are skipped and each kept row is tagged with its absolute path string, so two
                // paths with one missing add one row.
                for (String name : JsonUtils.toStringArray(payload))
                {
                    File file = new File(name);
                    if(! file.exists())
                        continue;
                    View fileView =createFileView(file, false, secure);
                    fileView.setTag(file.getAbsolutePath());
                    fileHolder.addView(fileView);
                }
            }
			// The holder shows once it has any row, which buildPayload treats as the sign that
			// files are attached.
			int children=fileHolder.getChildCount();
			fileHolder.setVisibility(children>=1?View.VISIBLE:View.GONE);
		}
	}

    /**
     * Confirms before removing the tapped file row; the row itself becomes the confirm listener's
     * anchor.
     */
    public final class FileDeleteClick implements View.OnClickListener
    {
        private final MessageSendFragment fragment;

        public FileDeleteClick(MessageSendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setIcon(R.drawable.img_clipart_trash);
            builder.setTitle(R.string.str_confirm_deletion);
            builder.setMessage("Delete This File?");
            FileDeleteConfirm clickListener=new FileDeleteConfirm(this);
            clickListener.anchor=v;
            builder.setPositiveButton(R.string.str_yes, clickListener);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.str_no, new DialogDismissListener());

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        public final class FileDeleteConfirm extends AttachmentDialogs.ConfirmClickListener
        {
            private final FileDeleteClick click;
            public FileDeleteConfirm(FileDeleteClick click) {
                this.click=click;
            }
            public void onClick(DialogInterface dialog, int which)
            {
                // Removes the anchored row and hides the holder when the last one goes, so
                // buildPayload then skips files.
                fragment.fileHolder.removeView(this.anchor);
                int children=fragment.fileHolder.getChildCount();
                fragment.fileHolder.setVisibility(children>=1?View.VISIBLE:View.GONE);
            }
        }

        public final class DialogDismissListener implements DialogInterface.OnClickListener
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

	/**
	 * Builds one file row: the external and lock badges are made INVISIBLE rather than GONE, so
	 * they still take up space; the icon comes from the path's mime type and the label is the last
	 * path part, so /sdcard/docs/a.pdf shows a.pdf.
	 */
	@Override
    public final View createFileView(File file,boolean web,boolean secure)
    {
        View fileView = getInflater().inflate(R.layout.fallon_messenger_view_file, null);
        // Tapping a file row asks whether to remove it
        fileView.setOnClickListener(new FileDeleteClick(this));

        ImageView external = fileView.findViewById(R.id.ImgFileStatExternal);
		if (! web)
			external.setVisibility(View.INVISIBLE);
        ImageView locked = fileView.findViewById(R.id.ImgFileStatSecure);
        if (! secure)
			locked.setVisibility(View.INVISIBLE);

        ImageView mimeImage = fileView.findViewById(R.id.ImgFileStat);
        mimeImage.setImageResource(AttachmentDialogs.iconForMime(file.getAbsolutePath()));
        TextView nameText = fileView.findViewById(R.id.TxtFileName);
        nameText.setText(file.getName());
        return fileView;
    }

	/**
	 * Keys go through the inherited bracketedKey or dashedKey, and optional parts are added only
	 * when they hold something, so an empty form yields just the two type keys.
	 */
	@Override
	public final JSONObject buildPayload()
	{
		JSONObject root=new JSONObject();
		root=JsonUtils.put(root,bracketedKey("ptype"),"message");
		root=JsonUtils.put(root,bracketedKey("ptype_message"),"t");
		String messageText=this.messageText.getText().toString();
		if(messageText.length()>=1)
			root=JsonUtils.put(root,bracketedKey("text"),messageText);
        String messageLinks=linksText.getText().toString();
        if(messageLinks.length()>=1)
			root=JsonUtils.put(root,bracketedKey("link"),messageLinks);
        // A poster needs both a visible view and a tag, and its tag is sent as text.
        if(posterView.getVisibility()==View.VISIBLE&&posterView.getTag()!=null)
		{
            String posterTxt=posterView.getTag().toString();
            root=JsonUtils.put(root,dashedKey("poster"),posterTxt);
        }
        // Files are collected from the holder rows only while it is visible, meaning it has rows;
        // the call is given a link key and separate plain and secure file keys.
        if(fileHolder.getVisibility()==View.VISIBLE)
		{
            root=AttachmentDialogs.collectLayoutJson(fileHolder,root,
            bracketedKey("file_link"),dashedKey("files[]"),dashedKey("secure-files[]"),null,null);
        }
		// Only a holder with exactly one row is read; that row's tag is the code-to-type object
		// made by PostCodeSubmit.
		if(attachHolder.getVisibility()==View.VISIBLE&&attachHolder.getChildCount()==1)
        {
			View singleRow=attachHolder.getChildAt(INDEX_NONE);
			JSONObject postInfo=(JSONObject)singleRow.getTag();
        	root=JsonUtils.put(root,bracketedKey("attached"),postInfo);
		}
		// A null result adds no key; otherwise the object is stored as is, while
		// QuestionSendFragment stores its string form.
		JSONObject publishInfo=buildPublishData();
		if(publishInfo!=null)
			root=JsonUtils.put(root,bracketedKey("publish_dates"),publishInfo);
		return root;
	}
}

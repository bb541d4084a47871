/*
 * Offers a three-choice share dialog when a rendered PDF page image is clicked. The third choice
 * shares the whole PDF file through FileShareHelper. The first two pass the clicked ImageView to
 * PdfViewer.PageRenderer.saveBitmap, with a flag that is true only for the first choice. A
 * FileNotFoundException while saving shows a toast instead. The dialog is built on
 * PdfViewer.PageRenderer.activity, while saveBitmap gets the activity held by this listener.
 */
package raldalia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import app.attach.AttachmentDialogs;
import app.attach.FileShareHelper;

import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

import java.io.FileNotFoundException;

public final class PdfImageShareListener implements View.OnClickListener
{
	public final Activity activity;

	public PdfImageShareListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		// The cast requires this listener to be set only on ImageViews; any other view throws
		// ClassCastException.
		final ImageView imageView = (ImageView) v;
		final String[] buttons = new String[] { BaseApplication.getResourceString(R.string.str_share), 
			BaseApplication.getResourceString(R.string.str_edit_then_share), BaseApplication.getResourceString(R.string.str_share_file) };

		AlertDialog.Builder builder = AttachmentDialogs.createListDialog(PdfViewer.PageRenderer.activity,
				buttons, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface di, int which) 
			{
				// The `which` values follow the order of `buttons`: 0 share, 1 edit then share, 2
				// share file.
				if(which == 2) FileShareHelper.shareFile(PdfViewer.PageRenderer.activity, PdfViewer.PageRenderer.pdfFile);
				else
				{
			        try {	
			        	PdfViewer.PageRenderer.saveBitmap(activity, imageView, which == 0);
				 	} 
		        	catch (FileNotFoundException e) { BaseApplication.showToastMessage("Pdf Image Share Failed !"); }
				}
			}
		});

		builder.setIcon(R.drawable.icon_share);
		builder.setTitle(R.string.str_select_action);
		builder.create().show();
	}
}

/*
 * Dialog button listener that dismisses its dialog and, 250 ms later on the main handler, shares
 * the file at the stored path using the stored context.
 */
package app.lms.views;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.attach.FileShareHelper;
import app.core2.SystemUtils;

public final class DismissThenDeleteListener implements DialogInterface.OnClickListener {

	public final Context context;
	public final String filePath;

	public DismissThenDeleteListener(FragmentActivity context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();
		// The delay gives the dialog time to close before sharing begins; the runnable reads both
		// final fields.
		SystemUtils.mainHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				FileShareHelper.shareFile(context, new File(filePath));
			}
		}, 250);
	}
}

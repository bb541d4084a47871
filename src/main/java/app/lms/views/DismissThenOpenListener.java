/*
 * Dialog button listener that dismisses its dialog, then after 250 ms on the main handler opens
 * the stored key with the stored context.
 */
package app.lms.views;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.core2.SystemUtils;

public final class DismissThenOpenListener implements DialogInterface.OnClickListener {

	public final String key;
	public final Context context;

	public DismissThenOpenListener(FragmentActivity context, String key) {
		this.key = key;
		this.context = context;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int which) {
		dialog.dismiss();
		SystemUtils.mainHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				// The key goes to openFile as it is, with null as the third argument.
				SystemUtils.openFile(context, key, null);
			}
		}, 250);
	}
}

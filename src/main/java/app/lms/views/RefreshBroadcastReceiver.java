package app.lms.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ComponentViewer;
import app.core2.BaseApplication;
import app.core2.SystemUtils;

/**
 * On a course session sync notice with both {@code cid} and {@code sid}, saves
 * the pull time for that session and refreshes the current messenger view
 * 500ms later.
 */
public final class RefreshBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isOrdered = isOrderedBroadcast();
		// An ordered broadcast is stopped here, so receivers after this one never get it.
		if (isOrdered) abortBroadcast();
		String cID = null;
		if (intent.hasExtra("cid"))
			cID = intent.getExtras().getString("cid");
		String sID = null;
		if (intent.hasExtra("sid"))
			sID = intent.getExtras().getString("sid");
		if ((cID != null) && (sID != null)) {
			// For example, cid "12" and sid "3" store the current time in seconds under
			// "12_3_PULL".
			BaseApplication.savePrefLong(cID + "_" + sID + "_PULL", SystemUtils.currentTimeSeconds());
			// The refresh runs on the main handler 500 ms later.
			SystemUtils.mainHandler.postDelayed(new RefreshRunnable(), 500L);
		}
	}
	
	/** The deferred step: asks the current messenger view to refresh. */
	private final class RefreshRunnable implements Runnable {
		@Override
		public void run() {
			boolean decrypting = ComponentViewer.decrypting;
			BaseApplication.broadcastIntent(null, new Intent("ir.raldaLia.messengerFragment.refresh_current_view"));
		}
	}
}

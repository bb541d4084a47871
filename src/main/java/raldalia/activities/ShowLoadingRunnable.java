/*
 * Posted by SearchRunnable before querying: empties the contact list and shows the loading
 * overlay, so stale rows vanish while the search runs.
 */
package raldalia.activities;

import android.view.View;

public final class ShowLoadingRunnable implements Runnable
{
	public final SearchRunnable searchRunnable;
	public ShowLoadingRunnable(SearchRunnable runnable) { this.searchRunnable = runnable; }

	@Override
	public final void run() {
		this.searchRunnable.contacts.contactsHolder.removeAllViews();
		this.searchRunnable.contacts.loadingHolder.setVisibility(View.VISIBLE);

	}
}

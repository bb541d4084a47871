/*
 * Runs on the UI thread when a search finds nothing, hiding the overlay and leaving the list
 * ShowLoadingRunnable already emptied.
 */
package raldalia.activities;

import android.view.View;

public final class HideLoadingRunnable implements Runnable
{
	public final SearchRunnable searchRunnable;
	public HideLoadingRunnable(SearchRunnable searchRunnable) { this.searchRunnable = searchRunnable; }

	@Override
	public final void run() {
		this.searchRunnable.contacts.loadingHolder.setVisibility(View.INVISIBLE);
	}
}

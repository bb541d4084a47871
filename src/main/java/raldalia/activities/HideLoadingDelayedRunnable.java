/*
 * Hides the contacts loading overlay once the delay posted by SearchResultRunnable ends, reaching
 * the activity through the result runnable and its search.
 */
package raldalia.activities;

import android.view.View;

public final class HideLoadingDelayedRunnable implements Runnable
{
	public final SearchResultRunnable resultRunnable;
	public HideLoadingDelayedRunnable(SearchResultRunnable resultRunnable) { this.resultRunnable = resultRunnable; }

	@Override
	public final void run() {
		resultRunnable.searchRunnable.contacts.loadingHolder.setVisibility(View.INVISIBLE);
	}
}

/*
 * On the UI thread, shows a search's results only while its worker is still the activity's
 * searchThread, then hides the overlay after 20 ms per result, or 1000 ms above 100 results; e.g.
 * 30 results wait 600 ms.
 */
package raldalia.activities;

import org.json.JSONObject;

import app.core2.SystemUtils;

public final class SearchResultRunnable implements Runnable{
	public final JSONObject results;
	public final SearchRunnable searchRunnable;
	public SearchResultRunnable(SearchRunnable searchRunnable, JSONObject results)
	{
		this.searchRunnable = searchRunnable;
		this.results = results;
	}

	@Override
	public final void run() {
		if (searchRunnable.worker != searchRunnable.contacts.searchThread)
			return;
		searchRunnable.contacts.showContacts(results);
		int delay = results.length() > 100 ? 1000 : results.length() * 20;
		SystemUtils.mainHandler.postDelayed(new HideLoadingDelayedRunnable(this), delay);
	}
}

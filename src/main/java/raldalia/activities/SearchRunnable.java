package raldalia.activities;

import a5.ContactStore;

import org.json.JSONObject;

/**
 * Runs on a worker thread. It clears the list and shows the spinner, queries the store, then posts
 * either a hide or the results.
 */
public final class SearchRunnable implements Runnable
{
	public final String query;
	public final Contacts contacts;
	/** The thread that runs this search; its results are shown only while it is the newest. */
	public Thread worker;
	public SearchRunnable(Contacts contacts, String query)
	{
		this.contacts = contacts;
		this.query = query;
	}

	@Override
	public final void run() {
		worker = Thread.currentThread();
		contacts.runOnUiThread(new ShowLoadingRunnable(this));

		JSONObject results = ContactStore.search(query);
		if (results == null || results.length() == 0)
			contacts.runOnUiThread(new HideLoadingRunnable(this));
		else {
			SearchResultRunnable contactsResultRunnable =
					new SearchResultRunnable(this, results);
			contacts.runOnUiThread(contactsResultRunnable);
		}
	}
}

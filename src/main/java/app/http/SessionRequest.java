package app.http;

import app.core.BaseApplication;

/**
 * The app's HttpRequest: each request sends the session cookie of its holder and keeps the one the
 * server sets. The holder is BaseApplication.requestFactory (the Launcher puts the stored session
 * into its sessionId); every task gets its own request made with {@link #SessionRequest(SessionRequest)},
 * because a request keeps per-call state (url, method, connection, body).
 */
public class SessionRequest extends HttpRequest {
	/** The session cookie as "name=value", or null before the server has set one. */
	public String sessionId;
	public final SessionRequest holder;

	/** A session holder. */
	public SessionRequest() {
		holder = this;
	}

	/** One request that uses and updates the holder's session. */
	public SessionRequest(SessionRequest holder) {
		this.holder = holder;
	}

	@Override
	public void prepareConnection() {
		cookie = holder.sessionId != null ? holder.sessionId : "";
	}

	/**
	 * Keeps the cookie of a Set-Cookie header ("sid=abc; Path=/" keeps "sid=abc") and stores a new
	 * one in the user session file, which the Launcher reads at the next start.
	 */
	@Override
	public void onResponse(String setCookie) {
		if (setCookie == null || setCookie.length() == 0) {
			return;
		}
		String session = setCookie.split(";", 2)[0].trim();
		if (!session.equals(holder.sessionId)) {
			holder.sessionId = session;
			BaseApplication.fileStorage.saveUserSession(session);
		}
	}

	@Override
	public String getUserAgent() {
		return System.getProperty("http.agent");
	}
}

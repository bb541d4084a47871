/*
 * Base class for HTTP requests over HttpURLConnection. Subclasses supply the user agent, extra
 * connection setup and response handling, while this class holds the public request settings and
 * builds the connection from them. openConnection reads url, method, timeout and cookie once, so
 * those must be set before it is called. Static helpers build URL query strings from JSON and an
 * error JSON string.
 */
package app.http;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.attach.CompatUtils;
import app.json.JsonUtils;

@SuppressLint("DefaultLocale")
public abstract class HttpRequest {
	public static final JSONObject EMPTY_JSON = new JSONObject();
	public int timeoutMillis = 25 * 1000;
	public String method = "GET", cookie = "";
	public String url = null;
	public HttpURLConnection connection = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	public JSONObject jsonBody = null;

	public HttpRequest() {
	}

	public HttpRequest(String value) {
	}

	/**
	 * Accepts the method in any case but keeps only GET or POST, so "post" becomes POST, while
	 * null or "put" leaves the previous method in place.
	 */
	public final void setMethod(String method) {
		if (method == null) {
			return;
		}
		String theMethod = method.toUpperCase();
		if (theMethod.equals("GET") || theMethod.equals("POST")) {
			this.method = theMethod;
		}
	}

	public abstract void prepareConnection();

	public abstract void onResponse(String response);

	public abstract String getUserAgent();

	/**
	 * Exceptions are swallowed: the result is null when opening or setting up the connection
	 * failed, which callers report as an error.
	 */
	public final HttpURLConnection openConnection() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();

			if (getUserAgent() != null) {
				connection.setRequestProperty("User-Agent", getUserAgent());
			}

			connection.setRequestMethod(method);
			connection.setDoInput(true);
			// Output is enabled only for POST, so a request body can be written only for that
			// method.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
			}
			connection.setUseCaches(false);
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);

			// Runs after the standard settings, so a subclass can override them, and before the
			// Cookie header is added.
			prepareConnection();

			connection.addRequestProperty("Cookie", cookie);
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}

	public static String toQueryString(JSONObject json) {
		String result = "";
		if (json == null) {
			return "";
		}
		if (json.length() == 0) {
			return "";
		}
		// Keys with "[]" after the first character expand a nested object: {"a":1,"b[]":{"x":2}}
		// gives a=1&b[x]=2, in the key order that getKeys returns. Values are appended by their
		// string form without encoding, and pairs whose value is null are skipped.
		for (String k : JsonUtils.getKeys(json)) {
			Object v = JsonUtils.get(k, json);
			if (k.indexOf("[]") >= 1) {
				JSONObject child = JsonUtils.parseObject(v.toString());
				if (child == null) {
					continue;
				}
				for (String m : JsonUtils.getKeys(child)) {
					Object n = JsonUtils.get(m, child);
					if (n == null) {
						continue;
					}
					result = CompatUtils.newStringBuilder(result).append(k.replace("[]", "[" + m + "]")).append("=").append(n).append("&").toString();
				}
			} else {
				if (v == null) {
					continue;
				}
				result += k + "=" + v + "&";
			}
		}
		// Strips one leading and one trailing separator, so the trailing & left by the last pair
		// is removed.
		if (result.startsWith("&")) {
			result = result.substring(1);
		}
		if (result.endsWith("&")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static String errorJson(String message, String code) {
		// A null message forces code 404 as well as the text "Unknown Error".
		if (message == null) {
			message = "Unknown Error";
			code = "404";
		}
		// Backslashes, newlines, returns and tabs are escaped and double quotes become single
		// quotes, so the message stays inside the JSON string: He said "hi" becomes He said 'hi'.
		// The code is inserted as given.
		return "{\"exec\":false,\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "'").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\",\"code\":\"" + code + "\"}";
	}
}

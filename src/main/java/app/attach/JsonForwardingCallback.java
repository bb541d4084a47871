/*
 * Response callback that parses the whole response string as a JSON object and passes it to the
 * delegate when one is set; responses for which parseObject yields null, and all byte responses,
 * are dropped.
 */
package app.attach;

import java.io.IOException;

import org.json.JSONObject;

import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

public final class JsonForwardingCallback extends ResponseCallback {
	public final ResponseCallback delegate;
	public JsonForwardingCallback(String posRes) {
		delegate = null;
	}
	@Override
	public final void onResult(String response) throws IOException {
		JSONObject jsonObject = JsonUtils.parseObject(response);
		if(jsonObject == null) {
			String error = Downloader.lastError;
			return;
		}
		if(delegate != null) {
			delegate.onJson(jsonObject);
		}
	}
	@Override
	public final void onBytes(byte[] response) {
	}
}

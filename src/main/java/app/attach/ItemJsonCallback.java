/*
 * Response callback that parses the response string, takes its "item" JSON object and hands that
 * object to the wrapped callback; byte responses are ignored.
 */
package app.attach;

import java.io.IOException;

import org.json.JSONObject;

import app.core.Downloader;
import app.json.JsonUtils;
import app.net.ResponseCallback;

public final class ItemJsonCallback extends ResponseCallback {
	public final ResponseCallback delegate;
	/**
	 * The first argument is not kept; only the delegate is stored, and a null delegate means
	 * nothing is forwarded.
	 */
	public ItemJsonCallback(String posRes, ResponseCallback posRes1) {
		delegate = posRes1;
	}
	@Override
	public final void onResult(String response) throws IOException {
		JSONObject jsonObject;
		jsonObject = JsonUtils.getObject("item", Downloader.parseJson(response));
		if(jsonObject == null) {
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

/*
 * Parses a text response as a JSON object and passes it to SyncService.applySettings; byte
 * responses are ignored.
 */
package commerce;

import raldalia.SyncService;

import app.net.ResponseCallback;

import app.json.JsonUtils;

public final class SyncCallback extends ResponseCallback {
	public SyncCallback(androidx.fragment.app.FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void onResult(String data) {
		SyncService.applySettings(JsonUtils.parseObject(data));
	}

	@Override
	public void onBytes(byte[] data) {}
}

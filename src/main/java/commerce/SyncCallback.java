package commerce;

import raldalia.SyncService;

import app.net.ResponseCallback;

import app.json.JsonUtils;

public final class SyncCallback extends ResponseCallback {
	public SyncCallback(androidx.fragment.app.q_2 activity) {
		super(activity);
	}

	@Override
	public void onResponse(String data) {
		// The whole response body is parsed and handed to SyncService as settings.
		SyncService.applySettings(JsonUtils.parse(data));
	}

	@Override
	public void onRawResponse(byte[] data) {}
}

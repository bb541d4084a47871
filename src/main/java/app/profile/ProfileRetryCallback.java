package app.profile;

import android.app.Activity;
import android.content.Context;

import app.net.ResponseCallback;

import java.util.Arrays;

/**
 * Continues a ProfileSyncReceiver pass once a single profile pull has ended.
 */
public final class ProfileRetryCallback extends ResponseCallback {
	public final ProfileApi.ProfileSyncReceiver parent;
	public final String pictureName;
	public final Activity activity;
	/** An unparseable reply is pulled again once; a second one drops the pid like any other. */
	private boolean retried;

	public ProfileRetryCallback(ProfileApi.ProfileSyncReceiver parent, Context context, String pictureName, Activity activity) {
		super(context);
		this.parent = parent;
		this.pictureName = pictureName;
		this.activity = activity;
	}

	@Override
	public void onResult(String response) {
		// The pid leaves the pending set before the next pass, so it is not pulled again.
		parent.pendingProfiles.remove(pictureName);
		parent.syncPendingProfiles(activity);
	}

	/**
	 * pullProfile sends the bytes "false" for an unparseable reply and "null" for a reply without
	 * "Profile".
	 */
	@Override
	public void onBytes(byte[] responseData) {
		byte[] errorData = "false".getBytes();
		if (!Arrays.equals(responseData, errorData) || retried)
			parent.pendingProfiles.remove(pictureName);
		else {
			retried = true;
			ProfileApi.pullProfile(pictureName, this);
			return;
		}
		// We also try loading another profile.
		parent.syncPendingProfiles(activity);
	}
}

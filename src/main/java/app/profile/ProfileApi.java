/*
 * Builds user endpoint URLs and runs the profile requests: pulling a profile by pid into file
 * storage, saving the current user's profile, syncing the account and downloading a profile
 * picture. Each success ends in a pair of broadcast intents, one general and one carrying the pid.
 * ProfileSyncReceiver works through a JSON set of pending pids. It uses local copies where they
 * exist, and otherwise pulls one pid at a time through ProfileRetryCallback, which calls
 * syncPendingProfiles again after each reply.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import app.attach.AttachmentDialogs;
import app.attach.CompatUtils;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ExamExporter;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;

import app.core2.SystemUtils;

public final class ProfileApi extends ExamExporter {

	/**
	 * The keys of pendingProfiles are the pids still to load, and entries are removed as each one
	 * is satisfied. onDone is run without a null check on every exit, so it must be set before
	 * syncing.
	 */
	public static final class ProfileSyncReceiver extends BroadcastReceiver {
		public JSONObject pendingProfiles;
		public Runnable onDone;
		public ProgressDialogBuilder dialog;
		@Override
		public void onReceive(Context context, Intent intent) {}

		// Loads each pending profile from its local copy or from the server, then dismisses the dialog and runs onDone.
		public final void syncPendingProfiles(Activity context) {
			Context appContext = BaseApplication.appContext;
			// When offline the dialog is dismissed, the receiver is unregistered and onDone runs.
			if(!SystemUtils.isNetworkConnected()) {
				if (this.dialog != null) {
					this.dialog.dismissAll();
				}
				BaseApplication.toastRes(R.string.str_please_turn_on_internet);
				try {
					context.unregisterReceiver(this);
				} catch (Exception e) {
				}
				this.onDone.run();
				return;
			}
			// A null pending set means nothing to load. unregisterReceiver is not wrapped here, so
			// the receiver must already be registered on this activity.
			if (this.pendingProfiles == null) {
				ProgressDialogBuilder dialog = this.dialog;
				if (dialog != null) {
					Dialog progressDialog = dialog.dialog;
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Dialog doneDialog = dialog.doneDialog;
					if (doneDialog != null) {
						doneDialog.cancel();
					}
				}
				context.unregisterReceiver(this);
				this.onDone.run();
				return;
			}
			// The keys are taken out as an array first, because entries are removed from
			// pendingProfiles inside the loop.
			String[] pids = JsonUtils.getKeys(this.pendingProfiles);
			// The dialog is created only once; each re-entry from ProfileRetryCallback reuses it.
			if (this.dialog == null) {
				this.dialog = AttachmentDialogs.createLoadingDialog(context);
				this.dialog.setMessage(BaseApplication.getResourceString(R.string.str_loading_intel));
				this.dialog.show();
			}
			if (pids != null) {
				for(String pid : pids) {
					boolean loadLocalCopy;
					String profileJson;
					JSONObject profile;
					if (pid != null && (profileJson = BaseApplication.fileStorage.readUserJson(pid)) != null
							&& (profile = JsonUtils.parseObject(profileJson)) != null) {
						long lastpull = JsonUtils.getLong("lastpull", profile);
						// Refresh a local copy that is at least five hours old.
						if (lastpull != -1 && (FormatUtils.nowSeconds() - lastpull) >= 5 * 3600) {
							ProfileApi.pullProfile(pid, null);
						}
						loadLocalCopy = true;
					} else loadLocalCopy = false;
					// A pid with no usable local copy is pulled with a retry callback and the loop
					// stops. That callback removes the pid and re-enters this method, so server
					// pulls happen one at a time.
					if (!loadLocalCopy) {
						ProfileApi.pullProfile(pid, new ProfileRetryCallback(this, context, pid, context));
						return;
					}
					this.pendingProfiles.remove(pid);
				}
			}
			// The method finishes only once nothing is pending. A null key array falls straight
			// through to the finish.
			if (pids != null && this.pendingProfiles.length() != 0) {
				return;
			}
			ProgressDialogBuilder dialog = this.dialog;
			if (dialog != null) {
				Dialog progressDialog = dialog.dialog;
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Dialog doneDialog = dialog.doneDialog;
				if (doneDialog != null) {
					doneDialog.cancel();
				}
			}
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
			this.onDone.run();
		}
	}


	/**
	 * This exporter has no submit, exam or result paths; it supplies only its target id.
	 */
	@Override
	public final String getSubmitPath(String pid) {
		return null;
	}

	@Override
	public final String getExamPath(String pid) {
		return null;
	}

	@Override
	public final String getResultPath(String pid) {
		return null;
	}

	@Override
	public final String getTargetId() {
		return "users";
	}

	/**
	 * Fetches one user's profile by pid. On success it stamps lastpull with the current seconds,
	 * saves the profile under the pid, broadcasts an update and passes the raw response to
	 * callback.onResult. On failure it calls callback.onBytes with the bytes of "false" when the
	 * reply does not parse, or "null" when it lacks a Profile. ProfileRetryCallback retries once
	 * on "false".
	 */
	public static final void pullProfile(final String pid, final ResponseCallback callback) {
		ResponseCallback handler = new ResponseCallback(BaseApplication.getAppContext()) {
			@Override
			public void onResult(String response) throws IOException {
				JSONObject json = Downloader.parseJson(response);
				if (json == null) {
					ProfileApi.profilePathFor(pid);
					if (callback != null)
						callback.onBytes("false".getBytes());
				} else {
					JSONObject profile = JsonUtils.getObject("Profile", json);
					if (profile == null) {
						ProfileApi.profilePathFor(pid);
						if (callback != null)
							callback.onBytes("null".getBytes());
					} else {
						// This stamp is what syncPendingProfiles compares against its five-hour
						// limit.
						JsonUtils.put(profile, "lastpull", FormatUtils.nowSeconds());
						BaseApplication.fileStorage.saveUserJson(pid, profile.toString());
						ProfileApi.broadcastProfileUpdate(pid);

						if (callback != null)
							callback.onResult(response);
					}
				}
			}
			@Override
			public void onBytes(byte[] responseData) {}
		};
		Downloader.createTask(handler).execute(new String[]{ProfileApi.profilePathFor(pid)});
	}

	/**
	 * The writer field serves as the pid, and only the first key of the pictures object is
	 * downloaded. A missing pictures object or a null key array stops early.
	 */
	public static final void loadPicture(JSONObject profile, final ProgressBar progressBar) {
		// Load the profile picture referred to by 'pictures' JSON.
		final String pid = JsonUtils.getString("writer", profile);
		if (profile == null || pid == null) {
			return;
		}
		JSONObject pictures = JsonUtils.getObject("pictures", profile);
		String[] pictureName = JsonUtils.getKeys(pictures);
		if (pictureName == null) {
			return;
		}

		// Download the picture and save as file.
		JsonResultTask task;
		// A task is built only to drive the progress bar. Without a bar, null is passed in its
		// place.
		if (progressBar != null) {
			task = Downloader.createTask(null);
			task.setProgressBar(progressBar);
		} else task = null;

		final String pictureName0 = pictureName[0];
		// The URL asks the server for the named picture at a width and height of 250, encoded as
		// Base64, which is the form PictureDownloadCallback decodes.
		final String url = CompatUtils.appendTwo(new StringBuilder(),
				CompatUtils.appendFour(new StringBuilder(),
						BaseApplication.serverUrl, "/user/profile/picture/", pictureName0,
						"/ToBase64/iwidth:250/iheight:250/ui:file"), "/original_size:1");
		ResponseCallback handler = new PictureDownloadCallback(BaseApplication.getAppContext(),
				pictureName0, // the original URL name that identifies the picture on server.
				pid);

		Downloader.download(url, null, task, handler);
	}

	public static void syncAccount() {
		Downloader.createTask(new AccountUpdateCallback(BaseApplication.getAppContext())).execute(new String[]{userPath("account")});
	}

	@SuppressLint("SuspiciousIndentation")
	public static final void saveProfile(JSONObject profile, final ProgressBar progressBar, final ResponseCallback callback) {
		JsonResultTask task;
		ResponseCallback handler = new ResponseCallback(BaseApplication.getAppContext()) {
			@Override
			public void onResult(String response) throws IOException {
				JSONObject json = Downloader.parseJson(response);

				if (json == null) {
					BaseApplication.showToastMessage(Downloader.invalidResponseMessage);
					ProfileApi.profilePath();
					if (callback != null) {
						callback.onResult(response);
					}
				} else {
					JSONObject profile = JsonUtils.getObject("Profile", json);
					if (profile == null) {
						BaseApplication.showToastMessage(Downloader.missingProfileMessage);
						if (callback != null) {
							callback.onResult(response);
						}
					} else {
						UserProfile userProfile = BaseApplication.userProfile;
						String profileStr = profile.toString();
						BaseApplication.fileStorage.saveUserJson(userProfile.userCode, profileStr);
						userProfile.loadProfile();
						ProfileApi.broadcastProfileUpdate(userProfile.getCode());
						if (callback != null) {
							callback.onResult(response);
						}
					}
				}
			}
			@Override
			public void onBytes(byte[] responseData) {}
		};
		task = Downloader.createTask(handler);
		task.setBodyParams(profile);
		task.setProgressBar(progressBar);
		task.execute(new String[]{ProfileApi.profilePath()});
	}

	/**
	 * Writes the same pid under five key spellings, so a receiver reading any one of them gets it.
	 */
	public static void putPidExtras(Intent intent, String pid) {
		intent.putExtra("PID", pid);
		intent.putExtra("pid", pid);
		intent.putExtra("CODE", pid);
		intent.putExtra("Code", pid);
		intent.putExtra("code", pid);
	}

	/**
	 * Sends a general intent and one whose action ends in _ plus the pid, so receivers can listen
	 * for every image or for one user's. A null pid sends nothing.
	 */
	public static void broadcastImageSync(String pid) {
		if(pid == null)
			return;

		Intent intent = new Intent("ir.fallon.profileupdate.image.sync");
		Intent intent2 = new Intent("ir.fallon.profileupdate.image.sync_"+pid);
		putPidExtras(intent, pid);
		putPidExtras(intent2, pid);
		BaseApplication.broadcastIntent(null, intent);
		BaseApplication.broadcastIntent(null, intent2);
	}

	/**
	 * Uses the same two-intent pattern as broadcastImageSync, with the profile-update actions.
	 */
	public static void broadcastProfileUpdate(String pid) {
		if(pid == null)
			return;
		Intent intent = new Intent("ir.fallon.profileupdate");
		Intent intent2 = new Intent("ir.fallon.profileupdate_"+pid);
		putPidExtras(intent, pid);
		putPidExtras(intent2, pid);
		BaseApplication.broadcastIntent(null, intent);
		BaseApplication.broadcastIntent(null, intent2);
	}

	public static final int DEFAULT_MODE = 0;
	public static final int initialState = 0;
	public static String profilePath() {
		return userPath("profile");
	}
	/**
	 * For example, pid 42 gives the user path profile/@/42.
	 */
	public static String profilePathFor(String pid) {
		return userPath("profile/@/"+pid);
	}
	public static String sessionPath(String pid) {
		return userPath("session/"+pid);
	}

	public static String loginPath(String pid) {
		return userPath("login/"+pid);
	}

	/**
	 * Strips one leading slash, so /profile and profile both become user/profile before
	 * Downloader.buildUrl.
	 */
	public static String userPath(String url) {
		if (url.startsWith("/")) url = url.substring(1);
		return Downloader.buildUrl("user/" + url);
	}
}

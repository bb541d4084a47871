/*
 * Keeps the signed-in user's state: an identity record (userIntel, userCode) read from an
 * encrypted file, and a profile JSON cached per user code. It also has helpers that look up other
 * users' cached profiles, names and pictures. onLoaded sets the start-up order: it may first reset
 * to the guest identity, then runs loadIntel and then loadProfile, because loadProfile reads its
 * cache using the code that loadIntel sets. processItem takes a synced record, saves its
 * user_intel and user_profile parts and reloads them in that same order. Missing or stale data is
 * fetched through ProfileApi or Downloader, and a picture is loaded again when a broadcast reports
 * that its download has finished.
 */
package app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.http.FileStorage;
import app.json.JsonUtils;
import app.http.FormatUtils;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

public final class UserProfile extends ItemBase {

	public String userName = null;
	public String userCode = null;

	public JSONObject userIntel = null;
	public JSONObject userProfile = null;

	/**
	 * If the identity file parses but the code lookup on it returns null, the guest identity is
	 * installed before a sync is requested. If the file does not parse, only the sync is requested
	 * and the current fields stay as they were.
	 */
	public void loadIntel() {
		String dataStr = BaseApplication.fileStorage.readEncryptedFile(BaseApplication.fileStorage.usersDir + "/" + BaseApplication.fileStorage.xmuFile);
		JSONObject data = JsonUtils.parseObject(dataStr);
		if (data != null) {
			userIntel = data;
			userCode = getCode(userIntel);
			if (userCode == null) {
				resetToGuest();
				ProfileApi.syncAccount();
			}
		} else
			ProfileApi.syncAccount();
	}

	/**
	 * Reads the cache for the current userCode, so loadIntel or resetToGuest must run first. With
	 * no cached copy it starts a profile download and leaves userProfile and userName unchanged. A
	 * cached copy that does not parse is ignored in the same way.
	 */
	public void loadProfile() {
		String dataStr = BaseApplication.fileStorage.readUserJson(userCode);
		if (dataStr == null)
			Downloader.createTask(new NewProfileCallback(BaseApplication.getAppContext())).execute(new String[]{ProfileApi.profilePath()});
		else {
			JSONObject data = JsonUtils.parseObject(dataStr);
			if (data != null) {
				userProfile = data;
				userName = getName2(userProfile);
			}
		}
	}

	/**
	 * Builds a minimal identity holding only the fixed guest code and name; userProfile is not
	 * touched.
	 */
	public void resetToGuest() {
		userCode = "555555";
		userName = "Guest User";
		userIntel = JsonUtils.put(new JSONObject(), "code", userCode);
		userIntel = JsonUtils.put(userIntel, "name", userName);
	}


	/**
	 * An item is editable when its code is a key of state, or a key of the nested
	 * "Example-ITEM-Access" object in state. A missing code or a null state gives false.
	 */
	@Override
	public boolean canEdit(JSONObject item) {
		String code = JsonUtils.getString("code", item);
		if (code == null || state == null)
			return false;
		if (state.has(code))
			return true;
		if (state.has("Example-ITEM-Access")) {
			JSONObject access = JsonUtils.getObject("Example-ITEM-Access", state);
			return access != null && access.has(code);
		}
		return false;
	}

	/**
	 * The two parts are handled independently, and the result is true if either one was present.
	 * The intel part is saved and reloaded first, so the profile is then saved under the code that
	 * this new intel provides.
	 */
	@Override
	public boolean processItem(JSONObject item) {
		boolean success = false;

		JSONObject user = item;

		if (user == null)
			return false;

		if (user != null) {
			JSONObject userIntel = JsonUtils.getObject("user_intel", user);
			if (userIntel != null) {
				BaseApplication.fileStorage.saveXmuFile(userIntel.toString());
				loadIntel();
				success = true;
			}

			JSONObject userProfile = JsonUtils.getObject("user_profile", user);
			if (userProfile != null) {
				BaseApplication.fileStorage.saveUserJson(userCode, userProfile.toString());
				loadProfile();
				success = true;
			}
		}

		return success;
	}

	/**
	 * Without "log.dat" in the files directory the guest identity is set first; loadIntel can then
	 * replace it with the stored identity, and loadProfile comes last.
	 */
	@Override
	public void onLoaded() {
		boolean logExist = FileStorage.readTextFromFilesDir("log.dat") != null;
		if (!logExist)
			resetToGuest();
		loadIntel();
		loadProfile();
	}

	@Override
	public String getStorageSubdir() {
		return "users";
	}

	@Override
	public String getActionName() {
		return "com.example.User.synced";
	}


	@Override
	public boolean validateItem(JSONObject item, JSONObject compareItem) {
		return false;
	}

	//========================  UTILS ========================



	public static String getName2(JSONObject item) {
		// Only a string "name" is returned; a missing or non-string value gives "", so callers can
		// trim the result without a null check.
		Object nameObj = JsonUtils.get("name", item);
		if (nameObj == null)
			return "";
		return (nameObj instanceof String) ? (String) nameObj: "";
	}

	/**
	 * For the current user's own code the local name is returned. Any other code goes through
	 * getUserByCode, which may start a pull, and then through getDisplayName's fallback text.
	 */
	public String getNameOrDefault(String code) {
		if (userCode != null && userCode.equals(code))
			return getGuestName();

		JSONObject user = getUserByCode(code);
		return getDisplayName(user);
	}

	/**
	 * Unlike getNameOrDefault there is no fallback text: a missing user or name gives "", while a
	 * name that is present but is not a string gives null.
	 */
	public String getNameByCode(String code) {
		if (userCode != null && userCode.equals(code))
			return getGuestName();
		Object nameObj = code != null ? JsonUtils.get("name", getUserByCode(code)): null;
		return nameObj == null ? "": (nameObj instanceof String) ? (String) nameObj: null;
	}

	/**
	 * For example, a name of "  " trims to length 0 and shows the new-users string, the same text
	 * a null user gets.
	 */
	public static String getDisplayName(JSONObject user) {
		String unknownName = BaseApplication.getResourceString(R.string.str_new_users);
		if (user == null)
			return unknownName;
		String name = getName2(user).trim();
		return name.length() == 0 ? BaseApplication.getResourceString(R.string.str_new_users): name;
	}

	public String getGuestName() {
		return userName != null ? userName: BaseApplication.getResourceString(R.string.str_new_users);
	}

	/**
	 * Returns the first entry of the "pictures" object as converted by JsonUtils.toStringArray. If
	 * reading that object throws, a new download of the user's own profile is started.
	 */
	public String getProfilePictureName() {
		JSONObject profile = userCode != null ? userProfile: null;
		if (profile == null)
			return null;
		if (!profile.has("pictures"))
			return null;
		try {
			JSONObject pictures = profile.getJSONObject("pictures");
			String[] arrays = JsonUtils.toStringArray(pictures);
			return arrays == null ? null: arrays[0];
		} catch (Exception e) {
			Downloader.createTask(new NewProfileCallback(BaseApplication.getAppContext())).execute(new String[]{ProfileApi.profilePath()});
			return null;
		}
	}

	/**
	 * Works on any user record; if reading the pictures fails, a pull is requested for the
	 * record's writer, when one is found.
	 */
	public static String getPictureName(JSONObject user) {
		if (user == null)
			return null;
		if (!user.has("pictures"))
			return null;
		try {
			JSONObject pictures = user.getJSONObject("pictures");
			String[] arrays = JsonUtils.toStringArray(pictures);
			return arrays == null ? null: arrays[0];
		} catch (Exception e) {
			String userCode = ItemBase.getWriter(user);
			if (userCode != null)
				ProfileApi.pullProfile(userCode, null);
		}
		return null;
	}

	/**
	 * The user's own code returns the in-memory profile without reading the disk. Any other code
	 * is read from the per-user cache, and a cached copy is returned even when a refresh is
	 * started. A cache miss starts a pull and returns null, so callers must expect null until that
	 * pull finishes.
	 */
	public JSONObject getUserByCode(String code) {
		if (code == null)
			return null;
		if (userCode != null && code.equals(userCode))
			return userProfile;
		String dataStr = BaseApplication.fileStorage.readUserJson(code);
		if (dataStr != null) {
			JSONObject user = JsonUtils.parseObject(dataStr);
			// A lastpull of -1 skips the refresh. The limit of 18000 seconds is five hours, so a
			// copy pulled 17999 seconds ago is returned without a new pull.
			long lastPull = JsonUtils.getLong("lastpull", user);
			// cached profiles older than this are pulled again
			if (lastPull != -1)
				if (FormatUtils.nowSeconds() - lastPull >= 18000L)
					ProfileApi.pullProfile(code, null);
			return user;
		}
		ProfileApi.pullProfile(code, null);
		return null;
	}

	/**
	 * Tries a bundled drawable with the picture's name first, then the downloaded file's path. If
	 * neither exists, a download is started and the default icon URI is returned this time. Any
	 * exception also falls back to that default.
	 */
	public String getPictureUri() {
		String uri = null;
		if (userProfile != null) {
			if (userProfile.has("pictures")) {
				try {
					String pictureName = getPictureName(userProfile);
					int rId = BaseApplication.getResourceId(pictureName, "drawable");
					if (rId != 0)
						uri = Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + rId).toString();
					else {

						File file = new File(BaseApplication.fileStorage.imagePath(pictureName));
						if (file.exists())
							uri = file.getAbsolutePath();
						else
							ProfileApi.loadPicture(userProfile, null);
					}
				} catch (Exception e) {}
			}
		}
		if (uri == null)
			uri = Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + R.drawable.manicon).toString();
		return uri;
	}

	public void refreshPicture(ImageView userPicture, ProgressBar progressBar) {
		if (userProfile == null || userPicture == null)
			return;
		loadPicture(userProfile, userPicture, progressBar);
	}


	/**
	 * A drawable with the picture's name is set at once, and a local file that decodes is set as a
	 * bitmap. A missing file, or one that fails to decode, starts a download and registers a
	 * receiver on that writer's image-sync action.
	 */
	public void loadPicture(final JSONObject user, final ImageView userPicture, final ProgressBar progressBar) {
		final String writer = JsonUtils.getString("writer", user);
		if (writer == null)
			return;
		if (!user.has("pictures"))
			return;
		if (userPicture == null)
			return;
		try {
			String pictureName = getPictureName(user);
			int rId = BaseApplication.getResourceId(pictureName, "drawable");
			if (rId != 0) {
				userPicture.setImageResource(rId);
				return;
			}
			File file = new File(BaseApplication.fileStorage.imagePath(pictureName));
			if (!file.exists()) {
				// The receiver unregisters after its first broadcast, so each download triggers a
				// single reload, which looks the record up again by the writer code.
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						reloadPicture(writer, userPicture, progressBar);
						context.unregisterReceiver(this);
					}
				};
				IntentFilter intentFilter = new IntentFilter("ir.fallon.profileupdate.image.sync_" + writer);
				BaseApplication.registerReceiverCompat(receiver, intentFilter);
				ProfileApi.loadPicture(user, progressBar);
				return;
			}
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap == null)
					throw new IllegalStateException("undecodable picture file");
				userPicture.setImageBitmap(bitmap);
			} catch (Exception e) {
				// Deleting the undecodable file makes the next attempt treat it as missing and
				// download it again, instead of failing to decode it again.
				file.delete();
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						reloadPicture(writer, userPicture, progressBar);
						context.unregisterReceiver(this);
					}
				};
				IntentFilter intentFilter = new IntentFilter("ir.fallon.profileupdate.image.sync_" + writer);
				BaseApplication.registerReceiverCompat(receiver, intentFilter);
				ProfileApi.loadPicture(user, progressBar);
				return;
			}
		} catch (Exception e) {}
	}

	public void reloadPicture(String userCode, ImageView userPicture, ProgressBar progressBar) {
		loadPicture(getUserByCode(userCode), userPicture, progressBar);
	}
	/**
	 * Falls back from userCode to the identity's "code", then to the guest code. The result is
	 * stored in userCode, so later calls return it without reading userIntel again.
	 */
	public String getCode() {
		String code = userCode == null ? JsonUtils.getString("code", userIntel): userCode;
		userCode = code == null ? "555555": code;
		return userCode;
	}
	/**
	 * True only when the identity's "level" is exactly "ROOT".
	 */
	public boolean isRoot() {
		JSONObject xmu = userIntel;
		if (xmu == null)
			return false;
		String lev = JsonUtils.getString("level", xmu);
		if (lev == null)
			return false;
		return lev.equals("ROOT") ? true: false;
	}
	public Object getProfileValue(String key) {
		if (userProfile == null)
			return null;
		return JsonUtils.get(key, userProfile);
	}
	/**
	 * Sets the name only when the item has a writer and a pictures key; otherwise the TextView
	 * keeps its current text.
	 */
	public static void showWriter(JSONObject item, TextView writerTv) {
		String writerId = JsonUtils.getString("writer", item);
		if (item == null)
			return;
		if (writerId == null)
			return;
		if (!item.has("pictures"))
			return;
		if (writerTv == null)
			return;
		String name = getName2(item);
		writerTv.setText(name);
	}

	/**
	 * Stores the amount under "Ads_Rewards", replacing any earlier value while keeping the file's
	 * other keys. If the file is missing or unreadable, it starts from an empty object.
	 */
	public static void addRewards(float amout) {
		JSONObject xmup1 = JsonUtils.parseObject(BaseApplication.fileStorage.readXmupFile());
		xmup1 = xmup1 != null ? xmup1: new JSONObject();
		xmup1 = JsonUtils.put(xmup1, "Ads_Rewards", amout);

		BaseApplication.fileStorage.writeEncryptedFile(xmup1.toString(), BaseApplication.fileStorage.usersDir + "/" + BaseApplication.fileStorage.xmupFile);
	}

	/**
	 * If the file is missing, the lookup runs on an empty object, so the result is
	 * JsonUtils.getFloat's default.
	 */
	public static float getRewardsPoints() {
		JSONObject xmup = JsonUtils.parseObject(BaseApplication.fileStorage.readXmupFile());
		return JsonUtils.getFloat("Ads_Rewards", xmup != null ? xmup: new JSONObject());
	}


}

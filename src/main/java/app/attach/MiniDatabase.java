/*
 * Stores server-driven settings locally and ensures two tables, mini_counts and mini_actions,
 * whose column names are set in the constructor. createTables loads the local JSON and opens the
 * database before ensuring the tables. saveSettings copies settings from a server JSON object into
 * local storage and records unrecognised keys in a registry so they can be cleared once the server
 * stops sending them.
 */
package app.attach;

import android.content.ContentValues;

import org.json.JSONObject;

import app.core.LocalDataStore;
import app.json.JsonUtils;
import app.profile.UserProfile;

public final class MiniDatabase extends LocalDataStore {
	public final String discussionTable;
	public final String categoryColumn;
	public final String subjectColumn;
	public final String writerColumn;
	public final String counterColumn;
	public final String pushedColumn;
	public final void createTables() {
		// The flag is set before the work, so later calls return at once even if a step below
		// fails.
		if(isLoaded) {
			return;
		}
		isLoaded = true;
		loadLocalJson();
		initDatabase();
		ContentValues columns = new ContentValues();
		columns.put(discussionTable, "NCHAR");
		columns.put(categoryColumn, "NCHAR");
		columns.put(counterColumn, "INTEGER");
		database.ensureTable("mini_counts", columns);
		columns = new ContentValues();
		columns.put(writerColumn, "NCHAR");
		columns.put(discussionTable, "NCHAR");
		columns.put(subjectColumn, "NCHAR");
		columns.put(categoryColumn, "NCHAR");
		columns.put(counterColumn, "INTEGER");
		columns.put(pushedColumn, "INTEGER");
		database.ensureTable("mini_actions", (android.content.ContentValues) columns);
	}
	public MiniDatabase() {
		ContentValues columnTypes = ItemsDatabase.columnTypes;
		discussionTable = "discussion";
		categoryColumn = "category";
		subjectColumn = "subject";
		writerColumn = "writer";
		counterColumn = "counter";
		pushedColumn = "pushed";
	}
	/**
	 * Reward points, with negative values clamped to 0.
	 */
	public static float getCounter() {
		float points = UserProfile.getRewardsPoints();
		if(points <= 0) {
			points = 0;
		}
		return points;
	}
	/**
	 * Acts only when amount is at least 1 and passes the new total, not the amount: with 5 points,
	 * addToCounter(2) calls addRewards(7), while addToCounter(0.5) does nothing.
	 */
	public static void addToCounter(float amount) {
		float counter = getCounter();
		if(counter < 0) {
			counter = 0;
		}
		float newCounter = counter + amount;
		if(amount >= 1) {
			UserProfile.addRewards(newCounter);
		}
	}
	/**
	 * Mutates the non-null argument by removing each handled key. A present fixed key stores its
	 * value and an absent one clears the local copy; a present key whose string is null keeps the
	 * old value.
	 */
	public final void saveSettings(JSONObject jsonObject) {
		String str;
		String[] actions = null;
		if(jsonObject.has("period_stamp")) {
			str = JsonUtils.getString("period_stamp", jsonObject);
			if(str != null) {
				putLocalString("period_stamp", str);
			}
			jsonObject.remove("period_stamp");
		}
		else {
			removeLocal("period_stamp");
		}
		if(jsonObject.has("android_sync_interval")) {
			str = JsonUtils.getString("android_sync_interval", jsonObject);
			if(str != null) {
				putLocalString("android_sync_interval", str);
			}
			jsonObject.remove("android_sync_interval");
		}
		else {
			removeLocal("android_sync_interval");
		}
		if(jsonObject.has("profile_picture")) {
			str = JsonUtils.getString("profile_picture", jsonObject);
			// Only the string on means true, so off stores false; getBoolean is used only when
			// getString yields null.
			boolean isEnabledCompat = JsonUtils.getBoolean("profile_picture", jsonObject);
			boolean isEnabled = false;
			if(str != null) {
				isEnabled = (str.equals("on"));
			} else {
				isEnabled = isEnabledCompat;
			}
			putLocalBoolean("profile_picture", isEnabled);
			jsonObject.remove("profile_picture");
		}
		else {
			removeLocal("profile_picture");
		}
		if(jsonObject.has("android_native_ads_chance")) {
			str = JsonUtils.getString("android_native_ads_chance", jsonObject);
			if(str != null) {
				putLocalString("android_native_ads_chance", str);
			}
			jsonObject.remove("android_native_ads_chance");
		}
		else {
			removeLocal("android_native_ads_chance");
		}
		if(jsonObject.has("android_rewarded_ads")) {
			str = JsonUtils.getString("android_rewarded_ads", jsonObject);
			boolean isEnabledCompat = JsonUtils.getBoolean("android_rewarded_ads", jsonObject);
			boolean isEnabled = false;
			if(str != null) {
				isEnabled = (str.equals("on"));
			} else {
				isEnabled = isEnabledCompat;
			}
			putLocalBoolean("android_rewarded_ads", isEnabled);
			jsonObject.remove("android_rewarded_ads");
		}
		else {
			removeLocal("android_rewarded_ads");
		}
		if(jsonObject.has("android_reward_per_ads")) {
			String str2 = JsonUtils.getString("android_reward_per_ads", jsonObject);
			if(str2 != null) {
				putLocalString("android_reward_per_ads", str2);
			}
			jsonObject.remove("android_reward_per_ads");
		}
		else {
			removeLocal("android_reward_per_ads");
		}
		if(jsonObject.has("android_interstitial_ads")) {
			str = JsonUtils.getString("android_interstitial_ads", jsonObject);
			boolean isEnabledCompat = JsonUtils.getBoolean("android_interstitial_ads", jsonObject);
			boolean isEnabled = false;
			if(str != null) {
				isEnabled = (str.equals("on"));
			} else {
				isEnabled = isEnabledCompat;
			}
			putLocalBoolean("android_interstitial_ads", isEnabled);
			jsonObject.remove("android_interstitial_ads");
		}
		else {
			removeLocal("android_interstitial_ads");
		}
		// The registry's keys are the extra settings seen before, each mapped to 1.
		JSONObject actionsObject = JsonUtils.parseObject(getLocalString("server_extra_android_settings"));
		if(actionsObject == null) {
			actionsObject = new JSONObject();
		}
		actions = JsonUtils.getKeys(actionsObject);
		if(actions == null || actions.length < 1) {
		}
		else {
			String aKey = null;
			// A known key missing from this response loses its local value but stays registered,
			// so it is checked again next time.
			for(int i = 0, j = actions.length; i < j; i++) {
				aKey = actions[i];
				String aValue = JsonUtils.getString(aKey, jsonObject);
				if(aValue == null) {
					removeLocal(aKey);
				}
				else {
					putLocalString(aKey, aValue);
					jsonObject.remove(aKey);
				}
			}
		}
		// Only keys neither fixed above nor already registered remain; each is registered and
		// stored when it has a string value.
		actions = JsonUtils.getKeys(jsonObject);
		if(actions == null || actions.length < 1) {
		}
		else {
			String aKey = null;
			for(int i = 0, j = actions.length; i < j; i++) {
				aKey = actions[i];
				actionsObject = JsonUtils.put(actionsObject, aKey, (int) 1);
				String aValue = JsonUtils.getString(aKey, jsonObject);
				if(aValue != null) {
					putLocalString(aKey, aValue);
				}
			}
		}
		putLocalString("server_extra_android_settings", actionsObject.toString());
	}
}

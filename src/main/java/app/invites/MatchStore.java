/*
 * Keeps matches as items of the shared item database. saveMatch fills in the fields a stored match
 * needs and upserts it, loadData fetches one match by its code, and queryMatches and countMatches
 * build a filtered, newest-first query over the Matches category. The item hooks reject
 * processing, validation and editing, and a finished load only notifies listeners.
 */
package app.invites;

import org.json.JSONObject;

import app.attach.AppUtils;
import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.json.JsonUtils;

public class MatchStore extends ItemBase {

	public MatchStore() {
	}

	@Override
	public final boolean processItem(JSONObject item) {
		return false;
	}

	@Override
	public final boolean validateItem(JSONObject item, JSONObject arg) {
		return false;
	}

	@Override
	public final boolean canEdit(JSONObject item) {
		return false;
	}

	@Override
	public final String getActionName() {
		return "bravitra.sync.action";
	}

	@Override
	public final void onLoaded() {
		notifyDataChanged();
	}

	@Override
	public final String getStorageSubdir() {
		return "bravitra";
	}

	public final JSONObject loadData(String code) {

		if (code == null) {
			return null;
		}

		return database.findItem(null, ItemsDatabase.codeEquals(code));
	}

	/**
	 * Counts at most the first 100 matching rows, and returns 0 when the query returns null, as it
	 * does for a null operand.
	 */
	public final int countMatches(String operand) {

		JSONObject matches = queryMatches(100, 0, operand);
		if (matches == null) {
			return 0;
		}

		return matches.length();
	}

	public final void saveMatch(String code, JSONObject game) {

		if (code == null || game == null) {
			return;
		}

		if (!game.has("game")) {
			return;
		}

		// Fill in the fields the stored match is expected to have
		if (!game.has("code")) {
			game = JsonUtils.put(game, "code", code);
		}
		if (!game.has("discussion")) {
			game = JsonUtils.put(game, "discussion", JsonUtils.getString("game", game));
		}
		if (!game.has("category")) {
			game = JsonUtils.put(game, "category", "Matches");
		}

		// Create and edit times come from the time field, or from the current time in seconds when
		// getLong yields -1; fields already present are kept.
		long updateTime = JsonUtils.getLong("time", game);
		updateTime = updateTime == -1 ? SystemUtils.currentTimeSeconds() : updateTime;
		if (!game.has("create")) {
			game = JsonUtils.put(game, "create", updateTime);
		}
		JSONObject root = !game.has("edit") ? JsonUtils.put(game, "edit", Long.valueOf(updateTime)) : game;

		database.upsertItem(null, root);

	}

	public final JSONObject queryMatches(int limit, int page, String fromOperand) {

		if (fromOperand == null) {
			return null;
		}

		final String currentUserCode = BaseApplication.userProfile.getCode();

		// Rows must match the operand in their content, be in the Matches category and not match
		// the pattern built from the current user's code, a wildcard and the code again; results
		// are sorted by creation time, newest first.
		String where = ItemsDatabase.contentLike(fromOperand);
		where += " AND ";

		where += ItemsDatabase.categoryEquals("Matches");
		where += " AND ";

		where += ItemsDatabase.contentNotLike(currentUserCode + "%" + currentUserCode);

		where += " ORDER By `_create` DESC ";

		String tag = "";

		if (limit >= 1) {

			tag += AppUtils.concatIntString("LIMIT ", limit, " ");
		}
		// page is appended as the raw row offset, not multiplied by limit: limit 20 with page 3
		// gives a LIMIT clause for 20 followed by OFFSET 3.
		if (page >= 1) {

			tag += "OFFSET " + page;
		}

		return database.findItemsMap(null, "*", where, tag);
	}
}

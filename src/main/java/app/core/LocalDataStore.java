package app.core;

import org.json.JSONObject;

import app.attach.ItemsDatabase;
import app.attach.MediaStorage;
import app.json.JsonUtils;

/**
 * Base of the module stores (ItemBase) and of the app settings store (MiniDatabase). jsonData is
 * the store's local JSON: the settings the server sends and the values put with putLocal*. It is
 * kept encrypted in the store's settings file (fallon/&lt;stored name&gt;_settings.xml) and read back
 * by loadLocalJson. database is the store's own SQLite file (&lt;stored name&gt;.db),
 * opened when the store is made.
 */
public abstract class LocalDataStore {
    public JSONObject jsonData = new JSONObject();
    public ItemsDatabase database;
    public boolean isLoaded = false;

    public LocalDataStore() {
        initDatabase();
    }

    /**
     * The name the store's files, database and marks are kept under; it is also the name
     * BaseApplication.findComponentByName looks the store up by.
     */
    public String getStoredName() {
        return getClass().getSimpleName();
    }

    /**
     * Reads the settings file into jsonData; a missing or unreadable file leaves an empty object.
     */
    public final void loadLocalJson() {
        MediaStorage storage = BaseApplication.fileStorage;
        JSONObject data = JsonUtils.parseObject(MediaStorage.readEncryptedFile(storage.fallonDir + "/" + getStoredName() + "_" + storage.settingsFile));
        jsonData = data != null ? data : new JSONObject();
    }

    /** Opens the store's database once; the ItemsDatabase constructor creates the _Items table. */
    public final void initDatabase() {
        if (database == null) {
            database = new ItemsDatabase(app.core2.BaseApplication.getAppContext(), getStoredName() + ".db");
        }
    }

    public final void saveLocalJson() {
        BaseApplication.fileStorage.saveSettingsFile(jsonData.toString(), getStoredName());
    }

    /** Any stored value as text; null when the key is absent. */
    public final String getLocalString(String key) {
        if (jsonData == null || key == null || !jsonData.has(key) || jsonData.isNull(key)) {
            return null;
        }
        return jsonData.opt(key).toString();
    }

    /** true only for a stored true, "1", "true" or "on". */
    public final boolean getLocalBoolean(String key) {
        String value = getLocalString(key);
        return value != null && (value.equals("true") || value.equals("1") || value.equals("on"));
    }

    /** -1 when the key is absent or not a number. */
    public final long getLocalLong(String key) {
        String value = getLocalString(key);
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public final void putLocalString(String key, String value) {
        putLocal(key, value);
    }

    public final void putLocalBoolean(String key, boolean value) {
        putLocal(key, value);
    }

    public final void putLocalLong(String key, long value) {
        putLocal(key, value);
    }

    public final void removeLocal(String key) {
        if (jsonData != null && key != null && jsonData.has(key)) {
            jsonData.remove(key);
            saveLocalJson();
        }
    }

    private void putLocal(String key, Object value) {
        if (key == null) {
            return;
        }
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        jsonData = JsonUtils.put(jsonData, key, value);
        saveLocalJson();
    }

    /** The item with this code from the store's _Items table, or null. */
    public JSONObject readRecord(String code) {
        if (code == null || database == null) {
            return null;
        }
        return database.findItem(null, ItemsDatabase.codeEquals(code));
    }

    /**
     * The _Items records kept for one item (column _discussion, e.g. an exam code) under one
     * category (e.g. "Exam_Results"), oldest first; where (or null) is a further condition. Null
     * when none match, the record itself when one matches, else a map code -> record.
     */
    public JSONObject queryItems(String discussion, String category, String where) {
        JSONObject records = new JSONObject();
        android.database.Cursor cursor = database.getReadableDatabase().query("_Items", null,
                "`_discussion`=? AND `_category`=?" + (where == null ? "" : " AND " + where),
                new String[]{discussion, category}, null, null, "`_create`");
        while (cursor.moveToNext()) {
            JSONObject record = ItemsDatabase.readItem(cursor);
            if (record != null) records = JsonUtils.put(records, JsonUtils.getString("code", record), record);
        }
        cursor.close();
        String[] codes = JsonUtils.getKeys(records);
        return codes.length == 0 ? null : codes.length == 1 ? JsonUtils.getObject(codes[0], records) : records;
    }

    /** The oldest record queryItems finds, or null. */
    public JSONObject queryFirst(String discussion, String category, String where) {
        JSONObject found = queryItems(discussion, category, where);
        return found == null || found.has("code") ? found : JsonUtils.getObject(JsonUtils.getKeys(found)[0], found);
    }

    /**
     * Stores a record (code, discussion, category, create, edit and content or other fields) in
     * table (null: _Items), replacing the record with its code; false when a column field is missing.
     */
    public boolean putItem(String table, JSONObject item) {
        JSONObject record = ItemsDatabase.toItemRecord(JsonUtils.copy(item));
        if (record == null) return false;
        database.upsertItem(table, record);
        return true;
    }

    /** The object under field in the record with this code, or fallback. */
    public final JSONObject getRecordField(String code, String field, JSONObject fallback) {
        JSONObject value = JsonUtils.getObject(field, readRecord(code));
        return value != null ? value : fallback;
    }

    /** Stores an item (an object with a "code") with putItem; an object without one is a map of items, each stored so. */
    public final void saveJsonRecursive(String table, JSONObject item) {
        if (item != null && item.has("code")) {
            putItem(table, item);
            return;
        }
        String[] keys = JsonUtils.getKeys(item);
        for (int i = 0; keys != null && i < keys.length; i++) {
            saveJsonRecursive(table, JsonUtils.getObject(keys[i], item));
        }
    }

    /** Stores nothing under code: its record is removed from table (null: _Items). */
    public final void saveRecord(String code, String table) {
        if (code != null) {
            database.delete(table == null ? "_Items" : table, ItemsDatabase.codeEquals(code));
        }
    }
}

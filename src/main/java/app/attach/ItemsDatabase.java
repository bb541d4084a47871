/*
 * Stores JSON items as rows of an SQLite table, "_Items" by default, whose columns are held in the
 * static columnTypes map that the first constructor call fills and every instance then shares.
 * toItemRecord maps plain field names such as "code" to underscored columns such as "_code", and
 * folds any other fields into the "_content" text. readItem reverses this by parsing "_content",
 * decrypting it if it is not plain JSON, and then putting the column values back under their plain
 * names. The static helpers build WHERE fragments that callers pass to the query methods.
 * toItemRecord, upsertItem and readItem walk columnTypes, so an ItemsDatabase must have been
 * constructed before any of them runs.
 */
package app.attach;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.Iterator;

import app.core.BaseApplication;
import app.crypto.CipherUtils;
import app.http.DatabaseHelper;
import app.http.FormatUtils;
import app.json.JsonUtils;

public final class ItemsDatabase extends DatabaseHelper {
    // Column name -> SQL type of the _Items table.
    public static ContentValues columnTypes;

    public static String discussionEquals(String discussion) {
        return columnEquals("_discussion", discussion);
    }

    public static String discussionIn(String discussions) {
        return columnIn("_discussion", discussions);
    }

    public static String categoryEquals(String category) {
        return columnEquals("_category", category);
    }

    public static String codeEquals(String code) {
        return columnEquals("_code", code);
    }

    /**
     * Matches on the JSON text inside _content, so it only finds items whose content was written
     * without spaces around the colon; for example writer abc gives `_content` LIKE
     * '%"writer":"abc"%'.
     */
    public static String writerEquals(String writer) {
        return contentLike("\"writer\":\"" + writer + "\"");
    }

    /**
     * The values go into the SQL as given, so the caller must pass a list it has already quoted,
     * such as 'a','b', which gives `_discussion` IN ( 'a','b' ). A null list gives an empty
     * fragment.
     */
    public static String columnIn(String column, String values) {
        if (values == null) {
            return "";
        }
        return "`" + column + "` IN ( " + values + " )";
    }

    /**
     * Single quotes are doubled so the value stays inside one SQL string literal, for example O'x
     * gives `_code`='O''x'.
     */
    public static String columnEquals(String column, String value) {
        if (value == null) {
            return "";
        }
        return "`" + column + "`='" + value.replace("'", "''") + "'";
    }

    /**
     * Unlike columnEquals, a null input returns null rather than an empty fragment. Percent and
     * underscore characters in the text keep their LIKE wildcard meaning.
     */
    public static String contentLike(String text) {
        if (text == null) {
            return null;
        }
        return CompatUtils.concat3("`_content` LIKE '%", text.replace("'", "''"), "%'");
    }

    public static String contentNotLike(String text) {
        if (text == null) {
            return null;
        }
        return CompatUtils.concat3("`_content` NOT LIKE '%", text.replace("'", "''"), "%'");
    }

    /**
     * Returns every matching row as a JSON object in cursor order, or null when there are no rows.
     */
    public JSONObject[] queryItems(String table, String where, String order) {
        String condition;
        if (where == null) {
            where = "1=1";
        }
        String trimmed = where.trim();
        // The check ignores case, so a caller that writes its own "ORDER BY" keeps it, and any
        // other clause is given ordering by `_create`.
        if (trimmed.toLowerCase().contains("order by")) {
            condition = trimmed;
        } else {
            condition = trimmed.concat(" ORDER by `_create` ");
        }
        Cursor cursor = query(table == null ? "_Items" : table, "*", condition, order);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        int count = cursor.getCount();
        JSONObject[] items = new JSONObject[count];
        for (int i = 0; i <= count - 1; i++) {
            cursor.moveToNext();
            items[i] = readItem(cursor);
            // A single row that readItem cannot parse or decrypt makes the whole call return null,
            // not a shorter array.
            if (items[i] == null) {
                cursor.close();
                return null;
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Returns matching items keyed by their "code" value, or null when nothing usable is found.
     * Only the listed columns are selected, and readItem needs `_content`, so a key list that
     * leaves it out yields no items and a null result.
     */
    public JSONObject findItemsMap(String tableName, String keys, String criteria, String orderBy) {
        String condition;
        if (criteria == null) {
            criteria = "1=1";
        }
        String trim = criteria.trim();
        // Ordering by `_create` is appended only when the selected columns include it, that is for
        // "*" or a list naming `_create`, and when the caller has not written its own ordering.
        if (trim.toLowerCase().contains("order by") || !(keys.equals("*") || keys.contains("_create"))) {
            condition = trim;
        } else {
            condition = trim.concat(" ORDER by `_create` ");
        }
        Cursor cursor = query(tableName == null ? "_Items" : tableName, keys, condition, orderBy);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        JSONObject items = new JSONObject();
        while (cursor.moveToNext()) {
            JSONObject item = readItem(cursor);
            // Rows that readItem rejects are skipped here, while queryItems drops the whole result
            // in that case.
            if (item != null) {
                items = JsonUtils.put(items, JsonUtils.getString("code", item), item);
            }
        }
        cursor.close();
        if (items == null) {
            return null;
        }
        if (items.length() == 0) {
            return null;
        }
        return items;
    }

    /**
     * A null condition returns null here, whereas findItemWhere treats a null condition as
     * matching every row.
     */
    public JSONObject findItem(String table, String where) {
        if (where == null) {
            return null;
        }
        return findItemWhere(table, where, null);
    }

    public JSONObject findItemWhere(String table, String where, String order) {
        if (where == null) {
            where = "1=1";
        }
        Cursor cursor;
        // An existing ordering is detected only from these four spellings; otherwise ordering by
        // `_create` is appended, so the row returned is the first in creation order.
        if (where.indexOf("order by") > -1 || where.indexOf("ORDER By") > -1 || where.indexOf("ORDER by") > -1 || where.indexOf("order By") > -1) {
            cursor = query(table == null ? "_Items" : table, "*", where, order);
        } else {
            cursor = query(table == null ? "_Items" : table, "*", where.concat(" ORDER by `_create` "), order);
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        JSONObject item = readItem(cursor);
        cursor.close();
        if (item == null) {
            return null;
        }
        // An item with no fields counts as not found, so callers only ever get null or a non-empty
        // object.
        if (item.length() == 0) {
            return null;
        }
        return item;
    }

    public JSONObject[] findItemsArray(String where) {
        if (where == null) {
            return null;
        }
        return queryItems(null, where, null);
    }

    /**
     * Inserts the item, or updates the row that has the same `_code` when one exists. Nothing is
     * written if the item is null, if toItemRecord rejects it, or if it has no `_code`.
     */
    public void upsertItem(String table, JSONObject item) {
        ContentValues contentValues;
        JSONObject record = JsonUtils.copy(item);
        if (record != null) {
            // An item with a plain "code" field is in the JSON form used by buildItem and is
            // converted to underscored columns; otherwise the keys are taken as column names
            // already.
            if (record.has("code")) {
                record = toItemRecord(record);
            }
            if (record != null) {
                // `_id` is left out so the database assigns it on insert and an update never
                // changes it.
                if (record.has("_id")) {
                    record.remove("_id");
                }
                contentValues = new ContentValues();
                // Only columns listed in columnTypes are written; any other key of the record is
                // ignored.
                Iterator<String> it = columnTypes.keySet().iterator();
                while (it.hasNext()) {
                    String column = it.next().toString().toLowerCase();
                    boolean isString;
                    try {
                        isString = column != null && record.has(column) && (record.get(column) instanceof String);
                    } catch (Exception e) {
                        isString = false;
                    }
                    // Types are tried in this order: String, Boolean, Integer, Long, Double. A
                    // column whose value is none of these, for example a nested object, is not
                    // written at all.
                    if (isString) {
                        contentValues.put(column, JsonUtils.getString(column, record));
                    } else if (JsonUtils.isBoolean(column, record)) {
                        contentValues.put(column, Boolean.valueOf(JsonUtils.getBoolean(column, record)));
                    } else {
                        boolean isInteger;
                        try {
                            isInteger = column != null && record.has(column) && (record.get(column) instanceof Integer);
                        } catch (Exception e) {
                            isInteger = false;
                        }
                        if (isInteger) {
                            contentValues.put(column, Integer.valueOf(JsonUtils.getInt(column, record)));
                        } else {
                            boolean isLong;
                            try {
                                isLong = column != null && record.has(column) && (record.get(column) instanceof Long);
                            } catch (Exception e) {
                                isLong = false;
                            }
                            if (isLong) {
                                contentValues.put(column, Long.valueOf(JsonUtils.getLong(column, record)));
                            } else {
                                boolean isDouble;
                                try {
                                    isDouble = column != null && record.has(column) && (record.get(column) instanceof Double);
                                } catch (Exception e) {
                                    isDouble = false;
                                }
                                if (isDouble) {
                                    contentValues.put(column, Double.valueOf(JsonUtils.getDouble(column, record)));
                                }
                            }
                        }
                    }
                    record.remove(column);
                }
            } else {
                contentValues = null;
            }
        } else {
            contentValues = null;
        }
        if (contentValues == null) {
            return;
        }
        // `_code` is the lookup key for choosing between insert and update, so a record without it
        // cannot be stored.
        if (!contentValues.containsKey("_code")) {
            return;
        }
        String code = contentValues.getAsString("_code");
        if (table == null) {
            table = "_Items";
        }
        // Uses a separate query to count rows with this code; a count above zero chooses update,
        // zero chooses insert.
        Cursor existing = query(table, "_code", codeEquals(code), null);
        boolean exists = existing.getCount() > 0;
        existing.close();
        if (!exists) {
            if (ensureTable(table, null)) {
                getWritableDatabase().insert(table, null, contentValues);
            }
        } else {
            String where = codeEquals(code);
            if (ensureTable(table, null)) {
                getWritableDatabase().update(table, contentValues, where, null);
            }
        }
    }

    /**
     * The first construction fills the shared columnTypes map; later ones reuse it. Only here are
     * the column definitions passed to ensureTable for "_Items"; other calls in this class pass
     * null.
     */
    public ItemsDatabase(Context context, String name) {
        super(context, name);
        if (columnTypes == null) {
            columnTypes = new ContentValues();
            columnTypes.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            columnTypes.put("_code", "NCHAR");
            columnTypes.put("_discussion", "NCHAR");
            columnTypes.put("_category", "NCHAR");
            columnTypes.put("_content", "BLOB");
            columnTypes.put("_create", "INTEGER");
            columnTypes.put("_edit", "INTEGER");
        }
        ensureTable("_Items", columnTypes);
    }

    /**
     * Builds a raw INSERT statement for "_Items" from every key of the item, not only the keys in
     * columnTypes, and does not check whether the code already exists.
     */
    public final void insertItem(JSONObject item) {
        if (item == null) {
            return;
        }
        if (item.has("code")) {
            item = toItemRecord(JsonUtils.copy(item));
        }
        if (item == null) {
            return;
        }
        // A missing _id is added so the statement names the column with a null value and the
        // database chooses the id.
        if (!item.has("_id")) {
            JsonUtils.put(item, "_id", null);
        }
        if (ensureTable("_Items", null)) {
            String[] keys = JsonUtils.getKeys(item);
            String columns = "";
            String valuesText = "";
            for (String key : keys) {
                // Backticks inside a key are doubled so the key stays one quoted column name.
                columns = columns + "`" + key.replace("`", "``") + "` , ";
                StringBuilder builder = CompatUtils.newStringBuilder(valuesText);
                ContentValues contentValues = new ContentValues();
                boolean isString;
                try {
                    isString = item.has(key) && (item.get(key) instanceof String);
                } catch (Exception e) {
                    isString = false;
                }
                String value;
                if (isString) {
                    String text = JsonUtils.getString(key, item);
                    value = "'" + (text == null ? null : text.replace("'", "''")) + "' , ";
                } else if (JsonUtils.isBoolean(key, item)) {
                    contentValues.put(key, Boolean.valueOf(JsonUtils.getBoolean(key, item)));
                    // Booleans are written as 1 or 0.
                    value = (contentValues.getAsBoolean(key).booleanValue() ? "1" : "0").concat(" , ");
                } else {
                    boolean isInteger;
                    try {
                        isInteger = item.has(key) && (item.get(key) instanceof Integer);
                    } catch (Exception e) {
                        isInteger = false;
                    }
                    if (isInteger) {
                        contentValues.put(key, Integer.valueOf(JsonUtils.getInt(key, item)));
                        value = new StringBuilder().append(contentValues.getAsInteger(key)).append(" , ").toString();
                    } else {
                        boolean isLong;
                        try {
                            isLong = item.has(key) && (item.get(key) instanceof Long);
                        } catch (Exception e) {
                            isLong = false;
                        }
                        if (isLong) {
                            contentValues.put(key, Long.valueOf(JsonUtils.getLong(key, item)));
                            value = new StringBuilder().append(contentValues.getAsLong(key)).append(" , ").toString();
                        } else {
                            boolean isDouble;
                            try {
                                isDouble = item.has(key) && (item.get(key) instanceof Double);
                            } catch (Exception e) {
                                isDouble = false;
                            }
                            if (!isDouble) {
                                boolean isNull;
                                try {
                                    isNull = item.has(key) && item.get(key) == null;
                                } catch (Exception e) {
                                    isNull = false;
                                }
                                if (isNull) {
                                    contentValues.put(key, Double.valueOf(JsonUtils.getDouble(key, item)));
                                    value = "null , ";
                                } else {
                                    value = "null , ";
                                }
                            } else {
                                contentValues.put(key, Double.valueOf(JsonUtils.getDouble(key, item)));
                                value = new StringBuilder().append(contentValues.getAsDouble(key)).append(" , ").toString();
                            }
                        }
                    }
                }
                valuesText = builder.append(value).toString();
            }
            // Each entry ends with " , ", so cutting the last two characters drops the final
            // comma, for example "`a` , `b` , " becomes "`a` , `b` ".
            String columnList = columns.substring(0, columns.length() - 2);
            String valueList = valuesText.substring(0, valuesText.length() - 2);
            String sql = "INSERT INTO _Items ( " + columnList + " ) VALUES ( " + valueList + " ) ;";
            getWritableDatabase().execSQL(sql);
        }
    }

    /**
     * Changes the object it is given: it removes the id fields and every mapped field from it, and
     * adds create and edit when they are missing. Returns null when any non-content column has no
     * field of the same name without the underscore; for example
     * {"code":"a","discussion":"d","category":"c","color":"red"} becomes _code a, _discussion d,
     * _category c, the current _create and _edit, and _content {"color":"red"}.
     */
    @SuppressLint("SuspiciousIndentation")
    public static JSONObject toItemRecord(JSONObject obj) {
        JSONObject json = obj;
        if (json == null) {
            return null;
        }
        if (json.has("id")) {
            json.remove("id");
        }
        if (json.has("_id")) {
            json.remove("_id");
        }
        // Timestamps are whole seconds since the epoch, stored as a Long.
        Long now = Long.valueOf(System.currentTimeMillis() / 1000L);
        if (!json.has("create")) {
            json = JsonUtils.put(json, "create", now);
        }
        if (!json.has("edit")) {
            json = JsonUtils.put(json, "edit", now);
        }
        JSONObject record = new JSONObject();
        Iterator<String> it = ItemsDatabase.columnTypes.keySet().iterator();
        while (it.hasNext()) {
            String lowerCase = it.next().toString().toLowerCase();
            if (!lowerCase.equals("_content") && !lowerCase.equals("_id")) {
                String field = lowerCase.replace("_", "");
                // For example "_category" needs a "category" field; a missing one rejects the
                // whole item.
                if (!json.has(field)) {
                    return null;
                }
                JsonUtils.put(record, AppUtils.concat2("_", field), JsonUtils.get(field, json));
                json.remove(field);
            }
        }
        String content;
        // An explicit "content" field wins, and any other leftover fields are then dropped; if its
        // string value is null, no _content is set.
        if (json.has("content")) {
            content = JsonUtils.getString("content", json);
            if (content != null) {
                JsonUtils.put(record, "_content", content);
            }
        } else if (json.length() > 0) {
            // Remaining fields are stored together as the content text.
            content = json.toString();
            JsonUtils.put(record, "_content", content);
        }
        if (record.has("id")) {
            record.remove("id");
        }
        if (record.has("_id")) {
            record.remove("_id");
        }
        return record;
    }

    /**
     * Returns null when discussion or content is null; category may be null. A null code is
     * replaced by createUniqueCode("xxx").
     */
    public static JSONObject buildItem(String code, String discussion, String category, String content) {
        JSONObject item = new JSONObject();
        if (discussion == null) {
            return null;
        }
        if (content == null) {
            return null;
        }
        // create and edit are stored here as decimal strings, whereas toItemRecord adds Long
        // values only for fields that are missing.
        String now = String.valueOf(System.currentTimeMillis() / 1000L);
        String itemCode = code == null ? createUniqueCode("xxx") : code;
        return JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(JsonUtils.put(item, "id", "null"), "code", itemCode), "discussion", discussion), "category", category), "content", content), "create", now), "edit", now);
    }

    /**
     * The code is the prefix, random digits, an underscore and the millisecond timestamp. With
     * prefix "xxx" and a 13-digit timestamp the limit is 25 - (14 + 3) = 8, so 6 digits are drawn
     * and the code is 23 characters long.
     */
    public static String createUniqueCode(String prefix) {
        String timestamp = String.valueOf(System.currentTimeMillis()).replace(".", "");
        String digits = "";
        // Pad with up to six random digits while keeping the code within 25 characters.
        for (int i = 1; i <= Math.min(25 - ((timestamp.length() + 1) + prefix.length()), 6); i++) {
            StringBuilder builder = CompatUtils.newStringBuilder(digits);
            builder.append(FormatUtils.randomInt(0, 9));
            digits = builder.toString();
        }
        return prefix + digits + "_" + timestamp;
    }

    /**
     * Returns null when the cursor has no _content column, when the content is neither JSON nor
     * decryptable, or on any exception.
     */
    public static JSONObject readItem(Cursor cursor) {
        try {
            int columnIndex = cursor.getColumnIndex("_content");
            if (columnIndex > -1) {
                String string = cursor.getString(columnIndex);
                JSONObject item = JsonUtils.parseObject(string);
                if (item == null) {
                    // Content that is not plain JSON is stored encrypted.
                    try {
                        String key = BaseApplication.getInstance().padKey(BaseApplication.getInstance().getKeySeed());
                        byte[] decrypted = (string == null || key == null) ? null : CipherUtils.decrypt(key, string.getBytes());
                        item = JsonUtils.parseObject(decrypted != null ? new String(decrypted) : null);
                    } catch (Exception ignored) {
                    }
                }
                if (item == null) {
                    return null;
                }
                // Column values are put back under names without the underscore, for example
                // `_create` as "create", always read as strings, so numbers come back as text.
                Iterator<String> it = columnTypes.keySet().iterator();
                while (it.hasNext()) {
                    String lowerCase = it.next().toString().toLowerCase();
                    if (!lowerCase.equals("_content") && !lowerCase.equals("_id")) {
                        int columnIndex2 = cursor.getColumnIndex(lowerCase);
                        if (columnIndex2 > -1) {
                            JsonUtils.put(item, lowerCase.replace("_", ""), cursor.getString(columnIndex2));
                        }
                    }
                }
                return item;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}

package app.http;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import org.json.JSONObject;

import app.attach.AppUtils;
import app.attach.CompatUtils;
import app.json.JsonUtils;
import sql.SqlSyntax;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    public final SqlSyntax lock = new SqlSyntax();

    /**
     * Name of the last table ensureTable created or confirmed; when a column map is passed, a
     * case-insensitive match on it skips the sqlite_master lookup.
     */
    public String tableName;

    public ContentValues lastValues;

    /**
     * Returns null when the cursor has no rows or no columns. One row gives a flat column-to-value
     * object. Several rows give one object per row, each stored under the value of its
     * "number" column. The cursor is closed in every case.
     */
    public static JSONObject cursorToJson(Cursor cursor) {
        JSONObject json = null;
        String[] colNames = cursor.getColumnNames();
        if (cursor.getCount() != 0 && colNames != null && colNames.length != 0) {
            json = new JSONObject();
            int len = cursor.getCount();
            int j = colNames.length;
            int i = 0;
            // A cursor starts before its first row, so the single-row case must move to it before
            // reading.
            if (len == 1) {
                cursor.moveToFirst();
                while (i < j) {
                    String colName = colNames[i];
                    json = putColumn(json, cursor, cursor.getColumnIndex(colName));
                    i++;
                }
            } else {
                // Starting from before the first row, moveToNext visits each row once and returns
                // false after the last.
                while (cursor.moveToNext()) {
                    String colName;
                    int k;
                    JSONObject object = new JSONObject();
                    for (k = colNames.length, i = 0; i < k; i++) {
                        colName = colNames[i];
                        object = putColumn(object, cursor, cursor.getColumnIndex(colName));
                    }
                    // A row whose columns were all NULL produces an empty object and is skipped.
                    if (object == null || object.length() == 0) continue;
                    // Each row is stored under the text of its own number column, so the query
                    // needs to select a column by that name.
                    json = JsonUtils.put(json, JsonUtils.getString("number", object), object);
                }
            }
        }
        cursor.close();
        return json;
    }

    @SuppressLint("Range")
    public final int count(String tableName, final String fieldName, String criteria) {
        // Returns -1 when the table cannot be found or described, which callers must tell apart
        // from a real count of zero.
        if (!ensureTable(tableName, null))
            return -1;
        String sql = null;
        // fieldName and criteria are pasted verbatim, so criteria is a raw SQL condition such as
        // age > 3, without the WHERE keyword.
        sql = "SELECT COUNT(" + fieldName + ") AS MyCount FROM " + tableName;
        if (criteria != null)
            sql = AppUtils.concat3(sql, " WHERE ", criteria);
        sql = CompatUtils.concat(sql, " ;");
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        if (cursor == null)
            return -1;
        // A result cursor with no rows yields 0.
        if (cursor.getCount() == 0)
            return 0;
        cursor.moveToFirst();
        int MyCount = cursor.getInt(cursor.getColumnIndex("MyCount"));
        if (MyCount == -1)
            MyCount = 0;
        cursor.close();
        return MyCount;
    }

    public final void delete(String tableName, String criteria) {
        if (!ensureTable(tableName, null))
            return;
        String sql = null;
        sql = "DELETE FROM ";
        // Only the part after the first dot is used as the table name in the statement. For
        // example, main.users becomes users and a.b.c becomes b.c, while ensureTable above still
        // receives the full name.
        sql = CompatUtils.concat3(sql, tableName.indexOf(".") >= 0 ?
                tableName.split("\\.", 2)[1] : tableName, " ");
        // A null criteria leaves out WHERE, so every row of the table is deleted.
        if (criteria != null)
            sql = sql + "WHERE " + criteria + " ";
        sql = CompatUtils.concat(sql, " ;");
        getWritableDatabase().execSQL(sql);
    }

    @Override
    public final void close() {
        // getWritableDatabase opens the database if it is not open yet, and any exception from
        // either close is swallowed.
        try {
            getWritableDatabase().close();
            super.close();
        } catch (Exception ignored) {
        }
    }

    public final boolean ensureTable(String tableName, ContentValues propMap) {
        boolean has = false;
        if (propMap != null) {
            // The do/while(false) is a block that break can leave early, so a cached name match
            // skips the sqlite_master query.
            do {
                if (this.tableName != null) {
                    if (tableName.equalsIgnoreCase(this.tableName)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    // tbl_name is bound as a parameter, and exactly one matching table row counts
                    // as existing.
                    String sql = "SELECT NAME,TBL_NAME FROM SQLITE_MASTER WHERE tbl_name=? AND TYPE='table' ;";
                    Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(tableName)});
                    int count = cursor.getCount();
                    cursor.close();
                    has = count == 1;
                }
            } while (false);
            if (!has) {
                this.tableName = tableName;
                lastValues = propMap;
                String fieldDef = "";
                Iterator<String> propIterator = propMap.keySet().iterator();
                boolean isFirstItem = true;
                // The first key is taken before the loop, so an empty map makes next() throw
                // NoSuchElementException.
                String prop = propIterator.next();
                // Each key becomes a column name and its string value the column's type and
                // constraints. For example, id mapped to INTEGER PRIMARY KEY and name to TEXT
                // build id INTEGER PRIMARY KEY , name TEXT, in the map's iteration order.
                for (; prop != null; isFirstItem = false) {
                    String value = lastValues.getAsString(prop);
                    if (!isFirstItem) fieldDef = CompatUtils.concat(fieldDef, " , ");
                    fieldDef += prop + " " + value;
                    if (propIterator.hasNext()) prop = propIterator.next();
                    else break;
                }
                fieldDef = CompatUtils.appendFour(new StringBuilder("CREATE TABLE IF NOT EXISTS `"),
                        this.tableName, "`( ", fieldDef, " ); ");
                getWritableDatabase().execSQL(fieldDef);
                return true;
            }
        }
        // load the column description of the existing table
        ContentValues fieldsMap = new ContentValues();
        String sql = CompatUtils.concat3("PRAGMA TABLE_INFO(`", tableName, "`) ;");
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        ContentValues loadedFields = null;
        // Only the first row, which describes the table's first column, is copied into the map.
        if (cursor.moveToFirst()) {
            for (String colName : cursor.getColumnNames()) {
                int col = cursor.getColumnIndex(colName);
                if (col < 0) continue;
                String value = cursor.getString(col);
                fieldsMap.put(colName, value);
            }
            loadedFields = fieldsMap;
        }
        cursor.close();
        // No rows means the table is missing, so false is returned and the cached name is left as
        // it was.
        if (loadedFields == null) {
            return false;
        }
        this.tableName = tableName;
        lastValues = loadedFields;
        return true;
    }

    /**
     * Adds column i of the current row under its column name, choosing the getter from the stored
     * type. NULL values add nothing, and a null json, cursor or column name returns json
     * unchanged.
     */
    public static JSONObject putColumn(JSONObject json, Cursor cursor, int i) {
        if (json == null || cursor == null)
            return json;
        String colName = cursor.getColumnName(i);
        // If getType throws, the value is read as a string.
        int type = Cursor.FIELD_TYPE_STRING;
        try {
            type = cursor.getType(i);
        } catch (Exception e) {
        }
        if (colName == null)
            return json;
        if (type == Cursor.FIELD_TYPE_STRING)
            json = JsonUtils.put(json, colName, cursor.getString(i));
        else if (type == Cursor.FIELD_TYPE_BLOB)
            json = JsonUtils.put(json, colName, cursor.getBlob(i));
        else if (type == Cursor.FIELD_TYPE_FLOAT)
            json = JsonUtils.put(json, colName, cursor.getFloat(i));
        else if (type == Cursor.FIELD_TYPE_INTEGER)
            json = JsonUtils.put(json, colName, cursor.getLong(i));
        return json;
    }

    /**
     * Tables are created lazily through ensureTable, so nothing is built on creation or upgrade.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public DatabaseHelper(Context ctx, String dbName) {
        // A null factory selects the default cursor, and the schema version is fixed at 1.
        super(ctx, dbName, null, 1);
    }

    /**
     * Returns null when the table is missing; otherwise the caller owns the returned cursor and
     * must close it, as cursorToJson does.
     */
    public final Cursor query(String tableName, String fields, String criteria, String tail) {
        String sql = null;
        if (!ensureTable(tableName, null)) return null;
        sql = "SELECT " + fields + " FROM " +
                (tableName.indexOf(".") >= 0 ?
                        tableName.split("\\.", 2)[1] : tableName) +
                " ";
        if (criteria != null)
            sql = sql + "WHERE " + criteria + " ";
        // tail is appended after the WHERE clause, for clauses such as ORDER BY id or LIMIT 10.
        if (tail != null)
            sql = CompatUtils.concat(sql, tail);
        sql = CompatUtils.concat(sql, ";");
        return getWritableDatabase().rawQuery(sql, null);
    }
}

package a5;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;


import org.json.JSONObject;

import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * The user's contacts as the Contacts screen lists them: the "contacts" table of the user
 * store's database (columns number, name, code; code is the app user code of a contact who uses
 * the app, as the server tells it and ChatStore reads it), refreshed from the phone book. Numbers
 * are kept as "countrycode-rest", e.g. "98-9121234567". Results are JSON objects keyed by number,
 * each {"number", "name", "code"}.
 */
public final class ContactStore {
    public static final String TABLE = "contacts";

    /** Copies the phone book into the table (keeping known codes) and returns every contact. */
    public static JSONObject loadAll() {
        importPhoneBook();
        return search(null);
    }

    /** Contacts whose name or number contains query (all of them for a null or empty query). */
    public static JSONObject search(String query) {
        SQLiteDatabase db = open();
        JSONObject result = new JSONObject();
        if (db == null) {
            return result;
        }
        Cursor cursor;
        if (query == null || query.trim().length() == 0) {
            cursor = db.rawQuery("SELECT number, name, code FROM contacts ORDER BY name", null);
        } else {
            String like = "%" + query.trim() + "%";
            cursor = db.rawQuery("SELECT number, name, code FROM contacts WHERE name LIKE ? OR number LIKE ? ORDER BY name",
                    new String[]{like, like});
        }
        while (cursor.moveToNext()) {
            JSONObject contact = JsonUtils.put(JsonUtils.put(JsonUtils.wrap(cursor.getString(0), "number"),
                    "name", cursor.getString(1)), "code", cursor.getString(2));
            result = JsonUtils.put(result, cursor.getString(0), contact);
        }
        cursor.close();
        return result;
    }

    /** The user store's database with the contacts table made, or null before the user store exists. */
    public static SQLiteDatabase open() {
        if (BaseApplication.userProfile == null || BaseApplication.userProfile.database == null) {
            return null;
        }
        SQLiteDatabase db = BaseApplication.userProfile.database.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (number TEXT PRIMARY KEY, name TEXT, code TEXT)");
        return db;
    }

    /**
     * Reads the phone book when READ_CONTACTS is granted (a number already stored keeps its code),
     * then asks the server for the codes of its numbers.
     */
    public static void importPhoneBook() {
        SQLiteDatabase db = open();
        if (db == null || ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentResolver resolver = BaseApplication.getAppContext().getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String number = toStoredNumber(cursor.getString(1));
            if (number == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("name", cursor.getString(0));
            if (db.update(TABLE, values, "number = ?", new String[]{number}) == 0) {
                values.put("number", number);
                db.insert(TABLE, null, values);
            }
        }
        cursor.close();
        syncCodes(db);
    }

    /**
     * Asks the server which stored numbers belong to users of the app (user/contacts,
     * numbers[i]); their codes are kept and, when one changed, ir.fallon.social.contacts_synced
     * tells the screens that list the contacts.
     */
    public static void syncCodes(final SQLiteDatabase db) {
        if (!SystemUtils.isNetworkConnected()) {
            return;
        }
        JSONObject form = new JSONObject();
        Cursor cursor = db.rawQuery("SELECT number FROM contacts", null);
        while (cursor.moveToNext()) {
            form = JsonUtils.put(form, "numbers[" + cursor.getPosition() + "]", cursor.getString(0));
        }
        cursor.close();
        if (form.length() == 0) {
            return;
        }
        final JsonResultTask task = Downloader.createTask(new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject users = JsonUtils.getObject("contacts", Downloader.parseJson(result));
                String[] numbers = JsonUtils.getKeys(users);
                boolean changed = false;
                for (int i = 0; numbers != null && i < numbers.length; i++) {
                    String code = JsonUtils.getString(numbers[i], users);
                    ContentValues values = new ContentValues();
                    values.put("code", code);
                    changed |= db.update(TABLE, values, "number = ? AND code IS NOT ?", new String[]{numbers[i], code}) > 0;
                }
                if (changed) {
                    BaseApplication.broadcastIntent(null, new Intent("ir.fallon.social.contacts_synced"));
                }
            }
        });
        task.setBodyParams(form);
        SystemUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.execute(Downloader.buildUrl("user/contacts"));
            }
        });
    }

    /** "0912 123 4567" and "+98 912 123 4567" both give "98-9121234567"; null for a number without digits. */
    public static String toStoredNumber(String raw) {
        String number = FormatUtils.normalizeNumber(raw);
        if (number == null || number.replace("+", "").length() == 0) {
            return null;
        }
        if (number.startsWith("+98")) {
            return "98-" + number.substring(3);
        }
        if (number.startsWith("0098")) {
            return "98-" + number.substring(4);
        }
        if (number.startsWith("0")) {
            return "98-" + number.substring(1);
        }
        return number.replace("+", "");
    }
}

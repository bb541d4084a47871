/*
 * Base for local item stores: it keeps access state and settings in encrypted storage, writes
 * server-sent items into the local database, and answers questions about single item JSON objects,
 * such as their files, poster, price, discount and unread counts. Subclasses supply the storage
 * subdirectory, the broadcast action and the item checks. init runs once and loads state, then
 * local JSON, then calls onLoaded. Server messages go through applySettings and storeItems, and
 * view tracking shares per-token "_LastView" stamps in local storage with the count queries. Image
 * helpers show a cached file when it exists, and otherwise download it and redraw the ImageView
 * when a matching download-finished broadcast arrives.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import app.attach.ItemsDatabase;
import app.attach.JsonResultTask;
import app.attach.MediaStorage;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.json.JsonUtils;

public abstract class ItemBase extends LocalDataStore {
    /**
     * Access state set by loadState. It is replaced only when the stored text parses, so a bad
     * file leaves the previous value in place.
     */
    public JSONObject state;

    public abstract boolean validateItem(JSONObject current, JSONObject update);

    public abstract boolean canEdit(JSONObject item);

    /**
     * Called off the UI thread by processItemAsync and by ItemQueryTask.
     */
    public abstract boolean processItem(JSONObject received);

    /**
     * Reads this store's access state from the encrypted file named after getStoredName() in
     * fallonDir. A missing file (the read returns null) is seeded with {"-Init-":"Done"}, which is
     * saved as the access file and used as state. A save or JSON error leaves state unchanged.
     */
    public final void loadState() {
        MediaStorage storage = BaseApplication.fileStorage;
        String name = getStoredName();
        String stateJson = MediaStorage.readEncryptedFile(storage.fallonDir + "/" + name + "_" + storage.AnotherUserFile);
        if (stateJson == null) {
            JSONObject access = new JSONObject();
            try {
                access.put("-Init-", "Done");
                BaseApplication.fileStorage.saveAccessFile(access.toString(), getStoredName());
                state = access;
            } catch (Exception ignored) {
            }
        } else {
            try {
                state = new JSONObject(stateJson);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles a server message with optional "settings" and "access" objects. Settings are
     * stripped of item metadata and merged key by key into jsonData, so keys that were not sent
     * keep their old values. Access replaces the whole access file, and state is then reloaded
     * through loadState. Returns true if either object was present, even when it had no keys.
     */
    public final boolean applySettings(JSONObject message) {
        boolean applied = false;
        JSONObject settings = JsonUtils.getObject("settings", message);
        if (settings != null) {
            stripMetadata(settings);
            String[] settingsKeys = JsonUtils.getKeys(settings);
            if (settingsKeys != null) {
                for (String _key : settingsKeys) {
                    jsonData = JsonUtils.put(jsonData, _key, JsonUtils.get(_key, settings));
                }
            }
            BaseApplication.fileStorage.saveSettingsFile(jsonData.toString(), getStoredName());
            applied = true;
        }
        JSONObject access = JsonUtils.getObject("access", message);
        if (access != null) {
            stripMetadata(access);
            BaseApplication.fileStorage.saveAccessFile(access.toString(), getStoredName());
            loadState();
            applied = true;
        }
        return applied;
    }

    /**
     * For each key, takes either an object of items or an array of items from data. The object
     * form is tried first. The key is removed from data, so the caller's object no longer holds
     * it. Each item becomes a record through ItemsDatabase.toItemRecord and is upserted into table
     * only when it has a "_code". Returns true if at least one row was written.
     */
    public final boolean storeItems(JSONObject data, String[] keys, String table) {
        boolean stored = false;
        for (String key : keys) {
            JSONObject items = JsonUtils.getObject(key, data);
            JSONArray itemArray = JsonUtils.getArray(key, data);
            data.remove(key);
            String[] itemKeys = JsonUtils.getKeys(items);
            if (itemKeys != null) {
                for (String itemKey : itemKeys) {
                    JSONObject row = ItemsDatabase.toItemRecord(JsonUtils.getObject(itemKey, items));
                    String rowCode = JsonUtils.getString("_code", row);
                    if (row != null && rowCode != null) {
                        database.upsertItem(table, row);
                        stored = true;
                    }
                }
            } else if (itemArray != null) {
                for (int i = 0; i <= itemArray.length() - 1; i++) {
                    JSONObject row = ItemsDatabase.toItemRecord(JsonUtils.getObjectAt(itemArray, i));
                    String rowCode = JsonUtils.getString("_code", row);
                    if (row != null && rowCode != null) {
                        database.upsertItem(table, row);
                        stored = true;
                    }
                }
            }
        }
        return stored;
    }

    /**
     * Runs the load sequence once per instance. isLoaded is set before loading, so a call made
     * during loading, for example from onLoaded, returns at once. The order matters: state, then
     * local JSON, then the onLoaded hook, which can rely on both.
     */
    public final void init() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        loadState();
        loadLocalJson();
        onLoaded();
    }

    /**
     * Hook called by init after state and local JSON are loaded.
     */
    public abstract void onLoaded();

    public abstract String getStorageSubdir();

    public abstract String getActionName();

    /**
     * Paths are relative to getStorageSubdir(): a subdir "lms" with subPath "list" reads
     * "lms/list".
     */
    public final String readStoredValue(String subPath) {
        String fullPath = getStorageSubdir() + "/" + subPath;
        return MediaStorage.readEncryptedFile(fullPath);
    }

    public final void writeStoredValue(String content, String subPath) {
        String fullPath = getStorageSubdir() + "/" + subPath;
        MediaStorage.writeEncryptedFile(content, fullPath);
    }

    /**
     * A missing item or key gives false, so absence and an explicit false look the same to
     * callers.
     */
    public static boolean getBoolean(String key, JSONObject item) {
        if (item == null) return false;
        if (!item.has(key)) {
            return false;
        }
        return (JsonUtils.getBoolean(key, item));
    }

    /** An item flagged public (under key, null: "public") is open to everyone. */
    public static boolean isPublic(Object key, JSONObject item) {
        return getBoolean(key == null ? "public" : key.toString(), item);
    }

    /**
     * Returns -1 for a missing item or key, which callers cannot tell apart from a stored -1.
     */
    public static int getInt(String key, JSONObject item) {
        if (item == null) return -1;
        if (!item.has(key)) {
            return -1;
        }
        return (JsonUtils.getInt(key, item));
    }

    /**
     * Null-safe string lookup behind the named field getters such as getCode and getWriter: a
     * missing item or key gives null.
     */
    public static String getString2(String key, JSONObject item) {
        if (item == null) return null;
        if (!item.has(key)) {
            return null;
        }
        return (JsonUtils.getString(key, item));
    }

    /**
     * A null path falls back to the current user's code. An item without a writer
     * never matches.
     */
    public static boolean isWrittenBy(String path, JSONObject item) {
        if (path == null) {
            path = BaseApplication.userProfile.getCode();
        }
        // The comparison is an exact, case-sensitive match against the item's "writer" string.
        String writerId = getWriter(item);
        if (writerId == null) {
            return false;
        }
        if (writerId.equals(path)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves file fields out of item. A key is moved when "-files[]" or "-poster" occurs after its
     * first character: "doc-files[]" and "main-poster" move, but "-poster" itself does not. Result
     * [0] is the same item object without those keys, and [1] is a new object holding them. A key
     * whose value reads as null stays in item.
     */
    public static JSONObject[] splitFileKeys(JSONObject item) {
        JSONObject[] result = new JSONObject[2];
        String[] keys = JsonUtils.getKeys(item);
        JSONObject fileKeys = new JSONObject();
        if (keys != null) {
            for (String key : keys) {
                if (key.indexOf("-files[]") >= 1
                        || key.indexOf("-poster") >= 1) {
                    Object fileValue = JsonUtils.get(key, item);
                    if (fileValue != null) {
                        fileKeys = JsonUtils.put(fileKeys, key, fileValue);
                        item.remove(key);
                    }
                }
            }
        }
        result[0] = item;
        result[1] = fileKeys;
        return result;
    }

    /**
     * Runs processItem on a new thread. If it returns true, an intent whose action is
     * getActionName() is broadcast. Exceptions are swallowed.
     */
    public final void processItemAsync(JSONObject item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (processItem(item)) {
                        app.core2.BaseApplication.broadcastIntent(null, new Intent(getActionName()));
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Tells the screens that the store's data changed: broadcasts getActionName().
     */
    public final void notifyDataChanged() {
        app.core2.BaseApplication.broadcastIntent(null, new Intent(getActionName()));
    }

    public static String getCategory(JSONObject item2) {
        return getString2("category", item2);
    }

    public static String getCode(JSONObject item2) {
        return getString2("code", item2);
    }

    public static String getDiscussion(JSONObject JSONObject) {
        return getString2("discussion", JSONObject);
    }

    /**
     * When a "parent" key exists, its value is returned even if it reads as null; "category" is
     * used only when there is no "parent" key. Unlike the other getters, item2 must not be null.
     */
    public static String getParentCategory(JSONObject item2) {
        if (item2.has("parent")) {
            return getString2("parent", item2);
        } else {
            return getString2("category", item2);
        }
    }

    public static String getPriceString(JSONObject item2) {
        return getString2("price", item2);
    }

    public static String getTitle(JSONObject item2) {
        return getString2("title", item2);
    }

    public static String getWriter(JSONObject item2) {
        return getString2("writer", item2);
    }

    public static String getItemTitle(JSONObject object) {
        return getString2("title", object);
    }

    public static String getText(JSONObject object) {
        return getString2("text", object);
    }

    /**
     * Returns the nested "q" object, or null when either the item or that object is absent.
     */
    public static JSONObject getQueryObject(JSONObject object) {
        if (object == null)
            return null;
        JSONObject param = JsonUtils.getObject("q", object);
        if (param == null)
            return null;
        return (param);
    }

    /**
     * Removes the item bookkeeping keys in place and returns the same object, so applySettings
     * never saves them as settings or access.
     */
    public static JSONObject stripMetadata(JSONObject data) {
        if (data.has("id")) data.remove("id");
        if (data.has("code")) data.remove("code");
        if (data.has("writer")) data.remove("writer");
        if (data.has("category")) data.remove("category");
        if (data.has("discussion")) data.remove("discussion");
        if (data.has("edit")) data.remove("edit");
        if (data.has("create")) data.remove("create");
        return data;
    }

    /**
     * An empty "file_link" object is treated like a missing one, so callers get either null or a
     * non-empty object.
     */
    public static JSONObject getFileLinkEntry(JSONObject item) {
        if (item == null) {
            return null;
        }
        JSONObject links = JsonUtils.getObject("file_link", item);
        if (links == null) {
            return null;
        }
        if (links.length() == 0) {
            return null;
        }
        return (links);
    }

    /**
     * As with getFileLinkEntry, an empty "file" object counts as absent.
     */
    public static JSONObject getFilesEntry(JSONObject object) {
        if (object == null)
            return null;
        JSONObject response = JsonUtils.getObject("file", object);
        if (response == null)
            return null;
        if (response.length() == 0)
            return null;
        return (response);
    }

    /**
     * Turns the item's "poster" value into its remote URL. getPosterFilePath below maps the same
     * value to the local image path.
     */
    public static String getPosterLink(JSONObject item) {
        if (item == null) {
            return null;
        }
        if (!item.has("poster")) {
            return null;
        }
        String poster = JsonUtils.getString("poster", item);
        if (poster == null) {
            return null;
        }
        return Downloader.getDownloadUrl(poster);
    }

    public static String getPosterFilePath(JSONObject item) {
        if (item == null) {
            return null;
        }
        if (!item.has("poster")) {
            return null;
        }
        String poster = JsonUtils.getString("poster", item);
        if (poster == null) {
            return null;
        }
        return BaseApplication.fileStorage.imagePath(poster);
    }

    /**
     * Returns the absolute path only for an existing, non-empty poster file. A zero-length file is
     * deleted as a failed download. In that case, or when the file is absent, a background
     * download starts if downloadIfMissing is true and the network is connected. Null is returned
     * without waiting for that download.
     */
    public static String getPosterFileIfExists(JSONObject item2, boolean downloadIfMissing) {
        String poster = getString2("poster", item2);
        if (poster == null) {
            return null;
        }
        String filePath = BaseApplication.fileStorage.imagePath(poster);
        File posterFile = new File(filePath);
        if (posterFile.exists()) {
            if (posterFile.length() == 0) {
                posterFile.delete();
                if (downloadIfMissing && SystemUtils.isNetworkConnected()) {
                    Downloader.download(Downloader.getDownloadUrl(poster),
                            BaseApplication.fileStorage.imagePath(poster),
                            Downloader.createTask(null), null);
                }
                return null;
            } else {
                return (posterFile.getAbsolutePath());
            }
        } else {
            if (downloadIfMissing && SystemUtils.isNetworkConnected()) {
                Downloader.download(Downloader.getDownloadUrl(poster),
                        BaseApplication.fileStorage.imagePath(poster),
                        Downloader.createTask(null), null);
            }
            return null;
        }
    }

    /**
     * Turns an object keyed by item code into an array, writing each key into its item's "code"
     * field. Non-object entries are removed from data. Because the array is sized from the
     * original key count, its tail then stays null: {a:{...}, b:"x"} gives [item a with code "a",
     * null]. Null or empty input returns null.
     */
    public static JSONObject[] splitItemsByCode(JSONObject data) {
        String[] indices = JsonUtils.getKeys(data);
        if (indices == null)
            return null;
        if (indices.length == 0)
            return null;
        for (String index : indices) {
            JSONObject item = JsonUtils.getObject(index, data);
            if (item == null) {
                data.remove(index);
            } else {
                data = JsonUtils.put(data, index, JsonUtils.put(item, "code", index));
            }
        }
        JSONObject[] array = new JSONObject[indices.length];
        int counter = 0;
        indices = JsonUtils.getKeys(data);
        for (String index : indices) {
            array[counter] = JsonUtils.getObject(index, data);
            counter++;
        }
        return array;
    }

    /**
     * Picks one downloadable file for source and returns its entry with "name", "path" and "link"
     * added. Only keys for which MediaStorage.isInternalStorageAvailable is true are candidates. A
     * "file" entry gets its path from resolveFilePath by MIME type (default
     * application/x-unknown-file) and a download URL. A "file_link" entry keeps its key as link
     * and is placed under its base name in external storage. Returns null when nothing matches.
     */
    public static JSONObject getFileEntry(JSONObject source) {
        if (source == null)
            return null;
        JSONObject fileObject = new JSONObject();
        // With allowWithoutChecksum true the "secure" filter is skipped, so every file entry is
        // considered.
        String[] fileKeys = getFileKeys(null, source, false, true);
        String[] fileUrls = fileKeys;
        if (fileKeys != null) {
            for (String key : fileKeys) {
                if (MediaStorage.isInternalStorageAvailable(key)) {
                    fileObject = JsonUtils.put(fileObject, key, Boolean.TRUE);
                }
            }
            if (fileObject.length() != 0) {
                fileUrls = JsonUtils.getKeys(fileObject);
            } else {
                fileUrls = null;
            }
        }
        JSONObject linkObject = new JSONObject();
        fileKeys = ItemBase.getFileLinkKeys(null, source, false, true);
        String[] extraFileUrls = fileKeys;
        if (fileKeys != null) {
            for (String key : fileKeys) {
                if (MediaStorage.isInternalStorageAvailable(key)) {
                    linkObject = JsonUtils.put(linkObject, key, Boolean.TRUE);
                }
            }
            if (linkObject.length() != 0) {
                extraFileUrls = JsonUtils.getKeys(linkObject);
            } else {
                extraFileUrls = null;
            }
        }
        // Prefer the last stored file, then the last stored link
        String url = null;
        if (fileUrls != null && fileUrls.length > 0) {
            url = fileUrls[fileUrls.length - 1];
        }
        if (url == null) {
            if (extraFileUrls != null && extraFileUrls.length > 0) {
                url = extraFileUrls[extraFileUrls.length - 1];
            }
        }
        // The chosen key is looked up again: a "file" entry takes priority, and "file_link" is
        // consulted only if no file entry was produced.
        JSONObject fileData = null;
        if (source.has("file")) {
            fileObject = JsonUtils.getObject("file", source);
            if (fileObject != null) {
                if (fileObject.length() != 0) {
                    if (fileObject.has(url)) {
                        fileData = JsonUtils.getObject(url, fileObject);
                        if (fileData != null) {
                            String mimeType = JsonUtils.getString("type", fileData);
                            if (mimeType == null)
                                mimeType = "application/x-unknown-file";
                            try {
                                fileData.put("name", url);
                                fileData.put("path", BaseApplication.fileStorage.resolveFilePath(url, mimeType));
                                fileData.put("link", Downloader.getDownloadUrl(url));
                            } catch (Exception exception) {
                            }
                        }
                    }
                }
            }
        }
        if (fileData == null && source.has("file_link")) {
            linkObject = JsonUtils.getObject("file_link", source);
            if (linkObject != null) {
                if (linkObject.length() != 0) {
                    if (linkObject.has(url)) {
                        fileData = JsonUtils.getObject(url, linkObject);
                        if (fileData != null) {
                            String fileName = new File(url).getName();
                            try {
                                fileData.put("name", fileName);
                                fileData.put("path", BaseApplication.fileStorage.externalPath(fileName));
                                fileData.put("link", url);
                            } catch (Exception exception) {
                            }
                        }
                    }
                }
            }
        }
        return fileData;
    }

    /**
     * Same enrichment as the "file" branch of getFileEntry, for a key the caller chose. Returns
     * null when files is null or empty, lacks the key, or holds a non-object there.
     */
    public static JSONObject resolveFileEntry(String key, JSONObject files) {
        if (files == null)
            return null;
        if (files.length() == 0)
            return null;
        if (files.has(key)) {
            JSONObject entry = JsonUtils.getObject(key, files);
            if (entry == null)
                return null;
            String mimeType = JsonUtils.getString("type", entry);
            if (mimeType == null)
                mimeType = "application/x-unknown-file";
            try {
                entry.put("name", key);
                entry.put("path", BaseApplication.fileStorage.resolveFilePath(key, mimeType));
                entry.put("link", Downloader.getDownloadUrl(key));
            } catch (Exception exception) {
            }
            return entry;
        }
        return null;
    }

    /**
     * Link variant: name is the last path segment of link ("a/b/report.pdf" gives "report.pdf"),
     * path is that name under external storage, and link is kept unchanged.
     */
    public static JSONObject resolveFileLinkEntry(String link, JSONObject links) {
        if (links == null)
            return null;
        if (links.length() == 0)
            return null;
        if (links.has(link)) {
            JSONObject entry = JsonUtils.getObject(link, links);
            if (entry == null)
                return null;
            String fileName = new File(link).getName();
            if (fileName == null)
                return null;
            try {
                entry.put("name", fileName);
                entry.put("path", BaseApplication.fileStorage.externalPath(fileName));
                entry.put("link", link);
            } catch (Exception exception) {
            }
            return entry;
        }
        return null;
    }

    /**
     * Lists the keys of "file" entries that pass two filters, or null when none pass. Unless
     * allowWithoutChecksum is true, requireInternalFile true keeps only entries with a "secure"
     * key, and false keeps only those without. A non-null mimeType keeps entries whose "type"
     * contains it as a substring, so "image" matches "image/png".
     */
    public static String[] getFileKeys(String mimeType, JSONObject item2, boolean requireInternalFile, boolean allowWithoutChecksum) {
        if (item2 == null)
            return null;
        JSONObject filteredFiles = new JSONObject();
        if (!item2.has("file"))
            return null;
        JSONObject fileEntries = JsonUtils.getObject("file", item2);
        if (fileEntries == null)
            return null;
        if (fileEntries.length() == 0)
            return null;
        for (String key : JsonUtils.getKeys(fileEntries)) {
            JSONObject entry = JsonUtils.getObject(key, fileEntries);
            if (entry == null) continue;
            if (!allowWithoutChecksum) {
                // The empty branches mean keep; only the mismatched combinations reach continue.
                if (requireInternalFile && entry.has("secure")) {
                } else if (!requireInternalFile && !entry.has("secure")) {
                } else
                    continue;
            }
            if (mimeType != null) {
                String type = JsonUtils.getString("type", entry);
                if (type == null || !type.contains(mimeType))
                    continue;
            }
            filteredFiles = JsonUtils.put(filteredFiles, key, Boolean.TRUE);
        }
        String[] fileKeys = JsonUtils.getKeys(filteredFiles);
        if (fileKeys == null)
            return null;
        if (fileKeys.length == 0)
            return null;
        return fileKeys;
    }

    /**
     * Same filtering as getFileKeys, applied to the "file_link" entries.
     */
    public static String[] getFileLinkKeys(String mimeType, JSONObject item2, boolean requireInternalFile, boolean allowWithoutChecksum) {
        if (item2 == null)
            return null;
        JSONObject filteredLinks = new JSONObject();
        if (!item2.has("file_link"))
            return null;
        JSONObject linkEntries = JsonUtils.getObject("file_link", item2);
        if (linkEntries == null)
            return null;
        if (linkEntries.length() == 0)
            return null;
        for (String key : JsonUtils.getKeys(linkEntries)) {
            JSONObject entry = JsonUtils.getObject(key, linkEntries);
            if (entry == null) continue;
            if (!allowWithoutChecksum) {
                if (requireInternalFile && entry.has("secure")) {
                } else if (!requireInternalFile && !entry.has("secure")) {
                } else
                    continue;
            }
            if (mimeType != null) {
                String type = JsonUtils.getString("type", entry);
                if (type == null || !type.contains(mimeType))
                    continue;
            }
            filteredLinks = JsonUtils.put(filteredLinks, key, Boolean.TRUE);
        }
        String[] fileKeys = JsonUtils.getKeys(filteredLinks);
        if (fileKeys == null)
            return null;
        if (fileKeys.length == 0)
            return null;
        return fileKeys;
    }

    /**
     * Reads "create" as a whole number stored as a string. Missing or non-numeric values give -1:
     * "1700" gives 1700, and "17a" gives -1.
     */
    public static long getCreateTime(JSONObject item) {
        String createValue = getString2("create", item);
        long createTime = -1;
        if (createValue == null)
            return -1;
        String[] formats = FormatUtils.formats;
        try {
            createTime = Long.parseLong(createValue);
        } catch (Exception ignored) {
        }
        return createTime;
    }

    /**
     * A positive "uprice" overrides "price": price "100" with uprice "80" gives 80, and with
     * uprice "0" gives 100. Empty strings count as 0. A non-numeric value makes Integer.valueOf
     * throw NumberFormatException to the caller.
     */
    public static int getPrice(JSONObject item) {
        String price = getPriceString(item);
        String cent_price = getString2("uprice", item);
        int price_30 = 0;
        if (price != null) {
            if (price.length() >= 1) {
                price_30 = Integer.valueOf(price);
            }
        }
        if (cent_price == null) return price_30;
        int price_40 = 0;
        if (cent_price.length() >= 1) {
            price_40 = Integer.valueOf(cent_price);
        }
        if (price_40 > 0) return price_40;
        return price_30;
    }

    /**
     * True when the item has an "edit" field and _Items holds at least one row, in the item's
     * discussion or category, whose _edit is above the item's "_LastView" stamp. A stamp of 0 or
     * less becomes 1, so an unviewed item counts every row with _edit above 1. item must not be
     * null.
     */
    public final boolean hasNewEdits(JSONObject item) {
        if (!item.has("edit")) return false;
        String parent_token = getCode(item);
        long item_last_seen_edit = getLocalLong(parent_token + "_LastView");
        if (item_last_seen_edit <= 0) item_last_seen_edit = 1;
        String query = database.discussionEquals(parent_token);
        query = "(" + query + " OR " + database.categoryEquals(parent_token) + ")";
        query = query + " AND `_edit`>" + item_last_seen_edit;
        return database.count("_Items", "_code", query) >= 1;
    }

    /**
     * Returns the item's "off_cent" discount, or else the first non-zero one found by walking up
     * parents through getParentCategory and readRecord. The walk returns 0 at a missing parent or
     * record. For example, item 0, parent 0 and grandparent 15 gives 15.
     */
    public final int getOffCent(JSONObject item) {
        if (item == null)
            return 0;
        String off_cent_string = getString2("off_cent", item);
        int off_cent = 0;
        if (off_cent_string != null)
            if (off_cent_string.length() >= 1)
                off_cent = Integer.valueOf(off_cent_string);
        if (off_cent != 0)
            return off_cent;
        // Walk up the parent chain until a discount is found
        while (true) {
            String parentCategory2 = getParentCategory(item);
            if (parentCategory2 == null)
                return off_cent;
            item = readRecord(parentCategory2);
            if (item == null)
                return off_cent;
            off_cent_string = getString2("off_cent", item);
            if (off_cent_string != null)
                if (off_cent_string.length() >= 1)
                    off_cent = Integer.valueOf(off_cent_string);
            if (off_cent != 0)
                return off_cent;
        }
    }

    /**
     * Counts _chats rows in discussion token created after the token's "_LastView" stamp, treating
     * a missing or non-positive stamp as 1.
     */
    public final int countNewChats(String token) {
        long chat_last_seen = getLocalLong(token + "_LastView");
        if (chat_last_seen <= 0) chat_last_seen = 1;
        String query = database.discussionEquals(token);
        query = "(" + query + ")";
        query = query + " AND `_create`>" + chat_last_seen;
        return database.count("_chats", "_code", query);
    }

    /**
     * Counts rows matched by contentLike("input_type_lesson") in the token's discussion or
     * category whose _edit is at or below the view stamp, that is, lessons already viewed.
     */
    public final int countSeenLessons(String token) {
        long item_last_seen_edit = getLocalLong(token + "_LastView");
        if (item_last_seen_edit <= 0) item_last_seen_edit = 1;
        String query = database.discussionEquals(token);
        query = "(" + query + " OR " + database.categoryEquals(token) + ")";
        query = query + " AND `_edit`<=" + item_last_seen_edit;
        query = query + " AND " + database.contentLike("input_type_lesson");
        return database.count("_Items", "_code", query);
    }

    /**
     * Raises the token's "_LastView" stamp to item_id + 1 when item_id is newer, so the count
     * queries treat that item as seen; the stamp never moves back. The store-wide "LastSeenItem"
     * keeps the plain item_id and is checked only when the token stamp moved. Example: with stamp
     * 0, item_id 50 stores 51, and a later call with 50 or 51 changes nothing.
     */
    public final void markViewed(String token, long item_id) {
        if (item_id < 1) item_id = 0;
        long last_seen = getLocalLong(token + "_LastView");
        if (item_id > last_seen) {
            putLocalLong(token + "_LastView", item_id + 1);
            last_seen = getLocalLong(getStoredName() + "LastSeenItem");
            if (item_id > last_seen) {
                putLocalLong(getStoredName() + "LastSeenItem", item_id);
            }
        }
    }

    /**
     * Copies the view stamp of token to target_token, plus one, when token's stamp is newer: a
     * token at 40 and a target at 30 sets the target to 41. The store-wide LastSeenItem is raised
     * to the source stamp if it is lower.
     */
    public final void markViewedFrom(String target_token, String token) {
        long last_seen = getLocalLong(token + "_LastView");
        if (last_seen > getLocalLong(target_token + "_LastView")) {
            putLocalLong(target_token + "_LastView", last_seen + 1);
            if (last_seen > getLocalLong(getStoredName() + "LastSeenItem")) {
                putLocalLong(getStoredName() + "LastSeenItem", last_seen);
            }
        }
    }

    /**
     * A null path does nothing; otherwise local_url becomes the download source for loadImage.
     */
    public final void loadImageFromPath(String path, String local_url, ImageView icon, ProgressBar progressBar) {
        if (path == null)
            return;
        File localFile = new File(path);
        loadImage(localFile, local_url, icon, progressBar);
    }

    /**
     * Shows imgFile in icon when the file exists. A decode exception deletes the file, so the
     * recursive call takes the download branch. Otherwise the image is downloaded from url, or
     * from the download URL of the file name, and reloaded when done. Without an icon nothing
     * happens.
     */
    public final void loadImage(File imgFile, String url, ImageView icon, ProgressBar progressBar) {
        if (icon == null)
            return;
        String path = imgFile.getAbsolutePath();
        if (imgFile.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                icon.setImageBitmap(bitmap);
            } catch (Exception ex) {
                imgFile.delete();
                loadImage(imgFile, url, icon, progressBar);
            }

        } else {
            final String _url = url != null ? url : Downloader.getDownloadUrl(imgFile.getName());
            // Show the image once its download has finished
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    String url = bundle.getString("link");
                    // Progress events carry neither flag and are ignored. The receiver unregisters
                    // itself only on finish or abort for its own URL, so downloads of other images
                    // leave it registered.
                    if (intent.hasExtra("download_finish") || intent.hasExtra("download_abort")) {
                        if (url == null)
                            return;
                        if (!url.equals(_url))
                            return;
                        context.unregisterReceiver(this);
                        if (intent.hasExtra("download_abort"))
                            return;
                        File img = new File(path);
                        loadImage(img, _url, icon, progressBar);
                    }
                }
            };
            String progressAction = Downloader.ACTION_DOWNLOAD_PROGRESS;
            BroadcastReceiver broadcastReceiver = receiver;
            IntentFilter intentFilter = new IntentFilter(Downloader.ACTION_DOWNLOAD_PROGRESS);
            // Registered before the download starts, so a fast finish broadcast cannot be missed.
            app.core2.BaseApplication.registerReceiverCompat(broadcastReceiver, intentFilter);
            String filePath = imgFile.getAbsolutePath();
            int track_percent = ListHelper.trackPercent;
            JsonResultTask task = null;
            // A task is created only to drive progressBar; without one, download gets a null task.
            if (progressBar != null) {
                task = Downloader.createTask(null);
                task.setProgressBar(progressBar);
            }
            Downloader.download(_url, filePath, task, null);
        }
    }

    /**
     * Shows the item's poster. A cached non-empty file is decoded, and a null bitmap is thrown so
     * it takes the same path as a decode failure: the file is deleted and re-downloaded through
     * loadImage. Items without a poster are left untouched.
     */
    public final void loadPoster(JSONObject item, ImageView icon) {
        String posterPath = getPosterFilePath(item);
        if (posterPath == null)
            return;
        String posterFilePath = getPosterFileIfExists(item, false);
        if (posterFilePath != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(posterFilePath);
                if (bitmap == null)
                    throw new IllegalStateException();
                icon.setImageBitmap(bitmap);
            } catch (Exception ex) {
                new File(posterFilePath).delete();
                File localFile = new File(getPosterFilePath(item));
                loadImage(localFile, getPosterLink(item), icon, null);
            }
        } else {
            File localFile = new File(getPosterFilePath(item));
            loadImage(localFile, getPosterLink(item), icon, null);
        }
    }
}

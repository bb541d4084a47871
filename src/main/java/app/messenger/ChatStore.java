/*
 * Local store for messenger data. Messages live in a "_chats" table keyed by item code, and other
 * items, such as Settings records, go to the store's default table. It answers queries for a
 * discussion's message pages and last message. It builds discussion info for system channels and
 * for locked, stored, profile and contact chats, and reads per-user block and history marks from
 * settings objects. Server sync results arrive through processItem, which stores messages and
 * items and broadcasts what changed; prepareMessage builds an outgoing message and starts sending
 * it.
 */
package app.messenger;

import app.attach.CompatUtils;
import app.attach.ItemJsonCallback;
import app.attach.ItemsDatabase;
import app.attach.AppUtils;
import app.attach.JsonForwardingCallback;
import app.attach.MediaStorage;
import app.attach.PostActionBuilder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.core.Downloader;

import app.core2.SystemUtils;

import app.http.DatabaseHelper;
import app.http.FormatUtils;

import app.json.JsonUtils;

import app.net.ResponseCallback;

import app.profile.UserProfile;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ChatStore extends ItemBase {

    /**
     * Deletes only the Message rows of the discussion; the discussion's own record and its
     * settings stay.
     */
    public void clearMessages (String chatId) {
        database.delete(
                "_chats",
                ItemsDatabase.discussionEquals(chatId) + " AND " + ItemsDatabase.categoryEquals("Message")
        );
    }

    @Override
    public JSONObject readRecord(String discussionCode) {
        // When the base lookup finds nothing, this falls back to the "_chats" table. A null code
        // or a missing database gives null without running a query.
        JSONObject itemObject = super.readRecord(discussionCode);
        if (itemObject == null) {
            return discussionCode == null || database == null
                    ? null
                    : database.findItem(
                    "_chats",
                    ItemsDatabase.codeEquals(discussionCode)
            );
        }
        return itemObject;
    }

    public JSONObject[] getMessagesPage (String discussionCode, int offset, String where) {
        if (discussionCode == null) {
            return null;
        }
        // Rows match when their discussion is this code, or when contentLike matches the code and
        // their discussion is the current user.
        String writerWhere = ItemsDatabase.contentLike(discussionCode);
        String userCode = BaseApplication.userProfile.getCode();
        StringBuilder whereBuilder = CompatUtils.newStringBuilderWith(
                "( " + writerWhere + " AND " + ItemsDatabase.discussionEquals(userCode) + " )", " OR ");
        String SQL_WHERE = whereBuilder.append(ItemsDatabase.discussionEquals(discussionCode)).toString();

        // For a chat with oneself, the broader filter is replaced: only messages the user wrote
        // into their own discussion count.
        if (discussionCode.equals(BaseApplication.userProfile.getCode())) {
            SQL_WHERE = ItemsDatabase.writerEquals(discussionCode);
            SQL_WHERE += " AND " +  ItemsDatabase.discussionEquals(discussionCode);
        }

        // The parentheses keep the OR inside, so the Message category applies to both
        // alternatives.
        SQL_WHERE = "( " + SQL_WHERE + " ) AND "
                + ItemsDatabase.categoryEquals("Message");
        SQL_WHERE = CompatUtils.concat(
                where != null ? CompatUtils.concat3(SQL_WHERE, " AND ", where) : SQL_WHERE,
                " ORDER BY `_create` DESC");
        // Pages hold ten rows, newest first, and offset counts rows, not pages; for example,
        // offset 20 returns the third page.
        String lastNumber = AppUtils.concatInt("LIMIT 10 OFFSET ", offset);
        return database.queryItems("_chats", SQL_WHERE, lastNumber);
    }

    @Override
    public boolean validateItem(JSONObject itemObject, JSONObject otherObject) {
        return false;
    }

    /**
     * Objects marked "isUser" (see getChatInfo) are private chats, whose settings are a separate
     * Settings record found through their writer. Other objects carry settings inline, and fall
     * back to the stored record's "settings" field.
     */
    public JSONObject getChatForObject (JSONObject itemObject) {
        JSONObject chatObject;
        if (!itemObject.has("isUser")) {
            JSONObject discussObject = JsonUtils.getObject("settings", itemObject);
            return discussObject == null
                    ? getRecordField(getCode(itemObject), "settings", null)
                    : discussObject;
        }
        else {
            chatObject = getSettingsRecord(getWriter(itemObject));
        }

        return chatObject;
    }

    /**
     * Finds the Settings record between the current user and userItem in either direction. That is
     * one written by userItem into the user's discussion, or one written by the user into
     * userItem's discussion. It searches the default table.
     */
    public JSONObject getSettingsRecord(String userItem) {
        if (userItem == null) {
            return null;
        }
        String mesasgeWhere, itemCode = BaseApplication.userProfile.getCode();
        mesasgeWhere = ItemsDatabase.discussionEquals(itemCode) + " AND "
                + ItemsDatabase.writerEquals(userItem);
        mesasgeWhere = "( " + mesasgeWhere + " )";
        mesasgeWhere += " OR ( " + ItemsDatabase.discussionEquals(userItem)
                + " AND " + ItemsDatabase.writerEquals(itemCode) + " )";
        mesasgeWhere = "( ".concat(mesasgeWhere).concat(" ) AND ").
                concat(ItemsDatabase.categoryEquals("Settings"));
        return database.findItem(
                null,
                mesasgeWhere
        );
    }

    /**
     * A private chat keeps one "Settings" record: one from the server takes the place of the one
     * stored for the pair (made by a clear before the server had one), keeping its history mark
     * where the server holds none for the current user.
     */
    @Override
    public boolean putItem(String table, JSONObject item) {
        // For a Settings item written by the current user, the other party is its discussion;
        // otherwise the other party is its writer.
        String writer = getWriter(item);
        JSONObject stored = table == null && "Settings".equals(JsonUtils.getString("category", item))
                ? getSettingsRecord(writer != null && writer.equals(BaseApplication.userProfile.getCode())
                        ? getDiscussion(item) : writer)
                : null;
        if (stored != null && getHistoryValue(item) < 0 && getHistoryValue(stored) >= 0) {
            item = JsonUtils.put(JsonUtils.copy(item), "history", getHistoryValue(stored));
        }
        if (stored != null) {
            saveRecord(getCode(stored), null);
        }
        return super.putItem(table, item);
    }

    /**
     * Uses the same filter as getMessagesPage without an extra clause, newest first, limited to
     * one row; a null code gives null.
     */
    public JSONObject findLastMessage (String discussionCode) {
        if (discussionCode == null) {
            return null;
        }
        String writerWhere = ItemsDatabase.contentLike(discussionCode);
        String userCode = BaseApplication.userProfile.getCode();
        StringBuilder whereBuilder = CompatUtils.newStringBuilderWith(
                "( " + writerWhere + " AND " + ItemsDatabase.discussionEquals(userCode) + " )", " OR ");
        String SQL_WHERE = whereBuilder.append(ItemsDatabase.discussionEquals(discussionCode)).toString();

        if (discussionCode.equals(BaseApplication.userProfile.getCode())) {
            SQL_WHERE = ItemsDatabase.writerEquals(discussionCode);
            SQL_WHERE += " AND " + ItemsDatabase.discussionEquals(discussionCode);
        }

        SQL_WHERE = CompatUtils.concat("( " + SQL_WHERE + " ) AND "
                + ItemsDatabase.categoryEquals("Message"), " ORDER By `_create` DESC");
        return database.findItemWhere("_chats", SQL_WHERE, "LIMIT 1");
    }

    /**
     * Wraps a field name in the request form, so "text" becomes "new-msg[text]".
     */
    public static String newMessageKey (String key) {
        return CompatUtils.concat3("new-msg[", key, "]");
    }

    /**
     * Nothing is sent while offline. Channels get a seen post action for the message, and groups
     * get nothing. Private chats get a direct seen action, and the message in its reply is saved
     * and broadcast as an edited message.
     */
    public void markAsSeen (String chatCode, String messageCode) {
        Context appContext = BaseApplication.appContext;
        if (!SystemUtils.isNetworkConnected()) {
            return;
        }
        JSONObject chatObject = getChatInfo(chatCode);
        if (isChannel(chatObject)) {
            if (SystemUtils.isNetworkConnected()) {
                String requestUrl = PostActionBuilder.buildPostAction("messenger", messageCode, "Basics/seen", null);
                Downloader.createTask(new JsonForwardingCallback(requestUrl)).execute(requestUrl);
            }
        }
        else {
            if (isGroup(chatObject)) {
                return;
            }
            ResponseCallback seenCallback = new ResponseCallback() {
                @Override
                public void onResult (String source) {
                }

                @Override
                public void onJson (JSONObject messageObject) {
                    ChatStore.this.saveChat(messageObject);
                    Intent refreshIntent = new Intent("ir.sampledev.messenger.chat.message.synced");
                    refreshIntent.putExtra("edit_message", ItemBase.getCode(messageObject));
                    BaseApplication.broadcastIntent(null, refreshIntent);
                }

                @Override
                public void onBytes (byte[] bytes) {
                }
            };
            if (SystemUtils.isNetworkConnected()) {
                String requestUrl = PostActionBuilder.buildPostAction(
                        "messenger_chats", messageCode, "direct_action/action:seen", "1");
                Downloader.createTask(new ItemJsonCallback(requestUrl, seenCallback)).execute(requestUrl);
            }
        }
    }

    @Override
    public void onLoaded() {
        initDatabase();
        // the chats table is keyed by item code
        ContentValues columns = new ContentValues(ItemsDatabase.columnTypes);
        // _id is dropped and _code becomes the primary key, so each item code has at most one row
        // in _chats.
        columns.remove("_id");
        columns.put("_code", "NCHAR PRIMARY KEY");
        database.ensureTable("_chats", columns);
    }

    @Override
    public String getStorageSubdir () {
        return "messenger";
    }

    @Override
    public String getActionName () {
        return "ir.sampledev.Messenger.synced";
    }

    @Override
    public boolean processItem(JSONObject results) {
        // Each section that changes data adds an extra. The intent is broadcast only when at least
        // one extra was added, and the return value reports whether it was.
        Intent refreshIntent = new Intent("ir.sampledev.Messenger.synced");
        boolean hasBasics = applySettings(results);
        boolean hasNewItem = true;

        if (hasBasics) {
            refreshIntent.putExtra("basics", 1);
        }

        // The raw messages object is kept so that the keys of the synced messages can be listed in
        // updated_messages.
        JSONObject allMessages = JsonUtils.getObject("messages", results);
        boolean hasMessages = storeItems(
                results,
                new String[]{"messages"},
                "_chats"
        );
        if (hasMessages) {
            refreshIntent.putExtra("messages", 1);
            String[] itemList = JsonUtils.getKeys(allMessages);
            if (itemList != null) {
                refreshIntent.putExtra("updated_messages", itemList);
            }
        }

        // Entries under "items" go to the default table.
        if (storeItems(results, new String[]{"items"}, null)) {
            refreshIntent.putExtra("items", 1);
        }

        // "discs" arrives as a JSON string, and it is written to the encrypted file only when it
        // parses as an object.
        if (JsonUtils.parseObject(JsonUtils.getString("discs", results)) != null) {
            String discsFileContent = JsonUtils.getString("discs", results);
            MediaStorage.writeEncryptedFile(discsFileContent, "me_discs.xml");
            refreshIntent.putExtra("discs", 1);
        }

        if (refreshIntent.getExtras() != null && refreshIntent.getExtras().size() >= 1) {
            // broadcast discussions synced
            BaseApplication.broadcastIntent(null, refreshIntent);
        }
        else {
            hasNewItem = false;
        }
        return hasNewItem;
    }

    @Override
    public boolean canEdit (JSONObject itemObject) {
        // Root users and public items are editable whenever state exists. For other items, a
        // missing or non-positive getPriceString value makes them editable. So does a state key
        // equal to the item's code or discussion.
        if (itemObject != null && state != null) {
            if (!BaseApplication.userProfile.isRoot() && !ItemBase.isPublic(null, itemObject)) {
                String timeText = getPriceString(itemObject);
                if (timeText == null) {
                    return true;
                }
                if (FormatUtils.parseLong(timeText) <= 0L) {
                    return true;
                }
                String itemCode = getCode(itemObject);
                String discussionCode = getDiscussion(itemObject);
                for (String filterKey : JsonUtils.getKeys(state)) {
                    if (filterKey.equals(itemCode)) {
                        return true;
                    }
                    if (filterKey.equals(discussionCode)) {
                        return true;
                    }
                }
                if (discussionCode != null) {
                    // The check climbs the discussion chain; it ends when readRecord finds nothing,
                    // since canEdit(null) is false.
                    return canEdit(readRecord(discussionCode));
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * This passes the query straight to the database; a null where gives null instead of matching
     * every row.
     */
    public JSONObject[] getChatsByQuery (String where, String orderBy) {
        if (where == null) {
            return null;
        }
        return database.queryItems("_chats", where, orderBy);
    }

    /**
     * Looks up by code in _chats only, unlike readRecord, which tries the base lookup first.
     */
    public JSONObject getChatRecord (String _userItem) {
        if (_userItem == null) {
            return null;
        }
        return database.findItemWhere("_chats", ItemsDatabase.codeEquals(_userItem), null);
    }

    /**
     * Resolution order is: the fixed "System" and "Admins" codes and the app folder code become
     * channel objects with a title; then locked discussions; then stored records. When none match,
     * a profile user or a contacts row is used, with "isUser" set to 1. A code found nowhere gives
     * null.
     */
    public JSONObject getChatInfo (String chatCode) {
        if (chatCode == null) {
            return null;
        }
        JSONObject chatObject = new JSONObject();
        String chatTitle = "System";
        JSONObject itemObject;
        if (chatCode.equals("System")) {
            chatObject = JsonUtils.put(
                    chatObject, "code", chatCode
            );
            itemObject = JsonUtils.put(
                    JsonUtils.put(chatObject, "title", chatTitle),
                    "category", "Channels"
            );
        }
        else if (chatCode.equals("Admins")) {
            chatTitle = "Admins";
            chatObject = JsonUtils.put(
                    chatObject, "code", chatCode
            );
            itemObject = JsonUtils.put(
                    JsonUtils.put(chatObject, "title", chatTitle),
                    "category", "Channels"
            );
        }
        else {
            String appFolder = BaseApplication.appFolder;
            if (appFolder != null && chatCode.equals(appFolder)) {
                chatObject = JsonUtils.put(
                        chatObject, "code", chatCode
                );
                chatTitle = BaseApplication.getResourceString(R.string.app_title);
                itemObject = JsonUtils.put(
                        JsonUtils.put(chatObject, "title", chatTitle),
                        "category", "Channels"
                );
            }
            // locked discussions
            else if (DiscussionFragment.lockedDiscussions != null
                    && DiscussionFragment.lockedDiscussions.has(chatCode)) {
                itemObject = JsonUtils.getObject(chatCode, DiscussionFragment.lockedDiscussions);
            }
            else {
                itemObject = readRecord(chatCode);
            }
        }

        if (itemObject != null) {
            return itemObject;
        }
        else {
            itemObject = BaseApplication.userProfile.getUserByCode(chatCode);

            if (itemObject != null) {
                itemObject = JsonUtils.put(
                        itemObject, "title",
                        UserProfile.getName2(itemObject)
                );
            }
            else {
                // Single quotes are doubled inside the literal, so a code a'b gives `code`='a''b'.
                String contactWhere = CompatUtils.concat(
                        "`code`='" + chatCode.replace("'", "''") + "'",
                        " AND ( `code` != '' AND `code` IS NOT NULL )");
                // the contacts table exists only once ContactStore has made it
                a5.ContactStore.open();
                itemObject = DatabaseHelper.cursorToJson(
                        BaseApplication.userProfile.database.query("contacts", "*", contactWhere, null));

                if (itemObject == null) {
                    return null;
                }

                itemObject = JsonUtils.put(
                        itemObject, "title",
                        JsonUtils.getString("name", itemObject)
                );
            }

            itemObject = JsonUtils.put(
                    itemObject, "isUser", 1
            );
        }
        return itemObject;
    }

    /**
     * Reads the "block" map from user code to number, ignoring entries at -1 or below. It returns
     * -1 when there is no active entry, 1 when only the current user's code is active, 0 when only
     * one other code is, and 2 when two or more are active. For example, {me: 5, other: -1} gives
     * 1, and {me: 5, other: 7} gives 2.
     */
    public static int getBlockStatus (JSONObject jsonObject) {
        String discussCode = BaseApplication.userProfile.getCode();
        String destWriter = discussCode;
        JSONObject discussObject = JsonUtils.getObject("block", jsonObject);
        String[] itemList = JsonUtils.getKeys(discussObject);
        if (itemList == null) {
            return -1;
        }

        int blocked = -1;
        for (String key : itemList) {
            if (JsonUtils.getLong(key, discussObject) <= -1) {
                continue;
            }
            if (key.equals(destWriter)) {
                if (blocked <= -1) {
                    blocked = 1;
                }
                else {
                    blocked = 2;
                }
            }
            else {
                if (blocked <= -1) {
                    blocked = 0;
                }
                else {
                    blocked = 2;
                }
            }
        }
        return blocked;
    }

    /**
     * "history" is either a plain number or a map from user code to number; the map form returns
     * the current user's entry. -1 means no mark. For example, {"history": {"u1": 50}} gives 50
     * for user u1 and -1 for anyone else.
     */
    public static long getHistoryValue (JSONObject jsonObject) {
        if (jsonObject == null) {
            return -1;
        }
        String destCode = BaseApplication.userProfile.getCode();
        if (!jsonObject.has("history")) {
            return -1;
        }
        if (JsonUtils.getObject("history", jsonObject) != null) {
            jsonObject = JsonUtils.getObject("history", jsonObject);
            if (jsonObject.has(destCode)) {
                return JsonUtils.getLong(destCode, jsonObject);
            }
            return -1;
        }
        return JsonUtils.getLong("history", jsonObject);
    }

    /**
     * A null object or a missing category counts as neither a channel nor a group.
     */
    public static boolean isChannel (JSONObject jsonObject) {
        String jsonCategory = JsonUtils.getString("category", jsonObject);
        if (jsonCategory == null) {
            return false;
        }
        return jsonCategory.equals("Channels");
    }

    public static boolean isGroup (JSONObject jsonObject) {
        String jsonCategory = JsonUtils.getString("category", jsonObject);
        if (jsonCategory == null) {
            return false;
        }
        return jsonCategory.equals("Groups");
    }

    /**
     * Turns line separators into \n and fills in writer, discussion, category Message and
     * Designation tmpKey. It sends a copy with each non-null field renamed to new-msg[field]. It
     * returns the local version marked is_sending, with create and edit set to the current time in
     * seconds. A null message gives null, and nothing is sent.
     */
    public static JSONObject prepareMessage (FragmentActivity _fragment, String userItem,
                                             String tmpKey, JSONObject _message) {
        JSONObject sendingObject = null;
        if (_message == null) {
            return null;
        }
        // applying defaults
        sendingObject = _message.has("text")
                ? JsonUtils.put(_message, "text",
                JsonUtils.getString("text", _message).replace(System.lineSeparator(), "\n"))
                : _message;
        sendingObject = JsonUtils.put(sendingObject, "writer", BaseApplication.userProfile.getCode());
        sendingObject = JsonUtils.put(sendingObject, "discussion", userItem);
        sendingObject = JsonUtils.put(
                sendingObject, "category", "Message"
        );

        sendingObject = JsonUtils.put(sendingObject, "Designation", tmpKey);
        // request parameters use the new-msg[...] key form
        JSONObject keysObject = JsonUtils.copy(sendingObject);
        String destKey;
        Object destValue;
        // Keys are read once from the copy before the loop renames them in it.
        for (String key : JsonUtils.getKeys(keysObject)) {
            destValue = JsonUtils.get(key, keysObject);
            if (destValue != null) {
                // removing current field
                keysObject.remove(key);
                // building correct name
                destKey = newMessageKey(key);
                // adding correct method key
                keysObject = JsonUtils.put(keysObject, destKey, destValue);
            }
        }

        // With no discussion object, the send carries no query parameters.
        ChatRequests.sendMessage(keysObject, null, _fragment);
        // returning builded message
        return sendingObject == null
                ? null
                : JsonUtils.put(
                JsonUtils.put(
                        JsonUtils.put(
                                JsonUtils.put(
                                        sendingObject, "writer", BaseApplication.userProfile.getCode()),
                                "is_sending",
                                1),
                        "create",
                        SystemUtils.currentTimeSeconds()),
                "edit",
                SystemUtils.currentTimeSeconds()
        );
    }

    public void removeChat (String chatCode) {
        saveRecord(
                chatCode,
                "_chats"
        );
    }

    /**
     * The send, edit and seen callbacks use this to store the server's copies of messages in
     * _chats.
     */
    public void saveChat (JSONObject newChat) {
        saveJsonRecursive(
                "_chats",
                newChat
        );
    }
}

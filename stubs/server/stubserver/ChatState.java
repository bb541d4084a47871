// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's messenger data (State.chat, used by ChatRoutes): channels and groups with
 * their members, the messages (of chats, and private ones whose discussion is the addressee's user
 * code), the settings of private chats (block, history per user), what each user left, and the
 * module settings. Every change stamps itself so the sync (com_messenger) sends what changed.
 */
public final class ChatState {

    /** A channel or group: shown to its members; a channel takes messages from its writer only. */
    public static final class Chat {
        public final Map<String, Object> data;
        public final Set<String> members = new LinkedHashSet<>();
        public long changed;

        Chat(Map<String, Object> data) {
            this.data = data;
        }

        public String code() {
            return String.valueOf(data.get("code"));
        }
    }

    private final State state;
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    /** Message code -> message {code, discussion, category "Message", writer, text, create, edit, seen, reactions ...}. */
    public final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    public final Map<String, Long> messageChanged = new LinkedHashMap<>();
    /** The settings record of a private chat ("a|b", codes sorted) {code, discussion, writer, category "Settings", block, history}. */
    public final Map<String, Map<String, Object>> pairSettings = new LinkedHashMap<>();
    public final Map<String, Long> pairChanged = new LinkedHashMap<>();
    /** User code -> private discussions the user left. */
    public final Map<String, Set<String>> left = new LinkedHashMap<>();
    /** The module's settings (sync "settings"), e.g. android_messenger_private_allowed. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public long settingsChanged;
    private int nextCode = 1;

    ChatState(State state) {
        this.state = state;
    }

    void clear() {
        chats.clear();
        messages.clear();
        messageChanged.clear();
        pairSettings.clear();
        pairChanged.clear();
        left.clear();
        settings.clear();
        settingsChanged = 0;
    }

    /** A channel (category "Channels") or group ("Groups") owned by writer, with its members. */
    public synchronized Chat addChat(String category, String code, String title, String writer, String... members) {
        Chat chat = new Chat(Json.obj("code", code, "discussion", "messenger", "category", category,
                "title", title, "writer", writer, "settings", new LinkedHashMap<String, Object>()));
        chat.members.add(writer);
        chat.members.addAll(java.util.Arrays.asList(members));
        chat.changed = state.stamp();
        chats.put(code, chat);
        return chat;
    }

    /** Stores a message as the server does for chat/send; create and edit are seconds. */
    public synchronized Map<String, Object> post(String writer, String discussion, String text) {
        Map<String, Object> message = Json.obj("code", "msg" + nextCode++ + "_" + (state.stamp() % 100000),
                "discussion", discussion, "category", "Message", "writer", writer, "text", text);
        long now = System.currentTimeMillis() / 1000;
        message.put("create", now);
        message.put("edit", now);
        messages.put(String.valueOf(message.get("code")), message);
        touch(message);
        Set<String> gone = left.get(discussion);
        if (gone != null) gone.remove(writer);
        gone = left.get(writer);
        if (gone != null) gone.remove(discussion);
        return message;
    }

    public synchronized void touch(Map<String, Object> message) {
        messageChanged.put(String.valueOf(message.get("code")), state.stamp());
    }

    public synchronized void putSetting(String key, Object value) {
        settings.put(key, value);
        settingsChanged = state.stamp();
    }

    /** The settings record of the private chat between two users (made on first use). */
    public synchronized Map<String, Object> pair(String user, String other) {
        String key = user.compareTo(other) < 0 ? user + "|" + other : other + "|" + user;
        return pairSettings.computeIfAbsent(key, k -> Json.obj("code", "settings_" + k.replace('|', '_'),
                "discussion", other, "writer", user, "category", "Settings",
                "block", new LinkedHashMap<String, Object>(), "history", new LinkedHashMap<String, Object>()));
    }
}

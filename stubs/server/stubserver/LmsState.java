// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's LMS data (State.lms, used by LmsRoutes): the items the app keeps in its
 * LMS store (classes, courses, sets, lessons = posts with their files), the question banks, the
 * module settings and each user's bought items. Seed it as the server's admin
 * would; every change stamps itself so the sync (com_lms) sends what changed.
 */
public final class LmsState {

    /** One LMS item: its sync key (classes, courses, sets, lessons) and the fields the app stores. */
    public static final class Item {
        public final String kind;
        public final Map<String, Object> data;
        public long changed;

        Item(String kind, Map<String, Object> data) {
            this.kind = kind;
            this.data = data;
        }

        public String code() {
            return String.valueOf(data.get("code"));
        }
    }

    private final State state;
    public final Map<String, Item> items = new LinkedHashMap<>();
    /** Question code -> question {code, discussion (its bank: a set), category, q{text, Type, ...}}. */
    public final Map<String, Map<String, Object>> questions = new LinkedHashMap<>();
    /** The module's settings (sync "settings"). */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public long settingsChanged;
    /** User code -> (bought item code -> stamp): the sync "access" the app reads as bought codes. */
    public final Map<String, Map<String, Object>> access = new LinkedHashMap<>();
    public final Map<String, Long> accessChanged = new LinkedHashMap<>();

    LmsState(State state) {
        this.state = state;
    }

    void clear() {
        items.clear();
        questions.clear();
        settings.clear();
        access.clear();
        accessChanged.clear();
        settingsChanged = 0;
    }

    /** Adds or replaces an item; create/edit are seconds as the app stores them. */
    public synchronized Item put(String kind, String code, String discussion, String category, Object... fields) {
        Map<String, Object> data = Json.obj(fields);
        data.put("code", code);
        data.put("discussion", discussion);
        data.put("category", category);
        Item old = items.get(code);
        long now = state.stamp();
        data.putIfAbsent("create", old != null ? old.data.get("create") : now / 1000);
        data.put("edit", now / 1000);
        Item item = new Item(kind, data);
        item.changed = now;
        items.put(code, item);
        return item;
    }

    /** A course tile of the home screen: code "real_course%tile%teachmebank_course" under its subject. */
    public Item addCourse(String subject, String tile, String title, Object... fields) {
        return put("courses", "real_course%" + tile + "%teachmebank_course", subject, "courses", with(fields, "title", title));
    }

    /** A set (season) of a course. */
    public Item addSet(String course, String code, String title, Object... fields) {
        return put("sets", code, course, course, with(fields, "title", title, "input_type_set", true));
    }

    /** A lesson (a post) of a set; category is the set's course. */
    public Item addLesson(String set, String code, String text, Object... fields) {
        Item parent = items.get(set);
        String course = parent != null ? String.valueOf(parent.data.get("discussion")) : set;
        return put("lessons", code, set, course, with(fields, "text", text, "input_type_lesson", true));
    }

    /** Attaches a file to an item: served under /files/name, listed in the item's "file" map. */
    @SuppressWarnings("unchecked")
    public synchronized void attach(String code, String name, String type, byte[] data) {
        Item item = items.get(code);
        Map<String, Object> files = (Map<String, Object>) item.data.computeIfAbsent("file", k -> new LinkedHashMap<>());
        files.put(name, Json.obj("type", type, "size", data.length));
        state.addFile(name, data);
        item.changed = state.stamp();
        item.data.put("edit", item.changed / 1000);
    }

    /** A question of a bank (a set's code). */
    public synchronized Map<String, Object> addQuestion(String bank, String code, String type, String text) {
        Map<String, Object> question = Json.obj("code", code, "discussion", bank, "category", "questions",
                "q", Json.obj("text", text, "Type", type));
        questions.put(code, question);
        return question;
    }

    public synchronized void putSetting(String key, Object value) {
        settings.put(key, value);
        settingsChanged = state.stamp();
    }

    /** Gives the user an item (a purchase or the admin's grant). */
    public synchronized void grant(State.User user, String code) {
        long now = state.stamp();
        access.computeIfAbsent(user.code, k -> new LinkedHashMap<>()).put(code, now);
        accessChanged.put(user.code, now);
    }

    private static Object[] with(Object[] fields, Object... more) {
        Object[] all = new Object[more.length + fields.length];
        System.arraycopy(more, 0, all, 0, more.length);
        System.arraycopy(fields, 0, all, more.length, fields.length);
        return all;
    }
}

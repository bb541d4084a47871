// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Everything the stand-in server knows, in memory: users, sessions, the app settings it hands out,
 * and stored files. Every change takes a stamp from stamp(), a clock in milliseconds that only
 * moves forward (also across reset()), so "what changed since N" is a comparison with N.
 * Areas added later keep their own maps here (courses, posts, chats, exams, products).
 * All methods are synchronized; the server handles each request while holding this object.
 */
public final class State {

    /** One account. intel is what the app stores as user_intel, profile what it stores as user_profile. */
    public static final class User {
        public final String code;
        public String name;
        public String mobile;
        public long gold;
        /** The account's level ("ROOT" = admin), sent in user_intel and user/account. */
        public String level = "USER";
        public final Map<String, Object> profile = new LinkedHashMap<>();
        /** Stamp of the last change to the account or profile. */
        public long changed;

        User(String code, String name, String mobile) {
            this.code = code;
            this.name = name;
            this.mobile = mobile;
        }

        /** The account as the app's user_intel: code, name, mobile, gold, level. */
        public Map<String, Object> intel() {
            return Json.obj("code", code, "name", name, "mobile", mobile, "gold", gold, "level", level);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** session id (the cookie value) -> user code */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** The app settings (sync reply "android_settings"), e.g. feature switches like profile_picture. */
    public final Map<String, Object> androidSettings = new LinkedHashMap<>();
    public long settingsChanged;
    /** Files served under <base>/files/<name>. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** When true the sync reply tells the app that its version is no longer served ("update"). */
    public boolean updateRequired;
    /** The shop: catalogue, carts, purchases (access), coupons, affiliations, addresses (ShopRoutes). */
    public final Shop shop = new Shop(this);
    /** The LMS: courses, sets, lessons (posts with files), question banks, bought items (LmsRoutes). */
    public final LmsState lms = new LmsState(this);
    /** The messenger: channels, groups, messages, private chat settings (ChatRoutes). */
    public final ChatState chat = new ChatState(this);
    /** Games: matches, friendly invites, waiting match requests (GameRoutes). */
    public final Games games = new Games();
    /** Exams: online exams, attempts and their results, the clients sessions were seen with (ExamRoutes). */
    public final ExamState exams = new ExamState(this);
    /** The TeachMeBank module's settings (sync section "TeachMeBank": settings), ModuleRoutes. */
    public final Map<String, Object> moduleSettings = new LinkedHashMap<>();
    public long moduleSettingsChanged;

    /** Sets a module setting as the server's admin does (e.g. tmb_android_show_links). */
    public synchronized void putModuleSetting(String key, Object value) {
        moduleSettings.put(key, value);
        moduleSettingsChanged = stamp();
    }
    /** One-time codes sent by SMS (what the user reads on the phone): mobile -> code. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Sessions waiting for their one-time code: session id -> mobile. */
    public final Map<String, String> pendingLogins = new LinkedHashMap<>();
    /** Uploaded profile pictures: name -> image bytes. */
    public final Map<String, byte[]> pictures = new LinkedHashMap<>();
    /** One-time login tokens a signed-in user asked for (user/login/token): token -> user code. */
    public final Map<String, String> loginTokens = new LinkedHashMap<>();

    private long clock;
    private int nextUserCode;
    private final SecureRandom random = new SecureRandom();

    public State() {
        reset();
    }

    /** Forgets everything (the clock keeps moving forward). */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        androidSettings.clear();
        files.clear();
        shop.clear();
        lms.clear();
        chat.clear();
        games.clear();
        exams.clear();
        moduleSettings.clear();
        moduleSettingsChanged = 0;
        smsCodes.clear();
        pendingLogins.clear();
        pictures.clear();
        loginTokens.clear();
        updateRequired = false;
        nextUserCode = 100001;
        settingsChanged = stamp();
    }

    /** A new stamp, later than every earlier one. */
    public synchronized long stamp() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** Adds an account; a null code takes the next free numeric code. */
    public synchronized User addUser(String code, String name, String mobile) {
        if (code == null) {
            while (users.containsKey(String.valueOf(nextUserCode))) nextUserCode++;
            code = String.valueOf(nextUserCode++);
        }
        User user = new User(code, name, mobile);
        user.changed = stamp();
        users.put(code, user);
        return user;
    }

    public synchronized User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile != null && user.mobile.equals(mobile)) return user;
        }
        return null;
    }

    /** Opens a session for the user and returns its id (the value of the session cookie). */
    public synchronized String login(User user) {
        String sid = newToken();
        sessions.put(sid, user.code);
        return sid;
    }

    /** A new random id of 32 hex digits (session ids, login tokens). */
    public synchronized String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    public synchronized void logout(String sessionId) {
        sessions.remove(sessionId);
    }

    public synchronized User userBySession(String sessionId) {
        String code = sessionId == null ? null : sessions.get(sessionId);
        return code == null ? null : users.get(code);
    }

    /** Marks the user as changed, so the next sync sends the account and profile again. */
    public synchronized void touch(User user) {
        user.changed = stamp();
    }

    public synchronized void putSetting(String key, Object value) {
        androidSettings.put(key, value);
        settingsChanged = stamp();
    }

    public synchronized void addFile(String name, byte[] data) {
        files.put(name, data);
    }

    /**
     * A secure file's bytes as the server stores them for the app: AES (ECB, PKCS5) with the key
     * the app's builds decrypt them with (BaseApplication.getKeySeed: its package name padded to 16).
     */
    public static byte[] encryptForApp(byte[] plain) throws java.security.GeneralSecurityException {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                "ir.apgol.teachmebank".substring(0, 16).getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(plain);
    }
}

// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The messenger (State.chat). Routes under the API script (all need a session, else error "401"):
 *   messenger/chats/list                               the user's discussions (discs), chats (items), partners' profiles
 *   messenger/chat/send          new-msg[...]          a new message → {send: message + Designation}
 *   messenger/chat/edit          new-msg[code|text]    the writer's edit → {edit: message}
 *   messenger/chats/leave/item:C                       leaves chat C → {discussions}
 *   messenger/chats/settings/target:C/set:S/value:V    history | block | destroy → {settings: record}
 *   Post/Actions/direct_action/action:seen/target:messenger_chats/item:M/value:1 → {item: message} (seen by the user)
 *   Post/Actions/direct_reaction/target:messenger_chats/item:M/value:R          → {item: message} (R, or -1 withdraws)
 *   Post/Actions/Basics/seen/target:messenger/item:M                             a channel message's view count
 * Sync section com_messenger: settings, messages and items (chats, private chat settings) changed
 * since the app's last_update, and then the user's discussions (discs).
 */
final class ChatRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.syncSections.put("com_messenger", (user, since, state) -> sync(user, since, state));
        server.api.add("messenger/chats/list", (request, state) -> signedIn(request, () -> Response.json(Json.obj(
                "exec", true, "discs", discs(request.user, state), "items", items(request.user, 0, state),
                "profiles", profiles(request.user, state)))));
        server.api.add("messenger/chat/send", (request, state) -> signedIn(request, () -> send(request, state)));
        server.api.add("messenger/chat/edit", (request, state) -> signedIn(request, () -> {
            Map<String, String> form = request.group("new-msg");
            Map<String, Object> message = state.chat.messages.get(form.get("code"));
            if (message == null || !request.user.code.equals(message.get("writer"))) {
                return Response.error("Only the writer can edit this message", "403");
            }
            if (form.get("text") == null || form.get("text").trim().isEmpty()) {
                return Response.error("Empty message", "400");
            }
            message.put("text", form.get("text"));
            message.put("edit", System.currentTimeMillis() / 1000);
            state.chat.touch(message);
            return Response.json(Json.obj("exec", true, "edit", message));
        }));
        server.api.add("messenger/chats/leave", (request, state) -> signedIn(request, () -> {
            String code = request.param("item");
            ChatState.Chat chat = state.chat.chats.get(code);
            if (chat != null) {
                chat.members.remove(request.user.code);
                chat.changed = state.stamp();
            } else if (state.users.containsKey(code)) {
                state.chat.left.computeIfAbsent(request.user.code, k -> new LinkedHashSet<>()).add(code);
            } else {
                return Response.error("No such chat", "404");
            }
            return Response.json(Json.obj("exec", true, "discussions", discs(request.user, state)));
        }));
        server.api.add("messenger/chats/settings", (request, state) -> signedIn(request, () -> setting(request, state)));
        server.api.add("Post/Actions/direct_action", (request, state) -> signedIn(request, () -> {
            Map<String, Object> message = visibleMessage(request, state);
            if (message == null || !"seen".equals(request.param("action"))) return Response.error("No such message", "404");
            if (!request.user.code.equals(message.get("writer"))) {
                seenMap(message, "seen").put(request.user.code, System.currentTimeMillis() / 1000);
                state.chat.touch(message);
            }
            return Response.json(Json.obj("exec", true, "item", message));
        }));
        server.api.add("Post/Actions/direct_reaction", (request, state) -> signedIn(request, () -> {
            Map<String, Object> message = visibleMessage(request, state);
            String value = request.param("value");
            if (message == null || value == null) return Response.error("No such message", "404");
            Map<String, Object> reactions = seenMap(message, "reactions");
            if (value.equals("-1")) reactions.remove(request.user.code);
            else reactions.put(request.user.code, value);
            state.chat.touch(message);
            return Response.json(Json.obj("exec", true, "item", message));
        }));
        server.api.add("Post/Actions/Basics/seen", (request, state) -> signedIn(request, () -> {
            Map<String, Object> message = visibleMessage(request, state);
            if (message == null) return Response.error("No such message", "404");
            seenMap(message, "viewers").put(request.user.code, System.currentTimeMillis() / 1000);
            message.put("views", seenMap(message, "viewers").size());
            return Response.json(Json.obj("exec", true, "views", message.get("views")));
        }));
    }

    private interface Answer {
        Response get() throws Exception;
    }

    private static Response signedIn(Request request, Answer answer) throws Exception {
        return request.user == null ? Response.error("Please log in", "401") : answer.get();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seenMap(Map<String, Object> message, String key) {
        return (Map<String, Object>) message.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
    }

    /** The message of item:M when the user may see it. */
    private static Map<String, Object> visibleMessage(Request request, State state) {
        Map<String, Object> message = state.chat.messages.get(request.param("item"));
        return message != null && sees(request.user, message, state) ? message : null;
    }

    private static boolean sees(State.User user, Map<String, Object> message, State state) {
        String discussion = String.valueOf(message.get("discussion"));
        ChatState.Chat chat = state.chat.chats.get(discussion);
        return chat != null ? chat.members.contains(user.code)
                : discussion.equals(user.code) || user.code.equals(message.get("writer"));
    }

    /** Blocked when either user of a private chat blocks the other (a stamp, not -1). */
    private static boolean blocked(Map<String, Object> pair) {
        for (Object value : ((Map<?, ?>) pair.get("block")).values()) {
            if (Long.parseLong(String.valueOf(value)) > -1) return true;
        }
        return false;
    }

    private static Response send(Request request, State state) {
        Map<String, String> form = request.group("new-msg");
        String discussion = form.get("discussion");
        ChatState.Chat chat = state.chat.chats.get(discussion);
        State.User user = request.user;
        if (chat != null) {
            boolean channel = "Channels".equals(chat.data.get("category"));
            if (!chat.members.contains(user.code) || channel && !user.code.equals(chat.data.get("writer"))) {
                return Response.error("You cannot post in this chat", "403");
            }
        } else if (!state.users.containsKey(discussion) || discussion.equals(user.code)) {
            return Response.error("No such chat", "404");
        } else if (blocked(state.chat.pair(user.code, discussion))) {
            return Response.error("This chat is blocked", "403");
        }
        boolean empty = true;
        for (String key : form.keySet()) {
            if (!key.matches("writer|discussion|category|Designation") && !form.get(key).isEmpty()) empty = false;
        }
        if (empty) return Response.error("Empty message", "400");
        Map<String, Object> message = state.chat.post(user.code, discussion, form.getOrDefault("text", ""));
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().matches("writer|discussion|category|Designation|text|code|create|edit")) {
                Object value = Json.parseObject(field.getValue());
                message.put(field.getKey(), value != null ? value : field.getValue());
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>(message);
        reply.put("Designation", form.get("Designation"));
        return Response.json(Json.obj("exec", true, "send", reply));
    }

    private static Response setting(Request request, State state) {
        String code = request.param("target");
        String name = request.param("set");
        String value = request.param("value");
        State.User user = request.user;
        ChatState.Chat chat = state.chat.chats.get(code);
        long stamp = value == null || value.equals("false") ? -1 : Long.parseLong(value);
        if (chat != null) {
            if (!user.code.equals(chat.data.get("writer")) && !"ROOT".equals(user.level)) {
                return Response.error("Only the chat's manager can change it", "403");
            }
            if (name.equals("destroy")) {
                state.chat.chats.remove(code);
                state.chat.messages.values().removeIf(m -> code.equals(m.get("discussion")));
                return Response.json(Json.obj("exec", true, "settings", Json.obj("code", code, "destroy", stamp)));
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> settings = (Map<String, Object>) chat.data.get("settings");
            settings.put(name, stamp);
            chat.changed = state.stamp();
            return Response.json(Json.obj("exec", true, "settings", chat.data));
        }
        if (!state.users.containsKey(code) || name.equals("destroy")) return Response.error("No such chat", "404");
        Map<String, Object> pair = state.chat.pair(user.code, code);
        @SuppressWarnings("unchecked")
        Map<String, Object> byUser = (Map<String, Object>) pair.get(name);
        if (byUser == null) return Response.error("Unknown setting " + name, "400");
        byUser.put(user.code, stamp);
        state.chat.pairChanged.put(String.valueOf(pair.get("code")), state.stamp());
        return Response.json(Json.obj("exec", true, "settings", pair));
    }

    /** The private partners of the user (who wrote to them, or to whom they wrote), less the ones left. */
    private static Set<String> partners(State.User user, State state) {
        Set<String> partners = new LinkedHashSet<>();
        for (Map<String, Object> message : state.chat.messages.values()) {
            String discussion = String.valueOf(message.get("discussion"));
            String writer = String.valueOf(message.get("writer"));
            if (state.chat.chats.containsKey(discussion)) continue;
            if (writer.equals(user.code)) partners.add(discussion);
            else if (discussion.equals(user.code)) partners.add(writer);
        }
        partners.removeAll(state.chat.left.getOrDefault(user.code, Set.of()));
        return partners;
    }

    static Map<String, Object> discs(State.User user, State state) {
        Map<String, Object> discs = new LinkedHashMap<>();
        for (ChatState.Chat chat : state.chat.chats.values()) {
            if (chat.members.contains(user.code)) {
                discs.put(chat.code(), Json.obj("code", chat.code(), "title", chat.data.get("title"), "category", chat.data.get("category")));
            }
        }
        for (String partner : partners(user, state)) {
            State.User other = state.users.get(partner);
            discs.put(partner, Json.obj("code", partner, "title", other != null ? other.name : partner));
        }
        return discs;
    }

    private static Map<String, Object> profiles(State.User user, State state) {
        Map<String, Object> profiles = new LinkedHashMap<>();
        for (String partner : partners(user, state)) {
            State.User other = state.users.get(partner);
            if (other != null) profiles.put(partner, Json.obj("code", partner, "writer", partner, "name", other.name));
        }
        return profiles;
    }

    /** The user's chats and private chat settings changed after since. */
    private static Map<String, Object> items(State.User user, long since, State state) {
        Map<String, Object> items = new LinkedHashMap<>();
        for (ChatState.Chat chat : state.chat.chats.values()) {
            if (chat.members.contains(user.code) && chat.changed > since) items.put(chat.code(), chat.data);
        }
        for (Map<String, Object> pair : state.chat.pairSettings.values()) {
            String code = String.valueOf(pair.get("code"));
            if (code.contains("_" + user.code) && state.chat.pairChanged.getOrDefault(code, 0L) > since) items.put(code, pair);
        }
        return items;
    }

    static Map<String, Object> sync(State.User user, long since, State state) {
        Map<String, Object> section = new LinkedHashMap<>();
        if (state.chat.settingsChanged > since) section.put("settings", new LinkedHashMap<>(state.chat.settings));
        Map<String, Object> messages = new LinkedHashMap<>();
        for (Map<String, Object> message : state.chat.messages.values()) {
            String code = String.valueOf(message.get("code"));
            if (state.chat.messageChanged.getOrDefault(code, 0L) > since && sees(user, message, state)) {
                messages.put(code, message);
            }
        }
        if (!messages.isEmpty()) section.put("messages", messages);
        Map<String, Object> items = items(user, since, state);
        if (!items.isEmpty()) section.put("items", items);
        if (!messages.isEmpty() || !items.isEmpty()) section.put("discs", discs(user, state));
        return section.isEmpty() ? null : section;
    }
}

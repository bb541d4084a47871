// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The LMS (State.lms). Routes under the API script:
 *   lms/Lessons/List/cid:C/sid:S/cCount:N       a real-time course's lessons of set S (LmsApi.syncLessons)
 *   lms/Questions/List/[cRand:1/]cPage:P/cCount:N  questions of the banks sid[x] (LmsApi.syncQuestions/syncRandomQuestions)
 *   lms/tutors/seasons/new                      a tutor's new set (TutorSetSendFragment)
 *   lms/User/Purchase/Execute/Ultimate/item:X   buys item X with the user's gold (ComponentViewer's purchase dialog)
 * files LMS/subjects.json, LMS/class_subjects.json (LmsSyncManager's subject lists, computed from the items);
 * attachments and posters are plain files (LmsState.attach → /files/name).
 * Sync section com_lms: settings, access (the user's bought codes), course_subjects/class_subjects and
 * classes/courses/sets/lessons changed since the app's last_update.
 */
final class LmsRoutes implements Routes {
    private static final String[] KINDS = {"classes", "courses", "sets", "lessons"};
    private final Random random = new Random();

    @Override
    public void register(StubServer server) {
        server.syncSections.put("com_lms", (user, since, state) -> sync(user, since, state.lms));
        server.api.add("lms/lessons/list", (request, state) -> {
            if (request.user == null) return Response.error("Please log in", "401");
            String set = request.param("sid");
            Map<String, Object> lessons = new LinkedHashMap<>();
            int count = (int) request.longParam("cCount", 100);
            for (LmsState.Item item : state.lms.items.values()) {
                if (lessons.size() < count && item.kind.equals("lessons") && item.data.get("discussion").equals(set)) {
                    lessons.put(item.code(), item.data);
                }
            }
            return Response.json(Json.obj("lessons", lessons));
        });
        server.api.add("lms/questions/list", (request, state) -> questions(request, state.lms));
        server.api.add("lms/tutors/seasons/new", (request, state) -> {
            Map<String, String> form = request.group("new-season");
            LmsState.Item course = state.lms.items.get(form.get("course"));
            if (request.user == null) return Response.error("Please log in", "401");
            if (course == null || form.get("title") == null || form.get("title").isEmpty()) {
                return Response.error("A set needs its course and a title", "400");
            }
            String parent = form.getOrDefault("parent", course.code());
            LmsState.Item set = state.lms.put("sets", "set_" + state.stamp(), parent, course.code(),
                    "title", form.get("title"), "about", form.get("about"), "tags", form.get("tags"),
                    "writer", request.user.code, "input_type_set", true);
            if (form.get("number") != null) set.data.put("number", form.get("number"));
            if (form.get("uprice") != null) set.data.put("uprice", form.get("uprice"));
            if (request.param("new-season-poster") != null) set.data.put("poster", request.param("new-season-poster"));
            return Response.json(set.data);
        });
        server.api.add("lms/user/purchase/execute/ultimate", (request, state) -> {
            if (request.user == null) return Response.error("Please log in", "401");
            LmsState.Item item = state.lms.items.get(request.param("item"));
            if (item == null) return Response.error("No such item", "404");
            long price = price(item.data.get("price"));
            LmsState.Item parent = state.lms.items.get(String.valueOf(item.data.get("discussion")));
            long off = parent == null ? 0 : price(parent.data.get("off_cent"));
            if (off >= 1) price -= off * price / 100;
            if (request.user.gold < price) return Response.error("Not enough gold for " + price, "402");
            request.user.gold -= price;
            state.touch(request.user);
            state.lms.grant(request.user, item.code());
            return Response.json(Json.obj("exec", true, "purchase", item.code(), "item", item.data,
                    "message", "Bought for " + price));
        });
        server.files.add("LMS/subjects.json", (request, state) -> Response.bytes(
                Json.write(subjects(state.lms, "courses")).getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json"));
        server.files.add("LMS/class_subjects.json", (request, state) -> Response.bytes(
                Json.write(subjects(state.lms, "classes")).getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json"));
    }

    private static long price(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Subject (an item's discussion) -> the codes of its items of that kind. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> subjects(LmsState lms, String kind) {
        Map<String, Object> subjects = new LinkedHashMap<>();
        for (LmsState.Item item : lms.items.values()) {
            if (item.kind.equals(kind)) {
                ((List<Object>) subjects.computeIfAbsent(String.valueOf(item.data.get("discussion")), k -> new ArrayList<>())).add(item.code());
            }
        }
        return subjects;
    }

    static Map<String, Object> sync(State.User user, long since, LmsState lms) {
        Map<String, Object> section = new LinkedHashMap<>();
        if (lms.settingsChanged > since) section.put("settings", new LinkedHashMap<>(lms.settings));
        if (lms.accessChanged.getOrDefault(user.code, 0L) > since) {
            section.put("access", new LinkedHashMap<>(lms.access.get(user.code)));
        }
        for (String kind : KINDS) {
            Map<String, Object> changed = new LinkedHashMap<>();
            for (LmsState.Item item : lms.items.values()) {
                if (item.kind.equals(kind) && item.changed > since) changed.put(item.code(), item.data);
            }
            if (!changed.isEmpty()) {
                section.put(kind, changed);
                if (kind.equals("courses")) section.put("course_subjects", subjects(lms, kind));
                if (kind.equals("classes")) section.put("class_subjects", subjects(lms, kind));
            }
        }
        return section.isEmpty() ? null : section;
    }

    /**
     * The questions of the banks sid[bank] of the types search_keywords[type] (search_keyword[] in a
     * random draw; none or "all" = every type), without the codes not[x]: page cPage of cCount, or
     * with cRand:1 cCount drawn at random ({"failed"} when the banks hold none).
     */
    private Response questions(Request request, LmsState lms) {
        if (request.user == null) return Response.error("Please log in", "401");
        boolean draw = request.longParam("cRand", 0) == 1;
        Map<String, String> types = request.group(draw ? "search_keyword" : "search_keywords");
        boolean allTypes = types.isEmpty() || types.containsKey("all");
        Map<String, String> banks = request.group("sid");
        Map<String, String> excluded = request.group("not");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> question : lms.questions.values()) {
            Object type = ((Map<?, ?>) question.get("q")).get("Type");
            if (banks.containsKey(String.valueOf(question.get("discussion")))
                    && (allTypes || types.containsKey(String.valueOf(type)))
                    && !excluded.containsKey(String.valueOf(question.get("code")))) {
                found.add(question);
            }
        }
        int count = (int) request.longParam("cCount", 100);
        int from = draw ? 0 : (int) (Math.max(request.longParam("cPage", 1), 1) - 1) * count;
        if (draw) {
            if (found.isEmpty()) return Response.json(Json.obj("failed", "No questions in these banks"));
            Collections.shuffle(found, random);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            reply.put(String.valueOf(found.get(i).get("code")), found.get(i));
        }
        return Response.json(reply);
    }
}

// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exams (State.exams) and the account's sessions. Routes under the API script:
 *   Lms/Exams/New                 a new online exam: new-exam[...] settings, efc_questions (SendExamClickListener)
 *   lms/Exams/List                the user's online exams (ExamsFragment)
 *   lms/Exams/Delete/ConfirmDelete:1/eid:E   deletes the user's exam E and its results (ExamActionListener)
 *   Post/Exam/Results/Resume/eid:E  opens (or resumes) an attempt at a limited-try exam: the URL the
 *                                 LMS settings name under the exam's code (ExamResumeClickListener)
 *   Post/Exam/Results/Save/eid:E  the results of that attempt (ExamTakerFragment.submitResults)
 *   Post/Exam/stats_list|analyze/eid:E[/ui:html]  the ranking and per-question analysis of E
 *   Post/Question/check_efc       checks a question of the exam file editor, keeps its files (AppController)
 *   Post/Question/Results/View/qid:Q  the user's answer to question post Q, if any (QuestionTakerFragment)
 *   Post/Question/Results/Save/qid:Q  QAnswer, QAnswer[...]: keeps the user's answer to Q -> save, stats
 *   user/session/list, user/session/delete/id:S   the account's sessions (PrivacySettingsFragment)
 * and under the web script Lms/Exams/Take/eid:E, the page of an online exam (its shared link).
 * An exam is an online exam or an exam post of the LMS (its "try" limits the attempts).
 */
final class ExamRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.api.add("lms/exams/new", ExamRoutes::create);
        server.api.add("lms/exams/list", (request, state) -> {
            if (request.user == null) return Response.error("Please log in", "401");
            Map<String, Object> exams = new LinkedHashMap<>();
            for (ExamState.Exam exam : state.exams.exams.values()) {
                if (exam.owner.equals(request.user.code)) exams.put(exam.code, exam.data);
            }
            return Response.json(Json.obj("exec", true, "exams", exams));
        });
        server.api.add("lms/exams/delete", (request, state) -> {
            ExamState.Exam exam = state.exams.exams.get(request.param("eid"));
            if (request.user == null) return Response.error("Please log in", "401");
            if (exam == null || !exam.owner.equals(request.user.code)) return Response.error("No such exam of yours", "404");
            if (request.longParam("ConfirmDelete", 0) != 1) return Response.error("Deletion not confirmed", "400");
            state.exams.exams.remove(exam.code);
            state.exams.results.values().removeIf(result -> result.exam.equals(exam.code));
            return Response.json(Json.obj("exec", true, "delete", exam.code));
        });
        server.web.add("lms/exams/take", (request, state) -> {
            ExamState.Exam exam = state.exams.exams.get(request.param("eid"));
            if (exam == null) return Response.html("<html><body>No such exam</body></html>").status(404);
            StringBuilder page = new StringBuilder("<html><body><h1>" + esc(exam.data.get("title")) + "</h1><ol>");
            for (Object question : exam.questions.values()) {
                Object text = question instanceof Map ? ((Map<?, ?>) question).get("text") : null;
                page.append("<li>").append(esc(text)).append("</li>");
            }
            return Response.html(page.append("</ol></body></html>").toString());
        });
        server.api.add("post/exam/results/resume", ExamRoutes::resume);
        server.api.add("post/exam/results/save", ExamRoutes::save);
        server.api.add("post/exam/stats_list", ExamRoutes::ranking);
        server.api.add("post/exam/analyze", ExamRoutes::analyze);
        server.api.add("post/question/check_efc", ExamRoutes::checkQuestion);
        server.api.add("post/question/results/view", (request, state) -> {
            if (request.user == null) return Response.error("Please log in", "401");
            Map<String, Object> answer = state.exams.answers.get(request.param("qid") + "|" + request.user.code);
            return Response.json(answer == null ? Json.obj("exec", true) : Json.obj("exec", true, "answer", answer));
        });
        server.api.add("post/question/results/save", ExamRoutes::saveAnswer);
        server.api.add("user/session/list", (request, state) -> {
            if (request.user == null) return Response.error("Please log in", "401");
            seen(request, state);
            Map<String, Object> sessions = new LinkedHashMap<>();
            for (Map.Entry<String, String> session : state.sessions.entrySet()) {
                if (!session.getValue().equals(request.user.code)) continue;
                Map<String, Object> client = state.exams.clients.get(session.getKey());
                Map<String, Object> row = Json.obj("category", session.getKey());
                if (client != null) {
                    row.put("Client", client);
                    row.put("edit", client.get("edit"));
                }
                sessions.put(session.getKey(), row);
            }
            return Response.json(Json.obj("exec", true, "sessions", sessions));
        });
        server.api.add("user/session/delete", (request, state) -> {
            String id = request.param("id");
            if (request.user == null) return Response.error("Please log in", "401");
            if (id == null || !request.user.code.equals(state.sessions.get(id))) return Response.error("No such session", "404");
            state.logout(id);
            state.exams.clients.remove(id);
            return Response.json(Json.obj("exec", true, "delete", id));
        });
    }

    /** The client a session is seen with: the caller's address and what its User-Agent tells. */
    static void seen(Request request, State state) {
        String agent = request.header("User-Agent") == null ? "unknown" : request.header("User-Agent");
        String[] product = agent.split("[ ;()]")[0].split("/", 2);
        String os = agent.contains("Windows") ? "Windows" : agent.contains("Android") || agent.contains("Dalvik")
                ? "Android" : agent.contains("Linux") ? "Linux" : "unknown";
        state.exams.clients.put(request.sessionId, Json.obj(
                "IP", request.exchange.getRemoteAddress().getAddress().getHostAddress(),
                "Browser", Json.obj("name", product[0], "version", product.length > 1 ? product[1] : ""),
                "Os", Json.obj("name", os, "version", ""),
                "Device", Json.obj("Type", os.equals("Windows") ? "desktop" : os.equals("Android") ? "mobile" : "unknown"),
                "edit", state.stamp() / 1000));
    }

    /** new-exam[...] as sent (numbers and JSON objects read back), efc_questions; at least 4 questions and a title. */
    private static Response create(Request request, State state) {
        if (request.user == null) return Response.error("Please log in", "401");
        Map<String, String> form = request.group("new-exam");
        Map<String, Object> questions = Json.parseObject(request.param("efc_questions"));
        String title = form.get("title");
        if (title == null || title.length() < 5) return Response.error("An exam needs a title of 5 letters or more", "400");
        if (questions == null || questions.size() < 4) return Response.error("An exam needs 4 questions or more", "400");
        ExamState.Exam exam = state.exams.addExam(request.user.code);
        for (Map.Entry<String, String> field : form.entrySet()) {
            exam.data.put(field.getKey(), value(field.getValue()));
        }
        exam.data.put("code", exam.code);
        exam.data.put("writer", request.user.code);
        exam.questions = questions;
        return Response.json(Json.obj("exec", true, "insert", exam.code));
    }

    /** A form value: a number or JSON object/array as such, else the text. */
    private static Object value(String text) {
        if (text == null) return null;
        if (text.matches("-?\\d{1,18}")) return Long.parseLong(text);
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                return Json.parse(text);
            } catch (RuntimeException e) {
                return text;
            }
        }
        return text;
    }

    /** The settings of an exam: an online exam's, or the LMS exam post's. */
    private static Map<String, Object> exam(State state, String eid) {
        ExamState.Exam exam = eid == null ? null : state.exams.exams.get(eid);
        if (exam != null) return exam.data;
        LmsState.Item post = eid == null ? null : state.lms.items.get(eid);
        return post == null || !post.data.containsKey("ptype_exam") ? null : post.data;
    }

    private static long number(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The attempt named by ExamResults[code] when it is the user's unfinished attempt at this exam;
     * otherwise a new one, while the exam's tries (0 = unlimited) are not used up.
     */
    private static Response resume(Request request, State state) {
        if (request.user == null) return Response.error("Please log in", "401");
        String eid = request.param("eid");
        Map<String, Object> exam = exam(state, eid);
        if (exam == null) return Response.error("No such exam", "404");
        ExamState.Result result = state.exams.results.get(request.group("ExamResults").get("code"));
        if (result == null || !result.inprogress || !result.exam.equals(eid) || !result.user.equals(request.user.code)) {
            int used = state.exams.attempts(eid, request.user.code).size();
            long tries = number(exam.get("try"));
            if (tries >= 1 && used >= tries) return Response.error("No tries left: " + used + " of " + tries, "403");
            result = state.exams.addResult(eid, request.user.code);
        }
        return Response.json(Json.obj("exec", true, "results", result.record()));
    }

    /** Finishes the user's attempt ExamResults[code] with its count, corrects, wrongs, points and answers. */
    private static Response save(Request request, State state) {
        if (request.user == null) return Response.error("Please log in", "401");
        Map<String, String> sent = request.group("ExamResults");
        ExamState.Result result = state.exams.results.get(sent.get("code"));
        if (result == null || !result.inprogress || !result.exam.equals(request.param("eid"))
                || !result.user.equals(request.user.code)) {
            return Response.error("No attempt in progress", "404");
        }
        result.inprogress = false;
        for (String key : new String[]{"count", "corrects", "wrongs", "points"}) {
            result.values.put(key, number(sent.get(key)));
        }
        Object answers = sent.get("answers") == null ? null : value(sent.get("answers"));
        result.values.put("answers", answers instanceof Map ? answers : new LinkedHashMap<>());
        return Response.json(Json.obj("exec", true, "save", result.record()));
    }

    private static List<ExamState.Result> finished(State state, String eid) {
        List<ExamState.Result> found = new ArrayList<>();
        for (ExamState.Result result : state.exams.attempts(eid, null)) {
            if (!result.inprogress) found.add(result);
        }
        return found;
    }

    /** The finished attempts of an exam, best points first. */
    private static Response ranking(Request request, State state) {
        String eid = request.param("eid");
        if (exam(state, eid) == null) return Response.error("No such exam", "404");
        List<ExamState.Result> results = finished(state, eid);
        results.sort((a, b) -> Long.compare(number(b.values.get("points")), number(a.values.get("points"))));
        List<Object> rows = new ArrayList<>();
        StringBuilder html = new StringBuilder("<table><tr><th>#</th><th>name</th><th>corrects</th><th>wrongs</th><th>points</th></tr>");
        for (ExamState.Result result : results) {
            State.User user = state.users.get(result.user);
            Map<String, Object> row = Json.obj("rank", rows.size() + 1, "name", user == null ? result.user : user.name,
                    "corrects", result.values.get("corrects"), "wrongs", result.values.get("wrongs"),
                    "points", result.values.get("points"));
            rows.add(row);
            html.append("<tr>");
            for (Object cell : row.values()) html.append("<td>").append(esc(cell)).append("</td>");
            html.append("</tr>");
        }
        return request.ui().equals("html") ? Response.html(html.append("</table>").toString())
                : Response.json(Json.obj("exec", true, "results", rows));
    }

    /** Per question of the finished attempts' answers: how many answered it and how many rightly. */
    @SuppressWarnings("unchecked")
    private static Response analyze(Request request, State state) {
        String eid = request.param("eid");
        if (exam(state, eid) == null) return Response.error("No such exam", "404");
        Map<String, long[]> counts = new LinkedHashMap<>();
        List<ExamState.Result> results = finished(state, eid);
        for (ExamState.Result result : results) {
            for (Map.Entry<String, Object> answer : ((Map<String, Object>) result.values.get("answers")).entrySet()) {
                long[] count = counts.computeIfAbsent(answer.getKey(), k -> new long[2]);
                count[0]++;
                if (answer.getValue() instanceof Map && ((Map<?, ?>) answer.getValue()).containsKey("correct")) count[1]++;
            }
        }
        Map<String, Object> questions = new LinkedHashMap<>();
        StringBuilder html = new StringBuilder("<p>attempts: " + results.size()
                + "</p><table><tr><th>question</th><th>answered</th><th>correct</th></tr>");
        for (Map.Entry<String, long[]> count : counts.entrySet()) {
            questions.put(count.getKey(), Json.obj("answered", count.getValue()[0], "correct", count.getValue()[1]));
            html.append("<tr><td>").append(esc(count.getKey())).append("</td><td>").append(count.getValue()[0])
                    .append("</td><td>").append(count.getValue()[1]).append("</td></tr>");
        }
        return request.ui().equals("html") ? Response.html(html.append("</table>").toString())
                : Response.json(Json.obj("exec", true, "attempts", results.size(), "questions", questions));
    }

    /** The keys each question type needs, as its editor writes them. */
    private static final Map<String, String[]> NEEDS = Map.of(
            "Correct-Wrong", new String[]{"Answer"}, "MultipleChoise", new String[]{"Answer", "C1", "C2"},
            "Filling", new String[]{"SA1"}, "Short-Answer", new String[]{"SA1"},
            "Connecting", new String[]{"C1", "J1"}, "Long-Answer", new String[]{"LongAnswer"});

    /**
     * The question of the editor's form under its efc_code, checked against its type: "K[x]" fields
     * become K's member x, repeated "K[]" fields the list K; the file fields only manage uploads,
     * which are kept (served under /files) and listed in the "file" map of the question or item.
     */
    @SuppressWarnings("unchecked")
    /**
     * Keeps the user's answer to question qid as the app stores it (a Question_Answer record of
     * the question, "QAnswer..." fields back as "Answer..."); stats: how many users answered it.
     */
    private static Response saveAnswer(Request request, State state) {
        String qid = request.param("qid");
        if (request.user == null) return Response.error("Please log in", "401");
        if (qid == null) return Response.error("No question", "400");
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> answer = Json.obj("code", "ans" + state.stamp(), "discussion", qid,
                "category", "Question_Answer", "writer", request.user.code, "create", now, "edit", now);
        request.params.forEach((key, value) -> {
            if (key.startsWith("QAnswer")) answer.put(key.substring(1), value);
        });
        state.exams.answers.put(qid + "|" + request.user.code, answer);
        long answered = state.exams.answers.keySet().stream().filter(key -> key.startsWith(qid + "|")).count();
        return Response.json(Json.obj("exec", true, "save", answer, "stats", Json.obj("answers", answered)));
    }

    private static Response checkQuestion(Request request, State state) {
        if (request.user == null) return Response.error("Please log in", "401");
        String code = request.param("efc_code");
        String[] needs = NEEDS.get(request.param("Type", ""));
        if (code == null || needs == null) return Response.error("A question needs its code and a known type", "400");
        Map<String, Object> question = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : request.params.entrySet()) {
            String key = field.getKey();
            int bracket = key.indexOf('[');
            if (key.startsWith("efc_") || key.equals("ui") || key.contains("-file")) continue;
            if (key.endsWith("[]")) {
                question.put(key.substring(0, key.length() - 2), request.lists.get(key));
            } else if (bracket > 0 && key.endsWith("]")) {
                ((Map<String, Object>) question.computeIfAbsent(key.substring(0, bracket), k -> new LinkedHashMap<>()))
                        .put(key.substring(bracket + 1, key.length() - 1), field.getValue());
            } else {
                question.put(key, field.getValue());
            }
        }
        for (String need : needs) {
            if (question.get(need) == null || question.get(need).toString().isEmpty()) {
                return Response.error("The question lacks " + need, "400");
            }
        }
        for (Map.Entry<String, Request.Upload> upload : request.files.entrySet()) {
            String owner = upload.getKey().substring(0, Math.max(0, upload.getKey().indexOf('-')));
            Object target = owner.equals("question") ? question : question.get(owner);
            if (!(target instanceof Map)) continue;
            String name = "efc/" + code + "/" + upload.getValue().fileName;
            state.addFile(name, upload.getValue().data);
            ((Map<String, Object>) ((Map<String, Object>) target).computeIfAbsent("file", k -> new LinkedHashMap<>()))
                    .put(name, Json.obj("type", upload.getValue().contentType, "size", upload.getValue().data.length));
        }
        question.put("code", code);
        return Response.json(Json.obj("exec", true, "question", question));
    }

    private static String esc(Object text) {
        return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

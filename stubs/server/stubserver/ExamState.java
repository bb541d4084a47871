// Part of the stand-in for the app's server (stubs/server/stubserver), which cannot be had; see StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the server keeps for exams (ExamRoutes): the online exams users made (Lms/Exams/New), the
 * attempts (results) of every exam, online or an exam post of the LMS, the users' answers to
 * question posts, and the client each session was last seen with (the privacy settings' session list).
 */
public final class ExamState {

    /** An online exam: its settings as sent (new-exam[...]) and its questions (efc_questions). */
    public static final class Exam {
        public final String code;
        public final String owner;
        public final Map<String, Object> data = new LinkedHashMap<>();
        public Map<String, Object> questions = new LinkedHashMap<>();

        Exam(String code, String owner) {
            this.code = code;
            this.owner = owner;
        }
    }

    /** One attempt of a user at an exam; finished once its results were saved. */
    public static final class Result {
        public final String code;
        public final String exam;
        public final String user;
        public final long create;
        public boolean inprogress = true;
        public final Map<String, Object> values = new LinkedHashMap<>();

        Result(String code, String exam, String user, long create) {
            this.code = code;
            this.exam = exam;
            this.user = user;
            this.create = create;
        }

        /** The attempt as the app stores it: an Exam_Results record of the exam, values in its content. */
        public Map<String, Object> record() {
            Map<String, Object> content = new LinkedHashMap<>(values);
            if (inprogress) content.put("inprogress", 1);
            return Json.obj("code", code, "discussion", exam, "category", "Exam_Results",
                    "create", create, "edit", create, "content", Json.write(content));
        }
    }

    public final Map<String, Exam> exams = new LinkedHashMap<>();
    public final Map<String, Result> results = new LinkedHashMap<>();
    /** "question code|user code" -> the user's answer to a question post (Post/Question/Results/Save). */
    public final Map<String, Map<String, Object>> answers = new LinkedHashMap<>();
    /** session id -> the client it was last seen with: IP, Browser, Os, Device, edit. */
    public final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();

    private final State state;

    ExamState(State state) {
        this.state = state;
    }

    void clear() {
        exams.clear();
        results.clear();
        answers.clear();
        clients.clear();
    }

    public synchronized Exam addExam(String owner) {
        Exam exam = new Exam("exm" + state.stamp(), owner);
        exams.put(exam.code, exam);
        return exam;
    }

    /** The attempts of a user at an exam, oldest first. */
    public synchronized List<Result> attempts(String exam, String user) {
        List<Result> found = new ArrayList<>();
        for (Result result : results.values()) {
            if (result.exam.equals(exam) && (user == null || result.user.equals(user))) found.add(result);
        }
        return found;
    }

    public synchronized Result addResult(String exam, String user) {
        long now = state.stamp();
        Result result = new Result("res" + now, exam, user, now / 1000);
        results.put(result.code, result);
        return result;
    }
}

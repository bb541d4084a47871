/*
 * Robolectric tests that drive the exam screens end to end against the in-process stub server:
 * publishing exam posts into its LMS state, syncing them into the app's store, then taking,
 * grading, resuming and retrying exams through the real views. Each test seeds `server.state`
 * under its lock, starts the app through the sign-in helpers, and checks both what the screens
 * show and what the server recorded. Taking an exam follows a fixed order: `publish`, then `sync`,
 * then `openExamFile`, then a start button, then `answerAll` and the results dialog.
 * `ExamTakerFragment` keeps its questions, answers, exam data and `state` in statics, which every
 * helper here reads and writes. Later tests cover the exam file editor, the online exam form with
 * its date and time pickers, the online exams list, and the privacy, data and about screens
 * reached from the router's menu.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.exam2.ExamsFragment;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.question.QuestionTypes;
import app.question2.ExamFileCreatorFragment;
import app.question2.ExamTakerFragment;
import app.ui.handlers.FragmentViewerRouter;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import raldalia.activities.ExamFileCreator;
import raldalia.activities.ExamTaker;
import raldalia.activities.Settings;
import solravia.TeachMeLMSRouter;
import stubserver.ExamState;
import stubserver.Json;
import stubserver.State;
import telvorix.activities.ActivityOnlineExamCreator;

/** The exams area: taking an exam, the exam file editor, the online exams list, settings, pickers. */
public class ExamsTest extends AppTest {

    /** One question of each type, as the exam file editor writes them. */
    static final String EXAM_FILE = "{"
            + "\"q_cw\":{\"code\":\"q_cw\",\"Type\":\"Correct-Wrong\",\"text\":\"The sky is blue\",\"Answer\":\"1\"},"
            + "\"q_mc\":{\"code\":\"q_mc\",\"Type\":\"MultipleChoise\",\"text\":\"2+2\",\"C1\":\"3\",\"C2\":\"4\",\"C3\":\"5\",\"Answer\":\"2\"},"
            + "\"q_fl\":{\"code\":\"q_fl\",\"Type\":\"Filling\",\"text\":\"_ is the capital, by the _ sea, in _\",\"SA1\":[\"Tehran\",\"Teheran\"],\"SA2\":[\"Caspian\"],\"SA3\":[\"Asia\"]},"
            + "\"q_sa\":{\"code\":\"q_sa\",\"Type\":\"Short-Answer\",\"text\":\"Three primes\",\"SA1\":[\"2\"],\"SA2\":[\"3\"],\"SA3\":[\"5\"]},"
            + "\"q_cn\":{\"code\":\"q_cn\",\"Type\":\"Connecting\",\"text\":\"Match\",\"C1\":\"Iran\",\"J1\":\"Tehran\",\"C2\":\"France\",\"J2\":\"Paris\"},"
            + "\"q_la\":{\"code\":\"q_la\",\"Type\":\"Long-Answer\",\"text\":\"Why?\",\"LongAnswer\":\"because\"}}";

    /**
     * Runs before every test. The exam fragments keep their state in statics, which outlive a test
     * within one JVM.
     */
    @Before
    public void freshExamStatics() {
        // A leftover true would make later tests wait the longer per-answer pause in answerAll and
        // show answer results they don't expect.
        ExamTakerFragment.answerRequired = false;
        // Gives the editor an empty exam, so question codes counted in the editor test are only
        // those it writes itself.
        ExamFileCreatorFragment.setCurrentExam(new JSONObject());
    }

    /** The LMS admin publishes an exam post (a lesson with the exam file) with these settings. */
    private void publish(String code, Object... settings) {
        // The state is edited only while holding its lock, as every other seeding block in these
        // tests does, so a request being served never sees a half-built lesson.
        synchronized (server.state) {
            // The course and its set are added only once, so a test that publishes two posts
            // (exam4 and exam5, exam6 and exam7) doesn't add them twice.
            if (server.state.lms.items.get("set1") == null) {
                server.state.lms.addCourse("math", "12", "Algebra");
                server.state.lms.addSet("real_course%12%teachmebank_course", "set1", "Season 1");
            }
            // The lesson's field list is four fixed entries followed by the caller's name/value
            // pairs. For example, publish("exam2", "try", 1) gives {"title", "Quiz exam2",
            // "ptype_exam", "t", "try", 1}.
            Object[] fields = new Object[settings.length + 4];
            System.arraycopy(new Object[]{"title", "Quiz " + code, "ptype_exam", "t"}, 0, fields, 0, 4);
            System.arraycopy(settings, 0, fields, 4, settings.length);
            server.state.lms.addLesson("set1", code, "Answer all", fields);
            // Every post carries the same six-question EXAM_FILE as its attachment, named after
            // the post's code.
            server.state.lms.attach(code, code + ".fallon_eqc", "fallon_eqc", EXAM_FILE.getBytes());
        }
    }

    /** The signed-in user's app syncs the LMS. */
    private void sync(String code) {
        // The broadcast is posted to the main handler so the app receives it on its main thread,
        // like a real connectivity change.
        SystemUtils.mainHandler.post(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        runFor(100);
        // The service is run by hand because Robolectric doesn't run started services on its own.
        runStartedService(SyncService.class);
        // Returns only once the post's record is in the LMS store, so openExamFile can read it
        // right after.
        waitFor("the exam post synced", () -> BaseApplication.lmsStore.readRecord(code) != null);
        // A post published after another one in the same test is synced along with it, so waiting
        // on the later code covers both.
        waitForStores();
        runFor(1000); // the views' refresh that follows a sync
    }

    /**
     * Signs in and then forces the application to finish its setup, which the stores and sync need
     * before anything is published.
     */
    private State.User signInAndStart() {
        State.User user = signIn("Sara", "09121112233");
        BaseApplication.getInstance().ensureInitialized();
        return user;
    }

    /**
     * Shortcut for the usual order: sign in, publish the post, then sync it into the app.
     */
    private void publishExamPost(String code, Object... settings) {
        signInAndStart();
        publish(code, settings);
        sync(code);
    }

    /**
     * The taker currently open, kept so the next openExamFile can tear it down before building
     * another.
     */
    private ActivityController<ExamTaker> openTaker;

    /** What ComponentViewer.openFile does with a downloaded exam file of a post row (tag "Exam" = the post). */
    private ExamTaker openExamFile(String postCode, String fileText) {
        // All ExamTaker instances share the fragment's statics, so an older taker left running
        // would still react to them.
        if (openTaker != null) openTaker.pause().stop().destroy(); // the user left the exam before
        // These statics are set before the activity is built because the fragment reads them while
        // it is being set up.
        ExamTakerFragment.questions = ItemBase.splitItemsByCode(JsonUtils.parseObject(fileText));
        FragmentViewerRouter.savedTargetName = BaseApplication.lmsStore.getStoredName();
        FragmentViewerRouter.savedClassName = BaseApplication.cryptoHelper.getClass().getName();
        // examData is the synced post record. Its settings (try, timer, shuffle, publish dates)
        // decide what the setup screen shows and allows.
        ExamTakerFragment.examData = BaseApplication.lmsStore.readRecord(postCode);
        openTaker = Robolectric.buildActivity(ExamTaker.class, new Intent(app, ExamTaker.class)).setup();
        runFor(100);
        return openTaker.get();
    }

    /**
     * The exam runs in the fragment hosted in the taker's frame layout.
     */
    private static ExamTakerFragment fragment(ExamTaker taker) {
        return (ExamTakerFragment) taker.getSupportFragmentManager().findFragmentById(R.id.Fallon_Frame_Layout);
    }

    /** Answers the question on screen through its views: rightly, wrongly, or (null) not at all. */
    private static void answer(ExamTakerFragment taker, Boolean right) {
        // The current question is read once up front, so the waits below refer to the question the
        // caller saw.
        QuestionTypes.QuestionFragment q = taker.currentQuestion;
        waitFor("the question's views", () -> q.getView() != null);
        runFor(100);
        View v = q.getView();
        String type = JsonUtils.getString("Type", q.questionJson);
        // The pairing items are added after the view itself exists, so tags J1 and J2 can't be
        // looked up until then.
        if (type.equals("Connecting")) waitFor("the items to pair", () -> v.findViewWithTag("J2") != null);
        // Passing null answers nothing, after the views are ready. The tests use it to leave a
        // question blank.
        if (right == null) return;
        switch (type) {
            case "Correct-Wrong":
                v.findViewById(right ? R.id.radio1 : R.id.radio2).performClick();
                break;
            case "MultipleChoise":
                // For "2+2" the file's Answer is "2", the second choice "4", so radio2 is right
                // and radio3 ("5") is wrong.
                View option = v.findViewById(right ? R.id.radio2 : R.id.radio3);
                // Also checks the option's row is shown at all, since a click on a hidden row
                // would prove nothing.
                assertEquals("the option shows", View.VISIBLE, ((View) option.getParent()).getVisibility());
                option.performClick();
                break;
            // "Teheran" is the second spelling in SA1, so the first blank is right either way.
            // That also checks that alternative spellings are accepted.
            case "Filling":
                ((EditText) v.findViewById(R.id.editText1)).setText("Teheran");
                ((EditText) v.findViewById(R.id.editText2)).setText("Caspian");
                ((EditText) v.findViewById(R.id.editText3)).setText(right ? "Asia" : "Europe"); // only the last blank differs
                break;
            case "Short-Answer":
                ((EditText) v.findViewById(R.id.editText1)).setText("2");
                ((EditText) v.findViewById(R.id.editText2)).setText("3");
                ((EditText) v.findViewById(R.id.editText3)).setText(right ? "5" : "4");
                break;
            // A right answer pairs C1 with J1 and C2 with J2. A wrong one crosses them, so both
            // pairs are wrong.
            case "Connecting":
                v.findViewWithTag("C1").performClick();
                v.findViewWithTag(right ? "J1" : "J2").performClick();
                v.findViewWithTag("C2").performClick();
                v.findViewWithTag(right ? "J2" : "J1").performClick();
                break;
            // The only type left in EXAM_FILE is Long-Answer. Its answer is typed into
            // EdTxtAnswer, which the tests treat as always graded wrong.
            default:
                ((EditText) v.findViewById(R.id.EdTxtAnswer)).setText(right ? "because" : "no idea");
        }
    }

    /**
     * Text of the TextView with this id under root. It throws if no such view is found.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the questions on screen, each rightly or not as rightly says, and goes on to the next. */
    private static void answerAll(ExamTaker taker, java.util.function.Predicate<String> rightly) {
        // The fragment is looked up once. Its currentQuestion changes as Next is pressed.
        ExamTakerFragment exam = fragment(taker);
        // State 2 is the running exam. The loop ends when the fragment leaves it, whether it shows
        // results or waits on a network dialog.
        while (ExamTakerFragment.state == 2) {
            String type = JsonUtils.getString("Type", exam.currentQuestion.questionJson);
            // A null predicate leaves every question blank. Otherwise the question's type decides
            // whether it is answered rightly.
            answer(exam, rightly == null ? null : rightly.test(type));
            taker.findViewById(R.id.btnNextQuestioning).performClick();
            // When answerRequired is on, each answer's result stays on screen for a while before
            // the next question, so a longer pause is run.
            runFor(ExamTakerFragment.answerRequired ? 1000 : 100); // an answer's result shows for a while
        }
    }

    /** Whether the results dialog is on top (a request's loading dialog may be shown before it). */
    private static boolean resultsShown() {
        // Both checks are needed: the latest dialog may be a loading dialog without the results
        // views.
        return ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.TxtActionIntelCount) != null;
    }

    /** The results dialog's count, corrects, wrongs and points. */
    private static String shownResults() {
        // The counters live in the dialog's own view tree, found through its root. The result
        // reads "count/corrects/wrongs/points".
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.TxtActionIntelCount).getRootView();
        return text(view, R.id.TxtActionIntelCount) + "/" + text(view, R.id.TxtActionIntelCorrect) + "/"
                + text(view, R.id.TxtActionIntelWrong) + "/" + text(view, R.id.TxtActionIntelPoints);
    }

    /**
     * Clicks one button of the newest dialog, then lets the UI settle.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        runFor(100);
    }

    @Test
    public void examPostIsTakenItsResultsKeptAndItsWrongsSolvedAgain() throws Exception {
        // The post has no try setting, so the setup screen is expected to show the infinity sign
        // for the try count.
        publishExamPost("exam1");
        ExamTaker taker = openExamFile("exam1", EXAM_FILE);
        assertEquals("Quiz exam1", text(taker.findViewById(R.id.IncExamSetupViewer), R.id.TxtExamTitle));
        assertEquals(app.getString(R.string.str_infinity), text(taker.findViewById(R.id.IncExamSetupViewer), R.id.TxtExamTryCount));

        taker.findViewById(R.id.BtnExecMyExam).performClick();
        // Multiple choice and short answer are answered wrongly. The long answer is wrong anyway,
        // so 3 are right and 3 wrong out of 6.
        answerAll(taker, type -> !type.equals("MultipleChoise") && !type.equals("Short-Answer"));

        // Correct-wrong, filling and connecting right; a long answer never counts: (3 - 3/3) * 10 points.
        assertEquals("6/3/3/20", shownResults());
        // The local results record is read from the LMS store under the post's code. local_save
        // marks that it was kept on the device.
        JSONObject kept = BaseApplication.lmsStore.queryFirst("exam1", "Exam_Results", null);
        assertEquals(3, kept.getInt("corrects"));
        assertEquals(20, kept.getInt("points"));
        assertTrue(kept.has("local_save"));

        // Solving the wrongs: only the three wrongly answered questions, each result shown.
        press(AlertDialog.BUTTON_NEGATIVE);
        // "1/3" means only the three wrongly answered questions are asked again.
        assertEquals("1/3", text(taker.getWindow().getDecorView(), R.id.txt_action_progress_count));
        // All answered rightly, yet the long answer still counts wrong: 2 right, 1 wrong, (2 -
        // 1/3) * 10 = 20 with integer division.
        answerAll(taker, type -> true);
        // Extra time lets the last answer's result and the results dialog come up before they are
        // read.
        runFor(1000);
        assertEquals("3/2/1/20", shownResults());
        // The positive button of the results dialog closes the taker.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(taker.isFinishing());
    }

    @Test
    public void limitedExamOpensAnAttemptOnTheServerSavesItThereAndRefusesOneTooMany() throws Exception {
        // The user's code is kept to look up this user's attempts on the server.
        State.User user = signInAndStart();
        // With try 1 the exam can be taken once, so the app opens each attempt on the server
        // instead of only saving locally.
        publish("exam2", "try", 1);
        synchronized (server.state) {
            // Where the app opens an attempt: the LMS setting named by the exam's code.
            server.state.lms.putSetting("exam2", BaseApplication.serverUrl + "/Post/Exam/Results/Resume/target:lms/eid:exam2");
        }
        sync("exam2");
        ExamTaker taker = openExamFile("exam2", EXAM_FILE);
        // A limited exam's setup screen is expected to show str_non in the try count field rather
        // than the infinity sign.
        assertEquals(app.getString(R.string.str_non), text(taker.findViewById(R.id.IncExamSetupViewer), R.id.TxtExamTryCount));

        taker.findViewById(R.id.BtnExecMyExam).performClick();
        // The exam only starts once the server has opened the attempt, so state 2 is waited for
        // rather than assumed.
        waitFor("the attempt opened", () -> ExamTakerFragment.state == 2);
        // Exactly one attempt is opened, still in progress.
        assertEquals(1, server.state.exams.attempts("exam2", user.code).size());
        // Only the correct-wrong question is right: (1 - 5/3) * 10 = (1 - 1) * 10 = 0 points with
        // integer division.
        answerAll(taker, type -> type.equals("Correct-Wrong"));
        waitFor("the results saved", ExamsTest::resultsShown);

        assertEquals("6/1/5/0", shownResults());
        // The one attempt is closed with the saved values. The number of corrects comes back as a
        // Long, hence 1L.
        ExamState.Result saved = server.state.exams.attempts("exam2", user.code).get(0);
        assertEquals(false, saved.inprogress);
        assertEquals(1L, saved.values.get("corrects"));
        // Every question's answer is sent, blank or wrong ones included, so the map holds all six.
        assertEquals(6, ((java.util.Map<?, ?>) saved.values.get("answers")).size());
        assertTrue(BaseApplication.lmsStore.queryFirst("exam2", "Exam_Results", null).has("corrects"));

        // Its one try is used up: the server opens no second attempt. The ranking opens in the browser.
        press(AlertDialog.BUTTON_NEUTRAL);
        taker.findViewById(R.id.BtnViewExamRanking).performClick();
        // The ranking opens as a view intent on the server's stats page for this exam.
        assertEquals(BaseApplication.serverUrl + "/Post/Exam/stats_list/target:lms/eid:exam2",
                shadowOf(taker).getNextStartedActivity().getDataString());
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        // With the one try used, the start is refused with a toast, and the server's attempt count
        // stays at one.
        waitFor("the refusal", () -> app.getString(R.string.str_exam_taking_not_enabled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state.exams.attempts("exam2", user.code).size());
    }

    @Test
    public void aPublishWindowWithOneTryClosesAfterItsFinishedAttempt() throws Exception {
        State.User user = signInAndStart();
        // The publish window is exactly today, so the exam is open now whatever the date the test
        // runs on.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Here the try limit sits inside the publish window instead of on the post itself.
        publish("exam9", "publish_dates", Json.obj("pub1", Json.obj("from_day", today, "to_day", today, "try", 1)));
        synchronized (server.state) {
            server.state.lms.putSetting("exam9", BaseApplication.serverUrl + "/Post/Exam/Results/Resume/target:lms/eid:exam9");
        }
        sync("exam9");
        ExamTaker taker = openExamFile("exam9", EXAM_FILE);
        // A publish window gets its own start button in place of BtnExecMyExam.
        View window = taker.findViewById(R.id.BtnExamPublishExecute);
        assertTrue(window.isEnabled());
        window.performClick();
        waitFor("the attempt opened", () -> ExamTakerFragment.state == 2);
        answerAll(taker, type -> true);
        // Waits until the server has closed the attempt, then until the app has handled the reply.
        waitFor("the results saved", () -> !server.state.exams.attempts("exam9", user.code).get(0).inprogress);
        waitFor("the reply handled", ExamsTest::resultsShown);
        // Extra time lets the finished attempt settle in the app before the exam is opened again.
        runFor(1000);

        // Reopening builds a fresh taker from the synced post. After one finished attempt the
        // window's button is disabled.
        taker = openExamFile("exam9", EXAM_FILE);
        assertEquals(false, taker.findViewById(R.id.BtnExamPublishExecute).isEnabled());
    }

    /** Starts the exam of the setup screen and runs it with the given answers; the results shown. */
    private String run(ExamTaker taker, java.util.function.Predicate<String> rightly) {
        // Starts from the setup screen and returns the results text once answerAll has finished
        // the questions.
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        answerAll(taker, rightly);
        return shownResults();
    }

    @Test
    public void eachQuestionTypeGradesRightWrongAndBlankAnswers() throws Exception {
        // shuffle 0 keeps the file's order: correct-wrong, multiple choice, filling, short answer,
        // connecting, long answer.
        publishExamPost("exam3", "shuffle", 0);
        ExamTaker taker = openExamFile("exam3", EXAM_FILE);
        // All right: a long answer is never counted right.
        assertEquals("6/5/1/50", run(taker, type -> true));
        // All wrong: three wrongs cancel one right, 10 points each.
        press(AlertDialog.BUTTON_NEUTRAL);
        // Six wrongs give (0 - 6/3) * 10 = -20. All right gave (5 - 1/3) * 10 = 50 with integer
        // division.
        assertEquals("6/0/6/-20", run(taker, type -> false));
        // Blank: nothing chosen or written is wrong too, and stored as an empty answer.
        press(AlertDialog.BUTTON_NEUTRAL);
        // Blanks grade the same as wrong answers when no negative_points setting is given.
        assertEquals("6/0/6/-20", run(taker, null));
        // The blank correct-wrong answer is stored as an empty object, not left out.
        assertEquals(0, ExamTakerFragment.answers.getJSONObject("q_cw").length());

        // Going back shows the kept answer read-only; going on again grades it once.
        press(AlertDialog.BUTTON_NEUTRAL);
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        ExamTakerFragment exam = fragment(taker);
        // Three questions are answered rightly, so the fourth, short answer, is on screen after
        // the loop.
        for (int i = 0; i < 3; i++) {
            answer(exam, true);
            taker.findViewById(R.id.btnNextQuestioning).performClick();
            runFor(100);
        }
        // One step back with shuffle off is the filling question, whose second blank was filled
        // with "Caspian".
        taker.findViewById(R.id.btnPreviousQuestioning).performClick();
        answer(exam, null);
        EditText blank = exam.currentQuestion.getView().findViewById(R.id.editText2);
        assertEquals("Caspian", blank.getText().toString());
        // A question already answered is shown read-only when revisited.
        assertTrue(!blank.isEnabled());
        taker.findViewById(R.id.btnNextQuestioning).performClick();
        runFor(100);
        // Going forward again doesn't grade the filling question twice: the counter stays at 3
        // corrects.
        assertEquals("3", text(taker.getWindow().getDecorView(), R.id.txt_action_progress_corrects));
    }

    @Test
    public void blanksFollowTheExamsNegativePointsAndLeaveEmptySettings() throws Exception {
        // Both posts are published before one sync, which carries them both into the store.
        signInAndStart();
        publish("exam4", "negative_points", 1);
        publish("exam5", "leave_empty", 0);
        sync("exam5");
        // With negative points, a question left without a choice is not counted at all.
        ExamTaker taker = openExamFile("exam4", EXAM_FILE);
        // With negative_points the two blank choice questions (correct-wrong, multiple choice)
        // aren't counted. Four blank written answers are wrong: (0 - 4/3) * 10 = -10.
        assertEquals("6/0/4/-10", run(taker, null));
        // The uncounted blank multiple choice answer is still stored, as an empty object.
        assertEquals(0, ExamTakerFragment.answers.getJSONObject("q_mc").length());

        // Without leave_empty, an unanswered question keeps the user on it.
        taker = openExamFile("exam5", EXAM_FILE);
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        ExamTakerFragment exam = fragment(taker);
        // Questions before the correct-wrong one are answered so that only the blank under test
        // can hold the user back, whatever order the questions come in.
        while (!JsonUtils.getString("Type", exam.currentQuestion.questionJson).equals("Correct-Wrong")) {
            answer(exam, true);
            taker.findViewById(R.id.btnNextQuestioning).performClick();
            runFor(100);
        }
        // The position before pressing Next is kept to show that Next didn't move.
        String position = text(taker.getWindow().getDecorView(), R.id.txt_action_progress_position);
        answer(exam, null);
        taker.findViewById(R.id.btnNextQuestioning).performClick();
        runFor(100);
        // The text is compared literally, as the fragment shows it in a toast.
        assertEquals("You Must Answer The Question", ShadowToast.getTextOfLatestToast());
        assertEquals(position, text(taker.getWindow().getDecorView(), R.id.txt_action_progress_position));
    }

    @Test
    public void timersMoveToTheNextQuestionAndEndTheExam() throws Exception {
        signInAndStart();
        // qtimer 3 gives each question three seconds. timer 1 gives the whole exam one minute.
        publish("exam6", "qtimer", 3);
        publish("exam7", "timer", 1);
        // One sync carries both posts. The wait is on the later one.
        sync("exam7");
        ExamTaker taker = openExamFile("exam6", EXAM_FILE);
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        // 3.5 seconds passes the first question's three, so the exam has moved on to question 2.
        runFor(3500);
        assertEquals("2", text(taker.getWindow().getDecorView(), R.id.txt_action_progress_position));
        // Back only steps through the questions: the exam ends when the last question's time is up.
        runFor(5 * 3000);
        assertEquals(3, ExamTakerFragment.state);

        // The exam's one minute runs out: the answer on screen counts, the rest are missing.
        taker = openExamFile("exam7", EXAM_FILE);
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        answer(fragment(taker), true);
        // 61 seconds passes the one-minute limit, so the exam ends without any Next being pressed.
        runFor(61000);
        assertEquals(3, ExamTakerFragment.state);
        String results = shownResults();
        // Only the first question is answered. Either it counts right (6/1/0/10) or, if it is the
        // long answer, wrong (6/0/1/0); the rest are missing, not wrong.
        assertTrue(results, results.equals("6/1/0/10") || results.equals("6/0/1/0"));
    }

    /**
     * Sets the active network's capabilities: Wi-Fi transport when on, no transport at all when
     * off, which the app reads as no connection.
     */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void limitedExamResultsWaitForTheNetworkAndAreSentOnRetry() throws Exception {
        State.User user = signInAndStart();
        // try 2 makes the exam limited, so its results have to reach the server.
        publish("exam8", "try", 2);
        synchronized (server.state) {
            server.state.lms.putSetting("exam8", BaseApplication.serverUrl + "/Post/Exam/Results/Resume/target:lms/eid:exam8");
        }
        sync("exam8");
        ExamTaker taker = openExamFile("exam8", EXAM_FILE);
        taker.findViewById(R.id.BtnExecMyExam).performClick();
        waitFor("the attempt opened", () -> ExamTakerFragment.state == 2);
        // The network goes down after the attempt is open, so only the sending of the results can
        // fail.
        network(false);
        answerAll(taker, type -> true);

        AlertDialog noConnection = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app shows a no-connection dialog instead of the results, and the server's attempt
        // stays in progress.
        assertTrue(shadowOf(noConnection).getMessage().toString().startsWith(app.getString(R.string.str_no_connection)));
        assertTrue(server.state.exams.attempts("exam8", user.code).get(0).inprogress);
        network(true);
        // The positive button retries the sending, now with the network back.
        press(AlertDialog.BUTTON_POSITIVE);
        runFor(300);
        waitFor("the results saved", () -> !server.state.exams.attempts("exam8", user.code).get(0).inprogress);
        waitFor("the results shown", ExamsTest::resultsShown);
        // All right: (5 - 1/3) * 10 = 50, the same as offline grading.
        assertEquals("6/5/1/50", shownResults());
    }

    /**
     * Clicks the item at this index of the newest list dialog, then lets the UI settle.
     */
    private static void pickItem(int which) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        runFor(200);
    }

    /** Fills the question editor on screen and saves the question (checked by the server). */
    private static void writeQuestion(ExamFileCreator creator, java.util.function.Consumer<View> fill) {
        // The question form is a child fragment of the editor, found by the editor's own tag.
        ExamFileCreatorFragment editor = (ExamFileCreatorFragment) creator.getCurrentFragment();
        View form = editor.getChildFragmentManager().findFragmentByTag(editor.questionViewerTag).getView();
        fill.accept(form);
        // New questions are coded by the second they are saved in; writing one takes a person longer.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) runFor(10);
        // The exam's text before saving. The save is done once it changes, after the server's
        // check has returned.
        String old = ExamFileCreatorFragment.currentExam.toString();
        creator.findViewById(R.id.BtnEFCSaveQuestion).performClick();
        waitFor("the question checked", () -> !ExamFileCreatorFragment.currentExam.toString().equals(old));
        // Extra time lets the question list and counter redraw before the test reads them.
        runFor(1000);
    }

    @Test
    public void examFileEditorWritesServerCheckedQuestionsAndSavesThemEncrypted() throws Exception {
        signInAndStart();
        // The exam post form opens the editor.
        ExamFileCreator creator = Robolectric.buildActivity(ExamFileCreator.class, new Intent(app, ExamFileCreator.class)).setup().get();
        runFor(200);
        // The first dialog chooses between creating and opening an exam file.
        pickItem(0); // create an exam file
        creator.findViewById(R.id.btnEFCNewQuestion).performClick();
        pickItem(0); // correct-wrong
        writeQuestion(creator, form -> ((EditText) form.findViewById(R.id.EdtxtSendQText)).setText("The sun is a star"));
        creator.findViewById(R.id.btnEFCNewQuestion).performClick();
        // Index 2 of the type list is multiple choice. Index 0 was correct-wrong.
        pickItem(2); // multiple choice
        writeQuestion(creator, form -> {
            ((EditText) form.findViewById(R.id.EdtxtSendQText)).setText("2+2");
            ((EditText) form.findViewById(R.id.EdtxtSendQAnswerText1)).setText("3");
            ((EditText) form.findViewById(R.id.EdtxtSendQAnswerText2)).setText("4");
            form.findViewById(R.id.radio2).performClick();
        });
        // Both questions are in the exam, the second being the multiple choice one by key order.
        String[] codes = JsonUtils.getKeys(ExamFileCreatorFragment.currentExam);
        assertEquals(2, codes.length);
        assertEquals("2", text(creator.getWindow().getDecorView(), R.id.TxtEFCCounter));
        JSONObject choice = ExamFileCreatorFragment.currentExam.getJSONObject(codes[1]);
        // A choice is stored as an object with its text, not as the plain string used in
        // EXAM_FILE.
        assertEquals("4", choice.getJSONObject("C2").getString("text"));

        // Editing the first question replaces it in place.
        ((View) creator.findViewById(R.id.LinVEFCQuestionsList).findViewWithTag(codes[0])).performClick();
        // Index 1 of the row's menu edits the question.
        pickItem(1);
        writeQuestion(creator, form -> ((EditText) form.findViewById(R.id.EdtxtSendQText)).setText("The moon is no star"));
        // The count stays at 2: the edited question keeps its code instead of being added again.
        assertEquals(2, ExamFileCreatorFragment.currentExam.length());
        assertEquals("The moon is no star", ExamFileCreatorFragment.currentExam.getJSONObject(codes[0]).getString("text"));

        // Saved encrypted under Download/<app folder>/Exams, and read back by the editor.
        creator.findViewById(R.id.BtnEFCSaveFile).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by searching the dialog's view tree for its first EditText.
        EditText name = findEditText(nameDialog.getWindow().getDecorView());
        name.setText("unit1");
        press(AlertDialog.BUTTON_POSITIVE);
        java.io.File file = new java.io.File(FileStorage.externalRoot, "Download/" + BaseApplication.appFolder + "/Exams/unit1.fallon_eqc");
        assertTrue(file.getPath(), file.isFile());
        // The stored bytes don't parse as JSON, which shows the file isn't written as plain JSON.
        assertEquals(null, JsonUtils.parseObject(new String(java.nio.file.Files.readAllBytes(file.toPath()))));
        // loadExam reads the encrypted file back to exactly the exam the editor holds.
        JSONObject reopened = ExamFileCreatorFragment.loadExam(file.getPath());
        assertEquals(ExamFileCreatorFragment.currentExam.toString(), reopened.toString());
    }

    /**
     * Depth-first search returning the first EditText under view, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The number columns of the picker dialog on screen. */
    private static java.util.List<android.widget.NumberPicker> columns() {
        // Breadth-first walk of the newest dialog's views. Pickers are collected in the order they
        // are met, and their own children aren't searched.
        java.util.List<android.widget.NumberPicker> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof android.widget.NumberPicker) found.add((android.widget.NumberPicker) view);
            else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    /** Four questions of the LMS exam editor, as it hands them to the online exam form. */
    static final String ONLINE_QUESTIONS = "{"
            + "\"a\":{\"code\":\"a\",\"Type\":\"Correct-Wrong\",\"text\":\"One\",\"Answer\":\"1\"},"
            + "\"b\":{\"code\":\"b\",\"Type\":\"Correct-Wrong\",\"text\":\"Two\",\"Answer\":\"0\"},"
            + "\"c\":{\"code\":\"c\",\"Type\":\"MultipleChoise\",\"text\":\"Three\",\"C1\":\"x\",\"C2\":\"y\",\"Answer\":\"1\"},"
            + "\"d\":{\"code\":\"d\",\"Type\":\"Filling\",\"text\":\"Four\",\"SA1\":[\"z\"]},"
            + "\"e\":{\"code\":\"e\",\"Type\":\"Long-Answer\",\"text\":\"Five\",\"LongAnswer\":\"w\"}}";

    @Test
    public void onlineExamIsCreatedWithAPublishDayAndHourFromThePersianPickers() throws Exception {
        State.User user = signInAndStart();
        Intent intent = new Intent(app, ActivityOnlineExamCreator.class)
                .putExtra("questions", ONLINE_QUESTIONS).putExtra("cid", "c1").putExtra("sid", "s1");
        ActivityOnlineExamCreator creator = Robolectric.buildActivity(ActivityOnlineExamCreator.class, intent).setup().get();
        // Time for the form to check the questions and show its notice.
        runFor(600);
        // This dialog tells the user that long answers are left out.
        press(AlertDialog.BUTTON_POSITIVE); // long answers are left out of online exams
        ((EditText) creator.findViewById(R.id.EtxtSendExamTitle)).setText("Weekly quiz");

        // The date picker opens on today; the first of Farvardin of next (Shamsi) year is picked.
        creator.findViewById(R.id.ImgBtnSelectDate2).performClick();
        // The date picker's three columns are year, month and day in the Persian calendar.
        java.util.List<android.widget.NumberPicker> day = columns();
        assertEquals(3, day.size());
        // Next year, month 1 and day 1 is the first day of the new Persian year.
        day.get(0).setValue(day.get(0).getValue() + 1);
        day.get(1).setValue(1);
        day.get(2).setValue(1);
        press(AlertDialog.BUTTON_POSITIVE);
        String picked = text(creator.getWindow().getDecorView(), R.id.EdTxtSelectDate2);
        // That day falls on March 20 or 21 in the Gregorian calendar, which is the form the field
        // holds.
        assertTrue(picked, picked.matches("\\d{4}-03-2[01]"));
        // The time picker hands back hours and minutes; its clear button empties the field.
        creator.findViewById(R.id.ImgBtnSelectTime2).performClick();
        java.util.List<android.widget.NumberPicker> time = columns();
        // Hour and minute columns, so 18 and 30 give "18:30".
        time.get(0).setValue(18);
        time.get(1).setValue(30);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("18:30", text(creator.getWindow().getDecorView(), R.id.EdTxtSelectTime2));
        // The time is cleared, so the exam carries a publish day without an hour.
        creator.findViewById(R.id.ImgBtnDeleteTime2).performClick();
        assertEquals("", text(creator.getWindow().getDecorView(), R.id.EdTxtSelectTime2));

        creator.findViewById(R.id.BtnCreateOnlineExam).performClick();
        waitFor("the exam created", () -> !server.state.exams.exams.isEmpty());
        ExamState.Exam exam = server.state.exams.exams.values().iterator().next();
        assertEquals(user.code, exam.owner);
        assertEquals(4, exam.questions.size());
        // The publish window has only to_day, holding the picked date. A cleared time adds
        // nothing.
        assertEquals(java.util.Map.of("pub1", java.util.Map.of("to_day", picked)), exam.data.get("publish_dates"));
        // The app's final dialog shows the new exam's link, which carries its code.
        waitFor("the link shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("eid:" + exam.code));
    }

    /** The signed-in user starts the app and taps the route at position in the router's menu. */
    private TeachMeLMSRouter openRoute(int position) {
        // The launcher is run long enough to hand over to the router activity, which is then
        // followed.
        Launcher launcher = startLauncher().get();
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        shadowOf(router).clickMenuItem(R.id.action_menu_slider);
        ListView routes = router.findViewById(R.id.LstRoutes);
        // A tap on a row of the side menu's list. Its position picks the route.
        routes.performItemClick(routes.getChildAt(position), position, routes.getItemIdAtPosition(position));
        runFor(1500);
        return router;
    }

    /** The quiz route's first choice: the online exams list. */
    private TeachMeLMSRouter openOnlineExams() {
        // Route 2 is the quiz route. Its first choice opens the list of online exams.
        TeachMeLMSRouter router = openRoute(2);
        pickItem(0);
        runFor(1000);
        assertTrue(router.getCurrentFragment() instanceof ExamsFragment);
        return router;
    }

    /** Taps the exam row and the action of its menu. */
    private static void examAction(TeachMeLMSRouter router, String title, int which) {
        // Rows come from a server request, so they are waited for.
        waitFor("the exams listed", () -> ((LinearLayout) router.findViewById(R.id.LinExamsHolder)).getChildCount() > 0);
        runFor(500);
        View row = router.findViewById(R.id.LinExamsHolder);
        // The first TxtExamTitle in the holder belongs to the only row, so its title is checked.
        assertEquals(title, text(row, R.id.TxtExamTitle));
        ((View) row.findViewById(R.id.TxtExamTitle).getParent()).performClick();
        pickItem(which);
    }

    /** The HTML the page dialog loaded, once its request came back. */
    private static String shownPage() {
        // The web view is added once the page's request returns, so the test waits for it.
        waitFor("the page", () -> ShadowDialog.getLatestDialog().findViewById(R.id.webviewer) != null);
        android.webkit.WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webviewer);
        // The loaded HTML is read from the shadow without rendering it.
        return shadowOf(page).getLastLoadData().data;
    }

    @Test
    public void onlineExamsAreListedWithTheirLinkRankingAndAnalysisAndDeleted() throws Exception {
        State.User owner = signIn("Sara", "09121112233");
        String code;
        synchronized (server.state) {
            // Sara's online exam, which Reza and Mina took on its web page.
            ExamState.Exam exam = server.state.exams.addExam(owner.code);
            // The exam gets a title and a question count only. Its questions aren't needed for
            // listing, ranking or analysis.
            exam.data.putAll(Json.obj("code", exam.code, "title", "Weekly quiz", "qcount", 4));
            code = exam.code;
            // Score rows are corrects, wrongs and points: the first taker 3/1/30, the second
            // 1/3/0.
            int[][] scores = {{3, 1, 30}, {1, 3, 0}};
            for (int i = 0; i < 2; i++) {
                ExamState.Result result = server.state.exams.addResult(code, server.state.addUser(null, i == 0 ? "Reza" : "Mina", "0912000000" + i).code);
                result.inprogress = false;
                // Question a is right for both takers. Question b is right for the first only, and
                // the second's answer to it is an empty object.
                result.values.putAll(Json.obj("corrects", scores[i][0], "wrongs", scores[i][1], "points", scores[i][2],
                        "answers", Json.obj("a", Json.obj("correct", true), "b", i == 0 ? Json.obj("correct", true) : Json.obj())));
            }
        }
        TeachMeLMSRouter router = openOnlineExams();

        // Menu action 1 copies the exam's web link to the clipboard.
        examAction(router, "Weekly quiz", 1);
        String link = BaseApplication.webBaseUrl + "/Lms/Exams/Take/eid:" + code;
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Action 0 opens a dialog whose neutral button shares the link through a chooser. The link
        // is the text of the wrapped intent.
        examAction(router, "Weekly quiz", 0);
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(link, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Action 2 shows the ranking. The higher score comes first and the first taker's 30 points
        // appear in a cell.
        examAction(router, "Weekly quiz", 2);
        String ranking = shownPage();
        assertTrue(ranking, ranking.indexOf("Reza") < ranking.indexOf("Mina") && ranking.contains("<td>30</td>"));
        ShadowDialog.getLatestDialog().dismiss();
        // Action 3 shows the analysis: 2 attempts, and question b answered twice with one right.
        examAction(router, "Weekly quiz", 3);
        String analysis = shownPage();
        assertTrue(analysis, analysis.contains("attempts: 2") && analysis.contains("<td>b</td><td>2</td><td>1</td>"));

        // Action 4 deletes the exam. Its results go with it and the list is reloaded empty.
        examAction(router, "Weekly quiz", 4);
        waitFor("the exam deleted", () -> server.state.exams.exams.isEmpty());
        waitFor("the list reloaded", () -> router.findViewById(R.id.TxtExamTitle) == null);
        assertTrue(server.state.exams.results.isEmpty());
    }

    /** From the router's menu the Settings screen, and there the settings row given. */
    private Settings openSettingsRow(int row) {
        // Route 10 opens the Settings activity. Its list holds one row per settings section.
        TeachMeLMSRouter router = openRoute(10);
        Settings settings = followStartedActivity(router, ixvoto.activities.Settings.class);
        ((LinearLayout) settings.findViewById(R.id.Lin_SettingsListHolder)).getChildAt(row).performClick();
        runFor(500);
        return settings;
    }

    @Test
    public void privacySettingsListTheAccountsSessionsAndCloseAnotherDevicesSession() throws Exception {
        State.User user = signIn("Sara", "09121112233");
        String laptop;
        synchronized (server.state) {
            // A second session for the same user, as if signed in elsewhere.
            laptop = server.state.login(user);
        }
        // Sara's laptop browser uses the account too.
        java.net.HttpURLConnection browser = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.port() + "/api_TeachMeBank_v0.8.php/user/session/list").openConnection();
        // The request presents that session's cookie and a desktop browser's user agent, so the
        // server records a second device.
        browser.setRequestProperty("Cookie", "Fallon_Ssid=" + laptop);
        browser.setRequestProperty("User-Agent", "Chrome/120.0 (Windows NT 10.0)");
        assertEquals(200, browser.getResponseCode());

        Settings settings = openSettingsRow(1);
        LinearLayout sessions = settings.findViewById(R.id.Lin_SessionsHolder);
        // Two sessions, this device's first, each shown as device type and address.
        waitFor("the sessions listed", () -> sessions.getChildCount() == 2);
        assertEquals("Dev:Android | 127.0.0.1", text(sessions.getChildAt(0), R.id.TxtSessionIntel));
        assertEquals("Dev:Windows | 127.0.0.1", text(sessions.getChildAt(1), R.id.TxtSessionIntel));
        // This device's own session cannot be closed from here.
        sessions.getChildAt(0).performClick();
        // Passes only when the negative button's text is empty, so the dialog for this device's
        // own session offers no way to close it.
        assertEquals(null, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText().length() > 0 ? "delete" : null);
        press(AlertDialog.BUTTON_POSITIVE);

        sessions.getChildAt(1).performClick();
        // Another device's session shows its operating system, and its negative button closes it.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Device-Os : Windows"));
        press(AlertDialog.BUTTON_NEGATIVE);
        // The server drops the session, and the reloaded list shows only this device.
        waitFor("the session closed", () -> !server.state.sessions.containsKey(laptop));
        waitFor("the list reloaded", () -> sessions.getChildCount() == 1 && sessions.getChildAt(0).findViewById(R.id.TxtSessionIntel) != null);
        assertEquals(1, server.state.sessions.size());
    }

    @Test
    public void dataSettingsShowEachFoldersSizeAndDeleteItsFiles() throws Exception {
        signInAndStart();
        // A 3000-byte file placed where the app keeps documents, to give that folder a known size.
        java.io.File pdf = new java.io.File(BaseApplication.fileStorage.documentPath("notes.pdf"));
        pdf.getParentFile().mkdirs();
        java.nio.file.Files.write(pdf.toPath(), new byte[3000]);

        Settings settings = openSettingsRow(2);
        LinearLayout folders = settings.findViewById(R.id.Lin_Folder_Volumes);
        // Row 3 is the documents folder. Each row ends with its size as FormatUtils formats it.
        String documents = text(folders.getChildAt(3), R.id.TxtListViewItem);
        assertTrue(documents, documents.endsWith(" " + FormatUtils.formatSize(3000)));
        // Row 0's folder holds nothing, so its size is formatted from 0.
        assertTrue(text(folders.getChildAt(0), R.id.TxtListViewItem).endsWith(" " + FormatUtils.formatSize(0)));

        folders.getChildAt(3).performClick();
        // Tapping a folder asks for confirmation, and its positive button deletes the folder's
        // files.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!pdf.exists());
        // The holder is looked up again, so the size is read from what is shown after the delete.
        LinearLayout shown = settings.findViewById(R.id.Lin_Folder_Volumes);
        assertTrue(text(shown.getChildAt(3), R.id.TxtListViewItem).endsWith(" " + FormatUtils.formatSize(0)));
    }

    @Test
    public void aboutScreensLogosCopyTheIdShowTheHandleAndOpenTheProfile() {
        signIn("Sara", "09121112233");
        // Route 9 is the about screen. The logo's tag, autofill hint and content description carry
        // the data its tap uses.
        TeachMeLMSRouter router = openRoute(9);
        View logo = router.findViewById(R.id.img_apgol_telegram_logo);
        logo.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The tap copies the tag to the clipboard, toasts the first autofill hint and opens the
        // content description as a link.
        assertEquals(logo.getTag(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(logo.getAutofillHints()[0], ShadowToast.getTextOfLatestToast());
        Intent profile = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals(logo.getContentDescription().toString(), profile.getDataString());
    }
}

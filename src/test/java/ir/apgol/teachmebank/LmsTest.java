/*
 * Robolectric tests that drive the LMS screens of the app against the in-process stub server. Each
 * test seeds `server.state` under its lock and then opens the launcher. It follows that activity
 * to `TeachMeLMSRouter` and lets the first sync run. From there it taps views found by their text
 * and checks static fields, preferences, started intents, dialogs and toasts. Seeding has to
 * happen before `openRouterAndSync`, because that sync is what brings the data in. Later server
 * changes reach the app only through a set's real-time pull, a purchase or an exam-creator
 * request.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.attach.MiniDatabase;
import app.core.BaseApplication;
import app.lms.views.ExamCreatorFragment;
import app.lms.views.LmsBaseFragment;
import app.lms.views.LmsRouterActivity;
import app.question.QuestionTakerFragment;
import app.question2.ExamTakerFragment;
import ixvoto.activities.PdfViewer;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import raldalia.activities.ExamTaker;
import raldalia.activities.LinkRouter;
import raldalia.activities.PdfCreator;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;

/** The LMS: the router's home lists the synced courses → a course's sets → a set's lessons (posts) with files. */
public class LmsTest extends AppTest {
    /**
     * Code of the course that `seed` adds with id "12"; sets, questions and the real-time pull
     * preference key are all built on it.
     */
    static final String COURSE = "real_course%12%teachmebank_course";

    /**
     * The fields cleared here are static, so they outlive one test in the same JVM; without this a
     * test could start in the lessons mode or with the question bank left by the previous one.
     */
    @Before
    public void homeScreen() {
        ExamCreatorFragment.questionBank = null;
        ExamCreatorFragment.examQuestions = null;
        // A fresh process starts at the course list.
        LmsBaseFragment.currentMode = 0;
        LmsBaseFragment.currentSetId = null;
        LmsRouterActivity.setCurrentCourse(null);
    }

    /** A math course (subject 1) with a set; subject 1's downloads are free (the shop's product). */
    private State.User seed(Object... courseFields) {
        // The signed-in user is returned so a test can change its gold on the server side.
        State.User user = signIn("Sara", "09121112233");
        // Server state is only changed while holding its monitor, as everywhere in these tests,
        // since the stub server answers the app from the same object.
        synchronized (server.state) {
            server.state.lms.addCourse("ریاضی", "12", "Algebra", courseFields);
            server.state.lms.addSet(COURSE, "set1", "Season 1");
            // A price of "0" on this product makes subject 1's attachments free to download; the
            // purchase test overrides it with 5000.
            server.state.shop.putItem(Json.obj("code", "tmb_g1_download_words", "discussion", "tmb", "category", "products", "price", "0"));
        }
        return user;
    }

    /** From the launcher to the LMS router, with the first sync applied. */
    static TeachMeLMSRouter openRouterAndSync(AppTest test) {
        // Shared with other test classes, so it takes the test instance rather than using `this`.
        Launcher launcher = test.startLauncher().get();
        runFor(5000);
        TeachMeLMSRouter router = test.followStartedActivity(launcher, TeachMeLMSRouter.class);
        // The connectivity broadcast gets the sync service started, and `runStartedService` then
        // runs it by hand.
        test.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        test.runStartedService(SyncService.class);
        // The preference defaults to 1 here, so a value above 1 means a sync reply has been
        // stored.
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);
        // Waiting for the course title makes sure the list was rebuilt from the synced data, not
        // just that the reply arrived.
        waitFor("the course list", () -> MessengerTest.findText(router.getWindow().getDecorView(), "Algebra") != null);
        runFor(2000);
        return router;
    }

    /**
     * Finds the view showing `text` and climbs `depth` parents before clicking. With 0 a button is
     * clicked itself, with 1 a course row and with 2 a set or file row, whose title sits two
     * levels down.
     */
    private static void tap(TeachMeLMSRouter router, String text, int depth) {
        View view = MessengerTest.findText(router.getWindow().getDecorView(), text);
        // Fails with the missing text in the message instead of a NullPointerException on the
        // climb.
        assertNotNull("shown: " + text, view);
        for (int i = 0; i < depth; i++) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }

    @Test
    public void aSyncedCourseOpensToItsSetsAndLessonsWhoseAttachmentDownloadsAndOpens() throws Exception {
        seed();
        // A few bytes starting with the PDF header are enough, because only the download and the
        // viewer intent are checked.
        byte[] pdf = "%PDF-1.4 lesson notes".getBytes();
        synchronized (server.state) {
            server.state.lms.addLesson("set1", "les1", "Read the notes", "title", "Lesson one",
                    "link", Json.write(Json.obj("https://example.org/algebra", "Algebra site",
                            "fallon://activities?activity=PdfCreator", "Lesson as PDF")));
            server.state.lms.attach("les1", "notes.pdf", "application/pdf", pdf);
            // Without this module setting the post's links are not shown, and the link taps below
            // would find nothing.
            server.state.putModuleSetting("tmb_android_show_links", "1");
        }
        TeachMeLMSRouter router = openRouterAndSync(this);
        // The first run of the router gives the starting access points and fuel.
        assertEquals(10f, MiniDatabase.getCounter(), 0f);
        assertEquals(34, BaseApplication.prefs.getInt("actions_fuel_left", 0));

        tap(router, "Algebra", 1);
        assertEquals("Algebra", ((TextView) router.findViewById(R.id.TxtCollectionName)).getText().toString());
        tap(router, "Season 1", 2);
        // Mode 2 is the lessons of a set; 1 is a course's sets and 0 the course list, as the back
        // steps below show.
        assertEquals(2, LmsBaseFragment.currentMode);
        assertNotNull(MessengerTest.findText(router.getWindow().getDecorView(), "Read the notes"));

        // The file row: the first tap downloads the attachment, the next opens it.
        tap(router, "notes.pdf", 2);
        // The path the file storage gives for this name and MIME type is where the downloaded
        // attachment lands.
        File local = new File(BaseApplication.fileStorage.resolveFilePath("notes.pdf", "application/pdf"));
        // Comparing lengths as well as existence keeps the test from reading a file that is still
        // being written.
        waitFor("the download", () -> local.isFile() && local.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
        runFor(500);
        tap(router, "notes.pdf", 2);
        // The second tap on the same row opens the stored file, handing its absolute path to
        // `PdfViewer` in the "pdf" extra.
        Intent viewer = shadowOf(router).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(local.getAbsolutePath(), viewer.getStringExtra("pdf"));

        // The post's link (shown by the module's setting) opens in the browser.
        tap(router, "Algebra site", 1);
        // An http(s) link is handed off as a plain ACTION_VIEW intent with the URL as data.
        Intent link = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/algebra", link.getDataString());
        // Its fallon: link is a button that opens the lesson in the PDF maker through the link router.
        tap(router, "Lesson as PDF", 0);
        // The fallon: link goes through `LinkRouter`, which starts `PdfCreator` with the post's
        // text as its identifier.
        LinkRouter linkRouter = followStartedActivity(router, LinkRouter.class);
        Intent maker = shadowOf(linkRouter).getNextStartedActivity();
        assertEquals(PdfCreator.class.getName(), maker.getComponent().getClassName());
        assertEquals("Read the notes", maker.getStringExtra("pdf_creator_html_identifier"));

        // Back steps up: lessons → sets → courses.
        router.onBackPressed();
        assertEquals(1, LmsBaseFragment.currentMode);
        router.onBackPressed();
        assertEquals(0, LmsBaseFragment.currentMode);
    }

    @Test
    public void openingASetOfARealTimeCoursePullsItsNewLessonsFromTheServer() {
        // The course flag `real_time_sync_view` is what makes opening one of its sets ask the
        // server for new lessons.
        seed("real_time_sync_view", true);
        synchronized (server.state) {
            server.state.lms.addLesson("set1", "les1", "Lesson one text");
        }
        TeachMeLMSRouter router = openRouterAndSync(this);
        synchronized (server.state) {
            // Published after the app's sync: only the set's real-time pull brings it.
            server.state.lms.addLesson("set1", "les2", "Live lesson text");
        }
        tap(router, "Algebra", 1);
        tap(router, "Season 1", 2);
        waitFor("the pulled lesson", () -> MessengerTest.findText(router.getWindow().getDecorView(), "Live lesson text") != null);
        assertNotNull(MessengerTest.findText(router.getWindow().getDecorView(), "Lesson one text"));
        // The pull records a timestamp under the key course code + "_set1_PULL", so a value above
        // zero shows the pull ran.
        assertTrue(BaseApplication.prefs.getLong(COURSE + "_set1_PULL", 0) > 0);
    }

    @Test
    public void aLockedSetIsBoughtWithTheUsersGoldThroughThePurchaseDialog() {
        // `sets_purchable` makes priced sets show locked until bought.
        State.User user = seed("sets_purchable", true);
        synchronized (server.state) {
            // Subject 1's downloads cost money now, and the set has a price.
            server.state.shop.putItem(Json.obj("code", "tmb_g1_download_words", "discussion", "tmb", "category", "products", "price", "5000"));
            server.state.lms.addSet(COURSE, "set1", "Season 1", "price", "300");
            server.state.lms.addLesson("set1", "les1", "Bought lesson");
            // 500 gold against a price of 300 leaves 200, which the check after the purchase
            // expects.
            user.gold = 500;
            server.state.touch(user);
        }
        TeachMeLMSRouter router = openRouterAndSync(this);
        tap(router, "Algebra", 1);
        // The lock icon lives in the set's row, two parents above its title text.
        View lock = ((View) MessengerTest.findText(router.getWindow().getDecorView(), "Season 1").getParent().getParent()).findViewById(R.id.ImgLmsItemLock);
        assertEquals(View.VISIBLE, lock.getVisibility());

        tap(router, "Season 1", 2);
        // Tapping a locked set opens the purchase dialog instead of the lessons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.BtnRequestLoginToken).performClick();
        // The purchase is done once the synced LMS store holds the set's code.
        waitFor("the purchase synced", () -> BaseApplication.lmsStore.state.has("set1"));
        synchronized (server.state) {
            assertEquals(200, user.gold);
        }
        // A bought set is editable by the user, which is what removes its lock.
        assertTrue(BaseApplication.lmsStore.canEdit(BaseApplication.lmsStore.findItemByCode("set1")));

        // The bought set has no lock any more and opens to its lessons.
        runFor(1000);
        // Going back and reopening the course rebuilds the set rows from the updated store.
        router.onBackPressed();
        tap(router, "Algebra", 1);
        lock = ((View) MessengerTest.findText(router.getWindow().getDecorView(), "Season 1").getParent().getParent()).findViewById(R.id.ImgLmsItemLock);
        assertEquals(View.GONE, lock.getVisibility());
        tap(router, "Season 1", 2);
        assertEquals(2, LmsBaseFragment.currentMode);
        assertNotNull(MessengerTest.findText(router.getWindow().getDecorView(), "Bought lesson"));
    }

    @Test
    public void anExamLessonDownloadsItsExamIntoTheExamTakerAndAQuestionLessonOpensItsQuestion() {
        seed();
        synchronized (server.state) {
            server.state.lms.addLesson("set1", "exam1", "Answer all", "title", "Quiz one", "ptype_exam", "t");
            server.state.lms.attach("exam1", "exam1.fallon_eqc", "fallon_eqc", ExamsTest.EXAM_FILE.getBytes());
            // The question has a two-second timer, which the wait after leaving it outlasts.
            server.state.lms.addLesson("set1", "q1", "Is the sky blue?", "ptype_question", "t", "Type", "Correct-Wrong", "timer", 2);
        }
        TeachMeLMSRouter router = openRouterAndSync(this);
        tap(router, "Algebra", 1);
        tap(router, "Season 1", 2);

        tap(router, router.getString(R.string.messenger_answer_question), 0);
        // The question opens inside a component viewer, whose preview fragment is the question
        // taker.
        QuestionTakerFragment question = (QuestionTakerFragment) ((app.core.ComponentViewer) router.getCurrentFragment()).getPreviewFragment();
        assertEquals("q1", QuestionTakerFragment.questionId);
        // The timed question is taken, then left before its two seconds are up.
        waitFor("the take button", () -> question.takeQuestionButton.getVisibility() == View.VISIBLE);
        question.takeQuestionButton.performClick();
        router.onBackPressed();
        // Four seconds is past the two-second timer, so an answer sent on time-out would show up
        // on the server.
        runFor(4000);
        synchronized (server.state) {
            assertTrue("no answer is sent for a question that was left", server.state.exams.answers.isEmpty());
        }

        // The exam's file: the first tap downloads it, the next opens it in the exam taker.
        tap(router, "Exam File", 2);
        File local = new File(BaseApplication.fileStorage.resolveFilePath("exam1.fallon_eqc", "fallon_eqc"));
        waitFor("the download", () -> local.isFile() && local.length() == ExamsTest.EXAM_FILE.length());
        runFor(500);
        tap(router, "Exam File", 2);
        ExamTaker taker = followStartedActivity(router, ExamTaker.class);
        assertEquals("Quiz one", ((TextView) taker.findViewById(R.id.IncExamSetupViewer).findViewById(R.id.TxtExamTitle)).getText().toString());
        // The exam file shared with ExamsTest holds six questions, all loaded into the taker's
        // static array.
        assertEquals(6, ExamTakerFragment.questions.length);
    }

    /** Router menu "exam creator" → the course → "create exam" for all its sets → the exam creator's first screen. */
    private TeachMeLMSRouter openExamCreator() {
        TeachMeLMSRouter router = openRouterAndSync(this);
        ListView routes = router.findViewById(R.id.LstRoutes);
        // The sliding menu is opened before its list item is clicked, as a user would do.
        router.slidingMenu.toggle();
        // Item 2 of the route list is the exam creator, and item 1 of the dialog that follows
        // picks the mode used here.
        routes.performItemClick(routes.getChildAt(2), 2, routes.getItemIdAtPosition(2));
        runFor(500);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        runFor(1500);
        tap(router, "Algebra", 1);
        tap(router, router.getString(R.string.str_create_exam_and_quizes), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runFor(1000);
        return router;
    }

    private void seedQuestions() {
        seed();
        synchronized (server.state) {
            // set1 gets one Correct-Wrong and two Filling questions; q9 sits in set9, which is not
            // a set of the seeded course.
            server.state.lms.addQuestion("set1", "q1", "Correct-Wrong", "Two plus two is four");
            server.state.lms.addQuestion("set1", "q2", "Filling", "Seven minus ___ is five");
            server.state.lms.addQuestion("set1", "q3", "Filling", "Three plus ___ is ten");
            server.state.lms.addQuestion("set9", "q9", "Filling", "A question of another course");
        }
    }

    @Test
    public void theExamCreatorBuildsAnExamFromQuestionsPickedFromTheCoursesBanks() {
        seedQuestions();
        TeachMeLMSRouter router = openExamCreator();
        tap(router, router.getString(R.string.str_i_select_questions), 0);
        tap(router, router.getString(R.string.str_all), 0);
        tap(router, router.getString(R.string.str_next), 0);
        // The course's banks come from the server: its three questions, not the other course's.
        waitFor("the questions", () -> ((ViewGroup) router.findViewById(R.id.LinItemsHolder)).getChildCount() == 3);
        assertNull(MessengerTest.findText(router.getWindow().getDecorView(), "4. A question of another course"));
        // Rows are checkboxes in bank order, so index 1 is the second question.
        CheckBox second = (CheckBox) ((ViewGroup) router.findViewById(R.id.LinItemsHolder)).getChildAt(1);
        second.setChecked(true);
        router.findViewById(R.id.BtnListAction).performClick();
        runFor(600);

        assertEquals(1, ExamCreatorFragment.examQuestions.length());
        // The question picked is the one whose text the checked row shows.
        assertTrue(second.getText().toString().contains(ExamCreatorFragment.examQuestions.optJSONObject(
                ExamCreatorFragment.examQuestions.keys().next()).optString("text")));
        assertNotNull(MessengerTest.findText(router.getWindow().getDecorView(), router.getString(R.string.str_download_pdf_file)));
        assertNotNull(MessengerTest.findText(router.getWindow().getDecorView(), router.getString(R.string.str_online_quiz)));
    }

    @Test
    public void aRandomDrawTakesTheAskedCountOfATypeAndSaysWhenTheBanksRunDry() {
        seedQuestions();
        TeachMeLMSRouter router = openExamCreator();
        tap(router, router.getString(R.string.str_you_random_selection), 0);
        View filling = router.findViewById(R.id.Fallon_Layout_Linear).findViewWithTag("Filling");
        // Two Filling and one Correct-Wrong add up to the three rows the draw waits for.
        filling.findViewById(R.id.ImgNumberAdd).performClick();
        filling.findViewById(R.id.ImgNumberAdd).performClick();
        router.findViewById(R.id.Fallon_Layout_Linear).findViewWithTag("Correct-Wrong").findViewById(R.id.ImgNumberAdd).performClick();
        tap(router, router.getString(R.string.str_next), 0);
        waitFor("the draw", () -> ((ViewGroup) router.findViewById(R.id.LinItemsHolder)).getChildCount() == 3);

        router.findViewById(R.id.BtnListAction).performClick();
        runFor(600);
        assertEquals(3, ExamCreatorFragment.examQuestions.length());

        // Start over: the count that the question limits check is two fewer than the rows drawn, so
        // a draw of two makes no exam.
        startOverWithRandomDraw(router);
        View picker = router.findViewById(R.id.Fallon_Layout_Linear).findViewWithTag("Filling");
        // The picker keeps the earlier counts, so one subtraction leaves one Filling and one
        // Correct-Wrong, two rows.
        picker.findViewById(R.id.ImgNumberSubtract).performClick();
        tap(router, router.getString(R.string.str_next), 0);
        waitFor("the new draw", () -> ((ViewGroup) router.findViewById(R.id.LinItemsHolder)).getChildCount() == 2);
        router.findViewById(R.id.BtnListAction).performClick();
        runFor(600);
        assertEquals(router.getString(R.string.str_no_questions_selected), ShadowToast.getTextOfLatestToast());

        // The banks have no more questions: drawn again, the server says so and the draw is over.
        synchronized (server.state) {
            // With every bank empty, the server has nothing left to return for a fresh draw.
            server.state.lms.questions.clear();
        }
        Button again = router.findViewById(R.id.BtnListAction2);
        again.performClick();
        // The draw-again button turns itself off once the server refuses, and the create button
        // goes off with it.
        waitFor("the refusal", () -> !again.isEnabled());
        assertEquals(router.getString(R.string.str_no_question), again.getText().toString());
        assertFalse(router.findViewById(R.id.BtnListAction).isEnabled());
    }

    /**
     * Back from the drawn list asks for confirmation; its positive button leaves to the mode
     * choice, where random selection is picked again.
     */
    private static void startOverWithRandomDraw(TeachMeLMSRouter router) {
        router.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(200);
        tap(router, router.getString(R.string.str_you_random_selection), 0);
    }
}

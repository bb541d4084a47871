/*
 * Tests that go past the router into two tools. The first is the exam-creator flow, which ends
 * either in an online exam published to the stub server or in a paper export. The second is the
 * SIDA points pusher, whose web view is driven by the test answering each script the activity
 * evaluates. openExamWithAllQuestions seeds a course with one set of five questions and walks the
 * menus to the export step, where both exam tests start. text and tapText find controls by their
 * shown text instead of by id. The router, sync and route helpers and the reset of statics come
 * from ModulesTest.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.lms.views.ExamCreatorFragment;
import solravia.TeachMeLMSRouter;
import solravia.TeachMeSarbargSazActivity;
import stubserver.ExamState;
import stubserver.Json;
import telvorix.activities.ActivityOnlineExamCreator;
import telvorix.activities.ActivitySidaPointsPusher;

/** The module's tools: the online exam creator and the SIDA points pusher. */
public class ModulesToolsTest extends AppTest {

    @Before
    @After
    public void freshScreens() {
        // The same static screen state as in the module tests is cleared before and after each
        // test.
        ModulesTest.resetModuleStatics();
    }

    /** The shown text view with this text under root, or null. */
    static TextView text(View root, String text) {
        // A match has to be a shown TextView whose whole text equals the string, so hidden views
        // and partial matches are skipped; buttons and checkboxes count because they are
        // TextViews.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The search is depth-first with children in order, so when two views have the same text
        // the earlier one in the tree is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A leaf that is not a match, and a group with no matching descendant, both give null.
        return null;
    }

    static void tapText(TeachMeLMSRouter router, int textRes) {
        // Only the router's own window is searched, so text inside a dialog's window is never
        // found here.
        TextView view = text(router.getWindow().getDecorView(), router.getString(textRes));
        // The looked-up string serves as the failure message, so a missing control is reported by
        // its text.
        assertNotNull(router.getString(textRes), view);
        view.performClick();
        // 500 ms lets the click's posted work run.
        runFor(500);
    }

    /**
     * A writing course whose set holds four fill-in questions and a long-answer one; menu "quiz
     * creator" → the course → "create exam" from all its sets → every question picked: the
     * creator's export step.
     */
    TeachMeLMSRouter openExamWithAllQuestions() {
        signIn("Sara", "09121112233");
        synchronized (server.state) {
            // The tile and set use the codes defined in ModulesPostTest, so the created exam's
            // course can be compared with COURSE.
            server.state.lms.addCourse("نگارش", ModulesPostTest.TILE, "Writing 1");
            server.state.lms.addSet(ModulesPostTest.COURSE, "s70", "Season 1");
            // q1 to q4 are fill-in questions and q5 is a long-answer one; the online exam later
            // keeps only the four.
            for (int i = 1; i <= 4; i++) {
                server.state.lms.addQuestion("s70", "q" + i, "Filling", "Word number ___ " + i);
            }
            server.state.lms.addQuestion("s70", "q5", "Long-Answer", "Write about your school");
            server.state.shop.putItem(Json.obj("code", "tmb_g7_download_words", "discussion", "tmb_packages",
                    "category", "tmb_packages", "title", "Writing", "price", "0"));
        }
        TeachMeLMSRouter router = ModulesTest.openRouter(this);
        ModulesTest.sync(this);
        // Route 2 followed by chooser item 1 opens the quiz creator, whose course tile is found by
        // its tag under Frm_LmsViewer.
        ModulesTest.tapRoute(router, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        runFor(1500);
        router.findViewById(R.id.Frm_LmsViewer).findViewWithTag(ModulesPostTest.TILE).performClick();
        runFor(1000);
        tapText(router, R.string.str_create_exam_and_quizes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runFor(1000);
        tapText(router, R.string.str_i_select_questions);
        tapText(router, R.string.str_all);
        tapText(router, R.string.str_next);
        ViewGroup items = router.findViewById(R.id.LinItemsHolder);
        // The question rows load asynchronously; waiting for exactly five, one per seeded
        // question, keeps a partial list from being checked.
        waitFor("the questions", () -> items.getChildCount() == 5);
        // Every row is a CheckBox, and checking all five picks every question.
        for (int i = 0; i < 5; i++) {
            ((CheckBox) items.getChildAt(i)).setChecked(true);
        }
        // BtnListAction moves on to the export choices, which the two exam tests then tap.
        router.findViewById(R.id.BtnListAction).performClick();
        runFor(600);
        return router;
    }

    @Test
    public void theQuizCreatorPublishesAnOnlineExamWithoutItsLongAnswerQuestions() {
        TeachMeLMSRouter router = openExamWithAllQuestions();
        tapText(router, R.string.str_online_quiz);

        ActivityOnlineExamCreator creator = followStartedActivity(router, ActivityOnlineExamCreator.class);
        runFor(600);
        // The creator opens with a notice that long-answer questions are not allowed; after it,
        // the count tag is 4, the five picked minus q5.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(creator.getString(R.string.str_long_answer_question_not_allowrd), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("4", creator.questionCountInput.getTag());

        // The first create, with "Quiz" as title and no minutes, gets the title-required toast;
        // the second sets a longer title and 15 minutes.
        creator.titleInput.setText("Quiz");
        creator.createButton.performClick();
        runFor(100);
        assertEquals(creator.getString(R.string.str_exam_title_required), ShadowToast.getTextOfLatestToast());
        creator.titleInput.setText("Weekly quiz");
        creator.minutesInput.setText("15");
        creator.createButton.performClick();
        // The exam reaches the server asynchronously, so the test polls the server's exams under
        // its lock.
        waitFor("the exam on the server", () -> {
            synchronized (server.state) {
                return !server.state.exams.exams.isEmpty();
            }
        });
        runFor(500);

        // Only one exam was created, so the first value in the map is that exam.
        ExamState.Exam exam = server.state.exams.exams.values().iterator().next();
        assertEquals("Weekly quiz", exam.data.get("title"));
        // The 15 typed as minutes is stored under "timer" as the long 15L.
        assertEquals(15L, exam.data.get("timer"));
        assertEquals(ModulesPostTest.COURSE, exam.data.get("course"));
        assertEquals(4, exam.questions.size());
        // The share link is webBaseUrl, then /Lms/Exams/Take/eid: and the server's exam code, and
        // the created dialog's message ends with it.
        String link = BaseApplication.webBaseUrl + "/Lms/Exams/Take/eid:" + exam.code;
        AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(created).getMessage().toString().endsWith(link));
        // The positive button copies the title, a blank line and the link to the clipboard, then
        // finishes the creator.
        created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Weekly quiz\n\n" + link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(creator.isFinishing());
    }

    @Test
    public void aPaperExportFirstGetsItsHeaderFromTheSarbargBuilder() {
        TeachMeLMSRouter router = openExamWithAllQuestions();
        // With no header yet, the PDF export starts the header builder instead of exporting.
        tapText(router, R.string.str_download_pdf_file);
        TeachMeSarbargSazActivity builder = followStartedActivity(router, TeachMeSarbargSazActivity.class);

        // The second simple header: grade, school and the page title.
        ArrayList<View> headers = new ArrayList<>();
        // Header choices are found by content description; s2 is the second simple header.
        builder.getWindow().getDecorView().findViewsWithText(headers, "s2", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        headers.get(0).performClick();
        ViewGroup form = builder.findViewById(R.id.LinFillRequirements);
        ((EditText) form.findViewWithTag("School")).setText("Azadi school");
        ((EditText) form.findViewWithTag("Page Title")).setText("Spelling test");
        // Finish is found by its text inside the form; it closes the builder and leaves the header
        // HTML in ExamCreatorFragment's static titleHtml.
        text(form, builder.getString(R.string.str_finish)).performClick();
        assertTrue(builder.isFinishing());
        assertTrue(ExamCreatorFragment.titleHtml.contains("Azadi school"));
        assertTrue(ExamCreatorFragment.titleHtml.contains("Spelling test"));

        // With its header the export goes on to the file name.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Now that a header exists, the second export starts no activity and shows a new dialog,
        // for the file name, instead.
        tapText(router, R.string.str_download_pdf_file);
        assertNull(shadowOf(router).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    /** The points pusher drives the SIDA site in its web view; here the test plays the page's part. */
    @Test
    public void theSidaPusherFillsTheScoreGridRowByRowWithTheBooksGradeCodes() {
        signIn("Sara", "09121112233");
        TeachMeLMSRouter router = ModulesTest.openRouter(this);
        ModulesTest.tapRoute(router, 3);
        ActivitySidaPointsPusher pusher = followStartedActivity(router, ActivitySidaPointsPusher.class);
        WebView web = pusher.findViewById(R.id.WebViewBrowser);
        View buttons = pusher.findViewById(R.id.LinPusherHolder);
        runFor(400);
        // The pusher first loads the login page, and its buttons stay GONE until a page finishes
        // loading.
        assertEquals(LOGIN, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, buttons.getVisibility());
        pageFinished(web, LOGIN);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        // Away from the score page the button only goes there.
        pusher.pushButton.performClick();
        assertEquals(SCORES, shadowOf(web).getLastLoadedUrl());
        pageFinished(web, SCORES);
        // On the score page a push evaluates a script and page() answers it; an empty lesson item
        // gives the select-a-lesson toast.
        pusher.pushButton.performClick();
        page(web, "{\"item\":\"\",\"shift\":\"\"}");
        assertEquals(pusher.getString(R.string.str_please_select_a_lesson), ShadowToast.getTextOfLatestToast());

        pusher.pushButton.performClick();
        page(web, "{\"item\":\"ریاضی ششم\",\"shift\":\"صبح\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);   // grade 6
        runFor(500);                                                        // the book: math, from the lesson's name
        page(web, "\"Ali Rezaei\"");                                      // the first row's student
        AlertDialog points = ShadowAlertDialog.getLatestAlertDialog();
        // The points dialog's title joins the row's student and the book with a hyphen.
        assertEquals("Ali Rezaei-ریاضی", shadowOf(points).getTitle().toString());
        shadowOf(points).clickOnItem(0);                                    // very good: filled, on to row 2
        // After a choice, the next script targets row 2 by nth-child, so the grid is filled one
        // row at a time.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("nth-child( 2 )"));
        page(web, "null");                                                  // no more rows
        assertEquals(pusher.getString(R.string.str_finish), ShadowToast.getTextOfLatestToast());
        // A null row ends the run with the finish toast and puts rowIndex back to 0.
        assertEquals(0, pusher.rowIndex);

        // "All": one level for every row, with the book's code for it in grade 6 (json/pp.json).
        pusher.pushAllButton.performClick();
        page(web, "{\"item\":\"ریاضی ششم\",\"shift\":\"صبح\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        runFor(500);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The fill script has to carry both the level value and the book's code; the script itself
        // is the failure message.
        String fill = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(fill, fill.contains("value='1'") && fill.contains("value='6011'"));
    }

    /**
     * The login and score-page addresses, compared with the web view's last loaded URL.
     */
    static final String LOGIN = "https://sida.medu.ir/#/login";
    static final String SCORES = "https://sida.medu.ir/#/scoreClassTosifiForTeacher/";

    static void pageFinished(WebView web, String url) {
        // The web view client's onPageFinished is called directly, as a finished load would call
        // it, and then 100 ms lets the activity handle it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        runFor(100);
    }

    /** The page answers the script the app ran last. */
    static void page(WebView web, String result) {
        // The result goes to the callback of the last evaluateJavascript call as JSON text, such
        // as an object, a quoted string or null; 500 ms lets the activity act on it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(result);
        runFor(500);
    }
}

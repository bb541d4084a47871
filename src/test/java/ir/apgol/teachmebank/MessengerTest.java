/*
 * Drives the messenger end to end under Robolectric against the in-process stub server, whose
 * shared state the tests seed and inspect while holding its lock. Each test seeds users and chats
 * with seed(), reaches the messenger through openMessenger() (launcher, LMS router, first sync,
 * router menu) and then acts through views, popup menus and dialogs. After each action it waits
 * until either the server state or the visible view tree changes. The helpers row(), message(),
 * send() and findText() locate list rows, server messages and visible text. closeChats runs before
 * every test to clear the messenger's static chat state.
 */
package ir.apgol.teachmebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.core.BaseApplication;
import app.messenger.BaseMessengerActivity;
import app.messenger.PrivatePost;
import app.question2.ExamTakerFragment;
import lorretra.activities.Launcher;
import raldalia.SyncService;
import raldalia.activities.Contacts;
import raldalia.activities.ExamTaker;
import solravia.TeachMeLMSRouter;
import stubserver.Json;
import stubserver.State;
import telvorix.routers.TelvoRixRouterMessenger;

/** The messenger: router menu → chat list → discussion → send, seen, edit, reply, chat menu. */
public class MessengerTest extends AppTest {

    /**
     * The two fields are static, so they outlive a test in the same JVM; without this reset a chat
     * id or receiver set by one test would still be set when the next one starts.
     */
    @org.junit.Before
    public void closeChats() {
        // A fresh process: no chat open, no sync receiver registered.
        BaseMessengerActivity.currentChatId = null;
        BaseMessengerActivity.syncReceiver2 = null;
    }

    /**
     * Filled by seed(); the tests use the users' code fields to address discussions and to check
     * writers, members and reactions on the server.
     */
    private State.User me;
    private State.User ali;

    /** Sara signed in; Ali wrote to her; both are in Ali's channel "news". */
    private void seed() {
        // Signing in comes first so that the signed-in user's code exists before the chats and
        // posts below refer to it.
        me = signIn("Sara", "09121112233");
        // The stub server's state is also read while the app's requests are answered, so every
        // write here and every read in the helpers holds its lock.
        synchronized (server.state) {
            ali = server.state.addUser(null, "Ali", "09120000002");
            // A private post: the discussion argument is the recipient's user code, which the
            // first test confirms when it checks that Sara's reply is stored with Ali's code as
            // its discussion.
            server.state.chat.post(ali.code, me.code, "Hello Sara");
            // The chat's code "news" addresses it on the server (posts, membership), while the
            // list row is found by its title "School news".
            server.state.chat.addChat("Channels", "news", "School news", ali.code, me.code);
            server.state.chat.post(ali.code, "news", "Exams next week");
        }
    }

    /** From the launcher: the LMS router, the first sync, then the router menu's "Messenger". */
    private TelvoRixRouterMessenger openMessenger() {
        Launcher launcher = startLauncher().get();
        // Advances the simulated clock so the launcher reaches the point where it starts the
        // router, which followStartedActivity then builds.
        runFor(5000);
        TeachMeLMSRouter router = followStartedActivity(launcher, TeachMeLMSRouter.class);
        // The connectivity broadcast makes the app start its sync service, which runStartedService
        // then actually runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        runStartedService(SyncService.class);
        // The default of 1 keeps this condition false until the sync reply stores a real
        // last_update value.
        waitFor("the sync reply", () -> BaseApplication.prefs.getLong("last_update", 1) > 1);
        runFor(1000);
        ListView routes = router.findViewById(R.id.LstRoutes);
        // Position 4 of the router menu is the Messenger entry; the click only records an intent,
        // which is checked and then built by hand.
        router.slidingMenu.toggle();
        routes.performItemClick(routes.getChildAt(4), 4, routes.getItemIdAtPosition(4));
        runFor(1000);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(TelvoRixRouterMessenger.class.getName(), next.getComponent().getClassName());
        // Kept in a field so a test can drive the messenger's lifecycle later, as the contacts
        // test does with pause() and resume().
        messengerController = Robolectric.buildActivity(TelvoRixRouterMessenger.class, next).setup();
        runFor(2000);
        return messengerController.get();
    }

    private ActivityController<TelvoRixRouterMessenger> messengerController;

    /**
     * Finds the visible title text and returns its grandparent, the row that takes the clicks and
     * long presses; a missing row fails the test here instead of returning null.
     */
    private static View row(TelvoRixRouterMessenger messenger, String title) {
        TextView text = findText(messenger.getWindow().getDecorView(), title);
        assertNotNull("a row " + title, text);
        return (View) text.getParent().getParent();
    }

    /** The server's message with this text. */
    private Map<String, Object> message(String text) {
        synchronized (server.state) {
            for (Map<String, Object> message : server.state.chat.messages.values()) {
                if (text.equals(message.get("text"))) return message;
            }
            return null;
        }
    }

    /**
     * Only types and taps; it never waits, so every caller waits for the server or the view
     * itself.
     */
    private static void send(TelvoRixRouterMessenger messenger, String text) {
        ((EditText) messenger.findViewById(R.id.EtxtMessengerMessage)).setText(text);
        messenger.findViewById(R.id.ImgBtnMessengerSend).performClick();
    }

    @Test
    public void chatListOpensADiscussionWhereTheIncomingMessageIsSeenAndANewOneIsSent() {
        // Seeds a private message and a channel post, then checks the chat list, reading the
        // message, sending, and a later incoming message.
        seed();
        TelvoRixRouterMessenger messenger = openMessenger();
        assertNotNull(row(messenger, "School news"));
        assertNotNull(findText(messenger.getWindow().getDecorView(), "Exams next week"));

        row(messenger, "Ali").performClick();
        runFor(500);
        assertNotNull(findText(messenger.getWindow().getDecorView(), "Hello Sara"));
        // The map is the server's live record, so the app's later seen update shows up in this
        // same object while it is polled under the lock.
        Map<String, Object> hello = message("Hello Sara");
        waitFor("Ali's message marked seen", () -> {
            synchronized (server.state) {
                return hello.get("seen") != null;
            }
        });

        send(messenger, "Hi Ali");
        // Sending is asynchronous; the message only exists on the server after the app's request
        // is answered.
        waitFor("the message on the server", () -> message("Hi Ali") != null);
        Map<String, Object> sent = message("Hi Ali");
        assertEquals(me.code, sent.get("writer"));
        assertEquals(ali.code, sent.get("discussion"));
        // The pending bubble takes the server's code and shows the sent mark.
        waitFor("the bubble confirmed", () -> messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(sent.get("code")) != null);
        // The bubble's tag is the server's message code, so finding it by that code proves the
        // pending bubble was matched to the stored message.
        PrivatePost bubble = messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(sent.get("code"));
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.PostStatView_Sent).getVisibility());

        // Ali answers; the next sync brings it into the open discussion.
        synchronized (server.state) {
            server.state.chat.post(ali.code, me.code, "See you at school");
        }
        // Advancing by one sync interval lets the periodic sync fetch Ali's new post into the open
        // discussion.
        runFor(BaseApplication.syncIntervalMs);
        waitFor("the answer shown", () -> findText(messenger.getWindow().getDecorView(), "See you at school") != null);
    }

    @Test
    public void ownMessageIsEditedFromItsMenuAndAnotherIsRepliedToAndLiked() {
        seed();
        synchronized (server.state) {
            // Sara's own message, with a typo, so that an edit can be checked against the server.
            server.state.chat.post(me.code, ali.code, "Helo Ali");
        }
        TelvoRixRouterMessenger messenger = openMessenger();
        row(messenger, "Ali").performClick();
        runFor(500);

        // Edit: the text's menu (long press) → edit puts the text in the bar; sending saves it.
        findText(messenger.getWindow().getDecorView(), "Helo Ali").performLongClick();
        // The long press built the popup, and the latest one is that menu; its listener is called
        // directly instead of clicking a menu row.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_action_edit));
        runFor(100);
        EditText bar = messenger.findViewById(R.id.EtxtMessengerMessage);
        assertEquals("Helo Ali", bar.getText().toString());
        send(messenger, "Hello Ali");
        waitFor("the edit on the server", () -> message("Hello Ali") != null);
        waitFor("the edit shown", () -> findText(messenger.getWindow().getDecorView(), "Hello Ali") != null);
        // The edit changes the existing message rather than posting a new one, so the misspelt
        // text is gone from the server.
        assertNull(message("Helo Ali"));
        assertNotNull(message("Hello Ali"));

        // Reply: a tap on the reply arrow of Ali's message, then the reply names it.
        PrivatePost alis = messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(message("Hello Sara").get("code"));
        alis.findViewById(R.id.PostActionView_ReplayRight).performClick();
        // The wait lets the single tap on the arrow count as a reply, rather than as the first
        // half of the double tap used below for a like.
        runFor(600);
        send(messenger, "Hello again");
        waitFor("the reply on the server", () -> message("Hello again") != null);
        // The reply stores the replied message's code in its replay field.
        assertEquals(message("Hello Sara").get("code"), message("Hello again").get("replay"));
        waitFor("the reply confirmed", () -> messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(message("Hello again").get("code")) != null);
        PrivatePost reply = messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(message("Hello again").get("code"));
        assertEquals("Hello Sara", ((TextView) reply.findViewById(R.id.TxtReplayMessage)).getText().toString());

        // Like: a double tap on the arrow reacts to Ali's message instead.
        View arrow = ((View) messenger.findViewById(R.id.LinearPostsHolder).findViewWithTag(message("Hello Sara").get("code")))
                .findViewById(R.id.PostActionView_ReplayRight);
        // Two clicks with no time between them form the double tap that sends a reaction instead
        // of starting a reply.
        arrow.performClick();
        arrow.performClick();
        waitFor("the like on the server", () -> {
            synchronized (server.state) {
                Object reactions = message("Hello Sara").get("reactions");
                // Reactions are a map from user code to reaction name; a heart under Sara's code
                // means her like arrived.
                return reactions != null && "heart".equals(((Map<?, ?>) reactions).get(me.code));
            }
        });
        runFor(600);
        // After the like the bar shows the plain write-message hint, so no reply is left pending.
        assertEquals(messenger.getString(R.string.messenger_write_message), bar.getHint().toString());
    }

    @Test
    public void theChatMenuLeavesAChannelAndBlocksAChatThatThenRefusesMessagesAndOfflineNothingIsSent() {
        // Covers leaving a channel, blocking a private chat, the refusal to send to it, and
        // sending while offline.
        seed();
        TelvoRixRouterMessenger messenger = openMessenger();

        // Leaving the channel: the server drops the membership and the list no longer shows it.
        row(messenger, "School news").performLongClick();
        PopupMenu channelMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(channelMenu).getOnMenuItemClickListener().onMenuItemClick(channelMenu.getMenu().findItem(R.id.action_menu_leave));
        waitFor("the channel left", () -> findText(messenger.getWindow().getDecorView(), "School news") == null);
        synchronized (server.state) {
            // Leaving removes Sara's code from the channel's member set on the server, not only
            // the row from the list.
            assertFalse(server.state.chat.chats.get("news").members.contains(me.code));
        }

        row(messenger, "Ali").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // For a private chat the menu offers Block.
        assertTrue(menu.getMenu().findItem(R.id.action_menu_block).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_block));
        // The block is recorded locally as a settings record under Ali's code in the app's chat
        // store.
        waitFor("the block stored", () -> BaseApplication.chatStore.getSettingsRecord(ali.code) != null);

        row(messenger, "Ali").performClick();
        runFor(500);
        send(messenger, "Are you there?");
        waitFor("the refusal", () -> messenger.getString(R.string.messenger_message_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The refused message never reached the server.
        assertNull(message("Are you there?"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Null capabilities leave the active network without capabilities, which the app treats as
        // offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        send(messenger, "Offline text");
        assertEquals(messenger.getString(R.string.str_please_turn_on_internet), ShadowToast.getTextOfLatestToast());
        // An offline send leaves the typed text in the bar so it is not lost.
        assertEquals("Offline text", ((EditText) messenger.findViewById(R.id.EtxtMessengerMessage)).getText().toString());
    }

    @Test
    public void clearingAPrivateChatHidesItsOldMessagesAndLaterOnesShowTheirUnreadBadge() throws Exception {
        seed();
        TelvoRixRouterMessenger messenger = openMessenger();
        // Ali's unread message shows a count badge on his row before the chat is opened.
        assertEquals(View.VISIBLE, row(messenger, "Ali").findViewById(R.id.TxtDiscussionNewCount).getVisibility());

        row(messenger, "Ali").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Clean on a private chat hides the messages so far without deleting them from the server.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_clean));
        runFor(500);
        row(messenger, "Ali").performClick();
        runFor(500);
        // After the clean the old message is no longer shown in the discussion.
        assertNull(findText(messenger.getWindow().getDecorView(), "Hello Sara"));
        messenger.onBackPressed();
        runFor(500);

        // Ali writes again after the clean: the list shows the message's badge, the chat the message.
        Thread.sleep(1100);
        // Posted after the real-time sleep above, which runFor's simulated clock does not advance,
        // so this post's time stamp falls after the clean, even if times are kept in whole
        // seconds.
        synchronized (server.state) {
            server.state.chat.post(ali.code, me.code, "Still there?");
        }
        runFor(BaseApplication.syncIntervalMs);
        waitFor("the new message listed", () -> findText(messenger.getWindow().getDecorView(), "Still there?") != null);
        // A message posted after the clean counts as unread again.
        assertEquals(View.VISIBLE, row(messenger, "Ali").findViewById(R.id.TxtDiscussionNewCount).getVisibility());
        row(messenger, "Ali").performClick();
        runFor(500);
        assertNotNull(findText(messenger.getWindow().getDecorView(), "Still there?"));
        // Re-entering the chat still hides messages from before the clean.
        assertNull(findText(messenger.getWindow().getDecorView(), "Hello Sara"));

        // Blocking Ali after the clean offers Unblock; unblocking lets messages go again.
        messenger.onBackPressed();
        // Block and then Unblock must leave both the clean and sending intact.
        runFor(500);
        row(messenger, "Ali").performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_block));
        runFor(500);
        row(messenger, "Ali").performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once blocked, the same menu offers Unblock.
        assertTrue(menu.getMenu().findItem(R.id.action_menu_unblock).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_unblock));
        runFor(500);
        row(messenger, "Ali").performClick();
        runFor(500);
        assertNull(findText(messenger.getWindow().getDecorView(), "Hello Sara"));
        send(messenger, "Back again");
        // After unblocking, messages reach the server again.
        waitFor("the message on the server", () -> message("Back again") != null);
    }

    @Test
    public void clearingAGroupThatAnotherManagesHidesItsOldMessagesButNotLaterOnes() throws Exception {
        seed();
        synchronized (server.state) {
            // A group owned by Ali, with Sara only a member, so the clean happens on a chat that
            // she does not manage.
            server.state.chat.addChat("Groups", "parents", "Parents", ali.code, me.code);
            server.state.chat.post(ali.code, "parents", "Meeting on Monday");
        }
        TelvoRixRouterMessenger messenger = openMessenger();
        row(messenger, "Parents").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_clean));
        runFor(500);

        // Real-time sleep, as in the private chat test, so the next post is stamped after the
        // clean.
        Thread.sleep(1100);
        synchronized (server.state) {
            server.state.chat.post(ali.code, "parents", "Bring the forms");
        }
        runFor(BaseApplication.syncIntervalMs);
        waitFor("the new message listed", () -> findText(messenger.getWindow().getDecorView(), "Bring the forms") != null);
        row(messenger, "Parents").performClick();
        runFor(500);
        assertNotNull(findText(messenger.getWindow().getDecorView(), "Bring the forms"));
        // Only the message from before the clean is hidden.
        assertNull(findText(messenger.getWindow().getDecorView(), "Meeting on Monday"));
    }

    @Test
    public void aNewPrivateChatAsksForTheContactsAndATappedContactWhoUsesTheAppOpensIt() {
        seed();
        synchronized (server.state) {
            // Changes the number on the server so it matches a phone book entry written in another
            // format.
            ali.mobile = "09121234567"; // in the phone book as "0912 123 4567"
            // The server setting that lets the app start private chats.
            server.state.chat.putSetting("android_messenger_private_allowed", "1");
        }
        // Registers the test phone book provider under the contacts authority, so the app's
        // contact queries read from it.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(ActivitiesScreensTest.PhoneBook.class).create(info);
        TelvoRixRouterMessenger messenger = openMessenger();

        messenger.findViewById(R.id.BtnMessengerNewChat).performClick();
        // Item 0 of the new chat dialog is the one that needs the contacts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(messenger).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // Only the permission dialog: the contacts open once it is granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(messenger).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not call back by itself, so the grant result is delivered to the
        // activity by hand.
        messenger.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Contacts contacts = followStartedActivity(messenger, Contacts.class);
        // Contact rows are tagged with the server's user code once the server has matched the
        // phone number.
        waitFor("Ali known by the server", () -> contacts.contactsHolder.findViewWithTag(ali.code) != null);
        contacts.contactsHolder.findViewWithTag(ali.code).performClick();
        assertTrue(contacts.isFinishing());
        // Pausing and resuming the messenger mimics the return from the finished contacts screen,
        // when the picked chat opens.
        messengerController.pause().resume();
        runFor(500);
        assertEquals(ali.code, BaseMessengerActivity.currentChatId);
        assertNotNull(findText(messenger.getWindow().getDecorView(), "Hello Sara"));
    }

    @Test
    public void aChannelsQuestionIsAnsweredSavedOnTheServerShownAnsweredWhenReopenedAndBackClosesIt() {
        seed();
        Map<String, Object> question;
        synchronized (server.state) {
            question = server.state.chat.post(ali.code, "news", "The sky is blue");
            // These fields turn the channel post into a Correct-Wrong question whose answer is
            // "1".
            question.put("ptype_question", "t");
            question.put("Type", "Correct-Wrong");
            question.put("Answer", "1");
        }
        // Answers on the server are keyed by question code and user code joined with "|".
        String key = question.get("code") + "|" + me.code;
        TelvoRixRouterMessenger messenger = openMessenger();
        row(messenger, "School news").performClick();
        runFor(500);
        // The question opens through the post's answer-question text.
        findText(messenger.getWindow().getDecorView(), messenger.getString(R.string.messenger_answer_question)).performClick();
        waitFor("the question", () -> messenger.findViewById(R.id.radio1) != null && messenger.findViewById(R.id.radio1).isShown());
        messenger.findViewById(R.id.radio1).performClick();
        messenger.findViewById(R.id.BtnQuestionAnswerSend).performClick();
        waitFor("the answer on the server", () -> {
            synchronized (server.state) {
                return server.state.exams.answers.containsKey(key);
            }
        });
        // radio1 is the choice the server stores as answer "1".
        assertEquals("1", server.state.exams.answers.get(key).get("Answer"));

        // Back closes the question, and the chat list shows alone.
        messenger.onBackPressed();
        runFor(500);
        assertNull(messenger.findViewById(R.id.radio1));
        // Back hides the frame that held the question.
        assertEquals(View.GONE, messenger.findViewById(R.id.FrameActionExecutor).getVisibility());
        assertNotNull(row(messenger, "School news"));

        // On a device without the local copy, the reopened question shows the server's answer, read-only.
        BaseApplication.chatStore.database.delete("_Items", "`_category`='Question_Answer'");
        row(messenger, "School news").performClick();
        runFor(500);
        findText(messenger.getWindow().getDecorView(), messenger.getString(R.string.messenger_answer_question)).performClick();
        waitFor("the saved answer", () -> messenger.findViewById(R.id.radio1) != null && ((RadioButton) messenger.findViewById(R.id.radio1)).isChecked());
        assertFalse(messenger.findViewById(R.id.radio1).isEnabled());
        // An answered question is shown read-only: the choice is disabled and the send button is
        // gone.
        assertEquals(View.GONE, messenger.findViewById(R.id.BtnQuestionAnswerSend).getVisibility());

        // Back closes the question with its chat; one more leaves the messenger.
        messenger.onBackPressed();
        // The first back closes the chat with the question; the second finishes the activity.
        runFor(500);
        assertFalse(messenger.isFinishing());
        messenger.onBackPressed();
        assertTrue(messenger.isFinishing());
    }

    @Test
    public void anExamFileOfAnotherWritersChannelPostDownloadsAndOpensTheExamTaker() {
        seed();
        synchronized (server.state) {
            Map<String, Object> exam = server.state.chat.post(ali.code, "news", "This week's quiz");
            // Marks the post as an exam and attaches file metadata with its type and size; the
            // server also holds the file's bytes.
            exam.put("ptype_exam", "t");
            exam.put("file", Json.obj("quiz.fallon_eqc", Json.obj("type", "fallon_eqc", "size", ExamsTest.EXAM_FILE.length())));
            server.state.addFile("quiz.fallon_eqc", ExamsTest.EXAM_FILE.getBytes());
        }
        TelvoRixRouterMessenger messenger = openMessenger();
        row(messenger, "School news").performClick();
        runFor(500);
        // The "Exam File" label's grandparent is the file row that takes the clicks.
        View file = (View) findText(messenger.getWindow().getDecorView(), "Exam File").getParent().getParent();
        file.performClick();
        File local = new File(BaseApplication.fileStorage.resolveFilePath("quiz.fallon_eqc", "fallon_eqc"));
        // The first tap only downloads, so the test waits until the local file reaches the full
        // size.
        waitFor("the download", () -> local.length() == ExamsTest.EXAM_FILE.length());
        runFor(500);
        // A tap on the downloaded file opens the exam taker.
        file.performClick();
        followStartedActivity(messenger, ExamTaker.class);
        // The exam file holds six questions, and all of them were loaded.
        assertEquals(6, ExamTakerFragment.questions.length);
    }

    /**
     * Searches depth-first in child order and returns the first shown TextView whose text matches
     * exactly; hidden views never match, and it returns null if none does.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

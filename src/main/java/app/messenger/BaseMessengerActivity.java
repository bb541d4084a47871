/*
 * Base activity for a messenger screen that hosts a DiscussionFragment, sends contact and
 * profile-picture messages into the open discussion, and refreshes the fragment from sync
 * broadcasts. onCreate sends the user to Launcher until BaseApplication is initialized; otherwise
 * it registers the contact picker and shows the fragment from createMainFragment. The static
 * currentChatId names the open discussion, and null means the discussion list is shown;
 * onBackPressed, onResume and the receiver all branch on it. The receiver is registered in
 * onResume and dropped in onPause. A contact pick reaches contactPickCallback through the launcher
 * or through onActivityResult.
 */
package app.messenger;

import raldalia.activities.Contacts;
import raldalia.activities.Launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.BaseApplication;
import app.core.BaseFragmentActivity;
import app.core.ExamExporter;
import app.core.ItemBase;
import app.core.ScrollToBottomRunnable;
import app.core2.SystemUtils;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.messenger.post.PostView;
import app.profile.UserProfile;


import ir.apgol.teachmebank.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import app.json.JsonUtils;

public abstract class BaseMessengerActivity extends BaseFragmentActivity {

    /**
     * Time of the last handled pick, in FormatUtils.nowSeconds() units. It is static, so every instance
     * shares it.
     */
    public static long lastContactPickTime = 0;

    /**
     * Null until an instance gets through onCreate past the initialization check.
     */
    public static ActivityResultLauncher<Intent> contactPickerLauncher;

    /**
     * Turns the first row of a contact pick into a contact_share message for the current chat and
     * shows it when the prepared record belongs to that discussion.
     */
    public final ActivityResultCallback contactPickCallback = new ActivityResultCallback(){
        @Override
        public final void onActivityResult(Object _result) {
            BaseMessengerActivity activity = BaseMessengerActivity.this;
            ActivityResult result = (ActivityResult) _result;
            long now = FormatUtils.nowSeconds();
            // Results within two seconds of the last handled one are dropped: after a pick at 99,
            // one at 100 is ignored and one at 102 passes (3 > 2). The time is stored before the
            // contacts check, so a non-contact result also starts the window.
            if(now - lastContactPickTime > 2) {
                lastContactPickTime = now;
                //here you check if it was a "contact picker" and not media picker
                if(result.toString().contains("com.android.contacts")){
                    //processing contact picking result
                    Uri uri = result.getData().getData();
                    String[] projection = new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    };
                    Cursor cursor = BaseApplication.getInstance().getContentResolver()
                            .query(uri, projection, null, null, null);
                    // A null or empty cursor sends nothing. Exceptions inside the try are
                    // swallowed, so control still reaches the close below.
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            String phoneNumber = cursor.getString(numberColumnIndex);
                            String name = cursor.getString(nameColumnIndex);

                            phoneNumber = FormatUtils.normalizeNumber(phoneNumber);
                            // The random key serves both as the message text given to ChatStore
                            // and as the key of the pending entry in the fragment.
                            String _message = "contact_" +
                                    FormatUtils.randomInt(1000, 9999999);
                            // Nested puts, innermost first, give {contact_share: "1",
                            // contact_name, contact_number}.
                            JSONObject data = JsonUtils.put(
                                    JsonUtils.put(
                                            JsonUtils.put(
                                                    new JSONObject(), "contact_share", "1"),
                                            "contact_name", name),
                                    "contact_number", phoneNumber);
                            final JSONObject newChatRecord = ChatStore.prepareMessage(activity, currentChatId, _message, data);
                            String disc = ItemBase.getDiscussion(newChatRecord);
                            // With currentChatId null, or a record for another discussion, nothing
                            // is added to the fragment.
                            if (currentChatId != null && currentChatId.equals(disc)) {
                                activity.getCurrentFragment2().addPendingMessage(_message, newChatRecord);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    public static String pendingMessage;
    public static String currentChatId;

    /**
     * Requires the current fragment to be a DiscussionFragment; any other type makes the cast
     * throw ClassCastException.
     */
    public final DiscussionFragment getCurrentFragment2() {
        return (DiscussionFragment) this.getCurrentFragment();
    }

    @Override
    public final ItemBase getNavigationModel() {
        return BaseApplication.chatStore;
    }

    @Override
    public final ExamExporter getListAdapter() {
        return BaseApplication.networkClient;
    }

    public abstract DiscussionFragment createMainFragment();

    @Override
    public final String formatText(String _message, String caption, String code) {
        return buildMessage(_message, caption, BaseApplication.chatStore.readRecord(code));
    }

    /**
     * Uses caption when it is non-null, else _message, then removes every occurrence of the item's
     * code plus "__", then of its discussion id plus "__". With code "c1", discussion "d9" and
     * caption "c1__d9__hi", the result is "hi". A null code returns the text untouched, without
     * looking at the discussion.
     */
    @Override
    public String buildMessage(String _message, String caption, JSONObject item) {
        String message = caption;
        if (message == null) {
            message = _message;
        }
        String chatCode = ItemBase.getCode(item);
        if (chatCode == null)  {
            return message;
        }
        message = message.replace(chatCode.concat("__"), "");
        String chatId = ItemBase.getDiscussion(item);
        if (chatId == null)  {
            return message;
        }
        message = message.replace(chatId.concat("__"), "");
        return message;
    }

    /**
     * While a DiscussionFragment is shown, back never leaves the activity. In an open chat it
     * clears currentChatId and reloads the list, and on the list it does nothing. Other fragments
     * get the default handling.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFragment() instanceof DiscussionFragment) {
            if (currentChatId == null) {
                getSupportFragmentManager().getBackStackEntryCount();
                return;
            }
            currentChatId = null;
            ((DiscussionFragment) getCurrentFragment()).loadDiscussionList(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Until initialization is done, it starts Launcher with a true extra keyed by this class's
        // toString() and finishes. It skips registration and fragment setup, but still calls
        // super.onCreate as every activity must.
        if (!BaseApplication.initialized) {
            Intent launcherIntent = new Intent(this, Launcher.class);
            launcherIntent.putExtra(BaseMessengerActivity.class.toString(), true);
            startActivity(launcherIntent);
            this.finish();
            super.onCreate(savedInstanceState);
            return;
        }
        ActivityResultContracts.StartActivityForResult picker = new ActivityResultContracts.StartActivityForResult();
        // register the contact picker callback under a fresh request key
        // Stored in a static field, so the registration of the most recently created instance is
        // the one used.
        contactPickerLauncher = registerForActivityResult(picker, contactPickCallback);
        // The launcher is registered before super.onCreate, and registerForActivityResult must run
        // before the activity is started.
        super.onCreate(savedInstanceState);

        // Without a fragment container only a toast is shown and no fragment is created.
        if (fragmentContainer == null) {
            BaseApplication.showToastMessage(BaseApplication.getResourceString(R.string.messenger_router_not_suitable));
            return;
        }
        // createMainFragment is called once for the null check and again for the fragment that is
        // shown.
        if (createMainFragment() != null) {
            showFragment(createMainFragment());
        }
    }

    /**
     * Without a network connection it shows a toast and prepares nothing. Otherwise it builds a
     * profile_ message carrying the picture's size, MIME type, link and text, and adds it to the
     * fragment under the same discussion check as a contact pick.
     */
    public final void sendProfileMessage(String message) {

        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }

        UserProfile current = BaseApplication.userProfile;
        String fileCode = current.getProfilePictureName();
        // With fileCode "abc" the link ends as serverUrl +
        // "/user/profile/picture/abc/iwidth:150/iheight:150/ui:file/original_size:1", because the
        // ToBase64/ segment is removed right after being added.
        String mediaLink = BaseApplication.serverUrl + "/user/profile/picture/" + fileCode + "/ToBase64/iwidth:" + "150" + "/iheight:" + "150" + "/ui:file";
        mediaLink = mediaLink.concat("/original_size:1");
        mediaLink = mediaLink.replace("ToBase64/", "");

        String mediaPath = current.getPictureUri();

        // Size and name come from the local path from getPictureUri; File.length() gives 0 for a
        // missing file.
        long length = new File(mediaPath).length();
        String filename = new File(mediaPath).getName();
        String type = FileStorage.getMimeType(mediaPath);

        String _message = "profile_" +
                FormatUtils.randomInt(1000, 9999999);
        // Built inside out: size and type are put first, then two JsonUtils.wrap calls take the
        // link plus file name and the "file_link" key. "text" is added last and defaults to "My
        // Profile :)" when message is null.
        JSONObject data = JsonUtils.put(
                JsonUtils.wrap(
                        JsonUtils.wrap(
                                JsonUtils.put(
                                        JsonUtils.put(
                                                new JSONObject(), "size", length), "type", type),
                                mediaLink + "/" + filename), "file_link"), "text", message == null ? "My Profile :)" : message);

        final JSONObject newChatRecord = ChatStore.prepareMessage(this, currentChatId, _message, data);
        String disc = ItemBase.getDiscussion(newChatRecord);
        if (currentChatId != null && currentChatId.equals(disc)) {
            getCurrentFragment2().addPendingMessage(_message, newChatRecord);
        }
    }

    /**
     * Receives the messenger sync broadcasts while the activity is resumed.
     */
    public static BroadcastReceiver syncReceiver2;

    /**
     * Nulling the field lets the next onResume register again, since onResume only registers while
     * the field is null.
     */
    @Override
    public final void onPause() {
        if (syncReceiver2 != null) {
            this.unregisterReceiver(syncReceiver2);
            syncReceiver2 = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The field is static, so a receiver still held from another instance also stops
        // registration here.
        if (syncReceiver2 == null) {
            syncReceiver2 = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // Aborting an ordered broadcast keeps it from lower-priority receivers; normal
                    // broadcasts are not affected.
                    if (this.isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                    if (intent.getExtras() != null) {
                        BaseBundle extras = intent.getExtras();
                        // With the list shown, any of discs, items or profiles reloads it; the
                        // other keys are only read while a chat is open.
                        if (currentChatId == null) {
                            if (extras.containsKey("discs") || extras.containsKey("items") || extras.containsKey("profiles")) {
                                DiscussionFragment fragment = (DiscussionFragment) getCurrentFragment();
                                fragment.loadDiscussionList(true);
                            }
                        } else if (extras.containsKey("Designation")) {
                            // A Designation with a failed key marks that post failed. Otherwise a
                            // Designation with a code value sets the status to that code, and
                            // without a Designation nothing changes. IOExceptions are rethrown
                            // unchecked.
                            String Designation = extras.getString("Designation");
                            String status = extras.getString("code");

                            if (Designation != null && extras.containsKey("failed")) {
                                try {
                                    getCurrentFragment2().updatePostStatus(Designation, "failed");
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            } else if (Designation != null && status != null) {
                                try {
                                    getCurrentFragment2().updatePostStatus(Designation, status);
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        } else if (extras.containsKey("edit_message")) {
                            // edit_message carries a post code, and that post's status is updated
                            // with null. A missing value returns early.
                            String code = extras.getString("edit_message");
                            if (code == null) {
                                return;
                            }
                            try {
                                getCurrentFragment2().updatePostStatus(code, null);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        } else if (extras.containsKey("updated_messages")) {
                            String[] updateCodes = extras.getStringArray("updated_messages");
                            if (updateCodes != null) {
                                // A record's room is its discussion. When that equals the user's
                                // own code, the writer is used instead: discussion "u1" with own
                                // code "u1" and writer "u7" gives room "u7". The record is shown
                                // only while that room is open.
                                for (String code : updateCodes) {
                                    ChatStore chatStore = BaseApplication.chatStore;
                                    JSONObject chatRecord = chatStore.getChatRecord(code);
                                    String disc = ItemBase.getDiscussion(chatRecord);
                                    if (chatRecord != null && disc != null) {
                                        String _writer_room_id = disc;
                                        // own messages belong to the room of their writer
                                        if (_writer_room_id.equals(BaseApplication.userProfile.getCode())) {
                                            _writer_room_id = ItemBase.getWriter(chatRecord);
                                        }
                                        if (_writer_room_id != null && currentChatId.equals(_writer_room_id)) {
                                            // The post view is found by a tag equal to the message
                                            // code. If none exists, a new view is created,
                                            // appended to postsHolder, scrolled to after 200 ms
                                            // and marked seen by its tag; an existing view is
                                            // reloaded in place.
                                            PostView postView = (PostView) currentFragment.getRootView().findViewWithTag(code);
                                            if (postView == null) {
                                                try {
                                                    View newPost = ((DiscussionFragment) getCurrentFragment()).createItemView(chatRecord);
                                                    ((DiscussionFragment) getCurrentFragment()).postsHolder.addView(newPost);
                                                    DiscussionFragment fragment = (DiscussionFragment) getCurrentFragment();
                                                    SystemUtils.mainHandler.postDelayed(new ScrollToBottomRunnable(fragment), 200);
                                                    chatStore.markAsSeen(currentChatId, newPost.getTag().toString());
                                                } catch (IOException e) {
                                                    throw new RuntimeException(e);
                                                }
                                            } else {
                                                try {
                                                    postView.reloadPost(chatRecord);
                                                } catch (IOException e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is ignored here.
            try {
                this.unregisterReceiver(syncReceiver2);
            } catch (Exception e) {
                // Ignore exception
            }
            final IntentFilter filter;
            // Three actions are listened for. On API 33 and up, RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps from reaching the receiver.
            filter = new IntentFilter("ir.sampledev.Messenger.synced");
            filter.addAction("ir.sampledev.messenger.messages.synced");
            filter.addAction("ir.sampledev.messenger.chat.message.synced");
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(syncReceiver2, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(syncReceiver2, filter);
            }
        }

        // A chat chosen in Contacts is opened only if the fragment reports being logged in.
        // Clearing selectedValue stops the next resume from reopening it, and an IOException from
        // opening is ignored. When logged out, the selection waits for a later resume.
        if (Contacts.selectedValue != null) {
            DiscussionFragment fragment = getCurrentFragment2();
            if (fragment.isLoggedIn()) {
                String discussionId = Contacts.selectedValue;
                currentChatId = discussionId;
                Contacts.selectedValue = null;
                try {
                    fragment.openDiscussion(discussionId);
                } catch (IOException ignored) {
                }
            }
        }

        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Intents whose string mentions com.android.contacts are wrapped in an ActivityResult and
        // sent to contactPickCallback, the same path as the launcher; everything else gets the
        // default handling. The callback's two-second window drops a second delivery of the same
        // pick that arrives within it.
        if (intent != null && intent.toString().contains("com.android.contacts")) {
            ActivityResult activityResult = new ActivityResult(resultCode, intent);
            contactPickCallback.onActivityResult(activityResult);
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}

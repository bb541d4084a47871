package app.messenger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

import app.attach.JsonResultTask;
import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.ComponentViewer;
import app.core.Downloader;
import app.core.ItemBase;
import app.core.ScrollToBottomRunnable;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.PermissionGrantChecker;
import app.http.RationaleChecker;
import app.json.JsonUtils;
import app.messenger.post.PostView;
import app.net.ResponseCallback;
import app.storage.PermissionRequest;

import raldalia.activities.Contacts;

import ir.apgol.teachmebank.R;

/**
 * The messenger screen: the list of discussions while BaseMessengerActivity.currentChatId is null,
 * otherwise the messages of that discussion (10 a page, older pages on the top bounce) with the
 * message bar. The list comes from the stored "me_discs.xml" (written by the sync and by
 * MessagesSyncCallback) plus lockedDiscussions; messages come from the chat store's "_chats".
 * Posts' broadcasts (reply, edit, reply clicked, swipe scroll lock) are received while started.
 */
public abstract class DiscussionFragment extends ComponentViewer {
    /** Discussions shown in every list, keyed by code (set by the routers). */
    public static JSONObject lockedDiscussions;

    public EditText messageText;
    public View messageBar;
    /** Stored discussion list, read by loadDiscussionList(true). */
    public JSONObject discussions;
    /** Number of messages shown in the open discussion (the next page's offset). */
    public int messagesOffset = 0;
    /** Code of the post the next message replies to, or of the message being edited; null for none. */
    public String replayCode, editCode;

    public abstract boolean isLoggedIn();

    /** Sets the action bar for the discussion list. */
    public abstract void prepareListLayout();

    /** Updates the router's header for the open discussion. */
    public abstract void refreshChatHeader();

    public abstract void openAttachOptions();

    public abstract void onNewChatClick();

    @Override
    public void setupViews() throws IOException {
        super.setupViews();
        messageBar = findView(R.id.LinMessengerMessageBar);
        messageText = findView(R.id.EtxtMessengerMessage);
        findView(R.id.ImgBtnMessengerSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        findView(R.id.ImgBtnMessengerAttach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAttachOptions();
            }
        });
        findView(R.id.BtnMessengerNewChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNewChatClick();
            }
        });
        if (BaseMessengerActivity.currentChatId != null) {
            openDiscussion(BaseMessengerActivity.currentChatId);
        } else {
            loadDiscussionList(true);
        }
        requestDiscussions();
    }

    @Override
    public ChatStore getDataStore() {
        return BaseApplication.chatStore;
    }

    public final BaseMessengerActivity getChatActivity() {
        return (BaseMessengerActivity) getActivity();
    }

    /**
     * Shows the discussion list; reload reads the stored list again, otherwise the one read last
     * time is shown. Rows are ordered by their newest message; a tap opens the discussion and a
     * long press shows the chat menu.
     */
    public void loadDiscussionList(boolean reload) {
        if (postsHolder == null) {
            return;
        }
        // A preview opened from a post (a question) closes with the discussion it was opened in,
        // and its back stack entry with it.
        if (getPreviewFragment() != null) {
            getFragmentManager().popBackStack();
        }
        hidePreviewFragment();
        if (reload || discussions == null) {
            discussions = JsonUtils.parseObject(MediaStorage.readEncryptedFile("me_discs.xml"));
            discussions = JsonUtils.merge(discussions != null ? discussions : new JSONObject(), lockedDiscussions);
        }
        prepareListLayout();
        messageBar.setVisibility(View.GONE);
        findView(R.id.BtnMessengerNewChat).setVisibility(View.VISIBLE);
        collectionNameText.setText(R.string.str_chats);
        postsHolder.removeAllViews();
        ArrayList<String> codes = new ArrayList<String>();
        String[] keys = JsonUtils.getKeys(discussions);
        if (keys != null) {
            codes.addAll(Arrays.asList(keys));
        }
        final ChatStore store = getDataStore();
        Collections.sort(codes, (a, b) -> Long.compare(ItemBase.getCreateTime(store.findLastMessage(b)), ItemBase.getCreateTime(store.findLastMessage(a))));
        for (String code : codes) {
            JSONObject info = store.getChatInfo(code);
            if (info == null) {
                info = JsonUtils.getObject(code, discussions);
            }
            postsHolder.addView(createDiscussionView(code, info));
        }
        if (codes.isEmpty()) {
            postsHolder.addView(getNoPostErrorView());
        }
    }

    /** One list row: title, newest message and the count of new messages. */
    public View createDiscussionView(final String code, final JSONObject info) {
        View row = getInflater().inflate(R.layout.fallon_com_messenger_pattern_discussion_view, null);
        String title = ItemBase.getItemTitle(info);
        ((TextView) row.findViewById(R.id.TxtDiscussionTitle)).setText(title != null ? title : code);
        JSONObject last = getDataStore().findLastMessage(code);
        String lastText = ItemBase.getText(last);
        if (lastText == null) {
            lastText = ItemBase.getItemTitle(last);
        }
        ((TextView) row.findViewById(R.id.TxtDiscussionLastMessage)).setText(lastText != null ? lastText : "");
        int newCount = info != null && info.has("isUser") ? countNewPrivate(code) : getDataStore().countNewChats(code);
        TextView countView = row.findViewById(R.id.TxtDiscussionNewCount);
        countView.setText(FormatUtils.formatNumber(newCount + ""));
        countView.setVisibility(newCount >= 1 ? View.VISIBLE : View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openDiscussion(code);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showChatMenu(view, code, info);
                return true;
            }
        });
        return row;
    }

    /**
     * New messages of a private chat: an incoming one is stored under the user's own code, so the
     * partner's messages there after the chat's _LastView mark are counted.
     */
    public final int countNewPrivate(String code) {
        ChatStore store = getDataStore();
        long seen = Math.max(store.getLocalLong(code + "_LastView"), 1);
        return (int) DatabaseUtils.queryNumEntries(store.database.getReadableDatabase(), "_chats",
                "`_discussion`=? AND `_content` LIKE ? AND `_create`>?",
                new String[]{BaseApplication.userProfile.getCode(), "%\"writer\":\"" + code + "\"%", String.valueOf(seen)});
    }

    /**
     * The chat menu: managers (root, or the chat's writer) may destroy it, others leave or delete
     * it; block and unblock are offered for one-to-one chats by the current block state.
     */
    public final void showChatMenu(View anchor, String code, JSONObject info) {
        String me = BaseApplication.userProfile.getCode();
        boolean canManage = BaseApplication.userProfile.isRoot() || (me != null && me.equals(ItemBase.getWriter(info)));
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenuInflater().inflate(R.menu.fallon_com_messenger_chat_menu, popup.getMenu());
        Menu menu = popup.getMenu();
        menu.findItem(R.id.action_menu_leave).setVisible(!canManage);
        menu.findItem(R.id.action_menu_delete).setVisible(!canManage);
        menu.findItem(R.id.action_menu_destroy).setVisible(canManage);
        boolean userChat = info != null && info.has("isUser");
        boolean blocked = ChatStore.getBlockStatus(getDataStore().getChatForObject(info != null ? info : new JSONObject())) >= 0;
        menu.findItem(R.id.action_menu_block).setVisible(userChat && !blocked);
        menu.findItem(R.id.action_menu_unblock).setVisible(userChat && blocked);
        popup.setOnMenuItemClickListener(new ChatMenuListener(this, code, canManage));
        popup.show();
    }

    /**
     * Opens a discussion: its newest page of messages (after the chat's history mark), marks them
     * viewed and seen, and shows the message bar.
     */
    public void openDiscussion(String code) throws IOException {
        if (code == null || postsHolder == null) {
            return;
        }
        BaseMessengerActivity.currentChatId = code;
        replayCode = null;
        editCode = null;
        messagesOffset = 0;
        ChatStore store = getDataStore();
        JSONObject info = store.getChatInfo(code);
        if (info == null) {
            info = JsonUtils.put(new JSONObject(), "code", code);
        }
        messageBar.setVisibility(View.VISIBLE);
        findView(R.id.BtnMessengerNewChat).setVisibility(View.GONE);
        JSONObject[] messages = store.getMessagesPage(code, 0, historyWhere(info));
        if (messages == null) {
            messages = new JSONObject[0];
        }
        messagesOffset = messages.length;
        loadPostsInternal(messages, info, true, false, false, false);
        if (messages.length >= 1) {
            store.markViewed(code, ItemBase.getCreateTime(messages[0]));
            String newest = ItemBase.getCode(messages[0]);
            if (newest != null && !getDataStore().isWrittenBy(null, messages[0])) {
                store.markAsSeen(code, newest);
            }
        }
        refreshChatHeader();
    }

    /** The messages before the chat's history mark are hidden; null when it has none. */
    public final String historyWhere(JSONObject info) {
        long history = ChatStore.getHistoryValue(getDataStore().getChatForObject(info));
        return history >= 1 ? "`_create` > " + history : null;
    }

    /** Prepends the next older page of the open discussion. */
    public final void loadOlderMessages() throws IOException {
        String code = BaseMessengerActivity.currentChatId;
        JSONObject info = getDataStore().getChatInfo(code);
        if (info == null) {
            info = JsonUtils.put(new JSONObject(), "code", code);
        }
        JSONObject[] messages = getDataStore().getMessagesPage(code, messagesOffset, historyWhere(info));
        if (messages == null) {
            return;
        }
        messagesOffset += messages.length;
        loadPostsInternal(messages, info, false, true, true, false);
    }

    /** Asks the server for the discussion list; the reply is stored and broadcast by MessagesSyncCallback. */
    public final void requestDiscussions() {
        if (!SystemUtils.isNetworkConnected()) {
            return;
        }
        String url = ChatRequests.buildMessengerPath("chats/list");
        Downloader.createTask(new MessagesSyncCallback(new ResultsCallback())).execute(url);
    }

    /**
     * Sends the text in the message bar to the open discussion (as an edit when a message is being
     * edited, with "replay" when replying) and shows it as pending until the server answers.
     */
    public final void sendMessage() {
        String text = messageText.getText().toString();
        String chatId = BaseMessengerActivity.currentChatId;
        if (text.trim().length() == 0 || chatId == null) {
            return;
        }
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }
        if (editCode != null) {
            JSONObject form = JsonUtils.put(new JSONObject(), ChatStore.newMessageKey("code"), editCode);
            form = JsonUtils.put(form, ChatStore.newMessageKey("text"), text);
            JsonResultTask task = Downloader.createPostTask(new ChatEditCallback(getActivity()));
            task.setBodyParams(form);
            task.execute(ChatRequests.buildMessengerPath("chat/edit"));
        } else {
            JSONObject data = JsonUtils.put(new JSONObject(), "text", text);
            if (replayCode != null) {
                data = JsonUtils.put(data, "replay", replayCode);
            }
            String tmpKey = "message_" + FormatUtils.randomInt(1000, 9999999);
            JSONObject message = ChatStore.prepareMessage(getActivity(), chatId, tmpKey, data);
            addPendingMessage(tmpKey, message);
        }
        messageText.setText("");
        messageText.setHint(R.string.messenger_write_message);
        replayCode = null;
        editCode = null;
    }

    /** Shows a message that is being sent, tagged with its temporary key until the server gives its code. */
    public void addPendingMessage(String tmpKey, JSONObject message) {
        if (message == null || postsHolder == null) {
            return;
        }
        View noPost = postsHolder.findViewWithTag("NO_POST_ERROR");
        if (noPost != null) {
            postsHolder.removeView(noPost);
        }
        try {
            PostView view = decorateItemView(createItemView(message));
            view.setTag(tmpKey);
            postsHolder.addView(view);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        SystemUtils.mainHandler.postDelayed(new ScrollToBottomRunnable(this), 200);
    }

    /**
     * Applies a send or edit result to the shown message: status "failed" marks the pending
     * message as not sent; a code (or null for an edit) rebinds it from the stored message.
     */
    public void updatePostStatus(String key, String status) throws IOException {
        if (key == null || postsHolder == null) {
            return;
        }
        View view = postsHolder.findViewWithTag(key);
        if (!(view instanceof PostView)) {
            return;
        }
        if ("failed".equals(status)) {
            view.setAlpha(0.5F);
            BaseApplication.toastRes(R.string.messenger_message_not_sent);
            return;
        }
        String code = status != null ? status : key;
        JSONObject message = getDataStore().getChatRecord(code);
        if (message == null) {
            return;
        }
        view.setAlpha(1F);
        view.setTag(code);
        ((PostView) view).reloadPost(message);
    }

    /** Channel, group or private post view by the open discussion's category. */
    @Override
    public PostView createItemView(JSONObject item) throws IOException {
        JSONObject info = getDataStore().getChatInfo(BaseMessengerActivity.currentChatId);
        if (ChatStore.isChannel(info)) {
            return new ChannelPost(getActivity(), item);
        }
        if (ChatStore.isGroup(info)) {
            return new GroupPost(getActivity(), item);
        }
        return new PrivatePost(getActivity(), item);
    }

    /** A small dialog of the chat kinds a user can start: a private chat picks a contact. */
    public final void showChatTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.messenger_new_chat);
        builder.setItems(R.array.messenger_chat_types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isLoggedIn()) {
                    BaseApplication.toastRes(R.string.messenger_private_not_allowed);
                    return;
                }
                // Contacts lists the phone book, so READ_CONTACTS is asked for first (as a game
                // invite asks for it); the list opens once it is granted.
                Runnable openContacts = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), Contacts.class);
                        intent.putExtra("SELECT_MODE", true);
                        startActivity(intent);
                    }
                };
                FragmentActivity activity = getActivity();
                (SystemUtils.permissionRequest = new PermissionRequest(activity, 126, new String[]{Manifest.permission.READ_CONTACTS},
                        openContacts, new PermissionGrantChecker(activity), new RationaleChecker(activity))).request();
            }
        });
        builder.show();
    }

    @Override
    public void openStoredItem(JSONObject storedItem) throws IOException {
        if (BaseMessengerActivity.currentChatId == null) {
            loadDiscussionList(true);
        } else {
            openDiscussion(BaseMessengerActivity.currentChatId);
        }
    }

    /** The top bounce asks for the discussions on the list and shows older messages in a discussion. */
    @Override
    public Runnable getScrollBounceAction() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (BaseMessengerActivity.currentChatId == null) {
                        requestDiscussions();
                    } else {
                        loadOlderMessages();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                postsScrollView.resetRefreshLayout();
            }
        };
    }

    @Override
    public void onPurchaseRequired(JSONObject item, JSONObject storedItem) {
    }

    @Override
    public void bindPurchaseLabels(TextView itemSign, TextView itemPriceSignText, JSONObject item) {
    }

    @Override
    public void onBeforeLoad(JSONObject postsCategory) {
        String title = ItemBase.getItemTitle(postsCategory);
        collectionNameText.setText(title != null ? title : ItemBase.getCode(postsCategory));
    }

    @Override
    public void onPostsLoaded(JSONObject postsCategory) {
    }

    /** Reply, edit, reply-preview clicks and the swipe's scroll lock, sent by the post views. */
    public final BroadcastReceiver postActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            String action = intent.getAction();
            if ("ir.androFalon.MessengerFragment.set.scroll.stat".equals(action)) {
                postsScrollView.setScrollEnabled(!intent.hasExtra("disabled"));
            } else if (code == null || messageText == null) {
                return;
            } else if ("raldaLia.action.post.replay".equals(action)) {
                replayCode = code;
                editCode = null;
                messageText.setHint(R.string.messenger_write_reply);
                messageText.requestFocus();
            } else if ("raldaLia.action.edit.post".equals(action)) {
                editCode = code;
                replayCode = null;
                JSONObject message = getDataStore().getChatRecord(code);
                messageText.setText(ItemBase.getText(message));
                messageText.requestFocus();
            } else if ("raldaLia.action.post.replay.clicked".equals(action)) {
                View view = postsHolder.findViewWithTag(code);
                if (view != null) {
                    postsScrollView.smoothScrollTo(0, view.getTop());
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("raldaLia.action.post.replay");
        filter.addAction("raldaLia.action.edit.post");
        filter.addAction("raldaLia.action.post.replay.clicked");
        filter.addAction("ir.androFalon.MessengerFragment.set.scroll.stat");
        registerReceiverCompat(postActionReceiver, filter);
    }

    @Override
    public void onStop() {
        unregisterReceiverCompat(postActionReceiver);
        super.onStop();
    }

    /** The reply to the discussion-list request; a failed one is reported. */
    public class ResultsCallback extends ResponseCallback {
        public ResultsCallback() {
            super(getActivity());
        }

        @Override
        public void onResult(String result) {
        }

        @Override
        public void onJson(JSONObject reply) {
            if (reply == null || !reply.has("discs")) {
                BaseApplication.toastRes(R.string.str_request_faild);
            }
        }
    }
}

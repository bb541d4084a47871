/*
 * Reacts to the popup menu for one discussion in the discussion list. Each menu id maps to a
 * server request through ChatRequests, or to a local change in the fragment's data store. Every
 * server callback reloads the discussion list, and ChatRequests calls it only after a successful
 * reply. The manage flag decides which actions run at all and whether clean works on the server or
 * only on the device. onMenuItemClick returns false for every item, so the click is never reported
 * as consumed.
 */
package app.messenger;

import app.attach.ItemsDatabase;

import app.core.BaseApplication;
import app.core.LocalDataStore;

import app.core2.SystemUtils;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.json.JsonUtils;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public final class ChatMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Code of the discussion that every menu action targets; it is passed unchanged as the
     * request's chat code.
     */
    public final String chatId;
    public final DiscussionFragment chatFragment;
    /**
     * True when the current user manages the discussion. Managers get no leave or delete request,
     * and only managers can destroy or clean on the server.
     */
    public final boolean canManage;

    public ChatMenuListener (DiscussionFragment _fragment, String discussion, boolean _manage) {
        chatFragment = _fragment;
        chatId = discussion;
        canManage = _manage;
    }

    @Override
    public boolean onMenuItemClick (MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_menu_open) {
            try {
                // An IOException from opening is rethrown unchecked, so it leaves the click
                // handler instead of being swallowed.
                chatFragment.openDiscussion(chatId);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else if (menuItem.getItemId() == R.id.action_menu_leave) {
                   // Managers get no leave request; returning here skips it entirely.
                   if (canManage) {
                       return false;
                   }
                   ChatRequests.leaveChat(
                           chatId, new ResponseCallback(chatFragment.getActivity()) {
                               @Override
                               public void onResult (String source) {
                                   // By the time this runs, ChatRequests.leaveChat has written the
                                   // new discussion list and cleared the chat's messages.
                                   chatFragment.loadDiscussionList(true);
                               }

                               @Override
                               public void onBytes (byte[] bytes) {

                               }
                           }
                   );
               } else if (menuItem.getItemId() == R.id.action_menu_clean) {
                   if (canManage) {
                       // Managers clear on the server by setting "history" to the current time in
                       // whole seconds, sent as a decimal string.
                       ChatRequests.setChatSetting(
                               chatId, "history",
                               SystemUtils.currentTimeSeconds() + "",
                               new ResponseCallback(chatFragment.getActivity()) {
                                   @Override
                                   public void onResult (String source) {
                                       chatFragment.loadDiscussionList(
                                               true
                                       );
                                       // Local messages are dropped only in the success callback,
                                       // so a failed request leaves them in place.
                                       chatFragment.getDataStore().clearMessages(chatId);
                                   }

                                   @Override
                                   public void onBytes (byte[] bytes) {
                                   }
                               }
                       );
                   } else {
                       // removing all conversation messages
                       chatFragment.getDataStore().clearMessages(chatId);
                       // Non-managers clear only locally: messages are removed and the chat's
                       // "settings" (a private chat's "Settings" record with the user, as
                       // ChatStore.getChatForObject reads it) gets "history" set to now in seconds,
                       // with a new record built when none exists.
                       LocalDataStore dataStore = chatFragment.getDataStore();
                       // The same seconds value is used for both the update and the new record, so
                       // they carry one mark.
                       String historyValue = SystemUtils.currentTimeSeconds() + "";
                       JSONObject settings = dataStore.getRecordField(chatId, "settings",
                               chatFragment.getDataStore().getSettingsRecord(chatId));
                       dataStore.saveJsonRecursive(null,
                               settings != null
                                       ? JsonUtils.put(settings, "history", historyValue)
                                       : ItemsDatabase.buildItem(null, chatId, "Settings",
                                       JsonUtils.put(JsonUtils.put(new JSONObject(), "history", historyValue),
                                               "writer", BaseApplication.userProfile.getCode()).toString()));
                       // A group's or channel's "settings" has no code of its own: it is stored
                       // within the chat's record, where getChatForObject reads it.
                       if (settings != null && !settings.has("code")) {
                           dataStore.putItem(null, JsonUtils.put(dataStore.readRecord(chatId), "settings", settings));
                       }
                       chatFragment.loadDiscussionList(true);
                   }
               } else if (menuItem.getItemId() == R.id.action_menu_block) {
                   // Blocking sends the current time in seconds as the value, while unblocking
                   // sends the string "false".
                   ChatRequests.setChatSetting(
                           chatId, "block",
                           SystemUtils.currentTimeSeconds() + "",
                           new ResponseCallback(chatFragment.getActivity()) {
                               @Override
                               public void onResult (String source) {
                                   chatFragment.loadDiscussionList(true);
                               }

                               @Override
                               public void onBytes (byte[] bytes) {

                               }
                           }
                   );
               } else if (menuItem.getItemId() == R.id.action_menu_unblock) {
                   ChatRequests.setChatSetting(
                           chatId, "block", false + "",
                           new ResponseCallback(chatFragment.getActivity()) {
                               @Override
                               public void onResult (String source) {
                                   chatFragment.loadDiscussionList(true);
                               }

                               @Override
                               public void onBytes (byte[] bytes) {

                               }
                           }
                   );
               } else if (menuItem.getItemId() == R.id.action_menu_delete) {
                   // Managers get no request here either. For others, delete sends the same leave
                   // request as the leave item.
                   if (canManage) {
                       return false;
                   }
                   ChatRequests.leaveChat(
                           chatId, new ResponseCallback(chatFragment.getActivity()) {
                               @Override
                               public void onResult (String source) {
                                   chatFragment.loadDiscussionList(true);
                               }

                               @Override
                               public void onBytes (byte[] bytes) {
                               }
                           }
                   );
               } else if (menuItem.getItemId() == R.id.action_menu_destroy) {
                   if (canManage) {
                       // Destroy is for managers only; for other users this item does nothing.
                       ChatRequests.setChatSetting(
                               chatId, "destroy",
                               SystemUtils.currentTimeSeconds() + "",
                               new ResponseCallback(chatFragment.getActivity()) {
                                   @Override
                                   public void onResult (String source) {
                                       chatFragment.loadDiscussionList(
                                               true
                                       );
                                       // After the server confirms, the chat's messages are
                                       // cleared. The chat code is then passed to saveRecord with
                                       // a null table, the same call ChatStore.putItem makes on a
                                       // replaced Settings record.
                                       chatFragment.getDataStore().clearMessages(chatId);
                                       chatFragment.getDataStore().saveRecord(
                                               chatId, null
                                       );
                                   }

                                   @Override
                                   public void onBytes (byte[] bytes) {

                                   }
                               }
                       );
                   }
               }
        return false;
    }
}

/*
 * Builds and starts the messenger's network requests: sending a message, leaving a discussion and
 * changing a discussion setting, all on URLs from buildMessengerPath. Leave and setting requests
 * show a progress dialog that cannot be cancelled. They wrap the caller's callback, store the
 * server's reply in shared storage first, and call the caller's onResult only when the reply holds
 * the expected object. Otherwise they show a toast.
 */
package app.messenger;

import androidx.fragment.app.FragmentActivity;

import app.attach.JsonResultTask;
import app.attach.MediaStorage;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ExamExporter;


import app.http.ProgressDialogBuilder;

import app.json.JsonUtils;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import java.io.IOException;

import org.json.JSONObject;

public final class ChatRequests extends ExamExporter {

    public static final int defaultCode = 0;

    /**
     * footer goes in the body, holding the new-msg[...] keys that ChatStore.prepareMessage builds,
     * and discussion goes in the query. The label from new-msg[Designation] lets ChatSendCallback
     * report the temporary key when the reply lacks one.
     */
    public static void sendMessage (JSONObject footer, JSONObject discussion, FragmentActivity _fragment) {
        String requestUrl = buildMessengerPath("chat/send");
        String sendingLabel = JsonUtils.getString("new-msg[Designation]", footer);
        JsonResultTask jsonReceiver = Downloader.createPostTask(new ChatSendCallback(_fragment, sendingLabel));
        jsonReceiver.setBodyParams(footer);
        jsonReceiver.setQueryParams(discussion);
        jsonReceiver.execute(requestUrl);
    }

    public static String buildMessengerPath (String query) {
        // Only one leading slash is dropped, so "/chat/send" and "chat/send" both give
        // "messenger/chat/send".
        query = query.startsWith("/")
                ? query.substring(1) : query;
        // building new request url
        return Downloader.buildUrl("messenger/" + query);
    }

    public static void leaveChat (String chatCode, ResponseCallback _callback) {
        String requestUrl = ChatRequests.buildMessengerPath("chats/leave/item:" + chatCode);
        ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(_callback.context);
        progressDialog.cancelable = false;
        progressDialog.setMessageResource(R.string.str_sending_request);
        JsonResultTask jsonReceiver = Downloader.createTask(new ResponseCallback() {
            @Override
            public void onResult (String source) throws IOException {
                JSONObject updateFeed = Downloader.parseJson(source);
                updateFeed = JsonUtils.getObject("discussions", updateFeed);
                // A reply without a "discussions" object is shown raw as a toast, and the caller
                // is not notified.
                if (updateFeed == null) {
                    BaseApplication.showToastMessage(source);
                }
                else {
                    // On success the discussion list replaces the encrypted file. The caller's
                    // onResult then gets the fixed string "ok" rather than the reply.
                    MediaStorage.writeEncryptedFile(updateFeed.toString(), "me_discs.xml");
                    // clearing all conversation messages
                    BaseApplication.chatStore.clearMessages(chatCode);
                    // notify the caller
                    _callback.onResult("ok");
                }
            }

            @Override
            public void onBytes (byte[] bytes) {

            }
        });
        jsonReceiver.progressDialog = progressDialog;
        jsonReceiver.execute(requestUrl);
    }

    public static void setChatSetting (String chatCode, String settingName, String settingValue,
                                       ResponseCallback _callback) {
        // Name and value travel as path segments. For example, chat AB, setting block and value
        // false give "messenger/chats/settings/target:AB/set:block/value:false".
        String requestUrl = buildMessengerPath("chats/settings/target:" + chatCode
                + "/set:" + settingName + "/value:" + settingValue);
        ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(_callback.context);
        progressDialog.cancelable = false;
        progressDialog.setMessageResource(R.string.str_sending_request);
        JsonResultTask jsonReceiver = Downloader.createTask(new ResponseCallback() {
            @Override
            public void onResult (String source) throws IOException {
                JSONObject updateFeed = Downloader.parseJson(source);
                JSONObject settings = JsonUtils.getObject("settings", updateFeed);
                if (updateFeed != null && settings != null) {
                    // The settings are saved before the caller runs, so a list it reloads sees the
                    // new value.
                    BaseApplication.chatStore.saveJsonRecursive(null, settings);
                    // notify callback
                    _callback.onResult(settings.toString());
                }
                else {
                    BaseApplication.toastRes(R.string.str_request_faild);
                }
            }

            @Override
            public void onBytes (byte[] bytes) {

            }
        });
        jsonReceiver.progressDialog = progressDialog;
        jsonReceiver.execute(requestUrl);
    }

    @Override
    public String getExamPath(String key) {
        return null;
    }

    @Override
    public String getSubmitPath(String key) {
        return null;
    }

    @Override
    public String getResultPath(String key) {
        return null;
    }

    @Override
    public String getTargetId() {
        return "messenger";
    }
}

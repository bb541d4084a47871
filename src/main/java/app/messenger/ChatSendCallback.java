/*
 * Handles the server's reply to a sent message. It takes the stored message from the reply's
 * "send" object, saves it in the shared chat store and broadcasts a message-synced intent. On
 * success the intent carries a success flag and the server code; on failure it carries a failed
 * flag. In both cases a "Designation" extra holds the reply's designation or, on failure, the
 * temporary key given at construction, which ties the result to the pending message.
 */
package app.messenger;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;


import app.json.JsonUtils;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

public final class ChatSendCallback extends ResponseCallback {

    /**
     * Temporary key of the pending message; it is broadcast only when the reply has no
     * designation.
     */
    public final String designation;

    public final ResponseCallback nextCallback;

    public ChatSendCallback (FragmentActivity _fragment, String _designation) {
        super(_fragment);
        designation = _designation;
        nextCallback = null;
    }

    @Override
    public void onResult (String source) throws IOException {
        Intent refreshIntent = new Intent("ir.sampledev.messenger.chat.message.synced");
        JSONObject updateFeed = Downloader.parseJson(source);
        JSONObject jsonItem = JsonUtils.getObject("send", updateFeed);
        String itemKey = JsonUtils.getString("Designation", jsonItem);

        if (jsonItem == null || itemKey == null) {
            ChatRequests.buildMessengerPath("chat/send");
            refreshIntent.putExtra("failed", true);
            itemKey = designation;
        } else {
            refreshIntent.putExtra("success", true);
            refreshIntent.putExtra(
                    "code",
                    ItemBase.getCode(jsonItem)
            );
        }
        refreshIntent.putExtra("Designation", itemKey);
        BaseApplication.chatStore.saveChat(jsonItem);
        BaseApplication.broadcastIntent(context, refreshIntent);
        if (nextCallback != null) {
            nextCallback.onJson(jsonItem);
        }
    }

    @Override
    public void onBytes (byte[] bytes) {

    }
}

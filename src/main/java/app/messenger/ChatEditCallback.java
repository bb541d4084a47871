/*
 * Handles the server's reply to a message edit. It parses the reply, takes the edited message from
 * its "edit" object, stores it in the shared chat store and broadcasts a message-synced intent.
 * The intent carries the message code under both "edit_message" and "code", plus a success or a
 * failed flag. An optional follow-up callback then receives the edited message JSON.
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

public final class ChatEditCallback extends ResponseCallback {

    public final ResponseCallback nextCallback;

    public ChatEditCallback (FragmentActivity _fragment) {
        super(_fragment);
        nextCallback = null;
    }

    @Override
    public void onResult (String source) throws IOException {
        JSONObject updateFeed = Downloader.parseJson(source);
        Intent refreshIntent = new Intent("ir.sampledev.messenger.chat.message.synced");
        JSONObject jsonItem = JsonUtils.getObject("edit", updateFeed);
        String itemKey = ItemBase.getCode(jsonItem);

        refreshIntent.putExtra("edit_message", itemKey);
        refreshIntent.putExtra("code", itemKey);
        // A missing "edit" object or a message without a code counts as a failure.
        if (jsonItem == null || itemKey == null) {
            ChatRequests.buildMessengerPath("chat/edit");
            refreshIntent.putExtra("failed", true);
        }
        else {
            refreshIntent.putExtra("success", true);
        }
        BaseApplication.chatStore.saveChat(jsonItem);
        // The broadcast goes out in both outcomes, and receivers tell them apart by the success or
        // failed extra.
        BaseApplication.broadcastIntent(context, refreshIntent);
        if (nextCallback != null) {
            nextCallback.onJson(jsonItem);
        }
    }

    @Override
    public void onBytes (byte[] bytes) {

    }
}

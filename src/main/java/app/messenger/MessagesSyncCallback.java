/*
 * Applies a messages sync reply. The discussion list goes to the encrypted discussions file, and
 * each entry under "items" is saved in the chat store. Each profile stored under its own writer
 * code is saved as user JSON. A messages-synced intent is then broadcast, with an extra for each
 * section found and a success flag when any section was found. Finally the wrapped results
 * callback gets the reply.
 */
package app.messenger;

import android.content.Intent;

import app.attach.MediaStorage;

import app.core.BaseApplication;
import app.core.Downloader;


import app.json.JsonUtils;

import app.net.ResponseCallback;

import java.io.IOException;

import org.json.JSONObject;

public final class MessagesSyncCallback extends ResponseCallback {

    public final ResponseCallback nextCallback;

    public MessagesSyncCallback (DiscussionFragment.ResultsCallback _callback) {
        nextCallback = _callback;
    }

    @Override
    public void onResult (String source) throws IOException {
        Intent refreshIntent = new Intent("ir.sampledev.messenger.messages.synced");
        JSONObject updateFeed = Downloader.parseJson(source);
        JSONObject jsonItems = JsonUtils.getObject("items", updateFeed);
        JSONObject jsonProfiles = JsonUtils.getObject("profiles", updateFeed);
        JSONObject discussionList = JsonUtils.getObject("discs", updateFeed);

        if (discussionList != null) {
            refreshIntent.putExtra("discs", true);
            refreshIntent.putExtra("success", true);
            MediaStorage.writeEncryptedFile(discussionList.toString(), "me_discs.xml");
        }

        String[] itemList = JsonUtils.getKeys(jsonItems);
        //noinspection DuplicateExpressions
        if (itemList != null) {
            refreshIntent.putExtra("items", true);
            refreshIntent.putExtra("success", true);
            for (String key : itemList) {
                JSONObject item = JsonUtils.getObject(key, jsonItems);

                if (item != null) {
                    BaseApplication.chatStore.saveJsonRecursive(null, item);
                }
            }
        }

        String[] profilesList = JsonUtils.getKeys(jsonProfiles);
        //noinspection DuplicateExpressions
        if (profilesList != null) {
            refreshIntent.putExtra("profiles", true);
            refreshIntent.putExtra("success", true);
            for (String key : profilesList) {
                JSONObject profile = JsonUtils.getObject(key, jsonProfiles);

                if (profile != null) {
                    // only a profile stored under its own writer code is saved
                    if (key != null && profile.has("writer")) {
                        // A profile whose writer cannot be read by getString is skipped by the
                        // empty catch.
                        try {
                            if (key.equals(profile.getString("writer"))) {
                                BaseApplication.fileStorage.saveUserJson(key, profile.toString());
                            }
                        } catch (Exception e) {}
                    }
                }
            }
        }

        // The broadcast goes out even when no section was found; receivers then see no success
        // extra.
        BaseApplication.broadcastIntent(null, refreshIntent);
        if (nextCallback != null) {
            // The callback gets a fresh parse of the whole reply, not only the items.
            nextCallback.onJson(Downloader.parseJson(source));
        }
    }

    @Override
    public void onBytes (byte[] bytes) {

    }
}

/*
 * Handles the mall subjects reply. On a parseable reply it writes the JSON text encrypted to
 * malls_subjects.xml in the commerce directory, has the commerce store sync mall subjects, then
 * broadcasts a subjects-update intent. Unparseable replies and byte payloads change nothing.
 */
package commerce;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.Downloader;
import app.net.ResponseCallback;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class MallSubjectsCallback extends ResponseCallback {
    public MallSubjectsCallback(Context context) {
        super(context);
    }

    @Override
    public final void onResult(final String data) {
        final JSONObject commerce = Downloader.parseJson(data);
        if (commerce == null) {
            // On an unparseable reply nothing is written or broadcast; the built path is not kept.
            CommerceApi.getCommercePath("mall_subjects");
			return;
        }
        
		CommerceSync synch = BaseApplication.commerceStore;
        // The parsed object is serialized again, so the file holds the JSON text and not the raw
        // reply.
        final String json = commerce.toString();
		final String fname = BaseApplication.fileStorage.commerceDir + "/malls_subjects.xml";
        MediaStorage.writeEncryptedFile(json, fname);
        synch.syncMallSubjects();
        //now send broadcast messages
        Intent intent = new Intent("ir.fallon.Commerce.subjectsupdate");
        // The broadcast goes out only after syncMallSubjects has returned.
        BaseApplication.broadcastIntent(null, intent);
    }

    @Override
    public final void onBytes(byte[] data) {}
}

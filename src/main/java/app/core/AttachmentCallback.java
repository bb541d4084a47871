package app.core;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * Receives an item's attachment record downloaded from the server (Tools/FindAttached): a JSON
 * item is handed to the store of the screen that asked (the callback's BaseFragmentActivity),
 * then the reply goes on to callback, which opens the item.
 */
public final class AttachmentCallback extends ResponseCallback {
    public final ResponseCallback callback;
    public final String url;
    public final String itemId;

    public AttachmentCallback(Context context, ResponseCallback callback, String url, String itemId) {
        super(context);
        this.callback = callback;
        this.url = url;
        this.itemId = itemId;
    }

    @Override
    public void onResult(String reply) throws IOException {
        store(reply);
        callback.onResult(reply);
    }

    @Override
    public void onBytes(byte[] data) throws IOException {
        store(data == null ? null : new String(data));
        callback.onBytes(data);
    }

    void store(String reply) {
        JSONObject item = JsonUtils.parseObject(reply);
        if (item != null && callback.context instanceof BaseFragmentActivity) {
            ItemBase model = ((BaseFragmentActivity) callback.context).getNavigationModel();
            if (model != null) {
                model.processItem(item);
            }
        }
    }
}

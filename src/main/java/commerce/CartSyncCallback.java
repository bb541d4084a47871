/*
 * Handles the cart sync reply. It parses the reply, stores an empty cart when the object has
 * "empty" or the "cart" string when it has "cart", then passes the parsed object to the optional
 * next callback. Byte responses are ignored.
 */
package commerce;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.Downloader;
import app.net.ResponseCallback;

import app.json.JsonUtils;

public final class CartSyncCallback extends ResponseCallback {
    public final ResponseCallback next;

    public CartSyncCallback(ResponseCallback responseCallback) {
        this.next = responseCallback;
    }

    @Override
    public final void onResult(final String data) throws IOException {
        JSONObject object = Downloader.parseJson(data);
        if (object == null) {
            // On an unparseable reply nothing is saved and next is not called; the built URL is
            // not kept.
            CommerceApi.getCommerceUrl("User/Cart/Sync");
			return;
        } else if (object.has("empty"))
			BaseApplication.commerceStore.saveCart(null, "");
		else if (object.has("cart")) {
            String cart = JsonUtils.getString("cart", object);
			BaseApplication.commerceStore.saveCart(null, cart);
        }
        if (next != null) {
            // Runs after saving, so next sees the cart already stored.
            next.onJson(object);
        }
    }

    @Override
    public final void onBytes(byte[] data) {}
}

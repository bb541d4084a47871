/*
 * Runnable that feeds payload to the store's processItem on whatever thread runs it, discarding
 * both the result and any exception.
 */
package app.core;

import app.lms.views.LmsSyncManager;

import org.json.JSONObject;

public final class ItemQueryTask implements Runnable {
    public final ItemBase item;
    public final JSONObject payload;

    public ItemQueryTask(LmsSyncManager item, JSONObject payload) {
        this.item = item;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            item.processItem(payload);
        } catch (Exception ignored) {
        }
    }
}

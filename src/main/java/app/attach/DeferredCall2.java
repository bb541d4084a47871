/*
 * Holds a key and a value so that the call FileStorage.saveToDownloads(key, value) can be queued
 * and run later; run never reads the stored session.
 */
package app.attach;

import app.http.FileStorage;

public final class DeferredCall2 implements Runnable {

    public final MediaStorage session;
    public final String key;
    public final String value;

    public DeferredCall2(MediaStorage uploadInitOnlyActivity, String str, String str2) {
        this.session = uploadInitOnlyActivity;
        this.key = str;
        this.value = str2;
    }

    @Override
    public final void run() {
        FileStorage.saveToDownloads(this.key, this.value);
    }
}

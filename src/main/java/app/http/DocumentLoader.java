/*
 * Starts a document load: load replaces the shared static cache with a StreamServerState built
 * from a File at docUrl and the request. It then runs a LoadTask on a new thread with headerUrl,
 * the activity and the callback, and returns a loader holding that state.
 */
package app.http;

import android.app.Activity;

import java.io.File;

import app.attach.JsonResultTask;

public final class DocumentLoader {
    /**
     * Shared by all instances, and each load call overwrites it before its thread starts.
     */
    public static StreamServerState cache;
    public DocumentLoader(StreamServerState cache) {
        this.cache = cache;
    }
    public static DocumentLoader load(Activity activity, String docUrl, JsonResultTask request, String headerUrl, final LoadCallback callback) {
        cache = new StreamServerState(new File(docUrl), request);
        new Thread(new LoadTask(headerUrl, activity, callback)).start();
        return new DocumentLoader(cache);
    }
    public interface LoadCallback {
        void onLoaded(String docUrl);
    }
}

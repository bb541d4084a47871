package app.http;

import java.io.File;

import app.attach.JsonResultTask;

/**
 * The state of the local stream server (DocumentLoader): the file it serves, the download task
 * still writing that file (null when none), and its thread; clearing running and interrupting
 * serverThread stop it.
 */
public final class StreamServerState {
    public final File file;
    public final JsonResultTask task;
    public volatile boolean running;
    public volatile Thread serverThread;

    public StreamServerState(File file, JsonResultTask task) {
        this.file = file;
        this.task = task;
    }

    /** Whether the download that writes the file is still going, so more bytes will come. */
    public boolean isGrowing() {
        return task != null && task.getStatus() != android.os.AsyncTask.Status.FINISHED && !task.isCancelled();
    }
}

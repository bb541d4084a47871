package app.core;

import android.content.Intent;

import java.io.File;

import org.json.JSONObject;

import app.attach.JsonResultTask;
import app.http.SessionRequest;
import app.json.JsonUtils;
import app.net.ResponseCallback;

/**
 * Server requests: URLs under BaseApplication.serverUrl, tasks that carry a callback and a request
 * with the app's session, reply parsing, and the one app-wide file download whose progress goes
 * out as ACTION_DOWNLOAD_PROGRESS broadcasts with the extra "link".
 */
public class Downloader {
    public static final String ACTION_DOWNLOAD_PROGRESS = "ir.fallon.download_progress";
    public static final String DEFAULT_ERROR = "Server Connection Error, Please Try Again";
    public static final String invalidResponseMessage = "Invalid Server Response";
    public static final String missingProfileMessage = "Profile Not Found On Server";

    /** The running download, cleared by JsonResultTask when it ends; equals() matches its URL. */
    public static JsonResultTask activeTask;
    /** The URL of the last started download. */
    public static String currentJob;
    /** The text of the last reply that parseJson could not read. */
    public static String lastError;

    /** An API URL: "user/update" gives serverUrl + "/user/update"; parameters are "/name:value" segments. */
    public static String buildUrl(String path) {
        return BaseApplication.serverUrl + "/" + path;
    }

    /** A web page URL for the browser or for sharing, e.g. "Lms/Exams/Take/eid:5". */
    public static String getLmsUrl(String path) {
        return BaseApplication.webBaseUrl + "/" + path;
    }

    /** The download URL of a stored file (attachment, poster) by its name, under the files host. */
    public static String getDownloadUrl(String name) {
        return BaseApplication.directDownloadUrl + "/" + name;
    }

    /** Collapses repeated slashes, except the pair after the scheme. */
    public static String normalizeUrl(String url) {
        return url.replaceAll("(?<!:)/{2,}", "/");
    }

    /** A GET task (POST once body params are set) whose text reply goes to callback.onResult. */
    public static JsonResultTask createTask(ResponseCallback callback) {
        JsonResultTask task = new JsonResultTask();
        task.contextHolder = callback;
        task.httpClient = new SessionRequest(BaseApplication.requestFactory);
        return task;
    }

    /** A multipart POST: body params as fields, query params as the files to send. */
    public static JsonResultTask createPostTask(ResponseCallback callback) {
        JsonResultTask task = createTask(callback);
        task.mode = 2; // RequestTask.UPLOAD
        return task;
    }

    /** A download: execute(url[, path]) hands the body (or "true" once saved to path) to callback.onBytes. */
    public static JsonResultTask createDownloadTask(ResponseCallback callback) {
        JsonResultTask task = createTask(callback);
        task.mode = 3; // RequestTask.DOWNLOAD
        return task;
    }

    /** The reply as a JSON object, or null (keeping the text in lastError) when it is not one. */
    public static JSONObject parseJson(String reply) {
        JSONObject json = JsonUtils.parseObject(reply);
        if (json == null) {
            lastError = reply;
        }
        return json;
    }

    public static boolean isDownloading() {
        return activeTask != null;
    }

    /**
     * Downloads url into path (resuming a partial file) as the active download. Receivers of
     * ACTION_DOWNLOAD_PROGRESS get "link" with "progress_update", then "download_finish" or
     * "download_abort" ("progress_abort" when cancelled). task may carry a progress bar; callback,
     * if any, gets the bytes afterwards.
     */
    public static void download(final String url, final String path, JsonResultTask task, final ResponseCallback callback) {
        if (task == null) {
            task = createTask(null);
        }
        task.mode = 3; // RequestTask.DOWNLOAD
        task.contextHolder = new ResponseCallback(BaseApplication.getAppContext()) {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onBytes(byte[] bytes) throws java.io.IOException {
                String text = new String(bytes);
                if (!text.equals("cancel")) {
                    boolean saved = path != null ? text.equals("true") : !text.startsWith("{\"exec\":false");
                    BaseApplication.broadcastIntent(context, new Intent(ACTION_DOWNLOAD_PROGRESS)
                            .putExtra("link", url).putExtra(saved ? "download_finish" : "download_abort", true));
                }
                if (callback != null) {
                    callback.onBytes(bytes);
                }
            }
        };
        task.broadcastIntent = new Intent(ACTION_DOWNLOAD_PROGRESS).putExtra("link", url);
        // Set now (not only when the task runs), so activeTask.equals(url) holds at once.
        task.httpClient.url = url;
        activeTask = task;
        currentJob = url;
        if (path != null) {
            task.execute(url, path);
        } else {
            task.execute(url);
        }
    }

    /** Stops the active download of url; its partial file stays and a later download resumes it. */
    public static void cancelDownload(String url) {
        if (activeTask != null && activeTask.equals(url)) {
            activeTask.cancel(true);
        }
    }

    /** Downloads a stored file by name into its local place, unless it is already there. */
    public static void prefetch(String name) {
        String path = BaseApplication.fileStorage.resolveFilePath(name, null);
        if (!new File(path).isFile()) {
            download(getDownloadUrl(name), path, null, null);
        }
    }
}

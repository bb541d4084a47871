package app.attach;

import app.core.Downloader;
import app.http.HttpRequest;
import app.http.RequestTask;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Concrete {@link RequestTask} whose result is a JSON object.<br>
 * <p>
 * The {@code "Type"} key tells how to read the {@code "Result"} value (one of
 * {@code "Boolean"}, {@code "Byte"} or {@code "String"}); the value is then
 * passed as text, or as bytes in mode 3, to the task's result holder.
 */
public final class JsonResultTask extends RequestTask {

    /**
     * Returns the request URL, or null without a request; equals() compares tasks by this value.
     */
    public final String getResultText() {
        HttpRequest request = httpClient;
        return request != null ? request.url : null;
    }

    @Override
    public final void onPostExecute(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        // Clear the last update time
        lastUpdateTime = 0L;
        if (isCancelled()) {
            onCancelled();
        } else {
            String jsonString;

            try {
                // Boolean results become "true" or "false"; an unrecognised Type yields null.
                String variantType = jsonObject.getString("Type");

                if (variantType.equals("String") || variantType.equals("Byte"))
                    jsonString = jsonObject.getString("Result");
                else if (variantType.equals("Boolean"))
                    jsonString = (jsonObject.getBoolean("Result") ? "true" : "false");
                else
                    jsonString = null;
            } catch (Exception exc) {
                // When Type is missing or unreadable, the raw Result is used, or "No String" if
                // that fails too.
                try {
                    jsonString = jsonObject.getString("Result");
                } catch (Exception exc2) {
                    jsonString = "No String";
                }
            }

            // Mode 3 delivers the text as bytes in the platform default charset.
            if (mode == 3) {
                try {
                    contextHolder.onBytes(jsonString.getBytes());
                } catch (Exception exc) {
                    if (exc instanceof IOException)
                        throw new RuntimeException(exc);
                    // IOException is wrapped; other exceptions are rethrown unchanged.
                    throw (RuntimeException) exc;
                }
            } else {
                // Keep only the text between the outermost braces
                int start = jsonString.indexOf("{");
                int end = jsonString.lastIndexOf("}");
                if (!enabled && start >= 0 && end >= 0)
                    jsonString = jsonString.substring(start, end + 1);

                try {
                    contextHolder.onResult(jsonString);
                } catch (IOException exc) {
                    throw new RuntimeException(exc);
                }
            }
            // Lock release and progress cleanup run only on the non-cancelled path.
            if (wakeLock != null)
                wakeLock.release();

            // Restore the progress views
            if (progressBar != null) {
                progressBar.setVisibility(progressVisibility);
            }
            if (progressDialog != null) {
                progressDialog.dismissAll();
            }
        }

        // Ensure that the current task is no longer marked as active
        if (Downloader.isDownloading()) {
            // equals() matches by URL, so the slot is cleared for any task with the same URL.
            if (Downloader.activeTask.equals(this))
                Downloader.activeTask = null;
        }
    }

    /**
     * Equal to another task with the same non-null URL, or to a String equal to that URL.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (object instanceof JsonResultTask) {
            JsonResultTask other = (JsonResultTask) object;
            if (other.getResultText() == null || getResultText() == null)
                return false;
            if (other.getResultText().equals(getResultText()))
                return true;
        }
        if (object instanceof String) {
            if (getResultText() == null)
                return false;
            if (object.equals(getResultText()))
                return true;
        }
        return false;
    }

    @Override
    public final void onCancelled() {
        // Also reached from onPostExecute when cancelled, so the active slot is cleared on either
        // path.
        super.onCancelled();

        // Ensure that the current task is no longer marked as active
        if (!Downloader.isDownloading())
            return;
        if (Downloader.activeTask.equals(this))
            Downloader.activeTask = null;
    }
}

/*
 * Runs one HTTP exchange on an AsyncTask worker thread and reports the outcome as a JSONObject
 * holding a "Type" and a "Result". doInBackground picks the path from mode: DOWNLOAD streams a
 * body into memory or into a file with resume support, UPLOAD sends a multipart form built from
 * bodyParams and files named by query parameters, and every other mode goes to runRequest for a
 * plain GET or form-encoded POST. Callers set the public fields and setters (httpClient, plus an
 * optional progress bar, dialog, broadcast intent and contextHolder) before execute. While the
 * worker runs, publishProgress feeds onProgressUpdate, which drives the progress widgets and
 * rate-limited broadcasts. onPreExecute and onCancelled set up and tear down that UI state and the
 * wake lock.
 */
package app.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ResponseCallback;
import app.json.JsonUtils;

/**
 * The lint suppression covers the locale-less toLowerCase used on the response content type in
 * runRequest. The class extends the raw AsyncTask, so parameters, progress values and results are
 * plain Objects that the overrides cast to String[], Integer[] and JSONObject.
 */
@SuppressLint("DefaultLocale")
public class RequestTask extends AsyncTask {
    /**
     * Extra names used on broadcastIntent: progressKey carries the percentage as a string ("-1" on
     * cancel), totalKey the second published value when there is one, and abortKey is set to true
     * only by onCancelled.
     */
    public final String progressKey = "progress_update";
    public final String totalKey = "progress_total";
    public final String abortKey = "progress_abort";
    /**
     * Holds the most recent 4096-byte read buffer from the non-JSON route of runRequest; it is the
     * same array the loop keeps reusing, so its contents change on every read.
     */
    public byte[] buffer;
    /**
     * Values for mode; doInBackground treats only DOWNLOAD and UPLOAD specially, so NONE and
     * GET_POST both end up in runRequest.
     */
    public static final int NONE = 0;
    static final int GET_POST = 1;
    static final int UPLOAD = 2;
    static final int DOWNLOAD = 3;
    public int mode;
    /**
     * Byte counters behind the percentages passed to publishProgress; each transfer loop resets
     * bytesTransferred before it starts, and totalBytes is recomputed per response or per uploaded
     * file.
     */
    public long totalBytes;
    public long bytesTransferred;
    /**
     * Minimum number of whole seconds between two progress broadcasts, compared with
     * lastUpdateTime, which is in seconds and is 0 while no broadcast window is open.
     */
    public final int updateIntervalSec;
    public InputStream inputStream;
    public OutputStream outputStream;
    public long lastUpdateTime;
    /**
     * Supplies the Context for the wake lock and broadcasts, and receives the bytes of "cancel"
     * when the task is cancelled.
     */
    public ResponseCallback contextHolder;
    public boolean enabled;
    public ProgressBar progressBar;
    /**
     * Visibility the bar had when it was attached through setProgressBar, restored by onCancelled
     * after onPreExecute forced the bar visible.
     */
    public int progressVisibility;
    public ProgressDialogBuilder progressDialog;
    /**
     * The same Intent is reused for every broadcast, so putExtra only overwrites the keys it sets
     * and extras from earlier sends stay on it.
     */
    public Intent broadcastIntent;
    public PowerManager.WakeLock wakeLock;
    /**
     * Must be set before execute: doInBackground returns a Boolean false result at once when it is
     * null, and every path reads its url, method and connection settings.
     */
    public HttpRequest httpClient;
    /**
     * queryParams is read only by the UPLOAD path as its source of files; bodyParams becomes
     * form-urlencoded data in runRequest and DOWNLOAD, and multipart text fields in UPLOAD.
     */
    public JSONObject queryParams;
    public JSONObject bodyParams;
    public String method;
    /**
     * Texts placed in the error JSON returned when the URL yields no connection, when a request or
     * response stream cannot be opened, and when I/O fails during the exchange.
     */
    public final String badUrlMessage;
    public final String connectionErrorMessage;
    public final String responseErrorMessage;
    /**
     * Multipart framing pieces: each part starts with "--*****" and CRLF, and the body ends with
     * "--*****--"; the boundary also goes into the Content-Type header in the UPLOAD path.
     */
    public final String lineEnd;
    public final String boundaryPrefix;
    public final String boundary;

    /**
     * Starts in GET_POST mode with GET as the method and no UI, broadcast or client attached;
     * callers fill those fields before execute.
     */
    public RequestTask() {
        super();
        this.mode = GET_POST;
        this.updateIntervalSec = 1;
        this.lastUpdateTime = 0;
        this.contextHolder = null;
        this.enabled = false;
        this.progressBar = null;
        this.progressVisibility = View.INVISIBLE;
        this.progressDialog = null;
        this.broadcastIntent = null;
        this.wakeLock = null;
        this.httpClient = null;
        this.queryParams = null;
        this.bodyParams = null;
        this.method = "GET";
        this.badUrlMessage = "Bad Url ?";
        this.connectionErrorMessage = "Server Connection Error";
        this.responseErrorMessage = "Server Response Error";
        this.lineEnd = "\r\n";
        this.boundaryPrefix = "--";
        this.boundary = "*****";
    }

    /**
     * Wraps text as {"Type":"String","Result":text}. A null string leaves out the Result key,
     * since JSONObject.put removes a key when given null.
     */
    public static JSONObject stringResult(String string) {
        JSONObject result = new JSONObject();
        try {
            result.put("Type", "String");
            result.put("Result", string);
        } catch (JSONException ignore) {
        }
        return result;
    }

    /**
     * Same shape with Type "Byte"; the bytes become a String through the platform default charset,
     * so the cancel marker and an in-memory DOWNLOAD body both arrive as text in Result.
     */
    public static JSONObject byteResult(byte[] bytes) {
        JSONObject result = new JSONObject();
        try {
            result.put("Type", "Byte");
            result.put("Result", new String(bytes));
        } catch (JSONException ignore) {
        }
        return result;

    }

    /**
     * A null bar is ignored, leaving any bar set earlier in place; the current visibility is saved
     * so onCancelled can put it back.
     */
    public final void setProgressBar(final ProgressBar bar) {
        if (bar != null) {
            this.progressBar = bar;
            this.progressVisibility = bar.getVisibility();
        }
    }

    /**
     * Writes one text part of the multipart body: boundary line, Content-Disposition with the
     * field name, a UTF-8 text/plain header, a blank line, the value's toString in UTF-8 and a
     * closing CRLF. Any exception is swallowed, so a failing part does not stop the caller from
     * writing the next one.
     */
    public final void writeFormField(final DataOutputStream out, final String name, final Object value) {
        try {
            out.writeBytes(boundaryPrefix + boundary + lineEnd);
            out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
            out.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd);
            out.writeBytes(lineEnd);
            out.write(value.toString().getBytes("UTF-8"));
            out.writeBytes(lineEnd);
            out.flush();
        } catch (Exception ignore) {
        }
    }

    /**
     * Only a non-empty object is taken, and it also switches the method to POST; a null or empty
     * object keeps the earlier method and body.
     */
    public final void setBodyParams(final JSONObject json) {
        if (json != null && json.length() > 0) {
            this.method = "POST";
            this.bodyParams = json;
        }
    }

    /**
     * Also switches the method to POST when given a non-empty object, even though queryParams is
     * read only by the UPLOAD path.
     */
    public final void setQueryParams(final JSONObject json) {
        if (json != null && json.length() > 0) {
            this.method = "POST";
            this.queryParams = json;
        }
    }

    /**
     * AsyncTask calls this variant with the result when cancellation wins; the cast expects the
     * JSONObject that doInBackground returns, and the super call hands off to the no-argument
     * onCancelled below, where all cleanup lives.
     */
    @Override
    public final void onCancelled(final Object obj) {
        final JSONObject jsonObject = (JSONObject) obj;
        super.onCancelled(jsonObject);
    }

    @Override
    public void onCancelled() {
        // Clearing the timestamp makes the first progress update of a later run open a fresh
        // broadcast window.
        lastUpdateTime = 0;
        if (this.progressDialog != null) {
            this.progressDialog.setProgressValue(0);
            this.progressDialog.dismissAll();
        }
        if (this.progressBar != null) {
            // Undoes the drawable swap made in onPreExecute: the determinate drawable was stored
            // as the indeterminate one, so it is copied back before the bar is reset to 0 and
            // given its saved visibility.
            if (this.progressBar.isIndeterminate()) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setProgressDrawable(this.progressBar.getIndeterminateDrawable());
            }
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(this.progressVisibility);
        }

        final Context context;
        if (this.contextHolder != null)
            context = this.contextHolder.context;
        else
            context = null;
        // Tells listeners the transfer was aborted with progress "-1"; an intent without a package
        // is bound to this app's own package before sending, and nothing is sent when no Context
        // is available.
        if (this.broadcastIntent != null) {
            this.broadcastIntent.putExtra(this.progressKey, "-1");
            this.broadcastIntent.putExtra(this.abortKey, true);
            if (this.broadcastIntent.getPackage() == null && context != null)
                this.broadcastIntent.setPackage(context.getPackageName());
            if (context != null)
                context.sendBroadcast(this.broadcastIntent);
        }

        // The wake lock exists only for DOWNLOAD and UPLOAD runs that had a Context. An
        // IOException from onBytes is rethrown as a RuntimeException rather than ignored.
        releaseWakeLock();
        if (contextHolder != null) {
            try {
                contextHolder.onBytes("cancel".getBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        super.onCancelled();
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground. The bar's determinate drawable is stored as
        // its indeterminate drawable and the bar made indeterminate, so it animates until the
        // first onProgressUpdate switches it back.
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        if (this.progressBar != null) {
            if (!this.progressBar.isIndeterminate()) {
                this.progressBar.setIndeterminate(true);
                this.progressBar.setIndeterminateDrawable(this.progressBar.getProgressDrawable());
            }
            this.progressBar.setVisibility(View.VISIBLE);
        }

        // A partial wake lock keeps the CPU running only for the long file transfers, and only
        // when contextHolder has a Context; a plain request never acquires one.
        if (contextHolder != null && contextHolder.context != null && (this.mode == DOWNLOAD || this.mode == UPLOAD)) {
            PowerManager pm = (PowerManager) contextHolder.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }
        super.onPreExecute();
    }

    /**
     * Checking isHeld first avoids releasing a lock that was never acquired or is already
     * released, which a reference-counted WakeLock rejects with an exception.
     */
    private void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld())
            this.wakeLock.release();
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public final void onProgressUpdate(final Object[] values) {
        // Each publishProgress call in this class passes an Integer[], which arrives here as the
        // values array itself; params[0] is the transfer percentage, with optional extra values
        // after it.
        final Integer[] params = (Integer[]) values;
        if (this.progressDialog != null) {
            this.progressDialog.setProgressValue(params[0]);
        }
        if (this.progressBar != null) {
            // The first update after onPreExecute turns the indeterminate bar back into a
            // determinate one by restoring the stored drawable.
            if (this.progressBar.isIndeterminate()) {
                this.progressBar.setIndeterminate(false);
                this.progressBar.setProgressDrawable(this.progressBar.getIndeterminateDrawable());
            }
            this.progressBar.setProgress(params[0]);
        }
        // Broadcasts are throttled: only even percentages up to 100 are considered, and one is
        // sent only when updateIntervalSec seconds have passed since the last send or the value is
        // 100. For example, with the window opened at second 10, an update of 42 at second 10 is
        // skipped, 44 at second 11 is sent and moves the window to 11, and 100 is always sent and
        // then resets lastUpdateTime to 0.
        if (broadcastIntent != null && params[0] % 2 == 0 && params[0] <= 100) {
            // broadcast updates
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis() / 1000;
            }
            if (System.currentTimeMillis() / 1000 - lastUpdateTime >= updateIntervalSec || params[0] == 100) {
                final Context context;
                if (this.contextHolder != null)
                    context = this.contextHolder.context;
                else
                    context = null;
                broadcastIntent.putExtra(progressKey, "" + params[0]);
                // The total extra is added only when exactly two values were published, which
                // happens for multi-file uploads where the second value is the share of files
                // started; downloads publish three values and leave it out.
                if (values.length == 2)
                    broadcastIntent.putExtra(totalKey, "" + params[1]);
                if (broadcastIntent.getPackage() == null && context != null)
                    broadcastIntent.setPackage(context.getPackageName());
                if (context != null)
                    context.sendBroadcast(broadcastIntent);
                lastUpdateTime = System.currentTimeMillis() / 1000;
                if (params[0] == 100)
                    lastUpdateTime = 0;
            }
        }
        super.onProgressUpdate(values);
    }

    /**
     * Plain GET or POST used for every mode other than DOWNLOAD and UPLOAD; params[0] is the URL.
     * When a progress bar or dialog is attached it streams the body itself, publishes progress and
     * returns a Byte "cancel" result if cancelled mid-read; otherwise it reads the reply line by
     * line with timeouts and a separate error code per stage. Both routes otherwise return a
     * String result.
     */
    public final JSONObject runRequest(final String... params) {
        final String url = params[0];
        this.httpClient.url = url;
        this.httpClient.setMethod(method);
        // Only a non-empty bodyParams is copied into the client as jsonBody, which the second
        // route checks before posting.
        if (bodyParams != null && bodyParams.length() != 0) {
            this.httpClient.jsonBody = bodyParams;
        }
        if (progressBar != null || progressDialog != null) {
            final HttpURLConnection connection = this.httpClient.openConnection();
            if (connection == null) {
                // A null connection from openConnection is reported as code 7700. Failing to open
                // either stream is reported as 7710.
                return RequestTask.stringResult(HttpRequest.errorJson(badUrlMessage, "7700"));
            }
            // Cleared so the IOException handler below only closes a stream opened by this call.
            inputStream = null;
            byte[] result;
            try {
                // With a body, the request is sent as application/x-www-form-urlencoded text built
                // from bodyParams and written as UTF-8 before the response is read; setDoOutput
                // and the header must come before connect, since HttpURLConnection rejects request
                // changes once connected.
                if (bodyParams != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String data = HttpRequest.toQueryString(bodyParams);
                    connection.connect();
                    try {
                        outputStream = connection.getOutputStream();
                    } catch (Exception e) {
                        return RequestTask.stringResult(HttpRequest.errorJson(connectionErrorMessage, "7710"));
                    }
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    outputStream.close();
                } else
                    connection.connect();

                try {
                    inputStream = connection.getInputStream();
                    // The Set-Cookie header goes to the client right after the response stream
                    // opens; an exception from either step ends the request with code 7710.
                    this.httpClient.onResponse(connection.getHeaderField("Set-Cookie"));
                } catch (Exception e) {
                    return RequestTask.stringResult(HttpRequest.errorJson(connectionErrorMessage, "7710"));
                }

                // JSON replies are read as lines with "\n" appended after each, so the result
                // gains a trailing newline, and no progress is published on this path.
                if (connection.getContentType() != null && connection.getContentType().toLowerCase().contains("json")) {
                    final StringBuffer responseData = new StringBuffer();
                    final BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = responseReader.readLine()) != null) {
                        if (isCancelled()) {
                            connection.disconnect();
                            inputStream.close();
                            return RequestTask.byteResult("cancel".getBytes());
                        }
                        responseData.append(line + "\n");
                    }
                    result = responseData.toString().getBytes();
                } else {
                    // Other content is read in 4096-byte chunks, with a percentage published per
                    // chunk when Content-Length is known. For instance, Content-Length 8192 after
                    // one full read gives 4096 * 100 / 8192 = 50 and after two gives 100; with no
                    // header totalBytes is 0 and no progress is sent.
                    String contentLength = connection.getHeaderField("Content-Length");
                    totalBytes = Integer.valueOf(contentLength != null ? contentLength : "0");
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[4096];
                    bytesTransferred = 0;
                    while ((len = inputStream.read(buffer)) != -1) {// long running, progressbar update, check cancel
                        if (isCancelled()) {
                            connection.disconnect();
                            inputStream.close();
                            outputStream.close();
                            return RequestTask.byteResult("cancel".getBytes());
                        }
                        this.buffer = buffer;
                        bytesTransferred += len;
                        if (totalBytes > 0) {
                            publishProgress(new Integer[]{(int) (bytesTransferred * 100 / totalBytes)});
                        }
                        outputStream.write(buffer, 0, len);
                    }
                    result = outputStream.toByteArray();
                    outputStream.close();
                }
                connection.disconnect();
                inputStream.close();
            } catch (IOException e) {
                // An I/O failure replaces the body with error JSON carrying the stack trace and
                // code 7712; the stream is closed and the connection dropped, and the text still
                // returns as a String result.
                result = HttpRequest.errorJson(responseErrorMessage + " : " + Log.getStackTraceString(e), "7712").getBytes();
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignore) {
                }
                connection.disconnect();
            }
            return RequestTask.stringResult(new String(result));
        } else {
            // Second route: with no UI attached, the reply is read entirely as text without
            // progress or cancel checks, and each failing stage returns its own error code.
            final HttpRequest request = this.httpClient;
            // A missing method on the client defaults to GET before being reapplied through
            // setMethod.
            if (request.method == null) {
                request.method = "GET";
            }
            final String requestMethod = request.method;
            // The table is written into the shared HttpRequest.EMPTY_JSON only while it has no
            // entries, so later calls that find it filled skip the puts.
            final JSONObject statusCodes = HttpRequest.EMPTY_JSON;
            if (statusCodes.length() <= 0) {
                try {
                    statusCodes.put("100", "100-Continue");
                    statusCodes.put("101", "101-Switching-Protocols");
                    statusCodes.put("102", "102-Processing");
                    statusCodes.put("200", "200-OK");
                    statusCodes.put("201", "201-Created");
                    statusCodes.put("202", "202-Accepted");
                    statusCodes.put("203", "203-Non-Authoritative-Information");
                    statusCodes.put("204", "204-No-Content");
                    statusCodes.put("205", "205-Reset-Content");
                    statusCodes.put("206", "206-Partial-Content");
                    statusCodes.put("207", "207-Multi-Status");
                    statusCodes.put("208", "208-Already-Reported");
                    statusCodes.put("226", "226-IM-Used");
                    statusCodes.put("300", "300-Multiple-Choices");
                    statusCodes.put("301", "301-Moved-Permanently");
                    statusCodes.put("302", "302-Found");
                    statusCodes.put("303", "303-See-Other");
                    statusCodes.put("304", "304-Not-Modified");
                    statusCodes.put("305", "305-Use-Proxy");
                    statusCodes.put("306", "306-Switch-Proxy");
                    statusCodes.put("307", "307-Temporary-Redirect");
                    statusCodes.put("308", "308-Permanent-Redirect");
                    statusCodes.put("400", "400-Bad-Request");
                    statusCodes.put("401", "401-Unauthorized");
                    statusCodes.put("402", "402-Payment-Required");
                    statusCodes.put("403", "403-Forbidden");
                    statusCodes.put("404", "404-Not-!-Found");
                    statusCodes.put("405", "405-Method-Not-Allowed");
                    statusCodes.put("406", "406-Not-Acceptable");
                    statusCodes.put("407", "407-Proxy-Authentication-Required");
                    statusCodes.put("408", "408-Request-Timeout");
                    statusCodes.put("409", "409-Conflict");
                    statusCodes.put("410", "410-Gone");
                    statusCodes.put("411", "411-Length-Required");
                    statusCodes.put("412", "412-Precondition-Failed");
                    statusCodes.put("413", "413-Request-Entity-Too-Large");
                    statusCodes.put("414", "414-Request-URI-Too-Long");
                    statusCodes.put("415", "415-Unsupported-Media-Type");
                    statusCodes.put("416", "416-Requested-Range-Not-Satisfiable");
                    statusCodes.put("417", "417-Expectation-Failed");
                    statusCodes.put("418", "418-I-am-a-teapot");
                    statusCodes.put("419", "419-Authentication-Timeout");
                    statusCodes.put("420", "420-Method-Failure");
                    statusCodes.put("422", "422-Unprocessable-Entity");
                    statusCodes.put("423", "423-Locked");
                    statusCodes.put("424", "424-Failed-Dependency");
                    statusCodes.put("426", "426-Upgrade-Required");
                    statusCodes.put("428", "428-Precondition-Required");
                    statusCodes.put("429", "429-Too-Many-Requests");
                    statusCodes.put("431", "431-Request-Header-Fields-Too-Large");
                    statusCodes.put("440", "440-Login-Timeout");
                    statusCodes.put("444", "444-No-Response");
                    statusCodes.put("449", "449-Retry-With");
                    statusCodes.put("450", "450-Blocked-by-Windows-Parental-Controls");
                    statusCodes.put("451", "451-Unavailable-For-Legal-Reasons");
                    statusCodes.put("494", "494-Request-Header-Too-Large");
                    statusCodes.put("495", "495-Cert-Error");
                    statusCodes.put("496", "496-No-Cert");
                    statusCodes.put("497", "497-HTTP-to-HTTPS");
                    statusCodes.put("498", "498-Token-expired-invalid");
                    statusCodes.put("499", "499-Client-Closed-Request");
                    statusCodes.put("500", "500-Internal-Server-Error");
                    statusCodes.put("501", "501-Not-Implemented");
                    statusCodes.put("502", "502-Bad-Gateway");
                    statusCodes.put("503", "503-Service-Unavailable");
                    statusCodes.put("504", "504-Gateway-Timeout");
                    statusCodes.put("505", "505-HTTP-Version-Not-Supported");
                    statusCodes.put("506", "506-Variant-Also-Negotiates");
                    statusCodes.put("507", "507-Insufficient-Storage");
                    statusCodes.put("508", "508-Loop-Detected");
                    statusCodes.put("509", "509-Bandwidth-Limit-Exceeded");
                    statusCodes.put("510", "510-Not-Extended");
                    statusCodes.put("511", "511-Network-Authentication-Required");
                    statusCodes.put("520", "520-Origin-Error");
                    statusCodes.put("521", "521-Web-server-is-down");
                    statusCodes.put("522", "522-Connection-timed-out");
                    statusCodes.put("523", "523-Proxy-Declined-Request");
                    statusCodes.put("524", "524-A-timeout-occurred");
                    statusCodes.put("598", "598-Network-read-timeout-error");
                    statusCodes.put("599", "599-Network-connect-timeout-error");
                    statusCodes.put("7133", "7133-No-Connection-To-Server");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A null url keeps whatever URL the client already has.
            request.url = url == null ? request.url : url;
            if (requestMethod != null) {
                request.setMethod(requestMethod);
            }
            // The connect timeout is the client's timeoutMillis and the read timeout one second
            // longer. An exception whose text mentions "timed out" or "timedout" is reported as a
            // time-out with code 7710; anything else returns its own message with code 7711.
            try {
                request.connection = request.openConnection();
                request.connection.setConnectTimeout(request.timeoutMillis);
                request.connection.setReadTimeout(request.timeoutMillis + 1000);
            } catch (Exception e) {
                if (!e.toString().contains("timed out") && !e.toString().contains("timedout")) {
                    return RequestTask.stringResult(HttpRequest.errorJson(e.getMessage(), "7711"));
                }
                return RequestTask.stringResult(HttpRequest.errorJson("Time Out Error", "7710"));
            }
            // Posts only when the method is POST and a jsonBody exists; a POST without a body, or
            // any other method, just connects. An upload failure is code 7713 and a failed connect
            // 7714.
            if (requestMethod.equals("POST") && request.jsonBody != null) {
                try {
                    request.connection.setDoOutput(true);
                    request.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    request.connection.connect();
                    String data = HttpRequest.toQueryString(request.jsonBody);
                    request.outputStream = request.connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(request.outputStream, "UTF-8"));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    request.outputStream.close();
                } catch (Exception e) {
                    return RequestTask.stringResult(HttpRequest.errorJson("Faild To Upload Data To Server", "7713"));
                }
            } else {
                try {
                    request.connection.connect();
                } catch (Exception e) {
                    return RequestTask.stringResult(HttpRequest.errorJson("Connection Failed : " + e.getMessage(), "7714"));
                }
            }
            BufferedReader reader;
            try {
                // Opening the response stream fails for HTTP error statuses as well as network
                // faults, and either case gives code 7715.
                request.inputStream = request.connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(request.inputStream));
            } catch (Exception e) {
                return RequestTask.stringResult(HttpRequest.errorJson("Faild To Read Server Response Message", "7715"));
            }
            // Cookie handling failures are ignored here, unlike the streaming route, where they
            // end the request.
            try {
                request.onResponse(request.connection.getHeaderField("Set-Cookie"));
            } catch (Exception ignore) {
            }
            // Each line is appended with "\n", so a non-empty body always ends in a newline; a
            // read failure returns code 7716 with the exception message.
            StringBuilder responseData = new StringBuilder();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    responseData.append(line + "\n");
                }
                reader.close();
                request.inputStream.close();
            } catch (Exception e) {
                return RequestTask.stringResult(HttpRequest.errorJson("Read Stream Faild : " + e.getMessage(), "7716"));
            }
            return RequestTask.stringResult(responseData.toString());
        }
    }

    /**
     * Runs on the worker thread and dispatches on mode; its return value becomes the AsyncTask
     * result handed to onPostExecute or, after a cancel, to onCancelled(Object). Arrays.copyOf to
     * String[] accepts both call forms but throws ArrayStoreException if any argument is not a
     * String.
     */
    @Override
    public final Object doInBackground(Object[] objects) {
        // execute(url) on this raw AsyncTask passes an Object[], execute(new String[]{url}) a String[].
        final String[] strings = java.util.Arrays.copyOf(objects, objects.length, String[].class);
        JSONObject object;
        // Without a client nothing can be sent, so the result is
        // {"Type":"Boolean","Result":false}.
        if (httpClient == null) {
            object = new JSONObject();
            try {
                object.put("Type", "Boolean");
                object.put("Result", false);
            } catch (JSONException ignore) {
            }
            return object;
        }
        final String connectionErrorMessage = this.connectionErrorMessage;
        final String responseErrorMessage = this.responseErrorMessage;
        // DOWNLOAD takes the URL and an optional target path. Without a path the body is collected
        // in memory and returned as a Byte result; with a path it is written to that file and the
        // result is Boolean true.
        if (this.mode == DOWNLOAD) {
            final String url = strings[0];
            final String fileName = strings.length > 1 ? strings[1] : null;
            this.httpClient.url = url;
            final HttpURLConnection connection = this.httpClient.openConnection();
            if (connection == null) {
                return RequestTask.stringResult(HttpRequest.errorJson(badUrlMessage, "7700"));
            }
            // Caching is turned off so the response comes from the server rather than a cache.
            connection.setUseCaches(false);
            inputStream = null;
            FileOutputStream fileStream = null;
            byte[] result;
            try {
                bytesTransferred = 0;
                // An existing file is treated as a partial download: a Range header asks for the
                // bytes after its current length, the file is opened for appending, and
                // bytesTransferred starts at that length so progress counts what is already on
                // disk.
                if (fileName != null) {
                    File f = new File(fileName);
                    if (!f.exists()) {
                        fileStream = new FileOutputStream(fileName);
                    } else {
                        // resume a partial download
                        connection.setRequestProperty("Range", "bytes=" + f.length() + "-");
                        fileStream = new FileOutputStream(fileName, true);
                        bytesTransferred = f.length();
                    }
                }
                // As in runRequest, bodyParams is posted form-urlencoded before the response is
                // read; a failure to get either stream closes the target file and returns code
                // 7710.
                if (bodyParams != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String data = HttpRequest.toQueryString(bodyParams);
                    connection.connect();
                    try {
                        outputStream = connection.getOutputStream();
                    } catch (Exception e3) {
                        try {
                            if (fileStream != null)
                                fileStream.close();
                        } catch (IOException ignore) {
                        }
                        return RequestTask.stringResult(HttpRequest.errorJson(
                                connectionErrorMessage, "7710"));
                    }
                    final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    outputStream.close();
                } else
                    connection.connect();

                try {
                    inputStream = connection.getInputStream();
                } catch (Exception e3) {
                    try {
                        if (fileStream != null)
                            fileStream.close();
                    } catch (IOException ignore) {
                    }
                    return RequestTask.stringResult(HttpRequest.errorJson(
                            connectionErrorMessage, "7710"));
                }
                // A server that ignores Range answers 200 with the whole body, so the file is
                // then written again from the start.
                if (fileStream != null && bytesTransferred > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fileStream.close();
                    fileStream = new FileOutputStream(fileName);
                    bytesTransferred = 0;
                }
                final String contentLength = connection.getHeaderField("Content-Length");
                // totalBytes is the remaining Content-Length plus what is already on disk, so a
                // resumed transfer shows its true share. Example: 3000 bytes on disk and a reply
                // with Content-Length 7000 give 10000, and after 2000 more bytes progress is 5000
                // * 100 / 10000 = 50.
                totalBytes = FormatUtils.parseLong(contentLength != null ? contentLength : "0") + bytesTransferred;

                // Both bars get a 0 to 100 range because only percentages are published.
                if (this.progressBar != null) {
                    this.progressBar.setMax(100);
                }
                if (this.progressDialog != null && this.progressDialog.progressBar != null) {
                    this.progressDialog.progressBar.setMax(100);
                }

                ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                int len = 0;
                // Reads in 1024-byte chunks, checking for a cancel before each chunk is stored; a
                // cancel closes the connection, streams and file and returns the Byte "cancel"
                // result, leaving the bytes already written on disk, where a later run with the
                // same path resumes from them.
                byte buffer[] = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {// long running, check cancel
                    if (isCancelled()) {
                        connection.disconnect();
                        inputStream.close();
                        outputStream2.close();
                        if (fileStream != null)
                            fileStream.close();
                        return RequestTask.byteResult("cancel".getBytes());
                    }
                    bytesTransferred += len;
                    if (fileStream != null) {
                        fileStream.write(buffer, 0, len);
                    } else {
                        outputStream2.write(buffer, 0, len);
                    }
                    // Progress carries three values: percentage, total bytes and bytes so far,
                    // each cast to int; it is skipped when totalBytes is below 1.
                    if (totalBytes >= 1)
                        publishProgress(new Integer[]{(int) (bytesTransferred * 100 / totalBytes), (int) totalBytes, (int) bytesTransferred});
                }
                connection.disconnect();
                inputStream.close();
                outputStream2.close();
                // With a target file the bytes are on disk, so only a Boolean true is returned and
                // the unused in-memory buffer is discarded.
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException ignore) {
                    }
                    object = new JSONObject();
                    try {
                        object.put("Type", "Boolean");
                        object.put("Result", true);
                    } catch (JSONException ignore) {
                    }
                    return object;
                }
                result = outputStream2.toByteArray();
            } catch (Exception e) {
                // Any exception in the exchange becomes error JSON with code 7712 and the stack
                // trace, returned as a Byte result after the file is closed.
                result = HttpRequest.errorJson(
                        responseErrorMessage + " : " + Log.getStackTraceString(e), "7712").getBytes();
            }
            try {
                if (fileStream != null)
                    fileStream.close();
            } catch (IOException ignore) {
            }
            return RequestTask.byteResult(result);
        } else if (this.mode == UPLOAD) {
            final String lineEnd = this.lineEnd;
            final String boundary = this.boundary;
            final String url = strings[0];
            if (url != null && url.length() >= 3)
                this.httpClient.url = url;
            this.httpClient.setMethod("POST");
            JSONObject queryParams;
            // The file list source depends on the argument count: one argument uses the
            // queryParams field, two parse the second as a JSON object and fall back to the field
            // when that yields null, three build a one-entry object from the second and third, and
            // more leave it null.
            if (strings.length == 1)
                queryParams = this.queryParams;
            else if (strings.length == 2) {
                queryParams = JsonUtils.parseObject(strings[1]);
                if (queryParams == null) queryParams = this.queryParams;
            } else if (strings.length == 3)
                queryParams = JsonUtils.put(new JSONObject(), strings[1], strings[2]);
            else queryParams = null;

            // The upload loop below reads each key of files as a file path and its value as the
            // form field name. A queryParams entry with a plain value contributes its string value
            // and its key; an entry whose value is a JSON object contributes every key of that
            // object together with the outer key, so several files can share one field name.
            JSONObject files = new JSONObject();
            String[] fileKeys = JsonUtils.getKeys(queryParams);
            if (fileKeys != null) {
                for (final String key : fileKeys) {
                    JSONObject jsonObject2 = JsonUtils.getObject(key, queryParams);
                    if (jsonObject2 == null) {
                        files = JsonUtils.put(files, JsonUtils.getString(key, queryParams), key);
                    } else {
                        String[] fileKeys2 = JsonUtils.getKeys(jsonObject2);
                        if (fileKeys2 != null)
                            for (final String key2 : fileKeys2)
                                files = JsonUtils.put(files, key2, key);
                    }
                }
            }

            final HttpURLConnection connection = this.httpClient.openConnection();
            if (connection == null) {
                return RequestTask.stringResult(HttpRequest.errorJson(badUrlMessage, "7700"));
            }
            // Chunked streaming sends the body as it is written instead of buffering it all, so
            // large files are not held in memory; the boundary constant is announced in
            // Content-Type.
            connection.setChunkedStreamingMode(8);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream outputStream;
            try {
                connection.connect();
                outputStream = new DataOutputStream(connection.getOutputStream());
                // A leading CRLF goes out before the first boundary, and then each bodyParams
                // entry becomes a text part.
                outputStream.writeBytes(lineEnd);
                // write every field
                String[] fieldKeys;
                if (bodyParams != null)
                    if ((fieldKeys = JsonUtils.getKeys(bodyParams)) != null)
                        for (final String key : fieldKeys) {
                            JSONObject jsonObject2 = JsonUtils.getObject(key, bodyParams);
                            // A key containing "[]" after its first character whose value is a
                            // JSON object is expanded into one part per inner entry. Example:
                            // "tags[]" holding {"a":"x","b":"b"} writes a part named "tags[a]"
                            // with value x and a part named "tags[]" with value b, since a value
                            // equal to its own key keeps the bracket name. Null inner values are
                            // skipped.
                            if (key.indexOf("[]") > 0 && jsonObject2 != null) {
                                String[] fileKeys2 = JsonUtils.getKeys(jsonObject2);
                                if (fileKeys2 != null)
                                    for (final String key2 : fileKeys2) {
                                        Object value = JsonUtils.get(key2, jsonObject2);
                                        if (value != null) {
                                            writeFormField(outputStream, value.equals(key2) ? key : key.replace("[]", "[" + key2 + "]"), value);
                                        }
                                    }
                            } else
                                writeFormField(outputStream, key, JsonUtils.get(key, bodyParams));
                        }
            } catch (Exception e) {
                // A failure while connecting or writing the text fields returns code 7710.
                return RequestTask.stringResult(HttpRequest.errorJson(connectionErrorMessage, "7710"));
            }
            if (progressBar != null) {
                this.progressBar.setMax(100);
            }
            if (progressDialog != null && progressDialog.progressBar != null) {
                this.progressDialog.progressBar.setMax(100);
            }
            // upload each file range
            fileKeys = JsonUtils.getKeys(files);
            // uploadedFiles counts the readable files begun so far and totalFiles counts every
            // entry in files, readable or not, so the second progress value is the share of
            // entries started. Example: two files give 1 * 100 / 2 = 50 while the first is sent
            // and 100 during the second.
            int len, rang, totalFiles = 0, uploadedFiles = 0;
            if (fileKeys != null)
                totalFiles = fileKeys.length;
            byte[] buffer;
            byte[] result;
            try {
                if (fileKeys != null)
                    for (final String fileName : fileKeys) {
                        String name = JsonUtils.getString(fileName, files);
                        File f = new File(fileName);
                        // if file is readable
                        if (f.exists() && f.canRead()) {
                            uploadedFiles++;
                            FileInputStream uploadFileReader = new FileInputStream(f);
                            // The file is read through once only to count its bytes into
                            // totalBytes, in reads of at most 1 MiB, then reopened for sending, so
                            // each file's percentage is relative to its own size.
                            totalBytes = 0;
                            rang = Math.min(uploadFileReader.available(), 1024 * 1024);
                            buffer = new byte[rang];
                            len = uploadFileReader.read(buffer, 0, rang);
                            //calculate total file size
                            while (len > 0) {
                                this.totalBytes += len;
                                len = uploadFileReader.read(buffer, 0, rang);
                            }
                            uploadFileReader.close();

                            // Part headers give the field name, the file's base name, a MIME type
                            // from its name and binary transfer encoding, followed by a blank line
                            // before the raw bytes.
                            outputStream.writeBytes(boundaryPrefix + boundary + lineEnd);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"" + f.getName() + "\"" + lineEnd);
                            outputStream.writeBytes("Content-Type: " + FileStorage.getMimeType(f.getName()) + lineEnd);
                            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
                            outputStream.writeBytes(lineEnd);
                            outputStream.flush();

                            uploadFileReader = new FileInputStream(f);
                            rang = Math.min(uploadFileReader.available(), 1024 * 1024);
                            buffer = new byte[rang];
                            len = uploadFileReader.read(buffer, 0, rang);
                            bytesTransferred = 0;
                            // Between chunks a cancel disconnects, closes the file and the request
                            // stream and returns the Byte "cancel" result. Each later read size is
                            // again capped at 1 MiB by available().
                            while (len > 0) {// long running, check cancel
                                if (isCancelled()) {
                                    connection.disconnect();
                                    uploadFileReader.close();
                                    outputStream.flush();
                                    outputStream.close();
                                    return RequestTask.byteResult("cancel".getBytes());
                                }
                                outputStream.write(buffer, 0, rang);
                                bytesTransferred += len;

                                if (totalFiles >= 2)
                                    publishProgress(new Integer[]{(int) (bytesTransferred * 100 / totalBytes), uploadedFiles * 100 / totalFiles});
                                else
                                    publishProgress(new Integer[]{(int) (bytesTransferred * 100 / totalBytes)});

                                rang = Math.min(uploadFileReader.available(), 1024 * 1024);
                                len = uploadFileReader.read(buffer, 0, rang);
                            }
                            uploadFileReader.close();

                            // The CRLF after the file bytes ends the part before the next
                            // boundary.
                            outputStream.writeBytes(lineEnd);
                            outputStream.flush();
                        }
                    }
                // The closing boundary "--*****--" ends the multipart body, and closing the stream
                // completes the request before the reply is read.
                outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
                outputStream.flush();
                outputStream.close();
                // getting response text from server
                inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    if (isCancelled()) {
                        connection.disconnect();
                        inputStream.close();
                        outputStream2.close();
                        return RequestTask.byteResult("cancel".getBytes());
                    }
                    outputStream2.write(buffer, 0, len);
                }
                connection.disconnect();
                inputStream.close();
                outputStream2.close();
                result = outputStream2.toString().getBytes();
            } catch (Exception e) {
                return RequestTask.stringResult(
                        HttpRequest.errorJson(responseErrorMessage + " : " + Log.getStackTraceString(e), "7712"));
            }
            return RequestTask.stringResult(new String(result));
        } else {
            // NONE, GET_POST and any other mode value go through runRequest with the same
            // arguments.
            return runRequest(strings);
        }
    }
}

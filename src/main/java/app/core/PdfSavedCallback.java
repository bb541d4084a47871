package app.core;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import app.http.FileStorage;
import app.json.JsonUtils;
import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

/**
 * Receives the PDF the server made (tools/html2pdf), downloaded to tempPath: copies it to
 * uploadPath under the shared Downloads and tells the user where it is; a failed request shows
 * the server's message.
 */
public final class PdfSavedCallback extends ResponseCallback {
    public final Activity activity;
    public final String uploadPath;
    public final String tempPath;

    public PdfSavedCallback(Activity activity, String uploadPath, String tempPath, Context context) {
        super(context);
        this.activity = activity;
        this.uploadPath = uploadPath;
        this.tempPath = tempPath;
    }

    @Override
    public void onResult(String reply) {
        onBytes(reply == null ? null : reply.getBytes());
    }

    @Override
    public void onBytes(byte[] data) {
        String reply = data == null ? null : new String(data);
        if ("true".equals(reply) && new java.io.File(tempPath).length() > 0
                && FileStorage.copyToDownloads(tempPath, uploadPath, null)) {
            BaseApplication.showToastMessage("Saved : Download/" + uploadPath);
            return;
        }
        JSONObject error = JsonUtils.parseObject(reply);
        String message = JsonUtils.getString("message", error);
        if (message != null) {
            BaseApplication.showToastMessage(message);
        } else {
            BaseApplication.toastRes(R.string.str_action_faild);
        }
    }
}

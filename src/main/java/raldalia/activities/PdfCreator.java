/*
 * Activity that turns HTML passed in the launching intent into a PDF by sending it to the server's
 * html2pdf tool. The user picks portrait or landscape by tapping one of two images, and can type a
 * file name. On Save, the click handler checks the HTML and the network, turns the name into a
 * path under "PDF/" ending in ".pdf", and builds the JSON body. It then starts a download task
 * that writes the response to a temporary file and hands both paths to PdfSavedCallback. The
 * landscape field is shared between the orientation listeners and the Save handler, which reads it
 * only at click time.
 */
package raldalia.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.attach.JsonResultTask;
import common.PathUtils;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.PdfSavedCallback;
import app.http.FileStorage;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;

import app.json.JsonUtils;

import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

import java.io.File;

import org.json.JSONObject;

public class PdfCreator extends Activity {

    public static final int DEFAULT_MODE;
    /**
     * Chosen orientation, where false means portrait. The two image listeners toggle it and the
     * Save handler reads it.
     */
    public boolean landscape = false;
    /**
     * HTML to convert, taken from the intent extra. It stays null when the extra is missing, and
     * Save then only shows a toast.
     */
    public String htmlData = null;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fallon_activity_pdfcreator);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the bundle is checked before
        // the key is looked up.
        if (bundle != null && bundle.containsKey("pdf_creator_html_identifier")) {
            htmlData = getIntent().getStringExtra("pdf_creator_html_identifier");
        }
        // This is only a warning, and the screen still opens. The Save handler checks again and
        // also rejects an empty string.
        if (htmlData == null) BaseApplication.showToastMessage("No Html Data Received");
        Button saveButton = findViewById(R.id.BtnSaveFile);
        final EditText nameEditText = findViewById(R.id.EdTxtFileName);
        final ImageView imgPortrait = findViewById(R.id.img_portrait);
        final ImageView imgLandscape = findViewById(R.id.img_landscape);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(htmlData == null || htmlData.isEmpty()){
                    BaseApplication.showToastMessage("No Html Data Received");
                    return;
                }

                Context context = BaseApplication.appContext;
                // Without a connection nothing is built or sent; only a toast is shown.
                if (!SystemUtils.isNetworkConnected()) {
                    BaseApplication.toastRes(R.string.str_please_turn_on_internet);
                    return;
                }

                String name = nameEditText.getText().toString();
                // A blank name falls back to "pdf_" followed by a FormatUtils timestamp.
                if (name.length() == 0) {
                    name = "pdf_" + FormatUtils.timestamp();
                }

                // The check ignores case, so "Report.PDF" is kept as it is while "report" becomes
                // "report.pdf".
                if (!name.toLowerCase().endsWith(".pdf")) name = name + ".pdf";
                String uploadPath = PathUtils.resolve("PDF/", name);
                String html = htmlData;
                boolean isLandscape = landscape;
                int mode = DEFAULT_MODE;
                JsonResultTask task = Downloader.createDownloadTask(null);
                // If resolve gave no path, a name built from the current time in seconds is used,
                // for example "pdf1700000000.pdf".
                if (uploadPath == null) {
                    uploadPath = "pdf" + SystemUtils.currentTimeSeconds() + ".pdf";
                }
                // Only the last part of the path is sent as pdf_name: for ".../PDF/report.pdf"
                // that is "report.pdf". The HTML goes under pdf_html.
                JSONObject params = JsonUtils.put(JsonUtils.wrap(new File(uploadPath).getName(), "pdf_name"), "pdf_html", html);
                // Landscape adds both pdf_2cols and pdf_landscape set to "yes"; portrait sends
                // neither key.
                if (isLandscape) {
                    params = JsonUtils.put(params, "pdf_2cols", "yes");
                }
                task.setBodyParams(isLandscape ? JsonUtils.put(params, "pdf_landscape", "yes") : params);
                ProgressDialogBuilder dialog = new ProgressDialogBuilder(PdfCreator.this);
                dialog.setMessage(R.string.str_generating_file);
                // The task shows this dialog with the "generating file" message while it runs.
                task.progressDialog = dialog;
                String url = Downloader.buildUrl("tools/html2pdf");
                // Temporary file the server response is written to before it is saved
                String tempPath = BaseApplication.fileStorage.resolveFilePath("lastBuildPdfFile.pdf", null);
                // Any lastBuildPdfFile.pdf left from an earlier build is removed before the new
                // response is written to that path.
                FileStorage.deleteFile(tempPath);
                // The callback gets the chosen save path and the temporary download path, with the
                // activity passed twice.
                task.contextHolder = new PdfSavedCallback(PdfCreator.this, uploadPath, tempPath, PdfCreator.this);
                // The task's arguments are the URL to request and then the path to write the
                // response to.
                task.execute(new String[]{url, tempPath});
            }
        });

        // The highlight follows the current value of landscape, which is false at creation, so
        // portrait starts selected.
        if (landscape) imgLandscape.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
        else imgPortrait.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);

        imgPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each orientation listener clears the other image's border and highlights its
                // own, so only one image looks selected at a time.
                landscape = false;
                imgLandscape.setBackground(null);
                imgPortrait.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
            }
        });

        imgLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                landscape = true;
                imgPortrait.setBackground(null);
                imgLandscape.setBackgroundResource(R.drawable.shape_square_border_white_background_brightblue);
            }
        });
    }
}

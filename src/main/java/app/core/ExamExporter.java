package app.core;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import app.attach.JsonResultTask;
import app.http.FileStorage;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

/**
 * Base of the module API objects (ProfileApi, LmsApi, CommerceApi, ChatRequests, TubeApiPaths):
 * each names its module and builds the module's purchase and item addresses. A router's
 * getListAdapter() hands its module's object to the screens.
 */
public abstract class ExamExporter {
    /** The module's name, e.g. "lms" or "commerce". */
    public abstract String getTargetId();

    /** The purchase page of an item (opened in the browser with the purchase token appended). */
    public abstract String getExamPath(String key);

    /** The public page of an item or post, shared as its web link. */
    public abstract String getSubmitPath(String key);

    /** The API address that executes the purchase of an item and answers with its result. */
    public abstract String getResultPath(String key);

    /** The module's API address, e.g. serverUrl + "/lms". */
    public String getBaseUrl() {
        return Downloader.buildUrl(getTargetId());
    }

    /** A question route of the module: "Results/Save" gives Post/Question/Results/Save/target:&lt;module&gt;. */
    public String getQuestionUrl(String path) {
        return Downloader.buildUrl("Post/Question/" + path + "/target:" + getTargetId());
    }

    /** An exam route of the module, as the exam lists build it: Post/Exam/&lt;path&gt;/target:&lt;module&gt;. */
    public String getExamUrl(String path) {
        return Downloader.buildUrl("Post/Exam/" + path + "/target:" + getTargetId());
    }

    /** Where the results of a limited-try exam are sent. */
    public String getResultsSaveUrl(String examCode) {
        return getExamUrl("Results/Save") + "/eid:" + examCode;
    }

    /**
     * The exam paper as HTML: the basic style, the title (sarbarg) table, then each question
     * numbered with its text and its numbered items (C1.. options or items, J1.. partners).
     */
    public static String buildExamHtml(String titleHtml, JSONObject questions) {
        StringBuilder html = new StringBuilder(BaseApplication.getResourceString(R.string.str_basic_style));
        html.append(titleHtml == null ? "" : titleHtml);
        String[] codes = JsonUtils.getKeys(questions);
        for (int i = 0; codes != null && i < codes.length; i++) {
            JSONObject question = JsonUtils.getObject(codes[i], questions);
            html.append("<div class='question'><p>").append(i + 1).append(". ").append(htmlText(question)).append("</p>");
            for (String prefix : new String[]{"C", "J"}) {
                for (int n = 1; JsonUtils.getObject(prefix + n, question) != null; n++) {
                    html.append("<p>").append(n).append(") ").append(htmlText(JsonUtils.getObject(prefix + n, question))).append("</p>");
                }
            }
            html.append("</div>");
        }
        return html.toString();
    }

    private static String htmlText(JSONObject item) {
        String text = ItemBase.getText(item);
        return text == null ? "" : TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    /**
     * Saves the exam as a Word document (HTML that Word opens) at Download/&lt;relPath&gt;.
     * twoColumns and landscape are the PDF's page options and do not apply here.
     */
    public static void createDocExam(FragmentActivity activity, String relPath, String titleHtml, JSONObject questions, boolean twoColumns, boolean landscape) {
        String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'></head><body dir='rtl'>"
                + buildExamHtml(titleHtml, questions) + "</body></html>";
        if (FileStorage.saveToDownloads(relPath, html)) {
            BaseApplication.showToastMessage("Saved : Download/" + relPath);
        } else {
            BaseApplication.toastRes(R.string.str_action_faild);
        }
    }

    /**
     * Has the server's html2pdf tool (as PdfCreator uses it) turn the exam paper into a PDF and
     * saves it at Download/&lt;relPath&gt; (PdfSavedCallback).
     */
    public static void createPdfExam(FragmentActivity activity, String relPath, String titleHtml, JSONObject questions, boolean twoColumns, boolean landscape) {
        JSONObject params = JsonUtils.put(JsonUtils.wrap(new java.io.File(relPath).getName(), "pdf_name"), "pdf_html", buildExamHtml(titleHtml, questions));
        if (twoColumns) {
            params = JsonUtils.put(params, "pdf_2cols", "yes");
        }
        if (landscape) {
            params = JsonUtils.put(params, "pdf_landscape", "yes");
        }
        String tempPath = BaseApplication.fileStorage.resolveFilePath("lastBuildPdfFile.pdf", null);
        FileStorage.deleteFile(tempPath);
        JsonResultTask task = Downloader.createDownloadTask(new PdfSavedCallback(activity, relPath, tempPath, activity));
        task.setBodyParams(params);
        ProgressDialogBuilder dialog = new ProgressDialogBuilder(activity);
        dialog.setMessage(R.string.str_generating_file);
        task.progressDialog = dialog;
        task.execute(new String[]{Downloader.buildUrl("tools/html2pdf"), tempPath});
    }
}

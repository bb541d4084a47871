package app.core;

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
}

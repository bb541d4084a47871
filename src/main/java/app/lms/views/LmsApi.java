package app.lms.views;

import app.net.ResponseCallback;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import app.attach.AppUtils;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ExamExporter;
import app.http.ProgressDialogBuilder;
import ir.apgol.teachmebank.R;
import app.json.JsonUtils;

/**
 * URL builders and fetch helpers for the LMS backend.
 */
public class LmsApi extends ExamExporter {
	/** Local path of the cached LMS JSON file with the given name. */
	public static String getLmsJsonUrl(String name) {
		// For example, "subjects" gives storagePath + "/LMS/subjects.json".
		return BaseApplication.storagePath + "/LMS/" + name + ".json";
	}

	/**
	 * Requests the questions of the given subjects (plus optional search
	 * keywords), delivering the reply to {@link QuestionsSyncCallback}. Shows
	 * the "syncing now" progress dialog when an activity is given.
	 */
	public static void syncQuestions(JSONObject subjectKey, JSONObject extraKeywordsOrNull, ResponseCallback delegate, FragmentActivity activity) {
		// Always page 1, up to 100 questions.
		String endpoint = buildLmsUrl("Questions/List/cPage:1/cCount:100");
		JSONObject body = JsonUtils.wrap(subjectKey, "sid[]");
		// An empty keyword object is not sent.
		if (extraKeywordsOrNull != null && extraKeywordsOrNull.length() >= 1) {
		    body = JsonUtils.put(body, "search_keywords[]",extraKeywordsOrNull);
		}
		ProgressDialogBuilder progress = null;
		if (activity != null) {
		    progress = new ProgressDialogBuilder(activity);
		    progress.setMessageResource(R.string.str_syncing_now);
		}
		Context context = app.core2.BaseApplication.getAppContext();
		ResponseCallback callback = new QuestionsSyncCallback(context, delegate, endpoint);
		JsonResultTask req = Downloader.createTask(callback);
		// Without an activity there is no progress dialog.
		if (progress != null) req.progressDialog = progress;
		req.setBodyParams(body);
		req.execute(endpoint);
	}

	/**
	 * Requests {@code n} random questions of the given subjects, with optional
	 * filters, keywords and exclusions, delivering the reply to
	 * {@link RandomQuestionsSyncCallback}.
	 */
	public static void syncRandomQuestions(JSONObject subjectKey, JSONObject optionalNameFilt, JSONObject keyWordsExcluded, JSONObject typesExcluded,int n, ResponseCallback callback, FragmentActivity activity) {
		// For example, n = 20 gives "Questions/List/cRand:1/cPage:1/cCount:20".
		String endpoint = buildLmsUrl("Questions/List/cRand:1/cPage:1/cCount:" + n);
		JSONObject body = JsonUtils.wrap(subjectKey, "sid[]");
		if (optionalNameFilt != null && optionalNameFilt.length() >= 1) {
		    body = JsonUtils.put(body, "cFilters[]",optionalNameFilt);
		}
		if (keyWordsExcluded != null && keyWordsExcluded.length() >= 1) {
			// The key here is "search_keyword[]", singular, unlike the "search_keywords[]" in
			// syncQuestions.
			body = JsonUtils.put(body, "search_keyword[]",keyWordsExcluded);
		}
		if (typesExcluded != null && typesExcluded.length() >= 1) {
			body = JsonUtils.put(body, "not[]",typesExcluded);
		}
		ProgressDialogBuilder progress = null;
		if (activity != null) {
		    progress = new ProgressDialogBuilder(activity); 
		    progress.setMessageResource(R.string.str_syncing_now);
		}
		Context context = app.core2.BaseApplication.getAppContext();
		ResponseCallback callback1 = new RandomQuestionsSyncCallback(context, callback, endpoint);
		JsonResultTask req = Downloader.createTask(callback1);
		if (progress != null) req.progressDialog = progress;
		req.setBodyParams(body);
		req.execute(endpoint);
	}

	/**
	 * Fetches the lesson list for one course session, capped at
	 * {@code cCount:1000}.
	 */
	public static void syncLessons(String courseId, String sessionId) {
		// For example, course "12" and session "3" give "Lessons/List/cid:12/sid:3/cCount:1000".
		String endpoint = buildLmsUrl("Lessons/List/cid:" + courseId + "/sid:" + sessionId + "/cCount:1000");
		Context context = app.core2.BaseApplication.getAppContext();
		ResponseCallback callback = new CourseRealtimeSyncCallback(context, endpoint, courseId, sessionId);
		JsonResultTask req = Downloader.createTask(callback);
		req.execute(endpoint);
	}

	@Override
	public final String getExamPath(String itemType) {
		return Downloader.getLmsUrl("lms/" + AppUtils.concat2("User/Purchase/item/", itemType));
	}

	@Override
	public final String getResultPath(String purchaseToken) {
		return buildLmsUrl("User/Purchase/Execute/Ultimate/item:" + purchaseToken);
	}

	@Override
	public String getTargetId() {
		return "lms";
	}

	@Override
	public final String getSubmitPath(String itemType) {
		return Downloader.getLmsUrl("lms/" + AppUtils.concat2("Show/item/", itemType));
	}


	public static String getTutorCourseUrl(String path) {
		// The course id suffix is always empty here.
		String courseId = "";
		// With the empty id, "new" gives "tutors/courses/new" and no "/cid:" part.
		return buildLmsUrl("tutors/courses/" + path + (courseId.length() >= 1 ? "/cid:".concat(courseId) : ""));
	}

	public static String getTutorSeasonUrl(String path) {
		// The season id suffix is always empty here.
		String seasonId = "";
		// With the empty id, "new" gives "tutors/seasons/new".
		return buildLmsUrl("tutors/seasons/" + path + (seasonId.length() >= 1 ? "/sid:".concat(seasonId) : ""));
	}

	public static String buildLmsUrl(String path){
		// Drops one leading slash, so "/a" and "a" both become "lms/a".
		String subPath = (path.startsWith("/")?path.substring(1):path);
        return Downloader.buildUrl("lms/" + subPath);
	}
}

/*
 * Syncs LMS items (classes, courses, sets, lessons) into a local database under the lms
 * subdirectory and queries them. On load it reads the class and course subject lists from
 * encrypted files, starts downloads when they are absent, and makes sure the item tables exist.
 * Each synced item has its subject blobs saved and stripped before it is stored. Queries build SQL
 * selections from an item's template chain through buildTemplateCodeList. canEdit decides access
 * from root status, authorship, price and bought codes in the shared state.
 */
package app.lms.views;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

import app.attach.ItemsDatabase;
import app.core.BaseApplication;
import app.core.Downloader;
import app.core.ItemBase;
import app.http.FormatUtils;
import app.json.JsonUtils;
import app.profile.UserProfile;

public class LmsSyncManager extends ItemBase {
	
	@Override
	public String getStorageSubdir() {
		return "lms";
	}

	@Override
	public final void onLoaded() {
		// The subject lists load before the tables are ensured. The _Items table is added
		// separately only when the database's own table has another name.
		loadClassSubjects();
		loadCourseSubjects();
		loadLocalJson();
		database.ensureTable("questions", ItemsDatabase.columnTypes);
		if (!"_Items".equals(database.tableName)) {
			database.ensureTable("_Items", null);
		}
	}

	@Override
	public final boolean processItem(JSONObject item) {
		applySettings(item);

		// Each subject blob is written to disk, reloaded into memory, then removed so the stored
		// item no longer carries it.
		JSONObject classSubjects = JsonUtils.getObject("class_subjects", item);
		if (classSubjects != null) {
			BaseApplication.fileStorage.writeEncryptedFile(classSubjects.toString(), BaseApplication.fileStorage.lmsDir + "/classes_subjects.xml");
			loadClassSubjects();
			item.remove("class_subjects");
		}

		JSONObject courseSubjects = JsonUtils.getObject("course_subjects", item);
		if (courseSubjects != null) {
			BaseApplication.fileStorage.writeEncryptedFile(courseSubjects.toString(), BaseApplication.fileStorage.lmsDir + "/courses_subjects.xml");
			loadCourseSubjects();
			item.remove("course_subjects");
		}

		// Entries of these types are stripped by storeItems, whose result is returned.
		String[] fileTypes = {"classes", "courses", "sets", "lessons"};

		return storeItems(item, fileTypes, null);
	}

	@Override
	public final boolean validateItem(JSONObject item, JSONObject state) {
		if (item != null) {
			if (item.has("input_type_lesson")) {
				if (state.has("lessons_purchable")) {
					return true;
				}
			}
			if (item.has("input_type_set")) {
				if (state.has("sets_purchable")) {
					return true;
				}
			}
		}
		if (isCoursePost(item)) {
			return true;
		}
		return false;
	}
	
	public static boolean isClassPost(JSONObject item) {
		String discussion = JsonUtils.getString("discussion", item);
		String category = JsonUtils.getString("category", item);
		// Needs both a discussion and a category; the category is lowercased first, so "Classes"
		// also matches.
		return discussion != null && category != null && category.toLowerCase().equals("classes");
	}

	public static boolean isCoursePost(JSONObject item) {
		if (item == null) {
			return false;
		}
		String discussion = JsonUtils.getString("discussion", item);
		String category = JsonUtils.getString("category", item);
		return discussion != null && category != null && category.toLowerCase().equals("courses");
	}

	/**
	 * Selects sets whose discussion and category both fall in the template chain of path. For
	 * example, path A with template B selects items under 'A' , 'B'.
	 */
	public final JSONObject[] findSetsByCategory(String path) {
		if (path == null) {
			return null;
		}
		String codes = buildTemplateCodeList(path);
		String condition = database.discussionIn(codes) + " AND " + database.columnIn("_category", codes);
		String selection = condition + " AND " + database.contentLike("input_type_set");
		return database.findItemsArray(selection);
	}

	/**
	 * Selects sets whose category is exactly discussionDbPath. When catagoryDbCode is given, their
	 * discussion must also lie in its template chain.
	 */
	public final JSONObject[] findSetsByCode(String discussionDbPath, String catagoryDbCode) {
		if (discussionDbPath == null) {
			return null;
		}
		String condition = "";

		if (catagoryDbCode != null) {
			String codes = buildTemplateCodeList(catagoryDbCode);
			condition = database.discussionIn(codes) + " AND ";
		}
		condition += database.categoryEquals(discussionDbPath) + " AND " + database.contentLike("input_type_set");
		return database.findItemsArray(condition);
	}

	/**
	 * Selects lessons whose discussion lies in the template chain of path, whatever their
	 * category.
	 */
	public final JSONObject[] findLessonsByCode(String path) {
		if (path == null) {
			return null;
		}
		String codes = buildTemplateCodeList(path);
		String selection = database.discussionIn(codes) + " AND " + database.contentLike("input_type_lesson");
		return database.findItemsArray(selection);
	}

	/**
	 * Same selection as findSetsByCode, but for lessons. A non-null userCode is put in front as
	 * its own AND term.
	 */
	public final JSONObject[] findLessonsByCategory(String discussionDbPath, String catagoryDbCode, String userCode) {
		if (discussionDbPath == null) {
			return null;
		}
		String condition = "";

		if (catagoryDbCode != null) {
			String codes = buildTemplateCodeList(catagoryDbCode);
			condition = database.discussionIn(codes) + " AND ";
		}
		condition += database.categoryEquals(discussionDbPath) + " AND ";
		condition += database.contentLike("input_type_lesson");
		String selection = condition;

		if (userCode != null) {
			selection = userCode + " AND " + condition;
		}
		return database.findItemsArray(selection);
	}

	public final JSONObject findItemByCode(String code) {
		if (code == null) {
			return null;
		}
		// A null code gives null without running a query.
		return database.findItem(null, database.codeEquals(code));
	}

	/**
	 * The courses of a subject (of every subject for null): items of category "courses" whose
	 * discussion is the subject name, oldest first; null when there are none.
	 */
	public final JSONObject[] getGuestName(String subject) {
		Cursor cursor = database.getReadableDatabase().query("_Items", null,
				subject == null ? "`_category`=?" : "`_category`=? AND `_discussion`=?",
				subject == null ? new String[]{"courses"} : new String[]{"courses", subject}, null, null, "`_create`");
		ArrayList<JSONObject> courses = new ArrayList<JSONObject>();
		while (cursor.moveToNext()) {
			JSONObject course = ItemsDatabase.readItem(cursor);
			if (course != null) {
				courses.add(course);
			}
		}
		cursor.close();
		return courses.isEmpty() ? null : courses.toArray(new JSONObject[0]);
	}

	public final JSONObject[] queryItems(String path) {
		if (path == null) {
			return null;
		}
		// Selects items whose stored content contains path as text.
		return database.queryItems(null, database.contentLike(path), null);
	}

	public final boolean hasCourseSubjects(String target) {
		if (target == null) {
			return false;
		}
		// Records target as the course subject key through exists, but only once its item is
		// stored.
		return exists("course_subjects", target);
	}

	// Quoted, comma separated list of the code and the codes of its template chain
	public final String buildTemplateCodeList(String targetCode) {
		// Example: A has template B, and B has none. The string grows to 'A' , 'B' , and trimming
		// and then dropping the last two characters leaves 'A' , 'B'. The walk stops at an item
		// without a code, or when a template code finds no item.
		String codes = quoteSqlString(targetCode) + " , ";
		JSONObject item = findItemByCode(targetCode);
		if (item != null && item.has("template")) {
			JSONObject hold_item = findItemByCode(JsonUtils.getString("template", item));
			String hold_codes = "";
			while (hold_item != null) {
				String _code = JsonUtils.getString("code", hold_item);
				if (_code == null) {
					break;
				}
				hold_codes += quoteSqlString(_code) + " , ";
				hold_item = findItemByCode(JsonUtils.getString("template", hold_item));
			}
			if (hold_codes.length() != 0) {
				codes = codes + hold_codes;
			}
		}
		codes = codes.trim();
		return codes.substring(0, codes.length() - 2);
	}

	private static String quoteSqlString(String value) {
		// Wraps the value in single quotes and doubles any inner quotes, so it's becomes 'it''s';
		// null becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public final int countSets(String path) {
		String codes = buildTemplateCodeList(path);
		String condition = database.discussionIn(codes);
		// Counts set items whose discussion lies in the template chain of path or whose category
		// equals path. The parentheses keep the OR inside the AND.
		condition = "(" + condition + " OR " + database.categoryEquals(path) + ")" + " AND ";
		condition += database.contentLike("input_type_set");
		return database.count("_Items", "_code", condition);
	}

	/**
	 * Lesson counterpart of countSets, with the same selection.
	 */
	public final int countLessons(String path) {
		String codes = buildTemplateCodeList(path);
		String condition = database.discussionIn(codes);
		condition = "(" + condition + " OR " + database.categoryEquals(path) + ")" + " AND ";
		condition += database.contentLike("input_type_lesson");
		return database.count("_Items", "_code", condition);
	}

	public final void loadClassSubjects() {
		String classSubjectsXml = BaseApplication.fileStorage.readEncryptedFile(BaseApplication.fileStorage.lmsDir + "/classes_subjects.xml");
		
		// With no stored copy, a download of the class subject list is started instead of parsing
		// one.
		if (classSubjectsXml == null) {
			Downloader.createTask(new ClassSubjectsSyncCallback(BaseApplication.getAppContext())).execute(Downloader.getDownloadUrl("LMS/class_subjects.json"));
		}
		else {
			JsonUtils.parseObject(classSubjectsXml);
		}
	}

	/**
	 * Parsed course subject list. It stays unchanged while its file is missing and a download is
	 * started.
	 */
	public JSONObject courseSubjects;
	
	public final void loadCourseSubjects() {
		String xml = BaseApplication.fileStorage.readEncryptedFile(BaseApplication.fileStorage.lmsDir + "/courses_subjects.xml");
		if (xml == null) {
			Downloader.createTask(new SubjectsSyncCallback(BaseApplication.getAppContext())).execute(Downloader.getDownloadUrl("LMS/subjects.json"));
		}
		else {
			this.courseSubjects = JsonUtils.parseObject(xml);
		}
	}

	@Override
	public final boolean canEdit(JSONObject item) {
		if (item == null) {
			return false;
		}

		// Admin and Owner can edit any post
		UserProfile userProfile = BaseApplication.userProfile;
		// Access is granted in this order: root or author; no price, or a price of zero or less; a
		// bought code in state that matches the item's code, category or discussion. A priced item
		// with no match is refused.
		if (userProfile.isRoot() || isWrittenBy(null, item)) {
			return true;
		}

		String priceStr = getPriceString(item);

		if (priceStr == null) {
			return true;
		}

		long price = FormatUtils.parseLong(priceStr);
		if (price <= 0) {
			return true;
		}

		String code = getCode(item);
		String discussion = getDiscussion(item);
		String category = getCategory(item);
		// state is read as the list of bought codes; a null result skips the loop.
		String[] boughtCodes = JsonUtils.toStringArray(state);
		if (boughtCodes != null) {
			for (String boughtCode : boughtCodes) {
				if (code != null && boughtCode.equals(code)) {
					return true;
				}
				if (category != null && boughtCode.equals(category)) {
					return true;
				}
				if (discussion != null && boughtCode.equals(discussion)) {
					return true;
				}
			}
		}

		if (FormatUtils.parseLong(priceStr) >= 1) {
			return false;
		}

		if (category != null && discussion != null) {
			if (!discussion.equals(category)) {
				JSONObject parentItem = readRecord(discussion);
				boolean parentAccess = canEdit(parentItem);
				return parentAccess;
			}
		}

		return false;
	}

	@Override
	public final String getActionName() {
		return "raldalia.Lms.synced";
	}

	public final String[] getCodesOf(String discussion) {
		if (discussion == null) {
			return null;
		}
		String selection = database.contentLike(discussion);
		// Returns the _code values of items whose content contains discussion.
		return JsonUtils.toStringArray(database.findItemsMap(null, "_code", selection, null));
	}

	public final String getCourseSubjectsKey() {
		// Reads the value that exists last stored under course_subjects.
		return getLocalString("course_subjects");
	}

	/**
	 * Makes value the current entry under key once its item is stored; false while it is not
	 * (not synced yet), which leaves the current entry as it is.
	 */
	public final boolean exists(String key, String value) {
		if (findItemByCode(value) == null) {
			return false;
		}
		putLocalString(key, value);
		return true;
	}
}

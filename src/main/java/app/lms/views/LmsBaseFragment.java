package app.lms.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.ComponentViewer;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.json.JsonUtils;

import ir.apgol.teachmebank.R;

/**
 * The course browser of the LMS routers, in three modes kept in currentMode: 0 the courses of the
 * current subject (lmsStore's "course_subjects"), 1 the sets (seasons) of the current course,
 * 2 the lessons of the current set as posts. Rows come from the subclass (createPrimaryView for
 * courses, createSecondaryView for sets), usually built with buildPrimaryLayout and
 * buildSecondaryLayout. A locked row (no access) offers the purchase.
 */
public abstract class LmsBaseFragment extends ComponentViewer {
	/** 0: courses, 1: a course's sets, 2: a set's lessons. */
	public static int currentMode = 0;
	/** The set whose lessons are shown in mode 2. */
	public static String currentSetId;

	public abstract View createPrimaryView(JSONObject item, boolean lockableContent);

	public abstract View createSecondaryView(JSONObject item, boolean lockableContent);

	/** Runs when the views are set up, before the current mode is shown. */
	public abstract void onBindViews();

	/** Runs when the views are taken down. */
	public abstract void onUnbindViews();

	@Override
	public void setupViews() throws IOException {
		super.setupViews();
		onBindViews();
		openCurrentMode(false);
	}

	@Override
	public void onDestroyView() {
		onUnbindViews();
		super.onDestroyView();
	}

	/** Shows the current mode again; pull asks the server for a real-time course's lessons. */
	public final void openCurrentMode(boolean pull) throws IOException {
		if (currentMode == 2 && currentSetId != null) {
			openSet(currentSetId, pull);
		} else if (currentMode == 1 && LmsRouterActivity.currentCourseId != null) {
			openCourse(LmsRouterActivity.currentCourseId);
		} else {
			showCourses();
		}
	}

	/** Mode 0: the courses of the current subject (all courses while no subject is chosen). */
	public void showCourses() {
		currentMode = 0;
		LmsSyncManager store = BaseApplication.lmsStore;
		collectionNameText.setText(R.string.lms_courses);
		showRows(store.getGuestName(store.getCourseSubjectsKey()), true);
	}

	/** Mode 1: the sets of a course. */
	public void openCourse(String courseId) {
		currentMode = 1;
		LmsRouterActivity.setCurrentCourse(courseId);
		JSONObject course = BaseApplication.lmsStore.findItemByCode(courseId);
		String title = ItemBase.getItemTitle(course);
		collectionNameText.setText(title != null ? title : courseId);
		showRows(BaseApplication.lmsStore.findSetsByCategory(courseId), false);
	}

	/**
	 * Mode 2: the lessons of a set as posts. For a real-time course, pull first asks the server
	 * for the set's lessons; the reply refreshes this view.
	 */
	public void openSet(String setId, boolean pull) throws IOException {
		currentMode = 2;
		currentSetId = setId;
		LmsSyncManager store = BaseApplication.lmsStore;
		JSONObject set = store.findItemByCode(setId);
		if (set == null) {
			set = JsonUtils.put(new JSONObject(), "code", setId);
		}
		loadPosts(store.findLessonsByCode(setId), set);
		if (pull && LmsRouterActivity.realTimeSyncView && SystemUtils.isNetworkConnected()) {
			LmsApi.syncLessons(LmsRouterActivity.currentCourseId, setId);
		}
	}

	/** Fills the list with one row per item; a tap opens it, or offers the purchase when locked. */
	public final void showRows(JSONObject[] items, final boolean courses) {
		postsHolder.removeAllViews();
		if (items == null || items.length == 0) {
			postsHolder.addView(getNoPostErrorView());
			return;
		}
		for (final JSONObject item : items) {
			final boolean locked = !getBaseActivity().canViewPost(item);
			View row = courses ? createPrimaryView(item, locked) : createSecondaryView(item, locked);
			if (row == null) {
				continue;
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String code = ItemBase.getCode(item);
					if (locked) {
						purchaseItem(item);
					} else if (courses) {
						openCourse(code);
					} else {
						try {
							openSet(code, true);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}
				}
			});
			postsHolder.addView(row);
		}
	}

	/** A course row: title, poster, the number of sets and a lock when locked. */
	public final View buildPrimaryLayout(JSONObject item, boolean lockableContent) {
		View row = bindRow(item, lockableContent);
		int sets = BaseApplication.lmsStore.countSets(ItemBase.getCode(item));
		((TextView) row.findViewById(R.id.TxtLmsItemIntel)).setText(FormatUtils.formatNumber(Math.max(sets, 0) + "") + " " + BaseApplication.getResourceString(R.string.lms_sets));
		return row;
	}

	/** A set row: title, poster, the number of lessons and a lock when locked. */
	public final View buildSecondaryLayout(JSONObject item, boolean lockableContent) {
		View row = bindRow(item, lockableContent);
		int lessons = BaseApplication.lmsStore.countLessons(ItemBase.getCode(item));
		((TextView) row.findViewById(R.id.TxtLmsItemIntel)).setText(FormatUtils.formatNumber(Math.max(lessons, 0) + "") + " " + BaseApplication.getResourceString(R.string.lms_lessons));
		return row;
	}

	private View bindRow(JSONObject item, boolean lockableContent) {
		View row = getInflater().inflate(R.layout.fallon_com_lms_pattern_item_view, null);
		String title = ItemBase.getItemTitle(item);
		((TextView) row.findViewById(R.id.TxtLmsItemTitle)).setText(title != null ? title : ItemBase.getCode(item));
		BaseApplication.lmsStore.loadPoster(item, (ImageView) row.findViewById(R.id.ImgLmsItemPoster));
		row.findViewById(R.id.ImgLmsItemLock).setVisibility(lockableContent ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.ImgLmsItemUpdate).setVisibility(BaseApplication.lmsStore.hasNewEdits(item) ? View.VISIBLE : View.GONE);
		row.setTag(ItemBase.getCode(item));
		return row;
	}

	/**
	 * Back inside the browser: closes a shown preview (an exam creator steps back first), else
	 * goes up one mode. False when it handled the press; true at the course list, where the
	 * router decides.
	 */
	public boolean navigateBack() throws IOException {
		if (fragmentId != 0) {
			BaseFragment preview = getPreviewFragment();
			if (preview instanceof ExamCreatorFragment && !((ExamCreatorFragment) preview).handleBackPressed()) {
				return false;
			}
			hidePreviewFragment();
			return false;
		}
		if (currentMode == 2) {
			leaveLessonMode();
			return false;
		}
		if (currentMode == 1) {
			leaveCourseMode();
			return false;
		}
		return true;
	}

	/** From a course back to the course list. */
	public void leaveCourseMode() {
		LmsRouterActivity.setCurrentCourse(null);
		showCourses();
	}

	/** From a set back to its course. */
	public void leaveLessonMode() {
		currentSetId = null;
		openCourse(LmsRouterActivity.currentCourseId);
	}

	@Override
	public void openStoredItem(JSONObject storedItem) throws IOException {
		openCurrentMode(false);
	}

	/** The top bounce shows the current mode again from the stored items. */
	@Override
	public Runnable getScrollBounceAction() {
		return new Runnable() {
			@Override
			public void run() {
				try {
					openCurrentMode(false);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				postsScrollView.resetRefreshLayout();
			}
		};
	}

	@Override
	public void onPurchaseRequired(JSONObject item, JSONObject storedItem) {
		BaseApplication.toastRes(R.string.str_item_purchase_error);
	}

	@Override
	public void bindPurchaseLabels(TextView itemSign, TextView itemPriceSignText, JSONObject item) {
	}

	@Override
	public void onBeforeLoad(JSONObject postsCategory) {
		String title = ItemBase.getItemTitle(postsCategory);
		collectionNameText.setText(title != null ? title : ItemBase.getCode(postsCategory));
	}

	@Override
	public void onPostsLoaded(JSONObject postsCategory) {
	}
}

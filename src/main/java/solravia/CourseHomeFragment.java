package solravia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.adivery.sdk.Adivery;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.ComponentViewer;
import app.core.ItemBase;
import app.core2.SystemUtils;
import app.json.JsonUtils;
import app.lms.views.ApplySetupClickListener;
import app.lms.views.ExamCreatorFragment;
import app.lms.views.ExecuteSetupClickListener;
import app.lms.views.LmsBaseFragment;
import app.lms.views.MultiChoiceSelectionListener;
import app.messenger.post.PostView;
import app.obrivo.AdLoadPoller;

import ir.apgol.teachmebank.R;

/**
 * The TeachMeBank home, the LMS router's start screen (route GradesList). In mode 0 it lists the
 * courses of every subject (str_array_grades_course_subject_names: a course's discussion is its
 * subject) whose "&lt;subject&gt;_visible" preference is on, one tile per course. A tile opens the
 * course's sets through CourseItemClickListener (course codes read "real_course%&lt;tile&gt;%teachmebank_course",
 * the tile carries &lt;tile&gt;), a set shows its lessons as solravia.PostView posts. The statics hold
 * the ad state that PostView, the access dialog and RewardAdListener share.
 */
public class CourseHomeFragment extends LmsBaseFragment {
    public static final String REWARD_PLACEMENT = "YOUR_REWARD_PLACEMENT_ID";
    public static final String INTERSTITIAL_PLACEMENT = "YOUR_ADIVERY_INTERSTITIAL_ID";

    /** The link to open once an interstitial ad closes (RewardAdListener), or to retry an ad for. */
    public static String selectedCourseCode;
    /** The post a link was opened from; the list scrolls back to it when the screen returns. */
    public static String pendingScrollTag;
    /** AdLoadPoller's run counter. */
    public static int messageCount = 0;
    /** Set by RewardAdListener once an interstitial / a rewarded ad has loaded. */
    public static boolean interstitialAdBlocked, rewardedAdBlocked;
    /** When the last rewarded ad was shown; 0 once its close has been handled. */
    public static long lastRefreshTime = 0;
    /** The course the last rewarded ad was for: a skipped ad offers ad removal for its group. */
    public static JSONObject pendingAdObject;
    /** True once this process has counted its run (pref RunCounter, read by CourseItemClickListener). */
    public static boolean runCounted = false;

    /** Where notices are pinned, above the tiles. */
    public ViewGroup container;

    /**
     * The subject group (1 = the first of str_array_grades_course_subject_names) of a course or
     * of anything under it (set, lesson, post): the discussion chain is followed up to the course,
     * whose discussion is its subject. 0 when there is none.
     */
    public static int findSubjectIndex(JSONObject item) {
        String[] subjects = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_course_subject_names);
        JSONObject current = item;
        for (int depth = 0; current != null && depth < 10; depth++) {
            String parent = ItemBase.getDiscussion(current);
            if (parent == null) {
                return 0;
            }
            for (int i = 0; i < subjects.length; i++) {
                if (subjects[i].equals(parent)) {
                    return i + 1;
                }
            }
            current = BaseApplication.lmsStore.findItemByCode(parent);
        }
        return 0;
    }

    /** The tile code of a course code: "real_course%12%teachmebank_course" gives "12"; other codes stay. */
    public static String tileCodeOf(String courseCode) {
        if (courseCode != null && courseCode.startsWith("real_course%") && courseCode.endsWith("%teachmebank_course")) {
            return courseCode.substring("real_course%".length(), courseCode.length() - "%teachmebank_course".length());
        }
        return courseCode;
    }

    /** New messages over the stored discussions (the messenger's list). */
    public static int countNewMessages() {
        JSONObject discussions = JsonUtils.parseObject(MediaStorage.readEncryptedFile("me_discs.xml"));
        String[] codes = JsonUtils.getKeys(discussions);
        int count = 0;
        if (codes != null) {
            for (String code : codes) {
                count += Math.max(BaseApplication.chatStore.countNewChats(code), 0);
            }
        }
        return count;
    }

    /**
     * Shows the rewarded ad: a loading dialog stays until AdLoadPoller sees the ad loaded (or
     * gives up). course is the one the ad is for, link the one to retry with; null keeps the last.
     */
    public static void showAdThenOpen(Context context, JSONObject course, String link) {
        if (course != null) {
            pendingAdObject = course;
        }
        if (link != null) {
            selectedCourseCode = link;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.core_loading).setCancelable(false).create();
        dialog.show();
        messageCount = 0;
        SystemUtils.mainHandler.post(new AdLoadPoller(dialog));
    }

    /**
     * Shows the interstitial ad, whose close opens selectedCourseCode. When it is not loaded yet
     * and wait is set, a loading dialog waits up to 5 s for it; otherwise the user is told the
     * action needs an ad or a purchase.
     */
    public static void showInterstitialAd(final FragmentActivity activity, boolean wait) {
        if (Adivery.isLoaded(INTERSTITIAL_PLACEMENT)) {
            Adivery.showAd(INTERSTITIAL_PLACEMENT);
            return;
        }
        if (!wait) {
            BaseApplication.toastRes(R.string.str_action_will_activate_after_ads_or_purchase);
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(R.string.core_loading).setCancelable(false).create();
        dialog.show();
        SystemUtils.mainHandler.postDelayed(new Runnable() {
            int runs = 0;

            @Override
            public void run() {
                if (Adivery.isLoaded(INTERSTITIAL_PLACEMENT)) {
                    dialog.dismiss();
                    Adivery.showAd(INTERSTITIAL_PLACEMENT);
                } else if (++runs >= 10) {
                    dialog.dismiss();
                    BaseApplication.toastRes(R.string.str_action_will_activate_after_ads_or_purchase);
                } else {
                    SystemUtils.mainHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /** What opens a course (CourseItemClickListener): this fragment's course mode. */
    public LmsBaseFragment getCourseOpener() {
        return this;
    }

    /** Shows the current mode again. */
    public void renderContent() {
        try {
            openCurrentMode(false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViews() {
        container = postsHolder;
        if (!runCounted) {
            runCounted = true;
            String key = BaseApplication.execCheckKey("RunCounter");
            BaseApplication.savePrefInt(key, BaseApplication.prefs.getInt(key, 0) + 1);
        }
    }

    @Override
    public void onUnbindViews() {
    }

    /** Mode 0: the courses of every visible subject, under the subject's title. */
    @Override
    public void showCourses() {
        currentMode = 0;
        collectionNameText.setText(R.string.str_tools_list);
        postsHolder.removeAllViews();
        String[] subjects = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_course_subject_names);
        String[] titles = BaseApplication.getAppResources().getStringArray(R.array.str_array_grades_subject_titles);
        boolean any = false;
        for (int i = 0; i < subjects.length; i++) {
            if (!BaseApplication.prefs.getBoolean(subjects[i] + "_visible", true)) {
                continue;
            }
            JSONObject[] courses = BaseApplication.lmsStore.getGuestName(subjects[i]);
            if (courses == null || courses.length == 0) {
                continue;
            }
            TextView header = new TextView(getActivity());
            header.setText(i < titles.length ? titles[i] : subjects[i]);
            header.setTextSize(18);
            header.setPadding(16, 24, 16, 8);
            postsHolder.addView(header);
            for (JSONObject course : courses) {
                postsHolder.addView(createPrimaryView(course, !getBaseActivity().canViewPost(course)));
                any = true;
            }
        }
        if (!any) {
            postsHolder.addView(getNoPostErrorView());
        }
    }

    /** A course tile; a locked course is shown dimmed (its sets offer the purchase). */
    @Override
    public View createPrimaryView(JSONObject item, boolean lockableContent) {
        View tile = getInflater().inflate(R.layout.app_teachme_bank_pattern_course, null);
        String title = ItemBase.getItemTitle(item);
        ((TextView) tile.findViewById(R.id.TxtCourseTitle)).setText(title != null ? title : ItemBase.getCode(item));
        ImageView picture = tile.findViewById(R.id.ImgItemPic);
        BaseApplication.lmsStore.loadPoster(item, picture);
        picture.setAlpha(lockableContent ? 0.5f : 1f);
        tile.setTag(tileCodeOf(ItemBase.getCode(item)));
        tile.setOnClickListener(new CourseItemClickListener(this));
        return tile;
    }

    @Override
    public View createSecondaryView(JSONObject item, boolean lockableContent) {
        return buildSecondaryLayout(item, lockableContent);
    }

    @Override
    public PostView createItemView(JSONObject item) throws IOException {
        return new solravia.PostView(getActivity(), item);
    }

    @Override
    public PostView decorateItemView(PostView view) {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingScrollTag != null && postsHolder != null) {
            final View post = postsHolder.findViewWithTag(pendingScrollTag);
            pendingScrollTag = null;
            if (post != null) {
                postsScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        postsScrollView.smoothScrollTo(0, post.getTop());
                    }
                });
            }
        }
    }

    /**
     * The quiz creator (route MyOnlineExams): the same course list; an opened course offers to
     * build an exam from its sets (the chosen ones, or all of them with the course), which opens
     * the exam creator with them as its question bank.
     */
    public static class MyExamsFragment extends CourseHomeFragment {
        @Override
        public void openCourse(final String courseId) {
            super.openCourse(courseId);
            Button create = (Button) getInflater().inflate(R.layout.fallon_view_widget_button, null);
            create.setText(R.string.str_create_exam_and_quizes);
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSetupDialog(courseId);
                }
            });
            postsHolder.addView(create, 0);
        }

        public final void showSetupDialog(String courseId) {
            JSONObject[] sets = BaseApplication.lmsStore.findSetsByCategory(courseId);
            if (sets == null || sets.length == 0) {
                postsHolder.addView(getNoPostErrorView());
                return;
            }
            String[] codes = new String[sets.length];
            String[] titles = new String[sets.length];
            for (int i = 0; i < sets.length; i++) {
                codes[i] = ItemBase.getCode(sets[i]);
                String title = ItemBase.getItemTitle(sets[i]);
                titles[i] = title != null ? title : codes[i];
            }
            // ExecuteSetupClickListener starts the bank from the current item: the course.
            ComponentViewer.currentItemKey = courseId;
            JSONObject selection = new JSONObject();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_create_exam_and_quizes)
                    .setMultiChoiceItems(titles, null, new MultiChoiceSelectionListener(codes, selection))
                    .setPositiveButton(R.string.str_ok, new ApplySetupClickListener(this, selection, createExamCreator()))
                    .setNeutralButton(R.string.str_all, new ExecuteSetupClickListener(this, codes, createExamCreator()))
                    .setNegativeButton(R.string.str_cancel, null)
                    .create().show();
        }
    }

    /**
     * The exam creator with this module's export checks: a PDF or Word paper needs its header
     * (ExamCreatorFragment.titleHtml), which TeachMeSarbargSazActivity builds, so without one the
     * export opens that screen; an online quiz needs none.
     */
    public final ExamCreatorFragment createExamCreator() {
        ExamCreatorFragment creator = new ExamCreatorFragment();
        Callable<Boolean> hasHeader = () -> ExamCreatorFragment.titleHtml != null;
        Runnable buildHeader = () -> startActivity(new Intent(getActivity(), TeachMeSarbargSazActivity.class));
        creator.pdfValidator = hasHeader;
        creator.docValidator = hasHeader;
        creator.pdfValidationFailed = buildHeader;
        creator.docValidationFailed = buildHeader;
        creator.onlineValidator = () -> true;
        return creator;
    }

    /**
     * A notice pinned above the tiles: icon, header and a body (IncPostView) that the toggle
     * button folds; the folded state is kept under prefKey + "_isMinimized".
     */
    public static class PinnedMessageView extends LinearLayout {
        public final String prefKey;
        public final ImageView closeButton;
        public final TextView tempText;

        public PinnedMessageView(int iconRes, Context context, String message) {
            super(context);
            setOrientation(VERTICAL);
            inflate(context, R.layout.app_teachme_bank_view_pinned_message, this);
            prefKey = "PinnedMessage_" + iconRes;
            ((ImageView) findViewById(R.id.ImgPinnedIcon)).setImageResource(iconRes);
            ((TextView) findViewById(R.id.TxtPinnedMessage)).setText(message);
            tempText = findViewById(R.id.TxtPinnedHeader);
            // ToggleClickListener shows the tag as the header while the body is folded.
            tempText.setTag(message);
            closeButton = findViewById(R.id.ImgPinnedToggle);
            closeButton.setOnClickListener(new ToggleClickListener(this));
            boolean minimized = BaseApplication.prefs.getBoolean(prefKey + "_isMinimized", false);
            findViewById(R.id.IncPostView).setVisibility(minimized ? View.GONE : View.VISIBLE);
            closeButton.setImageResource(minimized ? R.drawable.img_clipart_direction_down : R.drawable.img_clipart_delete);
            tempText.setText(minimized ? message : " ");
        }
    }
}

/*
 * Lists the user's exams from the LMS and wires each row to its actions. setupViews finds the
 * holder and calls loadExams, which adds a retry button when offline or fetches Exams/List;
 * ExamsListCallback stores the reply in examsJson and calls renderExams, which builds rows through
 * ExamAdapter. Rows open ExamItemClickListener's menu, and their results and analysis icons call
 * openResultsList and openExamAnalysis, which fetch an HTML page and show it in a web view dialog
 * through showHtmlDialog. examsHolder is shared state, cleared on each load and checked for
 * emptiness when rendering ends.
 */
package app.exam2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attach.AttachmentDialogs;
import app.attach.JsonResultTask;
import app.core.Downloader;
import app.core.ItemBase;
import app.core2.BaseApplication;
import app.core2.SystemUtils;
import app.http.ProgressDialogBuilder;
import app.lms.views.LmsApi;

import app.net.ResponseCallback;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

public class ExamsFragment extends BaseFragment {
    /**
     * Target name put into the results and analysis URLs; fixed by the constructor.
     */
    public final String lmsTarget;
    /**
     * Last stored exams object; loadExams does not clear it, so ExamsListCallback can tell a
     * failed reload from a failed first load.
     */
    public JSONObject examsJson;
    /**
     * Row container; setupViews must set it before loadExams or renderExams use it.
     */
    public LinearLayout examsHolder;

    @Override
    public final void setupViews() {
        // The action bar can be null, so the title is set only when one exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.str_exams_list);
        }
        examsHolder = (LinearLayout) findView(R.id.LinExamsHolder);
        loadExams();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.telvorix_fragment_my_online_exams;
    }

    public final void loadExams() {
        // Clearing first lets a reload replace old rows and any earlier retry button instead of
        // stacking them.
        examsHolder.removeAllViews();
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            // Offline, the holder gets a single retry button whose listener calls loadExams again.
            Button retryBtn = new Button(getActivity());
            retryBtn.setText(R.string.str_retry);
            retryBtn.setBackgroundResource(R.drawable.widget_button_round_border_black_background_brightblue);
            retryBtn.setOnClickListener(new RetryExamsListener(this));
            examsHolder.addView(retryBtn);
        } else {
            String url = LmsApi.buildLmsUrl("Exams/List");
            JsonResultTask task = Downloader.createTask(new ExamsListCallback(this));
            task.progressDialog = new ProgressDialogBuilder(getActivity());
            task.execute(new String[]{url});
        }
    }

    /**
     * Downloads url and shows the reply text as an HTML page in a web view dialog titled title,
     * with a progress dialog during the request.
     */
    public final void showHtmlDialog(String url, final String title) {
        ProgressDialogBuilder dialogBuilder = new ProgressDialogBuilder(getActivity());
        JsonResultTask task = ((Downloader) null).createTask(new ResponseCallback() {
            @Override
            public final void onResult(String response) {
                final androidx.fragment.app.FragmentActivity activity = ExamsFragment.this.getActivity();
                AttachmentDialogs.WebViewDialogBuilder dialogBuilder2 = new AttachmentDialogs.WebViewDialogBuilder(activity);
                // The reply is shown as HTML as it is; it is not parsed as JSON here.
                dialogBuilder2.webView.loadData(response, "text/html", "UTF-8");
                dialogBuilder2.setTitle(title);
                dialogBuilder2.setIcon(R.drawable.icon_compose);
                dialogBuilder2.create().show();
            }

            @Override
            public final void onBytes(byte[] bytes) {
            }
        });
        task.progressDialog = dialogBuilder;
        task.enabled = true;
        task.execute(new String[]{url});
    }

    /**
     * Turns examsJson into an array and hands it, with examsHolder and a new ExamAdapter, to a
     * list loader that creates the rows.
     */
    public final void renderExams() {
        AttachmentDialogs.ListLoader listLoader = new AttachmentDialogs.ConcreteListLoader();
        listLoader.setup(JsonUtils.toArray(examsJson), examsHolder, new ExamAdapter());
        listLoader.startLoading(100);
    }

    /**
     * Builds one row view per exam for the list loader and adds the empty-state view when loading
     * ends with no rows.
     */
    public final class ExamAdapter extends AttachmentDialogs.ListLoader.ItemCallback {
        // Owning fragment, reached by the item's click listeners.
        public final ExamsFragment fragment = ExamsFragment.this;

        @Override
        public final boolean isReady() {
            return false;
        }

        @Override
        public final View createView(Object item) {
            JSONObject exam = (JSONObject) item;
            // The exam code is both the tag of the two icons and, through the row tag, the id the
            // menu uses.
            final String examId = ItemBase.getCode(exam);
            View rootView = getInflater().inflate(R.layout.telvorix_pattern_exam, null);
            TextView titleView = (TextView) rootView.findViewById(R.id.TxtExamTitle);
            ImageView posterView = (ImageView) rootView.findViewById(R.id.ImgExamThumb);
            View resultsView = (ImageView) rootView.findViewById(R.id.ImgListResultsList);
            View analyzeView = (ImageView) rootView.findViewById(R.id.ImgListAnalyze);
            // An exam without a title key shows the no-title string.
            if (exam.has("title")) {
                titleView.setText(ItemBase.getTitle(exam));
            } else {
                titleView.setText(R.string.str_no_title);
            }
            String poster = ItemBase.getString2("poster", exam);
            // The poster loads only when the value exists and is not the literal text null, in any
            // letter case.
            if (poster != null && !"null".equalsIgnoreCase(poster)) {
                BaseApplication.showToastMessage(ItemBase.getString2("poster", exam));
                String path = ItemBase.getPosterFilePath(exam);
                String link = ItemBase.getPosterLink(exam);
                app.core.BaseApplication.lmsStore.loadImageFromPath(path, link, posterView, null);
            }
            // The icons carry the id as their tag so their listeners read it back with getTag.
            resultsView.setTag(examId);
            analyzeView.setTag(examId);
            resultsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openResultsList(ExamsFragment.this, v.getTag().toString());
                }
            });
            analyzeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openExamAnalysis(ExamsFragment.this, v.getTag().toString());
                }
            });
            // The row carries the whole exam object, which ExamItemClickListener casts back.
            rootView.setTag(exam);
            rootView.setOnClickListener(new ExamItemClickListener(this));
            return rootView;
        }

        @Override
        public final void onFinished() {
            ExamsFragment examsFragment = ExamsFragment.this;
            // If loading added no row, the holder gets the no-exams view.
            if (examsFragment.examsHolder.getChildCount() == 0) {
                View noExamsView = AttachmentDialogs.createNoPostErrorView(examsFragment.getActivity(), R.string.str_no_exams);
                examsFragment.examsHolder.addView(noExamsView);
            }
        }
    }


    public ExamsFragment() {
        // Fixed target, so every results and analysis URL from this fragment uses
        // app_telvorix_lms_exams.
        lmsTarget = "app_telvorix_lms_exams";
    }

    /**
     * Example: id "42" builds "Post/Exam/stats_list/target:app_telvorix_lms_exams/eid:42/ui:html"
     * before getUrl. When offline, only a toast is shown.
     */
    public static void openResultsList(ExamsFragment fragment, final String id) {
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
        } else {
            String url = Downloader.buildUrl("Post/Exam/stats_list/target:" + fragment.lmsTarget + "/eid:" + id + "/ui:html");
            fragment.showHtmlDialog(url, BaseApplication.getResourceString(R.string.str_results_list));
        }
    }

    /**
     * Same flow as openResultsList with the analyze path: id 42 gives
     * Post/Exam/analyze/target:app_telvorix_lms_exams/eid:42/ui:html, shown under the analysis
     * title.
     */
    public static void openExamAnalysis(ExamsFragment fragment, final String id) {
        if (!SystemUtils.isNetworkConnected()) {
            BaseApplication.toastRes(R.string.str_please_turn_on_internet);
            return;
        }
        String url = Downloader.buildUrl("Post/Exam/analyze/target:" + fragment.lmsTarget + "/eid:" + id + "/ui:html");
        fragment.showHtmlDialog(url, BaseApplication.getResourceString(R.string.str_exam_analysis));
    }
}

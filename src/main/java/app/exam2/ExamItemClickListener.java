/*
 * Opens the action menu when an exam row is tapped. The row's tag must hold the exam JSONObject,
 * as set in ExamAdapter.createView; its code and the object go to a new ExamActionListener, which
 * acts on the index of the chosen item.
 */
package app.exam2;

import android.app.AlertDialog;
import android.view.View;

import app.attach.AttachmentDialogs;
import app.core.ItemBase;
import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

public final class ExamItemClickListener implements View.OnClickListener {
    public final ExamsFragment.ExamAdapter adapter;

    public ExamItemClickListener(ExamsFragment.ExamAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The cast fails if the row's tag is not a JSONObject.
        JSONObject exam = (JSONObject) v.getTag();
        final String examId = ItemBase.getCode(exam);
        // The order of these five items fixes the indexes ExamActionListener dispatches on, so
        // reordering only one side changes which action runs.
        String[] items = new String[]{
                BaseApplication.getResourceString(R.string.str_exam_details),
                BaseApplication.getResourceString(R.string.str_exam_link),
                BaseApplication.getResourceString(R.string.str_results_list),
                BaseApplication.getResourceString(R.string.str_exam_analysis),
                BaseApplication.getResourceString(R.string.str_exam_delete)
        };
        AlertDialog.Builder builder = AttachmentDialogs.createListDialog(adapter.fragment.getActivity(), items, new ExamActionListener(this, examId, exam));
        builder.setTitle(R.string.str_select_action);
        builder.create().show();
    }
}

package app.question2;

import android.content.DialogInterface;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

/**
 * Handles the dialog from onResume(). The positions follow its options: 0 starts an empty exam, 1 opens
 * the file picker with code 989, 2 finishes the activity.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final ExamFileCreatorFragment owner;

    public ActionDialogListener(ExamFileCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 2)
            owner.getActivity().finish();
        else if (which == 1) {
            SystemUtils.pickFile(owner.getActivity(), 989,
                    BaseApplication.getResourceString(R.string.str_select_exam_file));
        } else {
            ExamFileCreatorFragment.currentExam = new JSONObject();
            owner.refreshQuestionList(null);
        }
    }
}

package app.question2;

import android.content.DialogInterface;
import android.view.View;

import app.json.JsonUtils;

import java.util.Arrays;

/**
 * Carries out the choice made for one question row of the exam file editor: 0 move (the next
 * tapped row is where it goes), 1 edit, 2 delete.
 */
public final class QuestionTypeClickListener implements DialogInterface.OnClickListener {
    /**
     * The "Type" values by spinner position, the order of R.array.question_types_titles and of the
     * switch in ExamFileCreatorFragment's onItemSelected.
     */
    public static final String[] types = {
            "Correct-Wrong", "Filling", "MultipleChoise", "Connecting", "Short-Answer", "Long-Answer"
    };

    public final ExamFileCreatorFragment owner;
    public final String questionId;
    public final View row;

    public QuestionTypeClickListener(ExamFileCreatorFragment owner, String questionId, View row) {
        this.owner = owner;
        this.questionId = questionId;
        this.row = row;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            // The row stays dimmed and the buttons disabled until the target row is tapped.
            owner.selectedQuestionTag = questionId;
            owner.newQuestionButton.setEnabled(false);
            owner.saveFileButton.setEnabled(false);
            row.setAlpha(0.4F);
        } else if (which == 1) {
            // The holder's tag tells the save button which question it replaces.
            owner.editingQuestionId = questionId;
            owner.questionSenderHolder.setTag(questionId);
            owner.questionSenderHolder.setVisibility(View.VISIBLE);
            String type = JsonUtils.getString("Type",
                    JsonUtils.getObject(questionId, ExamFileCreatorFragment.currentExam));
            int position = Arrays.asList(types).indexOf(type);
            // A new spinner position opens the editor through onItemSelected; the position
            // already selected fires no selection, so the editor is opened here.
            if (position < 0 || position == owner.questionTypeSpinner.getSelectedItemPosition()) {
                owner.showQuestionEditor(type);
            } else {
                owner.questionTypeSpinner.setSelection(position);
            }
        } else {
            ExamFileCreatorFragment.currentExam.remove(questionId);
            owner.refreshQuestionList(null);
        }
    }
}

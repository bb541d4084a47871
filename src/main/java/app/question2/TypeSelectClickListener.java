/*
 * Handles the new-question button by listing the titles of R.array.question_types_titles in a
 * dialog. The chosen position goes to TypeDialogClickListener as a spinner position, so the array
 * order must match the spinner's position-to-type mapping in ExamFileCreatorFragment.
 */
package app.question2;

import android.app.AlertDialog;
import android.view.View;

import app.attach.AttachmentDialogs;
import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

public final class TypeSelectClickListener implements View.OnClickListener {
    public final ExamFileCreatorFragment owner;

    public TypeSelectClickListener(ExamFileCreatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String[] objects = BaseApplication
                .getAppResources()
                .getStringArray(R.array.question_types_titles);

        AlertDialog.Builder builder = AttachmentDialogs.createListDialog
                (owner.getActivity(), objects, new TypeDialogClickListener(this));
        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setTitle(R.string.str_select_question_type);
        builder.create().show();
    }
}

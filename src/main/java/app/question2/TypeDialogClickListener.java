/*
 * Starts a new question of the chosen type: it clears editingQuestionId and shows the editor
 * holder before setting the spinner position, because the spinner listener ignores selections
 * while the holder is hidden.
 */
package app.question2;

import android.content.DialogInterface;
import android.view.View;

public final class TypeDialogClickListener implements DialogInterface.OnClickListener {
    public final TypeSelectClickListener owner;

    public TypeDialogClickListener(TypeSelectClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.editingQuestionId = null;
        owner.owner.questionSenderHolder.setVisibility(View.VISIBLE);
        owner.owner.questionTypeSpinner.setSelection(which);
    }
}

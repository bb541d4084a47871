/*
 * Saves each checkbox change in the subject dialog at once, as a boolean preference named after
 * the subject plus "_visible". The index "which" selects from subjectNames, so that array must
 * follow the dialog's item order.
 */
package solravia;

import android.content.DialogInterface;

import app.core2.BaseApplication;

public final class SubjectVisibilityListener implements DialogInterface.OnMultiChoiceClickListener {
    public final String[] subjectNames;

    public SubjectVisibilityListener(String[] subjectNames) {
        this.subjectNames = subjectNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        BaseApplication.savePrefBoolean(subjectNames[which] + "_visible", isChecked);
    }
}

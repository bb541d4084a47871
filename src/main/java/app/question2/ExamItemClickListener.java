/*
 * On click, applies the bound exam item's settings to the fragment and then starts the exam, with
 * no saved state or network request involved.
 */
package app.question2;

import android.view.View;

import org.json.JSONObject;

public final class ExamItemClickListener implements View.OnClickListener {
    public final ExamTakerFragment activity;
    public final JSONObject item;

    public ExamItemClickListener(ExamTakerFragment activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        activity.loadSettings(item);
        activity.startExam();
    }
}

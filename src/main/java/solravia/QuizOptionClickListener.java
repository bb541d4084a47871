/*
 * Receives the pick from the quiz options dialog and schedules the matching navigation on the main
 * thread.
 */
package solravia;

import android.content.DialogInterface;

import app.core2.SystemUtils;

public final class QuizOptionClickListener implements DialogInterface.OnClickListener {
    public final ShowQuizOptionsRunnable quizRunnable;

    public QuizOptionClickListener(ShowQuizOptionsRunnable quizRunnable) {
        this.quizRunnable = quizRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 leads to NavigateCreateExamRunnable; every other index leads to
        // NavigateMyExamsRunnable. The runnable is posted to run 250 ms later on the main handler
        // rather than inside this click callback.
        Runnable runnable = (which == 0)? new NavigateCreateExamRunnable(this) : new NavigateMyExamsRunnable(this);
        // navigate
        SystemUtils.mainHandler.postDelayed(runnable, 250);
    }
}

/*
 * Counts the question timer down one step per second by reposting itself on the owner's handler.
 * It stops when state is 3, when no question code is set, or when the shown question differs from
 * the one it started on. At zero it resets the bar to green and calls showNextQuestion without
 * reposting.
 */
package app.question2;

import app.core2.BaseApplication;

import ir.apgol.teachmebank.R;

public final class ProgressCountdownRunnable
        implements Runnable {
    public final ExamTakerFragment owner;

    public ProgressCountdownRunnable(ExamTakerFragment f) {
        this.owner = f;
        this.isWarning = false;
    }

    public boolean isWarning;
    public String lastProgressId;

    @Override
    public final void run() {
        if (ExamTakerFragment.state == 3)
            return;

        String currentCode = ExamTakerFragment.currentCode;
        if (currentCode == null || this.owner.currentQuestion.code == null)
            return;

        if (this.lastProgressId == null) {
            this.lastProgressId = currentCode;
        }
        // stop counting once another question is shown
        if (!this.lastProgressId.equals(this.owner.currentQuestion.code)) {
            return;
        }

        int progress = this.owner.timerBar.getProgress();
        this.owner.timerBar.setProgress(--progress);
        if (progress <= 0) {
            this.isWarning = false;
            this.owner.timerBar.setProgressDrawable(BaseApplication.getInstance().getDrawable(R.drawable.widget_progressbar_line_green_5dp_thik));
            this.owner.showNextQuestion();
            return;
        }

        if (!this.isWarning) {
            int div4 = ((this.owner.timerBar.getMax() / 4));
            // The bar turns red once, at a quarter of its max: with max 60, at progress 15 or
            // less.
            if (div4 >= progress) {
                this.isWarning = true;
                this.owner.timerBar.setProgressDrawable(BaseApplication.getInstance().getDrawable(R.drawable.widget_progressbar_line_red_5dp_thik));
            }
        }
        this.owner.handler.postDelayed(this, 1000);
    }
}

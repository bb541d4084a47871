/*
 * When the first entry of the quiz options dialog is picked, shows a new ExamsFragment on the
 * router activity, reached through the option listener, the options runnable and the menu listener
 * in turn.
 */
package solravia;

import app.exam2.ExamsFragment;

public final class NavigateCreateExamRunnable implements Runnable {
    public final QuizOptionClickListener optionListener;

    public NavigateCreateExamRunnable(QuizOptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void run() {
        ExamsFragment quiz = new ExamsFragment();
        optionListener.quizRunnable.listener.router.showFragment(quiz);
    }
}

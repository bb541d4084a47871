/*
 * Opens the "MyOnlineExams" route, which findFragmentByKey resolves to
 * CourseHomeFragment.MyExamsFragment; it runs when any quiz option other than index 0 is picked.
 */
package solravia;

public final class NavigateMyExamsRunnable implements Runnable {
    public final QuizOptionClickListener optionListener;

    public NavigateMyExamsRunnable(QuizOptionClickListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void run() {
        optionListener.quizRunnable.listener.router.openFragment("MyOnlineExams");
    }
}

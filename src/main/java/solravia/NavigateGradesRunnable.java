/*
 * Opens the "GradesList" route from the side menu; LmsRouterActivity.setCurrentCourse(null) runs
 * first, so the list opens with no current course set.
 */
package solravia;

import app.lms.views.LmsRouterActivity;

public final class NavigateGradesRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public NavigateGradesRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        LmsRouterActivity.setCurrentCourse(null);
        listener.router.openFragment("GradesList");
    }
}

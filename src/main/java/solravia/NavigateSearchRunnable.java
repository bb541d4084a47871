/*
 * Opens the "SearchData" route, which findFragmentByKey resolves to an ObriVoFragment; the menu
 * listener creates it only while a network connection is reported.
 */
package solravia;

public final class NavigateSearchRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public NavigateSearchRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.router.openFragment("SearchData");
    }
}

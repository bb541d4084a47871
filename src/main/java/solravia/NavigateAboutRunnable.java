/*
 * Opens the "About_us" route on the router activity held by the menu click listener that created
 * it; that listener posts it with a delay after the tap.
 */
package solravia;

public final class NavigateAboutRunnable implements Runnable {
    public final RouteItemClickListener listener;

    public NavigateAboutRunnable(RouteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.router.openFragment("About_us");
    }
}

package app.attach;

/**
 * {@link Runnable} that refreshes the adapter of the given
 * {@link AttachmentDialogs.ListLoader}.
 */
public final class DeferredCall implements Runnable {

    public final AttachmentDialogs.ListLoader owner;

    public DeferredCall(AttachmentDialogs.ListLoader owner) {
        this.owner = owner;
    }

    /**
     * Reads owner.adapter when it runs, so whichever adapter is current then gets refreshed.
     */
    @Override
    public void run() {
        owner.adapter.onFinished();
    }
}

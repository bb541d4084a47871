/*
 * Handles the response to a session-delete request. When the text reply arrives, it makes the
 * privacy fragment fetch and redraw its session list; byte replies are ignored.
 */
package app.question;

import androidx.fragment.app.FragmentActivity;

import app.net.ResponseCallback;

public final class DeleteSessionCallback
        extends ResponseCallback
{
    public final PrivacySettingsFragment fragment;

    public DeleteSessionCallback(PrivacySettingsFragment fragment, FragmentActivity activity)
    {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final void onResult(String text)
    {
        fragment.fetchSessionList();
    }

    @Override
    public final void onBytes(byte[] bytes)
    {
    }
}

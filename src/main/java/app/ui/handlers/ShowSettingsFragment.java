/*
 * Runnable that replaces the content of the settings screen's fragment viewer with the given
 * fragment, records the change on the back stack under the tag, then hides the loading layout and
 * shows the viewer.
 */
package app.ui.handlers;

import raldalia.activities.Settings;

import android.view.View;

import app.core.BaseFragment;

public final class ShowSettingsFragment implements Runnable
{
    // Fields
    public final Settings settings;
    public final BaseFragment fragment;
    public final String tag;

    public ShowSettingsFragment(Settings settings, BaseFragment fragment, String tag)
    {
        this.settings = settings;
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void run()
    {
        // Wrap
        final Settings activity = settings;
        final androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        transaction.replace(activity.fragmentViewer.getId(), fragment, tag);
        // Because of this back stack entry, Back reverts the replacement instead of leaving the
        // screen.
        transaction.addToBackStack(tag);
        transaction.commit();
        activity.loadingLayout.setVisibility(View.INVISIBLE);
        activity.fragmentViewer.setVisibility(View.VISIBLE);
    }
}

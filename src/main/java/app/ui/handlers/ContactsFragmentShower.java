package app.ui.handlers;

import raldalia.activities.Contacts;

import android.view.View;

import app.core.BaseFragment;

/**
 * Runnable that puts fragment into the action frame through a transaction on
 * context.getSupportFragmentManager(), then swaps the loading holder for that frame.
 */
public final class ContactsFragmentShower implements Runnable
{
    // Fields
    public final Contacts contacts;
    public final BaseFragment fragment;

    public ContactsFragmentShower(final Contacts contacts, final BaseFragment fragment)
    {
        this.contacts = contacts;
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        final Contacts context = contacts;
        final androidx.fragment.app.FragmentManager fm = context.getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(context.actionManagerFrame.getId(), fragment, null);
        transaction.commit();
        // INVISIBLE, not GONE, so the loading holder keeps its layout space.
        context.loadingHolder.setVisibility(View.INVISIBLE);
        context.actionManagerFrame.setVisibility(View.VISIBLE);
    }
}

package app.ui.handlers;

import raldalia.activities.Contacts;

import android.view.View;

import app.core.BaseFragment;

/**
 * Runnable that puts fragment into the action frame through a transaction on context.p(), then
 * swaps the loading holder for that frame.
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
        final androidx.fragment.app.y_2 fm = context.p();
        final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
        transaction.e(context.actionManagerFrame.getId(), fragment, null);
        transaction.g();
        // INVISIBLE, not GONE, so the loading holder keeps its layout space.
        context.loadingHolder.setVisibility(View.INVISIBLE);
        context.actionManagerFrame.setVisibility(View.VISIBLE);
    }
}

/*
 * Deletes the chosen folder's files when the dialog's delete button is pressed. It then detaches
 * and reattaches the fragment tagged "data-storage-settings" so that fragment's view is rebuilt
 * and shows the new sizes.
 */
package app.question;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import app.http.FormatUtils;

public final class DeleteFolderClickListener
        implements DialogInterface.OnClickListener
{
    public final DataSettingsFragment fragment;
    public final String folderPath;

    public DeleteFolderClickListener(DataSettingsFragment fragment, String folderPath)
    {
        this.fragment = fragment;
        this.folderPath = folderPath;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // The path comes from the tag of the row that was tapped in DataSettingsFragment.
        FormatUtils.deleteFile(new File(folderPath));
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        // This local variable shadows the field; the fragment to refresh is found by its tag, not
        // taken from the field.
        Fragment fragment = fragmentManager.findFragmentByTag("data-storage-settings");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.detach(fragment);
        // androidx folds a detach and attach of one transaction into nothing: the detach goes first.
        transaction.commitNow();
        // The attach goes in a second transaction, which is committed asynchronously.
        transaction = fragmentManager.beginTransaction();
        transaction.attach(fragment); // For Refresh
        transaction.commit();
    }
}

package app.question;

import android.content.DialogInterface;

import androidx.fragment.app.a_2;
import androidx.fragment.app.f0_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.x_2;

import java.io.File;

import app.http.FormatUtils;

/**
 * Positive action of the delete dialog. It removes the chosen folder and then commits a
 * transaction so the screen is rebuilt.
 */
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
        // Deletion comes first so that the rebuilt screen shows the new folder sizes.
        FormatUtils.deleteFile(new File(folderPath));
        x_2 fragmentManager = fragment.h().p();
        n_2 fragment = fragmentManager.D("data-storage-settings");
        a_2 transaction = new a_2(fragmentManager);
        transaction.i(fragment);
        transaction.b(new f0_2.a_2(7, fragment)); // For Refresh
        transaction.g();
    }
}

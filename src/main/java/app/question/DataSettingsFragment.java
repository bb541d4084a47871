/*
 * Settings page that lists six storage folders, each row showing a title from a string array
 * followed by the total size of the files under that folder. Rows are built one at a time from an
 * adapter, tagged with their folder path and added to a container. Tapping a row opens a
 * confirmation dialog whose delete button passes that path to DeleteFolderClickListener.
 */
package app.question;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;

import app.attach.MediaStorage;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.http.FormatUtils;
import ir.apgol.teachmebank.R;

public class DataSettingsFragment
    extends BaseFragment
{
    /**
     * Holds the folder rows, added in setupViews in the same order as the folders array.
     */
    public LinearLayout folderContainer;

    @Override
    public final int getLayoutResId()
    {
        return R.layout.fallon_fragment_settings_data;
    }

    @Override
    public final void setupViews()
    {
        folderContainer = (LinearLayout) findView(R.id.Lin_Folder_Volumes);

        // folders to show volume for
        String[] folders = {
                MediaStorage.resolveExistingPath(BaseApplication.fileStorage.videosDir + "/"),
                MediaStorage.resolveExistingPath(BaseApplication.fileStorage.audioDir + "/"),
                BaseApplication.fileStorage.imagePath(""),
                BaseApplication.fileStorage.documentPath(""),
                MediaStorage.resolveExistingPath(BaseApplication.fileStorage.appsDir + "/"),
                BaseApplication.fileStorage.externalPath("")
        };

        // Prepare Adapter with titles
        String[] folderList = BaseApplication.getAppResources()
                .getStringArray(R.array.array_fallon_storage_folders_list);
        // Row i of the adapter is paired with folders[i] only by position, so the title array must
        // follow the folders order: title 0 labels the videos folder and title 5 labels the
        // external path.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.fallon_adaptor_pattern_item_self_styled, R.id.TxtListViewItem, folderList);

        // Add All Added Views using Adapter
        for (int i = 0; i <= adapter.getCount() - 1; i++)
        {
            // Passing no recycled view inflates a new row on each call, so each row is a separate
            // view that can be added to the container.
            View layout = adapter.getView(i, null, null);
            // The path is stored on the tag so the click handler can read it back from whichever
            // row was tapped.
            layout.setTag(folders[i]);
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    String folderPath = view.getTag().toString();

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(R.string.str_delete_files);
                    dialogBuilder.setMessage(R.string.str_delete_folder_files);
                    // Files are deleted only if the user confirms; the listener also receives this
                    // fragment so it can reach the fragment manager for the refresh.
                    dialogBuilder.setPositiveButton(R.string.str_delete, new DeleteFolderClickListener(DataSettingsFragment.this, folderPath));
                    dialogBuilder.setNegativeButton(R.string.str_cancel, new CancelClickListener());
                    dialogBuilder.create().show();
                }
            });

            TextView TxtListViewItem = (TextView) layout.findViewById(R.id.TxtListViewItem);

            long folderSize;
            File directory = new File(folders[i]);
            String[] sizeUnits = FormatUtils.sizeUnits;
            long size = 0;
            // A missing path counts as 0 bytes, and a path that is a plain file counts as its own
            // length.
            if (directory.exists())
            {
                if (!directory.isDirectory())
                {
                    size = directory.length();
                }
                else
                {
                    // walk the folder tree and sum up the sizes of all files
                    LinkedList<File> list = new LinkedList<>();
                    list.add(directory);
                    // Breadth-first walk: directories are queued and taken from the front, and
                    // file lengths are added up. For a folder holding a.txt of 100 bytes and
                    // sub/b.txt of 50 bytes, the first pass adds 100 and queues sub, and the
                    // second pass adds 50, giving 150.
                    while (!list.isEmpty())
                    {
                        File dir = list.remove(0);
                        if (!dir.exists())
                        {
                            continue;
                        }
                        File[] listFiles = dir.listFiles();
                        // listFiles returns null when a directory can't be read; such folders add
                        // nothing, like empty ones.
                        if ((listFiles == null) || (listFiles.length == 0))
                        {
                            continue;
                        }
                        for (File f : listFiles)
                        {
                            if (f.isDirectory())
                            {
                                list.add(f);
                            }
                            else
                            {
                                size += f.length();
                            }
                        }
                    }
                }
            }
            folderSize = size;

            // The title already in the row is kept, and the formatted size is appended after a
            // space.
            String dev = TxtListViewItem.getText().toString();

            TxtListViewItem.setText(dev + " " + FormatUtils.formatSize(folderSize));

            folderContainer.addView(layout);
        }
    }
}

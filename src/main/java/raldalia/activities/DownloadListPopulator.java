/*
 * Decorates the rows of the downloads dialog after they exist; showDownloads posts it to the
 * ListView. For each attached row it sets the row tag to the matching download link and fills the
 * text and type icon from the parallel name and icon arrays. It also shows a trash icon that
 * carries the same link and deletes that download when clicked.
 */
package raldalia.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

import app.json.JsonUtils;

public final class DownloadListPopulator implements Runnable
{
    public final WebBrowser browser;
    public final ListView listView;
    public final String[] itemNames;
    public final int[] itemIcons;
    public final AlertDialog dialog;

    public DownloadListPopulator(WebBrowser browser, ListView listView, String[] names, int[] icons, AlertDialog dialog)
    {
        this.browser = browser;
        this.listView = listView;
        this.itemNames = names;
        this.itemIcons = icons;
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        ListView listView = this.listView;
        listView.setAddStatesFromChildren(true);
        // Only rows attached as children are touched. i runs over adapter positions while
        // getChildAt takes the offset from the first visible row. For example, first visible 3
        // with 4 children gives i from 3 to 6 and child indexes 0 to 3.
        for ( int i = listView.getFirstVisiblePosition(); i <= ((listView.getChildCount() + listView.getFirstVisiblePosition()) - 1); i++ )
        {
            RelativeLayout relativeLayout = (RelativeLayout) listView.getChildAt(i - listView.getFirstVisiblePosition());
            // Position i indexes the key array, the name array and the icon array alike. All three
            // must therefore list downloads in the order JsonUtils.getKeys returns them, which is
            // how showDownloads builds the two arrays.
            relativeLayout.setTag(JsonUtils.getKeys(browser.downloads)[i]);
            ((TextView) relativeLayout.findViewById(R.id.TxtListViewItem)).setText(itemNames[i]);
            ImageView typeImg = relativeLayout.findViewById(R.id.img_update_sign);
            typeImg.setVisibility(View.VISIBLE);
            typeImg.setImageResource(itemIcons[i]);
            ImageView deleteButton = relativeLayout.findViewById(R.id.img_item_icon);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setImageResource(R.drawable.img_clipart_trash);
            deleteButton.setTag(relativeLayout.getTag().toString());
            // Each trash listener shares this populator, which gives it the browser for the map
            // and the dialog to dismiss.
            deleteButton.setOnClickListener(new DeleteDownloadListener(this));
        }
    }
}

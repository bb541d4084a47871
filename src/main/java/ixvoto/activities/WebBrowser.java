/*
 * Specialises the shared browser activity by binding its download bar, close button, title and
 * options icon to this app's layout ids. The download bar's child views are looked up inside
 * downloadHolder, so they must exist as its descendants. The progress bar is reset to a 0 to 100
 * percentage scale. Taps on the bar go to DownloadHolderClickListener, which reads statusIcon,
 * loadingBar and the other fields set here. Both the title and the options icon open the same
 * options menu.
 */
package ixvoto.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

public class WebBrowser extends raldalia.activities.WebBrowser {

    /**
     * Progress shown before any bytes arrive; the bar's range is fixed at 0 to 100 below.
     */
    private static final int INITIAL_PROGRESS   = 0;


    @Override
    public void initDownloadViews() {

        downloadHolder = (LinearLayout) findViewById(R.id.LinDownloadHolder);
        statusIcon = (ImageView) downloadHolder.findViewById(R.id.ImgFileStat);
        loadingBar = (ProgressBar) downloadHolder.findViewById(R.id.ProgFileLoader);
        fileTypeIcon = (ImageView) downloadHolder.findViewById(R.id.ImgFileType);

        downloadProgress = (ProgressBar) downloadHolder.findViewById(R.id.PrgDownloadProgress);
        percentView = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadProgress);
        fileNameView = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadFileName);

        downloadProgress.setMax(100);
        downloadProgress.setProgress(INITIAL_PROGRESS);

        // Attached after all of the bar's child views are bound, because the listener updates
        // statusIcon and loadingBar when it cancels a download.
        downloadHolder.setOnClickListener(new DownloadHolderClickListener(this));

        // These two views are looked up in the whole activity layout rather than inside
        // downloadHolder.
        closeButton = (ImageView) findViewById(R.id.ImgBrowserClose);
        titleView = (TextView) findViewById(R.id.TxtBrowserTitle);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });

        ((ImageView) findViewById(R.id.ImgBrowserOptions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu();
            }
        });

    }
}
